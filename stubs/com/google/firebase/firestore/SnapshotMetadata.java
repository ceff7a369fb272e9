/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.SnapshotMetadata (the Firestore SDK
 * is not served here). The in-memory store keeps no offline cache: every snapshot is the store's
 * own answer.
 */
package com.google.firebase.firestore;

public class SnapshotMetadata {

    public boolean isFromCache() {
        return false;
    }
}
