/*
 * Stand-in for org.linphone.core.LinphoneCallParams of the Linphone SDK (not served): media directions
 * and custom SIP headers of a call.
 */
package org.linphone.core;

public interface LinphoneCallParams {

    void addCustomHeader(String name, String value);

    String getCustomHeader(String name);

    void setVideoEnabled(boolean enabled);

    boolean getVideoEnabled();

    void setVideoDirection(LinphoneCore.MediaDirection direction);

    LinphoneCore.MediaDirection getVideoDirection();

    void setAudioDirection(LinphoneCore.MediaDirection direction);

    LinphoneCore.MediaDirection getAudioDirection();
}
