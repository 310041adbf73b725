/*
 * Lazily creates a singleton holder and a shared VideoManager built on the context from BaseUtils.
 */
package com.dorbetor.store;

import android.content.Context;

import com.ubixnow.utils.BaseUtils;

/**
 * 单例持有者
 */
public class PlayerHolder {
    private static PlayerHolder instance;
    private static VideoManager videoManager;

    private static  Context appContext;

    private PlayerHolder() {
        // 私有构造函数，防止外部实例化
    }

    /**
     * The lock is taken only while instance is null; the inner check keeps two racing threads from
     * each creating one.
     */
    public static PlayerHolder getInstance() {
        if (instance == null) {
            synchronized (PlayerHolder.class) {
                if (instance == null) {
                    instance = new PlayerHolder();
                }
            }
        }
        return instance;
    }

    public static VideoManager getVideoManager() {
        // Built on the first call; this path takes no lock.
        if(videoManager == null){
            videoManager = new VideoManager(BaseUtils.getContext());
        }

        return videoManager;
    }
}
