/*
 * Declares paired get and set accessors for two String fields, id and cartItemsMapJSON.
 */
package io.realm;

public interface CartRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$cartItemsMapJSON();
    public void realmSet$cartItemsMapJSON(String value);
}
