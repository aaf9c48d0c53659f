/*
 * Maps the twelve zodiac signs, in their usual order, to Chinese display names, looked up by a
 * 1-based index.
 */
package com.evnono.creditstore.common;

/**
 * 星座，序号1~12
 */
public enum Constellation {
    ARIES("白羊座"),
    TAURUS("金牛座"),
    GEMINI("双子座"),
    CANCER("巨蟹座"),
    LEO("狮子座"),
    VIRGO("处女座"),
    LIBRA("天秤座"),
    SCORPIO("天蝎座"),
    SAGITTARIUS("射手座"),
    CAPRICORN("摩羯座"),
    AQUARIUS("水瓶座"),
    PISCES("双鱼座");

    private final String name;

    Constellation(String name) {
        this.name = name;
    }

    /**
     * @param index 序号，1为白羊座，12为双鱼座
     */
    public static Constellation getConstellation(int index) {
        // values() follows declaration order, so index 5 gives values()[4], LEO; 0 or 13 throws
        // ArrayIndexOutOfBoundsException.
        return values()[index - 1];
    }

    public String getName() {
        return name;
    }
}
