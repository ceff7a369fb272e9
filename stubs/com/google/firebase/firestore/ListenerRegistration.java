/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.ListenerRegistration (the Firestore
 * SDK is not served here).
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener; no call is made to it afterwards. */
    void remove();
}
