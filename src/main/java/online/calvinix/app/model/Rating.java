package online.calvinix.app.model;

import android.text.TextUtils;

import com.google.firebase.auth.FirebaseUser;

import java.util.Date;

/**
 * One user's review of a book, stored in Firestore under books/{bookId}/ratings/{userId}.
 * The list query orders these documents by timestamp.
 */
public class Rating {

    private String userId;
    private String userName;
    private double rating;
    private String text;
    private Date timestamp;

    /**
     * Firestore needs this empty constructor to map a document back to a Rating.
     */
    public Rating() {
    }

    /**
     * A review by the signed-in user, dated now. The name falls back to the e-mail address when
     * the account has no display name.
     */
    public Rating(FirebaseUser user, double rating, String text) {
        this.userId = user.getUid();
        this.userName = user.getDisplayName();
        if (TextUtils.isEmpty(this.userName)) {
            this.userName = user.getEmail();
        }
        this.rating = rating;
        this.text = text;
        this.timestamp = new Date();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
