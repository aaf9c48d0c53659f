/*
 * Describes one purchasable variant of a goods item: its title, stock, the goods it belongs to,
 * and four prices, in points and in cash, each with a member version. Cash figures are whole fen
 * and points are whole numbers; nothing here picks between normal and member prices.
 */
package com.evnono.creditstore.entity;

/**
 * 实体类：商品SKU
 */
public class T_Sku {
    /**
     * SKU ID
     */
    private Long id;
    /**
     * 所属商品ID
     */
    private Long goodsId;
    /**
     * SKU名称
     */
    private String title;
    /**
     * 库存
     */
    private Long count;
    /**
     * 价格（积分）
     */
    private Long price;
    /**
     * 会员价格（积分）
     */
    private Long vipPrice;
    /**
     * 现金价格（分）
     */
    private Long cost;
    /**
     * 会员现金价格（分）
     */
    private Long vipCost;

    public T_Sku() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getCount() {
        return count;
    }

    /**
     * count is the stock left; the setter accepts any value, including negative or null.
     */
    public void setCount(Long count) {
        this.count = count;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(Long vipPrice) {
        this.vipPrice = vipPrice;
    }

    public Long getCost() {
        return cost;
    }

    public void setCost(Long cost) {
        this.cost = cost;
    }

    public Long getVipCost() {
        return vipCost;
    }

    /**
     * vipCost is in fen like cost, so 9.90 yuan is 990.
     */
    public void setVipCost(Long vipCost) {
        this.vipCost = vipCost;
    }
}
