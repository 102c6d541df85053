/*
 * Selects TLS transport with an automatically chosen TLS port and no TCP or UDP port, using the
 * sentinel constants from LinphoneConnection.
 */
package com.pelmeto.linphone;

import org.linphone.core.LinphoneAddress;

public class FlexiLinphoneConnection implements LinphoneConnection {

    @Override
    public LinphoneAddress.TransportType getCommunicationProtocol() {
        return LinphoneAddress.TransportType.LinphoneTransportTls;
    }

    @Override
    public int getTcpPort() {
        return PORT_NONE;
    }

    @Override
    public int getUdpPort() {
        return PORT_NONE;
    }

    @Override
    public int getTlsPort() {
        return PORT_AUTO;
    }
}
