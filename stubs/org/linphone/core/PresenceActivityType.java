/*
 * Stand-in for org.linphone.core.PresenceActivityType of the Linphone SDK (not served).
 */
package org.linphone.core;

public enum PresenceActivityType {
    Online, OnThePhone
}
