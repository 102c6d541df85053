/*
 * Searches the local network over DNS-SD for a service of one fixed type whose "mac" TXT attribute
 * equals the registration's MAC, and reports through NDInterface. doSearch starts discovery, and
 * DiscoveryCallbacks appends each found service to listOfNsdServiceInfo. The first arrival
 * schedules startResolveService, which resolves the list head and, on failure or MAC mismatch,
 * drops it and moves on. A match yields an RxNSDInfo and stops discovery, while an exhausted list
 * reports finish. onDiscoveryStarted arms a 15 s timeout that sets timedOut, after which resolve
 * results are ignored.
 */
package com.pelmeto.rx

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Handler
import android.text.TextUtils
import com.pelmeto.util.logdebug
import java.nio.charset.Charset

internal class NetworkDiscoveryCompat_v2(context: Context?, registerSipResult: RegisterSipResult) {
    private val TAG = "NetworkDiscoveryCompat_v2"

    private val SERVICE_TYPE_DEFAULT = "_eipvdes._tcp."

    /**
     * Delay in milliseconds between the first found service and the start of its resolution.
     */
    private val DISCOVERING_WAITING_TIME: Long = 100
    /**
     * Milliseconds after discovery starts before the search is abandoned and onNDSResultTimeout is
     * reported, 15 seconds.
     */
    private val DISCOVERING_TIMEOUT: Long = 15000

    private var listenerDiscover: NsdManager.DiscoveryListener
    private var nsdManager: NsdManager? = null
    /**
     * Both are assigned only in onDiscoveryStarted, so the callbacks that cancel the timeout
     * depend on discovery having started first.
     */
    private lateinit var handlerTimeout: Handler
    private lateinit var runnerTimeout: Runnable

    internal interface NDInterface {
        fun onNDSResultFound(result: RxNSDInfo)
        fun onNDSResultFinish()
        fun onNDSResultTimeout()
    }

    private var listenerOutput: NDInterface? = null

    /**
     * Written by the timeout runnable and read by resolve callbacks; volatile makes the write
     * visible to whichever thread delivers those callbacks.
     */
    @Volatile
    private var timedOut = false

    /**
     * Queue of found services; index 0 is the one being resolved, which is why each resolve
     * outcome removes index 0.
     */
    private val listOfNsdServiceInfo = ArrayList<NsdServiceInfo>()

    init {
        nsdManager = context?.getSystemService(Context.NSD_SERVICE) as NsdManager
        logdebug(TAG, "init")
        listenerDiscover = DiscoveryCallbacks(this, registerSipResult)
    }

