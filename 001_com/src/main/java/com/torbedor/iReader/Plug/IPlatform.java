package com.torbedor.iReader.Plug;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.fileDownload.BookDownloadListener;
import com.torbedor.iReader.plugin.search.ClearInvalidBookListener;
import com.torbedor.iReader.plugin.search.LocalSearchBookInfo;

import java.util.HashMap;

/**
 * What the app offers its plugins: folders, the context, pages and web views, login, the shelf's
 * books and covers, downloads, events, and the host's version.
 */
public interface IPlatform {

    /**
     * The root folder for plugins. The overloads below give one plugin's folder and its native
     * libraries folder.
     */
    String getPlugDir();

    String getPlugDir(String pluginName);

    String getPlugLibsDir(String pluginName);

    Context getAPPContext();

    void openWebView2Url(String url, int naviIndex, String rightStr);

    void openWebView2UrlInNewWeb(String url, int naviIndex, String rightStr);

    String appendURLParam(String url);

    void invokeJavascriptActionDoCommend(String url);

    void login(Fragment fragment, int requestCode);

    boolean isLoginSuccess();

    boolean isPackageInstalled(String packageName);

    void showToast(String msg);

    void sendMessage(int msgId, String param);

    LocalSearchBookInfo[] searchLocalBook(String key);

    LocalSearchBookInfo getLocalBook(int bookId, String fileName);

    void openLocalBook(LocalSearchBookInfo bookInfo, ClearInvalidBookListener listener);

    int getDisplayWidth();

    int getDisplayHeight();

    Drawable getLocalBookCover(LocalSearchBookInfo bookInfo);

    Drawable getCoverDrawable(Context context, int type, String key, String cachePath, String url);

    Drawable getCoverDrawable(Context context, int type, String key, String cachePath, String url,
                              Drawable coverDrawable, View v);

    void downloadEbk3(int type, String bookName, int bookId, String bookPath, boolean isAutoDown,
                      HashMap<String, Object> bundle);

    boolean installPackage(String filePath);

    /**
     * Overloads of one event call. They take a tag, a handle, a map of values, or a map plus
     * whether it belongs to a session.
     */
    void event(String event, String tag);

    void event(String event, int handle);

    void event(String event);

    void event(String event, HashMap<String, String> map);

    void event(String event, HashMap<String, String> map, boolean isSession);

    /**
     * The host version as text. getAppVersion gives the version as a number.
     */
    String getHostVersion();

    void startCaptureActivity(Fragment fragment);

    void startCaptureActivity(Activity activity);

    String getLocalBookSortInfosByFuzzyKey(String fuzzyKey);

    /**
     * A number, unlike the string from getHostVersion.
     */
    int getAppVersion();

    boolean isDebug();

    void setBookDownloadStatusChangedListener(BookDownloadListener listener);
}
