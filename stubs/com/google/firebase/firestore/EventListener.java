/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.EventListener (the Firestore SDK is
 * not served here). The in-memory store never fails a listen, so error is always null.
 */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
