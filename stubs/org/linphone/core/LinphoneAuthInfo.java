/*
 * Stand-in for org.linphone.core.LinphoneAuthInfo of the Linphone SDK (not served): credentials the app
 * hands to the core (made by LinphoneCoreFactory.createAuthInfo).
 */
package org.linphone.core;

public interface LinphoneAuthInfo {
}
