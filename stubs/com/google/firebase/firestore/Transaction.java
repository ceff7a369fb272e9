/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.Transaction (the Firestore SDK is
 * not served here). Reads see the store; writes are kept here and applied together when the
 * transaction function returns (FirebaseFirestore.runTransaction).
 */
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore firestore;
    final Map<String, Map<String, Object>> writes = new LinkedHashMap<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) {
        return firestore.snapshot(documentRef.path);
    }

    /** Replaces the document with the fields of data (a Map or a bean) when the transaction ends. */
    public Transaction set(DocumentReference documentRef, Object data) {
        writes.put(documentRef.path, CustomClassMapper.toDocument(data));
        return this;
    }
}
