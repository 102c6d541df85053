/*
 * Runs one linphone SIP core for the app as a process-wide singleton: init_v2 builds it for one
 * registration, and doUnregisterThisRegisterSip tears it down and either rebuilds it for the next
 * registration or clears the singleton. Startup creates the core with a chat listener, copies
 * bundled sound and certificate files, sets transports, codecs and gains, then starts a Timer that
 * calls iterate() every 20 or 50 ms. The core reference is shared by the timer tick, the teardown
 * and the once-a-second call monitor, each touching it under MUTEX. doRegister then replaces all
 * proxy and auth data. Other methods send system messages, place calls, route audio, set presence
 * and track audio focus on the same core.
 */
package com.pelmeto.linphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelmeto.Pelmeto;
import com.pelmeto.R;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.home.HomeActivity;
import com.pelmeto.inbox.NotificationHelper;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.persist.HistoryEventPI;
import com.pelmeto.persist.HistoryEventPIContainer;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.BroadcastFacility;
import com.pelmeto.util.DeviceUtil;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.ResourcesUtil;
import com.pelmeto.view.ConnectionType;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.core.PresenceActivityType;
import org.linphone.core.PresenceModel;
import org.linphone.core.Reason;
import org.linphone.core.ToneID;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import static com.pelmeto.util.UtilityKt.logdebug;

public class LinphoneManager {

	/**
	 * Playback gain used when a 2Fili registration has no stored playGain value; other
	 * registrations default to 0.0.
	 */
	public static final float DEFAULT_PLAYBACK_GAIN_2F_DB = 5.0f;
	private static String TAG = "LinphoneManager";
	/**
	 * Constant true, so createProxyConfig always sets the registration expiry and the outbound
	 * route.
	 */
	private static final boolean ENABLE_OUTBOUND_PROXY = true;
	private static final int VID_BW_LIMIT = 512;
	private static final int DND_REQ_CODE = 1;
	private static final int VM_REQ_CODE = 2;
	private static final int dbStep = 4;
	private static LinphoneManager sInstance;
	/**
	 * Lock held by the timer tick, the teardown in doUnregisterThisRegisterSip and
	 * checkActiveGUICalls, so iterate() and the GUI check never run on a core that is being
	 * destroyed or nulled.
	 */
	private static final Object MUTEX = new Object();
	private static final int LINPHONE_VOLUME_STREAM = AudioManager.STREAM_VOICE_CALL;
	/**
	 * Fallback resolvers returned by getDNS when no connected network yields a server or reading
	 * link properties throws.
	 */
	private final String[] DEFAULT_IPV4_DNS = {"8.8.4.4", "8.8.8.8"};
	private Context mContext;
	private LinphoneCore mLinphoneCore = null;
	private LinphoneConnectionProvider mConnProvider;
	private GlobalLinphoneListener mLinphoneListener = null;
	/**
	 * Drives the iterate() loop; it is null whenever no loop is running.
	 */
	private Timer mTimer;
	public AudioManager mAudioManager;
	private LpSipMessenger mMessager = null;
	/**
	 * True only after a granted focus request, so repeated requests are skipped and an abandon is
	 * only issued when focus is held.
	 */
	private boolean mAudioFocused;
	/**
	 * Per-second call watchdog used by 2Fili registrations; null when not running, which is how
	 * startMonitoringCallsForGUI avoids starting a second one.
	 */
	private Subscription mCallMonitor;

	private LinphoneManager(Context context) {
		mContext = context;
		mConnProvider = new LpConnectionProvider();
		// The listener is built here because the core must receive it when it is created in
		// startLinphoneForThisRegisterSip.
		mLinphoneListener = getLinphoneListener();
	}

	/**
	 * Builds the singleton only on the first call; later calls return the existing instance and
	 * ignore their arguments. If startup throws, the loop is stopped and sInstance reset before
	 * rethrowing, so the next call tries again from scratch.
	 */
	public static synchronized LinphoneManager init_v2(Context context, RegisterSipResult sipRegisterResult) {
		if (sInstance == null) {
			sInstance = new LinphoneManager(context);
			try {
				sInstance.startLinphoneForThisRegisterSip(context, sipRegisterResult);
			} catch (RuntimeException e) {
				sInstance.stopApplicationLoop();
				sInstance = null;
				throw e;
			}
		} else {
			Log.w(TAG, "LinphoneManager already started. Skipping...");
			logdebug(TAG, "LinphoneManager already started. Skipping...");
		}
		return sInstance;
	}

	/**
	 * Returns true as soon as any proxy of the current core reports registered, and false when the
	 * core is null or no proxy is registered.
	 */
	@Deprecated
	public static boolean isCurrentlyRegistered() {
		boolean registered = false;
		LinphoneCore lc = LinphoneManager.getInstance().getLinphoneCore();
		if (lc != null) {
			LinphoneProxyConfig[] proxies = lc.getProxyConfigList();
			for (LinphoneProxyConfig proxy : proxies) {
				if (proxy.isRegistered()) {
					registered = true;
					break;
				}
			}
		}
		logdebug(TAG, "is currently registered? " + registered);
		return registered;
	}

	public synchronized static LinphoneManager getInstance() {
		return sInstance;
	}

