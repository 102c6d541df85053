/*
 * Represents one video message in the inbox as a Realm-stored object, built from a mailbox row and
 * the SIP registration result. from() first resolves the sender's display name and the call id,
 * then copies the caller id, timestamp, read flag and mailbox onto a new instance. Identity rests
 * on the id string alone: equals and hashCode both ignore every other field, so two copies that
 * differ only in read state compare equal.
 */
package com.pelmeto.inbox;

import com.pelmeto.R;
import com.pelmeto.incall.InCallConstants;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.MailboxItem;
import com.pelmeto.util.ResourcesUtil;

import io.realm.RealmObject;

import java.util.Date;

public class VideoMessageDTO extends RealmObject implements InboxItem {

    private String     id;
    private String     callId;
    private String     from;

    private Date       date;
    private boolean    read;
    private int        senderId;
    private int mailbox;
    private String mCloudDomain;

    /**
     * The constructor stamps the current time, but setDate below replaces it with the mailbox
     * item's original time, read as epoch milliseconds. The resolved sender name is passed to the
     * constructor and also set again through setFrom.
     */
    public static VideoMessageDTO from(MailboxItem mailboxItem, RegisterSipResult registerSipResult) {
        final String senderName = getSenderName(mailboxItem.getCallerId(), registerSipResult);
        final String callId = InboxUtil.getVideoMessageCallId(mailboxItem, registerSipResult);

        VideoMessageDTO dto = new VideoMessageDTO(String.valueOf(mailboxItem.getId()),
                senderName, registerSipResult.getCloudDomain());
        dto.setSenderId(mailboxItem.getCallerId());
        dto.setCallId(callId);
        dto.setDate(new Date(mailboxItem.getOrigTime()));
        dto.setRead(mailboxItem.isRead());
        dto.setFrom(senderName);
        dto.setMailbox(mailboxItem.getMailbox());

        return dto;
    }
    /**
     * A non-empty nickname from the fetcher wins. Otherwise only ids strictly between the two
     * bounds get the resource title, so an id equal to either bound falls through to the empty
     * string.
     */
    private static String getSenderName(int senderId, RegisterSipResult registerSipResult) {
        final MessageNicknameFetcher fetcher = new MessageNicknameFetcher(null, registerSipResult);
        final String name = fetcher.getSenderName(senderId);
        if (!name.isEmpty()) return  name;
        // Unnamed senders in this id range get the "my home" title
        if (senderId > InCallConstants.CALL_PE_MIN_ID && senderId < InCallConstants.CALL_PE_MAX_ID) return ResourcesUtil.getString(R.string.activity_incall_title_myhome);
        else return "";
    }

    /**
     * Realm needs a public no-argument constructor, and clone uses it too. An instance made this
     * way leaves every field at its Java default.
     */
    public VideoMessageDTO() {}

    public VideoMessageDTO(String id, String from, String cloudDomain) {
        this.id   = id;
        this.from = from;
        this.date = new Date();
        mCloudDomain = cloudDomain;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setMailbox(int mailbox) {
        this.mailbox = mailbox;
    }

    public String getmCloudDomain() {
        return mCloudDomain;
    }

    public void setmCloudDomain(String domain) {
        mCloudDomain = domain;
    }

    @Override
    public VideoMessageDTO clone() {
        VideoMessageDTO obj = new VideoMessageDTO();
        obj.setRead(read);
        obj.setDate(date);
        obj.setFrom(from);
        obj.setId(id);
        obj.setCallId(callId);
        obj.setSenderId(senderId);
        obj.setMailbox(mailbox);
        obj.setmCloudDomain(mCloudDomain);
        return obj;
    }

    @Override
    public int hashCode() {
        // Hashes the class name joined to the id, which keeps it consistent with equals. A null id
        // becomes the text "null".
        return VideoMessageDTO.class.getName().concat("|").concat(String.valueOf(id)).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VideoMessageDTO)) return false;
        return ((VideoMessageDTO) obj).getId().equals(id);
    }

    @Override
    public String toString() {
        // Mailbox and cloud domain are left out of this text.
        final StringBuilder sb = new StringBuilder("VideoMessageDTO{");
        sb.append("id='").append(id).append('\'');
        sb.append(", callId='").append(callId).append('\'');
        sb.append(", from='").append(from).append('\'');
        sb.append(", date=").append(date);
        sb.append(", read=").append(read);
        sb.append(", senderId=").append(senderId);
        sb.append('}');
        return sb.toString();
    }
}
