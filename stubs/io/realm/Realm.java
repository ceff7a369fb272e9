/*
 * Stand-in for Realm's io.realm.Realm (the real library needs Android-only native code and cannot
 * run on this JVM). Each realm file has one in-memory RealmStore shared by all instances; queries
 * return its live objects, and each commit writes the whole store as JSON to the file the
 * configuration names, so backup and Drive sync, which copy that file, carry the data.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {

    static volatile Context applicationContext;

    /** Runs async transactions one after another on a background thread. */
    private static final ExecutorService ASYNC_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "RealmAsyncTransaction");
        thread.setDaemon(true);
        return thread;
    });

    private final RealmConfiguration configuration;
    final RealmStore store;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(new File(configuration.getPath()));
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    /**
     * Opens the realm file of the configuration, creating it when missing. The file is read again
     * when it changed on disk since it was last read or written (e.g. a restore copied over it).
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    public String getPath() {
        return configuration.getPath();
    }

    /** True when the realm holds no objects at all. */
    public boolean isEmpty() {
        checkOpen();
        return store.isEmpty();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Creates a managed object with default field values and empty lists. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkOpen();
        store.checkInTransaction();
        return store.create(clazz);
    }

    /**
     * Runs the transaction on a background thread with its own Realm instance, commits it (or
     * cancels it if it throws), then posts onSuccess or onError to this thread's looper. As with
     * Realm, an instance closed by then gets no callback.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                       final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        if (looper == null && (onSuccess != null || onError != null)) {
            throw new IllegalStateException("Your Realm is opened from a thread without a Looper. Async transaction callbacks need a Looper");
        }
        final Handler handler = looper != null ? new Handler(looper) : null;
        ASYNC_EXECUTOR.execute(() -> {
            Throwable failure = null;
            Realm bgRealm = Realm.getInstance(configuration);
            try {
                bgRealm.store.beginTransaction();
                try {
                    transaction.execute(bgRealm);
                    bgRealm.store.commitTransaction();
                } catch (Throwable e) {
                    bgRealm.store.cancelTransaction();
                    throw e;
                }
            } catch (Throwable e) {
                failure = e;
            } finally {
                bgRealm.close();
            }
            final Throwable error = failure;
            if (error == null && onSuccess != null) {
                handler.post(() -> {
                    if (!closed) onSuccess.onSuccess();
                });
            } else if (error != null && onError != null) {
                handler.post(() -> {
                    if (!closed) onError.onError(error);
                });
            }
        });
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
