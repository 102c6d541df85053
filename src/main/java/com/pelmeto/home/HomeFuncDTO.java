/*
 * Wraps one phone book, actuator, camera or nickname item behind a single view used by home lists:
 * name, description, icons, id and type. Every query except the nickname fields checks the wrapped
 * object's runtime type and delegates to it. A nickname instead has its title, icon, id and mobile
 * flag copied once in the constructor. Equality, hashing and the cache key all combine
 * getObjectType with getObjectId, so two wrappers of the same kind and id count as the same entry.
 */
package com.pelmeto.home;

import com.pelmeto.R;
import com.pelmeto.rx.NicknameItem;
import com.pelmeto.sql.ActuatorItem;
import com.pelmeto.sql.PhoneBookItem;
import com.pelmeto.sql.TVCCItem;

import java.util.Locale;

public class HomeFuncDTO
{
    private final RoleIconProvider mIconProvider = new RoleIconProvider();
    private Object mItem;
    private int mIcon;
    private int mId  = -1;
    private String mTitle;
    private String mSubtitle;
    private boolean mIsMobile = false;

    public static HomeFuncDTO create(Object item) { return new HomeFuncDTO(item); }

    private HomeFuncDTO(Object item)
    {
        if (item instanceof NicknameItem) {
            NicknameItem nn = (NicknameItem)item;
            mTitle = nn.getName();
            mSubtitle = "";
            mIcon = mIconProvider.getIcon(nn.getRole());
            // The extension string must parse as a decimal integer; otherwise parseInt throws and
            // no wrapper is created.
            mId = Integer.parseInt(nn.getExt());
            mIsMobile = nn.isMobile();
        }

        mItem = item;
    }

    public Object getObject() { return mItem; }
    /**
     * Nicknames always report NicknameItem.class, so a subclass instance shares type, key and
     * equality with plain nicknames; other items report their exact runtime class.
     */
    public Class getObjectType() { return isNickname() ? NicknameItem.class : mItem.getClass(); }

    private boolean is(Class cls) { return mItem != null && cls.isAssignableFrom(mItem.getClass()); }
    public boolean isActuator() { return is(ActuatorItem.class); }
    /**
     * A phone book entry counts as a targa when its type contains "PE" anywhere, while GA and port
     * below need an exact match.
     */
    public boolean isTarga() { return is(PhoneBookItem.class) && ((PhoneBookItem)mItem).getType().contains("PE"); }
    public boolean isNickname() { return is(NicknameItem.class); }
    public boolean isMobile() { return isNickname() && mIsMobile; }
    public boolean isTVCC() { return is(TVCCItem.class); }
    public boolean isGA() { return is(PhoneBookItem.class) && ((PhoneBookItem)getObject()).getType().equals("GA"); }
    public boolean isPort() { return is(PhoneBookItem.class) && ((PhoneBookItem)getObject()).getType().equals("P"); }

    public String toString() {
        return !isNickname() ?
            mItem.toString()
          : "HomeFuncDTO{" + mTitle + ", " + mSubtitle + "}";
    }

    public String getName() {
        if (is(NicknameItem.class)) { return mTitle; }
        if (is(PhoneBookItem.class)) { return ((PhoneBookItem)mItem).getName(); }
        if (is(ActuatorItem.class)) { return ((ActuatorItem)mItem).getName(); }
        if (is(TVCCItem.class)) { return ((TVCCItem)mItem).getName(); }
        // Fallback when no known type matches, yielding "HomeFuncDTO".
        return getClass().getSimpleName();
    }

    public String getName2() {
        if (is(PhoneBookItem.class)) { return ((PhoneBookItem)mItem).getName2(); }
        return null;
    }

    public String getDescription() {
        if (is(NicknameItem.class)) { return mSubtitle; }
        if (is(PhoneBookItem.class)) { return ((PhoneBookItem)mItem).getName2(); }
        return null;
    }

    public boolean isBrowseable() { return isTarga() || isNickname() || isTVCC() || isGA() || isPort(); }
    public int getIconResource() { return isNickname() ? mIcon : mIconProvider.getIcon(mItem); }
    public int getButtonIconResource() {
        if (isBrowseable()) return R.drawable.ic_rangle;
        else if (is(ActuatorItem.class)) { return ((ActuatorItem)mItem).getButtonIconResource(); }
        return 0;
    }

    public int getObjectId() {
        if (is(PhoneBookItem.class)) { return ((PhoneBookItem)mItem).getId(); }
        if (is(TVCCItem.class)) { return ((TVCCItem)mItem).getId(); }
        if (is(ActuatorItem.class)) { return ((ActuatorItem) mItem).getId(); }
        if (isNickname()) { return mId; }
        return -1;
    }

    /**
     * For a nickname whose extension is "12" this gives "NicknameItem:12"; an item of no known
     * type gets id -1.
     */
    public String getCacheKey() { return String.format(Locale.getDefault(), "%s:%d", getObjectType().getSimpleName(), getObjectId()); }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        HomeFuncDTO that = (HomeFuncDTO) o;
        // Only id and type are compared; titles and names play no part.
        return (getObjectId() == that.getObjectId() && getObjectType().equals(that.getObjectType()));
    }

    public int compareTo(HomeFuncDTO item) {
        // When either name is null the result is -1 whichever order the two items are passed in.
        return (getName() != null && item.getName() != null)
                ? getName().compareTo(item.getName())
                : -1;
    }

    @Override
    public int hashCode() { return 31 * (mItem == null ? 0 : getObjectType().hashCode()) + getObjectId(); }
}
