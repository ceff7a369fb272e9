/*
 * Realm-stored pair of a serial's title and URL. The no-argument constructor is what Realm uses to
 * build instances.
 */
package online.calvinix.app.model;

import io.realm.RealmObject;

public class Serial extends RealmObject {

    public String titleSerila;
    public String urlSerial;

    public Serial(){

    }

    public Serial(String titleSerila, String urlSerial){
        this.titleSerila =  titleSerila;
        this.urlSerial =  urlSerial;
    }

    public String getTitleSerila() {
        return titleSerila;
    }

    public void setTitleSerila(String titleSerila) {
        this.titleSerila = titleSerila;
    }

    public String getUrlSerial() {
        return urlSerial;
    }

    public void setUrlSerial(String urlSerial) {
        this.urlSerial = urlSerial;
    }
}
