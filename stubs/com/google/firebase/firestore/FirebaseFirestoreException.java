/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.FirebaseFirestoreException (the
 * Firestore SDK is not served here). The in-memory store raises none of its own.
 */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
}
