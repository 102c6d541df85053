/*
 * Holds one plant's SIP registration data: account and group ids, password, home and cloud proxy
 * and domain, MAC, video preview and connection policy, product code and plant type. It is a Realm
 * object and can be built from a QR scan result or converted to and from JSON with Gson. The
 * policy predicates compare the stored strings with QRComputationResult enum values. The cloud
 * domain also gives the reference path that other records use in their keys.
 */
package com.pelmeto.rx;

import com.pelmeto.qr.QRComputationResult;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.UtilityKt;
import com.google.gson.Gson;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RegisterSipResult extends RealmObject {

    /**
     * Every instance gets key 1, so a Realm table keyed on it can hold only one such record at a
     * time.
     */
    @PrimaryKey
    private long mPk = 1;

    private String mId;
    private String mGid;
    private String mPwd;
    private String mProxy;
    private String mDomain;
    private String mMac;
    private String mCloudProxy;
    private String mCloudDomain;
    /**
     * When these two are not set, video preview is enabled and both home and cloud connections are
     * allowed.
     */
    private String mVideoPreview = QRComputationResult.VideoPreviewAllowed.VideoPreviewEnable.valore;
    private String mConnectionTypeAllowed = QRComputationResult.ConnectionTypeAllowed.HomeCloudBoth.valore;
    private String mProductCode;
    private String mPlantType;

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getGid() {
        return mGid;
    }

    public void setGid(String mGid) {
        this.mGid = mGid;
    }

    public String getPwd() {
        return mPwd;
    }

    public void setPwd(String mPwd) {
        this.mPwd = mPwd;
    }

    public String getProxy() {
        return mProxy;
    }

    public void setProxy(String mProxy) {
        this.mProxy = mProxy;
    }

    public String getDomain() {
        return mDomain;
    }

    public void setDomain(String mDomain) {
        this.mDomain = mDomain;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        this.mMac = mac;
    }

    public String getCloudProxy() {
        return mCloudProxy;
    }

    public void setCloudProxy(String mCloudProxy) {
        this.mCloudProxy = mCloudProxy;
    }

    public String getCloudDomain() {
        return mCloudDomain;
    }

    public void setCloudDomain(String mCloudDomain) {
        this.mCloudDomain = mCloudDomain;
    }

    public String getmVideoPreview() {
        return mVideoPreview;
    }

    public void setmVideoPreview(String mVideoPreview) {
        this.mVideoPreview = mVideoPreview;
    }

    public String getmConnectionTypeAllowed() {
        return mConnectionTypeAllowed;
    }

    public void setmConnectionTypeAllowed(String mConnectionTypeAllowed) {
        this.mConnectionTypeAllowed = mConnectionTypeAllowed;
    }

    public String getmProductCode() {
        return mProductCode;
    }

    public void setmProductCode(String mProductCode) {
        this.mProductCode = mProductCode;
    }

    public String getmPlantType() {
        return mPlantType;
    }

    public void setmPlantType(String mPlantType) {
        this.mPlantType = mPlantType;
    }

    /**
     * Serializes all fields, password included, to JSON; fromContent is the inverse.
     */
    public static String describeContents(RegisterSipResult result) {
        return new Gson().toJson(result);
    }


    /**
     * Gson returns null for a null or empty string, so callers can get null here.
     */
    public static RegisterSipResult fromContent(String content) {
        return new Gson().fromJson(content, RegisterSipResult.class);
    }

    /**
     * Copies each QR field through its setter. The QR values replace the policy defaults even when
     * they are null.
     */
    public static RegisterSipResult transformFromQRComputationResult(QRComputationResult qr) {
        RegisterSipResult result = new RegisterSipResult();
        result.setId(qr.getId());
        result.setGid(qr.getGid());
        result.setPwd(qr.getPassword());
        result.setProxy(qr.getProxy());
        result.setDomain(qr.getDomain());
        result.setCloudProxy(qr.getCloudProxy());
        result.setCloudDomain(qr.getCloudDomain());
        result.setMac(qr.getMac());
        result.setmVideoPreview(qr.getmVideoPreview());
        result.setmConnectionTypeAllowed(qr.getmConnectionTypeAllowed());
        result.setmProductCode(qr.getmProductCode());
        result.setmPlantType(qr.getPlantType());
        return result;
    }

    /**
     * Uses the same helper that ConnectWifiResult and NicknameItem use to suffix their keys, so
     * all three agree on the path for a given cloud domain.
     */
    public String referencePathForDB() {
        return UtilityKt.fromDomainCloudToReferencePathForDB(this.getCloudDomain());
    }

    /**
     * Comparison starts from the constant, so a null policy gives false and no exception; the
     * result is a boxed Boolean.
     */
    public Boolean isFirstHomeAlwaysCloud() {
        return QRComputationResult.ConnectionTypeAllowed.FirstHomeAlwaysCloud.valore.equals(getmConnectionTypeAllowed());
    }

    public Boolean isOnlyCloudConnectionAllowed() {
        return QRComputationResult.ConnectionTypeAllowed.OnlyCloud.valore.equals(getmConnectionTypeAllowed());
    }

    /**
     * Whether the plant is 2Fili is decided by PreferenceUtil for this specific plant record.
     */
    public boolean is2Fili() {
        return PreferenceUtil.is2FiliOfSpecificPlant(this);
    }

    public boolean is2FiliVersione2() {
        // Matches "2FV2" ignoring case, so "2fv2" is true. A null plant type gives false.
        return getmPlantType() != null && getmPlantType().equalsIgnoreCase("2FV2");
    }

    /**
     * Calls equals on the field, so it needs a non-null mVideoPreview. The field starts at the
     * enabled value.
     */
    public boolean hasVideoPreviewEnable(){
        return getmVideoPreview().equals(QRComputationResult.VideoPreviewAllowed.VideoPreviewEnable.valore);
    }
}
