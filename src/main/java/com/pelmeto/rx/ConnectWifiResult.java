/*
 * Stores the Wi-Fi credentials (SSID, password, encryption) for a connection as a Realm record.
 * Its string primary key starts as "2", and setting the cloud domain gives it a suffix derived
 * from that domain, so separate records can exist per cloud domain.
 */
package com.pelmeto.rx;

import com.pelmeto.util.UtilityKt;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ConnectWifiResult extends RealmObject {

    public static final String CLOUD_TEMPORARILY_NO_EXIST = "temporarily_no_exist";

    @PrimaryKey
    private String mPk = String.valueOf(2);
    private String mSsid;
    private String mPassword;
    private String mEnc;
    private String mCloudDomain = "";

    void setSsid(String ssid) {
        this.mSsid = ssid;
    }

    public String getSsid() {
        return mSsid;
    }

    void setPassword(String password) {
        this.mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    void setEnc(String enc) {
        this.mEnc = enc;
    }

    public String getEnc() {
        return mEnc;
    }

    public String getmCloudDomain() {
        return mCloudDomain;
    }

    /**
     * A null domain is stored as the placeholder constant. If the placeholder was already stored,
     * the key first loses its "_" + placeholder text. In any other case the earlier suffix stays,
     * and the new one is added after it.
     */
    public void setmCloudDomain(String mCloudDomain) {
        if (mCloudDomain == null) {
            mCloudDomain = CLOUD_TEMPORARILY_NO_EXIST;
        }
        // Drop the placeholder suffix before appending the real domain
        if (getmCloudDomain() != null && getmCloudDomain().equals(CLOUD_TEMPORARILY_NO_EXIST))
            this.mPk = mPk.replace("_" + CLOUD_TEMPORARILY_NO_EXIST, "");
        this.mCloudDomain = mCloudDomain;
        this.redefinePrimaryKey();
    }

    /**
     * Reads mCloudDomain, so the setter must assign the domain before calling this, as it does.
     */
    private void redefinePrimaryKey() {
        this.mPk = this.mPk + "_" + UtilityKt.fromDomainCloudToReferencePathForDB(mCloudDomain);
    }

}
