/*
 * Stand-in for io.realm.RealmChangeListener (Realm Java 1.x): called on its thread's looper after
 * each commit to the Realm it is registered on.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
