/*
 * Runs a start-only Android service that keeps the SIP stack's process in the foreground with a
 * status notification and turns action-tagged intents into work. The static helpers build intents
 * with a fixed action string and pass them to startService or startForegroundService.
 * onStartCommand then dispatches on that action to a registration refresh, the incoming-call UI,
 * alarm scheduling, database setup, notification updates or a home-screen relaunch. A periodic
 * refresh is a chain of exact alarms: each refresh the alarm fires arms the next alarm while
 * mPeriodicRegistrar is true. On Android 10 and later, when the home screen is not in front, an
 * incoming call is shown through a high-priority full-screen notification plus a screen wake lock,
 * which removeNotification later tears down. The sendBcast helpers and updateCallInfoUI only send
 * broadcasts through BroadcastFacility and never start the service.
 */
package com.pelmeto.comm;

import static com.pelmeto.util.UtilityKt.logdebug;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.SplashActivity;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.inbox.ComposeMessageActivity;
import com.pelmeto.inbox.NotificationHelper;
import com.pelmeto.incall.CallNicknameFetcher;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.incall.InCallUtil;
import com.pelmeto.linphone.LinphoneManager;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.sql.DatabaseManager;
import com.pelmeto.util.BroadcastFacility;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.FileUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.util.RingtoneUtil;
import com.pelmeto.util.multiplant.MultiPlantContainer;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;

/**
 * Each command is handled on the main thread in onStartCommand. State such as mPeriodicRegistrar
 * and mTimesTry lives only in the current instance and starts over if the system recreates the
 * service.
 */
public class SipService extends Service {

  /**
   * Serves as both the channel id and its user-visible name for the muted status channel. Android
   * identifies channels by id, so changing this creates a new channel instead of renaming the old
   * one.
   */
  public static final String NOTIFICATION_CHANNEL_NAME = "Service status";
  /**
   * Channel id and name for incoming-call notifications. removeNotification deletes this channel,
   * so QNotification creates it again with IMPORTANCE_HIGH on the next call.
   */
  public static final String NOTIFICATION_CHANNEL_NAME_CALL = "Call";


  private static final int FOREGROUND_NOTIFY_UID = 4675;
  /**
   * One above the status id, so the call notification is posted alongside the foreground status
   * notification instead of replacing it.
   */
  private static final int FOREGROUND_NOTIFY_UIDCALL = FOREGROUND_NOTIFY_UID + 1;


  /**
   * Shared by schedule and cancel. Together with the same component and action, it makes both
   * build a matching PendingIntent, so cancel removes the alarm that schedule set.
   */
  private static final int PERIODIC_REFRESH_REQUEST_CODE = 2;
  /**
   * 10 * 60 * 1000 = 600000 ms, so while the chain runs a refresh fires every ten minutes.
   */
  private static final int PERIODIC_REFRESH_INTERVAL_MILLIS = 10 * 60 * 1000;

  private static final String TAG = "SipService";
  /**
   * Static so that the static removeNotification can release the lock taken by
   * wakePleaseAndroid10. Each new incoming call replaces this reference with a fresh lock.
   */
  private static PowerManager.WakeLock sCallWakeLock;
  /**
   * Set only once onCreate gets past Linphone initialisation. unregisterNetworkChanges copes with
   * a receiver that was never registered.
   */
  private BroadcastReceiver mNetworkReceiver;
  /**
   * Snapshot of the Linphone singleton taken at construction. onStartCommand takes it again on
   * every command, and refreshSipRegistration checks it for null before use.
   */
  private LinphoneManager mLpManager = LinphoneManager.getInstance();
  /**
   * True between a PeriodicRefresh command and a PeriodicRefreshCancel command.
   * refreshSipRegistration reads it to decide whether to arm the next alarm.
   */
  private boolean mPeriodicRegistrar = false;
  /**
   * Counts the delayed registration-sync retries posted from getForegroundNotification, which
   * allows at most one per service instance.
   */
  private int mTimesTry = 0;

  {
    // Runs on every construction, after the field initialisers written above it, and publishes the
    // current Linphone singleton to the app-wide field.
    Pelmeto.lpman = LinphoneManager.getInstance();
  }

