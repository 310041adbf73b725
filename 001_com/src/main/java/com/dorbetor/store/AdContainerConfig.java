/*
 * Mutable holder for one ad container's settings, set through public fields with no constructor
 * logic, so unset references stay null and adPosition stays 0.
 */
package com.dorbetor.store;

import android.view.ViewGroup;

import java.util.HashMap;

/**
 * 广告容器配置
 * 用于配置广告容器的基本信息
 */
public class AdContainerConfig {
    /**
     * Non-final statics: any class can reassign them, and they cannot serve as case labels in a
     * switch.
     */
    public static int ADS_TYPE_1 = 1;
    public static int ADS_TYPE_2 = 2;
    public static int ADS_TYPE_3 = 3;
    public static int ADS_TYPE_4 = 4;
    public static int ADS_TYPE_5 = 5;
    public static int ADS_TYPE_6 = 6;
    public static int ADS_TYPE_7 = 7;
    public static int ADS_TYPE_8 = 8;
    public static int ADS_TYPE_9 = 9;
    public static int ADS_TYPE_10 = 10;

    public String adSource;
    public int adPosition;
    public ViewGroup viewContainer;
    /**
     * The image size the feedback material is sent with.
     */
    public FeedbackSender.ImageSize dispatchListener;
    public HashMap<String, String> extraParams;
}
