/*
 * Declares get and set accessors for String id and token and a long createDate.
 */
package io.realm;

public interface UserTokenRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$token();
    public void realmSet$token(String value);
    /**
     * A primitive long, unlike the String fields, so it can never be null.
     */
    public long realmGet$createDate();
    public void realmSet$createDate(long value);
}