	private GlobalLinphoneListener getLinphoneListener() {
		// Chat listener handed to the core; deduplicates incoming messages by Call-ID through the
		// persisted history before routing them to the messenger.
		return new GlobalLinphoneListener() {
			@Override
			public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage msg) {
				// mMessager is set during startup, so messages arriving before that point are
				// dropped.
				if (mMessager == null) {
					return;
				}
				if (msg == null) {
					return;
				}

				RegisterSipResult regSIP = SipHelper.Companion.sipData_v2();

				HistoryEventPIContainer history = HistoryEventPIContainer.Companion.retrieveFromPreference();
				HistoryEventPI eventPI = HistoryEventPI.Companion.convertFrom(msg);

				logdebug(TAG, "(msgJ) getLinphoneListener() -> messageReceived(..) -> historyEventPI: Call-ID: " + eventPI.getCallId());
				logdebug(TAG, "(msgJ) getLinphoneListener() -> messageReceived(..) -> historyEventPI: message -> " + eventPI.getMessage());

				// A message already in history is ignored unless its stored copy still needs
				// management, in which case the stored entry is updated and the message handled
				// again; a new message is saved first and then handled.
				if (history.contain(eventPI)) {
					HistoryEventPI found = history.loadByCallID(eventPI);
					if (!found.getNeedSomeManagement()) {
						logdebug(TAG, "(msgJ) getLinphoneListener() -> historyEventPI: isSavedInHistory() -> true (non faccio altro)");
						return;
					} else {
						logdebug(TAG, "(msgJ) getLinphoneListener() -> historyEventPI: isSavedInHistory() -> true (ma ha bisogno di continuare)");
						history.updateByCallID(eventPI);
					}
				} else {
					logdebug(TAG, "(msgJ) getLinphoneListener() -> historyEventPI: isSavedInHistory() -> false (salvo e agisco)");
					history.addHistoryEvent(eventPI);
				}

				// Routing is by message kind, checked in this order; a message matching none of
				// the three is saved in history but not handled.
				if (LpSipMessenger.isSystemMessage(msg)) {
					logdebug(TAG, "(msgJ) getLinphoneListener() -> messageReceived(..) -> Panda: blue (SystemMessage)");
					mMessager.handleSystemMessage(msg, regSIP);

				} else if (LpSipMessenger.isBlobMessage(msg)) {
					logdebug(TAG, "(msgJ) getLinphoneListener() -> messageReceived(..) -> Panda: grey (BlobMessage)");
					mMessager.handleBlobMessage(msg);
				} else if (LpSipMessenger.isChatMessage(msg)) {
					logdebug(TAG, "(msgJ) getLinphoneListener() -> messageReceived(..) -> Panda: black or white (ChatMessage)");
					mMessager.handleDataMessage(msg, regSIP);
				}
			}
		};
	}

	/**
	 * Each tick of the Timer thread hands one iterate() call to UIThreadDispatcher rather than
	 * running it on the timer thread.
	 */
	private TimerTask getTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				UIThreadDispatcher.dispatch(new Runnable() {

					@Override
					public void run() {
						synchronized (MUTEX) {
							// The null check inside the lock matters because teardown nulls the
							// core under the same lock after destroying it; exceptions are logged
							// so one failing iterate does not stop later ticks.
							if (mLinphoneCore != null) {
								try {
									mLinphoneCore.iterate();
								} catch (Exception e) {
									logdebug(TAG, "getTimerTask() -> Exception: " + Log.getStackTraceString(e));
								}
							}
						}
					}
				});
			}
		};
	}

	/**
	 * The order matters: the core must exist before the audio, codec and gain calls; the sound and
	 * certificate files are copied before setLinphoneCoreTransport points the core at CERT_FILE;
	 * and the loop starts only once the core is configured. Any exception is rethrown as a
	 * RuntimeException carrying only the original message.
	 */
	private void startLinphoneForThisRegisterSip(Context context, RegisterSipResult sipRegisterResult) {

		logdebug(TAG, "startLinphoneForThisRegisterSip(..)");

		synchronized (MUTEX) {
			try {

				mLinphoneCore = LinphoneCoreFactory.instance().createLinphoneCore(mLinphoneListener, context);

				mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
				mLinphoneCore.setMaxCalls(3);
				mLinphoneCore.setRingback(null);
				mLinphoneCore.enableSpeaker(false);
				mLinphoneCore.enableVideo(false, true);

				setVideoBandwidthCapEnabled(false);
				mMessager = new LpSipMessenger(mLinphoneCore);
				copyAssetsFromPackage();

				setLinphoneCoreTransport();

				setLinphoneCodecs(sipRegisterResult);
				startApplicationLoopForSpecificRegister(sipRegisterResult);
				setGainsHelper(sipRegisterResult);

				if (sipRegisterResult.is2Fili()) {
					startMonitoringCallsForGUI(sipRegisterResult);
				}

				Log.i(TAG, "Linphone started, Core version = " + mLinphoneCore.getVersion());

			} catch (Exception e) {
				logdebug(TAG, "startLinphoneForThisRegisterSip(..) -> Could not start linphone");
				logdebug(TAG, "Could not start linphone: " + Log.getStackTraceString(e));
				throw new RuntimeException(e.getMessage());
			}
		}

	}

	private String[] getDNS() {
		String[] dns = DEFAULT_IPV4_DNS;

		ConnectivityManager cm = (ConnectivityManager) Pelmeto.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (Network n : cm.getAllNetworks()) {
			NetworkInfo ni = cm.getNetworkInfo(n);
			if (ni.isConnected()) {
				try {
					LinkProperties lp = cm.getLinkProperties(n);
					dns = new String[lp.getDnsServers().size()];
					for (int i = 0; i < lp.getDnsServers().size(); i++) {
						dns[i] = lp.getDnsServers().get(i).toString().replace("/", "");
					}
				} catch (Exception e1) {
					logdebug("Error ", e1.getLocalizedMessage());
					logdebug("Linphone", "Use DNS " + Arrays.toString(DEFAULT_IPV4_DNS));
					return DEFAULT_IPV4_DNS;
				}
			}
		}
		if (dns.length == 0) {
			logdebug("Linphone", "Use DNS " + Arrays.toString(DEFAULT_IPV4_DNS));
			return DEFAULT_IPV4_DNS;
		}
		logdebug("Linphone", "Use DNS " + Arrays.toString(dns));
		return dns;
	}

	/**
	 * Loads the stored gains for this registration and applies them; only the playback default
	 * differs, 5.0 dB for 2Fili and 0.0 otherwise.
	 */
	public void setGainsHelper(RegisterSipResult sipRegisterResult){
		if(sipRegisterResult.is2Fili()){
			setGains2Fili(sipRegisterResult);
		} else {
			setGains_IP_or_2FV2(sipRegisterResult);
		}
	}

	private void setGains2Fili(RegisterSipResult sipRegisterResult) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Keys are per registration, for example "micGain" plus the value of referencePathForDB(),
		// so each registration keeps its own gains.
		float micGain = sPref.getFloat("micGain"+sipRegisterResult.referencePathForDB(), 0.0f);
		float playGain = sPref.getFloat("playGain"+sipRegisterResult.referencePathForDB(), DEFAULT_PLAYBACK_GAIN_2F_DB);
		saveAndSetGains(playGain, micGain, sipRegisterResult);
	}

	private void setGains_IP_or_2FV2(RegisterSipResult sipRegisterResult) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		float micGain = sPref.getFloat("micGain"+sipRegisterResult.referencePathForDB(), 0.0f);
		float playGain = sPref.getFloat("playGain"+sipRegisterResult.referencePathForDB(), 0.0f);
		saveAndSetGains(playGain, micGain, sipRegisterResult);
	}

	/**
	 * Applies both gains to the live core and then persists them with apply(), which writes
	 * asynchronously; the core must already exist.
	 */
	public void saveAndSetGains(float playGain, float micGain, RegisterSipResult sipRegisterResult) {
		logdebug("Linphone", "Setting gains: MIC=" + micGain + ", PLAYBACK=" + playGain);
		mLinphoneCore.setMicrophoneGain(micGain);
		mLinphoneCore.setPlaybackGain(playGain);

		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		sPref.edit().putFloat("micGain"+sipRegisterResult.referencePathForDB(), micGain).putFloat("playGain"+sipRegisterResult.referencePathForDB(), playGain).apply();
	}

	/**
	 * Returns the stored playback gain, or 0.0 when none has been stored for this registration.
	 */
	public float getPlayGain(RegisterSipResult sipRegisterResult) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		return sPref.getFloat("playGain"+sipRegisterResult.referencePathForDB(), 0.0f);
	}

	/**
	 * Ports come from the connection provider; setRootCA needs CERT_FILE to have been copied by
	 * copyAssetsFromPackage beforehand.
	 */
	private void setLinphoneCoreTransport() {
		LinphoneConnection sipConn = mConnProvider.getLinphoneConnection();
		LinphoneCore.Transports transports = new LinphoneCore.Transports();

		transports.tcp = sipConn.getTcpPort();
		transports.tls = sipConn.getTlsPort();
		transports.udp = sipConn.getUdpPort();

		mLinphoneCore.setSignalingTransportPorts(transports);
		mLinphoneCore.setRootCA(LinphoneConstants.CERT_FILE);
	}

	/**
	 * Video: only codecs whose MIME contains "h264" (in any case) are enabled. Audio: MIME
	 * starting with "PCM" is enabled, "opus" and "speex" are enabled only for 2Fili, and every
	 * other audio codec is disabled.
	 */
	private void setLinphoneCodecs(RegisterSipResult sipRegisterResult) {
		PayloadType[] vCodecs = mLinphoneCore.getVideoCodecs();
		PayloadType[] aCodecs = mLinphoneCore.getAudioCodecs();

		try {
			for (final PayloadType vCodec : vCodecs) {
				if (vCodec.getMime().toLowerCase().contains("h264")) {
					mLinphoneCore.enablePayloadType(vCodec, true);
					logdebug(TAG, "Enabling codec " + vCodec.getMime());
				} else {
					mLinphoneCore.enablePayloadType(vCodec, false);
					logdebug(TAG, "Disabling codec " + vCodec.getMime());
				}
			}

			for (final PayloadType aCodec : aCodecs) {
				if (aCodec.getMime().startsWith("PCM")) {
					mLinphoneCore.enablePayloadType(aCodec, true);
					logdebug(TAG, "Enabling audio codec: " + aCodec.getMime());
				} else if (aCodec.getMime().startsWith("PCM")
						|| aCodec.getMime().startsWith("opus")
						|| aCodec.getMime().startsWith("speex")) {
					mLinphoneCore.enablePayloadType(aCodec, sipRegisterResult.is2Fili());
					logdebug(TAG, ((sipRegisterResult.is2Fili()) ? "Enabling " : "Disabling ") + "audio codec: " + aCodec.getMime());
				} else {
					mLinphoneCore.enablePayloadType(aCodec, false);
					logdebug(TAG, "Disabling audio codec: " + aCodec.getMime());
				}
			}
		} catch (LinphoneCoreException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The iterate period is 20 ms for 2Fili, about 50 ticks a second, and 50 ms otherwise, about
	 * 20 a second; the first tick runs at once.
	 */
	private synchronized void startApplicationLoopForSpecificRegister(RegisterSipResult sipRegisterResult) {
		try {
			mTimer = new Timer("linphone_scheduler");
			TimerTask t = getTimerTask();
			int milliseconds = (sipRegisterResult.is2Fili() ? 20 : 50);
			mTimer.schedule(t, 0, milliseconds);
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * cancel stops future ticks and purge drops cancelled tasks; resetting to null lets the loop
	 * be restarted later.
	 */
	private synchronized void stopApplicationLoop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	public synchronized LinphoneCore getLinphoneCore() {
		return mLinphoneCore;
	}

	/**
	 * Replaces all proxy and auth data with one registration. The network is marked unreachable
	 * while configs are cleared and rebuilt, then reachable again. Returns false only when
	 * building or adding the proxy config throws LinphoneCoreException.
	 */
	public boolean doRegister(String userName, String proxyAddress, String domain, String password, String key, String cloudDomain) {

		logdebug(TAG, "doRegister(..)");

		LinphoneCoreFactory lcf = LinphoneCoreFactory.instance();
		lcf.setDebugMode(true, "Linphone");

		setLinphoneCoreTransport();

		logdebug(TAG, "doRegister: id=" + userName + ", proxy=" + proxyAddress + ", domain=" + domain + ", password=" + (TextUtils.isEmpty(password) ? "" : "****"));

		mLinphoneCore.setNetworkReachable(false);
		mLinphoneCore.clearProxyConfigs();
		mLinphoneCore.clearAuthInfos();

		// Custom DNS is set only on API 26 and later, and only when the domain is not a dotted
		// IPv4 address, since an IP needs no lookup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (!isIp(domain)) {
				mLinphoneCore.setDnsServers(getDNS());
			}
		}

		setUserAgentVimar();

		LinphoneAddress identity = createLinphoneAddress(userName, domain, lcf);

		// Auth info is added only for a non-empty password; otherwise the proxy registers without
		// credentials.
		if (!TextUtils.isEmpty(password)) {
			createAndAddAuthInfo(userName, domain, password, lcf);
		}

		try {
			LinphoneProxyConfig prxCfg = null;
			// A non-null key is stored as the proxy's user data; otherwise the plain config is
			// used.
			if (key != null) {
				prxCfg = createProxyConfig(proxyAddress, domain, identity, key, cloudDomain);
			} else {
				prxCfg = createProxyConfig(proxyAddress, domain, identity, cloudDomain);
			}

			logdebug(TAG, "doRegister: Adding proxy configuration to linphone: " + prxCfg);
			mLinphoneCore.addProxyConfig(prxCfg);
			mLinphoneCore.setDefaultProxyConfig(prxCfg);

			mLinphoneCore.setNetworkReachable(true);
			mLinphoneCore.enableKeepAlive(true);

		} catch (LinphoneCoreException e) {
			Log.e(TAG, "doRegister: caught exception while attempting SIP registration: " + e.getMessage());
			return false;
		}

		mLinphoneCore.setNetworkReachable(true);
		logdebug(TAG, "doRegister: successfully registered address " + identity.asString());
		return true;

	}

	/**
	 * Spaces are removed, so manufacturer "Google", model "Pixel 5" on SDK 30 gives
	 * "Video.Door_GooglePixel5_Android30".
	 */
	private void setUserAgentVimar(){
		String userAgent = "Video.Door_"+Build.MANUFACTURER+Build.MODEL+"_Android"+Build.VERSION.SDK_INT;
		userAgent = userAgent.replace(" ","");

		String userAgentVersion = mLinphoneCore.getVersion()+"|AppVer:2.4.3 |ProtVer:1.0|";
		userAgentVersion = userAgentVersion.replace(" ","");

		mLinphoneCore.setUserAgent(userAgent, userAgentVersion);
		String fullUserAgent = userAgent+"/"+userAgentVersion;
		fullUserAgent = fullUserAgent.replace(" ","");
		logdebug(TAG,"setUserAgentVimar() -> "+fullUserAgent);
	}

	/**
	 * Stores nextSip as the last connected registration first, disables registration on matching
	 * proxies, then destroys the core under MUTEX. With nextSip the same manager restarts the core
	 * for it; with null the singleton is cleared so init_v2 builds a new one.
	 */
	public void doUnregisterThisRegisterSip(RegisterSipResult sipRegisterResult, RegisterSipResult nextSip) {
		logdebug(TAG, "doUnregisterThisRegisterSip(..)");
		PreferenceUtil.setLastConnectedRegisterSipResult(nextSip);

		LinphoneProxyConfig[] prxCfgs = mLinphoneCore.getProxyConfigList();

		for (final LinphoneProxyConfig lpc : prxCfgs) {

			// A proxy matches only when its user name equals the registration's id and its domain
			// the registration's domain, or its cloud domain (cloud mode registers under that).
			if (lpc.getAddress().getUserName().equals(sipRegisterResult.getId()) && (lpc.getAddress().getDomain().equals(sipRegisterResult.getDomain()) || lpc.getAddress().getDomain().equals(sipRegisterResult.getCloudDomain()))) {
				logdebug(TAG, "Unregistering " + lpc.getAddress().asString());
				// Changes on a proxy config are applied between edit() and done(); publish stays
				// on only for non-2Fili registrations.
				lpc.edit();
				lpc.enableRegister(false);
				lpc.enablePublish(!sipRegisterResult.is2Fili());
				lpc.done();
			}

		}

		synchronized (MUTEX) {
			mLinphoneCore.clearAuthInfos();
			mLinphoneCore.clearProxyConfigs();
			mLinphoneCore.enableKeepAlive(false);
			// The watchdog and timer are stopped before destroy() so neither can reach the core
			// afterwards.
			if (mCallMonitor != null) {
				mCallMonitor.unsubscribe();
				mCallMonitor = null;
			}
			stopApplicationLoop();
			mLinphoneCore.destroy();
			mLinphoneCore = null;

			if (nextSip != null) {
				startLinphoneForThisRegisterSip(mContext, nextSip);
			} else {
				sInstance = null;
			}
		}
	}

	public boolean isIp(String domain){
		if(domain == null)
			return false;

		String[] dd = domain.split("\\.");
		if(dd.length != 4)
			return false;

		for(String d : dd){
			try{
				int i = Integer.parseInt(d);
				if(i >= 0 && i <= 255)
					continue;
			} catch(Exception ex){
				// not a number: falls through to false
			}
			return false;
		}

		return true;
	}

	/**
	 * Does nothing when no core exists, for example after a teardown with no next registration.
	 */
	public void refreshSipRegistration() {
		if (mLinphoneCore != null) {
			logdebug(TAG, "Refreshing proxy registrations on current LinphoneCore instance");
			mLinphoneCore.refreshRegisters();
		}
	}

	public void setCoreDTMFEnabledOnCallHold(boolean enableDTMF) {
		logdebug(TAG, "Setting DTMF enabled = " + enableDTMF);
		// an empty sound file silences the on-hold tone, null keeps the default one
		mLinphoneCore.setTone(ToneID.CallOnHold, enableDTMF ? null : "");
	}

	/**
	 * Builds a registering, non-publishing proxy config. Cloud mode expires after 5,184,000 s, 60
	 * days; any other mode after 900 s. The route is set to the proxy address, and push parameters
	 * are added to the contact URI only when a non-empty Firebase token exists.
	 */
	private LinphoneProxyConfig createProxyConfig(String proxyAddress, String domain, LinphoneAddress identity, String cloudDomain) throws LinphoneCoreException {
		logdebug(TAG, "createProxyConfig(..) -> proxy: " + proxyAddress + " domain: " + domain + " address:" + identity.asString() + " mCloudDomain: " + cloudDomain );

		LinphoneProxyConfig prxCfg = mLinphoneCore.createProxyConfig();

		if (ENABLE_OUTBOUND_PROXY) {
			if (PreferenceUtil.getRegisterConnectionMode() == ConnectionType.Cloud) {
				logdebug(TAG, "createProxyConfig(..) -> getRegisterConnectionMode() -> Cloud");
				prxCfg.setExpires(60 * 60 * 24 * 60); // 60 giorni
			} else {

				logdebug(TAG, "createProxyConfig(..) -> getRegisterConnectionMode() -> Home");
				prxCfg.setExpires(60 * 15);
			}
		}

		prxCfg.enableRegister(true);
		prxCfg.enablePublish(false);
		prxCfg.setAddress(identity);
		prxCfg.setProxy(proxyAddress);
		prxCfg.setRealm(domain);
		prxCfg.setIdentity(identity.asString());
		// The device id is used as the instance URN so the server can tell this device's
		// registrations apart.
		prxCfg.setContactParameters("+sip.instance=\"<urn:uuid:" + DeviceUtil.getDeviceId() + ">\"");

		if(ENABLE_OUTBOUND_PROXY) {
			prxCfg.setRoute(proxyAddress);
		}

		prxCfg.setCustomHeader("Mobile-IMEI", DeviceUtil.getDeviceId());
		prxCfg.setCustomHeader("MyName", PreferenceUtil.getDeviceName());

		String deviceToken = FirebaseInstanceId.getInstance().getToken();
		if(deviceToken != null && !deviceToken.equals("")) {
			logdebug(TAG, "Firebase token " + deviceToken);
			prxCfg.setContactUriParameters("app-id=YOUR_APP_ID;pn-type=firebase;pn-tok="+ deviceToken + ";pn-msg-str=IM_MSG;pn-call-str=IC_MSG;pn-call-snd=notes_of_the_optimistic.caf;pn-msg-snd=msg.caf;q=0.00;domain-name="+cloudDomain+";transport=tcp>");
		}
		return prxCfg;
	}

	/**
	 * Same config as the four-argument overload, with the key attached as user data.
	 */
	private LinphoneProxyConfig createProxyConfig(String proxyAddress, String domain, LinphoneAddress identity, String key, String cloudDomain) throws LinphoneCoreException {
		LinphoneProxyConfig prxCfg = createProxyConfig(proxyAddress, domain, identity,cloudDomain);
		prxCfg.setUserData(key);
		return prxCfg;
	}

	/**
	 * The user name is also used as the display name; the transport comes from the connection
	 * provider.
	 */
	private LinphoneAddress createLinphoneAddress(String username, String domain, LinphoneCoreFactory lcf) {
		LinphoneAddress identity = lcf.createLinphoneAddress(username, domain, username);
		identity.setTransport(mConnProvider.getLinphoneConnection().getCommunicationProtocol());
		return identity;
	}

	private void createAndAddAuthInfo(String username, String domain, String password, LinphoneCoreFactory lcf) {
		LinphoneAuthInfo authInfo = lcf.createAuthInfo(username, username, password, (String)null, domain, domain);

		if (authInfo == null) {
			Log.w(TAG, "doRegister: createAndAddAuthInfo failed, no proxy configuration added.");
			logdebug(TAG, "doRegister: createAndAddAuthInfo failed, no proxy configuration added.");
		}

		mLinphoneCore.addAuthInfo(authInfo);
	}

	public void setVideoBandwidthCapEnabled(boolean enable) {
		// Caps download bandwidth at 512 when enabled and passes 0 when disabled; does nothing
		// without a core.
		int bwLimiter = (enable ? VID_BW_LIMIT : 0);
		if (mLinphoneCore != null) {
			mLinphoneCore.setDownloadBandwidth(bwLimiter);
			logdebug(TAG, "video bw cap to: " + bwLimiter);
		}
	}

	public LinphoneCall placeCall(String address, String displayName, boolean videoEnabled, boolean audioEnabled) {

		logdebug(TAG, "placeCall(..) ->");

		// String.valueOf turns a null address into the text "null" rather than throwing.
		String cleanAddr = String.valueOf(address);
		LinphoneAddress remoteAddress = LinphoneCoreFactory.instance().createLinphoneAddress(cleanAddr, displayName, cleanAddr);
		LinphoneCallParams params = mLinphoneCore.createCallParams(null);
		params.addCustomHeader("Mobile-IMEI", DeviceUtil.getDeviceId());
		params.addCustomHeader("MyName", PreferenceUtil.getDeviceName());

		// Video is always negotiated; the flags only choose send-and-receive or receive-only for
		// video and audio. Returns null when the INVITE throws.
		params.setVideoEnabled(true);
		params.setVideoDirection(videoEnabled ? LinphoneCore.MediaDirection.SendRecv : LinphoneCore.MediaDirection.RecvOnly);
		params.setAudioDirection(audioEnabled ? LinphoneCore.MediaDirection.SendRecv : LinphoneCore.MediaDirection.RecvOnly);

		LinphoneCall linphoneCall = null;
		try {

			logdebug(TAG, "placeCall: with INVITE address:             " + remoteAddress.toString());
			logdebug(TAG, "placeCall: with params-HEADER_MOBILE_IMEI:  " + params.getCustomHeader("Mobile-IMEI"));
			logdebug(TAG, "placeCall: with params-HEADER_DEVICE_NAME:  " + params.getCustomHeader("MyName"));
			logdebug(TAG, "placeCall: with params-isVideoEnabled:      " + params.getVideoEnabled());
			logdebug(TAG, "placeCall: with params-VideoDirection:      " + params.getVideoDirection());
			logdebug(TAG, "placeCall: with params-AudioDirection:      " + params.getAudioDirection());

			linphoneCall = mLinphoneCore.inviteAddressWithParams(remoteAddress, params);

		} catch (LinphoneCoreException e) {
			Log.w(TAG, "placeCall: could not perform INVITE.");
			logdebug(TAG, "placeCall: could not perform INVITE.");
		}

		return linphoneCall;
	}

	public LinphoneCall placeCall(String address, String display) {
		return placeCall(address, display,  true , true);
	}

	/**
	 * Sends "DND;ON" or "DND;OFF" as a system message. On delivery the requested state is
	 * broadcast; on error the opposite state is broadcast so listeners fall back to the previous
	 * setting.
	 */
	public void setDndEnabled(String id, String domain, final boolean boolEnable) {
		String enable = (boolEnable) ? "ON" : "OFF";
		String message = "DND;" + enable;

		mMessager.sendSystemMessage(id, domain, message, null, "blue",
			new SimpleMessageListener(DND_REQ_CODE) {

				@Override
				public void onMessageDelivered(LinphoneChatMessage msg, int requestCode) {
					Intent intent = new Intent("com.pelmeto.action.DndStatus");
					intent.putExtra("com.pelmeto.action.DndStatus#Enabled", boolEnable);
					BroadcastFacility.Companion.broadcast(intent);
					BroadcastFacility.Companion.broadcastCompat(intent, Pelmeto.getAppContext());
					HomeActivity.showNotification(boolEnable? R.drawable.ic_btn_dnd_noti_on : R.drawable.ic_btn_dnd_noti_off, R.drawable.ic_check_ok, ResourcesUtil.getString(R.string.home_btn_dnd_desc));
				}

				@Override
				public void onMessageDeliveryError(LinphoneChatMessage chatMessage, int desiredState, Reason reason) {
					Intent intent = new Intent("com.pelmeto.action.DndStatus");
					intent.putExtra("com.pelmeto.action.DndStatus#Enabled", !boolEnable);
					BroadcastFacility.Companion.broadcast(intent);
					BroadcastFacility.Companion.broadcastCompat(intent, Pelmeto.getAppContext());
					HomeActivity.showNotification(R.drawable.ic_btn_dnd_noti_off, R.drawable.ic_close_cancel, ResourcesUtil.getString(R.string.home_btn_dnd_desc));
				}
			}
		);
	}

	/**
	 * Same protocol as setDndEnabled, with "VOICEMAIL;ON" or "VOICEMAIL;OFF" and the voicemail
	 * status action.
	 */
	public void setVoicemailEnabled(String id, String domain, final boolean boolEnable) {
		String enable = (boolEnable) ? "ON" : "OFF";
		String message = "VOICEMAIL;" + enable;

		mMessager.sendSystemMessage(id, domain, message, null, "blue",
			new SimpleMessageListener(VM_REQ_CODE) {

				@Override
				public void onMessageDelivered(LinphoneChatMessage msg, int requestCode) {
					Intent intent = new Intent("com.pelmeto.action.VoiceMailStatus");
					intent.putExtra("com.pelmeto.action.VoiceMailStatus#Enabled", boolEnable);
					BroadcastFacility.Companion.broadcast(intent);
					BroadcastFacility.Companion.broadcastCompat(intent, Pelmeto.getAppContext());
					HomeActivity.showNotification(boolEnable ? R.drawable.ic_btn_voicemail_noti_on :R.drawable.ic_btn_voicemail_noti_off, R.drawable.ic_check_ok, ResourcesUtil.getString(R.string.home_btn_voicemail_desc));
				}

				@Override
				public void onMessageDeliveryError(LinphoneChatMessage chatMessage, int desiredState, Reason reason) {
					Intent intent = new Intent("com.pelmeto.action.VoiceMailStatus");
					intent.putExtra("com.pelmeto.action.VoiceMailStatus#Enabled", !boolEnable);
					BroadcastFacility.Companion.broadcast(intent);
					BroadcastFacility.Companion.broadcastCompat(intent, Pelmeto.getAppContext());
					HomeActivity.showNotification(R.drawable.ic_btn_voicemail_noti_off, R.drawable.ic_close_cancel, ResourcesUtil.getString(R.string.home_btn_voicemail_desc));
				}
			} );
	}


	/**
	 * Skips setMode when the audio manager is already in MODE_IN_COMMUNICATION.
	 */
	public void setAudioManagerInCallMode() {
		if (mAudioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
			Log.w(TAG, "[AudioManager] already in MODE_IN_COMMUNICATION, skipping...");
			logdebug(TAG, "[AudioManager] already in MODE_IN_COMMUNICATION, skipping...");
			return;
		}
		logdebug(TAG, "[AudioManager] Mode: MODE_IN_COMMUNICATION");
		mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	/**
	 * Asks for transient focus with no listener; the flag is set only when the request is granted,
	 * so a denied request is retried on the next call.
	 */
	public void requestAudioFocus(int streamType) {
		if (!mAudioFocused) {
			int res = mAudioManager.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			logdebug(TAG, "Audio focus requested: " + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
			if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				mAudioFocused = true;
			}
		}
	}

	/**
	 * Focus is abandoned only if held, but the mode is always reset to normal and the speakerphone
	 * turned off.
	 */
	public void requestAudioFocusEndCall() {
		if (mAudioFocused) {
			int res = mAudioManager.abandonAudioFocus(null);
			logdebug(TAG, "Audio focus released a bit later: " + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
			mAudioFocused = false;
		}
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		logdebug(TAG, "All call terminated, routing back to earpiece");
		routeAudioToReceiver(false);
	}

	public void routeAudioToReceiver(boolean enable) {
		logdebug(TAG, "Routing audio to " + (enable ? "speaker" :  "earpiece") + ", disabling bluetooth audio route");
		mAudioManager.setSpeakerphoneOn(enable);
	}

	public void sendActuatorMessage(String id, String domain, String message, LinphoneChatMessage.LinphoneChatMessageListener listener) {
		mMessager.sendSystemMessage(id, domain, message, null, "command", listener);
	}

	public void notifyCallAnswered(LinphoneCall call, RegisterSipResult sipData) {
		// The notification is sent only when the call was addressed to a user other than this
		// registration's id.
		String toUserName = call.getCallLog().getTo().getUserName();
		// Notify SGA that the call was answered
		String callId = call.getCallLog().getCallId();
		if (!sipData.getId().equals(toUserName)) {
			logdebug(TAG, "Notifying SGA that call was answered, call-Id=" + callId);
			mMessager.sendCallAnsweredNotifcation(call);
		}
	}

	public synchronized void startRinging() {
		NotificationHelper.getInstance().startRingingCompat();
	}

	public synchronized void stopRinging() {
		NotificationHelper.getInstance().stopRingingCompat();
	}

	public void setSpeakerEnabled(boolean enable) {
		logdebug(TAG, "Routing audio to " + ((enable) ? "speaker" : "earpiece"));
		mLinphoneCore.enableSpeaker(enable);
	}

	@Deprecated
	public void startRingback() {
		NotificationHelper.getInstance().startRingback();
	}

	@Deprecated
	public void stopRingback() {
		NotificationHelper.getInstance().stopRingback();
	}

	/**
	 * Turns off registration on the default proxy only; does nothing when there is none.
	 */
	public void disableSipRegistrationForDefaultConfig() {
		LinphoneProxyConfig defaultConfig = mLinphoneCore.getDefaultProxyConfig();
		if (defaultConfig != null) {
			Log.i(TAG, "Setting enableRegister = false to proxy config " + defaultConfig.getIdentity());
			defaultConfig.edit().enableRegister(false).done();
		}
	}

	/**
	 * Presence is updated only for non-2Fili registrations; this method edits the existing model,
	 * while setPresenceActivityOnThePhone replaces it.
	 */
	public void setPresenceActivityOnline(RegisterSipResult sipRegisterResult) {
		if(!sipRegisterResult.is2Fili()) {
			//Online
			logdebug(TAG, "Setting activity model: Online");
			PresenceModel model = mLinphoneCore.getPresenceModel();
			model.setActivity(PresenceActivityType.Online, "online");
			mLinphoneCore.setPresenceModel(model);
		}
	}

	public void setPresenceActivityOnThePhone(RegisterSipResult sipRegisterResult) {
		if(!sipRegisterResult.is2Fili()) {
			//On the phone
			logdebug(TAG, "Setting activity model: OnThePhone");
			PresenceModel model = LinphoneCoreFactory.instance().createPresenceModel(PresenceActivityType.OnThePhone, "on the phone");
			mLinphoneCore.setPresenceModel(model);
		}
	}

	/**
	 * Files that already exist are left as they are; the certificate must be in place before the
	 * root CA is set.
	 */
	private void copyAssetsFromPackage() throws IOException {
		ResourcesUtil.copyFileIfNotExists(R.raw.ringtone_1, LinphoneConstants.RINGTONE_1);
		ResourcesUtil.copyFileIfNotExists(R.raw.ringtone_2, LinphoneConstants.RINGTONE_2);
		ResourcesUtil.copyFileIfNotExists(R.raw.ringtone_3, LinphoneConstants.RINGTONE_3);
		ResourcesUtil.copyFileIfNotExists(R.raw.ringtone_4, LinphoneConstants.RINGTONE_4);
		ResourcesUtil.copyFileIfNotExists(R.raw.ringtone_6, LinphoneConstants.RINGTONE_6);
		ResourcesUtil.copyFileIfNotExists(R.raw.msg_chat, LinphoneConstants.MESSAGE_TONE_CHAT);
		ResourcesUtil.copyFileIfNotExists(R.raw.msg_alert, LinphoneConstants.MESSAGE_TONE_ALERT);
		ResourcesUtil.copyFileIfNotExists(R.raw.ringback, LinphoneConstants.RINGBACK_SOUND_FILE);

		//root CA certificate
		ResourcesUtil.copyFileIfNotExists(R.raw.rootca, LinphoneConstants.CERT_FILE);
	}

	/**
	 * Silently does nothing when the messenger has not been created.
	 */
	public void sendMessage(int activityCode, String text, String communicateTo){
		if(mMessager!=null)
			mMessager.sendDataMessage(activityCode, text, communicateTo);
	}

	public LpSipMessenger getMessenger() {
		return mMessager;
	}

	// Every second, drops 2-wire calls whose in-call GUI is no longer alive
	public synchronized void startMonitoringCallsForGUI(RegisterSipResult sipRegisterResult) {
		// Starts only for 2Fili and only when no watchdog is running, so repeated calls do not
		// stack timers; Observable.interval ticks on RxJava's computation scheduler by default,
		// not the timer thread.
		if(sipRegisterResult.is2Fili() && mCallMonitor==null) {
			logdebug(TAG, "Started monitoring calls for GUI");
			mCallMonitor = Observable.interval(1, TimeUnit.SECONDS)
				.subscribe(new Action1<Long>() {
					@Override
					public void call(Long aLong) {
						checkActiveGUICalls();
					}
				});
		}
	}

	/**
	 * Acts only when the in-call screen is gone but a call id is still stored. An answered call
	 * (status Success) is terminated, any other is declined, and the stored id is cleared. If no
	 * live call matches, the id stays and the check repeats next second; with no core the id is
	 * just cleared.
	 */
	private void checkActiveGUICalls() {
		boolean guiAlive = InCallActivity.isAlive();
		String lastActiveCallId = PreferenceUtil.getGUICurrentVoipCallId();
		if(!guiAlive && !TextUtils.isEmpty(lastActiveCallId)){
			Log.w("Pelmeto", "Last GUI call id is " + lastActiveCallId + " but InCall GUI does not appear to be alive... dropping call");
			logdebug("Pelmeto", "Last GUI call id is " + lastActiveCallId + " but InCall GUI does not appear to be alive... dropping call");
			synchronized (MUTEX) {
				if(mLinphoneCore != null) {
					LinphoneCall[] calls = mLinphoneCore.getCalls();
					for (LinphoneCall call : calls) {
						if (call.getCallLog().getCallId().equals(lastActiveCallId)) {
							if (call.getCallLog().getStatus() == LinphoneCallLog.CallStatus.Success) {
								mLinphoneCore.terminateCall(call);
							} else {
								mLinphoneCore.declineCall(call, Reason.Unknown);
							}
							PreferenceUtil.setGUICurrentVoipCallId("");
						}
					}
				} else {
					PreferenceUtil.setGUICurrentVoipCallId("");
				}
			}
		}
	}

}
