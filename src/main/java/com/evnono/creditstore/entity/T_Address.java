/*
 * Describes one delivery address as a Serializable bean with plain getters and setters: recipient,
 * phone, province, city, district, street and a flag for the default address.
 */
package com.evnono.creditstore.entity;

import java.io.Serializable;

/**
 * 实体类：收货地址
 */
public class T_Address implements Serializable {
    /**
     * 地址ID，新地址为null
     */
    private Long id;
    /**
     * 收货人
     */
    private String name;
    /**
     * 电话
     */
    private String phone;
    /**
     * 省
     */
    private String province;
    /**
     * 市
     */
    private String city;
    /**
     * 区
     */
    private String area;
    /**
     * 详细地址
     */
    private String address;
    /**
     * 是否默认地址：0 否，1 是
     */
    private Integer isdefault;

    /**
     * Leaves every field null, including id, which is how an address not yet saved is marked.
     */
    public T_Address() {
    }

    public Long getId() {
        return id;
    }

    /**
     * Setting id back to null makes the object read as a new address again.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getIsdefault() {
        return isdefault;
    }

    /**
     * The setter stores any Integer, including null, so keeping the flag to 0 or 1 is left to the
     * caller.
     */
    public void setIsdefault(Integer isdefault) {
        this.isdefault = isdefault;
    }
}
