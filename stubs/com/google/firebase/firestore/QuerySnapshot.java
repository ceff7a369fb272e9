/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.QuerySnapshot (the Firestore SDK is
 * not served here): what a query listener is told, as the changes since its previous call.
 */
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {

    private final List<DocumentChange> changes;

    QuerySnapshot(List<DocumentChange> changes) {
        this.changes = changes;
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }
}
