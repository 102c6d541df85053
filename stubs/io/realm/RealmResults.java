/*
 * Stand-in for io.realm.RealmResults (Realm Java 1.x): a live read-only list over the in-memory
 * store. It keeps the rows it read until the store's next commit (so loops that delete or renumber
 * rows inside a transaction keep their positions), then runs its query again.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private final Field sortField;
    private final Sort sortOrder;
    private List<E> rows;
    private long readAt;

    RealmResults(Realm realm, RealmQuery<E> query, Field sortField, Sort sortOrder) {
        this.realm = realm;
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        rows();
    }

    private synchronized List<E> rows() {
        long version = realm.store.version;
        if (rows == null || readAt != version) {
            rows = query.evaluate(sortField, sortOrder);
            readAt = version;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(0);
    }

    /** Deletes every row of these results from the Realm; true if there was any. */
    public boolean deleteAllFromRealm() {
        realm.store.checkInTransaction();
        List<E> current = rows();
        boolean any = false;
        for (E row : new ArrayList<>(current)) {
            if (RealmStore.isManaged(row)) {
                realm.store.remove(row);
                any = true;
            }
        }
        current.clear();
        return any;
    }

    /** Emits these results when subscribed to; the list stays live, the observable never completes. */
    public Observable<RealmResults<E>> asObservable() {
        return realm.getConfiguration().getRxFactory().from(this);
    }
}
