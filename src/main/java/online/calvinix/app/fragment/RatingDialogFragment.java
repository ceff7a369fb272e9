/*
 * Shows a dialog that collects a star rating and a text review and passes them on as a Rating
 * built from the signed-in Firebase user. The submit button is enabled only while the rating is
 * above zero and the trimmed text is non-empty. The rating-bar listener and the text watcher both
 * read the shared enable flag to decide this. On submit, the Rating goes to the listener set
 * through setmRatingListener if a user is signed in; otherwise a red, centred toast is shown. The
 * dialog closes in both cases, and onStop clears the listener.
 */
package online.calvinix.app.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

import online.calvinix.app.R;
import online.calvinix.app.adapter.RatingListener;
import online.calvinix.app.model.Rating;

public class RatingDialogFragment extends AppCompatDialogFragment {
    public AppCompatRatingBar mRatingBar;
    public EditText mRatingText;
    public RatingListener mRatingListener;
    public FirebaseAuth firebaseAuth;
    /**
     * Only the rating-bar listener writes this flag, and the text watcher reads it. Typing text
     * alone cannot enable submit until a rating above zero has been chosen.
     */
    public  Boolean  enable  = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_rating, container, false);

        mRatingBar = v.findViewById(R.id.restaurantFormRating);
        mRatingText = v.findViewById(R.id.restaurantFormText);

        Button cancelButton = v.findViewById(R.id.restaurantFormCancel);
        cancelButton.setOnClickListener(view -> {

                dismiss();
        });
        Button submitButton = v.findViewById(R.id.restaurantFormButton);
        // Starts disabled because the inflated rating and text are both empty.
        submitButton.setEnabled(false);
        mRatingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {

                // For example, a rating of 0.5 sets the flag to true, while clearing the bar to 0
                // sets it to false and disables submit whatever the text is.
                enable  = rating > 0;
            if(enable && mRatingText.getText() != null  && !mRatingText.getText().toString().trim().isEmpty()) {


                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }

        });

        mRatingText.addTextChangedListener(new TextWatcher() {
            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This turns submit back off when the text changes; the rating listener does the
                // same when the rating changes.
                if(s != null && !s.toString().trim().isEmpty() && enable){

                    submitButton.setEnabled(true);
                }else {
                    submitButton.setEnabled(false);
                }
            }

            @Override


            public void afterTextChanged(Editable s) {

            }

        });
        // If getting the auth instance throws, firebaseAuth stays null, and every submit then
        // takes the failure-toast branch.
        try {
            firebaseAuth = FirebaseAuth.getInstance();
        }
        catch (Exception e){

        }

        submitButton.setOnClickListener(v1 ->{
                    if(firebaseAuth != null && firebaseAuth.getCurrentUser() != null) {


                        Rating rating = new Rating(firebaseAuth.getCurrentUser(), mRatingBar.getRating(), mRatingText.getText().toString());
                        // A null listener happens when none was set or after onStop cleared it. In
                        // that case nothing is delivered, but the dialog still closes below.
                        if (mRatingListener != null) {

                            mRatingListener.onRating(rating);
                        }
                    }else {
                        try {

                        Toast toast = Toast.makeText(getActivity(), "Не удалось добавить отзыв!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        // The styling steps sit in their own try, so a toast view that can't be
                        // styled still leaves show() reachable with the default look.
                        try {

                            TextView tv = toast.getView().findViewById(android.R.id.message);
                            View view1 = toast.getView();

                            if (tv != null && view1 != null) {
                                tv.setTextColor(Color.WHITE);
                                try {
                                    // setTextAlignment is available only from API 17, so older
                                    // devices skip centring the text.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                } catch (Exception ignored) {
                                }
                                view1.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception ignored) {
                        }
                        toast.show();
                        }catch (Exception ignored){

                        }
                    }
                // Runs after both the success branch and the failure branch.
                dismiss();
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // The dialog's window is only sized here, at resume, so it spans the full screen width and
        // wraps its content height.
        Window window = Objects.requireNonNull(dialog).getWindow();
        Objects.requireNonNull(window).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    @Override
    public void onStop() {

        super.onStop();
        try {
            // Any exception from dismissing during stop is swallowed so that the listener is still
            // cleared on the next line.
            dismiss();
        }
        catch (Exception ignore){

        }
        // Dropping the listener means a later submit cannot reach a host that has already stopped.
        mRatingListener = null;
    }

    public void setmRatingListener(RatingListener mRatingListener) {
        this.mRatingListener = mRatingListener;
    }
}
