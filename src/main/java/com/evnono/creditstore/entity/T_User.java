/*
 * Holds a user's profile as a Realm object: login name, password, nickname, avatar, contact
 * details, region, dates, and several integer codes. Every public getter and setter goes through
 * the realmGet$/realmSet$ methods declared by the proxy interface, so a Realm-managed proxy can
 * supply and store the values. On a plain instance those methods simply read and write the fields.
 * The setters for String fields trim their input, while the Date, Integer and Long setters store
 * the value unchanged.
 */
package com.evnono.creditstore.entity;

import io.realm.RealmObject;
import io.realm.T_UserRealmProxyInterface;

import java.util.Date;

/**
 * 实体类 用户
 */
public class T_User extends RealmObject implements T_UserRealmProxyInterface {
    /**
     * An explicit no-argument constructor, which Realm needs in order to create instances of the
     * class.
     */
    public T_User() {

    }

    private Long id;
    /**
     * 用户登录名
     */
    private String username;
    /**
     * 密码
     */
    private String password;
    /**
     * 用户昵称
     */
    private String nickname;
    /**
     * 头像
     */
    private String icon;
    /**
     * 性别
     */
    private Integer sex;
    /**
     * 个人手机号码
     */
    private String cellphone;
    /**
     * 生日
     */
    private Date birthday;
    /**
     * 星座
     */
    private Integer constellation;
    /**
     * 用户个人所在地区-所在省
     */
    private String province;
    /**
     * 用户个人所在地区-所在市
     */
    private String city;
    /**
     * 用户个人所在地区-所在区
     */
    private String area;
    /**
     * 邮箱 email
     */
    private String email;
    /**
     * QQ号码
     */
    private String qq;
    /**
     * 个人简介
     */
    private String remark;
    /**
     * 创建时间
     */
    private Date createtime;
    /**
     * 修改时间
     */
    private Date updatetime;
    /**
     * 状态
     */
    private Integer status;
    /**
     * 用户类型
     */
    private Integer type;
    /**
     * 等级
     */
    private Long grade;
    /**
     * VIP
     */
    private Integer vip;

    public Long getId() {
        return realmGet$id();
    }

    public void setId(Long id) {
        realmSet$id(id);
    }

    public String getIcon() {
        return realmGet$icon();
    }

    /**
     * Trims the text before storing it, so a value such as " a.png " is kept as "a.png". Null
     * stays null, and a value made only of spaces becomes the empty string, not null.
     */
    public void setIcon(String icon) {
        realmSet$icon(icon == null ? null : icon.trim());
    }

    public String getUsername() {
        return realmGet$username();
    }

    /**
     * The same trimming applies here, so "  abc " is stored and later returned as "abc". Lookups
     * by login name therefore compare against the trimmed form.
     */
    public void setUsername(String username) {
        realmSet$username(username == null ? null : username.trim());
    }

    public String getPassword() {
        return realmGet$password();
    }

    /**
     * The password is trimmed like every other String field, so leading and trailing spaces in the
     * input are not kept.
     */
    public void setPassword(String password) {
        realmSet$password(password == null ? null : password.trim());
    }

    public String getNickname() {
        return realmGet$nickname();
    }

    public void setNickname(String nickname) {
        realmSet$nickname(nickname == null ? null : nickname.trim());
    }

    public Integer getSex() {
        return realmGet$sex();
    }

    public void setSex(Integer sex) {
        realmSet$sex(sex);
    }

    public String getCellphone() {
        return realmGet$cellphone();
    }

    /**
     * All String setters from here down to remark follow the same null-safe trim rule.
     */
    public void setCellphone(String cellphone) {
        realmSet$cellphone(cellphone == null ? null : cellphone.trim());
    }

    public Date getBirthday() {
        return realmGet$birthday();
    }

    /**
     * Date values are stored as given, with no copy made here. The caller's Date object and this
     * entity therefore share state until Realm manages the record.
     */
    public void setBirthday(Date birthday) {
        realmSet$birthday(birthday);
    }

    public Integer getConstellation() {
        return realmGet$constellation();
    }

    public void setConstellation(Integer constellation) {
        realmSet$constellation(constellation);
    }

    public String getProvince() {
        return realmGet$province();
    }

    public void setProvince(String province) {
        realmSet$province(province == null ? null : province.trim());
    }

