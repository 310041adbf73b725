/*
 * Holds the app's general settings in public fields backed by the GeneralSetting SharedPreferences
 * file. load() is the only place that creates an instance: it opens the file, copies each stored
 * value or a default into the fields and normalises the saved reading style. Each change or enable
 * method then sets one field and persists it at once with Util.setSetting, and a few also notify
 * other parts of the app, such as the push agent, the global observer, the skin loader or the task
 * manager. saveAllSetting writes a subset of the fields to a stream for backup, and the recommend
 * flag is stored under a key prefixed with the current user name.
 */
package com.torbedor.iReader.read.Config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.theme.ITheme;
import com.torbedor.iReader.thirdplatform.push.MultiPushAgent;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;

import java.io.IOException;
import java.io.OutputStream;

public class Config_General
{
    public static final String DEFAULT_FILE = "GeneralSetting";
    /**
     * Opened by the constructor on the same file load() reads; every change method writes through
     * it.
     */
    volatile SharedPreferences prefs;
    public String mBackupPath;
    public String mLastBrowseDir;

    public boolean mEnableDebugDrawRenderArea;
    public boolean mEnableDebugDrawMarginArea;
    public boolean mEnableDebugDrawSectArea;
    public boolean mEnableDebugDrawLineArea;
    public boolean mDisableAnimation;
    public boolean mDisableCover;
    public boolean mDisableBookShelfCoverFlow;
    /**
     * mIsShowUpdateInfo, mEnableShowOptionMenu, mDisableOnlineCover, mScreenBrightnessStep and
     * mRestInterval are not read by load(), so they hold false or 0 unless assigned elsewhere, and
     * saveAllSetting writes those values out.
     */
    public boolean mIsShowUpdateInfo;
    public boolean mEnableShowOptionMenu;
    public boolean mDisableOnlineCover;
    public boolean mAutoNightSwitch;
    public boolean mAutoDownloadFont;
    public boolean mEnableNight;
    public boolean mEnableRecommend;
    public String mReaderSkin;
    public String mBookShlefClassList;
    public String mBookShlefCurrClass;
    public String mReadCurrStyle;
    public boolean mEnablePush;
    public boolean mEnablePushMessage;
    public boolean mEnableCommunityTip;
    public boolean mEnableMsgBanner;
    public boolean mEnableAppLock;
    public boolean mShowFloat;
    /**
     * Kept as given in preferences; null after load() when no password was ever saved.
     */
    public String mAppLockPassword;
    public boolean mMaxReadMode;

    public int mScreenBrightnessStep;
    public int mRestInterval;

    public int mFileBrowserSortType;
    public int mFileBrowserFilterType;

    public int mRecentListSortType;
    public int mRecentListFilterType;
    public int mScreenOrientation;


    public void changeMessgePush(boolean isOpen)
    {
        mEnablePushMessage = true;
        Util.setSetting(prefs, "EnablePushMessage", mEnablePushMessage);
        if (mEnablePushMessage)
        {
            MultiPushAgent.getInstance().enablePush(APP.getAppContext());
        } else
        {
            MultiPushAgent.getInstance().disablePush(APP.getAppContext());
        }
    }

    public void changeMsgBanner(boolean isOpen)
    {
        mEnableMsgBanner = isOpen;
        Util.setSetting(prefs, "EnableMsgBanner", mEnableMsgBanner);
    }

    public void changeCommunityTip(boolean isOpen)
    {
        mEnableCommunityTip = isOpen;
        Util.setSetting(prefs, "EnableCommunityTip", mEnableCommunityTip);
    }

    /**
     * commit() writes synchronously, so the file is empty when this returns. The fields of this
     * object keep their old values until a new instance is built with load().
     */
    @SuppressLint("ApplySharedPref")
    public void reset()
    {
        prefs.edit().clear().commit();
    }

    public void changeAppLockSwitch(boolean isOpen)
    {
        mEnableAppLock = isOpen;
        Util.setSetting(prefs, "EnableAppLock", isOpen);
    }

