package com.pelmeto.linphone;

import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Base of the app's core listeners: every callback does nothing until overridden.
 */
public class LinphoneListenerBase extends LinphoneCoreListenerBase {
}
