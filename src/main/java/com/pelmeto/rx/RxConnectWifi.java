/*
 * Wraps a blocking Wi-Fi join in an RxJava Single. Once subscribed, the callable checks its SSID,
 * key and encryption and builds a ConnectWifiResult. Below API 29, unless already on that SSID, it
 * disables the saved networks, adds or updates a configuration for the SSID, enables it and
 * reconnects. The calling thread then waits on a one-shot latch for up to 40 seconds. A broadcast
 * receiver for Wi-Fi intents opens the latch when the active network name equals the SSID. The
 * receiver is unregistered on success, timeout and interruption.
 */
package com.pelmeto.rx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pelmeto.Pelmeto;
import com.pelmeto.comm.IntentFilterFactory;
import com.pelmeto.util.NetworkUtil;
import com.pelmeto.util.UtilityKt;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Single;

public class RxConnectWifi implements Callable<ConnectWifiResult> {

    private final String TAG = "RxConnectWifi";

    /**
     * In milliseconds, so 40 seconds.
     */
    private static final int WIFI_TIMEOUT = 40000;

    /**
     * Static, so it is fetched once from the application context and shared by all instances.
     */
    private static WifiManager sWifiManager;

    /**
     * Count of 1, counted down by the receiver. Once it reaches zero it stays open for this
     * instance.
     */
    private CountDownLatch mLatch;
    private BroadcastReceiver mBcastRecvr;
    private String mSsid;
    private String mKey;
    private String mEnc;
    private Context mContext;
    private String mCloudDomain;

    private RxConnectWifi(Context context, String ssid, String key, String enc, RegisterSipResult result) {
        mContext = context;
        mLatch = new CountDownLatch(1);
        mSsid = ssid;
        mKey = key;
        mEnc = enc;
        mCloudDomain = result.getCloudDomain();
    }

    /**
     * Nothing runs until subscription. call() then blocks the subscribing thread for up to the
     * timeout.
     */
    public static Single<ConnectWifiResult> makeObservable(Context context, String ssid, String key, String enc, RegisterSipResult result) {
        return Single.fromCallable(
                new RxConnectWifi(context, ssid, key, enc, result));
    }

    private WifiManager getWifiManager() {
        if (sWifiManager == null) {
            sWifiManager = (WifiManager) Pelmeto.getAppContext().getSystemService(Context.WIFI_SERVICE);
        }
        return sWifiManager;
    }

    /**
     * All three values must be non-empty. The log masks the key and shows only whether it was
     * empty.
     */
    private boolean checkState() {
        if (TextUtils.isEmpty(mSsid) || TextUtils.isEmpty(mKey) || TextUtils.isEmpty(mEnc)) {
            Log.e("RxConnectWiFi", "Invalid state: SSID=" + mSsid + ", KEY=" + (TextUtils.isEmpty(mKey) ? "<empty>" : "***") + ", ENC=" + mEnc);
            return false;
        }
        return true;
    }

    @Override
    public ConnectWifiResult call() throws Exception {
        UtilityKt.logdebug(TAG, "call()");

        if (!checkState())
            throw new IllegalStateException("RxConnectWifi: Invalid state");

        ConnectWifiResult result = new ConnectWifiResult();
        result.setSsid(mSsid);
        result.setPassword(mKey);
        result.setEnc(mEnc);
        // This also derives the result's primary key, and a null domain turns into the
        // placeholder.
        result.setmCloudDomain(mCloudDomain);

        // From Android 10 apps can no longer switch networks this way
        if (Build.VERSION.SDK_INT >= 29) {
            return result;
        }

        if (NetworkUtil.isWifiConnectedToOneNetwork()) {
            String ann = NetworkUtil.getActiveWifiNetworkName();
            Log.d(TAG, "ANN " + ann);
            // Only an exact, non-empty name match skips the switch.
            if (!TextUtils.isEmpty(ann) && mSsid.equals(ann))
                return result;
        }

        // The device disconnects and the saved networks are disabled before the target is enabled.
        getWifiManager().disconnect();

        NetworkUtil.disableAllConfiguredWifiNetworks();

        WifiConfiguration wifiConf = NetworkUtil.getWifiConfigurationOfSsid(mSsid);
        int networkId;
        if (wifiConf == null) {
            wifiConf = createWifiConfiguration();
            networkId = getWifiManager().addNetwork(wifiConf);
        } else {
            // An existing entry is raised to the same priority of 4000 that new entries get, and
            // its id is reused. A new entry takes the id returned by addNetwork.
            wifiConf.priority = 4000;
            getWifiManager().updateNetwork(wifiConf);
            networkId = wifiConf.networkId;
        }

        Log.d(TAG, "Network ID is " + networkId);

        getWifiManager().enableNetwork(networkId, true);

        // Registered before reconnect() so that the connect broadcast it triggers reaches the
        // receiver.
        registerReceiver();

        Log.d(TAG, "Trying to connect to WiFi " + mSsid);
        Log.d(TAG, "Trying to connect to WiFi result: " + getWifiManager().reconnect());
        boolean await;
        try {
            // Returns false if the latch was not counted down within 40000 ms.
            await = mLatch.await(WIFI_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // On interruption the receiver is unregistered before rethrowing, so the Single ends
            // in error.
            unregisterReceiver();
            throw e;
        }
        if (!await) {
            unregisterReceiver();
            throw new Exception("RxConnectWifi: countdown time expired");
        }
        Log.d(TAG, "Successfully connected to connect to WiFi " + mSsid);

        unregisterReceiver();

        return result;
    }

    private BroadcastReceiver getBroadcastReceiver() {
        if (mBcastRecvr == null) {
            mBcastRecvr = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "Received intent action= " + intent.getAction());
                    boolean wifiEnabled = NetworkUtil.isWifiEnabled(),
                            isWifiConnected = NetworkUtil.isWifiConnectedToOneNetwork();
                    if (wifiEnabled && isWifiConnected) {
                        String currentSsid = NetworkUtil.getActiveWifiNetworkName();
                        if (currentSsid != null && !TextUtils.isEmpty(currentSsid) && currentSsid.equals(mSsid))
                            mLatch.countDown();
                    }
                }
            };
        }
        return mBcastRecvr;
    }

    private void registerReceiver() {
        mContext.registerReceiver(getBroadcastReceiver(), IntentFilterFactory.Companion.getWifiIntentFilter());
    }

    /**
     * The null guard makes a second call harmless. Clearing the field makes the next registration
     * build a new receiver.
     */
    private void unregisterReceiver() {
        if (mBcastRecvr != null) {
            mContext.unregisterReceiver(mBcastRecvr);
            mBcastRecvr = null;
        }
    }

    private WifiConfiguration createWifiConfiguration() {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // WifiConfiguration expects the SSID and PSK in double quotes, so MyNet is stored as
        // "MyNet" with the quotes. mEnc is not used here; it is only checked and copied into the
        // result.
        wifiConfig.SSID = String.format("\"%s\"", mSsid);
        wifiConfig.preSharedKey = String.format("\"%s\"", mKey);
        wifiConfig.priority = 4000;
        Log.d(TAG, "Created WifiConfig: " + wifiConfig);
        return wifiConfig;
    }

}
