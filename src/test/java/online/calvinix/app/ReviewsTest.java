/*
 * Covers the reviews dialog, ratings, likes and sign-in, starting each test from a launched
 * MainActivity with nobody signed in. Screens are reached by tapping rows found through firstRow.
 * The reviews dialog CommentDetailBook is found under the tag "dialogNote" and the rating form
 * under "RatingAdd". Reviews are added through the form or straight through
 * CommentDetailBook.onRating, and the book's stored count and average are read back with book().
 * signInResult replays, in device order, the lifecycle around the FirebaseUI KickoffActivity and
 * hands its result back to MainActivity.
 */
package online.calvinix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import online.calvinix.app.adapter.RatingAdapter;
import online.calvinix.app.fragment.AudioPlayerTestNew;
import online.calvinix.app.fragment.CommentDetailBook;
import online.calvinix.app.fragment.RatingDialogFragment;
import online.calvinix.app.fragment.detailFragment;
import online.calvinix.app.model.AudioBooks;
import online.calvinix.app.model.Rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reviews, ratings and sign-in. Reviews live in the Firestore stand-in (books/{id} with
 * ratings/{userId}); sign-in goes through the FirebaseUI stand-in, whose KickoffActivity is built
 * here from the intent MainActivity asked to start, since Robolectric starts no activity itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FragmentManager fm;

    @Before
    public void start() throws Exception {
        AppHost.prepare();
        // Signing out first lets the FAB in the first test ask for sign-in instead of opening the
        // form.
        FirebaseAuth.getInstance().signOut();
        controller = AppHost.launch();
        activity = controller.get();
        fm = activity.getSupportFragmentManager();
    }

    @Test
    public void bookInPlayerTakesReviewAfterSignInAndLikes() throws Exception {
        openFirstGenre();
        firstRow(R.id.detail_razdel).findViewById(R.id.imageBook).performClick();
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof AudioPlayerTestNew && AppHost.screen(activity).getView() != null, 10000));
        AppHost.screen(activity).getView().findViewById(R.id.imageButtonComment).performClick();
        CommentDetailBook reviews = reviewsShown();
        String bookId = reviews.booksid;
        // The like row shows the site's counts for this book.
        assertTrue(AppHost.settle(() -> !"+".contentEquals(reviews.butLike.getText()), 10000));
        int likes = Integer.parseInt(reviews.butLike.getText().toString());
        // The empty view is visible because the book has no reviews yet.
        assertEquals(View.VISIBLE, reviews.mEmptyView.getVisibility());

        // Adding a review asks for sign-in first: e-mail, through FirebaseUI.
        reviews.getView().findViewById(R.id.fabShowRatingDialog).performClick();
        AppHost.settle(() -> activity.signInDialog != null && activity.signInDialog.isShowing(), 2000);
        assertEquals(null, fm.findFragmentByTag("RatingAdd"));
        activity.signInDialog.findViewById(R.id.button300).performClick();
        // The button above started FirebaseUI for a result; signInResult finishes that flow and
        // returns with a signed-in user.
        signInResult();

        // Back in the player, the reviews dialog opens again with the rating form on top.
        assertTrue(AppHost.settle(() -> fm.findFragmentByTag("RatingAdd") != null, 5000));
        RatingDialogFragment form = (RatingDialogFragment) fm.findFragmentByTag("RatingAdd");
        Button submit = form.getView().findViewById(R.id.restaurantFormButton);
        // Each following step changes one input, so submit is enabled only when there is a rating
        // above 0 and text that is not blank; three spaces count as empty.
        form.mRatingBar.setRating(4);
        form.mRatingBar.setRating(0);
        form.mRatingText.setText("Хорошо");
        assertFalse("no stars", submit.isEnabled());
        form.mRatingBar.setRating(4);
        assertTrue(submit.isEnabled());
        form.mRatingText.setText("   ");
        assertFalse("empty text", submit.isEnabled());
        form.mRatingText.setText("Хорошо читает");
        assertTrue(submit.isEnabled());
        form.mRatingBar.setRating(0);
        assertFalse("stars taken back", submit.isEnabled());
        form.mRatingBar.setRating(4);
        assertTrue(submit.isEnabled());
        submit.performClick();

        // The submitted review shows in the reviews dialog still open under "dialogNote".
        CommentDetailBook shown = (CommentDetailBook) fm.findFragmentByTag("dialogNote");
        RecyclerView list = shown.mRatingsRecycler;
        assertTrue(AppHost.settle(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        RatingAdapter.ViewHolder row = (RatingAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        // "Local user" is the display name of the user that sign-in produced.
        assertEquals("Local user", row.nameView.getText().toString());
        assertEquals("Хорошо читает", row.textView.getText().toString());
        assertEquals(4f, shown.mRatingIndicator.getRating(), 0.01);
        assertEquals("Отзыв добавлен!", ShadowToast.getTextOfLatestToast());
        AudioBooks book = book(bookId);
        assertEquals(1, book.getNumRatings());
        // One review of 4 stars gives a count of 1 and an average of 4.0.
        assertEquals(4.0, book.getAvgRating(), 1e-9);

        // Like and dislike go to the site and show the counts it returns.
        shown.butLike.performClick();
        assertTrue(AppHost.settle(() -> String.valueOf(likes + 1).contentEquals(shown.butLike.getText()), 10000));
        int dislikes = Integer.parseInt(shown.butDisLike.getText().toString());
        shown.butDisLike.performClick();
        assertTrue(AppHost.settle(() -> String.valueOf(dislikes + 1).contentEquals(shown.butDisLike.getText()), 10000));
        // After the dislike, the like count is back to where it started, so the dislike took back
        // the earlier like.
        assertEquals(String.valueOf(likes), shown.butLike.getText().toString());
    }

    /** From an author's list; the book's count and average follow new and replaced reviews. */
    @Test
    public void averageAndCountFollowNewAndReplacedReviews() throws Exception {
        openFirstGenre();
        // The author link opens a detailFragment; its review button becomes visible once the book
        // is loaded.
        firstRow(R.id.detail_razdel).findViewById(R.id.autor1).performClick();
        assertTrue(AppHost.settle(() -> AppHost.screen(activity) instanceof detailFragment && AppHost.screen(activity).getView() != null
                && AppHost.screen(activity).getView().findViewById(R.id.buttonDecOtziv).getVisibility() == View.VISIBLE, 10000));
        AppHost.screen(activity).getView().findViewById(R.id.buttonDecOtziv).performClick();
        CommentDetailBook reviews = reviewsShown();
        String id = reviews.booksid;
        // The book's document has to exist before ratings are added, since the checks below read
        // its count and average.
        assertTrue(AppHost.settle(() -> book(id) != null, 3000));

        rate(reviews, "anna", 4, "Первый");
        assertBook(id, 1, 4.0);
        rate(reviews, "anna", 2, "Передумала");      // the only review replaced
        assertBook(id, 1, 2.0);
        // A second user makes two reviews: (2 + 5) / 2 = 3.5.
        rate(reviews, "boris", 5, "Отлично");
        assertBook(id, 2, 3.5);
        // Replacing the 2 with a 4 keeps the count at 2: (4 + 5) / 2 = 4.5.
        rate(reviews, "anna", 4, "Всё же неплохо");  // one of two replaced
        assertBook(id, 2, 4.5);
        assertEquals(2, reviews.mRatingAdapter.getItemCount());
        // Snapshot 0 is the newest review, which is the replacement just written.
        Rating newest = reviews.mRatingAdapter.getSnapshot(0).toObject(Rating.class);
        assertEquals("Всё же неплохо", newest.getText());
    }

    /** The list holds the ten newest reviews, newest first, and follows a replaced review to the top. */
    @Test
    public void listShowsTenNewestFirst() throws Exception {
        // The dialog is built straight from its arguments, "key_book_id" and "book_name", with no
        // navigation, and shown under the tag the rest of the code looks it up by.
        CommentDetailBook reviews = new CommentDetailBook();
        Bundle args = new Bundle();
        args.putString("key_book_id", "order-test");
        args.putString("book_name", "Порядок");
        reviews.setArguments(args);
        reviews.show(fm, "dialogNote");
        assertTrue(AppHost.settle(() -> reviews.mRatingAdapter != null && book("order-test") != null, 3000));

        // Review i is stamped base plus i minutes, so a higher i is always newer, whatever order
        // the reviews are written in.
        long base = 1_700_000_000_000L;
        int[] order = {5, 0, 11, 3, 8, 1, 10, 6, 2, 9, 4, 7};   // written out of time order
        for (int i : order) {
            // Stars 1 + i % 5 stay within 1 to 5; for example, i = 11 gives 2.
            Rating r = new Rating(new FirebaseUser("u" + i, "User " + i, null), 1 + i % 5, "review " + i);
            r.setTimestamp(new Date(base + i * 60_000L));
            reviews.onRating(r);
        }
        // A condition that is always false makes settle wait its full limit so the writes land.
        AppHost.settle(() -> false, 300);
        assertEquals(12, book("order-test").getNumRatings());
        assertEquals(10, reviews.mRatingAdapter.getItemCount());
        for (int row = 0; row < 10; row++) {
            // Twelve are stored and ten are listed; row r holds review 11 - r, so reviews 1 and 0
            // are not listed.
            assertEquals("review " + (11 - row), reviews.mRatingAdapter.getSnapshot(row).toObject(Rating.class).getText());
        }
        // u3 writes again and moves to the top; then u0, not listed, comes in on top and u2 drops out.
        for (int i : new int[]{3, 0}) {
            Rating again = new Rating(new FirebaseUser("u" + i, "User " + i, null), 5, "review " + i + " again");
            again.setTimestamp(new Date(base + (20 + i) * 60_000L));
            reviews.onRating(again);
            AppHost.settle(() -> true, 100);
        }
        assertEquals(10, reviews.mRatingAdapter.getItemCount());
        String[] expected = {"review 3 again", "review 0 again", "review 11", "review 10", "review 9", "review 8",
                "review 7", "review 6", "review 5", "review 4"};
        for (int row = 0; row < 10; row++) {
            assertEquals(expected[row], reviews.mRatingAdapter.getSnapshot(row).toObject(Rating.class).getText());
        }
        assertEquals(12, book("order-test").getNumRatings());
    }

    /** Leaving sign-in with Back shows the error dialog, and its Retry starts sign-in again. */
    @Test
    public void cancelledSignInOffersRetry() throws Exception {
        // With nobody signed in, SignIn returns false and shows signInDialog.
        assertFalse(activity.SignIn());
        // This button starts FirebaseUI for a result under RC_SIGN_IN.
        activity.signInDialog.findViewById(R.id.button500).performClick();
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.RC_SIGN_IN, asked.requestCode);
        // RESULT_CANCELED with no data is what leaving the sign-in screen with Back returns.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        AppHost.settle(() -> true, 200);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.no_register),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertFalse("the flow has ended, so it may start again", activity.mViewModel.getIsSigningIn());
        // Retry asks for sign-in again with the same request code, and still nobody is signed in.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(() -> true, 100);
        IntentForResult retry = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(retry);
        assertEquals(MainActivity.RC_SIGN_IN, retry.requestCode);
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
    }

    // ---- helpers ----

    private View firstRow(int listId) throws InterruptedException {
        // A one-element array lets the lambda hand the found holder out, because locals captured
        // by a lambda must be effectively final.
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        assertTrue(AppHost.settle(() -> {
            View root = AppHost.screen(activity) == null ? null : AppHost.screen(activity).getView();
            RecyclerView list = root == null ? null : root.findViewById(listId);
            holder[0] = list == null ? null : list.findViewHolderForAdapterPosition(0);
            return holder[0] != null;
        }, 10000));
        return holder[0].itemView;
    }

    private void openFirstGenre() throws InterruptedException {
        // The first row of the start screen's genre list opens that genre's book list.
        firstRow(R.id.new_razdel).findViewById(R.id.razdleliner).performClick();
    }

    private CommentDetailBook reviewsShown() throws InterruptedException {
        // Waits for the adapter too, so callers can read or add reviews at once.
        assertTrue(AppHost.settle(() -> fm.findFragmentByTag("dialogNote") instanceof CommentDetailBook
                && ((CommentDetailBook) fm.findFragmentByTag("dialogNote")).mRatingAdapter != null, 5000));
        return (CommentDetailBook) fm.findFragmentByTag("dialogNote");
    }

    /**
     * What a device does around the FirebaseUI screen: MainActivity stops, the sign-in activity
     * runs, and its result reaches MainActivity as it comes back.
     */
    private void signInResult() {
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.RC_SIGN_IN, asked.requestCode);
        // MainActivity is paused and stopped first, as when the sign-in screen covers it.
        controller.pause().stop();
        // KickoffActivity runs from a copy of the recorded intent and is expected to finish at
        // once with RESULT_OK.
        KickoffActivity kickoff = Robolectric.buildActivity(KickoffActivity.class, new Intent(asked.intent)).setup().get();
        assertTrue(kickoff.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(kickoff).getResultCode());
        // The result is delivered between restart and resume, which is where Android calls
        // onActivityResult.
        controller.restart();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());
        controller.resume();
    }

    private static void rate(CommentDetailBook reviews, String user, double stars, String text) throws InterruptedException {
        // Adds a review from a user with this id and name, then gives the writes a moment to land.
        reviews.onRating(new Rating(new FirebaseUser(user, user, null), stars, text));
        AppHost.settle(() -> true, 100);
    }

    private static void assertBook(String id, int count, double average) {
        AudioBooks book = book(id);
        assertEquals(count, book.getNumRatings());
        assertEquals(average, book.getAvgRating(), 1e-9);
    }

    /** The book's document as the app stored it, or null. */
    private static AudioBooks book(String id) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference ref = db.collection("books").document(id);
        // The book is read inside a transaction and getResult is taken at once, with no waiting on
        // the task.
        return db.runTransaction(t -> t.get(ref).toObject(AudioBooks.class)).getResult();
    }
}
