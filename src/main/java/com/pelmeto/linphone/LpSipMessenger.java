/*
 * Sends and receives the app's SIP text messages through a Linphone core, and keeps the local
 * voicemail database and nickname list in step with them. Outgoing messages go through
 * sendSystemMessage or sendDataMessage, which build a chat message for a numeric user at a domain
 * and tag it with a Panda header. The static predicates read that header back to sort incoming
 * messages. Incoming system text is split into lines for the message helper, blob messages can
 * replace the mailbox database file, and data messages are stored and raise a notification.
 * Notification senders resolve their destination from the database asynchronously and pick the
 * cloud or home domain when they send.
 */
package com.pelmeto.linphone;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.pelmeto.helper.SipHelper;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.inbox.InboxMainFragment;
import com.pelmeto.inbox.InboxUtil;
import com.pelmeto.inbox.TextMessageDTO;
import com.pelmeto.linphone.helper.CloudExtensionHelper;
import com.pelmeto.linphone.helper.HomeExtensionHelper;
import com.pelmeto.linphone.helper.IncomingMessageHelper;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.NicknameItem;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.rx.RxDownloadMailbox;
import com.pelmeto.rx.RxGetNicknames;
import com.pelmeto.sql.DatabaseHelper;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.DigestUtil;
import com.pelmeto.util.FileUtil;
import com.pelmeto.util.FlexiUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.SyncUtil;
import com.pelmeto.util.UtilityKt;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.util.multiplant.PlantModel;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import okio.BufferedSink;
import okio.Okio;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.Reason;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds one Linphone core and three helpers that keep a reference back to this messenger;
 * instances come from the package-private constructor and are looked up through
 * getCurrentInstance.
 */
@SuppressWarnings("JavaDoc")
public class LpSipMessenger {

    /**
     * Core used to open or reuse a chat room for every outgoing message; it is assigned once, in
     * the constructor.
     */
    private LinphoneCore mLinphoneCore      ;
    /**
     * These helpers receive this instance during field initialization, which runs before the
     * constructor body assigns mLinphoneCore.
     */
    private HomeExtensionHelper mHomeHelper = new HomeExtensionHelper(this);
    private CloudExtensionHelper mCloudHelper = new CloudExtensionHelper(this);
    private IncomingMessageHelper mMessageHelper = new IncomingMessageHelper(this);

    private String TAG = "LpSipMessenger";

    LpSipMessenger(LinphoneCore linphoneCore) {
        mLinphoneCore = linphoneCore;
    }

    /**
     * Returns the messenger owned by the LinphoneManager singleton, or null when no manager
     * exists, so callers must check for null.
     */
    public static LpSipMessenger getCurrentInstance() {
        LinphoneManager mgr = LinphoneManager.getInstance();
        if (mgr != null) return mgr.getMessenger();
        else return null;
    }

    /**
     * A message counts as a system message only when its Panda header is exactly "blue"; a missing
     * or empty header yields false.
     */
    static boolean isSystemMessage(LinphoneChatMessage pMessage) {
        String pandaHeaderVal = pMessage.getCustomHeader("Panda");
        return !TextUtils.isEmpty(pandaHeaderVal) && "blue".equals(pandaHeaderVal);
    }

    /**
     * Blob messages carry Panda "grey"; the three predicates test disjoint values, so at most one
     * of them is true for any message.
     */
    static boolean isBlobMessage(LinphoneChatMessage pMessage) {
        String pandaHeaderVal = pMessage.getCustomHeader("Panda");
        return !TextUtils.isEmpty(pandaHeaderVal) && "grey".equals(pandaHeaderVal);
    }

    /**
     * Both "black" and "white" count as chat; handleDataMessage later uses the difference between
     * them to choose the notification flag.
     */
    static boolean isChatMessage(LinphoneChatMessage pMessage) {
        String pandaHeaderVal = pMessage.getCustomHeader("Panda");
        return !TextUtils.isEmpty(pandaHeaderVal) && ("black".equals(pandaHeaderVal) || "white".equals(pandaHeaderVal));
    }

    public HomeExtensionHelper getHomeHelper() {
        return mHomeHelper;
    }

    public CloudExtensionHelper getCloudHelper() {
        return mCloudHelper;
    }

