/*
 * Stand-in for org.linphone.core.LinphoneCall of the Linphone SDK (not served): one call of the core
 * and its states, as reported to LinphoneCoreListener.callState.
 */
package org.linphone.core;

public interface LinphoneCall {

    enum State {
        IncomingReceived, CallIncomingEarlyMedia, OutgoingInit, OutgoingProgress, OutgoingRinging,
        OutgoingEarlyMedia, Connected, StreamsRunning, Paused, Resuming, PausedByRemote, CallEnd, Error
    }

    LinphoneCallLog getCallLog();

    LinphoneAddress getRemoteAddress();

    /** The call this one replaces (SIP Replaces), or null. */
    LinphoneCall getReplacedCall();

    State getState();

    CallDirection getDirection();
}
