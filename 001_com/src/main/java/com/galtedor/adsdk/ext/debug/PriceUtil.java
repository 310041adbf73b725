/*
 * Price helpers: a random multiplier in [1.5, 2.0) and a ratio that is returned unchanged.
 */
package com.galtedor.adsdk.ext.debug;

/**
 * 价格处理参具类
 * */
public class PriceUtil {

    /**
     * 随机选择 1.5-2.0倍
     * */
    public static double randomMultiplier() {
        return Math.random() * 0.5f + 1.5f;
    }


    /**
     * 分润占比, 原样返回
     * */
    public static float normalizeRatio(float ratio) {
        return ratio;
    }
}
