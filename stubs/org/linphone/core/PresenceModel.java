/*
 * Stand-in for org.linphone.core.PresenceModel of the Linphone SDK (not served): the presence the core
 * publishes.
 */
package org.linphone.core;

public interface PresenceModel {
    void setActivity(PresenceActivityType activity, String description);
}
