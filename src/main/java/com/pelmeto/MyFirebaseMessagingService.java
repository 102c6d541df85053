package com.pelmeto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelmeto.home.HomeActivity;
import com.pelmeto.inbox.ComposeMessageActivity;
import com.pelmeto.inbox.InboxUtil;
import com.pelmeto.inbox.NotificationHelper;
import com.pelmeto.inbox.TextMessageDTO;
import com.pelmeto.incall.InCallUtil;
import com.pelmeto.persist.HistoryEventPI;
import com.pelmeto.persist.HistoryEventPIContainer;
import com.pelmeto.persist.Persistence;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.rx.RxRegisterSip;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.PushPayload;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;
import com.pelmeto.util.multiplant.PlantModel;
import com.pelmeto.view.ConnectionType;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.pelmeto.util.UtilityKt.logdebug;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * 1000 * 60 * 10 = 600000 ms.
     */
    private static final int PERIODIC_REFRESH_INTERVAL_MILLIS = 1000 * 60 * 10; // 10 MINUTES
    private static final int ID_INFORMATIVE_NOTIFICATION = 374;
    private static final int VIDEODOOR_NEED_SYNC_FROM_PUSH = 274;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A message with a notification block is shown as an informative notification and returns
        // here, so its data map, if any, is never parsed.
        if (remoteMessage.getNotification() != null) {
            sendInformativeNotification(remoteMessage.getNotification());
            return;
        }

        // controlla se il payload è corretto?
        PushPayload payload;
        try {
            Map<String, String> data = remoteMessage.getData();
            // An empty data map is not treated as a payload. checkIfOldPush acts on it only when
            // no plant container is stored.
            if (data.isEmpty()) {
                checkIfOldPush(remoteMessage);
                return;
            } else {
                payload = new PushPayload(data);
            }
        } catch (Exception e) {
            Log.e(TAG, "Push arrivata senza payload o il payload è errato");
            e.printStackTrace();
            checkIfOldPush(remoteMessage);
            return;
        }

        // controlla se l'utente ha configurato la videoporta?
        if (!PreferenceUtil.isDeviceConfigured()) {
            return;
        }

        // controlla se PushPayload è già stata salvata nella History?
        HistoryEventPIContainer history = HistoryEventPIContainer.Companion.retrieveFromPreference();
        HistoryEventPI historyEventPI = HistoryEventPI.Companion.convertFrom(payload);

        // A push already recorded in history is ignored, so a repeated delivery of the same event
        // triggers nothing a second time.
        if (history.contain(historyEventPI)) {
            logdebug(TAG, "(msgJ) onMessageReceived(..) -> historyEventPI: isSavedInHistory() -> true (non faccio altro)");
            return;
        } else {

            logdebug(TAG, "(msgJ) onMessageReceived(..) -> historyEventPI: isSavedInHistory() -> false (salvo e agisco)");

            // distingui il tipo di PushPayload
            if (payload.isPushForNicksChanges()
                    ||
                    payload.isPushForCall()
                    ||
                    payload.isPushForNEWVoicemail()
                    ||
                    payload.isPushForDNDStatus()
                    ||
                    payload.isPushForVoicemailStatus()
            ) {
                // Only these kinds are flagged for further management. Text messages, doorbell
                // rings and missed calls are stored without the flag.
                historyEventPI.setNeedSomeManagement(true);
            }

            // salva PushPayload all'inteno dell'history
            history.addHistoryEvent(historyEventPI);

            // recupera tutte le info necessarie per la PushPayload
            HomeActivity.HomeActivityState homeActivityState = PreferenceUtil.getStateOfHomeActivity();
            boolean homeIsInBackground = (homeActivityState.equals(HomeActivity.HomeActivityState.BACKGROUND));

            ComposeMessageActivity.ComposeMessageActivityState state = PreferenceUtil.getStateOfComposeMessageActivity();
            boolean userIsComposingMessage = (state.equals(ComposeMessageActivity.ComposeMessageActivityState.FOREGROUND));

            // continua la business logic
            doNextProcess(payload, InCallUtil.isCurrentlyInCall(), homeIsInBackground, userIsComposingMessage);
        }
    }

    /**
     * Routes the push by whether its cloud domain matches the selected plant. Nothing happens when
     * no plant container is stored or no stored plant matches the domain.
     */
    private void doNextProcess(PushPayload payload, boolean isCurrentlyInCallActivity, boolean homeActivityHiddenOrClosed, boolean userIsComposingMessage) {
        MultiPlantContainer plantContainerFromPreference = MultiPlantContainer.Companion.getFromPreference();
        if (plantContainerFromPreference == null) {
            return;
        }

        // True when the push belongs to a plant other than the currently selected one.
        boolean isAdifferentPlant = !
                plantContainerFromPreference
                        .getSelectedPlant()
                        .getRegisterSipResult()
                        .getCloudDomain()
                        .equals(
                                payload
                                        .getDomainCloudName()
                        );


        // The screen is woken for every push that gets this far, before its type is known. That
        // includes pushes dropped below because no plant matches.
        svegliaSchermo();
        logdebug(TAG, "(msgJ) doNextProcess(..) ->\n isCurrentlyInCallActivity: " + isCurrentlyInCallActivity +
                "\n homeIsInBackground: " + homeActivityHiddenOrClosed +
                "\n userIsComposingMessage: " + userIsComposingMessage +
                "\n isAdifferentPlant: " + isAdifferentPlant
        );

        // trova il plantModel relativo alla pushPayload
        PlantModel plantModelRelativoAllaPushPayload = plantContainerFromPreference.retrievePlant(payload.getDomainCloudName());

        if (isAdifferentPlant) {

            if (plantModelRelativoAllaPushPayload == null) {
                return;
            }

            if (payload.isPushForCall()) {
                // A call from another plant registers SIP straight away only when home is in the
                // background, no message is being composed and no call is active. Otherwise it
                // only raises a notification.
                if (homeActivityHiddenOrClosed && !userIsComposingMessage && !isCurrentlyInCallActivity) {
                    connectToPI(payload, plantContainerFromPreference);

                } else {
                    InboxUtil.onNew_CallIncoming_FromDifferentPlant_NotificationTrigger(payload, plantModelRelativoAllaPushPayload);
                }
            } else if (payload.isPushForTextMessage()) {
                mostra_TextMessage_Notification(payload, plantModelRelativoAllaPushPayload, true);

            } else if (payload.isPushForDNDStatus() || payload.isPushForVoicemailStatus()) {
                // The second argument is the on/off state of whichever status this push carries.
                // The third tells whether that status is DND or voicemail.
                InboxUtil.updateDNDorSegreteriaNotificationTrigger(
                        plantModelRelativoAllaPushPayload,

                        payload.isPushForDNDStatus() ?
                                payload.isStatusOfDND_On()
                                :
                                payload.isStatusOfVoicemail_On(),

                        payload.isPushForDNDStatus()
                );

            } else if (payload.isPushForNicksChanges()) {
                InboxUtil.updateNicknamesNotificationTrigger(plantModelRelativoAllaPushPayload);

            } else if (payload.isPushForNEWVoicemail()) {
                InboxUtil.onNewVideoMessage_FromDifferentPlant_NotificationTrigger(payload, plantModelRelativoAllaPushPayload);

            } else if (payload.isPushForFuoriPorta()) {
                // impianto differente
                InboxUtil.onDoorbellRing(payload.getFuoriPorta(), plantModelRelativoAllaPushPayload, false, isCurrentlyInCallActivity, homeActivityHiddenOrClosed);

            } else if (payload.isPushForMissedCall()) {
                // impianto differente
                InboxUtil.onNewMissedCallNotificationTrigger_v2(payload.getMissedCall(), plantModelRelativoAllaPushPayload, false, isCurrentlyInCallActivity, homeActivityHiddenOrClosed);
            }

        } else {

            if (plantModelRelativoAllaPushPayload == null) {
                return;
            }

            // For the selected plant, SIP registration starts for every push type, before any
            // notification is shown.
            connectToPI(payload, plantContainerFromPreference);

            if (payload.isPushForTextMessage()) {
                mostra_TextMessage_Notification(payload, plantModelRelativoAllaPushPayload, false);

            } else if (payload.isPushForFuoriPorta()) {
                // impianto corrente
                InboxUtil.onDoorbellRing(payload.getFuoriPorta(), plantModelRelativoAllaPushPayload, true, isCurrentlyInCallActivity, homeActivityHiddenOrClosed);

            } else if (payload.isPushForMissedCall()) {
                // impianto corrente
                InboxUtil.onNewMissedCallNotificationTrigger_v2(payload.getMissedCall(), plantModelRelativoAllaPushPayload, true, isCurrentlyInCallActivity, homeActivityHiddenOrClosed);
            }

        }
    }

    private void connectToPI(
            PushPayload payload,
            MultiPlantContainer plantContainer
    ) {
        logdebug(TAG, "(msgJ) connectToPI(..)");

        PlantModel plantModelRelativoAllaPushPayload =
                plantContainer.retrievePlant(payload.getDomainCloudName());

        if (plantModelRelativoAllaPushPayload == null) {
            return;
        }

        // The plant is marked active and persisted before registration starts, whether or not the
        // registration succeeds.
        plantContainer.addOrUpdateToActivePlantList(plantModelRelativoAllaPushPayload, true);
        MultiPlantContainer.Companion.saveToPreference(plantContainer);

        // Registration runs on a new thread and its result is delivered on the main thread. Only
        // success changes the stored connection preferences.
        RxRegisterSip.makeObservable(
                this,
                plantModelRelativoAllaPushPayload, true
        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<RegisterSipResult>() {
                    @Override
                    public void onSuccess(RegisterSipResult registerSipResult) {

                        logdebug(TAG, "SIP registration success");

                        PreferenceUtil.setChangeMode(true);
                        PreferenceUtil.setLastConnectionMode(ConnectionType.Cloud);
                    }

                    @Override
                    public void onError(Throwable error) {
                        logdebug(TAG, "SIP registration fail");
                    }
                });
    }

    private void mostra_TextMessage_Notification(PushPayload payload, PlantModel plantModelRelativoAllaPushPayload, boolean isDifferentPlant) {
        logdebug(TAG, "(msgJ) mostra_TextMessage_Notification(..)");

        TextMessageDTO textMessageDTO = TextMessageDTO.from(payload);
        Persistence.addOrUpdateTextMessageAsync(textMessageDTO);

        if (isDifferentPlant) {
            logdebug(TAG, "(msgJ) mostra_TextMessage_Notification(..) -> impianto differente");

            // "black".equals(...) does not throw on a null panda value; a missing value counts as
            // false.
            InboxUtil.onNewTextMessage_FromDifferentPlant_NotificationTrigger(payload, plantModelRelativoAllaPushPayload, "black".equals(payload.getPanda()));

        } else {
            logdebug(TAG, "(msgJ) mostra_TextMessage_Notification(..) -> impianto preselezionato");

            InboxUtil.onNewMessageNotificationTrigger(textMessageDTO.getFrom(), "black".equals(payload.getPanda()), plantModelRelativoAllaPushPayload);

        }
    }

    /**
     * Raises the update notification only when no plant container is stored and the data is empty
     * or has no "domain-name" key. In every other case it does nothing.
     */
    private void checkIfOldPush(RemoteMessage remoteMessage) {
        logdebug(TAG, "checkIfOldPush(..)");
        MultiPlantContainer plantContainerFromPreference = MultiPlantContainer.Companion.getFromPreference();

        // push vecchia che porta al riconfigura...
        boolean isOldPushWithoutPayloadForSplashActivity =
                plantContainerFromPreference == null
                        &&
                        (
                                remoteMessage
                                        .getData()
                                        .isEmpty()
                                        ||
                                        !remoteMessage.getData().containsKey("domain-name")
                        );
        if (isOldPushWithoutPayloadForSplashActivity) {
            Intent i = new Intent(this, SplashActivity.class);
            // NEW_TASK is required to start an activity from a service context. CLEAR_TASK
            // discards any existing task stack, so the splash screen starts fresh.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // devo lanciare una notifica per aggiornare l'app
            needUpdateNotification(i);
        }
    }

    /**
     * The "Call" channel is created only when absent, so an existing channel keeps the settings it
     * already has.
     */
    private void needUpdateNotification(Intent intent) {

        logdebug(TAG, "needUpdateNotification(..)");
        String channelId = "Call";
        String channelName = "Call";
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            if (mNotificationManager != null) {

                NotificationChannel mChannel = mNotificationManager.getNotificationChannel(channelId);

                if (mChannel == null) {
                    mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setVibrationPattern(NotificationHelper.getMessageVibrationPattern());
                    mChannel.enableVibration(true);
                    mChannel.setShowBadge(true);
                    mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes a later call replace the extras of any
        // pending intent already held under that code.
        PendingIntent pendingIntent = PendingIntent.getActivity(Pelmeto.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(Notification.PRIORITY_HIGH)

                .setFullScreenIntent(pendingIntent, true)
                .setSmallIcon(R.drawable.ic_note_video_door2)
                .setContentText(ResourcesUtil.getString(R.string.videodoor_click_for_sync))
                .setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher))
                .setTicker(getString(R.string.app_name));

        if (mNotificationManager != null) {
            // The fixed ID means repeated old-format pushes replace one notification instead of
            // stacking.
            mNotificationManager.notify(VIDEODOOR_NEED_SYNC_FROM_PUSH, mBuilder.build());
        }


    }

    /**
     * Sends one explicit copy of the intent to each matching receiver; nothing is sent when none
     * match. From Android 8 most implicit broadcasts no longer reach manifest-registered
     * receivers, so each copy names its component.
     */
    public static void sendImplicitBroadcast(Context ctxt, Intent i) {
        PackageManager pm = ctxt.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

        for (ResolveInfo resolveInfo : matches) {
            Intent explicit = new Intent(i);
            ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

            explicit.setComponent(cn);
            ctxt.sendBroadcast(explicit);
        }
    }

    /**
     * @param token The token used for sending messages to this application instance. This method
     *              is called the first time a token is generated and any time a token is
     *              updated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(token);
    }

    @SuppressWarnings("Unused.")
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Shows nothing when the body is null. A null or empty title falls back to the app name.
     */
    private void sendInformativeNotification(RemoteMessage.Notification notification) {
        logdebug(TAG, "sendInformativeNotification(..)");

        String title = notification.getTitle();
        String text = notification.getBody();
        Uri imageUrl = notification.getImageUrl();

        if (text == null) {
            return;
        }
        title = ((title == null) || title.isEmpty()) ? getString(R.string.app_name) : title;

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 374 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_note_video_door2)
                        .setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher))
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentTitle(title)
                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


        // The image download blocks until it finishes or fails. On failure the big-text style set
        // above is kept.
        if (imageUrl != null) {
            String imagePath = imageUrl.toString();
            Bitmap bitmap = getBitmapfromUrl(imagePath);
            if (bitmap != null) {
                // BigPictureStyle replaces the BigTextStyle set earlier. bigLargeIcon(null) hides
                // the large icon while the notification is expanded.
                notificationBuilder
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)/*Notification with Image*/
                                .bigLargeIcon((Bitmap) null))
                        .setLargeIcon(bitmap); // sostituisce l'icona con l'immagine appena scaricata
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is built on every call. Creating it again under the same ID does not
            // change the importance an existing channel already has.
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);

            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 374 makes each informative push replace the previous one.
        notificationManager.notify(ID_INFORMATIVE_NOTIFICATION /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Returns null on any exception. BitmapFactory.decodeStream also returns null when the data
     * cannot be decoded.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error in getting notification image: " + e.getLocalizedMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The wake lock is acquired with a timeout, so the system releases it by itself when the time
     * runs out.
     */
    private void svegliaSchermo() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock cpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "videodoor:MyWakelockTag");
        // 599990 ms is 10 ms less than the 600000 ms ten-minute interval above.
        final int millisMaggioreDiUnaInteroPush = 599990;
        cpuWakeLock.acquire(millisMaggioreDiUnaInteroPush);

    }
}
