/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentReference (the Firestore
 * SDK is not served here): a document path in the in-memory store.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Objects;

public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    /**
     * Replaces the document with the fields of data (a Map or a bean). The write is applied at
     * once, so the returned task is already complete.
     */
    public Task<Void> set(Object data) {
        firestore.write(path, CustomClassMapper.toDocument(data));
        return Tasks.forResult(null);
    }

    /**
     * The listener gets the document as it is now, then again each time its fields change or it
     * is created.
     */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.addRegistration(new FirebaseFirestore.Registration(firestore) {
            private DocumentSnapshot last;

            @Override
            void update() {
                DocumentSnapshot now = firestore.snapshot(path);
                if (last != null && Objects.equals(last.data, now.data)) {
                    return;
                }
                last = now;
                listener.onEvent(now, null);
            }
        });
    }
}
