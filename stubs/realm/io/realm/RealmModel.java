/*
 * Stand-in for Realm (io.realm), written for this project: the real library loads only on Android
 * devices (native code). Marker of the classes the store keeps.
 */
package io.realm;

public interface RealmModel {
}
