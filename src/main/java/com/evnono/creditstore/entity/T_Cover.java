/*
 * Holds a start-screen ad, the image to show and the jump target for a tap, as two plain strings
 * stored without validation.
 */
package com.evnono.creditstore.entity;

/**
 * 实体类：启动页广告
 */
public class T_Cover {
    /**
     * 广告图片路径
     */
    private String cover;
    /**
     * 点击后的链接（appControl://或http）
     */
    private String jump;

    public T_Cover() {
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }
}
