/*
 * Wraps a single string as a Realm model object so plain strings can be stored in Realm; Realm
 * uses the no-argument constructor.
 */
package com.evnono.creditstore.util;

import io.realm.RealmObject;

public class RealmString extends RealmObject {

    private String string;

    public RealmString(){}

    public RealmString(String string){
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }
}
