/*
 * Stand-in for io.realm.RealmSchema (Realm Java 1.x): the classes held by the in-memory store,
 * by simple class name, as seen during a migration.
 */
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private final DynamicRealm realm;
    private final Map<String, RealmObjectSchema> schemas = new HashMap<>();

    RealmSchema(DynamicRealm realm) {
        this.realm = realm;
    }

    /** The schema of the class with this simple name, or null if the store holds no such class. */
    public RealmObjectSchema get(String className) {
        RealmObjectSchema schema = schemas.get(className);
        if (schema == null) {
            Class<?> clazz = classNamed(realm.store, className);
            if (clazz == null) {
                return null;
            }
            schema = new RealmObjectSchema(realm, clazz);
            schemas.put(className, schema);
        }
        return schema;
    }

    static Class<?> classNamed(RealmStore store, String className) {
        synchronized (store) {
            for (Class<?> clazz : store.tables.keySet()) {
                if (clazz.getSimpleName().equals(className)) {
                    return clazz;
                }
            }
        }
        return null;
    }
}
