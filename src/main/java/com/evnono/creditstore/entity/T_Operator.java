/*
 * Holds one complaint about an order as a bean with getters and setters: its own ID, the order ID,
 * the text and when it was made.
 */
package com.evnono.creditstore.entity;

import java.util.Date;

/**
 * 实体类：订单投诉
 */
public class T_Operator {
    /**
     * 投诉ID
     */
    private Long id;
    /**
     * 订单ID
     */
    private Long orderId;
    /**
     * 投诉内容
     */
    private String details;
    /**
     * 时间
     */
    private Date createtime;

    public T_Operator() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Date getCreatetime() {
        return createtime;
    }

    /**
     * The Date is stored by reference, so later changes to the caller's object show up here.
     */
    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
