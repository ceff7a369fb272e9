/*
 * Stand-in for Realm's io.realm.RealmQuery (the real library needs Android-only native code).
 * Conditions compare field values by field name. Consecutive conditions are ANDed; or() starts
 * a new group, so AND binds tighter than OR, as in Realm.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Predicate<E>>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = RealmStore.field(clazz, fieldName);
        groups.get(groups.size() - 1).add(o -> Objects.equals(RealmStore.read(field, o), value));
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        List<E> matches = new ArrayList<>();
        for (E o : realm.store.all(clazz)) {
            if (matches(o)) {
                matches.add(o);
            }
        }
        return new RealmResults<>(matches);
    }

    public E findFirst() {
        realm.checkOpen();
        for (E o : realm.store.all(clazz)) {
            if (matches(o)) {
                return o;
            }
        }
        return null;
    }

    private boolean matches(E o) {
        for (List<Predicate<E>> group : groups) {
            boolean all = true;
            for (Predicate<E> p : group) {
                if (!p.test(o)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
