/*
 * Reports and clears the app cache by passing both calls to the ImageUtils singleton, so the image
 * cache is all getCache counts.
 */
package com.selbevia.qzc;

import com.selbevia.qzc.util.ImageUtils;

public class AppManager {

    /**
     * 计算缓存大小
     */
    public static long getCache() {
        long cache = 0;

        // 获取图片缓存
        cache += ImageUtils.getInstance().getCache();

        return cache;
    }

    /**
     * 清除所有缓存
     */
    public static void clearCache() {
        ImageUtils.getInstance().clearCache();

    }
}
