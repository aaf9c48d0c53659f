/*
 * Records a user token in Realm, keyed by a string id, with the token text and a creation time
 * held as a long. The public accessors delegate to the realmGet$/realmSet$ methods of the proxy
 * interface. On a plain instance those methods just read and write the fields.
 */
package com.evnono.creditstore.entity;

import io.realm.RealmObject;
import io.realm.UserTokenRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * 实体类：用户Token记录表
 */
@RealmClass
public class UserToken extends RealmObject implements UserTokenRealmProxyInterface {
    @PrimaryKey
    private String id;
    //Token值
    private String token;
    //创建时间
    private long createDate;

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getToken() {
        return realmGet$token();
    }

    public void setToken(String token) {
        realmSet$token(token);
    }

    public long getCreateDate() {
        return realmGet$createDate();
    }

    public void setCreateDate(long createDate) {
        realmSet$createDate(createDate);
    }

    @Override
    public long realmGet$createDate() {
        return createDate;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public void realmSet$createDate(long createDate) {
        this.createDate = createDate;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }
}
