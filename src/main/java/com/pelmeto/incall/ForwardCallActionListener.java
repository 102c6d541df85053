/*
 * Callback that receives a forward request with the target SIP id and display name.
 */
package com.pelmeto.incall;

public interface ForwardCallActionListener {
    void onForwardCallActionRequested(Object source, final String forwardToSipId, final String forwardToDisplayName);
}
