package com.pelmeto.comm;

/**
 * Broadcast action and extra names.
 */
public class BcastActions
{
	
	////////////
	/// Internal Actions
	////////////
	public static final String ACTION_RELOAD_PHONEBOOKS_AND_BOOKMARKS = "ACTION_RELOAD_PHONEBOOKS_AND_BOOKMARKS";
	//network connection has been lost/established
	public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	
	//////////////
	//// Network / system
	//////////////
	//Wi-Fi radio has been turned OFF or ON or transition to ON or OFF
	public static final String ACTION_WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
	//sent state change: ONLY when network actually established / connected or loss of network
	//				     NOT locally enabled or disabled. see {@code ACTION_WIFI_STATE_CHANGED}
	public static final String ACTION_WIFI_CHANGED = "android.net.wifi.STATE_CHANGE";
	//quick boot broadcast
    public static final String ACTION_QUICKBOOT_POWERON = "android.intent.action.QUICKBOOT_POWERON";
	//broadcast when phone boots
    public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    //////////////
	//Phonebook
	/////////////
    public static final String ACTION_RUBRICA_DB = "com.pelmeto.action.RubricaDb";

	////////////
	// For SoftReboot
	//	ACTION_FORCE_STOP_CCTV_OR_VIDEOMESS (optional)
	//	ACTION_FORCE_END_OR_BUSY_CALL		(optional)
	//	ACTION_REBOOT
	////////////
	//Still busy (message delivery, etc)
	public static final String ACTION_FORCE_STOP_CCTV_OR_VIDEOMESS = "com.pelmeto.action.ForceStopCCTVorVideoMess";
	//Still busy (ongoing call)
	public static final String ACTION_FORCE_END_OR_BUSY_CALL = "com.pelmeto.action.ForceEndOrBusyCurrentCall";
	
	//HELPER TO INIT THE DBs
	public static final String ACTION_INIT_DATABASE = "com.pelmeto.action.InitializeDatabaseManager";

	//////////
	//// What should Android do with the call?
	//////////
	public static final String ACTION_HAVE_CALL_INFO = "com.pelmeto.action.HaveCallInfo";
	//here store info about call (@required)
	public static final String EXTRA_INFO_FOR_CALL = "EXTRA_INFO_FOR_CALL";
	//android should use this intent to process the call
	public static final String EXTRA_INTENT_FOR_CALL_FROM_PUSH = "EXTRA_INTENT_FOR_CALL_FROM_PUSH";
	
	//////////
	//// Voice Mail Status
	//////////
	public static final String ACTION_VOICEMAIL_STATUS = "com.pelmeto.action.VoiceMailStatus";
	/**
	 * Extra keys are the action string plus a "#" suffix, e.g.
	 * "com.pelmeto.action.VoiceMailStatus#Count", so changing the action string changes every key
	 * built from it.
	 */
	public static final String EXTRA_VOICEMAIL_COUNT = ACTION_VOICEMAIL_STATUS+"#Count";
	public static final String EXTRA_VOICEMAIL_TOTAL = ACTION_VOICEMAIL_STATUS+"#Total";
	public static final String EXTRA_VOICEMAIL_ENABLED = ACTION_VOICEMAIL_STATUS+"#Enabled";
	//Full, Exceed Quota
	public static final String ACTION_VOICEMAIL_FULL = "com.pelmeto.action.VoicemailFullStatusUpdate";
	/**
	 * This key is built from ACTION_VOICEMAIL_STATUS, giving
	 * "com.pelmeto.action.VoiceMailStatus#Value", not from ACTION_VOICEMAIL_FULL.
	 */
	public static final String EXTRA_VOICEMAIL_FULL_VALUE = ACTION_VOICEMAIL_STATUS + "#Value";
	////////
	//// DND Toggle/Request
	////////
	public static final String ACTION_DND_STATUS = "com.pelmeto.action.DndStatus";
	//boolean, true = enable
	public static final String EXTRA_DND_ENABLED = ACTION_DND_STATUS + "#Enabled";
	
	/////////
	// SIP Registration STATE
	////////
	public static final String EXTRA_SIP_REGISTRATION_FORCE_CLOUD = "com.pelmeto.action.SipRegistrationForceCloud?";
	//registration succeeded
	public static final String EXTRA_SIP_REGISTRATION_SUCCESS = "com.pelmeto.action.SipRegistrationOk?";

