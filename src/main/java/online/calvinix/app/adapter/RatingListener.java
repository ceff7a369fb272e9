package online.calvinix.app.adapter;

import online.calvinix.app.model.Rating;

/**
 * Callback that hands a single Rating to its implementer.
 */
public interface RatingListener {
    /**
     * Called with a {@link Rating}.
     *
     * @param rating the {@link Rating}.
     */
    void onRating(Rating rating);
}
