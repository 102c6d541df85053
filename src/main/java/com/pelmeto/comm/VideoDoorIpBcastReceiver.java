package com.pelmeto.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelmeto.util.PreferenceUtil;

/**
 * Declared in the manifest for the SIP registration state and the boot broadcasts, and registered
 * at runtime by SipService for connectivity changes.
 * - SIP registration state: a requested sync is handed on to the home screen as a local
 *   ForceBootstrap broadcast (full sync before lite sync).
 * - Connectivity change or boot: a configured device registers again through SipService; at boot
 *   only when the "auto restart" setting is on.
 */
public class VideoDoorIpBcastReceiver extends BroadcastReceiver {

    private static final String TAG = "VideoDoorIpBcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "onReceive(..) action=" + action);

        if (BcastActions.ACTION_SIP_REGISTRATION_STATE.equals(action)) {
            boolean doSync = intent.getBooleanExtra(BcastActions.EXTRA_SIP_REGISTRATION_TRIGGERS_SYNC, false);
            boolean doSyncLite = intent.getBooleanExtra(BcastActions.EXTRA_SIP_REGISTRATION_TRIGGERS_SYNC_LITE, false);
            boolean forceCloud = intent.getBooleanExtra(BcastActions.EXTRA_SIP_REGISTRATION_FORCE_CLOUD, false);

            if (doSync || doSyncLite) {
                Intent bootstrap = new Intent(BcastActions.ACTION_FORCE_BOOTSTRAP);
                bootstrap.putExtra(BcastActions.EXTRA_FORCE_BOOTSTRAP_LITE, !doSync);
                bootstrap.putExtra(BcastActions.EXTRA_FORCE_BOOTSTRAP_CLOUD, forceCloud);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(bootstrap);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (PreferenceUtil.isDeviceConfigured()) {
                SipService.registerConfiguredDevice();
            }
        } else if (BcastActions.ACTION_BOOT_COMPLETED.equals(action)
                   || BcastActions.ACTION_QUICKBOOT_POWERON.equals(action)) {
            String autoRestart = context.getSharedPreferences("auto_restart", Context.MODE_PRIVATE)
                                        .getString("auto_restart", null);
            if ("true".equals(autoRestart) && PreferenceUtil.isDeviceConfigured()) {
                SipService.registerConfiguredDevice();
            }
        }
    }
}
