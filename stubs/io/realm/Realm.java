/*
 * Stand-in for io.realm.Realm (Realm Java 1.x), whose native core cannot run on a JVM. Keeps the
 * members the app calls and does their work on an in-memory store (RealmStore): one instance per
 * thread, transactions under the store's write lock, async transactions run at once on the calling
 * thread (after the current transaction, if one is open) with OnSuccess posted to the caller's
 * looper, change listeners posted to their thread's looper after every commit.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final String TAG = "Realm";

    private static volatile RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Realm> INSTANCES = new ThreadLocal<>();

    private final RealmConfiguration configuration;
    final RealmStore store;
    /** Looper of the thread that opened this instance; null on a thread without one. */
    final Looper looper;
    private final List<RealmChangeListener<Realm>> listeners = new ArrayList<>();
    private int openCount;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
        this.looper = Looper.myLooper();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** The calling thread's instance of the default Realm; every call must be matched by close(). */
    public static Realm getDefaultInstance() {
        RealmConfiguration config = defaultConfiguration;
        if (config == null) {
            throw new IllegalStateException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        Realm realm = INSTANCES.get();
        if (realm == null || realm.configuration != config) {
            RealmStore store = RealmStore.open(config);
            store.checkSchema(config);
            realm = new Realm(config, store);
            INSTANCES.set(realm);
        }
        realm.openCount++;
        return realm;
    }

    RealmConfiguration getConfiguration() {
        return configuration;
    }

    /** When the last open of this thread is closed, the instance drops its listeners. */
    public void close() {
        if (openCount > 0 && --openCount == 0) {
            synchronized (listeners) {
                listeners.clear();
            }
            store.setListening(this, false);
            if (INSTANCES.get() == this) {
                INSTANCES.remove();
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    // ---- transactions ----

    /** Runs the transaction and commits it; if it throws, the changes are undone and the error passed on. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        store.beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (store.isInTransaction()) {
                store.cancelTransaction();
            }
            throw e;
        }
        if (store.isInTransaction()) {
            store.commitTransaction();
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null);
    }

    /** A failing transaction is undone and logged; onSuccess runs on the caller's looper after the commit. */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper callerLooper = Looper.myLooper();
        final Handler callbackHandler = onSuccess == null ? null
                : new Handler(callerLooper != null ? callerLooper : Looper.getMainLooper());
        Runnable work = new Runnable() {
            @Override
            public void run() {
                try {
                    executeTransaction(transaction);
                } catch (RuntimeException | Error e) {
                    Log.e(TAG, "Async transaction failed", e);
                    return;
                }
                if (onSuccess != null) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess.onSuccess();
                        }
                    });
                }
            }
        };
        if (store.writeLock.isHeldByCurrentThread()) {
            store.runAfter(work);
        } else {
            work.run();
        }
    }

    // ---- writes ----

    /** Stores a copy of object and returns the stored copy; the argument stays unmanaged. */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkNotNull(object);
        store.checkInTransaction();
        Field pk = RealmStore.primaryKey(object.getClass());
        if (pk != null && findByPrimaryKey(object.getClass(), pk, RealmStore.get(pk, object)) != null) {
            throw new IllegalArgumentException("Value already exists: " + RealmStore.get(pk, object));
        }
        return copyIn(object, false, new IdentityHashMap<Object, Object>());
    }

    /**
     * Updates the stored object with the same @PrimaryKey value field by field, or stores a copy if
     * there is none (always for a class without a primary key). A managed object is returned as it is.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkNotNull(object);
        store.checkInTransaction();
        return copyIn(object, true, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /** Deletes every object of every class. */
    public void deleteAll() {
        store.checkInTransaction();
        store.removeAll();
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyIn(E object, boolean update, Map<Object, Object> done) {
        if (RealmStore.isManaged(object)) {
            return object;
        }
        Object already = done.get(object);
        if (already != null) {
            return (E) already;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field pk = RealmStore.primaryKey(clazz);
        E target = null;
        if (update && pk != null) {
            target = (E) findByPrimaryKey(clazz, pk, RealmStore.get(pk, object));
        }
        boolean insert = target == null;
        if (insert) {
            target = RealmStore.newInstance(clazz);
        }
        done.put(object, target);
        for (Field f : RealmStore.fields(clazz)) {
            Object value = RealmStore.get(f, object);
            if (value instanceof RealmObject) {
                value = copyIn((RealmObject) value, update, done);
            }
            RealmStore.set(f, target, value);
        }
        if (insert) {
            store.insert(target);
        }
        return target;
    }

    /** Looks the key up in the current field values, so keys changed in place are found under their new value. */
    private RealmObject findByPrimaryKey(Class<?> clazz, Field pk, Object key) {
        synchronized (store) {
            for (RealmObject row : store.rows(clazz)) {
                Object value = RealmStore.get(pk, row);
                if (value == null ? key == null : value.equals(key)) {
                    return row;
                }
            }
        }
        return null;
    }

    // ---- reads ----

    /** A detached copy of a stored object: fields copied, linked Realm objects copied in turn. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkNotNull(realmObject);
        if (!RealmStore.isManaged(realmObject)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return copyOut(realmObject, new IdentityHashMap<Object, Object>());
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyOut(E object, Map<Object, Object> done) {
        Object already = done.get(object);
        if (already != null) {
            return (E) already;
        }
        E copy = (E) RealmStore.newInstance(object.getClass());
        done.put(object, copy);
        for (Field f : RealmStore.fields(object.getClass())) {
            Object value = RealmStore.get(f, object);
            if (value instanceof RealmObject) {
                value = copyOut((RealmObject) value, done);
            }
            RealmStore.set(f, copy, value);
        }
        return copy;
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into or from Realm.");
        }
    }

    // ---- change listeners ----

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (looper == null) {
            throw new IllegalStateException("You can't register a listener from a non-Looper thread");
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        store.setListening(this, true);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        boolean any;
        synchronized (listeners) {
            listeners.remove(listener);
            any = !listeners.isEmpty();
        }
        store.setListening(this, any);
    }

    /** Runs on this instance's looper after a commit; listeners removed meanwhile are not called. */
    void callListeners() {
        List<RealmChangeListener<Realm>> current;
        synchronized (listeners) {
            current = new ArrayList<>(listeners);
        }
        for (RealmChangeListener<Realm> listener : current) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    continue;
                }
            }
            listener.onChange(this);
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }
}
