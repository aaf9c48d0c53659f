/*
 * Carries one shopping cart line as a mutable bean: which goods, its display name and cover, the
 * chosen SKU, the quantity and the postage. Prices are not fields of this class; they live in the
 * nested T_Sku.
 */
package com.evnono.creditstore.entity;

/**
 * 购物车项，以JSON存储在购物车中
 */
public class CartItem {
    /**
     * 商品ID
     */
    private Long goodsId;
    /**
     * 商品名称
     */
    private String goodsName;
    /**
     * 商品封面图片路径
     */
    private String goodsCover;
    /**
     * 所选SKU
     */
    private T_Sku goodsSkuInfo;
    /**
     * 购买数量
     */
    private Long buyCount;
    /**
     * 商品邮费（分）
     */
    private Long goodsPostFee;

    /**
     * Every field starts null, so a line built here has no SKU or quantity until the setters run.
     */
    public CartItem() {
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsCover() {
        return goodsCover;
    }

    public void setGoodsCover(String goodsCover) {
        this.goodsCover = goodsCover;
    }

    public T_Sku getGoodsSkuInfo() {
        return goodsSkuInfo;
    }

    public void setGoodsSkuInfo(T_Sku goodsSkuInfo) {
        this.goodsSkuInfo = goodsSkuInfo;
    }

    public Long getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(Long buyCount) {
        this.buyCount = buyCount;
    }

    public Long getGoodsPostFee() {
        return goodsPostFee;
    }

    /**
     * Postage is a whole number of fen, so 5 yuan is 500.
     */
    public void setGoodsPostFee(Long goodsPostFee) {
        this.goodsPostFee = goodsPostFee;
    }
}
