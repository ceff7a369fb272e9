package online.calvinix.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.Query;

import java.text.SimpleDateFormat;
import java.util.Locale;

import online.calvinix.app.model.Rating;

/**
 * Shows the reviews of a Firestore ratings query: the author's name, the date, the stars and the
 * review text. The row view is built in code.
 */
public class RatingAdapter extends FirestoreAdapter<RatingAdapter.ViewHolder> {

    public RatingAdapter(Query query) {
        super(query);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(getSnapshot(position).toObject(Rating.class));
    }

    /**
     * One review row: name and date on top, the stars below them, then the text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView dateView;
        public final RatingBar ratingBar;
        public final TextView textView;

        public ViewHolder(Context context) {
            super(new LinearLayout(context));
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (8 * density);

            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(2 * pad, pad, 2 * pad, pad);
            root.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.HORIZONTAL);
            nameView = new TextView(context);
            nameView.setTypeface(Typeface.DEFAULT_BOLD);
            header.addView(nameView, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            dateView = new TextView(context);
            header.addView(dateView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(header);

            ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(0.5f);
            ratingBar.setIsIndicator(true);
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            barParams.topMargin = pad / 2;
            root.addView(ratingBar, barParams);

            textView = new TextView(context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.topMargin = pad / 2;
            root.addView(textView, textParams);
        }

        /**
         * Fills the row from a review. A document that maps to no Rating leaves the row empty.
         */
        public void bind(Rating rating) {
            if (rating == null) {
                nameView.setText("");
                dateView.setText("");
                ratingBar.setRating(0f);
                textView.setText("");
                return;
            }
            nameView.setText(rating.getUserName());
            if (rating.getTimestamp() != null) {
                dateView.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                        .format(rating.getTimestamp()));
            } else {
                dateView.setText("");
            }
            ratingBar.setRating((float) rating.getRating());
            textView.setText(rating.getText());
            textView.setVisibility(rating.getText() == null || rating.getText().isEmpty()
                    ? View.GONE : View.VISIBLE);
        }
    }
}
