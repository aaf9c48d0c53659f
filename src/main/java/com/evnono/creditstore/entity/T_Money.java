/*
 * Holds one banknote scan, with record ID, serial number, face value and GPS position, and is
 * Parcelable so it can pass between Android components. An unrecognised serial and value start
 * empty and at -1, and resetAmountAndNo puts them back to those markers before another attempt.
 */
package com.evnono.creditstore.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 实体类：纸币扫描记录
 */
public class T_Money implements Parcelable {
    /**
     * 记录ID
     */
    private Long id;
    /**
     * 纸币序列号，未识别时为""
     */
    private String moneyNo = "";
    /**
     * 面值，未识别时为-1
     */
    private Long amount = -1L;
    /**
     * 经度
     */
    private Double longitude;
    /**
     * 纬度
     */
    private Double latitude;

    public T_Money() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one method without the other corrupts every value after it.
     */
    protected T_Money(Parcel in) {
        // readValue pairs with writeValue, so a null boxed field comes back as null.
        id = (Long) in.readValue(Long.class.getClassLoader());
        moneyNo = in.readString();
        amount = (Long) in.readValue(Long.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        latitude = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<T_Money> CREATOR = new Creator<T_Money>() {
        @Override
        public T_Money createFromParcel(Parcel in) {
            return new T_Money(in);
        }

        @Override
        public T_Money[] newArray(int size) {
            return new T_Money[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(moneyNo);
        dest.writeValue(amount);
        dest.writeValue(longitude);
        dest.writeValue(latitude);
    }

    /**
     * 清除面值和序列号，重新开始识别
     */
    public void resetAmountAndNo() {
        // id and position are kept, so the same record can be scanned again in place.
        amount = -1L;
        moneyNo = "";
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMoneyNo() {
        return moneyNo;
    }

    public void setMoneyNo(String moneyNo) {
        this.moneyNo = moneyNo;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
}
