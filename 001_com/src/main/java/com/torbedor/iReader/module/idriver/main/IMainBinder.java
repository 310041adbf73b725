package com.torbedor.iReader.module.idriver.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.main.bean.DownloadInfo;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.Map;

/**
 * What the host offers to its modules: preferences, events, dialogs, downloads and pages.
 * MainBinderImpl is the host's implementation.
 */
public interface IMainBinder {

    void event(String eventId);

    boolean enableNight();

    Handler getCurrentHandler();

    /**
     * Preference reads: sp names the store and key the entry; defaultValue comes back when the
     * entry is missing.
     */
    int getSpInt(String sp, String key, int defaultValue);

    String getSpString(String sp, String key, String defaultValue);

    long getSpLong(String sp, String key, long defaultValue);

    boolean getSpBoolean(String sp, String key, boolean defaultValue);

    /**
     * Preference writes, to the same store and key that the getters read.
     */
    void setSpInt(String sp, String key, int value);

    void setSpString(String sp, String key, String value);

    void setSpLong(String sp, String key, long value);

    void setSpBoolean(String sp, String key, boolean value);

    void showToast(String msg);

    boolean isWelcomeStop();

    boolean startActivityOrFragment(Activity activity, String page, Bundle bundle);

    String getCacheDir();

    void bEvent(boolean isClick, Map data, boolean isDc);

    void bEvent1(String eventId, Object data);

    void bEventExt(boolean isClick, EventMapData data);

    long getServerTimeOrPhoneTime();

    void showDialog(String msg, String url, IDefaultFooterListener defaultFooterListener, Object extraData);

    Object transactObject(int transactId, Object var, Callback callback);

    String getReadingPendantDir();

    boolean isInMultiWindowMode();

    /**
     * The status, sizes and progress of the download under key, as a DownloadInfo.
     */
    DownloadInfo getDownloadInfo(String key);

    int getDownloadStatus(String key);

    /**
     * MainProxy.transact passes every call here unchanged, so the bundle names its command under
     * "transact_command".
     */
    Bundle transact(Bundle data, Callback callback);

    void changeDownloadStatus(String key);

    void downloadApk(String channelID, String fileName, String folderName, String title, String apkUrl, String type, boolean sendDownLoadEvent, boolean sendOpenAPKEvent);

    boolean isApkInstalled(String packageName);

    void launchMiniProgram(Context context, String appId, String extra, String userName, String path, int miniprogramType, Callback callback);
}
