/*
 * Records one points entry as a bean with getters and setters: whether points came in or went out,
 * how many, why and when.
 */
package com.evnono.creditstore.entity;

import java.util.Date;

/**
 * 实体类：积分记录
 */
public class T_AmountLog {
    /**
     * 类型：0 收入，1 支出
     */
    private Integer type;
    /**
     * 积分数
     */
    private Long count;
    /**
     * 原因
     */
    private String remark;
    /**
     * 时间
     */
    private Date createtime;

    public T_AmountLog() {
    }

    public Integer getType() {
        return type;
    }

    /**
     * 0 is income and 1 is spending; the value is stored unchecked.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getCreatetime() {
        return createtime;
    }

    /**
     * The Date is stored by reference, so a caller changing it later changes this entry too.
     */
    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
