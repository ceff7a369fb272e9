/*
 * Realm-stored track record for a book or song, holding its URLs, number, duration, server id and
 * original name. Fields are public and only some have setters.
 */
package online.calvinix.app.model;

import io.realm.RealmObject;

public class Playsong extends RealmObject {
    public long id;
    public String title;
    public String artist;
    public String urlBook;
    public String urlImage;
    public int NumberBook;
    public int duration;
    public String origName;
    public int idserver;

    public Playsong(){}

    /**
     * The argument order differs from the field order: duration comes first, then id and
     * NumberBook, with idServer last. Callers must follow this order, since several arguments
     * share a type and a swap compiles without error.
     */
    public Playsong(int duration, long id, int NumberBook, String urlBook, String title,
                    String artist, String urlImage, String origName, int idServer) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.urlBook = urlBook;
        this.urlImage = urlImage;
        this.NumberBook = NumberBook;
        this.duration = duration;
        this.origName = origName;
        this.idserver = idServer;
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

    public int getIdserver() {
        return idserver;
    }

    public void setIdserver(int idserver) {
        this.idserver = idserver;
    }

    public String getOrigName() {
        return origName;
    }

    public void setOrigName(String origName) {
        this.origName = origName;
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
