/*
 * Stand-in for Realm (io.realm), written for this project: the real library loads only on Android
 * devices (native code). Marks a model class; the in-memory store needs nothing from it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmClass {
}
