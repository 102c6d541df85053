/*
 * Stand-in helper for Realm's native storage core (a Realm file and its write lock), which cannot
 * run on a JVM. One store per Realm name holds the stored (managed) objects in memory, per model
 * class in insertion order. Written from the app's calls; not Realm's code.
 */
package io.realm;

import android.os.Handler;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Field[]> FIELDS = new HashMap<>();
    /** Owner store of every managed object, by identity (models override equals/hashCode). */
    private static final Map<Object, RealmStore> OWNERS = new IdentityHashMap<>();
    /** Objects deleted from a store; weakly held so deleted rows (e.g. bitmap bytes) can be freed. */
    private static final Set<IdentityRef> DELETED = new HashSet<>();
    private static final ReferenceQueue<Object> DELETED_QUEUE = new ReferenceQueue<>();

    final ReentrantLock writeLock = new ReentrantLock();
    final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    long schemaVersion = -1;
    /** Bumped on every commit and cancel; results re-read the store when it changed. */
    volatile long version;
    private final List<Realm> listening = new ArrayList<>();
    private final ThreadLocal<List<Runnable>> afterCommit = new ThreadLocal<>();
    private Map<Class<?>, List<RealmObject>> snapshotTables;
    private Map<Object, Object[]> snapshotValues;

    static synchronized RealmStore open(RealmConfiguration config) {
        RealmStore store = STORES.get(config.getRealmFileName());
        if (store == null) {
            store = new RealmStore();
            STORES.put(config.getRealmFileName(), store);
        }
        return store;
    }

    /** Sets the schema version on first open; a higher configured version runs the migration. */
    void checkSchema(RealmConfiguration config) {
        writeLock.lock();
        try {
            if (schemaVersion < 0) {
                schemaVersion = config.getSchemaVersion();
            } else if (config.getSchemaVersion() < schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + config.getSchemaVersion()
                        + " is less than last set version " + schemaVersion + ".");
            } else if (config.getSchemaVersion() > schemaVersion) {
                if (config.getMigration() == null) {
                    throw new IllegalStateException("Schema version changed from " + schemaVersion + " to "
                            + config.getSchemaVersion() + " and no migration is set.");
                }
                beginTransaction();
                boolean done = false;
                try {
                    config.getMigration().migrate(new DynamicRealm(this), schemaVersion, config.getSchemaVersion());
                    done = true;
                } finally {
                    if (done) {
                        commitTransaction();
                    } else {
                        cancelTransaction();
                    }
                }
                schemaVersion = config.getSchemaVersion();
            }
        } finally {
            writeLock.unlock();
        }
    }

    // ---- transactions ----

    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread() && snapshotValues != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
        synchronized (this) {
            snapshotTables = new LinkedHashMap<>();
            snapshotValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
                snapshotTables.put(e.getKey(), new ArrayList<>(e.getValue()));
                for (RealmObject row : e.getValue()) {
                    snapshotValues.put(row, readValues(row));
                }
            }
        }
    }

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread() && snapshotValues != null;
    }

    void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    void commitTransaction() {
        checkInTransaction();
        endTransaction();
        notifyListeners();
        runAfterCommit();
    }

    /** Puts back the rows and field values the store had when the transaction began. */
    void cancelTransaction() {
        checkInTransaction();
        synchronized (this) {
            synchronized (RealmStore.class) {
                for (List<RealmObject> rows : tables.values()) {
                    for (RealmObject row : rows) {
                        OWNERS.remove(row);
                    }
                }
                tables.clear();
                for (Map.Entry<Class<?>, List<RealmObject>> e : snapshotTables.entrySet()) {
                    tables.put(e.getKey(), e.getValue());
                    for (RealmObject row : e.getValue()) {
                        OWNERS.put(row, this);
                        DELETED.remove(new IdentityRef(row, null));
                        writeValues(row, snapshotValues.get(row));
                    }
                }
            }
        }
        endTransaction();
        runAfterCommit();
    }

    private void endTransaction() {
        snapshotTables = null;
        snapshotValues = null;
        version++;
        writeLock.unlock();
    }

    /** Work queued while this thread was in a transaction (async transactions) runs once it ends. */
    void runAfter(Runnable work) {
        if (afterCommit.get() == null) {
            afterCommit.set(new ArrayList<Runnable>());
        }
        afterCommit.get().add(work);
    }

    private void runAfterCommit() {
        if (writeLock.isHeldByCurrentThread()) {
            return;
        }
        List<Runnable> work = afterCommit.get();
        afterCommit.remove();
        if (work == null) {
            return;
        }
        for (Runnable r : work) {
            r.run();
        }
    }

    // ---- change listeners ----

    void setListening(Realm realm, boolean on) {
        synchronized (listening) {
            listening.remove(realm);
            if (on) {
                listening.add(realm);
            }
        }
    }

    private void notifyListeners() {
        List<Realm> realms;
        synchronized (listening) {
            realms = new ArrayList<>(listening);
        }
        for (final Realm realm : realms) {
            new Handler(realm.looper).post(new Runnable() {
                @Override
                public void run() {
                    realm.callListeners();
                }
            });
        }
    }

    // ---- rows ----

    synchronized List<RealmObject> rows(Class<?> clazz) {
        List<RealmObject> rows = tables.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(clazz, rows);
        }
        return rows;
    }

    static boolean isManaged(Object obj) {
        synchronized (RealmStore.class) {
            return OWNERS.containsKey(obj);
        }
    }

    static boolean isValid(RealmObject obj) {
        synchronized (RealmStore.class) {
            return !DELETED.contains(new IdentityRef(obj, null));
        }
    }

    /** Stores obj itself (the caller passes a fresh copy). */
    void insert(RealmObject obj) {
        synchronized (this) {
            rows(obj.getClass()).add(obj);
        }
        synchronized (RealmStore.class) {
            OWNERS.put(obj, this);
        }
    }

    /** Removes a managed object from whichever store holds it. */
    static void delete(RealmObject obj) {
        RealmStore store;
        synchronized (RealmStore.class) {
            store = OWNERS.get(obj);
        }
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        store.remove(obj);
    }

    void remove(RealmObject obj) {
        checkInTransaction();
        synchronized (this) {
            List<RealmObject> rows = rows(obj.getClass());
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == obj) {
                    rows.remove(i);
                    break;
                }
            }
        }
        synchronized (RealmStore.class) {
            OWNERS.remove(obj);
            Object ref;
            while ((ref = DELETED_QUEUE.poll()) != null) {
                DELETED.remove(ref);
            }
            DELETED.add(new IdentityRef(obj, DELETED_QUEUE));
        }
    }

    void removeAll(Class<?> clazz) {
        for (RealmObject row : new ArrayList<>(rows(clazz))) {
            remove(row);
        }
    }

    void removeAll() {
        List<Class<?>> classes;
        synchronized (this) {
            classes = new ArrayList<>(tables.keySet());
        }
        for (Class<?> c : classes) {
            removeAll(c);
        }
    }

    // ---- reflection on model fields ----

    /** The persisted fields of a model class: every non-static, non-transient field below RealmObject. */
    static Field[] fields(Class<?> clazz) {
        synchronized (FIELDS) {
            Field[] cached = FIELDS.get(clazz);
            if (cached != null) {
                return cached;
            }
            List<Field> list = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            cached = list.toArray(new Field[0]);
            FIELDS.put(clazz, cached);
            return cached;
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object[] readValues(Object obj) {
        Field[] fs = fields(obj.getClass());
        Object[] values = new Object[fs.length];
        for (int i = 0; i < fs.length; i++) {
            values[i] = get(fs[i], obj);
        }
        return values;
    }

    static void writeValues(Object obj, Object[] values) {
        Field[] fs = fields(obj.getClass());
        for (int i = 0; i < fs.length; i++) {
            set(fs[i], obj, values[i]);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a constructor without arguments.", e);
        }
    }

    /** The value for a field of this type before anything is set (null, 0 or false). */
    static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == char.class) return (char) 0;
        return null;
    }

    /** Weak reference compared by the identity of its referent. */
    private static final class IdentityRef extends WeakReference<Object> {
        private final int hash;

        IdentityRef(Object referent, ReferenceQueue<Object> queue) {
            super(referent, queue);
            hash = System.identityHashCode(referent);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof IdentityRef)) return false;
            Object mine = get();
            return mine != null && mine == ((IdentityRef) o).get();
        }
    }
}
