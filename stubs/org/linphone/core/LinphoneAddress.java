/*
 * Stand-in for org.linphone.core.LinphoneAddress of the Linphone SDK (not served): a SIP address.
 * asString() and toString() give "sip:user@domain", with ";transport=tcp|tls" once a transport is set.
 */
package org.linphone.core;

public interface LinphoneAddress {

    enum TransportType {
        LinphoneTransportTcp, LinphoneTransportTls
    }

    String getUserName();

    String getDomain();

    String asString();

    void setTransport(TransportType transport);
}
