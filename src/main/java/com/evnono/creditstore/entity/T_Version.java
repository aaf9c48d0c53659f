/*
 * Describes a published app version: a number to compare with the installed versionCode, a display
 * name, release notes and the package's MD5.
 */
package com.evnono.creditstore.entity;

/**
 * 实体类：版本信息
 */
public class T_Version {
    /**
     * 版本号（与versionCode比较）
     */
    private Integer vernum;
    /**
     * 版本名称
     */
    private String verstr;
    /**
     * 更新说明
     */
    private String remark;
    /**
     * 安装包MD5
     */
    private String md5;

    public T_Version() {
    }

    public Integer getVernum() {
        return vernum;
    }

    public void setVernum(Integer vernum) {
        this.vernum = vernum;
    }

    public String getVerstr() {
        return verstr;
    }

    public void setVerstr(String verstr) {
        this.verstr = verstr;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * FileMD5CalcUtil.calc yields lowercase hex, so a comparison with this value should ignore
     * case if it may arrive in uppercase.
     */
    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
