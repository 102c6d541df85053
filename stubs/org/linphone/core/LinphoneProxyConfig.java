/*
 * Stand-in for org.linphone.core.LinphoneProxyConfig of the Linphone SDK (not served): a SIP account
 * (identity, proxy, route, expiry, contact parameters, custom REGISTER headers) and its registration.
 */
package org.linphone.core;

public interface LinphoneProxyConfig {

    String getIdentity();

    void setIdentity(String identity);

    LinphoneAddress getAddress();

    void setAddress(LinphoneAddress address);

    boolean isRegistered();

    LinphoneProxyConfig edit();

    /** Applies the edit; the core registers again (or stops) at its next iterate. */
    void done();

    LinphoneProxyConfig enableRegister(boolean enable);

    void enablePublish(boolean enable);

    void setExpires(int seconds);

    void setProxy(String proxy);

    void setRoute(String route);

    void setRealm(String realm);

    void setContactParameters(String params);

    void setContactUriParameters(String params);

    void setCustomHeader(String name, String value);

    void setUserData(Object data);

    ErrorInfo getErrorInfo();
}
