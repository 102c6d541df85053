/*
 * Stand-in for io.realm.DynamicRealm (Realm Java 1.x): the untyped view of the in-memory store
 * handed to a RealmMigration; it runs inside the migration's transaction.
 */
package io.realm;

public class DynamicRealm {

    final RealmStore store;
    private RealmSchema schema;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        if (schema == null) {
            schema = new RealmSchema(this);
        }
        return schema;
    }

    /** Deletes every object of every class. */
    public void deleteAll() {
        store.removeAll();
    }

    /** Deletes every object of the class with this simple name; a class the store never held has none. */
    public void delete(String className) {
        Class<?> clazz = RealmSchema.classNamed(store, className);
        if (clazz != null) {
            store.removeAll(clazz);
        }
    }
}
