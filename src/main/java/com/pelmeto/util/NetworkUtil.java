/*
 * Answers connectivity questions through the system WifiManager and ConnectivityManager taken from
 * the application context, and can pin all of the process's traffic to a Wi-Fi network. The static
 * checks each read the current state fresh, log it, and return false or null when a manager or its
 * data is missing. Pinning goes through an instance: routeNetworkToWifiConnection or
 * tryToConnectTo registers a request whose callback binds the process once a network appears, and
 * clearNetworkRoute later unbinds it. These three methods share the callback and the manager
 * through instance fields.
 */
package com.pelmeto.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.pelmeto.Pelmeto;

import java.util.List;

public class NetworkUtil {

    public static String TAG = "NetworkUtil";

    /**
     * Set by the first routing request on this instance and never cleared. Only that first call of
     * either routing method registers a request, and later calls on the same instance do nothing.
     */
    private ConnectivityManager.NetworkCallback netCallback;
    /**
     * The callbacks use this manager, and every routing call and clearNetworkRoute overwrite it.
     */
    private ConnectivityManager cm;

    /**
     * Reports whether the Wi-Fi radio is switched on, not whether it is connected. A missing
     * manager yields false.
     */
    public static boolean isWifiEnabled() {
        WifiManager wifiMgr = (WifiManager) Pelmeto.getAppContext().getSystemService(Context.WIFI_SERVICE);
        boolean enabled = false;
        if (wifiMgr != null) {
            enabled = wifiMgr.isWifiEnabled();
        }
        UtilityKt.logdebug(TAG, "isWifiEnabled: " + enabled);
        return enabled;
    }

