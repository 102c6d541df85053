/*
 * Stores one inbox text message as a Realm object and builds it from either a push payload or a
 * received chat message. Both factories go through the full constructor, which parses the sender
 * id from a string. Public getters and setters route through the realmGet$/realmSet$ methods
 * rather than touching fields directly. Equality and hashing depend only on the message id, so
 * copies made by clone compare equal to their source.
 */
package com.pelmeto.inbox;

import android.text.TextUtils;

import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.PushPayload;
import com.pelmeto.util.UtilityKt;

import io.realm.RealmObject;
import io.realm.TextMessageDTORealmProxyInterface;

import java.util.Date;

import org.linphone.core.LinphoneChatMessage;

public class TextMessageDTO extends RealmObject implements InboxItem, TextMessageDTORealmProxyInterface {

    /**
     * The identity of the message: equals, hashCode and the detail screen's lookup all compare on
     * this value.
     */
    private String id;

    private String from;
    private String digest;
    private Date date;
    private boolean read;
    private int senderId;
    private String attachment;
    private String mCloudDomain;

    /**
     * Realm builds instances through a public no-argument constructor, so this one must stay.
     */
    public TextMessageDTO() {
    }

    /**
     * senderId arrives as text and is parsed as a decimal int; non-numeric text makes
     * Integer.parseInt throw NumberFormatException.
     */
    public TextMessageDTO(String id, String from, String digest, String pMCloudDomain, String senderId, Date date, String attachment) {
        this.id = id;
        this.from = from;
        this.digest = digest;
        this.date = date;
        this.mCloudDomain = pMCloudDomain;
        this.senderId = Integer.parseInt(senderId);
        this.attachment = attachment;
    }

    /**
     * The date is the time this object is created, not a time taken from the payload. The sender
     * id comes from getSafeLocArgs, so that value must parse as an int.
     */
    public static TextMessageDTO from(PushPayload payload) {
        UtilityKt.logdebug(TextMessageDTO.class.getSimpleName(), "TextMessageDTO -> from PushPayload");

        TextMessageDTO msg = new TextMessageDTO(payload.getCallId(),
                                                payload.getNickname(),
                                                payload.getTextMessage(),
                                                payload.getDomainCloudName(),
                                                payload.getSafeLocArgs(),
                                                new Date(System.currentTimeMillis()),
                                                payload.getAttachment());

        UtilityKt.logdebug(TextMessageDTO.class.getSimpleName(), "TextMessageDTO -> from PushPayload -> msg: "+msg.toString());

        return  msg;
    }

    /**
     * The display name comes from MessageNicknameFetcher, and an empty result falls back to the
     * sender's SIP user name. The same user name is parsed as the numeric sender id, so a
     * non-numeric user name throws.
     */
    public static TextMessageDTO from(LinphoneChatMessage message, RegisterSipResult registerSipResult) {
        UtilityKt.logdebug(TextMessageDTO.class.getSimpleName(), "TextMessageDTO -> from LinphoneChatMessage");

        String senderName = new MessageNicknameFetcher(message, registerSipResult).getSenderName();
        if (TextUtils.isEmpty(senderName)) {
            senderName = message.getFrom().getUserName();
        }

        String callId = InboxUtil.getCallIdFromMessage(message);
        String attachmentUri = InboxUtil.getAttachmentUriFromMessage(message);

        TextMessageDTO msg = new TextMessageDTO(
                callId,
                senderName,
                message.getText(),
                registerSipResult.getCloudDomain(),
                message.getFrom().getUserName(),
                new Date(message.getTime()),
                attachmentUri
        );

        UtilityKt.logdebug(TextMessageDTO.class.getSimpleName(), "TextMessageDTO -> from LinphoneChatMessage -> msg: "+msg.toString());

        return msg;
    }

