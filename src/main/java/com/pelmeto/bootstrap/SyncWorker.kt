/*
 * Runs one synchronisation of the app with the selected plant as a chain of asynchronous RxJava
 * steps, each started from the previous step's success handler. The entry call picks a Home or
 * Cloud connection mode, may join the stored Wi-Fi and run service discovery, and refreshes SIP
 * registration. In Home mode it then fetches the status, phonebook database, nicknames and
 * voicemail database over HTTP; in Cloud mode it requests status and nicknames by SIP messages.
 * Steps share the worker's connection mode, pending version strings, retry flags and last status,
 * and each one first drops the previous subscription and honours cancel(). A worker runs after
 * construction or reset(), then performWithCallbacks(); the companion adds a standalone cloud
 * phonebook download.
 */
package com.pelmeto.bootstrap

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.util.Log
import android.util.Pair

import com.pelmeto.Pelmeto
import com.pelmeto.bookmark.BookmarkManager
import com.pelmeto.helper.SipHelper
import com.pelmeto.home.HomeActivity
import com.pelmeto.inbox.InboxMainFragment
import com.pelmeto.linphone.LinphoneManager
import com.pelmeto.linphone.LpSipMessenger
import com.pelmeto.persist.Persistence
import com.pelmeto.qr.QRComputationResult
import com.pelmeto.rx.ConnectWifiResult
import com.pelmeto.rx.NicknameItem
import com.pelmeto.rx.PICGStatus
import com.pelmeto.rx.RegisterSipResult
import com.pelmeto.rx.RxConnectWifi
import com.pelmeto.rx.RxDownloadMailbox
import com.pelmeto.rx.RxDownloadRubrica
import com.pelmeto.rx.RxGetNicknames
import com.pelmeto.rx.RxGetPICGStatus
import com.pelmeto.rx.RxNetworkDiscoveryCompat
import com.pelmeto.rx.RxRegisterSip
import com.pelmeto.sql.DatabaseHelper
import com.pelmeto.sql.DatabaseManager
import com.pelmeto.util.BroadcastFacility
import com.pelmeto.util.FileUtil
import com.pelmeto.util.LogUtils
import com.pelmeto.util.NetworkUtil
import com.pelmeto.util.PreferenceUtil
import com.pelmeto.util.logdebug
import com.pelmeto.util.multiplant.MultiPlantContainer
import com.pelmeto.view.ConnectionType
import com.pelmeto.walkthrough.WalkthroughActivity

import io.realm.Realm

import rx.Observable
import rx.Single
import rx.SingleSubscriber
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

private const val SHOULD_CLEAR_DATABASE_ON_SYNC_FAILURE = false

/**
 * Each instance carries the state of one run. Construction stores the context and wizard flag,
 * then calls reset(), which clears per-run fields and the global first-setup flag so a following
 * performWithCallbacks() is allowed to start.
 */
class SyncWorker
/**
 * Make a new worker
 * @param ctx
 * @param fromWizard is the caller the setup wizard?
 */
