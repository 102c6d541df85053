/*
 * Plain holder for the values one discovered network service supplies: IP address, domain, proxy
 * and MAC, each null until its setter is called.
 */
package com.pelmeto.rx;

public class RxNSDInfo
{
  private String mDomain;
  private String mIpAddress;
  private String mMac;
  private String mProxy;

  public String getDomain()
  {
    return this.mDomain;
  }

  public String getIpAddress()
  {
    return this.mIpAddress;
  }

  public String getMac()
  {
    return this.mMac;
  }

  public String getProxy()
  {
    return this.mProxy;
  }

  public void setDomain(String domain)
  {
    this.mDomain = domain;
  }

  public void setIpAddress(String ipAddress)
  {
    this.mIpAddress = ipAddress;
  }

  public void setMac(String mac)
  {
    this.mMac = mac;
  }

  public void setProxy(String proxy)
  {
    this.mProxy = proxy;
  }
}
