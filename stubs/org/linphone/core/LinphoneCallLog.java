/*
 * Stand-in for org.linphone.core.LinphoneCallLog of the Linphone SDK (not served): the record of a call.
 * The status is Aborted until the call connects (Success) or ends unanswered (Missed, Declined).
 */
package org.linphone.core;

public interface LinphoneCallLog {

    enum CallStatus {
        Success, Aborted, Missed, Declined
    }

    String getCallId();

    CallStatus getStatus();

    LinphoneAddress getTo();

    /** Start of the call, in milliseconds. */
    long getTimestamp();
}
