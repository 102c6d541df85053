/*
 * Stand-in for org.linphone.core.ErrorInfo of the Linphone SDK (not served): the SIP status code of the
 * last answer a proxy config got from its registrar (0 before any answer).
 */
package org.linphone.core;

public interface ErrorInfo {
    int getProtocolCode();
}
