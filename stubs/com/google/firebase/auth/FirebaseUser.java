/*
 * Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseUser (firebase-auth is
 * not served here): a signed-in account's id, name and e-mail address.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;

    public FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