constructor(ctx: Context, fromWizard: Boolean = false) {
    /**
     * The callbacks interface
     */
    interface BootstrapWorkerCallbacks {
        /**
         * Called on completion
         * @param sender the worker itself
         * @param success true if the flow has concluded without errors false otherwise
         */
        fun onSuccess(sender: SyncWorker, success: Boolean)

        /**
         * Called on errors
         * @param sender the worker itself
         * @param errorType a Sip message (where applicable)
         */
        fun onError(sender: SyncWorker, errorType: String)
    }

    // Passed to the Rx network, Wi-Fi and SIP factories and used for the location service lookup;
    // it may be null if the worker was built with no usable context.
    private var mContext: Context? = null
    // Subscription of the main chain's current step. Each step unsubscribes it before storing its
    // own, so at most one main-chain step is listened to at a time.
    private var mSubscription: Subscription? = null
    // Holds the side discovery started by rxRunNetworkDiscoveryAndCheck. Kept apart from
    // mSubscription so the main chain's unsubscribeRxIfNeeded() does not cut it off when the next
    // step starts.
    private var mSubscriptionNetSync: Subscription? = null
    // Set after the first failed discovery so the second failure falls through to registration
    // instead of retrying again; it also gates the Home-to-Cloud fallback after a failed SIP
    // registration.
    private var mDiscoveryTriedAndFailed = false
    // Retry flag for the side discovery. reset() does not clear it, so its state carries over
    // between runs of the same worker.
    private var mDiscoveryTriedAndFailedNetSync = false
    /** 1 = Home, 2 = Cloud */
    private var mConnectionType: Int = ConnectionType.Unknown
    // Phonebook version read from the status reply. It is written to preferences only after the
    // download succeeds, then set back to null.
    private var mLastDbVersion: String? = null
    // Voicemail database version read from the status reply, recorded for the plant only after the
    // voicemail download succeeds.
    internal var mLastVmVersion: String? = null
    // Set by performWithCallbacks and cleared by reset(); all calls go through ?. so a run with no
    // callbacks finishes without notifying anyone.
    internal var mCallbacks: BootstrapWorkerCallbacks? = null
    // When true, beginFlow keeps the current connection mode and dispatches to doSyncLite instead
    // of the full chain.
    private var mSyncLite: Boolean = false
    // Set by cancel(). Each step checks it on entry through ifCancelled, and the SIP registration
    // handlers check it when the reply arrives.
    private var mSoftExit: Boolean = false
    // Private and only assigned here, so it stays true. The SIP fallback check therefore depends
    // on mDiscoveryTriedAndFailed alone.
    private var mServiceDiscoveryAvailable = true
    /** is the caller the setup wizard? */
    private var mFromWizard: Boolean = false

    // Last status fetched over HTTP and read by finishSetupFlow for the voicemail and
    // do-not-disturb broadcasts. Only the Home-mode status step sets it, and reset() does not
    // clear it.
    private var mPicgStatus: PICGStatus? = null

    init {
        mContext = ctx
        mFromWizard = fromWizard
        mConnectionType = lastConnectionType
        // reset() runs after the fields are assigned; it reads the stored connection mode again,
        // so mConnectionType ends up with the same preference value.
        reset()
    }

    /**
     * Resets this worker and brings it to its initial status
     */
    fun reset() {
        // Drops any step still running before the state it depends on is cleared.
        unsubscribeRxIfNeeded()
        mConnectionType = PreferenceUtil.getLastConnectionMode()
        mDiscoveryTriedAndFailed = false
        mLastDbVersion = null
        mLastVmVersion = null
        mCallbacks = null
        mSyncLite = false
        mSoftExit = false
        // Unregistering here and registering again in beginFlow keeps Workers from listing a
        // worker that is not running.
        Workers.unregisterActiveWorker(this)
        // performWithCallbacks starts only while this stored flag is false. finishSetupFlow sets
        // it to true, so further calls are ignored until reset() runs again.
        PreferenceUtil.setDownloaderFirstSetupFinished(false)
        PreferenceUtil.setSyncFailedOnce(false)
    }

    /**
     * Stops this worker immediately
     */
    fun cancel() {
        // The request in flight is not unsubscribed. Its result still arrives, and the next step
        // sees mSoftExit and returns before doing anything.
        logdebug(TAG, "Aborting worker " + this.hashCode())
        Workers.unregisterActiveWorker(this)
        mSoftExit = true
    }

    private fun getBaseUrl(sip: RegisterSipResult): String {
        return "http://" + if (mConnectionType == ConnectionType.Cloud) sip.cloudProxy else sip.proxy
    }

    /**
     * checks if this device is connected to a wifi.. (not necessarily should be connected to the last ssid connected)
     */
    private fun isWifiConnected(): Boolean {
        // Wi-Fi counts as connected only when the radio is on and joined to some network. The
        // network does not have to be one registered for the plant.
        val wifiEnabled = NetworkUtil.isWifiEnabled()
        val wifiConnectedToOneNetwork = NetworkUtil.isWifiConnectedToOneNetwork()
        return wifiEnabled && wifiConnectedToOneNetwork
    }

    private val lastConnectionType: Int
        get() {
            // Read from preferences on each access, not cached.
            return PreferenceUtil.getLastConnectionMode()
        }

    /**
     * Forces cloud mode or not if [cloud] is true or false respectively
     */
    fun forceCloudMode(cloud: Boolean) {
        Log.i(TAG, "Forcing connection type: " + if (cloud) "Cloud" else "Home")
        // beginFlow recomputes the mode on every run, and only its lite branch keeps the current
        // value. A forced mode therefore survives into a lite sync, but not into a full one.
        mConnectionType = if (cloud) ConnectionType.Cloud else ConnectionType.Home
    }

    private fun shouldAttemptNetworkDiscovery(): Boolean {
        // Discovery looks for the plant on the local network, so it is skipped in Cloud mode.
        val todisc = mConnectionType != ConnectionType.Cloud && mServiceDiscoveryAvailable
        logdebug(TAG, "shouldAttemptNetworkDiscovery() -> $todisc")
        return todisc
    }

    private fun shouldEnforcePICGConnection(registerSipResult: RegisterSipResult): Boolean {
        // Whether to join the plant's own Wi-Fi before anything else is a per-plant preference
        // keyed by the SIP data.
        val shouldEnforcePICGConnection = PreferenceUtil.getUsePICGAsGateway(registerSipResult)
        logdebug(TAG, "shouldEnforcePICGConnection() -> $shouldEnforcePICGConnection")
        return shouldEnforcePICGConnection
    }

    private fun unsubscribeRxIfNeeded() {
        // Setting the field to null afterwards makes repeated calls no-ops.
        if (mSubscription != null) {
            mSubscription!!.unsubscribe()
        }
        mSubscription = null
    }

    internal fun clearDatabaseVersion(registerSipResult: RegisterSipResult) {
        // Called on each error path of the main chain. A failed run then leaves no pending
        // phonebook version, and the next run reads it again from the status reply.
        mLastDbVersion = null
    }

    private fun needsToUpgradeRubricaDatabaseForSpecificPlant(dbVer : String?, registerSipResult: RegisterSipResult) : Boolean {
        val currentRubricaDbVersion = PreferenceUtil.getRubricaDbVersionOfSpecificPlant(registerSipResult)
        // Any difference triggers a download, not only a higher version: "5" against a stored "4"
        // and "4" against "5" both give true, while null against null gives false.
        val needs = dbVer != currentRubricaDbVersion
        logdebug(TAG,"Check Rubrica DB version: current=$currentRubricaDbVersion, " +
                "new=$dbVer" + "   --> needsToUpgrade: $needs")
        return needs
    }

    internal fun needsToUpgradeVoiceMailDatabaseForSpecificPlant(vmVer : String?, registerSipResult: RegisterSipResult) : Boolean {
        val currentVoicemailDbVersion = PreferenceUtil.getVoicemailDbVersionOfSpecificPlant(registerSipResult)
        // Same rule as the phonebook check: any inequality with the stored per-plant version,
        // nulls included, means the voicemail database is downloaded again.
        val needs = vmVer != currentVoicemailDbVersion
        Log.i(TAG,"Check Voicemail database version: current=$currentVoicemailDbVersion, " + "new=$vmVer")

        return needs
    }

    // Inline, so a `return` written inside the lambda at a call site returns from the calling
    // step. Each step uses ifCancelled { return } to stop itself once cancel() has set mSoftExit.
    private inline fun ifCancelled(fl: () -> Unit) {
        if (mSoftExit) {
            fl()
            return
        }
    }

    /**
     * Initiates the sync flow and instantly returns
     *
     *
     * Using [BootstrapWorkerCallbacks] it is possible to receive notifications when the operation ends
     * @param lite if true perform a sync with minimal actions (PICG updates and nicknames).
     * @param withCallbacks the callbacks interface
     */
    fun performWithCallbacks(withCallbacks: BootstrapWorkerCallbacks, lite: Boolean = false) {
        logdebug("SyncWorker", "performWithCallbacks(..)")
        // Synchronized on the worker so two concurrent calls cannot both pass the flag check and
        // start two flows on the same state.
        synchronized(this) {
            // The flag lives in PreferenceUtil, not in this instance. After any run has finished
            // successfully, calls do nothing and no callback fires until reset() clears the flag.
            if (!PreferenceUtil.isDownlaoderFirstSetupFinished()) {
                mCallbacks = withCallbacks
                mSyncLite = lite
                beginFlow()
            }
        }
    }

    private fun beginFlow() {
        logdebug(TAG, "beginFlow()")
        Log.i(TAG, "Hello from worker " + this.hashCode())
        // Registered while running; each terminal path (success or error) unregisters it again.
        Workers.registerActiveWorker(this)
        logdebug(TAG, "beginFlow() -> mFromWizard: $mFromWizard")
        logdebug(TAG, "beginFlow() -> mSyncLite: $mSyncLite")

        // When this is null, the mode below is still computed and saved, but no step is dispatched
        // and the callbacks are never invoked.
        val registerSipResult = SipHelper.sipData_v2()

        val container = MultiPlantContainer.fromPreference
        val plantFrom = container?.selectedPlant

        // Branches are tried in order. With isFirstHomeAlwaysCloud, the wizard gets Home and other
        // callers get Cloud whatever the Wi-Fi state. Otherwise lite keeps the current mode, a
        // hotspot plant or any joined Wi-Fi gives Home, and anything else gives Cloud.
        mConnectionType = when{
            registerSipResult?.isFirstHomeAlwaysCloud == true && mFromWizard -> {
                logdebug(TAG, "beginFlow() -> (when) getmConnectionTypeAllowed: " + QRComputationResult.ConnectionTypeAllowed.FirstHomeAlwaysCloud + " -> connection: Home")
                ConnectionType.Home
            }
            !mFromWizard && (registerSipResult?.isFirstHomeAlwaysCloud == true) -> {
                logdebug(TAG, "beginFlow() -> (when) getmConnectionTypeAllowed: " + QRComputationResult.ConnectionTypeAllowed.FirstHomeAlwaysCloud + " -> connection: Cloud")
                ConnectionType.Cloud
            }
            mSyncLite -> {
                logdebug(TAG, "beginFlow() -> (when) mSyncLite: $mSyncLite")
                mConnectionType
            }
            plantFrom?.isConnetedByHotspot ?: false -> {
                logdebug(TAG, "beginFlow() -> (when) isConnetedByHotspot: true")
                ConnectionType.Home
            }
            isWifiConnected() -> {
                logdebug(TAG, "beginFlow() -> (when) isWifiConnected: true")
                ConnectionType.Home
            }
            else -> {
                logdebug(TAG, "beginFlow() -> (when) else connection: Cloud")
                ConnectionType.Cloud
            }
        }

        logdebug(TAG, "beginFlow() -> initial connection is " + if (mConnectionType == ConnectionType.Cloud) "Cloud" else "Home")
        // Saved as the registration mode for this run. The last successful mode is stored
        // separately by commitConnectionMode at the end.
        mConnectionType.let { PreferenceUtil.setRegisterConnectionMode(it) }

        // Elvis binds tighter than !=, so this reads (flag ?: null) != true. The block runs when
        // the plant is not isFirstHomeAlwaysCloud or the SIP data is null, and also whenever the
        // wizard is the caller.
        if(registerSipResult?.isFirstHomeAlwaysCloud ?: null != true || mFromWizard){
            val ssidName = NetworkUtil.getActiveWifiNetworkName()
            logdebug(TAG, "beginFlow() -> currentSSid: $ssidName")
            val ssids = PreferenceUtil.getListRegisterSsid(registerSipResult)
            // On a configured device with a non-hotspot plant, being off the registered networks
            // means Cloud. For example, a current SSID "Guest" that is not in the stored list
            // switches the mode to Cloud.
            if(PreferenceUtil.isDeviceConfigured()
                    && (ssidName == "<unknown ssid>" || !ssids.contains(ssidName))
                    && (plantFrom != null && !plantFrom.isConnetedByHotspot)){
                logdebug(TAG, "beginFlow() -> currentSSid è unknown OPPURE currentSSid NON è tra la lista degli ssid registrati -> provo alla connessione cloud")
                mConnectionType = ConnectionType.Cloud
                PreferenceUtil.setRegisterConnectionMode(mConnectionType)
                // With a readable SSID, a side discovery runs. On success it passes this SSID to
                // PreferenceUtil.saveSSIDList for the plant, and it does not change the mode of
                // this run.
                if (ssidName != "<unknown ssid>" && registerSipResult != null) {
                    rxRunNetworkDiscoveryAndCheck(registerSipResult)
                }else{
                    // "<unknown ssid>" is what Android reports when the SSID cannot be read. The
                    // wizard goes back to Home for this run, but the Cloud value written just
                    // above stays in preferences.
                    if(mFromWizard) mConnectionType = ConnectionType.Home
                    Log.i(TAG, "xyzTag currentSSid è <unknown ssid> -> il GPS è abilitato????")
                    // Only logs whether GPS is on; the result does not affect the flow.
                    checkIfGPSstatus()
                }
            }else{
                logdebug(TAG, "beginFlow() -> other")
            }
        }

        logdebug(TAG, "beginFlow() -> final connection is " + if (mConnectionType == ConnectionType.Cloud) "Cloud" else "Home")

        // The wizard goes straight to the HTTP status step without refreshing the SIP
        // registration. Other callers go through lite sync, forced Wi-Fi, discovery or direct
        // registration, in that order of precedence.
        registerSipResult?.let {
            when {
                mFromWizard -> rxCheckDatabaseVersionAndProceedOrError_v2(it)
                mSyncLite -> doSyncLite(it)
                shouldEnforcePICGConnection(it) -> rxForcePICGConnectionAndProceedOrError(it)
                shouldAttemptNetworkDiscovery() -> rxRunNetworkDiscoveryAndProceedOrError(it)
                else -> rxRegisterSipAndProceedOrError(it)
            }
        }
    }

    private fun checkIfGPSstatus() {
        val context = mContext
        // The service lookup and provider query may both fail; any exception is swallowed and
        // gps_enabled stays false.
        val lm = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        var gps_enabled = false
        if (lm != null) {
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)

                if (gps_enabled) {
                    Log.i(TAG, "xyzTag -> GPS ABILITATO")
                } else {
                    Log.i(TAG, "xyzTag -> GPS DISABILITATO")
                }
            } catch (ignorable: Exception) {
            }
        }
    }

    private fun rxForcePICGConnectionAndProceedOrError(registerSipResult: RegisterSipResult) {
        logdebug(TAG, "rxForcePICGConnectionAndProceedOrError()")
        unsubscribeRxIfNeeded()
        ifCancelled { return }

        // The stored Wi-Fi credentials are looked up by the plant's cloud domain; the first match
        // is used.
        val realm = Persistence.getRealm()
        val connectWifiResult = realm.where(ConnectWifiResult::class.java)
                .equalTo("mCloudDomain", registerSipResult.cloudDomain).findFirst()
        if (connectWifiResult == null) {
            // No stored Wi-Fi credentials for this plant: abort
            mCallbacks?.onError(this, ERR_NETW)
            Workers.unregisterActiveWorker(this)
            return
        }

        // Realm objects are bound to the thread that read them, so an unmanaged copy is made
        // before the credentials move to the io scheduler.
        val copyFromRealm = Persistence.getRealm().copyFromRealm(connectWifiResult)
        mSubscription = Observable.just(copyFromRealm).subscribeOn(Schedulers.io()).toSingle()
                .flatMap { result ->
                    RxConnectWifi.makeObservable(mContext, result.ssid, result.password, result.enc, registerSipResult)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    // On success proceed with discovery or SIP registration
                    logdebug(TAG, "Force PICG SSID connection succeeded.. proceed")
                    // Since mServiceDiscoveryAvailable stays true, joining the Wi-Fi is followed
                    // by discovery, which then leads to SIP registration.
                    if (mServiceDiscoveryAvailable) {
                        rxRunNetworkDiscoveryAndProceedOrError(registerSipResult)
                    } else {
                        rxRegisterSipAndProceedOrError(registerSipResult)
                    }
                }, { _ ->
                    // On error, abort the procedure altogether
                    Log.e(TAG, "Force PICG SSID connection failed")
                    // Failing to join the plant's Wi-Fi ends the whole run; no Cloud fallback is
                    // attempted here.
                    mCallbacks?.onError(this, ERR_NETW)
                    Workers.unregisterActiveWorker(this)
                })
    }

    private fun rxRunNetworkDiscoveryAndProceedOrError(registerSipResult: RegisterSipResult) {
        logdebug(TAG, "rxRunNetworkDiscoveryAndProceedOrError(..)")
        unsubscribeRxIfNeeded()
        ifCancelled { return }

        // On API 23 and above, for a non-hotspot plant whose current SSID matches the last
        // registered one, a Wi-Fi without internet while the SIM has internet leads to a
        // connection request to that SSID before discovery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val container = MultiPlantContainer.fromPreference
            val plant = container?.selectedPlant
            if (plant != null && !plant.isConnetedByHotspot && checkSsidWorkaround(registerSipResult)) {
                if (NetworkUtil.hasSIMInternet()) {
                    if (!NetworkUtil.hasWifiInternet()) {
                        val netUtil = NetworkUtil()
                        val lastRegisterSsid = PreferenceUtil.getLastRegisterSsid(registerSipResult)
                        netUtil.tryToConnectTo(lastRegisterSsid)
                    }
                }
            }
        }

        Log.i(TAG, "Running service discovery... ")
        // Each item emitted by discovery updates the SIP data and starts a registration. The
        // subscription replaces mSubscription, so a later step unsubscribes it.
        mSubscription = RxNetworkDiscoveryCompat.makeObservable(mContext).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { info ->
                    logdebug(TAG, "rxRunNetworkDiscoveryAndProceedOrError(..) -> onNext -> " +
                            "Network-discovery: found" +
                            " ip=" + info?.ipAddress +
                            ", proxy=" + info?.proxy +
                            ", domain=" + info?.domain)

                    // Copy info about proxy from discovery
                    registerSipResult.proxy = info?.proxy ?: registerSipResult.proxy
                    // Discovered values override the stored ones only when present; a null proxy
                    // or domain keeps the old value.
                    registerSipResult.domain = info?.domain ?: registerSipResult.domain
                    val container = MultiPlantContainer.fromPreference
                    if (container != null) {
                        // The updated proxy and domain are written back to the stored plant list
                        // and to the last-connected SIP data, so code outside this worker sees the
                        // discovered address.
                        val model = container.retrievePlant(registerSipResult.cloudDomain)
                        if (model != null) {
                            model.registerSipResult = registerSipResult
                            container.addOrUpdateToActivePlantList(model)
                            MultiPlantContainer.saveToPreference(container)
                            PreferenceUtil.setLastConnectedRegisterSipResult(model.registerSipResult)
                        }
                    }
                    Log.i(TAG, "Network discovery success")
                    // Clearing the flag lets a later SIP failure in this run retry discovery
                    // rather than fall back to Cloud.
                    mDiscoveryTriedAndFailed = false
                    rxRegisterSipAndProceedOrError(registerSipResult)
                }, Action1 { _ ->
                    logdebug(TAG, "rxRunNetworkDiscoveryAndProceedOrError(..) -> onError")
                    // On the first failure, discovery is retried once. On the second, a matching
                    // SSID (compared without case, e.g. "Home" and "home") keeps Home and
                    // registers directly; any other SSID switches to Cloud. The flag stays set,
                    // which allows the fallback after a SIP error.
                    if (mDiscoveryTriedAndFailed) {
                        if (checkSsidWorkaround(registerSipResult)) {
                            logdebug(TAG, "Discovery failed, attempting direct registration because the SSID are the same...")
                            rxRegisterSipAndProceedOrError(registerSipResult)
                        } else {
                            logdebug(TAG, "Discovery failed, wifi check failed: trying to register in Cloud mode...")
                            mConnectionType = ConnectionType.Cloud
                            PreferenceUtil.setRegisterConnectionMode(mConnectionType)
                            rxRegisterSipAndProceedOrError(registerSipResult)
                        }
                    } else {
                        mDiscoveryTriedAndFailed = true
                        logdebug(TAG, "Discovery failed once, trying one more time...")
                        rxRunNetworkDiscoveryAndProceedOrError(registerSipResult)
                    }
                })
    }

    private fun rxRunNetworkDiscoveryAndCheck(registerSipResult: RegisterSipResult) {
        unsubscribeRxIfNeeded()
        ifCancelled { return }

        logdebug(TAG, "rxRunNetworkDiscoveryAndCheck(..) -> Running service discovery net... ")

        // This discovery never moves the main chain forward. It only records the SSID, which lets
        // a later run choose Home.
        mSubscriptionNetSync = RxNetworkDiscoveryCompat.makeObservable(mContext).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { info ->
                    logdebug(TAG, "rxRunNetworkDiscoveryAndCheck(..) -> Network-discovery : " +
                            "found" +
                            " ip=" + info?.ipAddress +
                            ", proxy=" + info?.proxy +
                            ", domain=" + info?.domain)

                    // Copy info about proxy from discovery
                    registerSipResult.proxy = info?.proxy ?: registerSipResult.proxy
                    registerSipResult.domain = info?.domain ?: registerSipResult.domain

                    val container = MultiPlantContainer.fromPreference
                    if (container != null) {
                        val model = container.retrievePlant(registerSipResult.cloudDomain)
                        if (model != null) {
                            model.registerSipResult = registerSipResult
                            container.addOrUpdateToActivePlantList(model)
                            MultiPlantContainer.saveToPreference(container)
                            PreferenceUtil.setLastConnectedRegisterSipResult(model.registerSipResult)
                        }
                    }

                    Log.i(TAG, "Network discovery success ")
                    mDiscoveryTriedAndFailedNetSync = false
                    val ssidName = NetworkUtil.getActiveWifiNetworkName()
                    // On success the current SSID is passed to PreferenceUtil.saveSSIDList for the
                    // plant. beginFlow checks the stored list through getListRegisterSsid on the
                    // next run.
                    PreferenceUtil.saveSSIDList(ssidName, registerSipResult)
                }, object: rx.functions.Action1<Throwable> {
            override final fun call(e : Throwable) {
                // Failures only set the flag and log; on this path there is no retry, callback or
                // change of mode.
                if (mDiscoveryTriedAndFailedNetSync) {
                    if (checkSsidWorkaround(registerSipResult)) {
                        logdebug(TAG, "rxRunNetworkDiscoveryAndCheck(..) -> Discovery failed, attempting direct registration... ")
                    }
                } else {
                    mDiscoveryTriedAndFailedNetSync = true
                    logdebug(TAG, "rxRunNetworkDiscoveryAndCheck(..) -> Discovery And Check failed... ")
                }
            }
        })
    }

    private fun checkSsidWorkaround(registerSipResult: RegisterSipResult): Boolean {
        val lastRegisterSsid = PreferenceUtil.getLastRegisterSsid(registerSipResult)
        // The last registered and current SSIDs are compared without case, so "MyNet" and "mynet"
        // count as the same network.
        val lastSsidLower = lastRegisterSsid.lowercase()
        val currentSsidLower = NetworkUtil.getActiveWifiNetworkName().lowercase()
        logdebug(TAG, "Checking SSID: last SSID=$lastSsidLower, current SSID=$currentSsidLower")
        return lastSsidLower == currentSsidLower
    }

    private fun doSyncLite(registerSipResult: RegisterSipResult) {
        logdebug(TAG, "doSyncLite(..)")
        Log.i(TAG, "Performing sync Lite.. " + "connection mode? " + if (mConnectionType == ConnectionType.Home) "Home" else "Cloud")
        // Home mode takes the HTTP chain from the status step, skipping registration. Cloud mode
        // only asks for status and nicknames over SIP before finishing.
        when (mConnectionType) {
            ConnectionType.Home -> rxCheckDatabaseVersionAndProceedOrError_v2(registerSipResult)
            else -> requestPICGStatusAndNicksUpdatesAndFinishOrError(registerSipResult)
        }
    }

    private fun rxRegisterSipAndProceedOrError(registerSipResult: RegisterSipResult) {
        logdebug(TAG, "rxRegisterSipAndProceedOrError(..)")
        unsubscribeRxIfNeeded()
        ifCancelled { return }

        Log.i(TAG, "Refreshing SIP registration...")
        mSubscription = RxRegisterSip.makeObservable(mContext, registerSipResult)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<RegisterSipResult>() {
                    override fun onSuccess(sip: RegisterSipResult) {
                        // The reply can arrive after cancel(). Returning here means neither
                        // callback fires and the worker does not move to the next step.
                        if (mSoftExit) {
                            logdebug(TAG, "worker cancellato")
                            return
                        }
                        logdebug(TAG, "SIP Registration refreshed SUCCESS")
                        // The mode may have changed during discovery or after an earlier failure,
                        // so it is read when the reply arrives, not when the request was made.
                        if (mConnectionType == ConnectionType.Home) {
                            rxCheckDatabaseVersionAndProceedOrError_v2(sip)
                        } else {
                            requestPICGStatusAndNicksUpdatesAndFinishOrError(sip)
                        }
                    }

                    override fun onError(error: Throwable) {
                        if (mSoftExit) {
                            logdebug(TAG, "worker cancellato")
                            return
                        }
                        logdebug(TAG, "SIP Registration refreshed ERROR -> " + Log.getStackTraceString(error))
                        // Marks that a sync has failed; finishSetupFlow clears it after a later
                        // success.
                        PreferenceUtil.setSyncFailedOnce(true)
                        // The fallback runs only from Home, when the plant allows Cloud and
                        // discovery has failed twice. The retry then runs in Cloud, so a second
                        // failure reaches the else branch: at most one fallback per run.
                        if (mConnectionType == ConnectionType.Home &&
                                PreferenceUtil.isCloudModeAvailable(registerSipResult) &&
                                (mDiscoveryTriedAndFailed || !mServiceDiscoveryAvailable)) {
                            Log.i(TAG, "SIP registration failed in Home mode, trying Cloud mode..")
                            mConnectionType = ConnectionType.Cloud
                            PreferenceUtil.setRegisterConnectionMode(mConnectionType)
                            rxRegisterSipAndProceedOrError(registerSipResult)
                        } else {
                            Log.e(TAG, "Could not refresh SIP registration: " + error.message
                                    + ", worker: " + this@SyncWorker.hashCode())
                            // A Throwable without a message is passed on as "null" by toString();
                            // isSipRegError lets callers tell registration errors apart.
                            mCallbacks?.onError(this@SyncWorker, error.message.toString())
                            Workers.unregisterActiveWorker(this@SyncWorker)
                            clearDatabaseVersion(registerSipResult)
                        }
                    }
                })
    }

    private fun commitConnectionMode() {
        // Called only from finishSetupFlow, so the stored last mode is the one that completed a
        // sync. That value seeds the next run and lite syncs.
        PreferenceUtil.setLastConnectionMode(mConnectionType)
    }

    private fun rxCheckDatabaseVersionAndProceedOrError_v2(registerSipResult: RegisterSipResult) {
        logdebug(TAG, "rxCheckDatabaseVersionAndProceedOrError_v2(..)")
        unsubscribeRxIfNeeded()
        ifCancelled { return }

        logdebug(TAG, "Checking database versions...")
        val url = getBaseUrl(registerSipResult) + URL_ACTION_PICG_STATUS
        logdebug(TAG, "url= getBaseUrl() + URL_ACTION_PICG_STATUS -> $url")


        mSubscription = Single.create(RxGetPICGStatus(url, registerSipResult))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<PICGStatus>() {
                    override fun onError(error: Throwable) {
                        Log.e(TAG, "PICG GET status failed: " + error.message)
                        // Any status failure is reported as ERR_NETW, whatever the underlying
                        // error was.
                        mCallbacks?.onError(this@SyncWorker, ERR_NETW)
                        Workers.unregisterActiveWorker(this@SyncWorker)
                        clearDatabaseVersion(registerSipResult)
                    }

                    override fun onSuccess(status: PICGStatus) {
                        Log.i(TAG, "Successfully got PICG status")
                        mPicgStatus = status
                        // Both versions are kept on the worker for the download steps that follow.
                        mLastDbVersion = status.getParam("rubrica_ver")
                        mLastVmVersion = status.getParam("vm_ver")
                        // For vm_level "3/10" the last piece "10" is stored as the voicemail
                        // level; finishSetupFlow reads the same field as 3 unread out of 10.
                        status.getParam("vm_level")?.split("/")?.last()?.let { vm_total_level ->
                            PreferenceUtil.setVMLevel(Integer.parseInt(vm_total_level))
                        }

                        // A missing database file forces a download. Otherwise it is downloaded
                        // only when the version differs, and the chain goes straight to nicknames.
                        if(!FileUtil.hasDatabaseForMultiPlant(registerSipResult))
                            rxDownloadDatabaseAndProceedOrError_v2(registerSipResult)
                        else{
                            if(needsToUpgradeRubricaDatabaseForSpecificPlant(mLastDbVersion, registerSipResult))
                                rxDownloadDatabaseAndProceedOrError_v2(registerSipResult)
                            else
                                rxGetNicknamesAndProceedOrError_v2(registerSipResult)
                        }
                    }
                })
    }

    private fun rxDownloadDatabaseAndProceedOrError_v2(registerSipResult: RegisterSipResult) {
        logdebug(TAG, "rxDownloadDatabaseAndProceedOrError_v2(..)")
        unsubscribeRxIfNeeded()
        ifCancelled { return }

        Log.i(TAG, "Downloading rubrica database...")
        mSubscription = Single.create(RxDownloadRubrica(registerSipResult))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<String>() {
                    override fun onSuccess(databasePath: String) {
                        // The version is recorded only after the file is written, so a failed
                        // download is tried again on the next run.
                        PreferenceUtil.putRubricaDbVersionOfSpecificPlant(mLastDbVersion, registerSipResult)
                        // Raises the per-plant flag saying bookmarks need updating after the new
                        // phonebook.
                        PreferenceUtil.setUpdateBookmarksNecessary(true, registerSipResult)
                        Log.i(TAG, "Database downloaded to: " + databasePath + ", version=" + mLastDbVersion)
                        // Clearing the pending version stops it from being recorded a second time.
                        mLastDbVersion = null
                        rxGetNicknamesAndProceedOrError_v2(registerSipResult)
                    }

                    override fun onError(error: Throwable) {
                        Log.e(TAG, "Could not download database: " + error.message)
                        // The error message itself is passed on, unlike the status and voicemail
                        // steps, which report ERR_NETW.
                        mCallbacks?.onError(this@SyncWorker, error.message.toString())
                        Workers.unregisterActiveWorker(this@SyncWorker)
                        clearDatabaseVersion(registerSipResult)
                    }
                })
    }

    private fun rxGetNicknamesAndProceedOrError_v2(registerSipResult: RegisterSipResult) {
        logdebug(TAG, "rxGetNicknamesAndProceedOrError_v2(..)")
        unsubscribeRxIfNeeded()
        ifCancelled { return }

        logdebug(TAG, "Asking for up-to-date nickname list...")
        val url = getBaseUrl(registerSipResult) + URL_GET_NICKNAMES
        logdebug(TAG, "url= getBaseUrl() + URL_GET_NICKNAMES -> $url")
        mSubscription = Single.create(RxGetNicknames(url, registerSipResult))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<List<NicknameItem>>() {
                    override fun onSuccess(nicknames: List<NicknameItem>) {
                        logdebug(TAG, "Nickname-list: $nicknames")

                        val realm = Persistence.getRealm()
                        // Runs on Realm's background thread. This plant's old nicknames are
                        // deleted before the new list is stored, and the chain continues without
                        // waiting for the write to commit.
                        realm.executeTransactionAsync(object : Realm.Transaction {
                            override fun execute(realm: Realm?) {
                                realm?.where(NicknameItem::class.java)
                                        ?.equalTo("mCloudDomain", registerSipResult.cloudDomain)
                                        ?.findAll()
                                        ?.deleteAllFromRealm()

                                realm?.copyToRealmOrUpdate(nicknames)
                            }
                        })

                        // Same rule as the phonebook: a missing voicemail database or a changed
                        // version triggers a download; otherwise the run finishes.
                        if(!FileUtil.hasVoicemailDatabaseForMultiPlant(registerSipResult))
                            rxDownloadVoicemailOrError_v2(registerSipResult)
                        else{
                            if(needsToUpgradeVoiceMailDatabaseForSpecificPlant(mLastVmVersion, registerSipResult))
                                rxDownloadVoicemailOrError_v2(registerSipResult)
                            else
                                finishSetupFlow(registerSipResult)
                        }
                    }

                    override fun onError(error: Throwable) {
                        Log.e(TAG, "Could not get nickname list: " + error.message)
                        mCallbacks?.onError(this@SyncWorker, error.message.toString())
                        Workers.unregisterActiveWorker(this@SyncWorker)
                        clearDatabaseVersion(registerSipResult)
                    }
                })
    }

    internal fun rxDownloadVoicemailOrError_v2(registerSipResult: RegisterSipResult) {
        unsubscribeRxIfNeeded()
        ifCancelled { return }

        Log.i(TAG, "Downloading VM database...")
        val url = getBaseUrl(registerSipResult) + URL_GET_VOICEMAIL_DB
        logdebug(TAG, "url= getBaseUrl() + URL_GET_VOICEMAIL_DB -> $url")
        mSubscription = Single.create(RxDownloadMailbox(url, registerSipResult))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pair: Pair<String, String> ->
                    Log.i(TAG, "VM database downloaded to: ${pair.first}, version=$mLastVmVersion, computed=${pair.second}")
                    // The version from the status reply is stored only after the download
                    // succeeds, and then the run finishes.
                    PreferenceUtil.putVoicemailDbVersionOfSpecificPlant(mLastVmVersion, registerSipResult)
                    finishSetupFlow(registerSipResult)
                }, { e ->
                    val msg = e.message
                    Log.e(TAG, "Could not download VM: $msg\n" + LogUtils.stackTraceToString(e.stackTrace))
                    // Any voicemail download failure is reported as ERR_NETW and ends the run.
                    mCallbacks?.onError(this@SyncWorker, ERR_NETW)
                    Workers.unregisterActiveWorker(this@SyncWorker)
                    clearDatabaseVersion(registerSipResult)
                })
    }

    private fun requestPICGStatusAndNicksUpdatesAndFinishOrError(registerSipResult: RegisterSipResult) {
        unsubscribeRxIfNeeded()
        ifCancelled { return }
        Log.i(TAG, "Sending SIP messages to finish flow...")
        val domain = registerSipResult.cloudDomain

        // gid is parsed as an integer. This subscription is not stored in mSubscription, so
        // unsubscribeRxIfNeeded() and cancel() do not reach it once it has started.
        DatabaseHelper().rxGetMyAptSGA(Integer.parseInt(registerSipResult.gid))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Int>() {

                /*
                * Called when rxGetMyAptSGA(...) has emitted all its values
                 */
                override fun onCompleted() {
                    // Completion and error both finish the run, so the Cloud path reports success
                    // even when the lookup fails.
                    finishSetupFlow(registerSipResult)
                }

                override fun onError(error: Throwable?) {
                    finishSetupFlow(registerSipResult)
                }

                /*
                * Requests PICG status and nicknames for each emitted value
                 */
                override fun onNext(destId: Int?) {
                    // One status and nickname request is sent per emitted id; a null id is sent as
                    // "0".
                    LpSipMessenger.getCurrentInstance().requestPICGStatusAndNicknames(destId?.toString() ?: "0", domain)
                }
            })
    }

    private fun setGainsForPlant(registerSipResult: RegisterSipResult) {
        LinphoneManager.getInstance().setGainsHelper(registerSipResult)
    }

    private fun initDatabaseManager(registerSipResult: RegisterSipResult) {
        Log.i(TAG, "Initializing database manager...")
        DatabaseManager.init(registerSipResult)
    }

    // Final step of every path that succeeds. It stores the mode, applies gains, initialises the
    // database and bookmark managers for the plant, and refreshes the inbox before the broadcasts.
    internal fun finishSetupFlow(registerSipResult: RegisterSipResult) {
        logdebug(TAG, "finishSetupFlow(..)")
        commitConnectionMode()
        setGainsForPlant(registerSipResult)
        initDatabaseManager(registerSipResult)
        InboxMainFragment.refreshInboxAdapterData()

        Log.i(TAG, "Initializing bookmark manager...")
        logdebug(TAG, "finishSetupFlow(..) -> BookmarkManager.init()")
        BookmarkManager.init(registerSipResult)

        val notifyRubricaDB = Intent("com.pelmeto.action.RubricaDb")
        BroadcastFacility.broadcast(notifyRubricaDB)

        // Only the Home-mode status step sets mPicgStatus. In Cloud mode it is null, or left over
        // from an earlier run of this worker.
        if (mPicgStatus != null) {
            try {
                // A flag counts as enabled only when the parameter parses to exactly 1.
                val dnd = Integer.parseInt(mPicgStatus!!.getParam("dnd")) == 1
                val voicemail = Integer.parseInt(mPicgStatus!!.getParam("voicemail")) == 1
                val vmLevel = mPicgStatus!!.getParam("vm_level")
                // Trailing empty pieces are removed, so "3/10" gives ["3","10"]: 3 unread out of
                // 10 in total. A value with no slash or a non-number throws, and the catch then
                // skips both the voicemail and the do-not-disturb broadcasts.
                val levels = vmLevel.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val unread = Integer.parseInt(levels[0])
                val total = Integer.parseInt(levels[1])
                val notifyVm = Intent("com.pelmeto.action.VoiceMailStatus")
                notifyVm.putExtra("com.pelmeto.action.VoiceMailStatus#Enabled", voicemail)
                notifyVm.putExtra("com.pelmeto.action.VoiceMailStatus#Count", unread)
                notifyVm.putExtra("com.pelmeto.action.VoiceMailStatus#Total", total)
                BroadcastFacility.broadcast(notifyVm)
                val notifyDnd = Intent("com.pelmeto.action.DndStatus")
                notifyDnd.putExtra("com.pelmeto.action.DndStatus#Enabled", dnd)
                BroadcastFacility.broadcast(notifyDnd)
            } catch (e: Exception) {
                Log.w(TAG, "Could not parse PICG status: " + e.message)
            }
        }

        // Success is reported before the first-setup flag is set, so the flag is still false while
        // the callback runs.
        mCallbacks?.onSuccess(this, true)
        // Once this flag is set, performWithCallbacks ignores later calls until reset() runs.
        PreferenceUtil.setDownloaderFirstSetupFinished(true)
        PreferenceUtil.setSyncFailedOnce(false)
        Workers.unregisterActiveWorker(this)
    }

    companion object {
        private val TAG = "SyncWorker"
        /**
         * Passed to onError when the status, voicemail or forced Wi-Fi step fails. Other steps
         * pass the error message instead.
         */
        const val ERR_NETW = "NetworkUnreachable"
        const val ERR_GENERIC = "UnknownError"
        /**
         * REST paths appended to the base URL from getBaseUrl; they are the same in Home and Cloud
         * mode.
         */
        const val URL_GET_VOICEMAIL_DB = "/rest/get_file.php?name=mailbox"
        const val URL_GET_NICKNAMES = "/rest/get_info.php?action=nickname"
        const val URL_ACTION_PICG_STATUS = "/rest/get_info.php?action=status"

        /**
         * @param error
         * @return Shows if the supplied param is a sip registration error
         */
        fun isSipRegError(error: String): Boolean {
            // Delegates to the wizard's error-code table, so errors sent to onError can be checked
            // against SIP registration codes.
            return WalkthroughActivity.ErrorCodeWizard.isRegisterSipError(error)
        }

        /**
         * Creates a new worker instance, calling this is equale to call
         * new SyncWorker(Pelmeto.getAppContext());
         */
        @Deprecated("Please use the factory method in Workers class instead")
        fun createWorker(): SyncWorker {
            // Builds a worker with the application context and the wizard flag false.
            return SyncWorker(Pelmeto.getAppContext())
        }

        fun downloadRubricaDatabaseFromCloud(rubricaVersion: String, token: String,
                                             registerSipResult: RegisterSipResult, gid: String) {


            // A download happens only when the plant is cloud-first or cloud-only, the offered
            // version differs from the stored one, and the token is not empty. It uses no worker
            // state or callbacks.
            if( ( registerSipResult.isFirstHomeAlwaysCloud || registerSipResult.isOnlyCloudConnectionAllowed )
                    && !rubricaVersion.equals( PreferenceUtil.getRubricaDbVersionOfSpecificPlant(registerSipResult) )
                    && token.length > 0 ) {

                val TAG = "SyncWorker"
                logdebug(TAG, "downloadRubricaDatabaseFromCloud(..)")

                // The subscription is not kept, so nothing can cancel this download once it
                // starts.
                Single.create(RxDownloadRubrica(registerSipResult, rubricaVersion, token))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SingleSubscriber<String>() {
                            override fun onSuccess(databasePath: String) {
                                logdebug(TAG, "downloadRubricaDatabaseFromCloud(..) -> Database downloaded to: " + databasePath +
                                        ", version=" + rubricaVersion)

                                // A non-empty gid that differs from the stored one is written to
                                // the plant list before the version is recorded.
                                if(gid.length > 0 && registerSipResult.gid != gid) {
                                    registerSipResult.gid = gid
                                    updateRegisterOfPlant(registerSipResult)
                                }
                                // The version is recorded only after the download succeeds; then
                                // the bookmarks flag is set and the phonebooks reloaded.
                                PreferenceUtil.putRubricaDbVersionOfSpecificPlant(rubricaVersion, registerSipResult)
                                PreferenceUtil.setUpdateBookmarksNecessary(true, registerSipResult)
                                HomeActivity.reloadPhoneBooks(registerSipResult)
                            }

                            override fun onError(error: Throwable) {
                                // A failure is only logged; the stored version is unchanged, so a
                                // later call with the same version tries again.
                                logdebug(TAG, "downloadRubricaDatabaseFromCloud(..) -> Could not download database: " + Log.getStackTraceString(error))
                            }
                        })
            }else{

                // Builds the log reason from the first failed condition, checked in the same order
                // as the guard above.
                val builder = StringBuilder("Motivo: ")

                if(!registerSipResult.isFirstHomeAlwaysCloud && !registerSipResult.isOnlyCloudConnectionAllowed)
                    builder.append("ConnectionAllowed diverso da 1 o 2")
                else if(token.isEmpty())
                    builder.append("token.isEmpty")
                else if(rubricaVersion == PreferenceUtil.getRubricaDbVersionOfSpecificPlant(registerSipResult))
                    builder.append("Le versioni delle rubriche sono uguali ->\n${rubricaVersion}\n${PreferenceUtil.getRubricaDbVersionOfSpecificPlant(registerSipResult)}" )
                else
                    builder.append("ALTRO")

                logdebug(TAG, "downloadRubricaDatabaseFromCloud(..) -> Il download della rubrica.db per questo impianto non è permesso/necessario! $builder")
            }
        }

        internal fun updateRegisterOfPlant(updatedRegisterSipResult: RegisterSipResult){

            val TAG = "SyncWorker"
            logdebug(TAG, "updateRegisterOfPlant(..) start")

            val container = MultiPlantContainer.fromPreference
            if (container != null) {
                // The plant is found by cloud domain; with no stored container or no matching
                // plant, nothing is changed.
                val model = container.retrievePlant(updatedRegisterSipResult.cloudDomain)

                if (model != null) {

                    model.registerSipResult = updatedRegisterSipResult
                    // The stored SIP data is replaced, and isActualPlant is passed through so the
                    // plant's selection state is kept.
                    container.addOrUpdateToActivePlantList(model, model.isActualPlant)

                    MultiPlantContainer.saveToPreference(container)

                    // The last-connected SIP data is updated only when this plant is the current
                    // one.
                    if(model.isActualPlant)
                        PreferenceUtil.setLastConnectedRegisterSipResult(model.registerSipResult)

                    logdebug(TAG, "updateRegisterOfPlant(..) finish -> updatedRegisterSipResult -> ${RegisterSipResult.describeContents(updatedRegisterSipResult)}")
                }
            }
        }
    }
}
