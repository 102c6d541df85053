/*
 * Stand-in for org.linphone.core.Reason of the Linphone SDK (not served): why a call or message failed.
 */
package org.linphone.core;

public enum Reason {
    None, Busy, Declined, NotFound, Unknown
}