    public String getCity() {
        return realmGet$city();
    }

    public void setCity(String city) {
        realmSet$city(city == null ? null : city.trim());
    }

    public String getArea() {
        return realmGet$area();
    }

    public void setArea(String area) {
        realmSet$area(area == null ? null : area.trim());
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email == null ? null : email.trim());
    }

    public String getQq() {
        return realmGet$qq();
    }

    public void setQq(String qq) {
        realmSet$qq(qq == null ? null : qq.trim());
    }

    public String getRemark() {
        return realmGet$remark();
    }

    public void setRemark(String remark) {
        realmSet$remark(remark == null ? null : remark.trim());
    }

    public Date getCreatetime() {
        return realmGet$createtime();
    }

    public void setCreatetime(Date createtime) {
        realmSet$createtime(createtime);
    }

    public Date getUpdatetime() {
        return realmGet$updatetime();
    }

    public void setUpdatetime(Date updatetime) {
        realmSet$updatetime(updatetime);
    }

    public Integer getStatus() {
        return realmGet$status();
    }

    public void setStatus(Integer status) {
        realmSet$status(status);
    }

    public Integer getType() {
        return realmGet$type();
    }

    public void setType(Integer type) {
        realmSet$type(type);
    }

    public Long getGrade() {
        return realmGet$grade();
    }

    public void setGrade(Long grade) {
        realmSet$grade(grade);
    }

    public Integer getVip() {
        return realmGet$vip();
    }

    public void setVip(Integer vip) {
        realmSet$vip(vip);
    }

    /**
     * This and the following realmGet$/realmSet$ methods are the raw accessors declared by the
     * proxy interface. On an unmanaged object they touch only the fields.
     */
    @Override
    public String realmGet$area() {
        return area;
    }

    @Override
    public Date realmGet$birthday() {
        return birthday;
    }

    @Override
    public String realmGet$cellphone() {
        return cellphone;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public Integer realmGet$constellation() {
        return constellation;
    }

    @Override
    public Date realmGet$createtime() {
        return createtime;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public Long realmGet$grade() {
        return grade;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public Long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$nickname() {
        return nickname;
    }

    @Override
    public String realmGet$password() {
        return password;
    }

    @Override
    public String realmGet$province() {
        return province;
    }

    @Override
    public String realmGet$qq() {
        return qq;
    }

    @Override
    public String realmGet$remark() {
        return remark;
    }

    @Override
    public Integer realmGet$sex() {
        return sex;
    }

    @Override
    public Integer realmGet$status() {
        return status;
    }

    @Override
    public Integer realmGet$type() {
        return type;
    }

    @Override
    public Date realmGet$updatetime() {
        return updatetime;
    }

    @Override
    public String realmGet$username() {
        return username;
    }

    @Override
    public Integer realmGet$vip() {
        return vip;
    }

    /**
     * The raw setters do no trimming. Code that calls realmSet$ directly, instead of the public
     * setters, can store untrimmed text.
     */
    @Override
    public void realmSet$area(String area) {
        this.area = area;
    }

    @Override
    public void realmSet$birthday(Date birthday) {
        this.birthday = birthday;
    }

    @Override
    public void realmSet$cellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public void realmSet$constellation(Integer constellation) {
        this.constellation = constellation;
    }

    @Override
    public void realmSet$createtime(Date createtime) {
        this.createtime = createtime;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$grade(Long grade) {
        this.grade = grade;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$id(Long id) {
        this.id = id;
    }

    @Override
    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void realmSet$password(String password) {
        this.password = password;
    }

    @Override
    public void realmSet$province(String province) {
        this.province = province;
    }

    @Override
    public void realmSet$qq(String qq) {
        this.qq = qq;
    }

    @Override
    public void realmSet$remark(String remark) {
        this.remark = remark;
    }

    @Override
    public void realmSet$sex(Integer sex) {
        this.sex = sex;
    }

    @Override
    public void realmSet$status(Integer status) {
        this.status = status;
    }

    @Override
    public void realmSet$type(Integer type) {
        this.type = type;
    }

    @Override
    public void realmSet$updatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    @Override
    public void realmSet$username(String username) {
        this.username = username;
    }

    @Override
    public void realmSet$vip(Integer vip) {
        this.vip = vip;
    }
}
