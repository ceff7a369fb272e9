package online.calvinix.app.playlistcore.data;

import online.calvinix.app.playlistcore.api.PlaylistItem;

/**
 * The item that became current and whether the playlist has items after and before it.
 */
public class PlaylistItemChange<I extends PlaylistItem> {
    public final I currentItem;
    public final boolean hasNext;
    public final boolean hasPrevious;

    public PlaylistItemChange(I currentItem, boolean hasNext, boolean hasPrevious) {
        this.currentItem = currentItem;
        this.hasNext = hasNext;
        this.hasPrevious = hasPrevious;
    }

    public I getCurrentItem() {
        return currentItem;
    }

    public boolean getHasNext() {
        return hasNext;
    }

    public boolean getHasPrevious() {
        return hasPrevious;
    }
}
