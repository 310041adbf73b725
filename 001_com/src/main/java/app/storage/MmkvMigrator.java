/*
 * Moves SharedPreferences contents into MMKV-backed stores once per file name and records which
 * names have been moved. A single MmkvSharedPreferences opened under MOVE_SP_NAME holds those
 * records as boolean flags keyed by file name. migrate checks and sets these flags. cleanup copies
 * data back out and deletes the flag, so a later migrate runs again. verifyMmkv does a
 * write-then-read round trip and keeps the outcome in a static flag that isMmkvSuccess reports.
 */
package app.storage;

import android.content.SharedPreferences;
import android.text.TextUtils;

public class MmkvMigrator {
    public static final String LIBRARY_NAME = "ZYMMKV";
    public static final String KEY_MMKV_SUCCESS = "zy_mmkv_success";
    public static final String MOVE_SP_NAME = "zy_move_sp_name";

    /**
     * Static, so it is shared by every instance, and it stays false until verifyMmkv has run.
     */
    private static boolean mmkvSuccess;
    private static MmkvSharedPreferences prefs;

    public MmkvMigrator() {
        // Each construction replaces the static record store with a fresh handle on the same ID;
        // getInstance builds only one instance.
        prefs = new MmkvSharedPreferences(MOVE_SP_NAME);
    }

    public static MmkvMigrator getInstance() {
        //JVM类加载时的同步特性保证了单例
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static MmkvMigrator INSTANCE = new MmkvMigrator();
    }

    /**
     * 检查该SharedPreferences中是否有内容
     *
     * @return true：为空，不需要迁移
     */
    private boolean isPreferencesEmpty(SharedPreferences preferences, String spName) {
        if (preferences.getAll().size() == 0) {
            return true;
        }
        return false;
    }

    public boolean isMoved(String spName) {
        // The record store appends the boolean type suffix, so this reads the key "spName@1"; a
        // name never migrated gives false.
        return prefs.getBoolean(spName, false);
    }

    public boolean isMmkvSuccess() {
        return mmkvSuccess;
    }

    /**
     * 数据迁移（SharedPreferences->MMKV）
     * 以theme开头的文件为空时不迁移
     *
     * @return true 已放置 false未放置
     */
    public boolean migrate(String spName, SharedPreferences preferences, MmkvSharedPreferences mmkvSharedPreferences) {
        //有些theme文件是空，这里需要验证这个文件空不空
        if (TextUtils.isEmpty(spName)) {
            return false;
        }
        if (isMoved(spName)) {
            return false;
        }
        // Example: an empty "theme_dark" returns false and sets no flag, so it is checked again on
        // the next call. An empty file whose name does not start with "theme" is still imported
        // and flagged as moved.
        if (spName.startsWith("theme") && isPreferencesEmpty(preferences, spName)) {
            return false;
        }
        //开始迁移
        importPreferences(preferences, mmkvSharedPreferences);
        //迁移完成
        prefs.putBoolean(spName, true);
        return true;
    }

    /**
     * SharedPreferences->MMKV
     */
    public void importPreferences(SharedPreferences sPref, MmkvSharedPreferences mPref) {
        mPref.importFromSharedPreferences(sPref);
    }

    /**
     * MMKV->SharedPreferences
     */
    public void cleanup(String spFileName, MmkvSharedPreferences mPref, SharedPreferences sPref) {
        mPref.exportTo(sPref);
        // remove clears every typed form of the name, so isMoved(spFileName) becomes false again.
        prefs.remove(spFileName);
    }

    /**
     * 初始化MMKV成功 存值测试
     */
    public void verifyMmkv() {
        final int testOne = 1;
        //放一个值进去，如果可以取出来，则没有问题
        prefs.putInt(KEY_MMKV_SUCCESS, testOne);
        final int defaultValue = 0;
        if (testOne == prefs.getInt(KEY_MMKV_SUCCESS, defaultValue)) {
            // Only an exact read-back of 1 counts as success; a 0 from the default means the write
            // did not stick.
            mmkvSuccess = true;
        } else {
            mmkvSuccess = false;
        }
    }
}
