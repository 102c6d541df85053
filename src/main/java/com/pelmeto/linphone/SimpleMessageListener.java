/*
 * Turns Linphone's chat message listener into two simpler callbacks: the Delivered and
 * NotDelivered states are forwarded with the request code given at construction, and every other
 * state and file-transfer event is ignored. Subclasses override only the callbacks they need.
 */
package com.pelmeto.linphone;

import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneContent;
import org.linphone.core.Reason;

public class SimpleMessageListener implements LinphoneChatMessage.LinphoneChatMessageListener {
    /**
     * A value handed back in both callbacks so that one subclass can tell several sends apart;
     * nothing else reads it.
     */
    private int mRequestCode;

    public SimpleMessageListener(int pRequestCode) {
        mRequestCode = pRequestCode;
    }

    @Override
    public void onLinphoneChatMessageStateChanged(LinphoneChatMessage pMessage, LinphoneChatMessage.State pState) {
        if (pState == LinphoneChatMessage.State.Delivered) {
            onMessageDelivered(pMessage, mRequestCode);
        } else if (pState == LinphoneChatMessage.State.NotDelivered) {
            // The failure reason is read from the message itself when the NotDelivered state
            // arrives.
            onMessageDeliveryError(pMessage, mRequestCode, pMessage.getReason());
        }
    }

    @Override
    public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int i, int i1) {

    }

    @Override
    public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, LinphoneBuffer linphoneBuffer) {

    }

    @Override
    public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int i, int i1, LinphoneBuffer linphoneBuffer) {

    }

    public void onMessageDelivered(LinphoneChatMessage pMessage, int pRequestCode) { }

    public void onMessageDeliveryError(LinphoneChatMessage pMessage, int pRequestCode, Reason pReason) { }


}