    /**
     * The key is spelled atuo_download_font here and in load(); the two must stay identical or the
     * setting will not survive a restart.
     */
    public void changeAutoDownloadFontSwitch(boolean isOpen)
    {
        mAutoDownloadFont = isOpen;
        Util.setSetting(prefs, "atuo_download_font", mAutoDownloadFont);
    }

    /**
     * Queues a feature task with TaskMgr on every call, even when the password is unchanged.
     */
    public void changeAppLockPassword(String password)
    {
        mAppLockPassword = password;
        Util.setSetting(prefs, "AppLockPassword", mAppLockPassword);
        TaskMgr.getInstance().addFeatureTask(14);
    }

    /**
     * The observer notification and the analytics profile update happen only when the value
     * actually flips; the preference write and the feature task happen on every call. For example,
     * with night already true, changeNight(true) writes true again and queues the task but
     * notifies no one.
     */
    public void changeNight(boolean night)
    {
        boolean change = mEnableNight != night;
        mEnableNight = night;
        Util.setSetting(prefs, "EnableNight", mEnableNight);

        if (change)
        {
            GlobalObserver.getInstance().notifyNightChange();
            SensorsDataHelper.profileSetOne("is_night_mode", night);
        }

        TaskMgr.getInstance().addFeatureTask(9);
    }

    public void changePush(boolean push)
    {
        mEnablePush = push;
        Util.setSetting(prefs, "EnablePush", mEnablePush);
    }

    public void changeShowFloat(boolean push)
    {
        mShowFloat = push;
        Util.setSetting(prefs, "show_float", mShowFloat);
    }

    /**
     * No check is made here; an unknown style name is stored as is and only normalised by load()
     * on the next read.
     */
    public void changeReadStyleRec(String style)
    {
        mReadCurrStyle = style;
        Util.setSetting(prefs, "ReadStyleRec", mReadCurrStyle);
    }

    /**
     * Sets mDisableCover under the DisableShelfCover key; mDisableOnlineCover is left unchanged.
     */
    public void disableOnlineCover(boolean disable)
    {
        mDisableCover = disable;
        Util.setSetting(prefs, "DisableShelfCover", mDisableCover);
    }

    /**
     * The key DisableAntimation is spelled this way in load() and saveAllSetting as well, and all
     * three must match.
     */
    public void disableAnimation(boolean disable)
    {
        mDisableAnimation = disable;
        Util.setSetting(prefs, "DisableAntimation", mDisableAnimation);
    }

    public void disableBookShelfCoverFlow(boolean disable)
    {
        mDisableBookShelfCoverFlow = disable;
        Util.setSetting(prefs, "DisableCoverFlow", mDisableBookShelfCoverFlow);
    }

    /**
     * The class list is stored as the caller's string; load() defaults it to a single class whose
     * name equals the default current class.
     */
    public void changeBookShelfClassList(String className)
    {
        mBookShlefClassList = className;
        Util.setSetting(prefs, "BookShlefClassList", mBookShlefClassList);
    }

    public void changeBookShelfCurrClass(String className)
    {
        mBookShlefCurrClass = className;
        Util.setSetting(prefs, "BookShlefClassName", mBookShlefCurrClass);
    }

    public void enableDebugDrawRenderArea(boolean enable)
    {
        mEnableDebugDrawRenderArea = enable;
        Util.setSetting(prefs, "EnableDrawRenderArea", mEnableDebugDrawRenderArea);
    }

    public void enableDebugDrawMarginArea(boolean enable)
    {
        mEnableDebugDrawMarginArea = enable;
        Util.setSetting(prefs, "EnableDrawMarginArea", mEnableDebugDrawMarginArea);
    }

    public void enableDebugDrawSectArea(boolean enable)
    {
        mEnableDebugDrawSectArea = enable;
        Util.setSetting(prefs, "EnableDrawSectArea", mEnableDebugDrawSectArea);
    }

    public void enableDebugDrawLineArea(boolean enable)
    {
        mEnableDebugDrawLineArea = enable;
        Util.setSetting(prefs, "EnableDrawLineArea", mEnableDebugDrawLineArea);
    }

