/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.FirebaseFirestoreException (the
 * Firestore SDK is not served here). The in-memory store raises none of its own; the app's
 * transactions raise it with a code.
 */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    /** The codes the app raises. */
    public enum Code {
        NOT_FOUND
    }

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
    }
}
