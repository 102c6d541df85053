/*
 * Transport and port choice for a Linphone connection; PORT_AUTO and PORT_NONE are sentinel port
 * values.
 */
package com.pelmeto.linphone;

import org.linphone.core.LinphoneAddress;

public interface LinphoneConnection {

    int PORT_AUTO = -1;
    int PORT_NONE = 0;

    LinphoneAddress.TransportType getCommunicationProtocol();

    int getTcpPort();

    int getUdpPort();

    int getTlsPort();
}
