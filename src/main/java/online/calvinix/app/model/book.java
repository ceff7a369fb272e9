/*
 * A Realm-persisted record describing one book, stored as a flat set of String columns plus three
 * Realm lists of related Playsong, Serial and Feed objects. Every scalar value, including the vote
 * counters, time, size, bitrate and year, is kept as text, so any arithmetic or sorting by number
 * needs parsing by the caller. Fields are public and also exposed through getters and setters. The
 * three lists have getters only, so callers change them by editing the list that is returned
 * rather than by replacing it.
 */
package online.calvinix.app.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm treats this RealmObject subclass as a table; adding, renaming or retyping a field changes
 * the stored schema.
 */
public class book extends RealmObject  {

    /**
     * id is a plain String with no annotation here, so nothing in this class checks that it is set
     * or distinct from other records.
     */
    public String id;
    public String urlImage;
    public String urlBook;
    public String urlCikle;
    public String cikle;
    public String autor1Href;
    public String autor2Href;
    public String deklamator1Href;
    public String deklamator2Href;
    public String urlDownload;
    public String categoryBook;
    public String time;
    public String size;
    public String urlCategoryBook;
    public String titleBook;
    /**
     * The vote counts are Strings, not numbers: a value like "12" must be parsed before comparing,
     * and a null or empty count must be handled by the reader.
     */
    public String countPlus;
    public String countMinus;
    public String bitrate;
    public String KratkoeOpisanie;
    public String autor1;
    public String autor2;
    public String deklamator1;
    public String deklamator2;
    public String god;
    /**
     * None of the list fields is initialised, so on a new book that Realm does not yet manage the
     * list getters return null until a list is assigned.
     */
    public RealmList<Playsong> realmList;
    public RealmList<Serial> serilas;
    public RealmList<Feed> feeds;

    /**
     * Realm needs a public no-argument constructor to create instances, so keep this one even
     * though it does nothing.
     */
    public book() {

    }


    /**
     * Returns the live list, not a copy; adding to it changes this book's related Serial records.
     */
    public RealmList<Serial> getSerilas() {
        return serilas;
    }

    public String getId() {
        return id;
    }

    public void setId(String idd) {
        this.id = idd;
    }

    public String getCountPlus() {
        return countPlus;
    }

    public void setCountPlus(String countPlus) {
        this.countPlus = countPlus;
    }

    public String getCountMinus() {
        return countMinus;
    }

    public void setCountMinus(String countMinus) {
        this.countMinus = countMinus;
    }


    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getUrlBook() {
        return urlBook;
    }

    public void setUrlBook(String urlBook) {
        this.urlBook = urlBook;
    }

    public String getTitleBook() {
        return titleBook;
    }

    public void setTitleBook(String titleBook) {
        this.titleBook = titleBook;
    }

    /**
     * Returns the Playsong list as held; for a managed book, edits to it must happen inside a
     * Realm write transaction.
     */
    public RealmList<Playsong> getRealmList() {
        return realmList;
    }



    public String getUrlDownload() {
        return urlDownload;
    }

    public void setUrlDownload(String urlDownload) {
        this.urlDownload = urlDownload;
    }

    public String getCategoryBook() {
        return categoryBook;
    }

    public void setCategoryBook(String categoryBook) {
        this.categoryBook = categoryBook;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUrlCategoryBook() {
        return urlCategoryBook;
    }

    public void setUrlCategoryBook(String urlCategoryBook) {
        this.urlCategoryBook = urlCategoryBook;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getKratkoeOpisanie() {
        return KratkoeOpisanie;
    }

    /**
     * The field name starts with a capital letter, so it differs from the parameter and needs no
     * this. prefix.
     */
    public void setKratkoeOpisanie(String kratkoeOpisanie) {
        KratkoeOpisanie = kratkoeOpisanie;
    }

    public String getAutor2() {
        return autor2;
    }

    public void setAutor2(String autor2) {
        this.autor2 = autor2;
    }

    public String getAutor1() {
        return autor1;
    }

    public void setAutor1(String autor1) {
        this.autor1 = autor1;
    }

    public String getDeklamator1() {
        return deklamator1;
    }

    public void setDeklamator1(String deklamator1) {
        this.deklamator1 = deklamator1;
    }

    public String getDeklamator2() {
        return deklamator2;
    }

    public void setDeklamator2(String deklamator2) {
        this.deklamator2 = deklamator2;
    }

    public String getGod() {
        return god;
    }

    public void setGod(String god) {
        this.god = god;
    }

    public String getUrlCikle() {
        return urlCikle;
    }

    public void setUrlCikle(String urlCikle) {
        this.urlCikle = urlCikle;
    }

    public String getCikle() {
        return cikle;
    }

    public void setCikle(String cikle) {
        this.cikle = cikle;
    }

    public String getAutor1Href() {
        return autor1Href;
    }

    public void setAutor1Href(String autor1Href) {
        this.autor1Href = autor1Href;
    }

    public String getAutor2Href() {
        return autor2Href;
    }

    public void setAutor2Href(String autor2Href) {
        this.autor2Href = autor2Href;
    }

    public String getDeklamator1Href() {
        return deklamator1Href;
    }

    public void setDeklamator1Href(String deklamator1Href) {
        this.deklamator1Href = deklamator1Href;
    }

    public String getDeklamator2Href() {
        return deklamator2Href;
    }

    public void setDeklamator2Href(String deklamator2Href) {
        this.deklamator2Href = deklamator2Href;
    }

    /**
     * Like the other list getters, there is no setter, so the Feed list can only be changed
     * through the returned object.
     */
    public RealmList<Feed> getFeeds() {
        return feeds;
    }
}
