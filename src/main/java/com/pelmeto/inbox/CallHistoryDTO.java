/*
 * Models one call-history entry that is stored with Realm and shown as an inbox item, keyed by a
 * call id and carrying a title, a date, two icon resource names, a cloud domain and a read flag.
 * Two factories build entries. One reads a Linphone call log and picks icons and the read flag
 * from the call's direction and status. The other builds an unread missed-call entry from a push
 * payload. Icons are kept as resource names and resolved to drawable ids only when read.
 */
package com.pelmeto.inbox;

import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.PushPayload;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.multiplant.PlantModel;

import io.realm.RealmObject;

import java.util.Date;

import org.linphone.core.LinphoneCallLog;

public class CallHistoryDTO extends RealmObject implements InboxItem {

    private String mCloudDomain;
    private String id;
    private String title;
    private Date date;
    /**
     * Icon resource names, not drawable ids; in the factories the first is the small upper-left
     * handset icon and the second is the main icon.
     */
    private String mIconResName1;
    private String mIconResName2;
    private boolean read;

    public CallHistoryDTO() {

    }

    public CallHistoryDTO(String id, String title, Date date, String iconRes1, String iconRes2, String cloudDomain) {
        super();
        this.id = id;
        this.title = title;
        this.date = date;
        mIconResName1 = iconRes1;
        mIconResName2 = iconRes2;
        mCloudDomain = cloudDomain;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only the id, so two entries for the same call are equal even if their read
        // flag or icons differ.
        if (!(obj instanceof CallHistoryDTO)) return false;
        return ((CallHistoryDTO)obj).getId().equals(this.id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to match equals; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    public int getIconRes1() {
        // Resolves the stored name through ResourcesUtil on every call, so a changed name from
        // setIconRes1 takes effect on the next read.
        return ResourcesUtil.getDrawableId(mIconResName1);
    }

    public int getIconRes2() {
        return ResourcesUtil.getDrawableId(mIconResName2);
    }

    public boolean isRead() {
        return read;
    }

    public String getmCloudDomain() {
        return mCloudDomain;
    }

    public void setIconRes1(String resIconName) {
        mIconResName1 = resIconName;
    }
    public void setIconRes2(String resIconName) {
        mIconResName2 = resIconName;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setmCloudDomain(String domain) {
        mCloudDomain = domain;
    }

    @Override
    public CallHistoryDTO clone() {
        // The copy carries every field, and the read flag is set separately because the
        // constructor does not take it.
        CallHistoryDTO copy = new CallHistoryDTO(id, title, date, mIconResName1, mIconResName2, mCloudDomain);
        copy.setRead(read);
        return copy;
    }

    // Factory method
    public static CallHistoryDTO forCall(LinphoneCallLog callLog, boolean incoming, String from, RegisterSipResult registerSipResult) {
        String iconMainResName;
        String iconLeftUpperResName;

        LinphoneCallLog.CallStatus status = callLog.getStatus();

        String title = from;
        String callId = callLog.getCallId();
        String cloudDomain = registerSipResult.getCloudDomain();

        // The log timestamp is turned into text and parsed back as a long, and Date reads that
        // long as milliseconds since the epoch.
        String callDateString = String.valueOf(callLog.getTimestamp());
        Date callDate = new Date(Long.parseLong(callDateString));
        // Icon choice: every outgoing call gets the out icons whatever its status. An incoming
        // Success gets the in icons. An incoming Missed, Declined or Aborted call gets the missed
        // icons. Any other incoming status gets empty names.
        if (!incoming) {
            iconLeftUpperResName = "ic_call_handsdet_out";
            iconMainResName = "ic_call_out";
        } else if (status == LinphoneCallLog.CallStatus.Success) {
            iconLeftUpperResName = "ic_call_handset_in";
            iconMainResName = "ic_call_in";
        } else if (status != LinphoneCallLog.CallStatus.Missed && status != LinphoneCallLog.CallStatus.Declined
                && status != LinphoneCallLog.CallStatus.Aborted) {
            // no icons for other incoming call outcomes
            iconLeftUpperResName = "";
            iconMainResName = "";
        } else {
            iconLeftUpperResName = "ic_call_handset_missed";
            iconMainResName = "ic_call_missed";
        }
        CallHistoryDTO item = new CallHistoryDTO(callId, title, callDate, iconLeftUpperResName, iconMainResName, cloudDomain);
        // Only an incoming Missed call starts unread. For example, an incoming Declined call shows
        // the missed icons but is marked read.
        item.setRead(!incoming || status != LinphoneCallLog.CallStatus.Missed);
        return item;
    }

    public static CallHistoryDTO forNotificationHelper(PushPayload.MissedCall missedCall, String from, PlantModel plantModel) {
        String title = from;
        String callId = missedCall.getIdCall();

        // Long.parseLong throws NumberFormatException if the payload timestamp is not a plain
        // integer; the value is used as milliseconds.
        Long callDateTimeStamp = Long.parseLong(missedCall.getTs());

        String cloudDomain = plantModel.registerSipResult.getCloudDomain();

        Date callDate = new Date(callDateTimeStamp);
        String iconLeftUpperResName = "ic_call_handset_missed";
        String iconMainResName = "ic_call_missed";
        CallHistoryDTO item = new CallHistoryDTO(callId, title, callDate, iconLeftUpperResName, iconMainResName, cloudDomain);
        // Entries from a missed-call push always start unread and always use the missed icons.
        item.setRead(false);
        return item;
    }
}