    /**
     * Resolves one service at a time; each outcome either ends the search or removes the head and
     * recurses on the next queued service.
     */
    private fun startResolveService(serviceInfo: NsdServiceInfo, registerSipResult: RegisterSipResult) {
        logdebug(TAG, "startResolveService")
        nsdManager?.resolveService(serviceInfo, object : NsdManager.ResolveListener {
            override fun onResolveFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
                logdebug(TAG, "onResolveService Failed ->serviceInfo: " + serviceInfo?.serviceName + "  errorCode: " + errorCode)
                // After a timeout, onNDSResultTimeout has already been reported, so late results
                // are dropped without touching the queue.
                if (timedOut) return
                listOfNsdServiceInfo.removeAt(0)
                if (listOfNsdServiceInfo.isNotEmpty()) {
                    startResolveService(listOfNsdServiceInfo.first(), registerSipResult)
                } else {
                    listenerOutput?.onNDSResultFinish()
                    nsdManager?.stopServiceDiscovery(listenerDiscover)
                    logdebug(TAG, "call listenerOutput -> onNDSResultFinish")
                }
            }

            override fun onServiceResolved(serviceInfo: NsdServiceInfo?) {
                logdebug(TAG, "onResolveService Success -> serviceInfo: " + serviceInfo?.serviceName)
                if (timedOut) return

                val macAddressPelmeto = registerSipResult.mac
                val attr = serviceInfo?.attributes

                val mac = attr?.getValue("mac")

                // The TXT value arrives as bytes and is decoded as UTF-8; a missing attribute
                // gives null.
                val macAddressFromServiceInfo = if (serviceInfo != null && attr != null && mac != null) {
                    String(mac, Charset.forName("UTF-8"))
                } else {
                    null
                }

                // Case is ignored, so a registration MAC of "AA:BB" matches an advertised "aa:bb".
                if (macAddressPelmeto.equals(macAddressFromServiceInfo, ignoreCase = true)) {
                    logdebug(TAG, "onServiceResolved -> continuo con " + serviceInfo?.serviceName + " perchè corrisponde il MAC")
                    val nsdInfo = RxNSDInfo()
                    nsdInfo.ipAddress = serviceInfo?.host?.hostName

                    val attributes = serviceInfo?.attributes

                    attributes?.let { attribute ->
                        val domainArr = attribute.getValue("domain")
                        // Absent domain or proxy attributes become empty strings, which the checks
                        // below skip so RxNSDInfo keeps its own values for them.
                        val domain = if (domainArr != null) String(domainArr, Charset.forName("UTF-8")) else ""
                        val proxyArr = attribute.getValue("proxy")
                        val proxy = if (proxyArr != null) String(proxyArr, Charset.forName("UTF-8")) else ""

                        if (!TextUtils.isEmpty(domain)) {
                            nsdInfo.domain = domain
                        }
                        if (!TextUtils.isEmpty(proxy)) {
                            nsdInfo.proxy = proxy
                        }

                        listenerOutput?.onNDSResultFound(nsdInfo)
                        // Stopping discovery leads to onDiscoveryStopped, which cancels the
                        // pending timeout.
                        nsdManager?.stopServiceDiscovery(listenerDiscover)
                        logdebug(TAG, "call listenerOutput -> onNDSResultFound")
                    }
                } else {
                    logdebug(TAG, "onServiceResolved -> continuo perchè NON corrisponde il MAC")

                    listOfNsdServiceInfo.removeAt(0)

                    if (listOfNsdServiceInfo.isNotEmpty()) {
                        startResolveService(listOfNsdServiceInfo.first(), registerSipResult)
                    } else {
                        listenerOutput?.onNDSResultFinish()
                        nsdManager?.stopServiceDiscovery(listenerDiscover)
                        logdebug(TAG, "call listenerOutput -> onNDSResultFinish")
                    }
                }
            }
        })

    }

    fun doSearch(listener: NDInterface) {
        logdebug(TAG, "doSearch")
        listenerOutput = listener
        nsdManager?.discoverServices(SERVICE_TYPE_DEFAULT, NsdManager.PROTOCOL_DNS_SD, listenerDiscover)
    }

    private class DiscoveryCallbacks internal constructor(private val compat: NetworkDiscoveryCompat_v2, private val registerSipResult: RegisterSipResult) : NsdManager.DiscoveryListener {

        override fun onStopDiscoveryFailed(serviceType: String?, errorCode: Int) {
            logdebug(compat.TAG, "onStopDiscoveryFailed -> errorCode: $errorCode")
            compat.handlerTimeout.removeCallbacks(compat.runnerTimeout)
        }

        override fun onStartDiscoveryFailed(serviceType: String?, errorCode: Int) {
            logdebug(compat.TAG, "onStartDiscoveryFailed -> errorCode: $errorCode")
            // No timeout is armed here, since onDiscoveryStarted never ran, so finish is the only
            // report for this search.
            compat.listenerOutput?.onNDSResultFinish()
        }

        override fun onDiscoveryStarted(serviceType: String?) {
            logdebug(compat.TAG, "onDiscoveryStarted -> serviceType: $serviceType")

            // Handler() binds to the looper of the thread delivering this callback, which then
            // runs the timeout.
            compat.handlerTimeout = Handler()
            compat.timedOut = false
            compat.runnerTimeout = Runnable {
                compat.timedOut = true
                compat.nsdManager?.stopServiceDiscovery(compat.listenerDiscover)
                compat.listenerOutput?.onNDSResultTimeout()
                logdebug(compat.TAG, "call listenerOutput -> onNDSResultTimeout")
            }
            compat.handlerTimeout.postDelayed(compat.runnerTimeout, compat.DISCOVERING_TIMEOUT)
        }

        override fun onDiscoveryStopped(serviceType: String?) {
            logdebug(compat.TAG, "onDiscoveryStopped -> serviceType: $serviceType")
            // Cancels the pending timeout so a finished search does not also report
            // onNDSResultTimeout.
            compat.handlerTimeout.removeCallbacks(compat.runnerTimeout)
        }

        override fun onServiceLost(serviceInfo: NsdServiceInfo?) {
            logdebug(compat.TAG, "onServiceLost -> serviceName: " + serviceInfo?.serviceName)
        }

        override fun onServiceFound(serviceInfo: NsdServiceInfo?) {
            logdebug(compat.TAG, "onServiceFound -> serviceName: " + serviceInfo?.serviceName)
            serviceInfo?.let {
                // Solo il primo servizio trovato avvia la risoluzione, gli altri vengono accodati
                if (compat.listOfNsdServiceInfo.isEmpty()) {
                    compat.listOfNsdServiceInfo.add(it)

                    // Resolution begins 100 ms later; services found in the meantime queue up
                    // behind this one.
                    Handler().postDelayed({
                        compat.startResolveService(it, registerSipResult)
                    }, compat.DISCOVERING_WAITING_TIME)
                } else {
                    // Queued services are resolved only after those ahead of them fail or
                    // mismatch.
                    compat.listOfNsdServiceInfo.add(it)
                }
            }
        }
    }
}
