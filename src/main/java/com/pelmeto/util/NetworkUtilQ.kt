/*
 * Connects the app to a specific WPA2 Wi-Fi hotspot and binds the whole process to it, so the
 * app's sockets go over that network. State lives in the companion: one cached
 * ConnectivityManager, one current NetworkCallback, and the last SSID and passphrase. Each entry
 * point unregisters the stored callback before registering a new one, so only the latest request
 * stays active. When a network becomes available, the callback adds a Wi-Fi suggestion for the
 * SSID, binds the process with bindProcessToNetwork, then tells the optional INetworkUtilQ
 * listener; releaseNetworkRoute undoes the binding.
 */
package com.pelmeto.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.WifiNetworkSuggestion

import com.pelmeto.Pelmeto

/*
Utilità per collegarsi ad un hotspot Wifi e instradare le connessioni del processo verso di esso.
*/

class NetworkUtilQ {
    /**
     * All state is static, so every caller in the process shares one manager, one callback and one
     * target SSID.
     */
    companion object {

        const val TAG : String = "NetworkUtilQ"

        /**
         * Filled lazily from the application context by the two request methods and then reused;
         * while it is null, binding, releasing and unregistering do nothing and return null.
         */
        private var connectivityManager: ConnectivityManager? = null

        /**
         * Holds the most recently registered callback so the next request can unregister it first.
         */
        private var networkCallback: NetworkCallback? = null

        fun getConnectivityManager(): ConnectivityManager? {
            return connectivityManager
        }

        fun setConnectivityManager(connectivityManager: ConnectivityManager?) {
            Companion.connectivityManager = connectivityManager
        }

        fun getNetworkCallback(): NetworkCallback? {
            return networkCallback
        }

        fun setNetworkCallback(networkCallback: NetworkCallback?) {
            Companion.networkCallback = networkCallback
        }

        /**
         * Si collega all'SSID passato
         */
        @JvmStatic
        fun connectToWifiHotspot(
            ssid: String,
            wpa2: String,
            iNetworkUtilQ: INetworkUtilQ?
        ) {
            logdebug(TAG, "connectTo -> ssid: $ssid");
            val wifiSpecifier = WifiNetworkSpecifier.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(wpa2)
                .build()
            // NetworkRequest includes the internet capability by default; removing it lets a
            // hotspot without internet access match the specifier for this SSID and passphrase.
            val request : NetworkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                )
                .setNetworkSpecifier(wifiSpecifier)
                .build()
            connectivityManager = connectivityManager
                ?: Pelmeto.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

            unregisterNetworkCallback(networkCallback)
            networkCallback = object : NetworkCallback() {

                override fun onUnavailable() {
                    logdebug(TAG, "networkCallback -> onUnavailable()")
                    iNetworkUtilQ?.onUnavailable()
                }

                override fun onAvailable(network: Network) {
                    logdebug(TAG, "networkCallback -> onAvailable(..)")
                    // Suggesting the network before binding leaves the SSID and passphrase known
                    // to the system Wi-Fi settings.
                    suggestThisWifiToNetworkSettings(ssid, wpa2)
                    createNetworkRoute(network)
                    iNetworkUtilQ?.onAvailable(network)
                }

            }
            try {
                // If requestNetwork throws, the caller is told the network is unavailable.
                connectivityManager?.requestNetwork(request, networkCallback)
            } catch (e: Exception) {
                iNetworkUtilQ?.onUnavailable()
            }
        }



        /**
         * Any earlier suggestion for the same SSID is removed first, so calling this again with a
         * new passphrase replaces the old entry.
         */
        fun suggestThisWifiToNetworkSettings(ssidToSuggest: String, pswToSuggest: String) {
            logdebug(TAG, "suggestThisWifiToNetworkSettings -> ssid: $ssidToSuggest");
            val wifiManager: WifiManager =
                Pelmeto.getAppContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            removeWifiNetworkSuggestion(ssidToSuggest)
             val wifiNetworkSuggestion = WifiNetworkSuggestion.Builder()
                .setSsid(ssidToSuggest)
                .setWpa2Passphrase(pswToSuggest)
                .build()
            wifiManager.addNetworkSuggestions(listOf(wifiNetworkSuggestion));
        }






