/*
 * Stores a bitmap as a byte array in Realm under a key tied to a plant's cloud domain. forObject
 * builds an unsaved entry, while get and deleteFromRealm find entries by rebuilding the same
 * suffixed key with transformKeyForSearch and also matching mCloudDomain. getKey strips the suffix
 * again. The suffix is written into key by setmCloudDomain, so the key must be set before the
 * domain, and each domain set appends one more suffix.
 */
package com.pelmeto.persist;

import android.graphics.Bitmap;

import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.BitmapUtil;
import com.pelmeto.util.UtilityKt;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class BitmapResolvMap extends RealmObject {
    // the stored key is the original key joined with the cloud domain, so entries of different plants stay apart

    @PrimaryKey
    String key;
    byte[] bytes;

    /**
     * Indexed because every lookup here, and the per-plant deletes in Persistence, filter on it.
     */
    @Index
    private String mCloudDomain;

    public BitmapResolvMap () {
        // Starts as an empty string rather than null, so retrieveTrueKey has a domain to build its
        // suffix from even when no domain was ever set.
        this.mCloudDomain = "";
    }

    public static BitmapResolvMap get(final String key, final RegisterSipResult mRegisterSipResult) {
        // Returns null when nothing matches; the Realm instance from getRealm is left open because
        // the returned object stays bound to it.
        return Persistence.getRealm().where(BitmapResolvMap.class).equalTo("key", transformKeyForSearch(key, mRegisterSipResult)).equalTo("mCloudDomain", mRegisterSipResult.getCloudDomain()).findFirst();
    }

    public static BitmapResolvMap forObject(final Bitmap bitmap, final String key, RegisterSipResult mRegisterSipResult) {
        // Example: key "cam1" with a domain whose path is "p1" leaves the entry with key
        // "cam1_p1"; the object is not saved until the caller copies it into a Realm.
        BitmapResolvMap m = new BitmapResolvMap();
        m.setKey(key);
        m.setBytes(BitmapUtil.getByteArrayFromBitmap(bitmap));
        // Must follow setKey, since it rewrites the key already set; in the other order setKey
        // would overwrite the suffixed key and drop the suffix.
        m.setmCloudDomain(mRegisterSipResult.getCloudDomain());
        return m;
    }

    public static void deleteFromRealm(final String key, RegisterSipResult registerSipResult) {
        Realm db = Persistence.getRealm();
        db.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (BitmapResolvMap e : realm.where(BitmapResolvMap.class).equalTo("key", transformKeyForSearch(key, registerSipResult)).equalTo("mCloudDomain", registerSipResult.getCloudDomain()).findAll()) {
                    e.deleteFromRealm();
                }
            }
        });
        // Closed here because nothing read from this instance is returned.
        db.close();
    }

    ////////////////////////////
    /* --- Getter /Setter --- */
    ////////////////////////////

    public String getKey() {
        // Returns the raw key rather than the stored primary key, unlike equals, which compares
        // the stored form.
        return retrieveTrueKey();
    }

    /**
     * Removes only the trailing "_" plus the domain path. Example: key
     * "door_abc" with path "abc" gives "door".
     */
    private String retrieveTrueKey() {
        String suffix = "_" + UtilityKt.fromDomainCloudToReferencePathForDB(mCloudDomain);
        return key.endsWith(suffix) ? key.substring(0, key.length() - suffix.length()) : key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String getmCloudDomain() {
        return mCloudDomain;
    }

    public void setmCloudDomain(String mCloudDomain) {
        this.mCloudDomain = mCloudDomain;
        // Each call appends one more suffix, so calling it twice on one entry turns "cam1" into
        // "cam1_p1_p1" when the path is "p1".
        redefinePrimaryKey();
    }

    private void redefinePrimaryKey() {
        key = key + "_" + UtilityKt.fromDomainCloudToReferencePathForDB(mCloudDomain);
    }

    public static String transformKeyForSearch(String key, RegisterSipResult mRegisterSipResult) {
        // Builds the suffix exactly as redefinePrimaryKey does; if the two differ, get and
        // deleteFromRealm no longer find stored entries.
        return key + "_" + UtilityKt.fromDomainCloudToReferencePathForDB(mRegisterSipResult.getCloudDomain());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BitmapResolvMap that = (BitmapResolvMap) o;

        // Two entries are equal when their stored suffixed keys are equal, both null included;
        // bytes and domain are not compared.
        return !(key != null ? !key.equals(that.key) : that.key != null);
    }
}
