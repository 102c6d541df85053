/*
 * Supplies a TLS-only SIP transport setting: the protocol is always TLS, the TLS port is reported
 * as -1, and the TCP and UDP ports are reported as 0.
 */
package com.pelmeto.linphone;

import org.linphone.core.LinphoneAddress;

public class SecureLinphoneConnection implements  LinphoneConnection {

    @Override
    public int getTcpPort() {
        return 0;
    }

    @Override
    public int getTlsPort() {
        return -1;
    }

    @Override
    public int getUdpPort() {
        return 0;
    }

    @Override
    public LinphoneAddress.TransportType getCommunicationProtocol() {
        return LinphoneAddress.TransportType.LinphoneTransportTls;
    }


}