        /**
         * Set only by routeNetworkRequestsThroughWifi and read by its callback, which runs after
         * they are set.
         */
        lateinit var mSsid: String
        lateinit var mPassword: String

        /**
         * Richiede una rete Wifi: se l'SSID a cui si è connessi coincide con quello passato
         * instrada le connessioni del processo su quella rete, altrimenti richiede
         * la connessione all'hotspot specificato dai parametri in input.
         */
        @JvmStatic
        fun routeNetworkRequestsThroughWifi(
            ssid: String,
            pswWpa2Hotspot: String,
            iNetworkUtilQ: INetworkUtilQ?
        ) {
            logdebug(TAG, "routeNetworkRequestsThroughWifi -> ssid: $ssid");
            connectivityManager = connectivityManager
                ?: Pelmeto.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            mSsid = ssid
            mPassword = pswWpa2Hotspot
            unregisterNetworkCallback(networkCallback)
            // This callback may run twice: first for the current Wi-Fi, then again after
            // setupHotspotWifi has requested the target hotspot with this same object.
            networkCallback = object : NetworkCallback() {

                override fun onUnavailable() {
                    logdebug(TAG, "networkCallback -> onUnavailable()")
                    iNetworkUtilQ?.onUnavailable()
                }

                override fun onAvailable(network: Network) {
                    logdebug(TAG, "networkCallback -> onAvailable(..)")
                    // Compares the SSID the device reports, not the Network object handed to the
                    // callback; the comparison is case-sensitive, and an empty result never equals
                    // a non-empty mSsid.
                    val networkSssid: String? = getNetworkSsid()
                    if (networkSssid.equals(mSsid, false)) {
                        logdebug(TAG, "mNetworkCallback -> onAvailable(..) -> SSID uguali")
                        // Chiudo ogni route dell'App del com.elviox.app
                        releaseNetworkRoute()
                        suggestThisWifiToNetworkSettings(mSsid, mPassword)
                        createNetworkRoute(network)
                        iNetworkUtilQ?.onAvailable(network)
                    } else {
                        logdebug(
                            TAG,
                            "mNetworkCallback -> onAvailable(..) -> SSID diversi " + networkSssid + " - " + mSsid
                        )
                        releaseNetworkRoute()
                        unregisterNetworkCallback(this)
                        setupHotspotWifi(connectivityManager, mSsid, mPassword, this)
                    }
                }
            }
            // With no specifier and the default capabilities, this matches whatever Wi-Fi network
            // qualifies, usually the one already connected, which the callback then checks against
            // mSsid.
            val request : NetworkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
            try {
                connectivityManager?.requestNetwork(request, networkCallback)
            } catch (e: Exception) {
                iNetworkUtilQ?.onUnavailable()
            }
        }


        /**
         * The parameters shadow the companion fields of the same names; nothing is requested
         * unless both the manager and the callback are given.
         */
        fun setupHotspotWifi(
            connectivityManager: ConnectivityManager?,
            ssidWifiSpecifier: String,
            wpa2Password: String,
            networkCallback: NetworkCallback?
        ) {
            logdebug(TAG, "setupHotspotWifi -> ssid: $ssidWifiSpecifier");
            val specifier: WifiNetworkSpecifier = WifiNetworkSpecifier.Builder()
                .setSsid(ssidWifiSpecifier)
                .setWpa2Passphrase(wpa2Password)
                .build()
            val request: NetworkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build()
            if (networkCallback != null && connectivityManager != null) {
                try {
                    // An exception here is swallowed, so the caller's listener is not told
                    // onUnavailable from this path.
                    connectivityManager.requestNetwork(request, networkCallback)
                } catch (e: Exception) { }
            }
        }