  public interface OnDeleteAccountFromSipService {
    void onFinishDeleteAccount();
  }

  /**
   * From Android O a background app must use startForegroundService, which obliges the service to
   * call startForeground within a few seconds. onCreate does that before anything else.
   */
  public static void registerConfiguredDevice() {
    Intent intentService = new Intent(Pelmeto.getAppContext(), SipService.class);
    intentService.setAction("com.pelmeto.action.SipRegistrationRefresh");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Pelmeto.getAppContext().startForegroundService(intentService);
    } else {
      Pelmeto.getAppContext().startService(intentService);
    }
  }


  /**
   * The flag travels in the extra, and startActivityIncomingCall copies it into the InCallActivity
   * intent.
   */
  public static void startActivityOnIncomingCallReceived(boolean stopPreview) {
    Intent intentService = new Intent(Pelmeto.getAppContext(), SipService.class);
    intentService.setAction("com.pelmeto.action.SipIncomingCallShowActivity");
    intentService.putExtra("com.pelmeto.action.SipIncomingCallShowActivity#StopPreview", stopPreview);
    Pelmeto.getAppContext().startService(intentService);
  }


  /**
   * Starts the alarm chain: onStartCommand sets mPeriodicRegistrar and arms the first alarm ten
   * minutes out.
   */
  public static void scheduleRegisterTask() {
    Intent intentService = new Intent(Pelmeto.getAppContext(), SipService.class);
    intentService.setAction("com.pelmeto.action.PeriodicRefresh");
    Pelmeto.getAppContext().startService(intentService);
  }

  /**
   * Clears mPeriodicRegistrar and cancels the pending alarm, so the chain triggers no further
   * refresh.
   */
  public static void stopRegisterTask() {
    Intent intentService = new Intent(Pelmeto.getAppContext(), SipService.class);
    intentService.setAction("com.pelmeto.action.PeriodicRefreshCancel");
    Pelmeto.getAppContext().startService(intentService);
  }


  public static void sendBcastDndStatusMessage(boolean enabled) {
    Intent intent = new Intent("com.pelmeto.action.DndStatus");
    intent.putExtra("com.pelmeto.action.DndStatus#Enabled", enabled);
    BroadcastFacility.Companion.broadcast(intent);
  }

  /**
   * Sent by relaunchHomeOnNewPlant when no call is active, before the home screen switches plant.
   */
  public static void sendBcastStopCCTVbeforeSwitchingPlantFromPush(){
    Intent intent = new Intent("com.pelmeto.action.ForceStopCCTVorVideoMess");
    BroadcastFacility.Companion.broadcast(intent);
  }

  /**
   * Sent by relaunchHomeOnNewPlant in place of the CCTV stop when a call is in progress.
   */
  public static void sendBcastBusyOrTerminateToCallbeforeSwitchingPlantFromPush(){
    Intent intent = new Intent("com.pelmeto.action.ForceEndOrBusyCurrentCall");
    BroadcastFacility.Companion.broadcast(intent);
  }

  public static void sendBcastVoicemailStatusMessage(boolean enabled) {
    Intent intent = new Intent("com.pelmeto.action.VoiceMailStatus");
    intent.putExtra("com.pelmeto.action.VoiceMailStatus#Enabled", enabled);
    BroadcastFacility.Companion.broadcast(intent);
  }

  /**
   * Sends one registration state two ways. A service command rewrites the foreground notification
   * text, and a broadcast carries the same boolean to any listener.
   */
  public static void updateForegroundNotificationState(boolean registrationStatus) {
    logdebug(TAG, "updateForegroundNotificationState(..) -> registration is: " + registrationStatus);

    Intent intent = new Intent(Pelmeto.getAppContext(), SipService.class);
    intent.setAction("com.pelmeto.action.FgRegistrationStateUpdate");
    intent.putExtra("com.pelmeto.action.FgRegistrationStateUpdate#RegistrationOk", registrationStatus);
    Pelmeto.getAppContext().startService(intent);

    Intent intentToHomeActivity = new Intent("com.pelmeto.action.NotifyStateForegroundNotification");
    intentToHomeActivity.putExtra("com.pelmeto.action.ForegroundNotificationState", registrationStatus);

    BroadcastFacility.Companion.broadcast(intentToHomeActivity);
  }


  /**
   * Follows the same start pattern as registerConfiguredDevice, with API level 26 checked here.
   * The service then initialises the database from the selected plant's SIP data.
   */
  public static void initDatabase() {
    Log.e(TAG, "Service initDatabase");
    Intent intentService = new Intent(Pelmeto.getAppContext(), SipService.class);
    intentService.setAction("com.pelmeto.action.InitializeDatabaseManager");
    if (Build.VERSION.SDK_INT >= 26) {
      Pelmeto.getAppContext().startForegroundService(intentService);
    } else {
      Pelmeto.getAppContext().startService(intentService);
    }
  }
  @Override
  public IBinder onBind(Intent intent) {
    // Any bindService attempt reaches this exception, because the service only handles start
    // commands.
    throw new UnsupportedOperationException("Not yet implemented");
  }



  @Override
  public void onCreate() {
    super.onCreate();

    logdebug(TAG, "onCreate()");


      // Going foreground comes first, ahead of the Linphone setup, so a startForegroundService
      // call is honoured even when that setup returns early. Below O an empty Notification with id
      // 1 is used.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
          oreoNotification();
      }else {
          startForeground(1, new Notification());
      }
      logdebug(TAG, "onCreate() -> initializeLinphoneManager");


      MultiPlantContainer multiPlantContainer = MultiPlantContainer.Companion.getFromPreference();
    // Without a stored container holding at least one active plant there is nothing to register.
    // The method then returns with the service already foreground but with no network receiver and
    // no status notification update.
    if (multiPlantContainer != null && !multiPlantContainer.getActivePlantList().isEmpty()) {
      try {
        LinphoneManager.init_v2(getApplicationContext(), SipHelper.Companion.sipData_v2());
      } catch (Exception ex) {
        // If init throws, the trace is printed and onCreate stops here too.
        ex.printStackTrace();
        return;
      }
    } else {
      return;
    }

      Log.d(TAG, "Service created");


      try {
          // The null check keeps this instance from registering a second receiver.
          if(mNetworkReceiver == null) {
            mNetworkReceiver = new VideoDoorIpBcastReceiver();
            registerNetworkBroadcastForNougat();
          }
      } catch (NullPointerException e) {
          Log.d(TAG, "Error register Broadcast");
      }
      // On O and later this posts the same status notification again, already shown at the top of
      // onCreate. Below O it replaces the empty placeholder with a full status notification under
      // FOREGROUND_NOTIFY_UID.
      startServiceForeground();
  }


  private void  registerNetworkBroadcastForNougat() {
      // Both branches register the same CONNECTIVITY_ACTION filter. Below M neither branch runs,
      // so no receiver is registered there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
          registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      }

  }


  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The system passes a null intent when it restarts a sticky service it had killed, and nothing
    // is dispatched in that case.
    if (intent == null) {
      return Service.START_STICKY;
    }

    Log.d("Pelmeto", "SipService: onStartCommand(..) intent=" + intent);
    // Linphone may have been started (onCreate's init_v2 or elsewhere) after this service was built.
    mLpManager = LinphoneManager.getInstance();

    String action = intent.getAction();
    // Actions are matched with equals against fixed strings. An unknown action, or DeregisterSip,
    // does no work and still returns START_STICKY.
    if ("com.pelmeto.action.SipRegistrationRefresh".equals(action)) {
      refreshSipRegistration();

    } else if ("com.pelmeto.action.SipIncomingCallShowActivity".equals(action)) {

    	final boolean isRequiredActivityFinish = intent.getBooleanExtra("com.pelmeto.action.SipIncomingCallShowActivity#StopPreview", false);
      startActivityIncomingCall(isRequiredActivityFinish);

    } else if ("com.pelmeto.action.PeriodicRefresh".equals(action)) {
        // The flag is set before scheduling, so the refresh the alarm later triggers keeps the
        // chain going.
        mPeriodicRegistrar = true;
        scheduleSipRegistrationRefresh();
    } else if ("com.pelmeto.action.PeriodicRefreshCancel".equals(action)) {
        mPeriodicRegistrar = false;
        cancelSipRegistrationRefresh();
    } else if ("com.pelmeto.action.InitializeDatabaseManager".equals(action)) {
      initializeDatabaseManager(SipHelper.Companion.sipData_v2());
    } else if ("com.pelmeto.action.DeregisterSip".equals(action)) {
      // nothing to do for deregistration here
    } else if ("com.pelmeto.action.FgRegistrationStateUpdate".equals(action)) {
      updateFGRegistrationState(intent.getBooleanExtra("com.pelmeto.action.FgRegistrationStateUpdate#RegistrationOk", false));
    } else if ("com.pelmeto.action.SmartLaunchHome".equals(action)) {
      String cloudDomainOfNewPlant = intent.getStringExtra("EXTRA_CLOUD_DOMAIN_OF_DIFFERENT_PLANT");
      MultiPlantContainer container = MultiPlantContainer.Companion.getFromPreference();
      // && binds tighter than ||. The home UI is reused when no domain was passed or when it
      // equals the selected plant's cloud domain. Example: domain "a" with selected "a" reuses the
      // UI, while domain "a" with selected "b", or with no stored container, relaunches on the new
      // plant.
      if (cloudDomainOfNewPlant == null || container != null && cloudDomainOfNewPlant.equals(container.getSelectedPlant().getRegisterSipResult().getCloudDomain())) {
        smartLaunchOrRelaunchHomeUI();
      } else {
        boolean callFromPush = intent.getBooleanExtra("EXTRA_INTENT_FOR_CALL_FROM_PUSH", false);
        relaunchHomeOnNewPlant(cloudDomainOfNewPlant, callFromPush);
      }
    }

    return Service.START_STICKY;
  }

  private void refreshSipRegistration() {
    // The next alarm is armed before the refresh runs, so the chain survives a refresh that
    // throws.
    if (mPeriodicRegistrar) {
      scheduleSipRegistrationRefresh();
    }
	    // Skipped until the device is configured, though the alarm above is still armed in that
	    // case.
	    if (PreferenceUtil.isDeviceConfigured()) {
    if (mLpManager != null) {
      mLpManager.refreshSipRegistration();
			}
		}
  }

  private void initializeDatabaseManager(RegisterSipResult registerSipResult) {
    if (registerSipResult != null) {
      Log.d(TAG, "Initializing database manager...");

      // The database is initialised only when both the main database and the voicemail database
      // exist for this plant. Otherwise nothing happens and nothing is logged.
      if( FileUtil.hasDatabaseForMultiPlant(registerSipResult) ) {
        if( FileUtil.hasVoicemailDatabaseForMultiPlant(registerSipResult) ) {
          DatabaseManager.init(registerSipResult);
        }
      }

    } else {
      Log.d(TAG, "Initializing database manager... <-- ANNULLATO -> registerSipResult == null");
    }
  }
  private void startActivityIncomingCall(boolean stopPreviewOnStartActivity) {
    Log.d(TAG, "Starting incoming call UI...");

    Intent activityIntent = new Intent(getApplicationContext(), InCallActivity.class);
    activityIntent.putExtra("com.pelmeto.action.SipIncomingCallShowActivity#StopPreview", stopPreviewOnStartActivity);

    boolean homeInForeground = PreferenceUtil.getStateOfHomeActivity().equals(HomeActivity.HomeActivityState.FOREGROUND);

    // With the home screen in front, the call UI opens on top of it. Otherwise CLEAR_TASK wipes
    // the existing task so the call UI starts alone.
    if(homeInForeground) {
      activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    } else {
      activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    // From Android 10 a background service can't start activities: use a full screen notification
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !homeInForeground) {
      Log.d(TAG, "Starting incoming call UI...  Android 10");

      // The screen is woken before posting so the full-screen intent appears on a lit display.
      wakePleaseAndroid10();
      QNotification(activityIntent);
    }else {
      Log.d(TAG, "Starting incoming call UI... pre Android 10");
      // A direct start is used on earlier versions, and on any version while the home screen is in
      // front.
      startActivity(activityIntent);
    }
  }


    private static synchronized Uri getRingToneUri() {
      return Uri.parse(RingtoneUtil.getRingtoneFileName(PreferenceUtil.getRingtone()));
    }

    private void QNotification(Intent intent){
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel nc;
                // The channel is created only if it is missing. Android keeps a channel's
                // importance and vibration once it exists, so changes here take effect only after
                // the channel is deleted, as removeNotification does.
                nc = nm.getNotificationChannel(NOTIFICATION_CHANNEL_NAME_CALL);
                if (nc == null) {

                    // IMPORTANCE_HIGH is what lets the notification pop up and launch its
                    // full-screen intent.
                    nc = new NotificationChannel(NOTIFICATION_CHANNEL_NAME_CALL, NOTIFICATION_CHANNEL_NAME_CALL, NotificationManager.IMPORTANCE_HIGH);

                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    Log.d(TAG, "Ringtone file: " + Uri.parse("android.resource://com.pelmeto.videodoorip/"
                            + RingtoneUtil.getRingtoneFileName(PreferenceUtil.getRingtone())));
                    nc.setVibrationPattern(NotificationHelper.getMessageVibrationPattern());
                    nc.enableVibration(true);
                    nc.setShowBadge(true);
                    nm.createNotificationChannel(nc);
                }
            }

            // MAIN and LAUNCHER are added to the intent built in startActivityIncomingCall, which
            // keeps its extra and flags.
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for InCallActivity
            // and overwrites its extras, so the latest StopPreview value wins.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    Pelmeto.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            StringBuilder notificationTextBuilder = new StringBuilder();
            notificationTextBuilder.append(ResourcesUtil.getString(R.string.running_call));

            // With a caller name X the text reads "<running call text> - X". With an empty name it
            // is the running-call text alone.
            String nameCall = getNameCurrentCall();
            if (!nameCall.isEmpty()) {
                notificationTextBuilder.append(" - ")
                        .append(nameCall);
            }


            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_NAME_CALL);
            builder.setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentTitle(getString(R.string.app_name))
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setFullScreenIntent(pendingIntent,true)
                    .setSmallIcon(R.drawable.ic_note_video_door2)
                    .setContentText(notificationTextBuilder.toString())
                    .setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher))
                    .setTicker(getString(R.string.app_name));
            // Posted under FOREGROUND_NOTIFY_UIDCALL, so a new call replaces the previous call
            // notification and leaves the status notification alone.
            nm.notify(FOREGROUND_NOTIFY_UIDCALL, builder.build());
        }
    }

    /**
     * Ends the Android 10+ call path. Deleting the call channel dismisses its notification and
     * makes QNotification rebuild the channel next time, and then the wake lock is released if
     * still held.
     */
    public static void removeNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) Pelmeto.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.deleteNotificationChannel(NOTIFICATION_CHANNEL_NAME_CALL);
            }
        }
        // isHeld keeps the code from releasing a lock that its timeout has already freed, since an
        // extra release throws.
        if (sCallWakeLock != null && sCallWakeLock.isHeld()) {
            sCallWakeLock.release();
        }
    }

  /**
   * Returns an empty string when no name is found. Any exception on the way is logged and also
   * yields an empty string, so callers need only the isEmpty check.
   */
  public String getNameCurrentCall(){
    String nameVisitor ="";
    try {
        LinphoneCall call = mLpManager.getLinphoneCore().getCurrentCall();
        RegisterSipResult registerSipResult = SipHelper.Companion.sipData_v2();


      // Direction is coded 2 for outgoing and 1 otherwise. Outgoing calls for which
      // InCallUtil.isCallFromP holds use huntNicknameForOutgoingOrPortineria, and all others use
      // huntNickname.
      int direction = call.getDirection() == CallDirection.Outgoing ? 2 : 1;
      if (call != null && registerSipResult != null) {

        CallNicknameFetcher callNicknameFetcher = new CallNicknameFetcher(call);
        nameVisitor = direction == 2 && InCallUtil.isCallFromP(call) ? callNicknameFetcher.huntNicknameForOutgoingOrPortineria(registerSipResult) : callNicknameFetcher.huntNickname(registerSipResult);
      }


    } catch (Exception e) {
        logdebug(TAG, Log.getStackTraceString(e));
        return "";
    }
     return nameVisitor;
  }



  /**
   * Any pending refresh alarm is cancelled before a new one is set. Only one alarm is ever
   * outstanding, and repeated PeriodicRefresh commands just push its time later.
   */
  private void scheduleSipRegistrationRefresh() {
    Log.d(TAG, "Scheduling SIP registration refresh in " + PERIODIC_REFRESH_INTERVAL_MILLIS + " millis");

    Intent refreshIntent = new Intent(getApplicationContext(), SipService.class);
    refreshIntent.setAction("com.pelmeto.action.SipRegistrationRefresh");

    PendingIntent pendingRefresh = PendingIntent.getService(this,
        PERIODIC_REFRESH_REQUEST_CODE, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // Wall-clock time is used because the alarm type is RTC_WAKEUP. For example, a call at
    // 12:00:00 sets the alarm for 12:10:00, and it wakes the device.
    long triggerAtMillis = System.currentTimeMillis() + PERIODIC_REFRESH_INTERVAL_MILLIS;

    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    am.cancel(pendingRefresh);

    // From M, setExactAndAllowWhileIdle lets the alarm fire during Doze, and plain setExact covers
    // earlier releases.
    if (DeviceUtil.isMarshmallowOrLater()) {
      am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingRefresh);
    } else {
      am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingRefresh);
    }
  }

  private void wakePleaseAndroid10(){
      logdebug(TAG, "wakePleaseAndroid10()");
      // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired,
      // not just keeps the CPU running.
      int wakeLockFlags = PowerManager.FULL_WAKE_LOCK |
              PowerManager.ACQUIRE_CAUSES_WAKEUP;
      PowerManager pM = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
      if (pM != null){
          // A new lock object replaces the static reference on each call. A lock still held from
          // an earlier call is left to its own timeout.
          sCallWakeLock = pM.newWakeLock(wakeLockFlags, "videodoor:MyWakelockTag");
          // Timeout of 599990 ms, just under 10 minutes. removeNotification releases it when the
          // call ends, or the timeout does.
          sCallWakeLock.acquire(599990L);

      }

  }

  private void cancelSipRegistrationRefresh() {
    Log.d(TAG, "Canceling scheduled periodic SIP registration");

    Intent refreshIntent = new Intent(getApplicationContext(), SipService.class);
    refreshIntent.setAction("com.pelmeto.action.SipRegistrationRefresh");

    // Must match the PendingIntent from scheduleSipRegistrationRefresh: same class, action and
    // request code. Extras are not compared, so the match holds.
    PendingIntent pendingRefresh = PendingIntent.getService(this,
            PERIODIC_REFRESH_REQUEST_CODE, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingRefresh);
  }

  private void updateFGRegistrationState(boolean isOk) {
    Log.d(TAG, "Updating registration status: " + (isOk ? "Registered" : "Not registered"));

    // Posted under FOREGROUND_NOTIFY_UID, the id used for startForeground, so the status text is
    // replaced in place.
    Notification.Builder fgNotification = getForegroundNotification(isOk);
    fgNotification.setSmallIcon(R.drawable.ic_note_video_door2);
    fgNotification.setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher));

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      NotificationChannel nc;
      nc = new NotificationChannel(NOTIFICATION_CHANNEL_NAME,NOTIFICATION_CHANNEL_NAME,NotificationManager.IMPORTANCE_DEFAULT);
      fgNotification.setChannelId(NOTIFICATION_CHANNEL_NAME);
      nc.setVibrationPattern(new long[]{ 0 });
      nc.enableVibration(true);
      nc.setShowBadge(false);
      notificationManager.createNotificationChannel(nc);
    }

    if(notificationManager != null) {
      notificationManager.notify(FOREGROUND_NOTIFY_UID, fgNotification.build());
    }

  }

  /**
   * On O and later this reuses oreoNotification. Below O it builds the status notification here
   * with the not-registered text, which updateFGRegistrationState later replaces.
   */
  private void startServiceForeground(){
      Log.d(TAG, "Going to foreground");

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          oreoNotification();
      } else {
          Notification.Builder fgNotification = getForegroundNotification(false);

          Intent notificationIntent = new Intent(Pelmeto.getAppContext(), SplashActivity.class);
          notificationIntent.setAction(Intent.ACTION_MAIN);
          notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

          PendingIntent pendingIntent = PendingIntent.getActivity(Pelmeto.getAppContext(), 0, notificationIntent, 0);
          fgNotification.setContentIntent(pendingIntent);
          fgNotification.setSmallIcon(R.drawable.ic_note_video_door2);
          fgNotification.setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher));
          startForeground(FOREGROUND_NOTIFY_UID, fgNotification.build());
      }
  }

  /**
   * Creates the muted status channel (no sound, vibration or badge) if it is absent, then enters
   * the foreground showing a not-registered status. Tapping the notification opens SplashActivity.
   */
  private void oreoNotification() {
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      NotificationChannel nc;
      nc = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_NAME);
      if (nc == null) {
        nc = new NotificationChannel(NOTIFICATION_CHANNEL_NAME, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        nc.setVibrationPattern(new long[]{0});
        nc.enableVibration(false);
        nc.setShowBadge(false);
        nc.setSound(null, null);
        notificationManager.createNotificationChannel(nc);
      }
    }

    Intent notificationIntent = new Intent(Pelmeto.getAppContext(), SplashActivity.class);
    notificationIntent.setAction(Intent.ACTION_MAIN);
    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

    // QNotification also uses request code 0, but its target activity differs, so the two
    // PendingIntents stay distinct.
    PendingIntent pendingIntent = PendingIntent.getActivity(Pelmeto.getAppContext(), 0, notificationIntent, 0);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_NAME);
    builder.setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentTitle(getString(R.string.app_name))
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.ic_note_video_door2)
            .setContentText(ResourcesUtil.getString(R.string.sip_service_status_not_registered))
            .setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher))
            .setTicker(getString(R.string.app_name));

    // Called from onCreate and again from startServiceForeground. Both use the same id, so the
    // second call only refreshes the notification.
    startForeground(FOREGROUND_NOTIFY_UID, builder.build());
  }

  /**
   * Only the content text depends on isOk. Callers add the channel, content intent and any further
   * icons they need.
   */
  private Notification.Builder getForegroundNotification(boolean isOk) {
    final Notification.Builder fgNotification = new Notification.Builder(getApplicationContext());
    fgNotification.setSmallIcon(R.drawable.ic_note_video_door2);
    fgNotification.setAutoCancel(false);
    fgNotification.setLargeIcon(ResourcesUtil.getBitmap(R.mipmap.ic_launcher));
    fgNotification.setContentTitle(ResourcesUtil.getString(R.string.app_name));
    fgNotification.setContentText(ResourcesUtil.getString(isOk ? R.string.sip_service_status_registered
        : R.string.sip_service_status_not_registered));

		// On Honor devices in background, retry once to force a registration sync
		if("Honor".equalsIgnoreCase(android.os.Build.MANUFACTURER)){
			// Retries only when the app is neither foreground nor visible, the state is not
			// registered, and this instance has not yet posted a retry.
			if(!foregrounded() && !isOk && mTimesTry<1){
				// Handler() binds to the calling thread's looper, which is the main thread here.
				// After 4000 ms the sync broadcast is sent only if registration is still missing.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!LinphoneManager.isCurrentlyRegistered()) {
							Intent intent = new Intent("com.pelmeto.action.SipRegistrationStateFwd");
							intent.putExtra("com.pelmeto.action.SipRegistrationDoSync?", true);
							Pelmeto.getAppContext().sendBroadcast(intent);
						}
					}
				}, 4000);
				mTimesTry++;
			}
		}

    return fgNotification;
  }

  public boolean foregrounded() {
    ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();

      ActivityManager.getMyMemoryState(appProcessInfo);

    // getMyMemoryState fills in this process's importance, and only FOREGROUND or VISIBLE count. A
    // process kept alive only by this foreground service reports a lower importance and returns
    // false.
    return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
  }

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d(TAG, "Task removed!");
		super.onTaskRemoved(rootIntent);
		// When the user swipes the app away on M or later and the app is not exempt from battery
		// optimizations, the whole process ends with System.exit(0). An exempt app, or any app
		// below M, keeps running.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(!isIgnoringBatteryOptimizations()){
				System.exit(0);
			}
		}
	}

	/**
	 * Returns true when the app is exempt from battery optimizations. Below
	 * M it is always false.
	 */
	public boolean isIgnoringBatteryOptimizations(){
    String packageName = Pelmeto.getAppContext().getPackageName();
    PowerManager pm = (PowerManager) Pelmeto.getAppContext().getSystemService(Context.POWER_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return pm.isIgnoringBatteryOptimizations(packageName);
    }
    return false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterNetworkChanges();
    Log.d(TAG, "Service destroy");
  }

    protected void unregisterNetworkChanges()
    {
        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered. That happens when onCreate returned early, or below M; the exception is
            // caught and printed.
            unregisterReceiver(mNetworkReceiver);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }


    public static void startCompose(int uid) {
        // Thin static entry point that passes the app context and uid to
        // ComposeMessageActivity.writeTo.
        ComposeMessageActivity.writeTo(Pelmeto.getAppContext(), uid);
    }

    private void smartLaunchOrRelaunchHomeUI() {
        // A live call is never covered: while a call is in progress the in-call screen comes up
        // instead of the home screen. NEW_TASK is needed because a Service is not an Activity
        // context.
        if (!InCallUtil.isCurrentlyInCall()) {
            Intent intentToRunHomeActivity = new Intent(Pelmeto.getAppContext(), HomeActivity.class);
            intentToRunHomeActivity.setAction(Intent.ACTION_MAIN);
            intentToRunHomeActivity.addCategory(Intent.CATEGORY_LAUNCHER);
            intentToRunHomeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(intentToRunHomeActivity);
        } else {
            Intent intentToRunInCallActivity = new Intent(Pelmeto.getAppContext(), InCallActivity.class);
            intentToRunInCallActivity.setAction(Intent.ACTION_MAIN);
            intentToRunInCallActivity.addCategory(Intent.CATEGORY_LAUNCHER);
            intentToRunInCallActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(intentToRunInCallActivity);
        }
    }


  private void relaunchHomeOnNewPlant(String newPlantDomain, boolean fromPushWork){
    Intent intentToRelaunchHomeActivity = new Intent(Pelmeto.getAppContext(), HomeActivity.class);
    intentToRelaunchHomeActivity.setAction(Intent.ACTION_MAIN);
    intentToRelaunchHomeActivity.putExtra("EXTRA_CLOUD_DOMAIN_OF_DIFFERENT_PLANT", newPlantDomain);
    intentToRelaunchHomeActivity.putExtra("EXTRA_INTENT_FOR_CALL_FROM_PUSH", fromPushWork);
    intentToRelaunchHomeActivity.addCategory(Intent.CATEGORY_LAUNCHER);
    intentToRelaunchHomeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    
    // The CCTV-stop or call-end broadcast is sent before HomeActivity is started with the new
    // plant's domain and the push flag. CLEAR_TOP brings an existing HomeActivity forward and
    // drops the activities above it.
    if (!InCallUtil.isCurrentlyInCall()){
      sendBcastStopCCTVbeforeSwitchingPlantFromPush();
    } else  {
      sendBcastBusyOrTerminateToCallbeforeSwitchingPlantFromPush();
    }
    getBaseContext().startActivity(intentToRelaunchHomeActivity);
  }


  public static void updateCallInfoUI(String mInfo) {

    logdebug(TAG, "updateCallInfoUI(..)");

    // Sends the text under EXTRA_INFO_FOR_CALL as a broadcast, without starting the service.
    Intent intentToHomeActivity = new Intent("com.pelmeto.action.HaveCallInfo");
    intentToHomeActivity.putExtra("EXTRA_INFO_FOR_CALL", mInfo);
    BroadcastFacility.Companion.broadcast(intentToHomeActivity);
  }
}
