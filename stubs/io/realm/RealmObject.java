/*
 * Stand-in for Realm's io.realm.RealmObject (the real library needs Android-only native code).
 * A managed object is one held by a RealmStore; its own fields hold the data.
 */
package io.realm;

public abstract class RealmObject {

    /** The store holding this object, null while unmanaged or after it was deleted. */
    transient RealmStore realmStore;

    /**
     * Removes this object from its realm. Must run inside a write transaction.
     */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realmStore.checkInTransaction();
        realmStore.remove(this);
    }
}
