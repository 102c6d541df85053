/*
 * Keeps user-chosen display names in Realm under a string key, and falls back to an item's own
 * name when none is stored. saveToRealm writes a pair and getFromRealm reads one. The resolveName
 * overloads build the key for a home function or a TVCC item, then return the stored value or the
 * default name.
 */
package com.pelmeto.persist;

import com.pelmeto.home.HomeFuncDTO;
import com.pelmeto.sql.TVCCItem;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Locale;

public class NameResolvMap extends RealmObject {

    @PrimaryKey
    String key;
    String value;

    /**
     * Builds an unmanaged object that is persisted only once it is copied into a Realm, as
     * saveToRealm does.
     */
    public static NameResolvMap create(String key, String value) {
        NameResolvMap m = new NameResolvMap();
        m.setKey(key);
        m.setValue(value);
        return m;
    }

    public static void saveToRealm(final String key, final String value) {
        Persistence.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Replaces any value already stored under the same key, since key is the primary
                // key.
                realm.copyToRealmOrUpdate(create(key, value));
                // close realm
                realm.close();
            }
        });
    }

    public static NameResolvMap getFromRealm(String key) {
        return Persistence.getRealm().where(NameResolvMap.class).equalTo("key", key).findFirst();
    }

    public static String resolveName(HomeFuncDTO homeFuncDTO) {
        NameResolvMap e = getFromRealm(homeFuncDTO.getCacheKey());
        // Falls back to the DTO's own name when no override is stored.
        return e == null ? homeFuncDTO.getName() : e.getValue();
    }

    public static String resolveName(TVCCItem tvccItem) {
        // The key is the runtime class's simple name plus the id, so a TVCCItem with id 42 is
        // looked up as "TVCCItem:42", while a subclass would use its own name.
        NameResolvMap e = getFromRealm(String.format(Locale.getDefault(), "%s:%d", tvccItem.getClass().getSimpleName(), tvccItem.getId()));
        return e == null ? tvccItem.getName() : e.getValue();
    }

    ////////////////////////////
    /* --- Getter /Setter --- */
    ////////////////////////////

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