    public static boolean isWifiUtilizeForConnection() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) Pelmeto.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager != null ? connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
        // Requires a fully connected Wi-Fi link, so a link that is still connecting counts as
        // false, unlike in isMobileConnected.
        boolean isWifi = wifiNetwork != null && wifiNetwork.getType() == ConnectivityManager.TYPE_WIFI && wifiNetwork.isConnected();
        UtilityKt.logdebug(TAG, "wifi utilize and connected? " + isWifi);
        return isWifi;
    }

    public static boolean isWifiConnectedToOneNetwork() {
        WifiManager mWifiManager = (WifiManager) Pelmeto.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager != null ? mWifiManager.getConnectionInfo() : null;
        // COMPLETED means association and authentication with an access point have finished. It
        // says nothing about an IP address or internet reachability.
        boolean isConnectToOne = (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED);
        UtilityKt.logdebug(TAG, "isWifiConnectToOneNetwork: " + isConnectToOne);
        return isConnectToOne;
    }

    public static boolean hasSIMInternet() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) Pelmeto.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = null;
        Network networkActive = connectivityManager != null ? connectivityManager.getActiveNetwork() : null;
        capabilities = connectivityManager != null ? connectivityManager.getNetworkCapabilities(networkActive) : null;
        // True only when the active default network is cellular and the system both offers
        // internet on it and has validated it. A Wi-Fi default network gives false even if mobile
        // data is also up.
        boolean hasSIMInternent = (capabilities != null &&
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        UtilityKt.logdebug(TAG, "hasSIMInternet: " + hasSIMInternent);
        return hasSIMInternent;
    }

    /**
     * Mirrors hasSIMInternet for Wi-Fi, so a Wi-Fi network whose internet access was not validated
     * gives false.
     */
    public static boolean hasWifiInternet() {
        boolean hasWifiInternet = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) Pelmeto.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = null;
        Network networkActive = connectivityManager != null ? connectivityManager.getActiveNetwork() : null;
        capabilities = connectivityManager != null ? connectivityManager.getNetworkCapabilities(networkActive) : null;
        // phone has internet connection
        if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            hasWifiInternet = true;
        }
        UtilityKt.logdebug(TAG, "hasWifiInternet: " + hasWifiInternet);
        return hasWifiInternet;
    }

    public void routeNetworkToWifiConnection() {
        UtilityKt.logdebug(TAG, "routeNetworkToDefaultConnection()");
        cm = (ConnectivityManager) Pelmeto.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Dropping the INTERNET and VALIDATED requirements lets any Wi-Fi network satisfy the
        // request, even one with no internet access.
        NetworkRequest builder = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build();
        if (netCallback == null) {
            netCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Unregistering first makes the binding happen once, for the first network
                    // that appears. bindProcessToNetwork then sends the process's new sockets and
                    // host name lookups over that network until clearNetworkRoute removes the
                    // binding.
                    cm.unregisterNetworkCallback(netCallback);
                    UtilityKt.logdebug(TAG, "routeNetworkToDefaultConnection() -> onAvailable()");
                    cm.bindProcessToNetwork(network);
                }
            };
            cm.requestNetwork(builder, netCallback);
        }
    }

    // Requests a wifi network without internet requirements and binds the process
    // to it once the given SSID is the active wifi network.
    public void tryToConnectTo(String ssid) {
        UtilityKt.logdebug(TAG, "tryToConnectTo(..) -> " + ssid);
        cm = (ConnectivityManager) Pelmeto.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest builder = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build();
        if (netCallback == null) {
            netCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // If the active SSID differs, the network is ignored and the request stays
                    // registered, so the callback keeps firing until the wanted network appears.
                    // The comparison uses the quote-stripped name, so pass HomeNet, not "HomeNet".
                    if (ssid.equals(NetworkUtil.getActiveWifiNetworkName())) {
                        cm.unregisterNetworkCallback(netCallback);
                        UtilityKt.logdebug(TAG, "tryToConnectTo() -> onAvailable()");
                        cm.bindProcessToNetwork(network);
                    }
                }
            };
            cm.requestNetwork(builder, netCallback);
        }
    }

    public boolean clearNetworkRoute(ConnectivityManager connectivityManager) {
        UtilityKt.logdebug(TAG, "clearNetworkRoute(..)");
        this.cm = connectivityManager;
        // Binding to null restores default routing. The result is the system's success flag, or
        // false when no manager is given.
        return connectivityManager != null ? connectivityManager.bindProcessToNetwork(null) : false;
    }

    /**
     * Uses the legacy per-type NetworkInfo for mobile data. It returns true when that link is
     * connected or still connecting, whichever network is the default.
     */
    public static boolean isMobileConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) Pelmeto.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
        Log.d("NetworkUtil", "mobileNetworkInfo: " + mobileNetwork);
        boolean isMobile = false;
        if (mobileNetwork != null && mobileNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            isMobile = mobileNetwork.isConnectedOrConnecting();
            Log.d("NetworkUtil", "Mobile connected? " + isMobile);
        }
        return isMobile;
    }

    /**
     * Returns the SSID of the current Wi-Fi connection with every double quote removed, so
     * "HomeNet" becomes HomeNet. It returns null when the manager or its connection info is
     * missing.
     */
    public static String getActiveWifiNetworkName() {
        String wifiName = null;
        WifiManager mWifiManager = (WifiManager) Pelmeto.getAppContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager != null ? mWifiManager.getConnectionInfo() : null;
        if (wifiInfo != null) {
            UtilityKt.logdebug(TAG, "getActiveWifiNetworkName() ->\nwifi info: " + wifiInfo);
            wifiName = wifiInfo.getSSID();
            if (wifiName != null) {
                // strip the quotes around the SSID
                if (wifiName.contains("\"")) {
                    wifiName = wifiName.replace("\"", "");
                }
            }
        }
        return wifiName;
    }

    /**
     * A missing manager makes this a no-op.
     */
    public static void disableAllConfiguredWifiNetworks() {
        WifiManager wifiManager = (WifiManager) Pelmeto.getAppContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : wifiConfigurationList) {
                // Each configured network is disabled in turn.
                wifiManager.disableNetwork(config.networkId);
            }
        }
    }

    // Method to check the mobile network and wifi availability
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Classifies only the active default network. Wi-Fi maps to TYPE_WIFI (1) and mobile to
     * TYPE_MOBILE (2), while any other type, such as Ethernet, or no network at all maps to
     * TYPE_NOT_CONNECTED (0).
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // networkInfo represents the active default network and can be null
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Maps the status code to a fixed message. The trailing null is reached only if the code
     * matches none of the three public, reassignable constants.
     */
    public static String getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        if (conn == TYPE_WIFI) {
            return "Wifi enabled";
        } else if (conn == TYPE_MOBILE) {
            return "Mobile data enabled";
        } else if (conn == TYPE_NOT_CONNECTED) {
            return "Not connected to Internet";
        }
        return null;
    }

    /**
     * Returns the first saved configuration whose SSID equals the argument exactly, or null. No
     * quotes are stripped here, and Android stores plain-text SSIDs inside double quotes, so a
     * name from getActiveWifiNetworkName must be wrapped in quotes to match.
     */
    public static WifiConfiguration getWifiConfigurationOfSsid(String ssidname) {
        WifiConfiguration retConfigAssociatedWithTheSsid = null;
        WifiManager wifiManager = (WifiManager) Pelmeto.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : list) {
                if (config.SSID.equals(ssidname)) {
                    retConfigAssociatedWithTheSsid = config;
                    break;
                }
            }
        }
        return retConfigAssociatedWithTheSsid;
    }

}