    public void enableAutoNightMode(boolean enable)
    {
        mAutoNightSwitch = enable;
        Util.setSetting(prefs, "AutoNightMode", mAutoNightSwitch);
    }

    /**
     * The key depends on the signed-in user, so after an account switch this writes, and load()
     * reads, a different entry.
     */
    public void changeRecommend(boolean enable)
    {
        mEnableRecommend = enable;
        Util.setSetting(prefs, getEnableRecommendKey(), mEnableRecommend);
    }

    public void changeRecentListFilterTypeTo(int fileterType)
    {
        mRecentListFilterType = fileterType;
        Util.setSetting(prefs, "RecentListFilterType", mRecentListFilterType);
    }

    public void changeRecentListSortTypeTo(int sortType)
    {
        mRecentListSortType = sortType;
        Util.setSetting(prefs, "RecentListSortType", mRecentListSortType);
    }

    /**
     * 切换皮肤模式
     */
    public void changeReaderSkinTo(String skinName)
    {
        mReaderSkin = skinName;
        VolleyLoader.getInstance().switchSkinName(mReaderSkin);
        Util.setSetting(prefs, "ReaderTheme", mReaderSkin);
    }

    /**
     * 备份设置到输出流
     */
    public void saveAllSetting(OutputStream os) throws IOException
    {
        Util.saveSetting(os, "BackupPath", mBackupPath);
        Util.saveSetting(os, "LastBrowseDir", mLastBrowseDir);
        Util.saveSetting(os, "RecentListSortType", mRecentListSortType);
        Util.saveSetting(os, "RecentListFilterType", mRecentListFilterType);
        Util.saveSetting(os, "ScreenOrientation", String.valueOf(mScreenOrientation));
        Util.saveSetting(os, "FileBrowserSortType", mFileBrowserSortType);
        Util.saveSetting(os, "FileBrowserFilterType", mFileBrowserFilterType);
        Util.saveSetting(os, "ShowOptionMenu", mEnableShowOptionMenu);
        Util.saveSetting(os, "IsShowUpdateInfo", mIsShowUpdateInfo);
        Util.saveSetting(os, "ScreenBrightnessStep", String.valueOf(mScreenBrightnessStep));
        Util.saveSetting(os, "DisableShelfCover", mDisableCover);
        Util.saveSetting(os, "DisableAntimation", mDisableAnimation);
        Util.saveSetting(os, "DisableOnlineCover", mDisableOnlineCover);
        Util.saveSetting(os, "ReaderTheme", mReaderSkin);
        Util.saveSetting(os, "RestInterval", mRestInterval);
        Util.saveSetting(os, "DisableCoverFlow", mDisableBookShelfCoverFlow);
        Util.saveSetting(os, "BookShlefClassName", mBookShlefCurrClass);
        Util.saveSetting(os, "BookShlefClassList", mBookShlefClassList);
        Util.saveSetting(os, "EnableNight", mEnableNight);
        Util.saveSetting(os, getEnableRecommendKey(), mEnableRecommend);
        Util.saveSetting(os, "ReadStyleRec", mReadCurrStyle);
        Util.saveSetting(os, "EnablePush", mEnablePush);

        Util.saveSetting(os, "EnablePushMessage", mEnablePushMessage);

        Util.saveSetting(os, "EnableCommunityTip", mEnableCommunityTip);
        Util.saveSetting(os, "EnableMsgBanner", mEnableMsgBanner);

    }

    /**
     * Private, so instances come only from load(), which fills the fields after this opens the
     * file.
     */
    private Config_General()
    {
        this.prefs = APP.getAppContext().getSharedPreferences(DEFAULT_FILE, APP.getPreferenceMode());
    }

    /**
     * 推荐开关的键，按用户名区分
     */
    static String getEnableRecommendKey()
    {
        return Account.getInstance().getUserName() + "EnableRecommend";
    }

