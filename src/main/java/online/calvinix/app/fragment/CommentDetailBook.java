/*
 * Shows a book's user ratings as a dialog and lets a signed-in user add or replace their own
 * rating. onCreateView reads the book id, name, page path and an auto-open flag from the
 * arguments. It then binds a RatingAdapter to the ten newest documents under books/{id}/ratings
 * and listens to the book document so a missing one is seeded with zero counts. A submitted rating
 * arrives through onRating, which runs a Firestore transaction that writes the rating and
 * recomputes the book's count and average. When a page path is given, three AsyncTasks share the
 * http field and the two buttons: one loads the current like/dislike counts over HTTP and the
 * others post a vote. onStop detaches every listener and dismisses the dialog.
 */
package online.calvinix.app.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.security.Security;

import online.calvinix.app.MainActivity;
import online.calvinix.app.R;
import online.calvinix.app.adapter.RatingAdapter;
import online.calvinix.app.adapter.RatingListener;
import online.calvinix.app.helper.Navigator;
import online.calvinix.app.model.AudioBooks;
import online.calvinix.app.model.Rating;
import online.calvinix.app.utils.Apps;

import org.conscrypt.Conscrypt;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Serves as both the snapshot listener for the book document (onEvent) and the RatingListener
 * callback that RatingDialogFragment calls with a submitted rating (onRating).
 */
