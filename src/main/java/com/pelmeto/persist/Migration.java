/*
 * Realm migration that deletes every stored object instead of converting it whenever the old
 * schema version is lower than the new one, then always logs an error.
 */
package com.pelmeto.persist;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        realm.getSchema();
        if (oldVersion < newVersion) {
            realm.deleteAll();
        }

        Log.e("Pelmeto", "Realm migration instance does not know what to do");
    }
}
