/*
 * Stand-in for org.linphone.core.ToneID of the Linphone SDK (not served): the tones the core plays.
 */
package org.linphone.core;

public enum ToneID {
    CallOnHold
}
