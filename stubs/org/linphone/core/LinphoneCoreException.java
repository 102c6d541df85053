/*
 * Stand-in for org.linphone.core.LinphoneCoreException of the Linphone SDK (not served): what the core
 * throws when it cannot do what it is asked.
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception {

    public LinphoneCoreException(String message) {
        super(message);
    }
}
