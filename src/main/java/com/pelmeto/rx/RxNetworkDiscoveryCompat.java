/*
 * Runs an mDNS discovery for one service type and returns the first matching service's address,
 * domain and proxy, or fails after five seconds. call() starts the resolver and blocks on a
 * one-count latch. The listener, called on each service change, reads the SIP registration data,
 * filters services by MAC when one is configured, and hands the first accepted one to onNDSResult.
 * That method stores the result, stops the resolver and releases the latch. A latch released
 * without a result, or no release in time, ends in an NSDException.
 */
package com.pelmeto.rx;

import android.content.Context;
import android.text.TextUtils;

import com.pelmeto.exception.NSDException;
import com.pelmeto.helper.SipHelper;
import com.pelmeto.util.RxUtil;
import com.youview.tinydnssd.DiscoverResolver;
import com.youview.tinydnssd.MDNSDiscover;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class RxNetworkDiscoveryCompat
  implements Callable<RxNSDInfo>
{
  private static final int NSD_TIMEOUT_MILLIS = 5000;
  private static final String SERVICE_TYPE = "_eipvdes._tcp.";
  /**
   * Set only after call() returns a result. The listener then ignores any later service changes.
   */
  private boolean mDiscoverySucceded = false;
  private DiscoverResolver.Listener mNSDListener;
  private RxNSDInfo mResult;
  private String TAG = "RxNetworkDiscoveryCompat";
  private CountDownLatch mLatch;
  private DiscoverResolver mResolver;

  private RxNetworkDiscoveryCompat(Context context)
  {
    initListener();
    this.mResolver = new DiscoverResolver(context.getApplicationContext(), SERVICE_TYPE, this.mNSDListener);
    this.mLatch = new CountDownLatch(1);
  }

  private void initListener()
  {
    this.mNSDListener = new DiscoverResolver.Listener()
    {
      @Override
      public void onServicesChanged(Map<String, MDNSDiscover.Result> services)
      {
        if (RxNetworkDiscoveryCompat.this.mDiscoverySucceded) {
          return;
        }
        RegisterSipResult registerSipResult;
        try
        {
          // If the SIP data cannot be read, the latch is released with mResult still null, so
          // call() throws the NSD error with code 1.
          registerSipResult = SipHelper.Companion.sipData_v2();
        }
        catch (Exception e)
        {
          RxNetworkDiscoveryCompat.this.mLatch.countDown();
          return;
        }
        for (MDNSDiscover.Result service : services.values())
        {
          String ipAddress = service.a.ipaddr;
          Map<String, String> txtRecord = service.txt.dict;
          String mac = registerSipResult.getMac();
          // With a configured MAC, only the device announcing that MAC is accepted
          if (!TextUtils.isEmpty(mac))
          {
            String serviceMac = (txtRecord != null) ? txtRecord.get("mac") : null;
            // The MAC comparison ignores case. A service without a "mac" TXT entry is skipped when
            // a MAC is configured.
            if ((TextUtils.isEmpty(serviceMac)) || (!serviceMac.equalsIgnoreCase(mac))) {
              continue;
            }
          }
          RxNSDInfo info = new RxNSDInfo();
          info.setIpAddress(ipAddress);
          // Domain and proxy are copied only when present and non-empty, so missing TXT entries
          // leave those fields null.
          if (txtRecord != null)
          {
            String domain = txtRecord.get("domain");
            String proxy = txtRecord.get("proxy");
            if (!TextUtils.isEmpty(domain)) {
              info.setDomain(domain);
            }
            if (!TextUtils.isEmpty(proxy)) {
              info.setProxy(proxy);
            }
          }
          // The first accepted service in the map's iteration order wins. If none is accepted, the
          // listener waits for the next change or the timeout.
          RxNetworkDiscoveryCompat.this.onNDSResult(info);
          return;
        }
      }
    };
  }

  public static Observable<RxNSDInfo> makeObservable(Context context)
  {
    return RxUtil.makeObservable(new RxNetworkDiscoveryCompat(context));
  }

  private void onNDSResult(RxNSDInfo result)
  {
    // mResult is stored before countDown. The latch gives the waiting thread in call() a view of
    // this write once await returns.
    this.mResult = result;
    this.mResolver.stop();
    this.mLatch.countDown();
  }

  @Override
  public RxNSDInfo call()
    throws Exception
  {
    // Cleared before waiting, so a latch released by the SIP-data failure path is seen as an error
    // rather than an old result.
    this.mResult = null;
    this.mResolver.start();
    boolean found;
    try
    {
      // await returns false when 5000 ms pass without a countDown, which is reported as a timeout
      // with code 0.
      found = this.mLatch.await(NSD_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e)
    {
      // The resolver is stopped before the interruption is rethrown, so discovery does not keep
      // running after the caller gives up.
      this.mResolver.stop();
      throw e;
    }
    if (!found)
    {
      this.mResolver.stop();
      throw new NSDException(0, "RxNetworkDiscovery: timed out");
    }
    RxNSDInfo result = this.mResult;
    if (result == null)
    {
      this.mResolver.stop();
      throw new NSDException(1, "RxNetworkDiscovery: NSD error");
    }
    this.mDiscoverySucceded = true;
    return result;
  }
}
