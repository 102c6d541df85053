package com.pelmeto.inbox;

import android.util.Log;

import com.pelmeto.helper.SipHelper;
import com.pelmeto.linphone.LpSipMessenger;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.DatabaseHelper;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.sql.MailboxItem;
import com.pelmeto.util.PushPayload;
import com.pelmeto.util.multiplant.PlantModel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.linphone.core.LinphoneChatMessage;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Static helpers of the inbox: the lists of one plant (call history and text messages from Realm,
 * video messages from the mailbox database), unread counts, read flags, clearing, the headers of
 * incoming chat messages and the notification triggers that hand on to NotificationHelper.
 * <p>
 * Lists hold unmanaged copies, newest first, so that the hashCode based tablet selection stays
 * stable. A null plant gives empty lists and zero counts.
 */
public class InboxUtil {

    private static final String TAG = "InboxUtil";

    /**
     * SIP header that carries the unique id of a chat message shared with the peers.
     */
    private static final String HEADER_CALL_ID = "Call-ID";

    /**
     * SIP header that carries the name of the image attached to a chat message.
     */
    private static final String HEADER_ATTACHMENT = "Koala";

    private static final Comparator<InboxItem> NEWEST_FIRST = new Comparator<InboxItem>() {
        @Override
        public int compare(InboxItem o1, InboxItem o2) {
            return o2.getDate().compareTo(o1.getDate());
        }
    };

    ///////////////////
    /* --- Lists --- */
    ///////////////////

    /**
     * Calls, text messages and video messages of the plant in one mutable list, newest first.
     */
    public static List<InboxItem> getInboxItems(RegisterSipResult registerSipResult) {
        List<InboxItem> items = new ArrayList<>();
        items.addAll(getCalls(registerSipResult));
        items.addAll(getMessages(registerSipResult));
        items.addAll(getVideoMessages(registerSipResult));
        Collections.sort(items, NEWEST_FIRST);
        return items;
    }

    public static List<InboxItem> getCalls(RegisterSipResult registerSipResult) {
        List<InboxItem> items = new ArrayList<>();
        for (CallHistoryDTO call : getStoredCalls(registerSipResult)) {
            items.add(call.clone());
        }
        Collections.sort(items, NEWEST_FIRST);
        return items;
    }

    public static List<InboxItem> getMessages(RegisterSipResult registerSipResult) {
        List<InboxItem> items = new ArrayList<>();
        for (TextMessageDTO message : getStoredMessages(registerSipResult)) {
            items.add(message.clone());
        }
        Collections.sort(items, NEWEST_FIRST);
        return items;
    }

    /**
     * The mailbox database already returns the newest first.
     */
    public static List<InboxItem> getVideoMessages(final RegisterSipResult registerSipResult) {
        final List<InboxItem> items = new ArrayList<>();
        if (registerSipResult == null) {
            return items;
        }
        new DatabaseHelper().rxGetVideoMessages()
                .doOnNext(new Action1<MailboxItem>() {
                    @Override
                    public void call(MailboxItem mailboxItem) {
                        items.add(VideoMessageDTO.from(mailboxItem, registerSipResult));
                    }
                })
                .subscribe();
        return items;
    }

    private static List<CallHistoryDTO> getStoredCalls(RegisterSipResult registerSipResult) {
        List<CallHistoryDTO> calls = new ArrayList<>();
        if (registerSipResult != null) {
            calls.addAll(Persistence.getRealm().where(CallHistoryDTO.class)
                    .equalTo("mCloudDomain", registerSipResult.getCloudDomain()).findAll());
        }
        return calls;
    }

    private static List<TextMessageDTO> getStoredMessages(RegisterSipResult registerSipResult) {
        List<TextMessageDTO> messages = new ArrayList<>();
        if (registerSipResult != null) {
            messages.addAll(Persistence.getRealm().where(TextMessageDTO.class)
                    .equalTo("mCloudDomain", registerSipResult.getCloudDomain()).findAll());
        }
        return messages;
    }

    //////////////////////////
    /* --- Unread counts --- */
    //////////////////////////

