/*
 * Stand-in for org.linphone.core.LinphoneBuffer of the Linphone SDK (not served): a file-transfer chunk.
 * The app only names the type (file transfer is not used).
 */
package org.linphone.core;

public interface LinphoneBuffer {
}
