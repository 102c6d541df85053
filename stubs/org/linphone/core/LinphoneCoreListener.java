/*
 * Stand-in for org.linphone.core.LinphoneCoreListener of the Linphone SDK (not served): the callbacks
 * the core calls from iterate().
 */
package org.linphone.core;

public interface LinphoneCoreListener {

    void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message);

    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);

    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message);
}
