/*
 * Reacts to Linphone core events for the app. It turns registration results for the default
 * account into a broadcast, and it starts or refuses the in-call UI for incoming calls. A static
 * delegate set through setDelegate can absorb the next registration result, in which case no
 * broadcast is sent. An incoming call is first checked against a history stored in preferences, so
 * a repeated event is handled once. When more than one call is live, it is then checked for call
 * replacement, an open preview and an open TVCC stream.
 */
package com.pelmeto.linphone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.pelmeto.Pelmeto;
import com.pelmeto.comm.SipService;
import com.pelmeto.functions.TVCCCarouselDetailFragment;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.inbox.VideoMessageDetailsFragment;
import com.pelmeto.incall.CallNicknameFetcher;
import com.pelmeto.incall.InCallActivity;
import com.pelmeto.incall.InCallUtil;
import com.pelmeto.persist.HistoryEventPI;
import com.pelmeto.persist.HistoryEventPIContainer;
import com.pelmeto.rx.RegisterSipResult;
import com.pelmeto.util.PreferenceUtil;
import com.pelmeto.util.UtilityKt;

import java.util.Date;
import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.Reason;

@SuppressWarnings("deprecation")
public class GlobalLinphoneListener extends LinphoneListenerBase {

    private static final String TAG = "GlobalLinphoneListener";
    /**
     * Guards every read and write of mDelegateListener.
     */
    private static final Object LOCK = new Object();
    private static LinphoneCoreListener mDelegateListener;

    public static void setDelegate(LinphoneCoreListener listener) {
        synchronized (LOCK) {
            mDelegateListener = listener;
        }
    }

