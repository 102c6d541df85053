/*
 * Stand-in for io.realm.RealmMigration (Realm Java 1.x): run when a Realm is opened with a higher
 * schema version than the in-memory store was created with.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
