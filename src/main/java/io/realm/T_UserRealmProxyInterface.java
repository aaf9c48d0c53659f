/*
 * Declares a getter and setter pair for each of twenty-one user fields; every non-String field
 * uses a boxed type (Long, Integer or Date), so any of them can be read or written as null.
 */
package io.realm;

import java.util.Date;

public interface T_UserRealmProxyInterface {
    /**
     * id is a boxed Long, so a null id unboxed to long throws a NullPointerException.
     */
    public Long realmGet$id();
    public void realmSet$id(Long value);
    public String realmGet$nickname();
    public void realmSet$nickname(String value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$password();
    public void realmSet$password(String value);
    public String realmGet$cellphone();
    public void realmSet$cellphone(String value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public Integer realmGet$type();
    public void realmSet$type(Integer value);
    public Integer realmGet$status();
    public void realmSet$status(Integer value);
    public String realmGet$remark();
    public void realmSet$remark(String value);
    public Integer realmGet$vip();
    public void realmSet$vip(Integer value);
    /**
     * grade is the only numeric field besides id declared as Long; type, status, vip, sex and
     * constellation are Integer.
     */
    public Long realmGet$grade();
    public void realmSet$grade(Long value);
    public Date realmGet$createtime();
    public void realmSet$createtime(Date value);
    public Date realmGet$updatetime();
    public void realmSet$updatetime(Date value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$qq();
    public void realmSet$qq(String value);
    public String realmGet$province();
    public void realmSet$province(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public String realmGet$area();
    public void realmSet$area(String value);
    public Integer realmGet$sex();
    public void realmSet$sex(Integer value);
    public Date realmGet$birthday();
    public void realmSet$birthday(Date value);
    public Integer realmGet$constellation();
    public void realmSet$constellation(Integer value);
}
