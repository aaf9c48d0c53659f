/*
 * Captures one line of a placed order: image, title, SKU name, quantity, unit price in points,
 * unit cash price in fen and the SKU ID, as a bean with getters and setters.
 */
package com.evnono.creditstore.entity;

/**
 * 实体类：订单项
 */
public class T_OrderItem {
    /**
     * 商品图片路径
     */
    private String icon;
    /**
     * 商品名称
     */
    private String title;
    /**
     * SKU名称
     */
    private String skuName;
    /**
     * 购买数量
     */
    private Long count;
    /**
     * 单价（积分）
     */
    private Long price;
    /**
     * 现金单价（分）
     */
    private Long cost;
    /**
     * SKU ID
     */
    private Long skuId;

    public T_OrderItem() {
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public Long getPrice() {
        return price;
    }

    /**
     * price and cost are per unit, so a line's points total is price times count; for example, 150
     * points times 2 gives 300.
     */
    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getCost() {
        return cost;
    }

    public void setCost(Long cost) {
        this.cost = cost;
    }

    public Long getSkuId() {
        return skuId;
    }

    /**
     * skuId links back to a T_Sku; title and skuName are kept alongside it here.
     */
    public void setSkuId(Long skuId) {
        this.skuId = skuId;
    }
}
