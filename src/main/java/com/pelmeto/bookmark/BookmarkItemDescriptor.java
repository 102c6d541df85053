/*
 * Realm-persisted bookmark entry whose string primary key joins a numeric action id with a suffix
 * derived from the cloud domain, so the same action id can be stored once per domain. Callers set
 * the numeric id first and then the domain, which appends the suffix. getActionId strips the
 * suffix and parses the number back, and asButtonDescriptor copies the entry into a UI button
 * descriptor.
 */
package com.pelmeto.bookmark;

import com.pelmeto.descriptors.PelmetoButtonDescriptor;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.UtilityKt;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class BookmarkItemDescriptor extends RealmObject {

    /**
     * Has no initializer, so it is 0; none of these constants are final.
     */
    public static int ACTION_NONE;
    
    public static int ACTION_ACTUATOR = 1;
    public static int ACTION_CALL = 2;
    
    private static final int ORDER_HINT_INVALID = -1;

    /**
     * Holds only the digits until a domain is set, then "id_suffix".
     */
    @PrimaryKey
    private String mActionId;
    private int mAction;
    private String mText;
    private String mIconResName;
    private int mOrderHint = ORDER_HINT_INVALID;
    private boolean mCanDelete;
    /**
     * Defaults to empty and is only read by toString here.
     */
    private String mDatabaseVersionRef = "";
    private String mCloudDomain;

    public String getRealmActionId() {
        return mActionId;
    }

    public int getActionId() {
        return retrieveTruemActionId();
    }

    // Strips the cloud domain suffix appended by redefinePrimaryKey()
    private int retrieveTruemActionId(){
        // For a key "5_" plus the domain path, the replace leaves "5", which parses to 5; any
        // non-numeric leftover makes parseInt throw NumberFormatException.
        String truemActionIdString = mActionId.replace("_" + UtilityKt.fromDomainCloudToReferencePathForDB(mCloudDomain), "");
        return Integer.parseInt(truemActionIdString);
    }

    /**
     * Overwrites the whole key and drops any suffix, so setmCloudDomain has to follow to restore
     * it.
     */
    public void setActionId(int id) {
        mActionId = String.valueOf(id);
    }

    public int getAction() {
        return mAction;
    }

    public void setAction(int action) {
        mAction = action;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public int getIconResId() {
        // Looks the drawable up by its stored name on every call.
        return ResourcesUtil.getDrawableId(mIconResName);
    }

    public void setIconRes(String iconResId) {
        mIconResName = iconResId;
    }

    public int getOrderHint() {
        return mOrderHint;
    }

    public void setOrderHint(int orderHint) {
        mOrderHint = orderHint;
    }

    public boolean canDelete() {
        return mCanDelete;
    }

    public void setCanDelete(boolean canDelete) {
        mCanDelete = canDelete;
    }

    public String getmCloudDomain() {
        return mCloudDomain;
    }

    public void setmCloudDomain(String mCloudDomain) {
        // The old suffix is stripped using the previous domain, so this has to run before the
        // field is reassigned.
        if (this.mCloudDomain != null) {
            setActionId(retrieveTruemActionId());
        }
        this.mCloudDomain = mCloudDomain;
        // setActionId() must come before this call. Each call replaces any previous suffix, so for id 5
        // the key becomes "5_" followed by the domain path.
        redefinePrimaryKey();
    }

    private void redefinePrimaryKey(){
        mActionId += "_" + UtilityKt.fromDomainCloudToReferencePathForDB(mCloudDomain);
    }

    public PelmetoButtonDescriptor asButtonDescriptor() {
        PelmetoButtonDescriptor descriptor = new PelmetoButtonDescriptor();
        descriptor.setText(getText());
        descriptor.setIconResourceId(getIconResId());
        descriptor.setCanDelete(mCanDelete);
        // Passes the bare numeric id, without the domain suffix.
        descriptor.setOriginalActionId(getActionId());
        descriptor.setmCloudDomain(mCloudDomain);
        return descriptor;
    }

    @Override
    public String toString() {
        return "BookmarkItemDescriptor{" +
                "mActionId=" + mActionId +
                ", mAction=" + mAction +
                ", mText='" + mText + '\'' +
                ", mOrderHint=" + mOrderHint +
                ", mCanDelete=" + mCanDelete +
                ", mDatabaseVersionRef='" + mDatabaseVersionRef + '\'' +
                ", mCloudDomain='" + mCloudDomain + '\'' +
                '}';
    }
}
