/*
 * Posts system notifications and in-app banners for text and video messages, incoming and missed
 * calls, doorbell events and plant status changes, and plays message tones, a looping ringtone and
 * a ringback tone through three MediaPlayers owned by a lazily created singleton. The message
 * entry points first try issueInAppNotification and fall back to a system notification when the
 * home screen is not resumed. Notification lines pile up per cloud domain in two static maps of
 * InboxStylePelmeto, one for inbox notifications and one for status notifications. Each plant
 * posts under its notification id plus 0 (inbox) or 1 (status), so a new post replaces that
 * plant's earlier one. The cancel methods remove those notifications and drop or replace the map
 * entries, so line counts start again.
 */
package com.pelmeto.inbox;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.comm.SipService;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.incall.CallNicknameFetcher;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.incall.InCallUtil;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.DatabaseHelper;
import com.pelmeto.sql.PhoneBookItem;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.PushPayload;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.RingtoneUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.util.multiplant.PlantModel;

import java.util.HashMap;
import java.util.List;

/**
 * Singleton that owns the tone players; it registers itself as the completion listener of the
 * message tone player so a finished tone puts that player back to idle.
 */
public class NotificationHelper implements MediaPlayer.OnCompletionListener {

    private static final String TAG = NotificationHelper.class.getSimpleName();
    /**
     * Guards only the creation of the singleton; the synchronized static methods lock the class
     * object instead, and the synchronized instance methods lock the singleton.
     */
    private static final Object LOCK = new Object();

    private static NotificationHelper instance = null;
    /**
     * Plays short message tones, one at a time, on the ring stream; starting a new tone stops the
     * one still playing.
     */
    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Loops the incoming call ringtone between startRingingCompat and stopRingingCompat.
     */
    private final MediaPlayer mRingtonePlayer = new MediaPlayer();
    /**
     * Loops the ringback tone on the voice call stream between startRingback and stopRingback.
     */
    private final MediaPlayer mRingbackPlayer = new MediaPlayer();

    /**
     * Offsets added to a plant's notification id, so each plant has one inbox slot and one status
     * slot; for a plant with id 100 the inbox notification is posted as 100 and the status
     * notification as 101.
     */
    private static final int DELTA_NOTIFICATION_ID_INBOX = 0;
    private static final int DELTA_NOTIFICATION_ID_STATUS = 1;
    /**
     * Channel ids and names, registered only on Android O and later; the inbox channel carries
     * messages and missed calls, the call channel carries push calls from another plant, and the
     * status channel carries doorbell, nickname and DND or answering updates.
     */
    private static final String CHANNEL_ID_INBOX = "43210";
    private static final String CHANNEL_NAME_INBOX = "Notification helper";
    private static final String CHANNEL_ID_CALL = "43211";
    private static final String CHANNEL_NAME_CALL = "Notification call";
    private static final String CHANNEL_ID_STATUS = "54321";
    private static final String CHANNEL_NAME_STATUS = "Notification status";

    /**
     * Keyed by cloud domain; each value holds the lines already shown in that domain's
     * notification, so a new event appends to them instead of replacing them. The cancel methods
     * remove entries or swap in empty maps.
     */
    private static HashMap<String, InboxStylePelmeto> hashMap_InboxStyle = new HashMap<>();
    private static HashMap<String, InboxStylePelmeto> hashMap_StatusStyle = new HashMap<>();

