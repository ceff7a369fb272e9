package online.calvinix.app.model;

/**
 * A book's Firestore document (books/{bookId}): its name and the count and average of its
 * ratings, kept up to date by the rating transaction.
 */
public class AudioBooks {

    private String name;
    private int numRatings;
    private double avgRating;

    /**
     * Firestore needs this empty constructor to map a document back to an AudioBooks.
     */
    public AudioBooks() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumRatings() {
        return numRatings;
    }

    public void setNumRatings(int numRatings) {
        this.numRatings = numRatings;
    }

    public double getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(double avgRating) {
        this.avgRating = avgRating;
    }
}
