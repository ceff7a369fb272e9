/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.CollectionReference (the Firestore
 * SDK is not served here): a collection path in the in-memory store, queried as a whole.
 */
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath + "/" + documentPath);
    }
}