    /**
     * Sends a SIP system message.
     *
     * @param pDestAddress destination address
     * @param pDestDomain destination domain
     * @param pMessage message
     * @param pKoala header value (can be null)
     * @param pPanda header value (can be null)
     * @param pListener listener
     */
    void sendSystemMessage(String pDestAddress, String pDestDomain, String pMessage,
                           String pKoala, String pPanda,
                           LinphoneChatMessage.LinphoneChatMessageListener pListener) {
        // The destination id is both the user name and the display name, e.g. id "1001" at domain
        // "d" gives an address for user 1001 at d; an existing chat room for that address is
        // reused.
        LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(pDestAddress, pDestDomain, pDestAddress);
        LinphoneChatRoom chatRoom = mLinphoneCore.getOrCreateChatRoom(address.toString());
        LinphoneChatMessage msg = chatRoom.createLinphoneChatMessage(pMessage);
        // Device id and device name headers go on every system message, but Panda and Koala only
        // when non-empty, so a null argument simply leaves that header out.
        msg.addCustomHeader("Mobile-IMEI",DeviceUtil.getDeviceId());
        msg.addCustomHeader("MyName", PreferenceUtil.getDeviceName());
        if (!TextUtils.isEmpty(pPanda)) msg.addCustomHeader("Panda", pPanda);
        if (!TextUtils.isEmpty(pKoala)) msg.addCustomHeader("Koala", pKoala);
        // The listener may be null, as every caller in this class passes it, and then no delivery
        // state is reported back.
        msg.setListener(pListener);
        Log.d("Linphone", "Sending chat message: " + msg.getText());
        chatRoom.sendChatMessage(msg);
    }


