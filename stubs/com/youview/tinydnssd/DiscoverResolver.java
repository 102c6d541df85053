// Stand-in for com.youview.tinydnssd.DiscoverResolver (tinydnssd), written from this app's caller
// RxNetworkDiscoveryCompat. It discovers the services of one DNS-SD type over mDNS with JmDNS
// (org.jmdns:jmdns) and reports every change of the map of resolved services, keyed by service
// name, to its listener on the main looper. A service is reported once its IPv4 address and its TXT
// record are known. Discovery runs on the Wi-Fi address when it is one of this host's addresses,
// else on the loopback address.
package com.youview.tinydnssd;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class DiscoverResolver {

    private static final String TAG = "DiscoverResolver";

    public interface Listener {
        void onServicesChanged(Map<String, MDNSDiscover.Result> services);
    }

    private final Context mContext;
    private final String mServiceType;
    private final Listener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, MDNSDiscover.Result> mServices = new HashMap<>();
    private boolean mStarted;
    private JmDNS mJmDNS;
    private WifiManager.MulticastLock mMulticastLock;

    /** serviceType is like "_http._tcp."; the ".local." domain is added here. */
    public DiscoverResolver(Context context, String serviceType, Listener listener) {
        mContext = context;
        mServiceType = serviceType.endsWith(".") ? serviceType + "local." : serviceType + ".local.";
        mListener = listener;
    }

    public synchronized void start() {
        if (mStarted) {
            throw new IllegalStateException("already started");
        }
        mStarted = true;
        mServices.clear();
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            mMulticastLock = wifi.createMulticastLock(TAG);
            mMulticastLock.acquire();
        }
        try {
            mJmDNS = JmDNS.create(discoveryAddress(wifi));
            mJmDNS.addServiceListener(mServiceType, new ServiceListener() {
                @Override
                public void serviceAdded(ServiceEvent event) {
                }

                @Override
                public void serviceRemoved(ServiceEvent event) {
                    onServiceRemoved(event.getName());
                }

                @Override
                public void serviceResolved(ServiceEvent event) {
                    onServiceResolved(event.getName(), event.getInfo());
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "Cannot start discovery: " + e.getMessage());
        }
    }

    public synchronized void stop() {
        if (!mStarted) {
            throw new IllegalStateException("not started");
        }
        mStarted = false;
        if (mMulticastLock != null) {
            mMulticastLock.release();
            mMulticastLock = null;
        }
        final JmDNS jmDNS = mJmDNS;
        mJmDNS = null;
        if (jmDNS != null) {
            // Closing sends goodbyes and waits for them, so it does not hold up the caller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        jmDNS.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Cannot close discovery: " + e.getMessage());
                    }
                }
            }, TAG + "-close").start();
        }
    }

    private InetAddress discoveryAddress(WifiManager wifi) throws IOException {
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip != 0) {
            // WifiInfo gives the IPv4 address with its first byte lowest.
            InetAddress address = InetAddress.getByAddress(new byte[]{
                    (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
            if (NetworkInterface.getByInetAddress(address) != null) {
                return address;
            }
        }
        return InetAddress.getByName("127.0.0.1");
    }

    private synchronized void onServiceResolved(String name, ServiceInfo info) {
        if (!mStarted || info == null) {
            return;
        }
        Inet4Address[] addresses = info.getInet4Addresses();
        Map<String, String> dict = new HashMap<>();
        Enumeration<String> keys = info.getPropertyNames();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            dict.put(key, info.getPropertyString(key));
        }
        if (addresses.length == 0 || dict.isEmpty()) {
            return;
        }
        MDNSDiscover.Result result = new MDNSDiscover.Result();
        result.a = new MDNSDiscover.A();
        result.a.ipaddr = addresses[0].getHostAddress();
        result.txt = new MDNSDiscover.TXT();
        result.txt.dict = dict;
        mServices.put(name, result);
        report();
    }

    private synchronized void onServiceRemoved(String name) {
        if (mStarted && mServices.remove(name) != null) {
            report();
        }
    }

    private synchronized boolean isStarted() {
        return mStarted;
    }

    private void report() {
        final Map<String, MDNSDiscover.Result> services = Collections.unmodifiableMap(new HashMap<>(mServices));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is reported once stopped, also when it was posted before.
                if (isStarted()) {
                    mListener.onServicesChanged(services);
                }
            }
        });
    }
}
