/*
 * Holds one product's list data and detail page as a bean with getters and setters: ID, name,
 * cover image, postage, category and HTML details.
 */
package com.evnono.creditstore.entity;

/**
 * 实体类：商品
 */
public class T_Goods {
    /**
     * 商品ID
     */
    private Long id;
    /**
     * 商品名称
     */
    private String name;
    /**
     * 封面图片路径
     */
    private String cover;
    /**
     * 邮费（分），null表示包邮
     */
    private Long postFee;
    /**
     * 商品类目ID
     */
    private Long categoryId;
    /**
     * 商品详情（HTML）
     */
    private String details;

    public T_Goods() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * A null result means free shipping, so callers must check for null before unboxing it or
     * adding it to a total.
     */
    public Long getPostFee() {
        return postFee;
    }

    public void setPostFee(Long postFee) {
        this.postFee = postFee;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getDetails() {
        return details;
    }

    /**
     * The HTML is kept as raw text; nothing here escapes or parses it.
     */
    public void setDetails(String details) {
        this.details = details;
    }
}
