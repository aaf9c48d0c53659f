/*
 * Stores a shopping cart as one Realm record keyed by a string id, holding all of its items as a
 * single JSON text instead of a Realm list. setCartItemsMap serializes a map of Long keys to
 * CartItem with fastjson, and getCartItemsMap parses that text back. Each call to the getter
 * builds a fresh map, so edits to it are stored only once the map is passed back to the setter.
 */
package com.evnono.creditstore.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import io.realm.CartRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Map;

/**
 * 实体类：购物车
 */
@RealmClass
public class Cart extends RealmObject implements CartRealmProxyInterface {
    @PrimaryKey
    private String id;

    //使用JSON存储Map
    private String cartItemsMapJSON;

    //ID
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getCartItemsMapJSON() {
        return realmGet$cartItemsMapJSON();
    }

    public void setCartItemsMapJSON(String cartItemsMapJSON) {
        realmSet$cartItemsMapJSON(cartItemsMapJSON);
    }

    /**
     * The anonymous TypeReference keeps the generic types at runtime, so JSON object keys, which
     * are always text, are converted back to Long and the values to CartItem.
     */
    public Map<Long, CartItem> getCartItemsMap() {
        return JSON.parseObject(
                getCartItemsMapJSON(),
                new TypeReference<Map<Long, CartItem>>() {
                }
        );
    }

    /**
     * @param cartItemsMap 设置Map集合
     */
    public void setCartItemsMap(Map<Long, CartItem> cartItemsMap) {
        setCartItemsMapJSON(JSON.toJSONString(cartItemsMap));
    }

    @Override
    public String realmGet$cartItemsMapJSON() {
        return cartItemsMapJSON;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$cartItemsMapJSON(String cartItemsMapJSON) {
        this.cartItemsMapJSON = cartItemsMapJSON;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }
}