    public static int getTextMessageUnreadCount(RegisterSipResult registerSipResult) {
        int count = 0;
        for (TextMessageDTO message : getStoredMessages(registerSipResult)) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    public static int getCallHistoryUnreadCount(RegisterSipResult registerSipResult) {
        int count = 0;
        for (CallHistoryDTO call : getStoredCalls(registerSipResult)) {
            if (!call.isRead()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The mailbox database is the one of the current plant.
     */
    public static int getVideoMessagesUnreadCount() {
        return new DatabaseHelper().rxGetVideoMessagesUnreadCount();
    }

    /**
     * All video messages, read or not; compared with the voicemail box level to tell it is full.
     */
    public static int getVideomessagesCount() {
        return new DatabaseHelper().rxGetVideoMessagesCount();
    }

    /**
     * Sum of the three unread counts; drives the badge of the inbox tab.
     */
    public static int getInboxUnreadCount(RegisterSipResult registerSipResult) {
        if (registerSipResult == null) {
            return 0;
        }
        return getTextMessageUnreadCount(registerSipResult)
                + getCallHistoryUnreadCount(registerSipResult)
                + getVideoMessagesUnreadCount();
    }

    /**
     * Drops the tablet selection when the selected item is no longer in the shown data.
     */
    public static void invalidateSelectionIfNecessary(List<InboxItem> data) {
        final int selectedItemId = SelectionHolder.getInstance().getCurrentSelectedItemId();
        // 0 means nothing is selected.
        if (selectedItemId == 0) {
            return;
        }
        for (InboxItem item : data) {
            if (item.hashCode() == selectedItemId) {
                return;
            }
        }
        InboxMainFragment.invalidateSelection();
    }

    //////////////////
    /* --- Flags --- */
    //////////////////

    /**
     * Marks every unread call of the current plant as read, tells the peers about each one, then
     * runs the completion on the calling thread.
     */
    public static void flagAllCallsAsRead(Action0 completion) {
        final RegisterSipResult registerSipResult = SipHelper.Companion.sipData_v2();
        final List<String> flaggedCallIds = new ArrayList<>();
        if (registerSipResult != null) {
            Persistence.getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm db) {
                    for (CallHistoryDTO call : db.where(CallHistoryDTO.class)
                            .equalTo("mCloudDomain", registerSipResult.getCloudDomain()).findAll()) {
                        if (!call.isRead()) {
                            call.setRead(true);
                            flaggedCallIds.add(call.getId());
                        }
                    }
                }
            });
        }

        final LpSipMessenger messenger = LpSipMessenger.getCurrentInstance();
        // No messenger instance means peers are not told.
        if (messenger != null) {
            for (String callId : flaggedCallIds) {
                messenger.sendCallReadNotification(callId);
            }
        }

        if (completion != null) {
            completion.call();
        }
    }

    /**
     * Sets the flags of the stored call with this id. A call answered elsewhere gets the icons of an
     * answered incoming call instead of the missed ones.
     */
    public static void flagCallAsAnsweredOrRead(final String callId, final boolean answered, final boolean read) {
        Persistence.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm db) {
                CallHistoryDTO call = db.where(CallHistoryDTO.class).equalTo("id", callId).findFirst();
                if (call == null) {
                    Log.d(TAG, "flagCallAsAnsweredOrRead: no call with id " + callId);
                    return;
                }
                if (read) {
                    call.setRead(true);
                }
                if (answered) {
                    call.setIconRes1("ic_call_handset_in");
                    call.setIconRes2("ic_call_in");
                }
            }
        });
    }

    /**
     * Marks the stored text message with this id as read. The completion, if given, runs after the
     * commit on the calling thread.
     */
    public static void flagMessageAsRead(final String messageId, Action0 completion) {
        Persistence.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm db) {
                TextMessageDTO message = db.where(TextMessageDTO.class).equalTo("id", messageId).findFirst();
                if (message != null) {
                    message.setRead(true);
                }
            }
        });
        if (completion != null) {
            completion.call();
        }
    }

    //////////////////
    /* --- Clear --- */
    //////////////////

    /**
     * Clears calls, text messages and video messages of the plant; the completion runs once, at
     * the end.
     */
    public static void clearAllInboxData(Action0 completion, RegisterSipResult registerSipResult) {
        Persistence.clearCallHistory(null, registerSipResult);
        Persistence.clearTextMessages(null, registerSipResult);
        DatabaseManager manager = getDatabaseManager(registerSipResult);
        if (manager != null) {
            manager.deleteAllVideoMessages(completion);
        } else if (completion != null) {
            completion.call();
        }
    }

    public static void clearCallHistory(Action0 completion, RegisterSipResult registerSipResult) {
        Persistence.clearCallHistory(completion, registerSipResult);
    }

    public static void clearTextMessages(Action0 completion, RegisterSipResult registerSipResult) {
        Persistence.clearTextMessages(completion, registerSipResult);
    }

    /**
     * Without a mailbox database nothing is deleted and the completion does not run.
     */
    public static void clearVideoMessages(Action0 completion, RegisterSipResult registerSipResult) {
        DatabaseManager manager = getDatabaseManager(registerSipResult);
        if (manager != null) {
            manager.deleteAllVideoMessages(completion);
        }
    }

    private static DatabaseManager getDatabaseManager(RegisterSipResult registerSipResult) {
        try {
            return DatabaseManager.getManager(registerSipResult);
        } catch (Exception e) {
            Log.e(TAG, "error getting database manager instance: " + e.getMessage());
            return null;
        }
    }

    //////////////////////////////
    /* --- Message headers --- */
    //////////////////////////////

    /**
     * Unique id of a chat message, shared with the peers (read and delete notices name it).
     */
    public static String getCallIdFromMessage(LinphoneChatMessage message) {
        return message.getCustomHeader(HEADER_CALL_ID);
    }

    /**
     * Name of the attached image, fetched from the intercom at /attached/&lt;name&gt;; null when
     * the message has none.
     */
    public static String getAttachmentUriFromMessage(LinphoneChatMessage message) {
        return message.getCustomHeader(HEADER_ATTACHMENT);
    }

    /**
     * SIP user part dialled to play a video message: the plant's voicemail prefix followed by the
     * file number of the recording.
     */
    public static String getVideoMessageCallId(MailboxItem mailboxItem, RegisterSipResult registerSipResult) {
        DatabaseManager manager = getDatabaseManager(registerSipResult);
        if (manager == null) {
            return String.valueOf(mailboxItem.getFilename());
        }
        return String.valueOf(manager.getVmPrefix()) + mailboxItem.getFilename();
    }

    ////////////////////////////////////
    /* --- Notification triggers --- */
    ////////////////////////////////////

    /**
     * New text message of the selected plant. Without a plant nothing is shown.
     */
    public static void onNewMessageNotificationTrigger(String from, boolean alert, PlantModel plant) {
        if (plant == null) {
            Log.w(TAG, "onNewMessageNotificationTrigger: no plant, notification skipped");
            return;
        }
        NotificationHelper.show_NewTextMessage_Notification(from, alert, plant);
    }

    public static void onNewTextMessage_FromDifferentPlant_NotificationTrigger(PushPayload payload, PlantModel plant, boolean alert) {
        NotificationHelper.showNew_TextMessage_Notification_DifferentPlant(payload, plant, alert);
    }

    /**
     * New video message of the selected plant, announced with the alert tone. Without a plant
     * nothing is shown.
     */
    public static void onNewVideoMessageNotificationTrigger(String nickname, PlantModel plant) {
        if (plant == null) {
            Log.w(TAG, "onNewVideoMessageNotificationTrigger: no plant, notification skipped");
            return;
        }
        NotificationHelper.showNewVideoMessageNotificationAndPlaySound(nickname, true, plant);
    }

    public static void onNewVideoMessage_FromDifferentPlant_NotificationTrigger(PushPayload payload, PlantModel plant) {
        NotificationHelper.showNew_VideoMessage_Notification_DifferentPlant(payload, plant);
    }

    public static void onNew_CallIncoming_FromDifferentPlant_NotificationTrigger(PushPayload payload, PlantModel plant) {
        NotificationHelper.show_NewCallIncomingFromDifferentPlant_NotificationTrigger(payload, plant);
    }

    public static void updateDNDorSegreteriaNotificationTrigger(PlantModel plant, Boolean on, Boolean isDnd) {
        NotificationHelper.showUpdate_DND_or_Segreteria_Notification(plant, on, isDnd);
    }

    public static void updateNicknamesNotificationTrigger(PlantModel plant) {
        NotificationHelper.showUpdate_Nicknames_Notification(plant);
    }

    /**
     * Doorbell ("fuori porta"). With the app in front, the selected plant's doorbell shows as a
     * banner in the app; another plant's doorbell, or any doorbell with the app in the background,
     * as a system notification.
     */
    public static void onDoorbellRing(PushPayload.FuoriPorta fuoriPorta, PlantModel plant, boolean isSelectedPlant,
                                      boolean isInCall, boolean isHomeInBackground) {
        NotificationHelper.showDoorbellInformation(fuoriPorta, plant, !isHomeInBackground, isInCall, !isSelectedPlant);
    }

    /**
     * Missed call; NotificationHelper also stores it in the call history. Shown as for the
     * doorbell.
     */
    public static void onNewMissedCallNotificationTrigger_v2(PushPayload.MissedCall missedCall, PlantModel plant, boolean isSelectedPlant,
                                                             boolean isInCall, boolean isHomeInBackground) {
        NotificationHelper.showMissedCallInformation(missedCall, plant, !isHomeInBackground, isInCall, !isSelectedPlant);
    }
}
