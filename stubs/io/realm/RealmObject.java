/*
 * Stand-in for io.realm.RealmObject (Realm Java 1.x), the base class of the app's Realm models.
 * It has no instance fields (models are serialised with Gson); whether an object is stored is
 * kept by the in-memory store (RealmStore).
 */
package io.realm;

public abstract class RealmObject {

    /** Deletes this stored object; it must be managed and a transaction must be open. */
    public final void deleteFromRealm() {
        RealmStore.delete(this);
    }

    /** False once the object has been deleted from its Realm; unmanaged objects are valid. */
    public final boolean isValid() {
        return RealmStore.isValid(this);
    }

    /** Queries read the in-memory store at once, so an object is always fully loaded. */
    public final boolean isLoaded() {
        return true;
    }
}