    /**
     * Lazily creates the singleton under LOCK, so concurrent first calls still produce one
     * instance and one set of MediaPlayers.
     */
    public static NotificationHelper getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new NotificationHelper();
            }
            return instance;
        }
    }

    /**
     * Patterns alternate off and on durations in milliseconds, starting with off. The message
     * pattern waits 0 ms and vibrates once for 1000 ms. The call pattern, repeated from index 1 in
     * startRingingCompat, gives 1 s on and 1 s off until it is cancelled.
     */
    private static final long[] MESSAGE_VIBRATOR_PATTERN = {0, 1000};
    private static final long[] CALL_VIBRATOR_PATTERN = {0, 1000, 1000};
    public static long[] getMessageVibrationPattern(){
        return MESSAGE_VIBRATOR_PATTERN;
    }
    public static long[] getCallVibratorPattern(){
        return CALL_VIBRATOR_PATTERN;
    }

    /**
     * The sender name appears only in the system notification line; the in-app banner shows the
     * generic received-message text. alertMessage picks the alert tone over the chat tone in both
     * paths.
     */
    public synchronized static void show_NewTextMessage_Notification(String sender, boolean alertMessage, PlantModel p){
        if(!issueInAppNotification(R.drawable.ic_envelope, R.string.inbox_message_received, alertMessage, p.getRegisterSipResult())){
            issueSystemNotification(ResourcesUtil.getString(R.string.inbox_message_received_from) + " " + sender, alertMessage, p);
        }
    }

    /**
     * video_on picks the alert tone over the chat tone; both the banner and the system
     * notification use the generic video message string.
     */
    public synchronized static void showNewVideoMessageNotificationAndPlaySound(String s, boolean video_on, PlantModel p){
        if (!issueInAppNotification(R.drawable.ic_videomessage, R.string.inbox_videomessage_received, video_on, p.getRegisterSipResult())) {
            issueSystemNotification(ResourcesUtil.getString(R.string.inbox_videomessage_received), video_on, p);
        }
    }

    /**
     * Does nothing while the home screen is resumed. Otherwise it posts through the inbox path
     * without the alert tone, and on API levels above P it then calls
     * SipService.removeNotification.
     */
    public synchronized static void showNewMissedCallNotification(String s, PlantModel p){
        if(HomeActivity.isHomeActivityResumed()) return;
        issueSystemNotification(ResourcesUtil.getString(R.string.str_missed_call) + " " + s, false, p);
        if(Build.VERSION.SDK_INT> Build.VERSION_CODES.P){
            SipService.removeNotification();
        }
    }


    /**
     * @return true if the home activity is in foreground and the notification has been shown in the app,
     *         false if the notification has to be shown outside the app
     */
    private synchronized static boolean issueInAppNotification(int icon, int descr, boolean ringVideoOn, RegisterSipResult ris){
        // Both checks are read once up front, so the banner, the tone and the return value all act
        // on the same snapshot.
        boolean isAppOnForeground = HomeActivity.isHomeActivityResumed();
        boolean isCallOnForeground = InCallUtil.isCurrentlyInCall();
        if(isAppOnForeground || isCallOnForeground) {
            //If the incall screen is open, show even there notification about text message
            if(!InCallActivity.showNotification(icon, R.drawable.ic_check_ok, ResourcesUtil.getString(descr))) {
                HomeActivity.showNotification(icon, R.drawable.ic_check_ok, ResourcesUtil.getString(descr));
            }
            // The tone is skipped while a call is active, when the device cannot ring, or when
            // this plant is set to silent.
            if(DeviceUtil.canRing() && !PreferenceUtil.isDeviceSilentOfSpecificPlant(ris) && !isCallOnForeground){
                if (ringVideoOn) {
                    playMessageToneAlert();
                } else {
                    playMessageToneChat();
                }
            }
        }
        // Only a resumed home screen counts as handled. With just a call active, the banner is
        // shown but false is returned, so the caller also posts a system notification, and that
        // path plays its tone without checking for a call.
        return isAppOnForeground;
    }


    /**
     * Builds and posts the inbox notification of plant p, appending notificationTextBody to the
     * lines kept for p's cloud domain and playing the chat or alert tone itself.
     */
    private synchronized static void issueSystemNotification(String notificationTextBody, boolean ring_video, PlantModel p){
        NotificationManager mNotificationManager = (NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // The channel is created only when it is missing; an existing channel keeps the
            // settings it was created with, including whether a vibration pattern was set.
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID_INBOX);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID_INBOX, CHANNEL_NAME_INBOX, NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                notificationChannel.setSound(null,null);
                // The channel has no sound because the tones are played through mPlayer, which
                // keeps the tone choice per event. On O and later, the channel's light and
                // vibration settings apply instead of the builder's.
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.canShowBadge();
                notificationChannel.setShowBadge(true);
                if(DeviceUtil.canVibrate()) {
                    notificationChannel.setVibrationPattern(getMessageVibrationPattern());
                }

                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(Pelmeto.getAppContext());

        NotificationCompat.Builder mBuilder;
        // From O on, a builder must name a channel or the notification is not shown; earlier
        // versions use the channel-less constructor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext(), CHANNEL_ID_INBOX);
        } else {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext());
        }
        mBuilder.setCategory(NotificationCompat.CATEGORY_STATUS);
        mBuilder.setSmallIcon(R.drawable.ic_note_video_door2);
        mBuilder.setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher));
        // Trace for one domain: the first message finds no entry, creates a style with one line
        // and the number is 1; a second message gets the same style back, adds a line and the
        // number becomes 2.
        InboxStylePelmeto inboxStylePelmeto = hashMap_InboxStyle.get(p.getRegisterSipResult().getCloudDomain());
        if(inboxStylePelmeto==null){
            inboxStylePelmeto = new InboxStylePelmeto();
        }
        inboxStylePelmeto.addLine(notificationTextBody);
        mBuilder.setStyle(inboxStylePelmeto);
        // The style is stored back so that a newly created one persists for the next event on this
        // domain.
        hashMap_InboxStyle.put(p.getRegisterSipResult().getCloudDomain(), inboxStylePelmeto);
        mBuilder.setContentText(ResourcesUtil.getString(R.string.inbox_notification_tap_to_open_app));
        mBuilder.setContentTitle(ResourcesUtil.getString(R.string.activity_home_page_title_inbox)+" - "+p.getNameOfPlant());
        mBuilder.setNumber(inboxStylePelmeto.countLine());
        // Tapping removes the notification from the shade, but the lines stay in the map, so the
        // next event for this domain shows them again until a cancel method clears them.
        mBuilder.setAutoCancel(true);
        // Per-notification lights and vibration take effect only before O; from O on, the
        // channel's settings govern.
        mBuilder.setLights(Color.CYAN, 3000, 3000);
        mBuilder.setContentIntent(getNotificationPendingIntentCompat_v2(p, false));
        if (DeviceUtil.canVibrate())
            mBuilder.setVibrate(getMessageVibrationPattern());

        Notification n = mBuilder.build();

        // The tone is played before notify, independent of channel sound, and only when the device
        // can ring and the plant is not silent.
        if(DeviceUtil.canRing() && !PreferenceUtil.isDeviceSilentOfSpecificPlant(p.getRegisterSipResult())){
            if (ring_video) {
                playMessageToneAlert();
            } else {
                playMessageToneChat();
            }
        }

        // Reusing the plant's inbox id makes this post replace that plant's previous inbox
        // notification instead of adding a new one.
        mNotificationManagerCompat.notify(p.getNotificationId() + DELTA_NOTIFICATION_ID_INBOX, n);
    }

    
    /**
     * Same flow as issueSystemNotification, but the line is keyed by the payload's cloud domain
     * and names the payload's nickname, while the title, notification id, tap intent and silence
     * check come from p. It uses the message category and chooses the tone with alertMessage.
     */
    public static void showNew_TextMessage_Notification_DifferentPlant(PushPayload pushPayload, PlantModel p, boolean alertMessage){
        NotificationManager mNotificationManager = (NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID_INBOX);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID_INBOX, CHANNEL_NAME_INBOX, NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                notificationChannel.setSound(null,null);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.canShowBadge();
                notificationChannel.setShowBadge(true);
                if(DeviceUtil.canVibrate()) {
                    notificationChannel.setVibrationPattern(getMessageVibrationPattern());
                }
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(Pelmeto.getAppContext());

        NotificationCompat.Builder mBuilder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext(), CHANNEL_ID_INBOX);
        } else {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext());
        }
        // This is the only inbox notification here filed under the message category; the others
        // use the status or call category.
        mBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        mBuilder.setSmallIcon(R.drawable.ic_note_video_door2);
        mBuilder.setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher));
        InboxStylePelmeto inboxStylePelmeto = hashMap_InboxStyle.get(pushPayload.getDomainCloudName());
        if(inboxStylePelmeto==null){
            inboxStylePelmeto = new InboxStylePelmeto();
        }
        inboxStylePelmeto.addLine(ResourcesUtil.getString(R.string.inbox_message_received_from) + " " + pushPayload.getNickname());
        mBuilder.setStyle(inboxStylePelmeto);
        hashMap_InboxStyle.put(pushPayload.getDomainCloudName(), inboxStylePelmeto);
        mBuilder.setContentText(ResourcesUtil.getString(R.string.inbox_notification_tap_to_open_app));
        mBuilder.setContentTitle(ResourcesUtil.getString(R.string.activity_home_page_title_inbox)+" - "+p.getNameOfPlant());
        mBuilder.setNumber(inboxStylePelmeto.countLine());
        mBuilder.setAutoCancel(true);
        mBuilder.setLights(Color.CYAN, 3000, 3000);
        mBuilder.setContentIntent(getNotificationPendingIntentCompat_v2(p, false));
        if (DeviceUtil.canVibrate())
            mBuilder.setVibrate(getMessageVibrationPattern());

        Notification n = mBuilder.build();

        if(DeviceUtil.canRing() && !PreferenceUtil.isDeviceSilentOfSpecificPlant(p.getRegisterSipResult())){
            if (alertMessage) {
                playMessageToneAlert();
            } else {
                playMessageToneChat();
            }
        }

        mNotificationManagerCompat.notify(p.getNotificationId() + DELTA_NOTIFICATION_ID_INBOX, n);
    }

    /**
     * Like the text message variant, but the line uses the video message string, the category is
     * status, and the tone is always the chat tone.
     */
    public static void showNew_VideoMessage_Notification_DifferentPlant(PushPayload pushPayload, PlantModel p){
        NotificationManager mNotificationManager = (NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID_INBOX);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID_INBOX, CHANNEL_NAME_INBOX, NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                notificationChannel.setSound(null,null);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.canShowBadge();
                notificationChannel.setShowBadge(true);
                if(DeviceUtil.canVibrate()) {
                    notificationChannel.setVibrationPattern(getMessageVibrationPattern());
                }
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(Pelmeto.getAppContext());

        NotificationCompat.Builder mBuilder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext(), CHANNEL_ID_INBOX);
        } else {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext());
        }
        mBuilder.setCategory(NotificationCompat.CATEGORY_STATUS);
        mBuilder.setSmallIcon(R.drawable.ic_note_video_door2);
        mBuilder.setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher));
        InboxStylePelmeto inboxStylePelmeto = hashMap_InboxStyle.get(pushPayload.getDomainCloudName());
        if(inboxStylePelmeto==null){
            inboxStylePelmeto = new InboxStylePelmeto();
        }
        inboxStylePelmeto.addLine(ResourcesUtil.getString(R.string.inbox_videomessage_received_from) + " " + pushPayload.getNickname());
        mBuilder.setStyle(inboxStylePelmeto);
        hashMap_InboxStyle.put(pushPayload.getDomainCloudName(), inboxStylePelmeto);
        mBuilder.setContentText(ResourcesUtil.getString(R.string.inbox_notification_tap_to_open_app));
        mBuilder.setContentTitle(ResourcesUtil.getString(R.string.activity_home_page_title_inbox)+" - "+p.getNameOfPlant());
        mBuilder.setNumber(inboxStylePelmeto.countLine());
        mBuilder.setAutoCancel(true);
        mBuilder.setLights(Color.CYAN, 3000, 3000);
        mBuilder.setContentIntent(getNotificationPendingIntentCompat_v2(p, false));
        if (DeviceUtil.canVibrate())
            mBuilder.setVibrate(getMessageVibrationPattern());

        Notification n = mBuilder.build();

        if(DeviceUtil.canRing() && !PreferenceUtil.isDeviceSilentOfSpecificPlant(p.getRegisterSipResult())){
            playMessageToneChat();
        }

        mNotificationManagerCompat.notify(p.getNotificationId() + DELTA_NOTIFICATION_ID_INBOX, n);
    }

    /**
     * Posts a push call from another plant into that plant's inbox notification, so the call line
     * sits among its message lines and shares the inbox id of p. Its tap intent carries the
     * incoming-call flag.
     */
    public static void show_NewCallIncomingFromDifferentPlant_NotificationTrigger(PushPayload pushPayload, PlantModel p) {
        NotificationManager mNotificationManager = (NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Unlike the other channels, this high-importance channel is built and registered on
            // every call without first looking it up.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_CALL, CHANNEL_NAME_CALL, NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.setSound(null, null);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.canShowBadge();
            notificationChannel.setShowBadge(true);
            if (DeviceUtil.canVibrate()) {
                notificationChannel.setVibrationPattern(getMessageVibrationPattern());
            }

            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(Pelmeto.getAppContext());

        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext(), CHANNEL_ID_CALL);
        } else {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext());
        }
        mBuilder.setCategory(NotificationCompat.CATEGORY_CALL);
        mBuilder.setSmallIcon(R.drawable.ic_note_video_door2);
        mBuilder.setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher));
        InboxStylePelmeto inboxStylePelmeto = hashMap_InboxStyle.get(pushPayload.getDomainCloudName());
        if(inboxStylePelmeto==null){
            inboxStylePelmeto = new InboxStylePelmeto();
        }
        inboxStylePelmeto.addLine(ResourcesUtil.getString(R.string.push_notification_call_from) + " " + pushPayload.getNickname());
        mBuilder.setStyle(inboxStylePelmeto);
        hashMap_InboxStyle.put(pushPayload.getDomainCloudName(), inboxStylePelmeto);
        mBuilder.setContentText(ResourcesUtil.getString(R.string.inbox_notification_tap_to_open_app));
        mBuilder.setContentTitle(ResourcesUtil.getString(R.string.activity_home_page_title_inbox)+" - "+p.getNameOfPlant());
        mBuilder.setNumber(inboxStylePelmeto.countLine());
        // Maximum priority and DEFAULT_ALL matter only before O; from O on, the high channel
        // importance decides how the notification is presented.
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        mBuilder.setLights(Color.CYAN, 3000, 3000);
        mBuilder.setContentIntent(getNotificationPendingIntentCompat_v2(p, true));
        if (DeviceUtil.canVibrate())
            mBuilder.setVibrate(getMessageVibrationPattern());

        Notification n = mBuilder.build();

        if(DeviceUtil.canRing() && !PreferenceUtil.isDeviceSilentOfSpecificPlant(p.getRegisterSipResult())){
            playMessageToneChat();
        }

        mNotificationManagerCompat.notify(p.getNotificationId() + DELTA_NOTIFICATION_ID_INBOX, n);
    }

    /**
     * Builds the tap action: a service intent to SipService with the launch action, the plant's
     * cloud domain and the incoming-call flag as extras.
     */
    private static PendingIntent getNotificationPendingIntentCompat_v2(PlantModel plant, boolean isIncomingCall){
        Intent i = new Intent(Pelmeto.getAppContext(), SipService.class);
        i.setAction("com.pelmeto.action.SmartLaunchHome");
        i.putExtra("EXTRA_CLOUD_DOMAIN_OF_DIFFERENT_PLANT", plant.getRegisterSipResult().getCloudDomain());
        i.putExtra("EXTRA_INTENT_FOR_CALL_FROM_PUSH", isIncomingCall);
        // The plant's notification id is the request code, so every notification of one plant
        // shares one PendingIntent. FLAG_UPDATE_CURRENT replaces its extras, so after a push-call
        // post, taps on that plant's earlier notifications also carry the call flag set to true,
        // until a later post sets it back to false.
        return PendingIntent.getService(Pelmeto.getAppContext(), plant.getNotificationId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Resolves the caller name, records the missed call in history, then chooses where to show it:
     * a system notification when the app is in the background, or when the call came from a push
     * and no call screen is active; otherwise an in-app banner with the chat tone.
     */
    public static void showMissedCallInformation(PushPayload.MissedCall missedCall, PlantModel p, boolean is_App_OnForeground, boolean inCall_Mode, boolean isCallFromPush){
        String nomeTrovato = ricercaMittente(missedCall, p);
        // History is written in every branch, before any display, and asynchronously, so the write
        // does not hold up the notification.
        Persistence.addCallHistoryRecordAsync(CallHistoryDTO.forNotificationHelper(missedCall, nomeTrovato, p));
        if (is_App_OnForeground)
        {
            // Trace: foreground, push call, not in call mode goes to the system path, which still
            // returns early if the home screen is resumed; foreground and in call mode goes to the
            // banner.
            if (isCallFromPush && !inCall_Mode)
                showNewMissedCallNotification(nomeTrovato, p);
            else
            {
                // The in-call screen gets the banner first; if it does not take it, the home
                // screen shows it.
                if(!InCallActivity.showNotification(R.drawable.ic_call_handset_missed, R.drawable.ic_call_missed, nomeTrovato)) {
                    HomeActivity.showNotification(R.drawable.ic_call_handset_missed, R.drawable.ic_call_missed, nomeTrovato);
                }
                if(DeviceUtil.canRing() && !PreferenceUtil.isDeviceSilentOfSpecificPlant(p.getRegisterSipResult()))
                    playMessageToneChat();
            }
        }
        else
            showNewMissedCallNotification(nomeTrovato, p);
    }

    /**
     * Finds the caller's name in the phone book of plant p by matching each entry's gid against
     * the call's SIP id; the first match wins.
     */
    private static String ricercaMittente(PushPayload.MissedCall missedCall, PlantModel p){
        SQLiteDatabase sqLiteDatabase = new DatabaseHelper().getRubricaDBofSpecificPlant(p);
        // A missing database, a null list or no match all fall through to the nickname fetcher, so
        // a name is always requested from one source or the other.
        if(sqLiteDatabase!=null){
            List<PhoneBookItem> phoneBookItems = new DatabaseHelper().getPhoneBookListOfSpecificRubricaPlant(sqLiteDatabase);
            if(phoneBookItems!=null) {
                for (PhoneBookItem phoneBookItem : phoneBookItems) {
                    if (phoneBookItem.getGid() == missedCall.getSipID()) {
                        return phoneBookItem.getName();
                    }
                }
            }
        }

        // Fallback lookup of a name for the SIP id through CallNicknameFetcher.
        return CallNicknameFetcher.Companion.getNameOfGidBadlyInstalled(missedCall.getSipID());
    }



    /**
     * Same decision as showMissedCallInformation: a system doorbell notification when in the
     * background or for a push outside call mode, otherwise an in-app banner plus the chat tone.
     * Nothing is recorded in history here.
     */
    public static void showDoorbellInformation(PushPayload.FuoriPorta fuoriPorta, PlantModel p, boolean isApp_OnForeground, boolean inCall_Mode, boolean isCallFromPush){
        if (isApp_OnForeground)
        {
            if (isCallFromPush && !inCall_Mode){
                show_Doorbell_NotificationTrigger(fuoriPorta, p);
            } else
            {
                // An empty doorbell message is replaced by the default doorbell string; a
                // non-empty one is shown as sent.
                if(!InCallActivity.showNotification(R.drawable.ic_doorbell, R.drawable.ic_check_ok, fuoriPorta.getMsg().isEmpty() ? ResourcesUtil.getString(R.string.push_notification_door_bell) : fuoriPorta.getMsg())) {
                    HomeActivity.showNotification(R.drawable.ic_doorbell, R.drawable.ic_check_ok, fuoriPorta.getMsg().isEmpty() ? ResourcesUtil.getString(R.string.push_notification_door_bell) : fuoriPorta.getMsg());
                }
                if(DeviceUtil.canRing() && !PreferenceUtil.isDeviceSilentOfSpecificPlant(p.getRegisterSipResult()))
                    playMessageToneChat();
            }
        }
        else
            show_Doorbell_NotificationTrigger(fuoriPorta, p);
    }
    /**
     * Appends the doorbell text to the plant's status lines and posts it on the status channel
     * under the plant's status id, titled with the plant name only, so it never replaces the inbox
     * notification.
     */
    private static void show_Doorbell_NotificationTrigger(PushPayload.FuoriPorta fuoriPorta, PlantModel p) {
        NotificationManager mNotificationManager = (NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID_STATUS);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID_STATUS, CHANNEL_NAME_STATUS, NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                notificationChannel.setSound(null,null);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.canShowBadge();
                notificationChannel.setShowBadge(true);
                if(DeviceUtil.canVibrate()) {
                    notificationChannel.setVibrationPattern(getMessageVibrationPattern());
                }

                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(Pelmeto.getAppContext());

        NotificationCompat.Builder mBuilder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext(), CHANNEL_ID_STATUS);
        } else {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext());
        }
        mBuilder.setCategory(NotificationCompat.CATEGORY_STATUS);
        mBuilder.setSmallIcon(R.drawable.ic_note_video_door2);
        mBuilder.setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher));
        // Status lines use their own map, so doorbell and settings updates are counted apart from
        // messages of the same domain.
        InboxStylePelmeto inboxStylePelmeto = hashMap_StatusStyle.get(p.getRegisterSipResult().getCloudDomain());
        if(inboxStylePelmeto==null){
            inboxStylePelmeto = new InboxStylePelmeto();
        }
        inboxStylePelmeto.addLine(fuoriPorta.getMsg().isEmpty() ? ResourcesUtil.getString(R.string.push_notification_door_bell) : fuoriPorta.getMsg());
        mBuilder.setStyle(inboxStylePelmeto);
        hashMap_StatusStyle.put(p.getRegisterSipResult().getCloudDomain(), inboxStylePelmeto);
        mBuilder.setContentText(ResourcesUtil.getString(R.string.inbox_notification_tap_to_open_app));
        mBuilder.setContentTitle(p.getNameOfPlant());
        mBuilder.setNumber(inboxStylePelmeto.countLine());
        mBuilder.setAutoCancel(true);
        mBuilder.setLights(Color.CYAN, 3000, 3000);
        mBuilder.setContentIntent(getNotificationPendingIntentCompat_v2(p, false));
        if (DeviceUtil.canVibrate())
            mBuilder.setVibrate(getMessageVibrationPattern());

        Notification n = mBuilder.build();

        if(DeviceUtil.canRing() && !PreferenceUtil.isDeviceSilentOfSpecificPlant(p.getRegisterSipResult())){
            playMessageToneChat();
        }

        mNotificationManagerCompat.notify(p.getNotificationId() + DELTA_NOTIFICATION_ID_STATUS, n);
    }




    /**
     * Cached on first use; later calls return the same Vibrator, so stopRingingCompat cancels the
     * vibration that startRingingCompat began.
     */
    private static Vibrator sVibrator = null;
    public synchronized static Vibrator getVibrator() {
        if (sVibrator == null){
            sVibrator = (Vibrator) Pelmeto.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return sVibrator;
    }

    /**
     * cancelAll removes every notification this app has posted, and new empty maps make the next
     * notification of any domain start at one line.
     */
    private static synchronized void cancelAllNotifications(){
        ((NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        hashMap_InboxStyle = new HashMap<>();
        hashMap_StatusStyle = new HashMap<>();
    }

    /**
     * Clears only the plant selected in preferences: both its inbox and status notifications and
     * both map entries for its cloud domain.
     */
    private static synchronized void cancelNotificationsOnlyAboutThisPlant() {
        MultiPlantContainer multiPlantContainer = MultiPlantContainer.Companion.getFromPreference();
        // Without a stored container or without registration data for the selected plant, there is
        // no domain to target, so everything is cleared instead.
        if (multiPlantContainer != null && multiPlantContainer.getSelectedPlant().getRegisterSipResult() != null) {
            ((NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(multiPlantContainer.getSelectedPlant().getNotificationId() + DELTA_NOTIFICATION_ID_INBOX);
            ((NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(multiPlantContainer.getSelectedPlant().getNotificationId() + DELTA_NOTIFICATION_ID_STATUS);
            hashMap_InboxStyle.remove(multiPlantContainer.getSelectedPlant().getRegisterSipResult().getCloudDomain());
            hashMap_StatusStyle.remove(multiPlantContainer.getSelectedPlant().getRegisterSipResult().getCloudDomain());
        } else {
            cancelAllNotifications();
        }
    }

    /**
     * Public entry point: true clears only the selected plant, false clears all notifications and
     * all stored lines.
     */
    public static synchronized void cancelNotifications_v2(boolean onlyThisPlant){
        if(onlyThisPlant){
            cancelNotificationsOnlyAboutThisPlant();
        } else {
            cancelAllNotifications();
        }
    }

    /**
     * Both tone entry points go through the single mPlayer, so a chat tone cuts off an alert tone
     * that is still playing, and the reverse.
     */
    public synchronized static void playMessageToneChat(){
        NotificationHelper.getInstance().playSound(getMessageToneChatUri());
    }
    public synchronized static void playMessageToneAlert(){
        NotificationHelper.getInstance().playSound(getMessageToneAlertUri());
    }

    /**
     * Sets the default streams: ring for tones and ringtone, voice call for ringback. Stream types
     * must be set before a player is prepared.
     */
    private NotificationHelper() {
        mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mRingtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mRingbackPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * mPlayer only accepts setDataSource in its idle state. A tone still playing is stopped and
     * reset here, and a finished one was already reset by onCompletion. A failed attempt is
     * logged and the player reset to idle, so the next tone can play.
     */
    private synchronized void playSound(Uri uri){
        try {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.reset();
            }

            // setDataSource is valid only in the idle state, so this line depends on the stop and
            // reset above or on onCompletion having run.
            mPlayer.setDataSource(Pelmeto.getAppContext(), uri);
            mPlayer.prepare();
            // The listener is attached before start, so even a very short tone is reset when it
            // finishes.
            mPlayer.setOnCompletionListener(this);
            mPlayer.start();

            Log.d(TAG, "Playing notification: " + uri);
        } catch (Exception e) {
            Log.e(TAG, "Could not play notification sound: " + e.getMessage());
            mPlayer.reset();
        }
    }

    /**
     * Starts the call alert for the plant returned by SipHelper. Vibration and ringing are gated
     * separately, on canVibrate and canRing, but both are skipped when that plant is silent.
     */
    synchronized public void startRingingCompat(){
        Log.d(TAG, "Start ringing...");
        try {
            RegisterSipResult ris = SipHelper.Companion.sipData_v2();
            if(DeviceUtil.canVibrate() && !PreferenceUtil.isDeviceSilentOfSpecificPlant(ris)){
                // Repeat index 1 loops the call pattern from its first on-duration: 1000 ms on,
                // 1000 ms off, until getVibrator().cancel() is called.
                getVibrator().vibrate(getCallVibratorPattern(), 1);
            }
            if(DeviceUtil.canRing() && !PreferenceUtil.isDeviceSilentOfSpecificPlant(ris)) {
                // A second start while already ringing leaves the running loop alone instead of
                // resetting it, so only one ringtone plays.
                if (!mRingtonePlayer.isPlaying()) {
                    // Switches the ringtone player to the music stream before every start,
                    // overriding the ring stream set in the constructor.
                    mRingtonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    Uri uri = getRingToneUri();
                    Log.d(TAG, "Ringtone file: " + uri);
                    mRingtonePlayer.setDataSource(Pelmeto.getAppContext(), uri);
                    mRingtonePlayer.prepare();
                    mRingtonePlayer.setLooping(true);
                    mRingtonePlayer.start();
                } else {
                    Log.d(TAG, "Already ringing...");
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable ringtone file, is only logged; a vibration
            // started above keeps running until stopRingingCompat.
            Log.e(TAG, "startRingingCompat(): " + e.getMessage());
        }
    }

    synchronized public void stopRingingCompat(){
        Log.d(TAG, "Stop ringing...");
        // reset after stop returns the player to idle, so the next startRingingCompat can set a
        // data source again.
        if (mRingtonePlayer.isPlaying()) {
            mRingtonePlayer.stop();
            mRingtonePlayer.reset();
        }
        // Vibration is always cancelled, since the condition it was started with may have changed.
        getVibrator().cancel();
    }

    /**
     * Restarts ringback from the beginning: a loop still playing is stopped and reset before the
     * source is set again.
     */
    synchronized public void startRingback()
    {
        try
        {
            if (mRingbackPlayer.isPlaying())
            {
                mRingbackPlayer.stop();
                mRingbackPlayer.reset();
            }

            mRingbackPlayer.setDataSource(Pelmeto.getAppContext(), getRingbackUri());
            // Looping is set before prepare and start, so the tone repeats from its first play
            // until stopRingback.
            mRingbackPlayer.setLooping(true);
            mRingbackPlayer.prepare();
            mRingbackPlayer.start();

            Log.d(TAG, "Ringback loop started...");
        }
        catch (Exception e)
        {
            Log.e(TAG, "Could not play ringback sound: " + e.getMessage());
        }
    }
    synchronized public void stopRingback(){
        Log.d(TAG, "Ringback loop stopped...");
        // Stops and resets only a playing loop; calling this with nothing playing only logs.
        if (mRingbackPlayer.isPlaying()) {
            mRingbackPlayer.stop();
            mRingbackPlayer.reset();
        }
    }

    /**
     * Each tone URI is parsed from a file name supplied by RingtoneUtil; the ringtone also depends
     * on the ringtone chosen in preferences.
     */
    private static synchronized Uri getMessageToneChatUri(){
        return Uri.parse(RingtoneUtil.getMessageToneChatFilename());
    }
    private static synchronized Uri getMessageToneAlertUri(){
        return Uri.parse(RingtoneUtil.getMessageToneAlertFileName());
    }
    private static synchronized Uri getRingToneUri() {
        return Uri.parse(RingtoneUtil.getRingtoneFileName(PreferenceUtil.getRingtone()));
    }
    private static synchronized Uri getRingbackUri() {
        return Uri.parse(RingtoneUtil.getRingbackFileName());
    }
    /**
     * Resets whichever player finished, but only mPlayer registers this listener; the looping
     * players never complete on their own.
     */
    public synchronized void onCompletion(MediaPlayer m) {
        m.reset();
    }


    /**
     * Adds a "smartphone list updated" line to the plant's status notification and plays the chat
     * tone; it shares the status id with doorbell and DND updates.
     */
    public static void showUpdate_Nicknames_Notification(PlantModel p){
        NotificationManager mNotificationManager = (NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID_STATUS);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID_STATUS, CHANNEL_NAME_STATUS, NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                notificationChannel.setSound(null,null);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.canShowBadge();
                notificationChannel.setShowBadge(true);
                if(DeviceUtil.canVibrate()) {
                    notificationChannel.setVibrationPattern(getMessageVibrationPattern());
                }

                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(Pelmeto.getAppContext());

        NotificationCompat.Builder mBuilder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext(), CHANNEL_ID_STATUS);
        } else {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext());
        }
        mBuilder.setCategory(NotificationCompat.CATEGORY_STATUS);
        mBuilder.setSmallIcon(R.drawable.ic_note_video_door2);
        mBuilder.setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher));
        InboxStylePelmeto inboxStylePelmeto = hashMap_StatusStyle.get(p.getRegisterSipResult().getCloudDomain());
        if(inboxStylePelmeto==null){
            inboxStylePelmeto = new InboxStylePelmeto();
        }
        inboxStylePelmeto.addLine(ResourcesUtil.getString(R.string.push_notification_smartphone_list_updated));
        mBuilder.setStyle(inboxStylePelmeto);
        hashMap_StatusStyle.put(p.getRegisterSipResult().getCloudDomain(), inboxStylePelmeto);
        mBuilder.setNumber(inboxStylePelmeto.countLine());
        mBuilder.setContentText(ResourcesUtil.getString(R.string.inbox_notification_tap_to_open_app));
        mBuilder.setContentTitle(p.getNameOfPlant());
        mBuilder.setAutoCancel(true);
        mBuilder.setLights(Color.CYAN, 3000, 3000);
        mBuilder.setContentIntent(getNotificationPendingIntentCompat_v2(p, false));
        if (DeviceUtil.canVibrate())
            mBuilder.setVibrate(getMessageVibrationPattern());

        Notification n = mBuilder.build();

        if(DeviceUtil.canRing() && !PreferenceUtil.isDeviceSilentOfSpecificPlant(p.getRegisterSipResult())){
            playMessageToneChat();
        }

        mNotificationManagerCompat.notify(p.getNotificationId() + DELTA_NOTIFICATION_ID_STATUS, n);

    }

    /**
     * Adds one status line describing a DND or video answering change. Both flags are unboxed, so
     * neither may be null.
     */
    public static void showUpdate_DND_or_Segreteria_Notification(PlantModel p, Boolean attivo, Boolean isDND) {
        NotificationManager mNotificationManager = (NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID_STATUS);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID_STATUS, CHANNEL_NAME_STATUS, NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                notificationChannel.setSound(null,null);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.canShowBadge();
                notificationChannel.setShowBadge(true);
                if(DeviceUtil.canVibrate()) {
                    notificationChannel.setVibrationPattern(getMessageVibrationPattern());
                }

                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(Pelmeto.getAppContext());

        NotificationCompat.Builder mBuilder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext(), CHANNEL_ID_STATUS);
        } else {
            mBuilder = new NotificationCompat.Builder(Pelmeto.getAppContext());
        }
        mBuilder.setCategory(NotificationCompat.CATEGORY_STATUS);
        mBuilder.setSmallIcon(R.drawable.ic_note_video_door2);
        mBuilder.setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher));
        InboxStylePelmeto inboxStylePelmeto = hashMap_StatusStyle.get(p.getRegisterSipResult().getCloudDomain());
        if(inboxStylePelmeto==null){
            inboxStylePelmeto = new InboxStylePelmeto();
        }
        // isDND selects which feature the line is about and attivo selects activated or
        // deactivated, giving four possible strings; for example, isDND false with attivo true
        // adds the video answering activated line.
        if(isDND) {
            if(attivo) {
                inboxStylePelmeto.addLine(ResourcesUtil.getString(R.string.push_notification_dnd_activated));
            } else {
                inboxStylePelmeto.addLine(ResourcesUtil.getString(R.string.push_notification_dnd_deactivated));
            }
        } else {
            if(attivo) {
                inboxStylePelmeto.addLine(ResourcesUtil.getString(R.string.push_notification_video_answering_activated));
            } else {
                inboxStylePelmeto.addLine(ResourcesUtil.getString(R.string.push_notification_video_answering_deactivated));
            }
        }
        mBuilder.setStyle(inboxStylePelmeto);
        hashMap_StatusStyle.put(p.getRegisterSipResult().getCloudDomain(), inboxStylePelmeto);
        mBuilder.setContentText(ResourcesUtil.getString(R.string.inbox_notification_tap_to_open_app));
        mBuilder.setContentTitle(p.getNameOfPlant());
        mBuilder.setNumber(inboxStylePelmeto.countLine());
        mBuilder.setAutoCancel(true);
        mBuilder.setLights(Color.CYAN, 3000, 3000);
        mBuilder.setContentIntent(getNotificationPendingIntentCompat_v2(p, false));
        if (DeviceUtil.canVibrate())
            mBuilder.setVibrate(getMessageVibrationPattern());

        Notification n = mBuilder.build();

        if(DeviceUtil.canRing() && !PreferenceUtil.isDeviceSilentOfSpecificPlant(p.getRegisterSipResult())){
            playMessageToneChat();
        }

        // Posted under the plant's status id, so this replaces the previous status notification
        // with one that lists all accumulated status lines.
        mNotificationManagerCompat.notify(p.getNotificationId() + DELTA_NOTIFICATION_ID_STATUS, n);
    }



}
