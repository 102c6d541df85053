/*
 * Selects TCP transport, with a TCP port of -1 and UDP and TLS ports of 0, the values that
 * LinphoneConnection names PORT_AUTO and PORT_NONE.
 */
package com.pelmeto.linphone;

import org.linphone.core.LinphoneAddress;

public class DefaultLinphoneConnection implements LinphoneConnection {

    @Override
    public LinphoneAddress.TransportType getCommunicationProtocol() {
        return LinphoneAddress.TransportType.LinphoneTransportTcp;
    }

    @Override
    public int getTcpPort() {
        return -1;
    }

    @Override
    public int getUdpPort() {
        return 0;
    }

    @Override
    public int getTlsPort() {
        return 0;
    }
}
