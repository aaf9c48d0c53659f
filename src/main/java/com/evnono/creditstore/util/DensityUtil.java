/*
 * Converts dp to pixels using the display density of the given context.
 */
package com.evnono.creditstore.util;

import android.content.Context;

/**
 * 尺寸单位转换
 */
public class DensityUtil {
    /**
     * dp转px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 10 dp at density 2.75 gives 27.5 + 0.5,
        // so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
