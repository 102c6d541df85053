/*
 * Stand-in for io.realm.Sort (Realm Java 1.x): the sort order the app uses.
 */
package io.realm;

public enum Sort {
    ASCENDING
}
