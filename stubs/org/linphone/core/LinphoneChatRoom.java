/*
 * Stand-in for org.linphone.core.LinphoneChatRoom of the Linphone SDK (not served): the SIP MESSAGE
 * conversation with one peer address.
 */
package org.linphone.core;

public interface LinphoneChatRoom {

    LinphoneChatMessage createLinphoneChatMessage(String text);

    void sendChatMessage(LinphoneChatMessage message);
}