    /**
     * Accessors go through realmGet$/realmSet$ so that a Realm-managed subclass can override those
     * methods and redirect reads and writes to the database.
     */
    public void setId(String id) {
        realmSet$id(id);
    }

    public String getId() {
        return realmGet$id();
    }

    public String getFrom() {
        return realmGet$from();
    }

    public void setFrom(String from) {
        realmSet$from(from);
    }

    @Override
    public Date getDate() {
        return realmGet$date();
    }

    public void setDate(Date date) {
        realmSet$date(date);
    }

    public String getDigest() {
        return realmGet$digest();
    }

    public void setDigest(String digest) {
        realmSet$digest(digest);
    }

    public boolean isRead() {
        return realmGet$read();
    }

    public void setRead(boolean read) {
        realmSet$read(read);
    }

    public int getSenderId() {
        return realmGet$senderId();
    }

    public void setSenderId(int senderId) {
        realmSet$senderId(senderId);
    }

    public String getAttachment() {
        return realmGet$attachment();
    }

    public void setAttachment(String attachment) {
        realmSet$attachment(attachment);
    }

    public String getmCloudDomain() {
        return realmGet$mCloudDomain();
    }

    public void setmCloudDomain(String mCloudDomain) {
        realmSet$mCloudDomain(mCloudDomain);
    }

    /**
     * Produces a new standalone instance by copying each property through the getters, so a
     * managed source is read through Realm. The Date reference is shared, not duplicated.
     */
    @Override
    public TextMessageDTO clone() {
        TextMessageDTO msg = new TextMessageDTO();
        msg.setRead(this.isRead());
        msg.setDate(this.getDate());
        msg.setDigest(this.getDigest());
        msg.setFrom(this.getFrom());
        msg.setId(this.getId());
        msg.setSenderId(this.getSenderId());
        msg.setAttachment(this.getAttachment());
        msg.setmCloudDomain(this.getmCloudDomain());

        return  msg;
    }

    /**
     * Hashes the class name, a bar and the id; a null id becomes the text null. This stays
     * consistent with equals, which also compares only ids.
     */
    @Override
    public int hashCode() {
        String clsName = TextMessageDTO.class.getName();
        String toHash = clsName.concat("|").concat(String.valueOf(this.getId()));

        return toHash.hashCode();
    }

    /**
     * For example, id m1 from Ann with sender 42 and content Hi prints TextMessageDTO{id=m1,
     * from=Ann (42), content=Hi}.
     */
    @Override
    public String toString() {
        return String.format("%s{id=%s, from=%s (%s), content=%s}",
                TextMessageDTO.class.getSimpleName(),
                String.valueOf(getId()),
                getFrom(),
                getSenderId(),
                getDigest());
    }

    /**
     * Any other type gives false; two messages with equal ids are equal even if the other fields
     * differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TextMessageDTO)) {
            return false;
        }

        TextMessageDTO other = (TextMessageDTO)obj;

        // we should be ok with just the id comparison here
        return other.getId().equals(getId());
    }

    /**
     * Plain field storage backs the accessors for instances that Realm does not manage.
     */
    @Override
    public String realmGet$attachment() {
        return attachment;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$digest() {
        return digest;
    }

    @Override
    public String realmGet$from() {
        return from;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$mCloudDomain() {
        return mCloudDomain;
    }

    @Override
    public boolean realmGet$read() {
        return read;
    }

    @Override
    public int realmGet$senderId() {
        return senderId;
    }

    @Override
    public void realmSet$attachment(String attachment) {
        this.attachment = attachment;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$digest(String digest) {
        this.digest = digest;
    }

    @Override
    public void realmSet$from(String from) {
        this.from = from;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$mCloudDomain(String mCloudDomain) {
        this.mCloudDomain = mCloudDomain;
    }

    @Override
    public void realmSet$read(boolean read) {
        this.read = read;
    }

    @Override
    public void realmSet$senderId(int senderId) {
        this.senderId = senderId;
    }

}