    /**
     * Reads straight from the file rather than from a loaded instance; true when the current user
     * has no stored value.
     */
    public static boolean getEnableRecommend()
    {
        String EnableRecommended = getEnableRecommendKey();
        return APP.getAppContext().getSharedPreferences(DEFAULT_FILE, APP.getPreferenceMode()).getBoolean(EnableRecommended, true);
    }

    /**
     * 载入设置
     */
    public static final Config_General load()
    {
        Config_General g = new Config_General();
        // Uses a separate handle to the same file the constructor opened for g.prefs.
        SharedPreferences p = APP.getAppContext().getSharedPreferences(DEFAULT_FILE, APP.getPreferenceMode());

        g.mRecentListSortType = Util.getIntValue(p, "RecentListSortType", 0);
        g.mRecentListFilterType = Util.getIntValue(p, "RecentListFilterType", 0);
        g.mFileBrowserSortType = Util.getIntValue(p, "FileBrowserSortType", 0);
        g.mFileBrowserFilterType = Util.getIntValue(p, "FileBrowserFilterType", 8);
        g.mScreenOrientation = Util.getIntValue(p, "ScreenOrientation", 2);
        g.mBackupPath = Util.getStrValue(p, "BackupPath", StorageUtil.getDefaultBackupPath());
        g.mLastBrowseDir = Util.getStrValue(p, "LastBrowseDir", "/");

        g.mEnableDebugDrawRenderArea = p.getBoolean("EnableDrawRenderArea", false);
        g.mEnableDebugDrawMarginArea = p.getBoolean("EnableDrawMarginArea", false);
        g.mEnableDebugDrawSectArea = p.getBoolean("EnableDrawSectArea", false);
        g.mEnableDebugDrawLineArea = p.getBoolean("EnableDrawLineArea", false);
        // Animation is disabled by default, unlike most other flags here, which default to false.
        g.mDisableAnimation = p.getBoolean("DisableAntimation", true);

        g.mDisableCover = p.getBoolean("DisableShelfCover", false);
        g.mDisableBookShelfCoverFlow = p.getBoolean("DisableCoverFlow", false);
        g.mReaderSkin = Util.getStrValue(p, "ReaderTheme", ITheme.DEFAULT_SKIN_NAME);
        // The default list holds one class, type 0, whose name matches the default current class
        // on the next line, so the two stay consistent on first run.
        g.mBookShlefClassList = Util.getStrValue(p, "BookShlefClassList", "[{className:全部图书,classType:0}]");
        g.mBookShlefCurrClass = Util.getStrValue(p, "BookShlefClassName", "全部图书");
        g.mAutoNightSwitch = p.getBoolean("AutoNightMode", false);
        g.mEnableNight = p.getBoolean("EnableNight", false);

        // Read under the per-user key, with true as default, matching getEnableRecommend.
        g.mEnableRecommend = p.getBoolean(getEnableRecommendKey(), true);

        g.mReadCurrStyle = Util.getStrValue(p, "ReadStyleRec", "theme_pager");

        // An unknown stored style is replaced: theme_bg_huyan becomes theme_bg_green, and every
        // other unknown name, theme_bg2 included, becomes theme_pager. A stored theme_bg_brown,
        // being in the whitelist, is kept as is.
        if (!ConfigMgr.isValidedThemes(g.mReadCurrStyle))
            g.mReadCurrStyle = g.mReadCurrStyle.equals("theme_bg2") || !g.mReadCurrStyle.equals("theme_bg_huyan") ? "theme_pager" : "theme_bg_green";

        g.mEnablePush = p.getBoolean("EnablePush", true);

        // Set to true whatever EnablePushMessage holds in the file.
        g.mEnablePushMessage = true;

        g.mEnableCommunityTip = p.getBoolean("EnableCommunityTip", true);
        g.mEnableMsgBanner = p.getBoolean("EnableMsgBanner", true);
        g.mEnableAppLock = p.getBoolean("EnableAppLock", false);
        g.mAppLockPassword = p.getString("AppLockPassword", null);

        g.mAutoDownloadFont = p.getBoolean("atuo_download_font", true);

        g.mShowFloat = p.getBoolean("show_float", true);
        return g;
    }
}
