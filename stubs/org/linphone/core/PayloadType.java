/*
 * Stand-in for org.linphone.core.PayloadType of the Linphone SDK (not served): one audio or video codec.
 */
package org.linphone.core;

public interface PayloadType {
    String getMime();
}
