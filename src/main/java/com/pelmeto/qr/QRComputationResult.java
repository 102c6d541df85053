/*
 * Holds the decoded text of a scanned code and the fields parsed from it, and can be written to
 * and rebuilt from a Parcel. The constructor splits the text into key/value pairs with
 * StringUtil.getPairs, then fills either the Wi-Fi fields or the SIP fields, chosen by the
 * registration flag. The parcel constructor and writeToParcel must keep one field order. Equality
 * and hashing look only at the raw text.
 */
package com.pelmeto.qr;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmeto.util.StringUtil;
import com.pelmeto.util.Tuple2;

import java.util.List;

public class QRComputationResult implements Parcelable {

    /**
     * Keys are matched ignoring case. ssid, enc and psk are read only for Wi-Fi results, and all
     * the others only for SIP results.
     */
    private static final String QR_FIELD_SSID = "ssid";
    private static final String QR_FIELD_ENC = "enc";
    private static final String QR_FIELD_PSK = "psk";
    private static final String QR_FIELD_ID = "id";
    private static final String QR_FIELD_PWD = "pwd";
    private static final String QR_FIELD_PROXY = "proxy";
    private static final String QR_FIELD_CPROXY = "cproxy";
    private static final String QR_FIELD_DOMAIN = "domain";
    private static final String QR_FIELD_CDOMAIN = "cdomain";
    private static final String QR_FIELD_GID = "gid";
    private static final String QR_FIELD_MAC = "mac";
    private static final String QR_FIELD_PLANTTYPE = "planttype";
    private static final String QR_FIELD_VIDEO = "video";
    private static final String QR_FIELD_CLOUD = "cloud";
    private static final String QR_FIELD_PRODUCT_CODE = "pc";

    public enum VideoPreviewAllowed {

        InvalidVideoPreview("-1"),
        VideoPreviewDisable("0"),
        VideoPreviewEnable("1");

        /**
         * Returns the input itself when it equals one of the codes, else "-1". For example "1"
         * gives "1", while "yes", "01" or null give "-1", so callers never receive null.
         */
        public static String transfom(String valore) {
            for (VideoPreviewAllowed value : VideoPreviewAllowed.values()) {
                if (value.valore.equals(valore))
                    return valore;
            }
            return InvalidVideoPreview.valore;
        }

        public final String valore;

        VideoPreviewAllowed(String valore) {
            this.valore = valore;
        }
    }

    public enum ConnectionTypeAllowed {

        InvalidConnection("-1"),
        HomeCloudBoth("0"),
        FirstHomeAlwaysCloud("1"),
        OnlyCloud("2");

        /**
         * Applies the same pass-through check to connection codes: "2" stays "2", and "3" becomes
         * "-1".
         */
        public static String transfom(String valore) {
            for (ConnectionTypeAllowed value : ConnectionTypeAllowed.values()) {
                if (value.valore.equals(valore))
                    return valore;
            }
            return InvalidConnection.valore;
        }

        public final String valore;

        ConnectionTypeAllowed(String valore) {
            this.valore = valore;
        }
    }

    /**
     * is2Fili and is2FiliVersione2 compare against these ignoring case.
     */
    public static final String PLANT_TYPE_2_FILI = "2F";
    public static final String PLANT_TYPE_2_FILI_VERS_2 = "2FV2";

    private static final String INVALID_DEFAUT_VALUE = "-1";

    /**
     * Parcelable factory. Rebuilding goes through the Parcel constructor, so parse() is not rerun.
     */
    public static final Creator<QRComputationResult> CREATOR = new Creator<QRComputationResult>() {
        @Override
        public QRComputationResult createFromParcel(Parcel in) {
            return new QRComputationResult(in);
        }

        @Override
        public QRComputationResult[] newArray(int size) {
            return new QRComputationResult[size];
        }
    };
    /**
     * These defaults are kept whenever the SIP text lacks video or cloud keys. They are always
     * kept for Wi-Fi results, since parseWifi never touches them, so a Wi-Fi result reports
     * hasVideoPreview() as true.
     */
    private String mVideoPreview = VideoPreviewAllowed.VideoPreviewEnable.valore;
    private String mConnectionTypeAllowed = ConnectionTypeAllowed.HomeCloudBoth.valore;

    /**
     * Raw decoded text, and the only field that toString, equals and hashCode use.
     */
    private String mResult;
    private boolean mSipRegistration;
    private String mSsid;
    private String mEncriptionType;
    private String mKey;
    private String mId;
    private String mPassword;
    private String mProxy;
    private String mDomain;
    private String mGid;
    private String mMac;
    private String mCloudDomain;
    private String mCloudProxy;
    private String mPlantType;
    private String mProductCode;

    /**
     * Reads in exactly the order writeToParcel writes, where the video and cloud codes follow the
     * plant type rather than sitting in declaration order. A field added to one method must go at
     * the same position in the other, or every later read shifts.
     */
    protected QRComputationResult(Parcel in) {
        mResult = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes 1 or 0.
        mSipRegistration = in.readByte() != 0;
        mSsid = in.readString();
        mEncriptionType = in.readString();
        mKey = in.readString();
        mId = in.readString();
        mPassword = in.readString();
        mProxy = in.readString();
        mDomain = in.readString();
        mGid = in.readString();
        mMac = in.readString();
        mCloudDomain = in.readString();
        mCloudProxy = in.readString();
        mPlantType = in.readString();
        mVideoPreview = in.readString();
        mConnectionTypeAllowed = in.readString();
        mProductCode = in.readString();
    }

