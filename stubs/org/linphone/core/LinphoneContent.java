/*
 * Stand-in for org.linphone.core.LinphoneContent of the Linphone SDK (not served): a message body part.
 * The app only names the type (file transfer is not used).
 */
package org.linphone.core;

public interface LinphoneContent {
}
