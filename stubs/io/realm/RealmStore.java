/*
 * Part of the stand-in for Realm (io.realm), no Realm counterpart: the objects of one realm file,
 * kept in memory and written to that file as JSON ({"<model class>": [{"<field>": value, ...}]})
 * on each commit. Fields are the model classes' own instance fields (String, int, long, boolean
 * and RealmList of model objects, stored inside their holder).
 */
package io.realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every Realm instance and thread shares these same objects, so unlike Realm, where each thread
 * sees only committed data, field writes made during an open transaction are visible to readers
 * elsewhere before the commit.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final File file;
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    /** lastModified and length of the file when it was last read or written; -1 = never. */
    private long seenModified = -1;
    private long seenLength = -1;

    private RealmStore(File file) {
        this.file = file;
    }

    static RealmStore open(File file) {
        RealmStore store;
        synchronized (STORES) {
            store = STORES.computeIfAbsent(file.getAbsolutePath(), k -> new RealmStore(file));
        }
        // A transaction running elsewhere writes the file when it commits, so skip the check then.
        if (!store.writeLock.isHeldByCurrentThread() && store.writeLock.tryLock()) {
            try {
                store.reloadIfChanged();
            } finally {
                store.writeLock.unlock();
            }
        }
        return store;
    }

    synchronized boolean isEmpty() {
        for (List<RealmObject> table : tables.values()) {
            if (!table.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        // This copies the table as it is now, so later additions and removals do not show in it,
        // unlike Realm's live results.
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    synchronized <E extends RealmObject> E create(Class<E> clazz) {
        E o = newObject(clazz);
        o.realmStore = this;
        tables.computeIfAbsent(clazz, k -> new ArrayList<>()).add(o);
        return o;
    }

    synchronized void remove(RealmObject o) {
        List<RealmObject> table = tables.get(o.getClass());
        if (table != null) {
            table.remove(o);
        }
        o.realmStore = null;
    }

    // --- transactions: one writer at a time, across threads ---

    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + file);
        }
        writeLock.lock();
        try {
            reloadIfChanged();
        } catch (RuntimeException e) {
            writeLock.unlock();
            throw e;
        }
    }

    void commitTransaction() {
        checkInTransaction();
        try {
            save();
        } finally {
            writeLock.unlock();
        }
    }

    /** Drops the changes of the transaction by reading the last committed state from the file. */
    void cancelTransaction() {
        checkInTransaction();
        try {
            load();
        } finally {
            writeLock.unlock();
        }
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // --- the file ---

    private void reloadIfChanged() {
        if (file.lastModified() != seenModified || file.length() != seenLength) {
            load();
        }
    }

    private synchronized void load() {
        Map<Class<?>, List<RealmObject>> loaded = new LinkedHashMap<>();
        if (file.length() > 0) {
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String className = it.next();
                    Class<? extends RealmObject> clazz = Class.forName(className).asSubclass(RealmObject.class);
                    List<RealmObject> table = new ArrayList<>();
                    JSONArray rows = json.getJSONArray(className);
                    for (int i = 0; i < rows.length(); i++) {
                        RealmObject o = fromJson(clazz, rows.getJSONObject(i));
                        o.realmStore = this;
                        table.add(o);
                    }
                    loaded.put(clazz, table);
                }
            } catch (IOException | JSONException | ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("Cannot read realm file " + file, e);
            }
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject o : table) {
                o.realmStore = null;
            }
        }
        tables.clear();
        tables.putAll(loaded);
        if (!file.exists()) {
            save();
        } else {
            seenModified = file.lastModified();
            seenLength = file.length();
        }
    }

    private synchronized void save() {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                JSONArray rows = new JSONArray();
                for (RealmObject o : table.getValue()) {
                    rows.put(toJson(o));
                }
                json.put(table.getKey().getName(), rows);
            }
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            seenModified = file.lastModified();
            seenLength = file.length();
        } catch (IOException | JSONException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot write realm file " + file, e);
        }
    }

    // --- reflection over the model classes' fields ---

    private static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Object read(Field field, Object o) {
        try {
            return field.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new object as Realm makes it: no-argument constructor, every RealmList field empty. */
    private static <E> E newObject(Class<E> clazz) {
        try {
            E o = clazz.getDeclaredConstructor().newInstance();
            for (Field f : fields(clazz)) {
                if (f.getType() == RealmList.class) {
                    f.set(o, new RealmList<>());
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create an object of " + clazz.getName(), e);
        }
    }

    private static JSONObject toJson(Object o) throws JSONException, IllegalAccessException {
        JSONObject row = new JSONObject();
        for (Field f : fields(o.getClass())) {
            Object value = f.get(o);
            if (value instanceof RealmList) {
                JSONArray items = new JSONArray();
                for (Object item : (RealmList<?>) value) {
                    items.put(item == null ? JSONObject.NULL : toJson(item));
                }
                row.put(f.getName(), items);
            } else {
                row.put(f.getName(), value == null ? JSONObject.NULL : value);
            }
        }
        return row;
    }

    private static <E> E fromJson(Class<E> clazz, JSONObject row) throws JSONException, ReflectiveOperationException {
        E o = newObject(clazz);
        for (Field f : fields(clazz)) {
            String name = f.getName();
            if (!row.has(name)) {
                continue;
            }
            Class<?> type = f.getType();
            if (type == RealmList.class) {
                Class<?> itemClass = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                @SuppressWarnings("unchecked")
                RealmList<Object> list = (RealmList<Object>) f.get(o);
                JSONArray items = row.getJSONArray(name);
                for (int i = 0; i < items.length(); i++) {
                    // List items are stored inline in their holder and are rebuilt as fresh
                    // objects with no store, so after a reload they are unmanaged, and one item
                    // held by two lists becomes two copies, unlike Realm's linked objects.
                    list.add(items.isNull(i) ? null : fromJson(itemClass, items.getJSONObject(i)));
                }
            } else if (row.isNull(name)) {
                f.set(o, null);
            } else if (type == int.class || type == Integer.class) {
                f.set(o, row.getInt(name));
            } else if (type == long.class || type == Long.class) {
                f.set(o, row.getLong(name));
            } else if (type == boolean.class || type == Boolean.class) {
                f.set(o, row.getBoolean(name));
            } else {
                // Other field types are read back with getString, so apart from the cases above
                // only String fields round-trip here, while Realm also stores double, float and
                // Date natively.
                f.set(o, row.getString(name));
            }
        }
        return o;
    }
}
