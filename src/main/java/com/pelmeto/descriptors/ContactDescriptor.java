/*
 * Builds lists of contacts, each a display name plus a numeric SIP id, for pickers. Each builder
 * first streams phone book entries for the caller's group from DatabaseHelper and filters them. It
 * then appends the nickname items stored in Realm for the same cloud domain once that stream
 * completes, so phone book contacts come before nicknames. getContacts drops entries of type "P"
 * and anything on a blacklist. getContactsForMessage keeps "P" entries but shifts their ids by
 * CALL_P_GID_DELTA, and it puts the home nickname first.
 */
package com.pelmeto.descriptors;

import android.text.TextUtils;

import com.pelmeto.helper.SipHelper;
import com.pelmeto.incall.InCallConstants;
import com.pelmeto.incall.InCallUtil;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.NicknameItem;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.DatabaseHelper;
import com.pelmeto.sql.PhoneBookItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class ContactDescriptor implements Serializable {
    private String mDisplayName;
    private int mSipId;

    /**
     * A phone book entry's gid becomes the contact's SIP id.
     */
    public static ContactDescriptor create(PhoneBookItem item){
        ContactDescriptor result = new ContactDescriptor();
        result.setDisplayName(item.getName());
        result.setSipId(item.getGid());
        return result;
    }

    public static ContactDescriptor create (NicknameItem item){
        ContactDescriptor result = new ContactDescriptor();
        // TextUtils.isEmpty is true for both null and "", so either case gets the fixed
        // placeholder name.
        result.setDisplayName(TextUtils.isEmpty(item.getName()) ? "ThisWasAnEmptyName_FixMe" : item.getName());
        // The extension must be numeric, otherwise Integer.parseInt throws NumberFormatException.
        result.setSipId(Integer.parseInt(item.getExt()));
        return result;
    }



    /**
     * blackList holds ids to leave out, and the caller's own id is always excluded in addition to
     * them.
     */
    public static  List<ContactDescriptor> getContacts(final int... blackList) {
        final List<ContactDescriptor> result = new ArrayList<>();
        RegisterSipResult sip = SipHelper.Companion.sipData_v2();
        // Both ids come from the current SIP registration as strings and throw
        // NumberFormatException if they are not numeric.
        final int mygid = Integer.parseInt(sip.getGid());
        final int myid = Integer.parseInt(sip.getId());
        final List<Integer> blackIdList = new ArrayList<>();
        blackIdList.add(myid);
        for (int i : blackList) {
            // Ids that InCallUtil classes as porter-for-text carry the CALL_P_GID_DELTA offset
            // added in getContactsForMessage. Subtracting it maps, for example, a passed gid G
            // plus the delta back to G, so it matches the plain gid in the phone book.
            if (InCallUtil.isPorterForText(i)) {
                i -= InCallConstants.CALL_P_GID_DELTA;
            }
            blackIdList.add(i);
        }
        new DatabaseHelper().rxGetRecipientsList(mygid)
                .filter(new Func1<PhoneBookItem, Boolean>() {
                    @Override
                    public Boolean call(PhoneBookItem cp) {
                        // This drops the group's own gid and every type "P" entry, so these never
                        // appear even when not blacklisted.
                        return cp.getGid() != mygid && (!cp.getType().equals("P"));
                    }
                })
                .doOnNext(new Action1<PhoneBookItem>() {
                    @Override
                    public void call(PhoneBookItem cp) {
                        // The blacklist, which includes the caller's id, is compared against the
                        // entry's gid.
                        if (!blackIdList.contains(cp.getGid())) {
                            result.add(ContactDescriptor.create(cp));
                        }
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // This runs only after the phone book stream completes, so nickname
                        // contacts are appended after all phone book contacts.
                        Realm db = Persistence.getRealm();
                        RealmResults<NicknameItem> items = db.where(NicknameItem.class)
                                .equalTo("mCloudDomain", sip.getCloudDomain())
                                .findAll();
                        for (NicknameItem nicknameItem : items) {
                            // A nickname's numeric extension is checked against the same blacklist
                            // as phone book gids.
                            if (!blackIdList.contains(Integer.parseInt(nicknameItem.getExt()))) {
                                result.add(ContactDescriptor.create(nicknameItem));
                            }
                        }
                    }
                })
                .subscribe();
        // subscribe() drives the stream, and the returned list holds whatever the callbacks above
        // have added to it.
        return result;
    }

    public static  List<ContactDescriptor> getContactsForMessage(final RegisterSipResult sip) {
        final List<ContactDescriptor> result = new ArrayList<>();
        // The home nickname entry is always the first element, ahead of any phone book entry.
        result.add(create(NicknameItem.getMyHomeNicknameItem()));
        final int mygid = Integer.parseInt(sip.getGid());
        final int myid = Integer.parseInt(sip.getId());
        new DatabaseHelper().rxGetRecipientsList(mygid)
                .filter(new Func1<PhoneBookItem, Boolean>() {
                    @Override
                    public Boolean call(PhoneBookItem cp) {
                        // Unlike getContacts, only the group's own gid is removed here, and type
                        // "P" entries are kept.
                        return cp.getGid() != mygid;
                    }
                })
                .map(new Func1<PhoneBookItem, PhoneBookItem>() {
                    @Override
                    public PhoneBookItem call(PhoneBookItem cp) {
                        // A "P" entry's gid is raised by CALL_P_GID_DELTA on the item itself, so a
                        // gid G is stored as G plus the delta. getContacts subtracts the delta
                        // again for such ids.
                        if (cp.getType().equals("P")) {
                            cp.setGid(cp.getGid() + InCallConstants.CALL_P_GID_DELTA);
                        }
                        return cp;
                    }
                })
                .doOnNext(new Action1<PhoneBookItem>() {
                    @Override
                    public void call(PhoneBookItem cp) {
                        result.add(ContactDescriptor.create(cp));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        Realm db = Persistence.getRealm();
                        RealmResults<NicknameItem> items = db.where(NicknameItem.class)
                                .equalTo("mCloudDomain", sip.getCloudDomain())
                                .findAll();
                        for (NicknameItem nicknameItem : items) {
                            // Only the caller's own extension is filtered out here, since this
                            // method has no blacklist.
                            if (Integer.parseInt(nicknameItem.getExt()) != myid) {
                                result.add(ContactDescriptor.create(nicknameItem));
                            }
                        }
                    }
                })
                .subscribe();
        return result;
    }


    public int getSipId() {
        return mSipId;
    }

    public void setSipId(int sipId) {
        mSipId = sipId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }
}
