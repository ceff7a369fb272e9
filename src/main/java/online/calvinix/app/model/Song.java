/*
 * Plain in-memory track with id, title, artist, URLs, book number and duration. It has no storage
 * of its own, unlike the Realm-backed Playsong.
 */
package online.calvinix.app.model;

public class Song {

    public long id;
    public String title;
    public String artist;
    public String urlBook;
    public String urlImage;
    public int NumberBook;
    public int duration;

    /**
     * Sets only the title and URL; id, NumberBook and duration stay 0, and artist and urlImage
     * stay null.
     */
    public Song(String title, String urlBook) {
        this.title = title;
        this.urlBook = urlBook;
    }

    /**
     * Argument order is duration, id, NumberBook, then strings, which differs from the field
     * order. Check the order at each call.
     */
    public Song(int duration, long id, int NumberBook, String urlBook, String title, String artist, String urlImage) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.urlBook = urlBook;
        this.urlImage = urlImage;
        this.NumberBook = NumberBook;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrlBook() {
        return urlBook;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public int getNumberBook() {
        return NumberBook;
    }

    public int getDuration() {
        return duration;
    }
}
