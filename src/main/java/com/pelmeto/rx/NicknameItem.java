/*
 * Keeps a named extension with its role as a Realm record, filled from the JSON fields EXT, ROLE
 * and NAME through Gson; the extension is also the primary key. setmCloudDomain appends a
 * domain-derived suffix to the stored extension, so the same extension can exist under different
 * cloud domains. getExt removes that suffix again, so callers see the plain extension. The role
 * constants are compared against mRole, as isMobile does.
 */
package com.pelmeto.rx;

import com.pelmeto.R;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.UtilityKt;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class NicknameItem extends RealmObject {

    public static final String ROLE_PI = "PI";
    public static final String ROLE_GROUP_ADMIN = "GA";
    public static final String ROLE_MOBILE = "PIM";
    public static final String ROLE_PORT = "P";
    public static final String ROLE_PICG = "PICG";
    public static final String ROLE_TARGA = "PE";
    public static final String ROLE_TARGA_EXT = "PE_EXT";

    /**
     * After setmCloudDomain this also carries a "_" + reference path suffix, so read it through
     * getExt and not directly.
     */
    @PrimaryKey
    @SerializedName("EXT")
    private String mExt;

    @SerializedName("ROLE")
    private String mRole;

    @SerializedName("NAME")
    private String mName;

    private String mCloudDomain = "";

    /**
     * Builds an unsaved item for the user's own home from the intercom SIP id held by the database
     * manager. mCloudDomain stays "" and no suffix is appended.
     */
    public static NicknameItem getMyHomeNicknameItem() {
        NicknameItem item = new NicknameItem();
        item.mExt = DatabaseManager.getManager(SipHelper.Companion.sipData_v2()).getMagicAptIntercomSipId().toString();
        item.mName = ResourcesUtil.getString(R.string.nickname_my_home);
        item.mRole = NicknameItem.ROLE_PI;
        return item;
    }

    public String getExt() {
        return retrieveTrueExt();
    }

    // Strips the cloud-domain suffix that was appended to make the key unique
    private String retrieveTrueExt() {
        // The suffix to strip is recomputed from the current mCloudDomain, so it matches only if
        // the domain is unchanged since the key was extended.
        return mExt.replace("_" + UtilityKt.fromDomainCloudToReferencePathForDB(mCloudDomain), "");
    }

    public String getRole() {
        return mRole;
    }

    public String getName() {
        return mName;
    }

    public String getmCloudDomain() {
        return mCloudDomain;
    }

    /**
     * The domain is assigned before the key is rebuilt. Each call appends a further suffix to
     * whatever mExt already holds.
     */
    public void setmCloudDomain(String mCloudDomain) {
        this.mCloudDomain = mCloudDomain;
        this.redefinePrimaryKey();
    }

    private void redefinePrimaryKey() {
        this.mExt = this.mExt + "_" + UtilityKt.fromDomainCloudToReferencePathForDB(mCloudDomain);
    }

    public boolean isMobile() {
        return ROLE_MOBILE.equals(mRole);
    }

    @Override
    public String toString() {
        // Prints the raw mExt, including any domain suffix.
        return "NicknameItem{" +
                "mExt='" + mExt + '\'' +
                ", mRole='" + mRole + '\'' +
                ", mName='" + mName + '\'' +
                ", mCloudDomain='" + mCloudDomain + '\'' +
                '}';
    }
}