    /**
     * Sends "C;<callId>;ANSWERED" to the intercom address read from the database; the send runs
     * inside doOnNext, so nothing goes out unless the query emits a value.
     */
    void sendCallAnsweredNotifcation(LinphoneCall pCall) {
        final RegisterSipResult sip = SipHelper.Companion.sipData_v2();
        final String message = "C;" + pCall.getCallLog().getCallId() + ";ANSWERED";

        new DatabaseHelper().rxGetMagicAptIntercomSipAddress().doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer destId) {
                // The cloud domain is used only in cloud mode and only when it is non-null; in
                // cloud mode with a null cloud domain the home domain is used instead.
                sendSystemMessage(String.valueOf(destId),
                        FlexiUtil.isCurrentlyInCloudMode() && sip.getCloudDomain() != null
                                ?
                                sip.getCloudDomain()
                                :
                                sip.getDomain(), message, null, "blue", null);
            }
        }).subscribe();
    }

    /**
     * Sends a SIP system message notifying the other side that the message with the given ID has
     * been read.
     *
     * @param pMessageId message ID
     */
    public void sendMessageReadNotification(final String pMessageId) {
        // The SIP data is captured before the asynchronous lookup, so the domains come from this
        // snapshot while cloud mode is checked at send time.
        final RegisterSipResult sip = SipHelper.Companion.sipData_v2();
        // Message id "42" produces the text "M;42;READ".
        final String message = "M;" + pMessageId + ";READ";

        new DatabaseHelper().rxGetMagicAptIntercomSipAddress().doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer destId) {
                sendSystemMessage(String.valueOf(destId),
                        FlexiUtil.isCurrentlyInCloudMode() && sip.getCloudDomain() != null
                                ?
                                sip.getCloudDomain()
                                :
                                sip.getDomain(), message, null, "blue", null);
            }
        }).subscribe();
    }

    /**
     * Sends a SIP system message notifying the other side that the call with the given ID has been
     * read.
     *
     * @param pCallId call ID
     */
    public void sendCallReadNotification(final String pCallId) {
        final RegisterSipResult sip = SipHelper.Companion.sipData_v2();
        // Uses the same "C;" prefix as the answered notice and differs only in the final state
        // token, e.g. "C;7;READ".
        final String message = "C;" + pCallId + ";READ";

        new DatabaseHelper().rxGetMagicAptIntercomSipAddress().doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer destId) {

                sendSystemMessage(String.valueOf(destId),
                        FlexiUtil.isCurrentlyInCloudMode() && sip.getCloudDomain() != null
                                ?
                                sip.getCloudDomain()
                                :
                                sip.getDomain(), message, null, "blue", null);
            }
        }).subscribe();
    }

    /**
     * Sends a SIP system message notifying the other side that the video message with the given
     * ID has been deleted.
     *
     * @param pMessageId video message ID
     */
    public void sendVideoMessageDeletedNotification(final String pMessageId, final String caller, final String called) {
        // Video-message notices go to this apartment's own address instead of the intercom;
        // getGid() must parse as an integer, or parseInt throws before anything is sent.
        final RegisterSipResult sip = SipHelper.Companion.sipData_v2();
        // Null arguments are formatted as the text "null"; id "17", caller "100" and called "200"
        // give "VM;17;DELETED;100;200".
        final String message = String.format("VM;%s;DELETED;%s;%s", pMessageId, caller, called);

        // Without first(), doOnNext sends one message for each address the query emits.
        new DatabaseHelper().rxGetMyAptSGA(Integer.parseInt(sip.getGid())).doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer ownAddress) {
                sendSystemMessage(String.valueOf(ownAddress),
                        FlexiUtil.isCurrentlyInCloudMode() && sip.getCloudDomain() != null
                                ?
                                sip.getCloudDomain()
                                :
                                sip.getDomain(), message, null, "blue", null);
            }
        }).subscribe();
    }

    /**
     * Sends a SIP system message notifying the other side that all video messages have been deleted.
     */
    public void sendAllVideoMessagesDeletedNotification() {
        // The bulk-delete notice has no id or caller fields, only the fixed text "VM;ALL;DELETED",
        // and goes to the same own-apartment address.
        final RegisterSipResult sip = SipHelper.Companion.sipData_v2();

        new DatabaseHelper().rxGetMyAptSGA(Integer.parseInt(sip.getGid())).doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer ownAddress) {
                sendSystemMessage(String.valueOf(ownAddress),
                        FlexiUtil.isCurrentlyInCloudMode() && sip.getCloudDomain() != null
                                ?
                                sip.getCloudDomain()
                                :
                                sip.getDomain(), "VM;ALL;DELETED", null, "blue", null);
            }
        }).subscribe();
    }

    /**
     * Sends a SIP system message notifying the other side that the video message with the given
     * ID has been read.
     *
     * @param pMessageId video message ID
     */
    public void sendVideoMessageReadNotification(final String pMessageId, final String caller, final String called) {
        final RegisterSipResult sip = SipHelper.Companion.sipData_v2();
        final String message = String.format("VM;%s;READ;%s;%s", pMessageId, caller, called);

        // first() limits the send to the first emitted address, unlike the two deletion notices,
        // which send once per emission.
        new DatabaseHelper().rxGetMyAptSGA(Integer.parseInt(sip.getGid())).first().doOnNext(new Action1<Integer>() {
            @Override
            public void call(Integer ownAddress) {
                sendSystemMessage(String.valueOf(ownAddress),
                        FlexiUtil.isCurrentlyInCloudMode() && sip.getCloudDomain() != null
                                ?
                                sip.getCloudDomain()
                                :
                                sip.getDomain(), message, null, "blue", null);
            }
        }).subscribe();
    }

    /**
     * Sends a SIP data message.
     *
     * @param pDestAddress destination address
     * @param pDestDomain destination domain
     * @param pMessage message
     */
    void sendDataMessage(int pDestAddress, String pDestDomain, String pMessage) {
        Log.d("Linphone", "Sending data message: " + pMessage);

        // The numeric destination becomes both the user part and the display name, as in
        // sendSystemMessage.
        String destination = String.valueOf(pDestAddress);

        LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(destination, pDestDomain, destination);
        LinphoneChatRoom chatRoom = mLinphoneCore.getOrCreateChatRoom(address.toString());
        LinphoneChatMessage msg = chatRoom.createLinphoneChatMessage(pMessage);
        // Panda "white" is one of the two values isChatMessage accepts, and handleDataMessage
        // gives it the non-flagged notification.
        msg.addCustomHeader("Panda", "white");
        msg.addCustomHeader("Mobile-IMEI", DeviceUtil.getDeviceId());
        msg.addCustomHeader("MyName", PreferenceUtil.getDeviceName());
        // Request code 0 is passed but not used by the overrides; only delivery failures are
        // logged, and the delivered override adds nothing to the empty base method.
        msg.setListener(new SimpleMessageListener(0) {

            @Override
            public void onMessageDelivered(LinphoneChatMessage pMessage, int pRequestCode) {
                super.onMessageDelivered(pMessage, pRequestCode);
            }

            @Override
            public void onMessageDeliveryError(LinphoneChatMessage pMessage, int pRequestCode, Reason pReason) {
                Log.e("Linphone", "Message delivery failed, reason was: " + pReason);
            }
        });
        chatRoom.sendChatMessage(msg);
    }

    public void doUpdateNicknames() {

        // Nicknames are fetched over HTTP from the home proxy, so in cloud mode this returns
        // without making any request.
        if (FlexiUtil.isCurrentlyInCloudMode()) {
            return;
        }

        Log.d("Linphone", "Received NICK_CHANGE message");
        final RegisterSipResult result = SipHelper.Companion.sipData_v2();
        String proxy = result.getProxy();
        // The URL is built from the proxy host over plain HTTP, with the nickname action as its
        // query.
        final String rxUrl = "http://" + proxy + "/rest/get_info.php?action=nickname";
        Subscriber<List<NicknameItem>> subscriber = new Subscriber<List<NicknameItem>>() {
            @Override public void onCompleted() {
                Log.d("Linphone", "Nickname-list update complete!");
            }

            @Override public void onError(Throwable e) {
                Log.e("Linphone", "Could not get nickname list :(");
            }

            @Override public void onNext(final List<NicknameItem> t) {

                // The replace runs as one asynchronous Realm transaction, so the delete and the
                // insert are applied together and off the main thread, even though onNext itself
                // runs on the main thread.
                Persistence.getRealm().executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm inRealm) {
                        inRealm.where(NicknameItem.class).equalTo("mCloudDomain", result.getCloudDomain()).findAll().deleteAllFromRealm();    // delete only items of current CDOMAIN
                        inRealm.copyToRealmOrUpdate(t);
                    }
                });

            }
        };

        // The request runs on the io scheduler and its result arrives on the main thread; an error
        // is only logged.
        Single.create(new RxGetNicknames(rxUrl, result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    void handleBlobMessage(LinphoneChatMessage pMessage) {
        // Only blobs whose Koala header starts with "mailbox.db" are handled, and their message
        // text is taken as Base64; any other blob is ignored.
        String koalaHeaderVal = pMessage.getCustomHeader("Koala");
        // database
        if (!TextUtils.isEmpty(koalaHeaderVal) && koalaHeaderVal.startsWith("mailbox.db")) {
            String base64Blob = pMessage.getText();
            decodeBase64VoicemailDatabase(base64Blob);
        }
    }

    void handleSystemMessage(LinphoneChatMessage pMessage, RegisterSipResult result) {
        if (pMessage != null) {
            String msgText = pMessage.getText();
            // Splits on LF or CRLF so that one message can carry several commands; e.g.
            // "GET_INIT_STATUS\nGET_NICKS" reaches the helper as two separate lines.
            String lines[] = msgText.split("\\r?\\n");
            /* loop over each line of the message */
            for (String line : lines) {
               mMessageHelper.handleIncomingSystemMessage(line, pMessage, result);
            }
        }
    }

    /* handlers of incoming data messages */
    void handleDataMessage(LinphoneChatMessage pMessage, RegisterSipResult result) {

        UtilityKt.logdebug(TAG, "handleDataMessage(..)");

        // When the SIP result reports is2Fili, the data message is logged and dropped before
        // anything is stored.
        if (result.is2Fili()) {
            Log.e("Linphone",
                        "Received data message from "+pMessage.getFrom().asString()+" but this event is not supported on this version of the app");
            return;
        }

        String origin                   ;
        TextMessageDTO textMessageDto   ;
        PlantModel      selectedPlant   ;

        // The message is saved before the notification is decided, so it is stored whatever its
        // Panda value is.
        textMessageDto  = TextMessageDTO.from(pMessage, result)  ;
        Persistence.addOrUpdateTextMessageAsync(textMessageDto)  ;
        MultiPlantContainer multiPlantContainer = MultiPlantContainer.Companion.getFromPreference();
        // The selected plant is null when no multi-plant container is saved, and it is passed on
        // unchanged.
        selectedPlant = multiPlantContainer == null ? null : multiPlantContainer.getSelectedPlant();

        String pandaHeaderVal = pMessage.getCustomHeader("Panda");
        // Panda "black" notifies with flag true; "white" or a missing or empty header notifies
        // with false; any other value, e.g. "blue", is stored but raises no notification.
        if (!TextUtils.isEmpty(pandaHeaderVal) && !"white".equals(pandaHeaderVal)) {
            if ("black".equals(pandaHeaderVal)) {
                origin = textMessageDto.getFrom();
                /** trigger notification */
                InboxUtil.onNewMessageNotificationTrigger(origin, true, selectedPlant);
            }
        }
        else {
            origin = textMessageDto.getFrom();
            /** trigger notification */
            InboxUtil.onNewMessageNotificationTrigger(origin, false, selectedPlant);
        }
    }

    /*** CLOUD MODE ***/
    public void refreshVMDatabaseCloud() {
        Log.d("Sync", "Refreshing VM database / Cloud");

        final RegisterSipResult result = SipHelper.Companion.sipData_v2();
        final String domain = result.getCloudDomain();

        // Completion and errors are ignored, so a failed address lookup sends nothing and reports
        // nothing.
        Subscriber<Integer> subscriber = new Subscriber<Integer>() {
            @Override public void onCompleted() { }
            @Override public void onError(Throwable e) { }
            @Override public void onNext(Integer destId) {
                // Only the request "VM;GET_DB" is sent here, always to the cloud domain; this
                // method does not receive the database itself.
                sendSystemMessage(destId.toString(), domain, "VM;GET_DB", null, "blue", null);
            }
        };

        new DatabaseHelper().rxGetMyAptSGA(Integer.parseInt(result.getGid()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Returns false only on IOException; the sink is closed in finally and errors on close are
     * ignored, so the result reflects only whether write and flush succeeded.
     */
    private boolean writeBytesToFile(byte[] pData, String pDestination) {
        Log.d("Linphone", "BLOB data: "+ pData);
        File destFile = new File(pDestination);
        boolean result = true;
        BufferedSink sink = null;
        try {
            // Okio.sink(File) opens the file for writing from its start, so an existing file at
            // this path is replaced.
            sink = Okio.buffer(Okio.sink(destFile));
            sink.write(pData);
            sink.flush();
            Log.d("Linphone", "Data written to "+ pDestination);
        } catch (IOException e) {
            Log.d("Linphone", "Could not write BLOB to "+ pDestination +": "+ e.getMessage());
            result = false;
        } finally {
            if (sink != null) {
                try { sink.close(); } catch (IOException ignored) { }
            }
        }
        return result;
    };

    public void decodeBase64VoicemailDatabase(String pBlobAsBase64) {

        // Base64.decode throws IllegalArgumentException on malformed input, and this method does
        // not catch it.
        byte[]  dataAsBytes = Base64.decode(pBlobAsBase64, Base64.DEFAULT);
        // The MD5 hex of the decoded bytes becomes the stored database version; an empty digest
        // ends the method before any file is touched.
        String  newMd5      = DigestUtil.Companion.getMd5Hex(dataAsBytes);

        if (TextUtils.isEmpty(newMd5)) {
            return;
        }

        RegisterSipResult plantFromRegisterResult = SipHelper.Companion.sipData_v2();

        Random rnd = new Random(55446631);
        int suffix = rnd.nextInt();
        String voiceMailData    = FileUtil.getFilesDirMultiPlant(plantFromRegisterResult)+ "mailbox.db";
        String voiceMailDataBak = FileUtil.getFilesDirMultiPlant(plantFromRegisterResult)+ "mailbox.db.bak"; // backup
        // All three paths share the plant-specific files directory; the temp name appends an
        // underscore and the random suffix to mailbox.db.
        String voiceMailDataTmp = FileUtil.getFilesDirMultiPlant(plantFromRegisterResult)+ "mailbox.db_"+suffix;
        // step 1: save in a temp file


        boolean isSaved = writeBytesToFile(dataAsBytes, voiceMailDataTmp);
        // step 2: copy old mailbox database to backup, put new database in place
        if (isSaved) {
            // If the temp write failed, none of the steps below run, the finally block included,
            // so no stop broadcast and no database reload take place.
            try {
                File mailboxDatabase    = new File(voiceMailData)       ;
                if (mailboxDatabase.exists()) {
                    // The old database is deleted before the copy; the return values of delete()
                    // are not checked.
                    mailboxDatabase.delete();
                }

                FileUtil.copy(new File(voiceMailDataTmp), mailboxDatabase);

                File mailboxDatabaseBak = new File(voiceMailDataBak)    ;
                if (mailboxDatabaseBak.exists()) {
                    mailboxDatabaseBak.delete();
                }

                // The backup is copied from the same temp file, so afterwards it holds the new
                // data, the same as mailbox.db.
                FileUtil.copy(new File(voiceMailDataTmp), mailboxDatabaseBak);

                // step 3: remove temp file
                new File(voiceMailDataTmp).delete();

                Log.d("Sync", "New Voicemail database version is: "+ newMd5);
                // The version is saved only when every step above succeeded; an exception skips it
                // but still reaches finally.
                PreferenceUtil.putVoicemailDbVersionOfSpecificPlant(newMd5, plantFromRegisterResult);
            }
            catch (Exception e) { Log.w("Sync", "There were errors while executing decodeBase64VoicemailDatabase(..)"); }
            finally {

                // Runs after success or after any caught exception: it ends the status-sync
                // broadcast, reinitializes the database manager for this plant and refreshes the
                // inbox and the tab badge.
                SyncUtil.Companion.broadcastAsyncGetPICGStatusStopped();
                DatabaseManager.init(plantFromRegisterResult);
                InboxMainFragment.refreshInboxAdapterData()         ;
                HomeActivity.requesInvalidateTabBarBadge()          ;
           }
        }

    };
    /*** HOME MODE ***/
    public void refreshVMDatabaseHome() {
        Log.d("Sync", "Refreshing Voicemail database / Home");
        final RegisterSipResult result = SipHelper.Companion.sipData_v2();
        String proxy = result.getProxy();
        String rxUrl = "http://" + proxy + "/rest/get_file.php?name=mailbox";
        // On success the pair's second value is saved as the database version; its first value is
        // not used here.
        SingleSubscriber<Pair<String, String>> subscriber = new SingleSubscriber<Pair<String, String>>() {
            @Override
            public void onSuccess(Pair<String, String> data) {
                // DatabaseManager is reinitialized before the version is saved and before the UI
                // refresh, so the inbox is refreshed against the reinitialized manager.
                DatabaseManager.init(result);
                // store dbVersion in SharedPreferences
                PreferenceUtil.putVoicemailDbVersionOfSpecificPlant(data.second, result);

                Log.d("Sync", "VM database refreshed successfully, new version is: " +data.second);

                InboxMainFragment.refreshInboxAdapterData();
                HomeActivity.requesInvalidateTabBarBadge();
            }

            @Override
            public void onError(Throwable error) {
                // A failure is only logged, and the stored version and the UI stay as they were.
                Log.e("Sync", "Error while refreshing Mailbox database: " + error.getMessage());
            }
        };
        Single.create(new RxDownloadMailbox(rxUrl, result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    };

    /**
     * Requests the current PICG status and the nickname list via SIP messaging.
     */
    public void requestPICGStatusAndNicknames(String pDestAddress, String pDestDomain) {
        Log.d("Sync", "requesting PICG status via SIP messaging");
        // Both commands travel in one message, one per line, which fits the line-by-line parsing
        // in handleSystemMessage.
        sendSystemMessage(pDestAddress, pDestDomain, "GET_INIT_STATUS\nGET_NICKS", null, "blue", null);
        // The started broadcasts fire right after the send is queued, not on delivery, since no
        // listener is passed.
        SyncUtil.Companion.broadcastAsyncGetPICGStatusStarted();
        SyncUtil.Companion.broadcastAsyncGetNicksStarted();
    }

    /**
     * Requests the current PICG status via SIP messaging.
     */
    @Deprecated
    public void requestPICGStatus(String pDestAddress, String pDestDomain) {
        Log.d("Linphone", "requesting PICG status via SIP messaging");
        sendSystemMessage(pDestAddress, pDestDomain, "GET_INIT_STATUS", null, "blue", null);

        /* broadcast that a request was started */
        SyncUtil.Companion.broadcastAsyncGetPICGStatusStarted();
    }

    /**
     * Requests the nickname list via SIP messaging.
     */
    public void requestNicknames(String pDestAddress, String pDestDomain) {
        Log.d("Linphone", "requesting nickname-list via SIP messaging");
        // The started broadcast follows the send without waiting for a reply or a delivery status.
        sendSystemMessage(pDestAddress, pDestDomain, "GET_NICKS", null, "blue", null);

        /* broadcast that a request was started */
        SyncUtil.Companion.broadcastAsyncGetNicksStarted();
    }
}
