/*
 * Realm-stored feed post holding the author name, text and date, with the date kept as a plain
 * string. Realm needs the no-argument constructor to build instances.
 */
package online.calvinix.app.model;

import io.realm.RealmObject;

public class Feed extends RealmObject {

    public String nameUser;
    public String text;
    public String date;

    public Feed(){}

    public Feed(String nameUser, String text, String date){
        this.date = date;
        this.nameUser =  nameUser;
        this.text = text;
    }

    public String getNameUser() {
        return nameUser;
    }

    public void setNameUser(String nameUser) {
        this.nameUser = nameUser;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