        /**
         * Lega il processo alla rete, così che le connessioni dell'app passino da essa
         */
        fun createNetworkRoute(network: Network?): Boolean? {
            logdebug(TAG, "createNetworkRoute -> network: $network");
            // Returns true when the bind succeeds, false when it fails, and null when no
            // ConnectivityManager has been obtained yet.
            return connectivityManager?.bindProcessToNetwork(network)
        }

        private fun unregisterNetworkCallback(networkCallback: NetworkCallback?) {
            logdebug(TAG, "unregisterNetworkCallback()");
            if (networkCallback != null) {
                try {
                    // Unregistering a callback that is not registered throws
                    // IllegalArgumentException; it is swallowed, so calling this twice for the
                    // same callback is harmless.
                    connectivityManager?.unregisterNetworkCallback(networkCallback)
                } catch (e: Exception) { }
            }
        }


        /**
         * Rimuove il legame del processo con la rete
         */
        fun releaseNetworkRoute(): Boolean? {
            logdebug(TAG, "releaseNetworkRoute()");
            // Passing null clears the binding, so sockets use the default network again.
            return connectivityManager?.bindProcessToNetwork(null)
        }


        /**
         * Ritorna l'SSID a cui il device è connesso
         */
        fun getNetworkSsid(): String {
            // Stays empty when there is no connection info or the supplicant has not reached
            // COMPLETED, that is, association and authentication are not finished.
            var networkSsid: String = ""

            // L'SSID risulta vuoto se l'app non ha il permesso ACCESS_FINE_LOCATION

            val wifiManager: WifiManager =
                Pelmeto.getAppContext()?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo: WifiInfo? = wifiManager.connectionInfo
            if (wifiInfo != null && wifiInfo.supplicantState == SupplicantState.COMPLETED) {
                    // Android returns a UTF-8 SSID in double quotes, so "\"Cam1\"" becomes Cam1
                    // before it is compared with mSsid.
                    networkSsid = wifiInfo.ssid.removeSurrounding("\"")
                logdebug(TAG, "getNetworkSsid() -> $networkSsid")
            }else{
                logdebug(TAG, "getNetworkSsid() -> $networkSsid")
            }
            return networkSsid
        }


        /**
         * Rimuove il suggerimento Wifi per l'SSID passato (tutti i suggerimenti dell'app se null)
         *
         * @param ssid
         */
        @JvmStatic
        fun removeWifiNetworkSuggestion(ssid: String?) {
            logdebug(  TAG, "removeWifiConfiguration(..) -> ssid:$ssid");
            val wifiManager: WifiManager =
                Pelmeto.getAppContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            var result: Boolean

            if (ssid == null) {
                // An empty list asks WifiManager to remove every suggestion this app has added.
                val networkSuggestion: List<WifiNetworkSuggestion> = listOf<WifiNetworkSuggestion>()
                val status = wifiManager.removeNetworkSuggestions(networkSuggestion)
                result = status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS
                logdebug(
                    TAG,
                    "removeWifiConfiguration(..) -> result: $result"
                );
            } else {
                // The suggestion used for removal carries only the SSID, with no passphrase.
                val intermediate: WifiNetworkSuggestion = WifiNetworkSuggestion.Builder()
                    .setSsid(ssid)
                    .build()

                val networkSuggestion: List<WifiNetworkSuggestion> = listOf(intermediate)
                val status = wifiManager.removeNetworkSuggestions(networkSuggestion)
                // The outcome is only logged; callers get no result.
                result = status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS
                logdebug(
                    TAG,
                    "removeWifiConfiguration(..) -> result: $result"
                );
            }
        }

    }

    /**
     * Callback for the request methods: onAvailable gets the network after the process has been
     * bound to it, and onUnavailable is used both for the system's unavailable event and when
     * requestNetwork throws.
     */
    interface INetworkUtilQ {
        fun onAvailable(networkBinded: Network?)

        fun onUnavailable()
    }
}
