/*
 * Static helpers for the screen rectangle, a view's rectangle inside its window, and whether the
 * screen is on. The screen rectangle is built from display metrics and cached in a static field.
 * The screen-on checks call PowerManager.isScreenOn through reflection and assume the screen is on
 * if anything fails.
 */
package com.evvolin.ssp.ad.visibility.monitor;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;

import java.lang.reflect.Method;

/**
 * 视图工具类
 */
public class ViewUtils {
    private static Rect screenRect;
    public static Rect getScreenRect(Context context) {
        try {
            // The cache is filled on the first successful call and never refreshed, so a later
            // size or rotation change keeps the first width and height. If the metrics are null,
            // the result stays null.
            if (screenRect == null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                if (dm != null) {
                    int sw = dm.widthPixels;
                    int sh = dm.heightPixels;
                    screenRect = new Rect(0, 0, sw, sh);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenRect;
    }

    public static Rect getViewInWindowRect(View view) {
        // getLocationInWindow overwrites both slots with the view's top-left corner in window
        // coordinates.
        int location[] = {Integer.MAX_VALUE, Integer.MAX_VALUE};
        view.getLocationInWindow(location);
        //view 在屏幕中去除StatusBar的坐标
        int xInWindow = location[0];
        int yInWindow = location[1];
        int width = view.getWidth();
        int height = view.getHeight();
        // Example: a location of (20, 100) with a 300x250 view gives Rect(20, 100, 320, 350).
        return new Rect(xInWindow, yInWindow, xInWindow + width, yInWindow + height);
    }

    public static boolean isScreenOn(View view) {
        boolean screenOn;


        try {
            PowerManager powerManager = (PowerManager) view.getContext()
                    .getSystemService(Context.POWER_SERVICE);
            //反射系统提供的PowerManager 获取PowerManager isScreenOn方法
            Method Method_isScreenOn;
            Method_isScreenOn = powerManager.getClass().getMethod("isScreenOn");
            //根据isScreenOn方法需要是否有参数调用intvoke
            screenOn = (boolean) Method_isScreenOn.invoke(powerManager);

        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure, such as a missing method or a null PowerManager, defaults to on, so
            // callers go on checking as if the screen were lit.
            screenOn = true;
        }

        return screenOn;


    }

    /**
     * Same reflective lookup as the View overload, but taken straight from a Context.
     */
    public static boolean isScreenOn(Context ctx) {
        boolean screenOn;


        try {
            PowerManager powerManager = (PowerManager) ctx
                    .getSystemService(Context.POWER_SERVICE);
            //反射系统提供的PowerManager 获取PowerManager isScreenOn方法
            Method Method_isScreenOn;
            Method_isScreenOn = powerManager.getClass().getMethod("isScreenOn");
            //根据isScreenOn方法需要是否有参数调用intvoke
            screenOn = (boolean) Method_isScreenOn.invoke(powerManager);

        } catch (Throwable e) {
            e.printStackTrace();
            screenOn = true;
        }

        return screenOn;


    }
}
