/*
 * Runnable task that also exposes a name and a SaveMode, REPLACE_OLD or ADD_NEW.
 */
package com.dorbetor.store;

/**
 * 请求模式
 */
public interface RequestMode extends Runnable {

    enum SaveMode {
        REPLACE_OLD, ADD_NEW
    }

    /**
     * 获取名称
     */
    String getName();

    /**
     * 获取模式
     */
    SaveMode getMode();
}
