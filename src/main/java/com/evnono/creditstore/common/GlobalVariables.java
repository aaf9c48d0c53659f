package com.evnono.creditstore.common;

/**
 * 全局变量
 */
public class GlobalVariables {
    /**
     * 本机公网IP，启动时从服务器获取；获取前为NetworkControl所用的默认值
     */
    public static String ipAddr = "10.10.10.0";
    /**
     * MainActivity当前选中的Fragment的Tag
     */
    public static String mainActivityCurrentSelectedFragmentTag = "";
}
