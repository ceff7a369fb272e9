/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentSnapshot (the Firestore SDK
 * is not served here): one document of the in-memory store as it was when read.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    final String path;
    /** The stored fields, null when the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    /** Where the snapshot came from: always the store, which has no offline cache. */
    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata();
    }

    public boolean exists() {
        return data != null;
    }

    /** A copy of the fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : CustomClassMapper.toDocument(data);
    }

    /**
     * The fields mapped onto a new valueType object through its setters or fields, or null when
     * the document does not exist.
     */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : CustomClassMapper.toBean(data, valueType);
    }
}
