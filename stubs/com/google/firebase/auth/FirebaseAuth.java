/*
 * Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseAuth (firebase-auth is
 * not served here). Keeps the signed-in user in memory; nobody is signed in until the FirebaseUI
 * stand-in (com.firebase.ui.auth.KickoffActivity) signs one in.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Stand-in only: what a finished sign-in does in Firebase. Used by the FirebaseUI stand-in. */
    public void signIn(FirebaseUser user) {
        currentUser = user;
    }

    public void signOut() {
        currentUser = null;
    }
}