public class CommentDetailBook  extends AppCompatDialogFragment implements
        EventListener<DocumentSnapshot>,
        RatingListener {


    public FirebaseFirestore mFirestore;
    public DocumentReference mAudioBooksRef;
    /**
     * Handle for the book document listener; onStop removes it and clears the field so it is never
     * removed twice.
     */
    public ListenerRegistration mBookRegistration;

    public AppCompatRatingBar mRatingIndicator;
    public RecyclerView mRatingsRecycler;
    /**
     * One dialog instance is created per onCreateView and reused by every addOtzi call.
     */
    public RatingDialogFragment mRatingDialog;
    public Button butLike,butDisLike;
    /**
     * Taken from the "openotz" argument and reset to false once used, so the add dialog opens by
     * itself at most once per view creation.
     */
    public boolean openAdd = false;
    /**
     * The background tasks rewrite http in place (trimmed, and prefixed with a fixed host when it
     * starts with "/"), so any later task already sees the absolute form.
     */
    public String booksid,bookname,http = "";
    /**
     * Activity captured in onCreateView; toasts, the add dialog, keyboard hiding and the Navigator
     * all depend on it, so each use checks it for null first.
     */
    public FragmentActivity content;
    public ViewGroup mEmptyView;
    public RelativeLayout loading;
    public RatingAdapter mRatingAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_coomment_detail, container, false);
        mRatingIndicator = rootView.findViewById(R.id.restaurantRating);
        mEmptyView = rootView.findViewById(R.id.viewEmptyRatings);
        mRatingsRecycler = rootView.findViewById(R.id.recyclerRatings);
        loading = rootView.findViewById(R.id.loadingcom);

        Button closew = rootView.findViewById(R.id.buttonotzclose);
        // dismissAllowingStateLoss lets the dismissal go through even after the activity has saved
        // its state; any exception it throws is ignored.
        closew.setOnClickListener(v -> {
            try {
                dismissAllowingStateLoss();
            } catch (Exception ignored) {}
        });


        final ImageButton fabShowDialog = rootView.findViewById(R.id.fabShowRatingDialog);
        // Created before the arguments are read, so a dialog instance exists even when the
        // fragment returns early for lack of a book id.
        mRatingDialog =  new RatingDialogFragment();

        content = getActivity();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            try {
                // getBoolean yields false when the key is absent, so without the flag the add
                // dialog is not opened automatically.
                openAdd = bundle.getBoolean("openotz");
            } catch (Exception unused) {
            }
            // Without an arguments bundle, booksid and bookname stay null and http keeps its empty
            // default, which leads to the empty-view early return below.
            booksid = bundle.getString("key_book_id");
            bookname = bundle.getString("book_name");
            http = bundle.getString("book_http");
        }

        // The like/dislike row is shown only when a page path was supplied; getlike then fills the
        // button labels with the current counts.
        if (!TextUtils.isEmpty(http)) {
            LinearLayout linerlike = rootView.findViewById(R.id.linerlike);
            linerlike.setVisibility(View.VISIBLE);
            new getlike().execute();
        }

        butLike = rootView.findViewById(R.id.imageButtonLike);
        butDisLike = rootView.findViewById(R.id.imageButtonDisLike);
        // Taps do nothing without a page path, so no request is sent to an empty URL.
        butLike.setOnClickListener(i -> {
            if (!TextUtils.isEmpty(http)) new like().execute();
        });
        butDisLike.setOnClickListener(i -> {
            if (!TextUtils.isEmpty(http)) new dislike().execute();
        });

        // Only honoured when an activity is attached, because addOtzi casts content to
        // MainActivity.
        if(openAdd && content!=null){
            openAdd = false;
            addOtzi();
        }

        // View an Add Otzi
        fabShowDialog.setOnClickListener(v -> {
            if (null != content) {
                addOtzi();
            }

        });

        // On devices older than Lollipop, Conscrypt is inserted at position 1, which gives it the
        // highest security provider priority for connections opened afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Security.insertProviderAt(Conscrypt.newProvider(), 1);
            } catch (Exception ignored) {
            }
        }

        try {
            mFirestore = FirebaseFirestore.getInstance();
        }catch (Exception ignored){}

        // Without a book id or Firestore there is nothing to show
        if(TextUtils.isEmpty(booksid) || mFirestore==null){
            // The ratings list is hidden and the empty placeholder is shown instead; the loading
            // view is left as it is.
            mRatingsRecycler.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            return rootView;
        }

        // Initialize the book reference and the ratings RecyclerView
        Query query = null;
        try {
            // The book lives at books/{booksid}; its ratings are the subcollection queried below.
            mAudioBooksRef = mFirestore.collection("books").document(booksid);
        } catch (Exception ignored) {}

        if(mAudioBooksRef==null){
            mRatingsRecycler.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            return rootView;
        }
        try{
            // Newest first, and capped at ten documents, so older ratings are never listed here.
            query = mAudioBooksRef.collection("ratings")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .limit(10);
        } catch (Exception ignored) {}
        try {
            // Delivers book snapshots to onEvent, which creates the book document when it does not
            // exist yet.
            mBookRegistration = mAudioBooksRef.addSnapshotListener(this);
        }catch (Exception ignored){}

        mRatingsRecycler.setLayoutManager(new LinearLayoutManager(content));

        if (null != query) {
            try {
                // The anonymous subclass hooks onDataChanged to swap between the list and the
                // empty view and to refresh the star indicator after each query update.
                mRatingAdapter = new RatingAdapter(query) {
                    @Override
                    public void onDataChanged() {
                        // Show/hide content if the query returns empty.
                        loading.setVisibility(View.GONE);
                        // Zero items means the query returned nothing for this book, so the
                        // placeholder is shown.
                        if (getItemCount() == 0) {
                            mRatingsRecycler.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mRatingsRecycler.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                        }
                        try {
                            // The indicator shows whatever getRaiting returns from the adapter; a
                            // failure there leaves the previous value in place.
                            mRatingIndicator.setRating(mRatingAdapter.getRaiting());
                        }catch (Exception ignored){}
                    }
                };
            } catch (Exception ignored) {}
        }
        // Listening starts here and stops in onStop; when the adapter could not be built, the list
        // simply stays without an adapter.
        if(mRatingAdapter!=null){
            mRatingAdapter.startListening();
            mRatingsRecycler.setAdapter(mRatingAdapter);
        }

        return rootView;
    }

    /**
     * Errors from the listener are dropped; the book is not seeded in that case.
     */
    @Override
    public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
        if (e != null) {
            return;
        }
        // Cached snapshots may not reflect the server, so only a server answer can seed the book.
        if (snapshot != null && snapshot.getMetadata().isFromCache()) {
            return;
        }
        // A missing, null or empty book document is seeded with zero counts. addRating fails
        // unless the book document exists.
        if (snapshot == null || !snapshot.exists() || snapshot.getData()==null || snapshot.getData().isEmpty()) {
            // For example, opening ratings for a book id that has no document yet creates
            // books/{id} with the name and zero counts, so a later addRating finds it.
            onAddItemsClicked();
        }
    }

    /**
     * set() overwrites the whole book document with the given name and zero counts. On success
     * mAudioBooksRef is assigned again for the same books/{booksid} path.
     */
    private void onAddItemsClicked() {
        // Create AudioBooks
        AudioBooks book = new AudioBooks();
        book.setName(bookname);
        book.setNumRatings(0);
        book.setAvgRating(0.0);
        mFirestore.collection("books").document(booksid).set(book).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                try {
                    mAudioBooksRef = mFirestore.collection("books").document(booksid);
                } catch (Exception ignored) {}
            }
        });

    }

    /**
     * Called by RatingDialogFragment with the user's rating. Without a book reference, activity or
     * Firestore instance, only a red failure toast is shown (if an activity exists) and nothing is
     * written.
     */
    @Override
    public void onRating(Rating rating) {
       if(mAudioBooksRef==null || content==null || mFirestore==null){
           if(content!=null){
               try {
                   Toast toast = Toast.makeText(content,
                           "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043e\u0442\u0437\u044b\u0432!", Toast.LENGTH_LONG);
                   // Styling the toast's view is wrapped separately, so a failure there still
                   // leaves the plain toast to be shown.
                   toast.setGravity(Gravity.CENTER, 0, 0);
                   try {
                       View toastView = toast.getView();
                       TextView view = toastView.findViewById(android.R.id.message);
                       if (view != null && toastView != null) {
                           view.setTextColor(Color.WHITE);
                           try {
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                   view.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                               }
                           }catch (Exception ignored){}
                           toastView.setBackgroundColor(Color.RED);
                       }
                   } catch (Exception ignored) {}
                   toast.show();
               } catch (Exception ignored) {}
           }
           return;
       }



        // Both listeners are registered with the activity, so Play Services tasks drop them when
        // that activity stops and they never run against a stopped activity.
        addRating(mAudioBooksRef, rating)
                // Rating added
                .addOnSuccessListener(content, aVoid -> {

                    try {
                        Toast toast = Toast.makeText(content,
                                "\u041e\u0442\u0437\u044b\u0432 \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            View toastView = toast.getView();
                            TextView view = toastView.findViewById(android.R.id.message);
                            if (view != null && toastView != null) {
                                view.setTextColor(Color.WHITE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        view.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                    }
                                }catch (Exception ignored){}
                                toastView.setBackgroundColor(Color.parseColor("#388E3C"));
                            }
                        } catch (Exception ignored) {}
                        toast.show();
                    } catch (Exception ignored) {
                    }

                    // The keyboard is closed after a successful submit so the list and the toast
                    // are visible.
                    hideKeyboard();
                    // Scroll to the top to show the newly added rating
                    try {
                        mRatingsRecycler.smoothScrollToPosition(0);
                    }catch (Exception unused){}
                })

                // Rating not added
                .addOnFailureListener(content, e -> {

                            // The message of the exception's cause is preferred; when there is
                            // none, a fixed failure text is shown.
                            String error = "";
                            try{
                                if(e.getCause()!=null && e.getCause().getLocalizedMessage()!=null){
                                    error = e.getCause().getLocalizedMessage();
                                }}catch (Exception ignored){}
                            hideKeyboard();
                            if(TextUtils.isEmpty(error)) error = "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043e\u0442\u0437\u044b\u0432!";

                            try {
                                Toast toast = Toast.makeText(content,
                                        error, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    View toastView = toast.getView();
                                    TextView view = toastView.findViewById(android.R.id.message);
                                    if (view != null && toastView != null) {
                                        view.setTextColor(Color.WHITE);
                                        try {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                view.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                            }
                                        }catch (Exception ignored){}
                                        toastView.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception ignored) {}
                                toast.show();
                            } catch (Exception ignored) {
                            }
                        }
                );
    }

    /**
     * The rating document id is the user's id, so each user holds at most one rating per book, and
     * a second submission takes the replace branch below. runTransaction may re-run the body when
     * the documents change concurrently, so the counts are always recomputed from freshly read
     * values.
     */
    private Task<Void> addRating(DocumentReference booksRef, Rating rating) {
        // Create reference for new rating, for use inside the transaction
        final DocumentReference ratingRef = booksRef.collection("ratings")
                .document(rating.getUserId());

        // In a transaction, add the new rating and update the aggregate totals
        return mFirestore.runTransaction(transaction -> {
            // toObject returns null when the book document does not exist, which is the case the
            // check below rejects.
            AudioBooks book = transaction.get(booksRef).toObject(AudioBooks.class);

            // When the book document is missing, nothing is written and the task fails.
            if(book==null){
                throw new FirebaseFirestoreException("Book not found",
                        FirebaseFirestoreException.Code.NOT_FOUND);
            }
            if(book!=null){
                // Both reads happen before any write, as Firestore transactions require all reads
                // to precede writes.
                DocumentSnapshot oldRatingSnapshot = transaction.get(ratingRef);
                if(!oldRatingSnapshot.exists()){
                    // Compute new number of ratings
                    int newNumRatings = book.getNumRatings() + 1;

                    // Compute new average rating
                    double oldRatingTotal = book.getAvgRating() *
                            book.getNumRatings();
                    double newAvgRating = (oldRatingTotal +
                            rating.getRating()) /
                            newNumRatings;

                    book.setNumRatings(newNumRatings);
                    book.setAvgRating(newAvgRating);

                    transaction.set(booksRef, book);
                    transaction.set(ratingRef, rating);
                }else{
                    // The user already rated: replace the old value in the average
                    int numRatings = book.getNumRatings();
                    // With a count of 1, the new value becomes the average directly.
                    if (numRatings == 1) {
                        book.setAvgRating(rating.getRating());
                    } else {
                        Rating oldRating = oldRatingSnapshot.toObject(Rating.class);
                        double oldValue = oldRating != null ? oldRating.getRating() : 0;
                        double oldRatingTotal =book.getAvgRating() * numRatings;
                        // For example, an average of 4.0 over 3 ratings, where this user's old
                        // rating was 2 and the new one is 5, gives (12 - 2 + 5) / 3 = 5.0, and the
                        // count stays 3.
                        double newAvgRating = (oldRatingTotal - oldValue + rating.getRating()) / numRatings;
                        book.setAvgRating(newAvgRating);
                    }
                    transaction.set(booksRef, book);
                    transaction.set(ratingRef, rating);
                }
            }
            // The transaction yields no value; callers only learn whether it succeeded or failed.
            return null;
        });
    }

    /**
     * The width and height are applied in onResume because the dialog's window exists by then; the
     * dialog fills the screen width and is as tall as its content.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

/**
 * Opens the rating dialog only when MainActivity.SignIn() returns true. This fragment is set as
 * the dialog's listener before it is shown, so submissions reach onRating. When showing fails, a
 * red toast is shown instead.
 */
