/*
 * Stand-in for org.linphone.core.LinphoneChatMessage of the Linphone SDK (not served): one SIP MESSAGE,
 * its text, sender, time, custom headers (received ones include "Call-ID") and delivery state.
 */
package org.linphone.core;

public interface LinphoneChatMessage {

    enum State {
        InProgress, Delivered, NotDelivered
    }

    interface LinphoneChatMessageListener {
        void onLinphoneChatMessageStateChanged(LinphoneChatMessage msg, State state);

        void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage msg, LinphoneContent content, int offset, int total);

        void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage msg, LinphoneContent content, LinphoneBuffer buffer);

        void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage msg, LinphoneContent content, int offset, int size, LinphoneBuffer bufferToFill);
    }

    String getCustomHeader(String name);

    void addCustomHeader(String name, String value);

    void setListener(LinphoneChatMessageListener listener);

    String getText();

    LinphoneAddress getFrom();

    /** Milliseconds. */
    long getTime();

    /** Why the message was not delivered (None otherwise). */
    Reason getReason();
}
