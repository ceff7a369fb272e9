/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.FirebaseFirestore (the Firestore SDK
 * is not served here). A small in-memory document store: documents live in this process only,
 * keyed by their path ("books/42/ratings/uid"). Writes apply at once; snapshot listeners are
 * called on the main looper, first with the current results and then after each write that
 * changes them.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Document path to its fields, as made by CustomClassMapper.toDocument. Never mutated in place. */
    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * Runs the function with the store locked, so nothing else writes between its reads and its
     * writes; its writes are applied only when it returns normally. An exception fails the task.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        TResult result;
        synchronized (this) {
            Transaction transaction = new Transaction(this);
            try {
                result = updateFunction.apply(transaction);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
            documents.putAll(transaction.writes);
        }
        notifyListeners();
        return Tasks.forResult(result);
    }

    synchronized DocumentSnapshot snapshot(String path) {
        return new DocumentSnapshot(path, documents.get(path));
    }

    /** The documents directly inside a collection, unsorted. */
    synchronized List<DocumentSnapshot> collectionDocuments(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String path = entry.getKey();
            if (path.lastIndexOf('/') == collectionPath.length() && path.startsWith(collectionPath)) {
                result.add(new DocumentSnapshot(path, entry.getValue()));
            }
        }
        return result;
    }

    void write(String path, Map<String, Object> data) {
        synchronized (this) {
            documents.put(path, data);
        }
        notifyListeners();
    }

    ListenerRegistration addRegistration(Registration registration) {
        synchronized (this) {
            registrations.add(registration);
        }
        post(registration);
        return registration;
    }

    private void notifyListeners() {
        List<Registration> current;
        synchronized (this) {
            current = new ArrayList<>(registrations);
        }
        for (Registration registration : current) {
            post(registration);
        }
    }

    private void post(Registration registration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!registration.removed) {
                registration.update();
            }
        });
    }

    /**
     * One snapshot listener. update() runs on the main looper after registration and after each
     * write; it compares the current results with the last ones it delivered.
     */
    abstract static class Registration implements ListenerRegistration {
        private final FirebaseFirestore firestore;
        private volatile boolean removed;

        Registration(FirebaseFirestore firestore) {
            this.firestore = firestore;
        }

        abstract void update();

        @Override
        public void remove() {
            removed = true;
            synchronized (firestore) {
                firestore.registrations.remove(this);
            }
        }
    }
}
