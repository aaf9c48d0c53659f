/*
 * Describes an order paid partly in points and partly in cash. It holds the order number, a status
 * code, totals in points and in fen, separate paid, shipped and finished flags, and the courier
 * and tracking number. All are plain fields, and no method here ties type to isCost, ispay, issend
 * or isfinish, so setting one does not change the others.
 */
package com.evnono.creditstore.entity;

/**
 * 实体类：订单
 */
public class T_Order {
    /**
     * 订单ID
     */
    private Long id;
    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 订单状态：-1 已取消，0 待付积分，1 积分已付，2 已发货，3 已完成
     */
    private Integer type;
    /**
     * 现金部分是否已支付：0 否，1 是
     */
    private Integer isCost;
    /**
     * 总价（积分）
     */
    private Long totle;
    /**
     * 现金总价（分，含邮费）
     */
    private Long totleCost;
    /**
     * 是否已付款
     */
    private Integer ispay;
    /**
     * 是否已发货
     */
    private Integer issend;
    /**
     * 是否已完成
     */
    private Integer isfinish;
    /**
     * 快递公司
     */
    private String express;
    /**
     * 快递单号
     */
    private String expressNo;

    public T_Order() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Any Integer is accepted; codes outside -1 to 3 have no meaning given here.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getIsCost() {
        return isCost;
    }

    public void setIsCost(Integer isCost) {
        this.isCost = isCost;
    }

    public Long getTotle() {
        return totle;
    }

    public void setTotle(Long totle) {
        this.totle = totle;
    }

    public Long getTotleCost() {
        return totleCost;
    }

    /**
     * The cash total in fen already includes postage, so 1200 fen of goods plus 800 fen postage is
     * stored as 2000; adding postFee to it again would count the postage twice.
     */
    public void setTotleCost(Long totleCost) {
        this.totleCost = totleCost;
    }

    public Integer getIspay() {
        return ispay;
    }

    public void setIspay(Integer ispay) {
        this.ispay = ispay;
    }

    public Integer getIssend() {
        return issend;
    }

    public void setIssend(Integer issend) {
        this.issend = issend;
    }

    public Integer getIsfinish() {
        return isfinish;
    }

    public void setIsfinish(Integer isfinish) {
        this.isfinish = isfinish;
    }

    public String getExpress() {
        return express;
    }

    /**
     * Both courier fields start null and are set independently of issend.
     */
    public void setExpress(String express) {
        this.express = express;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }
}