	//// SIP REG//////
	public static final String EXTRA_SIP_REGISTRATION_TRIGGERS_SYNC = "com.pelmeto.action.SipRegistrationDoSync?";
	/**
	 * Action that carries the SIP registration extras above.
	 */
	public static final String ACTION_SIP_REGISTRATION_STATE = "com.pelmeto.action.SipRegistrationStateFwd";
	
	/////////
	// DROP CALL
	/////////
	public static final String ACTION_CLOSE_FWD_CALL_UI = "com.pelmeto.action.CloseFwdCallUI"; 
	
	/////////
	// REBOOT
	////////
	public static final String ACTION_REBOOT = "android.intent.action.REBOOT";
	
	
	////PERIODIC REFRESH
	public static final String ACTION_SCHEDULE_PERIODIC_REFRESH = "com.pelmeto.action.PeriodicRefresh";
	/**
	 * Stops what ACTION_SCHEDULE_PERIODIC_REFRESH starts.
	 */
	public static final String ACTION_CANCEL_PERIODIC_REFRESH = "com.pelmeto.action.PeriodicRefreshCancel";
	
	public static final String ACTION_SMART_LAUNCH_HOME = "com.pelmeto.action.SmartLaunchHome";

	public static final String ACTION_UPDATE_FG_REGISTRATION_STATE = "com.pelmeto.action.FgRegistrationStateUpdate";
	/**
	 * Gives "com.pelmeto.action.FgRegistrationStateUpdate#RegistrationOk".
	 */
	public static final String EXTRA_UPDATE_FG_REGISTRATION_SUCCESSFUL = ACTION_UPDATE_FG_REGISTRATION_STATE + "#RegistrationOk";
	public static final String ACTION_SIP_REFRESH_REGISTER = "com.pelmeto.action.SipRegistrationRefresh";

	/**
	 * Ends in "?" like the other SIP registration flag extras; the value differs from
	 * EXTRA_SIP_REGISTRATION_TRIGGERS_SYNC only by the "Lite" suffix.
	 */
	public static final String EXTRA_SIP_REGISTRATION_TRIGGERS_SYNC_LITE = "com.pelmeto.action.SipRegistrationDoSyncLite?";
	public static final String ACTION_DEREGISTER_SIP = "com.pelmeto.action.DeregisterSip";
	
	/**
	 * This key is the ACTION_INCOMING_CALL_START_ACTIVITY string plus "#StopPreview", but it is
	 * written out in full, so renaming that action does not update it.
	 */
	public static final String EXTRA_INCOMING_CALL_SHOULD_STOP_PREVIEW = "com.pelmeto.action.SipIncomingCallShowActivity#StopPreview";
	public static final String ACTION_INCOMING_CALL_START_ACTIVITY = "com.pelmeto.action.SipIncomingCallShowActivity";
	
	public static final String ACTION_FORCE_BOOTSTRAP = "com.pelmeto.action.ForceBootstrap";
	/**
	 * Gives "com.pelmeto.action.ForceBootstrap#SyncLite" and
	 * "com.pelmeto.action.ForceBootstrap#ForceCloud".
	 */
	public static final String EXTRA_FORCE_BOOTSTRAP_LITE = ACTION_FORCE_BOOTSTRAP + "#SyncLite";
	public static final String EXTRA_FORCE_BOOTSTRAP_CLOUD = ACTION_FORCE_BOOTSTRAP + "#ForceCloud";
	
	/**
	 * Extra key for ACTION_NOTIFY_STATE_FOREGROUND_NOTIFICATION, though it uses the
	 * "com.pelmeto.action" prefix.
	 */
	public static final String EXTRA_STATE_FOREGROUND_NOTIFICATION = "com.pelmeto.action.ForegroundNotificationState";
	public static final String ACTION_NOTIFY_STATE_FOREGROUND_NOTIFICATION = "com.pelmeto.action.NotifyStateForegroundNotification";

	/**
	 * Like EXTRA_INFO_FOR_CALL, the key is the bare constant name with no package prefix.
	 */
	public static final String EXTRA_CLOUD_DOMAIN_OF_DIFFERENT_PLANT = "EXTRA_CLOUD_DOMAIN_OF_DIFFERENT_PLANT";
	public static final String ACTION_SHOW_BADGE_INSIDE_APP = "com.pelmeto.action.ShowBadgeInsideApp";
}
