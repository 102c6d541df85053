/*
 * Stand-in for io.realm.RealmQuery (Realm Java 1.x): the conditions, finds and sorts the app uses,
 * evaluated on the in-memory store by reading the model's fields by their Java names.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Matches rows whose String field equals value (null matches null). */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field f = fieldOf(fieldName);
        if (f.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was STRING, expected " + f.getType().getSimpleName() + ".");
        }
        fields.add(f);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this, null, null);
    }

    /** The store is in memory, so the results are complete at once. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, this, fieldOf(fieldName), sortOrder);
    }

    /** The first matching row in insertion order, or null. */
    public E findFirst() {
        List<E> rows = evaluate(null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return evaluate(null, null).size();
    }

    private Field fieldOf(String fieldName) {
        Field f = RealmStore.field(clazz, fieldName);
        if (f == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + clazz.getSimpleName() + ".");
        }
        return f;
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate(final Field sortField, Sort sortOrder) {
        List<E> result = new ArrayList<>();
        synchronized (realm.store) {
            for (RealmObject row : realm.store.rows(clazz)) {
                if (matches(row)) {
                    result.add((E) row);
                }
            }
        }
        if (sortField != null) {
            // Stable sort, nulls first; ascending is the only order (Sort) the app asks for.
            Collections.sort(result, new Comparator<E>() {
                @Override
                @SuppressWarnings({"rawtypes"})
                public int compare(E a, E b) {
                    Comparable va = (Comparable) RealmStore.get(sortField, a);
                    Comparable vb = (Comparable) RealmStore.get(sortField, b);
                    if (va == null || vb == null) {
                        return va == null ? (vb == null ? 0 : -1) : 1;
                    }
                    return va.compareTo(vb);
                }
            });
        }
        return result;
    }

    private boolean matches(RealmObject row) {
        for (int i = 0; i < fields.size(); i++) {
            Object actual = RealmStore.get(fields.get(i), row);
            Object wanted = values.get(i);
            if (actual == null ? wanted != null : !actual.equals(wanted)) {
                return false;
            }
        }
        return true;
    }
}
