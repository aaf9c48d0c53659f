/*
 * Stand-in for Realm (io.realm), written for this project: the real library loads only on Android
 * devices (native code). A query over all stored objects of one class.
 */
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    /**
     * The first stored object (the stored instance itself), or null.
     */
    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    public long count() {
        return objects.size();
    }
}