    @Override
    public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
        Log.d("Linphone", "Global state: " + state);
    }

    @Override
    public void registrationState(
            LinphoneCore core, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
        // Only events for the core's default proxy config, matched by identity ignoring case, are
        // acted on; a null default config sends every event to the discard branch.
        final LinphoneProxyConfig defaultProxyConfig =
                LinphoneManager.getInstance().getLinphoneCore().getDefaultProxyConfig();

        if (defaultProxyConfig != null && defaultProxyConfig.getIdentity().equalsIgnoreCase(cfg.getIdentity())) {
            Log.i(TAG, "Handling registration state: " + state + " for proxyConfig " + cfg.getIdentity());

            if (LinphoneCore.RegistrationState.RegistrationOk == state) {
                SipService.updateForegroundNotificationState(true);
                if (!delegateEvent(core, cfg, state, message)) {
                    // After a successful registration, doSync follows the saved sync-failed flag,
                    // a light sync is always requested, and forceCloud is set when the config's
                    // domain is the cloud domain.
                    boolean doSync = registerFailedOnce();
                    boolean doSyncLite = true;
                    boolean forceCloud = isCloudProxyConfig(cfg);

                    bcastSendSipRegistrationStatusChanged(true, doSync, doSyncLite, forceCloud);
                }
            } else if (LinphoneCore.RegistrationState.RegistrationFailed == state) {
                SipService.updateForegroundNotificationState(false);
                if (!delegateEvent(core, cfg, state, message)) {
                    // On failure, a full sync is requested only if no failure was saved yet, with
                    // no light sync and no cloud forcing.
                    bcastSendSipRegistrationStatusChanged(false, !registerFailedOnce(), false, false);
                }
            }
        } else {
            Log.i(TAG, "Discarding linphone registration state update: identity is " + cfg.getIdentity());
        }
    }

    /**
     * Consumes the delegate: when one is set, it is cleared and true is returned, so the caller
     * skips its broadcast for this one event. The listener itself is not invoked here.
     */
    private boolean delegateEvent(
            LinphoneCore core, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
        synchronized (LOCK) {
            if (mDelegateListener != null) {
                Log.i("SyncDebug", "Delegating registration state update to sync-level listener...");
                mDelegateListener = null;
                return true;
            }
        }
        return false;
    }

    private boolean registerFailedOnce() {
        return PreferenceUtil.getSyncFailedOnce();
    }

    private boolean isCloudProxyConfig(LinphoneProxyConfig cfg) {
        // Any failure reading the SIP data or the config address counts as not cloud.
        try {
            RegisterSipResult result = SipHelper.Companion.sipData_v2();
            return result.getCloudDomain().equalsIgnoreCase(cfg.getAddress().getDomain());
        } catch (Exception e) {
            return false;
        }
    }

    private void bcastSendSipRegistrationStatusChanged(
            boolean regOk, boolean doSync, boolean doSyncLite, boolean forceCloud) {
        Intent i = new Intent("com.pelmeto.action.SipRegistrationStateFwd");
        i.putExtra("com.pelmeto.action.SipRegistrationOk?", regOk);
        i.putExtra("com.pelmeto.action.SipRegistrationDoSync?", doSync);
        i.putExtra("com.pelmeto.action.SipRegistrationDoSyncLite?", doSyncLite);
        i.putExtra("com.pelmeto.action.SipRegistrationForceCloud?", forceCloud);
        // From Android 8.0 on, most implicit broadcasts no longer reach manifest-declared
        // receivers, so the intent is sent as explicit copies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sendImplicitBroadcast(Pelmeto.getAppContext(), i);
        } else {
            Pelmeto.getAppContext().sendBroadcast(i);
        }
    }

    /**
     * Sends one copy of the intent to each receiver that PackageManager resolves for it, each copy
     * addressed to that receiver's component; with no matches, nothing is sent.
     */
    public static void sendImplicitBroadcast(Context ctxt, Intent i) {
        PackageManager pm = ctxt.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

        for (ResolveInfo resolveInfo : matches) {
            Intent explicit = new Intent(i);
            ComponentName cn = new ComponentName(
                    resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

            explicit.setComponent(cn);
            ctxt.sendBroadcast(explicit);
        }
    }

    @Override
    public void callState(LinphoneCore core, LinphoneCall call, LinphoneCall.State state, String message) {
        // Calls are ignored entirely until the device is configured; only IncomingReceived is
        // handled.
        if (!PreferenceUtil.isDeviceConfigured()) {
            return;
        }

        if (state == LinphoneCall.State.IncomingReceived) {

            RegisterSipResult sipData = SipHelper.Companion.sipData_v2();
            LinphoneCall replacedCall = call.getReplacedCall();
            boolean isIvr = false;

            UtilityKt.logdebug(TAG, "(msgJ) callState(..) -> Call-ID: " + call.getCallLog().getCallId());
            UtilityKt.logdebug(TAG, "(msgJ) callState(..) -> Username: " + call.getRemoteAddress().getUserName());

            HistoryEventPIContainer allHistory = HistoryEventPIContainer.Companion.retrieveFromPreference();
            HistoryEventPI historyEventPI = HistoryEventPI.Companion.convertFrom(call);

            // An event already in history is dropped unless its saved entry still needs
            // management, in which case the entry is updated and handling continues; an unseen
            // event is added first.
            if (allHistory.contain(historyEventPI)) {
                if (allHistory.loadByCallID(historyEventPI).getNeedSomeManagement()) {
                    UtilityKt.logdebug(TAG, "(msgJ) callState(..) -> historyEventPI: isSavedInHistory() -> true (ma ha bisogno di continuare)");
                    allHistory.updateByCallID(historyEventPI);
                } else {
                    UtilityKt.logdebug(TAG, "(msgJ) callState(..) -> historyEventPI: isSavedInHistory() -> true (non faccio altro)");
                    return;
                }
            } else {
                UtilityKt.logdebug(TAG, "(msgJ) callState(..) -> historyEventPI: isSavedInHistory() -> false (salvo e agisco)");
                allHistory.addHistoryEvent(historyEventPI);
            }

            // With a single live call, the UI starts directly with isIvr false; the checks below
            // run only when another call already exists.
            int liveCallsCount = LinphoneManager.getInstance().getLinphoneCore().getCalls().length;
            if (liveCallsCount > 1) {

                // If this call replaces one still present on the core, matched by call id, the UI
                // is told to swap the ids and nothing else happens.
                if (replacedCall != null && replacedCall != call) {
                    final String newCallId = call.getCallLog().getCallId();
                    for (LinphoneCall c : LinphoneManager.getInstance().getLinphoneCore().getCalls()) {
                        if (c.getCallLog().getCallId().equals(replacedCall.getCallLog().getCallId())) {
                            Log.d("Linphone", "Replacing call " + replacedCall.getCallLog().getCallId() + " with " + newCallId);
                            InCallActivity.handleCallReplaced(replacedCall.getCallLog().getCallId(), newCallId);
                            return;
                        }
                    }

                }

                final String callIdInAnteprima = VideoMessageDetailsFragment.getCurrentPreviewCallId();
                final String callIdInCCTV = TVCCCarouselDetailFragment.getCurrentTVCCCallId();

                // An open preview of a different call lets this call through with isIvr set.
                // Otherwise the call is declined as Busy when no TVCC stream is shown or the
                // stream belongs to this very call; for example, two live calls with no preview
                // and no TVCC give Busy.
                if (callIdInAnteprima != null && !call.getCallLog().getCallId().equals(callIdInAnteprima)) {
                    isIvr = true;
                } else {
                    if (callIdInCCTV == null || call.getCallLog().getCallId().equals(callIdInCCTV)) {
                        Log.w("Linphone", "Declining call " + call.getCallLog().getCallId() + ", reason: Busy");
                        core.declineCall(call, Reason.Busy);
                        String nickname;
                        try {
                            // The nickname is used only for the history record of the declined
                            // call, which is stored as incoming.
                            nickname = new CallNicknameFetcher(call).huntNickname(sipData);
                        } catch (Exception e) {
                            // a caller name that is not a number
                            nickname = call.getRemoteAddress().getUserName();
                        }
                        InCallUtil.persistCallLogStatus(call.getCallLog(), true, nickname, SipHelper.Companion.sipData_v2());
                        return;
                    }
                    // a TVCC stream of another call is active: stop it and take the incoming call
                    TVCCCarouselDetailFragment.stopAllTVCCStreams();
                }
            }
            SipService.startActivityOnIncomingCallReceived(isIvr);
            Log.d("InCall", "Incoming call received, starting UI (" + core.getCalls().length + " calls active on core) [" + (new Date()) + "]");
        }
    }

}
