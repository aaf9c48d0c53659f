package com.evnono.creditstore.common;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {
    /**
     * 数据存储目录（外部存储下），须先于下面两个子目录创建
     */
    public static final String DIR_DATA_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CreditStore";
    /**
     * 图片缓存目录
     */
    public static final String DIR_IMAGE_CACHE_STORAGE = DIR_DATA_STORAGE + "/imageCache";
    /**
     * 下载目录
     */
    public static final String DIR_DOWNLOAD_STORAGE = DIR_DATA_STORAGE + "/download";

    /*
     * 各面值纸币主色调的颜色比例范围：[0]为r/g的范围，[1]为g/b的范围（均为开区间）。
     * 按100、50、20、10、5、1的顺序匹配，先匹配到的面值有效，所以各范围互不重叠。
     */
    /**
     * 100元：红色（r远大于g，g与b相近）
     */
    public static final float[][] RMB_100_COLOR_RATIO_RANGE = {{1.6f, 4.0f}, {0.7f, 1.4f}};
    /**
     * 50元：绿色（g大于r和b）
     */
    public static final float[][] RMB_50_COLOR_RATIO_RANGE = {{0.6f, 0.95f}, {1.05f, 1.8f}};
    /**
     * 20元：棕色（r > g > b）
     */
    public static final float[][] RMB_20_COLOR_RATIO_RANGE = {{1.15f, 1.6f}, {1.1f, 1.8f}};
    /**
     * 10元：蓝色（b > g > r）
     */
    public static final float[][] RMB_10_COLOR_RATIO_RANGE = {{0.5f, 1.0f}, {0.5f, 0.95f}};
    /**
     * 5元：紫色（r和b都大于g）
     */
    public static final float[][] RMB_5_COLOR_RATIO_RANGE = {{1.0f, 1.6f}, {0.5f, 0.95f}};
    /**
     * 1元：橄榄绿（r与g相近，b低得多）
     */
    public static final float[][] RMB_1_COLOR_RATIO_RANGE = {{0.95f, 1.15f}, {1.3f, 2.5f}};
}