private void addOtzi(){
        if(((MainActivity)content).SignIn()) {

            try {
                mRatingDialog.setmRatingListener(this);
                try {
                    mRatingDialog.setStyle(STYLE_NO_FRAME, 0);
                }catch (Exception unused){}
                mRatingDialog.show(content.getSupportFragmentManager(), "RatingAdd");
            } catch (Exception ignored) {
                try{
                    Toast toast = Toast.makeText(content,
                            "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043e\u0442\u043a\u0440\u044b\u0442\u044c \u0434\u0438\u0430\u043b\u043e\u0433!",Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        View toastView = toast.getView();
                        TextView view = toastView.findViewById(android.R.id.message);
                        if (view != null &&  toastView != null) {
                            view.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    view.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                }
                            }catch (Exception ignored1){}
                            toastView.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception ignored1) {}
                    toast.show();
                } catch (Exception ignored1) { }
            }
        }
    }

    /**
     * Uses this fragment's view to get the window token; nothing happens when the view or the
     * activity is gone.
     */
    private void hideKeyboard() {
        View view = getView();
        if (view != null && content!=null) {
            InputMethodManager imm = (InputMethodManager) content.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Stops the adapter and the book listener, then dismisses the dialog, so it never stays open
     * after the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(mRatingAdapter!=null){
            mRatingAdapter.stopListening();
        }
        if (mBookRegistration != null) {
            mBookRegistration.remove();
            mBookRegistration = null;
        }
        try {
            dismissAllowingStateLoss();
        } catch (Exception ignored) {}
    }


    /**
     * Loads the current counts by fetching the book page with the user id and reading the text of
     * the first elements whose data-type is likes and dislikes. An empty count, or one of "0",
     * becomes "", so that button keeps its existing label.
     */
    public class getlike extends AsyncTask<Void, Void, Void> {

        public final Navigator nav;
        public String plus = "";
        public String minus = "";

        public Element link1 =  null;

        /**
         * Navigator is obtained from the activity captured in onCreateView; the HTTP GET goes
         * through its get method.
         */
        private getlike(){
            nav = Navigator.getInstance(content);
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // For example, a path "/b/7" with user id "42" becomes the host-prefixed
                // "/b/7?user_id=42".
                http = http.trim();
                if(http.startsWith("/")){
                    http = "https://pda.izib.uk"+http;
                }
                String usrid = "";
                try {
                    usrid = Apps.USERID;
                }catch (Exception ignored){}

                String url = http;
                // Without a user id nothing is fetched, and both button labels stay unchanged.
                if(TextUtils.isEmpty(usrid)) return null;
                url+="?user_id="+usrid;
                String result = "";
                try {
                    result = nav.get(url);
                } catch (Exception ignored) {}
                if(!TextUtils.isEmpty(result)) {
                    // Only the parsed body is searched; a parse failure leaves link1 null, and
                    // nothing is updated.
                    try {link1 = Jsoup.parse(result).body();}catch (Exception ignored){}
                    if(link1!=null) {
                        String like = "";
                        try {
                            Element likes = link1.selectFirst("[data-type=likes]");
                            if(likes!=null && likes.hasText()) like = likes.text();
                        }catch (Exception ignored){}

                        // This is true exactly when the text is empty or "0", so a page showing 0
                        // likes leaves the like button's label untouched.
                        if ((!TextUtils.isEmpty(like) && like.equals("0")) || TextUtils.isEmpty(like)) like = "";
                        plus = like;

                        String dislike = "";
                        try {
                            Element dislikes = link1.selectFirst("[data-type=dislikes]");
                            if(dislikes!=null && dislikes.hasText()) dislike = dislikes.text();
                        }catch (Exception ignored){}

                        if ((!TextUtils.isEmpty(dislike) && dislike.equals("0")) || TextUtils.isEmpty(dislike)) dislike = "";
                        minus = dislike;
                    }
                }
            } catch (Exception ignored) {}

            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so the buttons can be updated here.
         */
        @Override
        public void onPostExecute(Void result) {
            if(butDisLike!=null && butLike!=null){
                if(!TextUtils.isEmpty(plus) && !plus.equals("0")) butLike.setText(plus);
                if(!TextUtils.isEmpty(minus) && !minus.equals("0")) butDisLike.setText(minus);
            }
        }

    }

    /**
     * Sends a like vote as a GET to path + "/like.ajax?user_id=...". It then reads the updated
     * likes and dislikes from the JSON object in the response and writes them onto the two
     * buttons.
     */
    public class like extends AsyncTask<Void, Void, Void> {

        public final Navigator nav;
        public String plus = "";
        public String minus = "";

        private like(){
            nav = Navigator.getInstance(content);
        }
        @Override
        public Void doInBackground(Void... params) {
            try {
                http = http.trim();
                if(http.startsWith("/")){
                    http = "https://pda.izib.uk"+http;
                }
                String usrid = "";
                try {
                    usrid = Apps.USERID;
                }catch (Exception ignored){}

                String url = http+"/like.ajax";
                // Without a user id the vote is not sent, and the labels stay as they are.
                if(TextUtils.isEmpty(usrid)) return null;
                url+="?user_id="+usrid;
                    String result = "";
                    try {
                        result = nav.get(url);
                    } catch (Exception ignored) {
                    }
                if(TextUtils.isEmpty(result)) return null;
                String result1 = "";
                try {
                    // The JSON runs from the first {"likes" to the last closing brace. For
                    // example, x{"likes":3,"dislikes":1}y yields {"likes":3,"dislikes":1}, so plus
                    // is "3" and minus is "1". When the marker is missing, indexOf gives -1,
                    // substring throws, and result1 stays empty.
                    int start = result.indexOf("{\"likes\"");
                    int last = result.lastIndexOf("}");
                    result1 = result.substring(start, last + 1).trim();
                } catch (Exception ignored) {
                }
                if(!TextUtils.isEmpty(result1)) {
                    // A malformed object makes the constructor throw, which the outer catch
                    // swallows, leaving both counts empty.
                    JSONObject obj = new JSONObject(result1);
                    String like = "";
                    if (!obj.isNull("likes")) {
                        try {
                            like = Integer.toString(obj.getInt("likes"));
                        } catch (Exception ignored) {
                        }
                    }
                    // Only a parsed integer replaces the empty default, so a null or non-numeric
                    // likes value keeps plus empty.
                    if (!TextUtils.isEmpty(like)) plus = like;

                    String dislike = "";
                    if (!obj.isNull("dislikes")) {
                        try {
                            dislike = Integer.toString(obj.getInt("dislikes"));
                        } catch (Exception ignored) {
                        }
                    }
                    if (!TextUtils.isEmpty(dislike)) minus = dislike;


                }
            } catch (Exception ignored) {}

                return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if(butDisLike!=null && butLike!=null) {
                // Unlike getlike, a count of "0" is written onto the button here.
                if (!TextUtils.isEmpty(plus)) butLike.setText(plus);
                if (!TextUtils.isEmpty(minus)) butDisLike.setText(minus);
            }
        }
    }

    /**
     * Same flow as like, but the vote is sent to path + "/dislike.ajax". The response is expected
     * to carry the same likes/dislikes object, and both labels are updated from it.
     */
    public class dislike extends AsyncTask<Void, Void, Void> {

        public final Navigator nav;
        public String plus = "";
        public String minus = "";

        private dislike(){
            nav = Navigator.getInstance(content);
        }
        @Override
        public Void doInBackground(Void... params) {
            try {
                http = http.trim();
                if(http.startsWith("/")){
                    http = "https://pda.izib.uk"+http;
                }

                String usrid = "";
                try {
                    usrid = Apps.USERID;
                }catch (Exception ignored){}

                String url = http+"/dislike.ajax";

                // Without a user id the vote is not sent, and the labels stay as they are.
                if(TextUtils.isEmpty(usrid))  return null;
                url+="?user_id="+usrid;


                    String result = "";
                    try {
                        result = nav.get(url);
                    } catch (Exception ignored) {
                    }
                if(TextUtils.isEmpty(result))  return null;
                String result1 = "";
                try {
                    // The object is located in the same way as in like, starting from the first
                    // {"likes" marker; without it, nothing is updated.
                    int start = result.indexOf("{\"likes\"");
                    int last = result.lastIndexOf("}");
                    result1 = result.substring(start, last + 1).trim();
                } catch (Exception ignored) {
                }
                if(!TextUtils.isEmpty(result1)) {
                    JSONObject obj = new JSONObject(result1);
                    String like = "";
                    if (!obj.isNull("likes")) {
                        try {
                            like = Integer.toString(obj.getInt("likes"));
                        } catch (Exception ignored) {
                        }
                    }
                    if (!TextUtils.isEmpty(like)) plus = like;

                    String dislike = "";
                    if (!obj.isNull("dislikes")) {
                        try {
                            dislike = Integer.toString(obj.getInt("dislikes"));
                        } catch (Exception ignored) {
                        }
                    }
                    if (!TextUtils.isEmpty(dislike)) minus = dislike;


                }

            } catch (Exception ignored) {}

                return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if(butDisLike!=null && butLike!=null) {
                // Each label changes only when its count was parsed, so a partial response updates
                // just one button.
                if (!TextUtils.isEmpty(plus)) butLike.setText(plus);
                if (!TextUtils.isEmpty(minus)) butDisLike.setText(minus);
            }
        }
    }

}
