/*
 * Marks one favourite by the goods ID alone, read and written through a single getter and setter
 * pair.
 */
package com.evnono.creditstore.entity;

/**
 * 实体类：收藏
 */
public class T_Collect {
    /**
     * 收藏的商品ID
     */
    private Long goodsId;

    public T_Collect() {
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }
}