    /**
     * Only strategies in this package build results, and parsing runs here so every getter already
     * sees parsed fields.
     */
    QRComputationResult(String result, boolean sipRegistration) {
        mResult = result;
        mSipRegistration = sipRegistration;
        // parsing the result
        parse();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResult);
        dest.writeByte((byte) (mSipRegistration ? 1 : 0));
        dest.writeString(mSsid);
        dest.writeString(mEncriptionType);
        dest.writeString(mKey);
        dest.writeString(mId);
        dest.writeString(mPassword);
        dest.writeString(mProxy);
        dest.writeString(mDomain);
        dest.writeString(mGid);
        dest.writeString(mMac);
        dest.writeString(mCloudDomain);
        dest.writeString(mCloudProxy);
        dest.writeString(mPlantType);
        dest.writeString(mVideoPreview);
        dest.writeString(mConnectionTypeAllowed);
        dest.writeString(mProductCode);
    }

    /**
     * Exactly one parser runs, so a Wi-Fi result has null SIP fields and a SIP result has null
     * Wi-Fi fields.
     */
    private void parse() {

        List<Tuple2<String, String>> pairs = StringUtil.getPairs(mResult);

        if (mSipRegistration)
            parseSip(pairs);
        else
            parseWifi(pairs);
    }

    private void parseWifi(List<Tuple2<String, String>> pairs) {
        // Keys not listed are ignored, and a repeated key keeps the value of its last occurrence.
        for (Tuple2<String, String> pair : pairs) {

            if (pair.getItem1().equalsIgnoreCase(QR_FIELD_SSID))
                mSsid = pair.getItem2();
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_ENC))
                mEncriptionType = pair.getItem2();
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_PSK))
                mKey = pair.getItem2();
        }
    }

    /**
     * Values are stored as given except video and cloud, which pass through transfom. For example,
     * a pair with key VIDEO and value 0 sets "0", while value "on" sets "-1". A repeated key again
     * keeps its last value.
     */
    private void parseSip(List<Tuple2<String, String>> pairs) {
        for (Tuple2<String, String> pair : pairs) {

            if (pair.getItem1().equalsIgnoreCase(QR_FIELD_ID))
                mId = pair.getItem2();
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_PWD))
                mPassword = pair.getItem2();
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_PROXY))
                mProxy = pair.getItem2();
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_DOMAIN))
                mDomain = pair.getItem2();
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_GID))
                mGid = pair.getItem2();
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_MAC))
                mMac = pair.getItem2();
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_CDOMAIN))
                mCloudDomain = pair.getItem2();
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_CPROXY))
                mCloudProxy = pair.getItem2();
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_PLANTTYPE))
                mPlantType = pair.getItem2();
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_VIDEO))
                mVideoPreview = VideoPreviewAllowed.transfom(pair.getItem2());
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_CLOUD))
                mConnectionTypeAllowed = ConnectionTypeAllowed.transfom(pair.getItem2());
            else if (pair.getItem1().equalsIgnoreCase(QR_FIELD_PRODUCT_CODE))
                mProductCode = pair.getItem2();
        }
    }

    public String getResult() {
        return mResult;
    }

    public boolean isSipRegistration() {
        return mSipRegistration;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getEncriptionType() {
        return mEncriptionType;
    }

    public String getKey() {
        return mKey;
    }

    public String getId() {
        return mId;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getProxy() {
        return mProxy;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getGid() {
        return mGid;
    }

    public String getMac() {
        return mMac;
    }

    public String getCloudProxy() {
        return mCloudProxy;
    }

    public String getCloudDomain() {
        return mCloudDomain;
    }

    public String getPlantType() {
        return mPlantType;
    }

    /**
     * Returns one of the VideoPreviewAllowed codes as a string, not the enum itself.
     */
    public String getmVideoPreview() {
        return mVideoPreview;
    }

    /**
     * Returns a ConnectionTypeAllowed code string; "-1" means the scanned value was not one of the
     * known codes.
     */
    public String getmConnectionTypeAllowed() {
        return mConnectionTypeAllowed;
    }

    public String getmProductCode() {
        return mProductCode;
    }

    /**
     * Null-safe and case-insensitive: "2f" matches, but "2FV2" does not, since the whole string is
     * compared.
     */
    public boolean is2Fili() {
        return mPlantType != null && mPlantType.equalsIgnoreCase(PLANT_TYPE_2_FILI);
    }

    public boolean is2FiliVersione2() {
        return mPlantType != null && mPlantType.equalsIgnoreCase(PLANT_TYPE_2_FILI_VERS_2);
    }

    /**
     * True only for code "1"; both "0" and "-1" count as disabled. The field cannot be null here,
     * because its default and transfom both yield a code.
     */
    public boolean hasVideoPreview() {
        return mVideoPreview.equals(VideoPreviewAllowed.VideoPreviewEnable.valore);
    }

    @Override
    public String toString() {
        return "QRComputationResult {mResult='" + mResult + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        QRComputationResult that = (QRComputationResult) o;

        return mResult.equals(that.mResult);

    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent.
        return mResult.hashCode();
    }
}
