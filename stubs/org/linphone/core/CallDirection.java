/*
 * Stand-in for org.linphone.core.CallDirection of the Linphone SDK (not served): which side placed a call.
 */
package org.linphone.core;

public enum CallDirection {
    Incoming, Outgoing
}
