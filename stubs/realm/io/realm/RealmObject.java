/*
 * Stand-in for Realm (io.realm), written for this project: the real library loads only on Android
 * devices (native code). Base class of the app's stored models.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes this object from the store.
     */
    public final void deleteFromRealm() {
        Realm.getDefaultInstance().remove(this);
    }
}
