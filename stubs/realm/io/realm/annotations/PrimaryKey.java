/*
 * Stand-in for Realm (io.realm), written for this project: the real library loads only on Android
 * devices (native code). Marks the primary key field; Realm.createObject sets it by reflection.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
