/*
 * Host-side IPlatform that plugins call into. It gives each plugin a context, opens web pages and
 * login, searches and opens shelf books, builds cover drawables, and forwards events, downloads
 * and installs to host singletons. Plugin contexts live in a static map keyed by plugin name:
 * getAPPContext creates them lazily and clearPluginContext drops them. isReadyLoad treats a plugin
 * as loadable only once its context is cached and its files exist on disk. An instance built
 * without a name acts for the host itself, returning the application context and always counting
 * as ready.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.plugin.search.ClearInvalidBookListener;
import com.torbedor.iReader.plugin.search.LocalSearchBookInfo;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookDownloadInfo;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.search.BookshelfSearchManager;
import com.torbedor.iReader.bookshelf.ui.BookCoverDrawable;
import com.torbedor.iReader.bookshelf.ui.BookShelfActivityLauncher;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.fileDownload.BookDownloadListener;
import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.local.filelocal.FileLocalManager;
import com.torbedor.iReader.office.OfficeReaderHelper;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PlatForm implements IPlatform, Serializable {

    final static String PUBLIC_KEY1 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNf/Rpgdfom9qA+gxTKiYyKNw6BXjUAtIs9K6sFInwUw7lz+CHpFpRIfaJk4UbhpvkrGPAdqVxw9F2IFARMhbMQAgRf4Qt0h0QuozFzSEIuT2NZ7XtAVnJSKBk+VAUnHSgdZ1RGp7x3YdhW8PF2els9vn+uJ7iFlMlpfzT7r1TXQIDAQAB";

    final static String PUBLIC_KEY2 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC43ybfty3yUYJylo3daJTH9CCqHp0jQBCoyb81qgo2Pkuczv0xrrn74/vml6w8l1xsU5T2CMPZvuijIA84Rkfp1bD8+8vZLRprCSSwtn+cdObkx45uIBWZj5p/JpTErwXFTNZNhi7MxoxwzpNnBK51tTOyycAeCO421FQXq4C/2wIDAQAB";

    public final static String PUBLIC_KEY3 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCNmfyIOtU73DFoqN7XHuo9hnBPGVOitnaVf91YNrXwTJLl7pxmRWA0OEd2RWNC/1ajL4Afal4l8kfMMkfLk5ZW884DS6RUiB0rDbvR9B0+3nsEBOfMae7AazP4bj5RlL8SE6trQ/jZqiSa/zHrkAw0viKpIZGB73/4V8GiMITW3QIDAQAB";

    /**
     * Plugin this instance acts for. It is null after the no-arg constructor, and then
     * getAPPContext returns the app context and isReadyLoad returns true.
     */
    private String mPluginName = null;
    /**
     * Built with a null argument in both constructors; invokeJavascriptActionDoCommend passes
     * command URLs to it.
     */
    private JavascriptAction mAction = null;
    /**
     * Shared by every instance: maps plugin name to its wrapped context, filled by getAPPContext
     * and emptied one name at a time by clearPluginContext.
     */
    static HashMap<String, PluginContextWrapper> mContextMap = new HashMap<String, PluginContextWrapper>();

    public PlatForm(String plugName) {
        mPluginName = plugName;
        mAction = new JavascriptAction(null);
    }

    public PlatForm() {
        mAction = new JavascriptAction(null);
    }

    /**
     * Static check usable without an instance. An empty name counts as ready; otherwise a cached
     * context and the APK file are both required. Unlike the instance method, it does not look at
     * the lib directory.
     */
    public static boolean isReadyLoad(String pluginName) {
        if (TextUtils.isEmpty(pluginName) || (mContextMap.get(pluginName) != null && FILE.isExist(PluginUtil.getAPKPath(pluginName)))) {
            return true;
        }
        return false;
    }

    /**
     * Stricter than the static form: it also needs the plugin's lib directory to exist. A plugin
     * whose APK is present but whose libs directory is missing is therefore not ready.
     */
    public boolean isReadyLoad() {
        return TextUtils.isEmpty(mPluginName) || (mContextMap.get(mPluginName) != null && FILE.isExist(PluginUtil.getAPKPath(mPluginName)) && FILE
                .isDirExist(PluginUtil.getLibFileInside(mPluginName)));
    }

    /**
     * Empty names are ignored. After removal, the next getAPPContext call for that name builds a
     * fresh wrapper and, for a web plugin, repeats the old-version cleanup.
     */
    public static void clearPluginContext(String plugName) {
        if (!TextUtils.isEmpty(plugName)) {
            mContextMap.remove(plugName);
        }
    }

    public void clearPluginContext() {
        clearPluginContext(mPluginName);
    }

    @Override
    public String getPlugDir() {
        return getPlugDir(mPluginName);
    }

    @Override
    public String getPlugDir(String pluginName) {
        return PluginUtil.getPlugDir(pluginName);
    }

    /**
     * The pluginName argument plays no part here: every plugin gets the same inside-plugin path.
     */
    @Override
    public String getPlugLibsDir(String pluginName) {
        return PATH.getInsidePluginPath();
    }

    /**
     * Creates and caches one wrapper per plugin name on first use, so later calls return the same
     * object. For a web plugin, older installed versions are cleaned through AssetPlugin before
     * the wrapper is cached. That cleanup runs once per cached context, not on every call. The
     * cast relies on PluginFactory returning an AssetPlugin for web-plugin names.
     */
    @Override
    public Context getAPPContext() {
        if (TextUtils.isEmpty(mPluginName)) {
            return APP.getAppContext();
        }

        PluginContextWrapper bookShelfManager = mContextMap.get(mPluginName);
        if (bookShelfManager == null) {
        	if (PluginUtil.isWebPlugin(mPluginName)) {
                AssetPlugin assetPlugin = (AssetPlugin) PluginFactory.createPlugin(mPluginName);
                assetPlugin.cleanOldVersions();
            }
            // Every plugin's wrapper wraps the same application plugin context and is told its
            // plugin name.
            bookShelfManager = new PluginContextWrapper(IreaderApplication.getInstance().getPluginContext());
            bookShelfManager.setPluginName(mPluginName);
            mContextMap.put(mPluginName, bookShelfManager);
        }

        return bookShelfManager;
    }

    @Override
    public void openWebView2Url(String url, int naviIndex, String rightStr) {
        url = appendURLParam(url);
        EntranceHelper.openWebUrl(url, rightStr);
    }

    @Override
    public void openWebView2UrlInNewWeb(String url, final int naviIndex, final String rightStr) {
        final String webUrl = appendURLParam(url);
        final Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Book status is cleared before the web activity is launched.
                APP.clearBookStatus();
                Intent intent = new Intent(activity, ActivityWeb.class);
                intent.putExtra("url", webUrl);
                intent.putExtra("naviIndex", naviIndex);
                intent.putExtra("rightStr", rightStr);
                activity.startActivityForResult(intent, 4099);
                Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    @Override
    public String appendURLParam(String url) {
        return URL.appendURLParam(url);
    }

    @Override
    public void invokeJavascriptActionDoCommend(String url) {
        mAction.do_command(url);
    }

    /**
     * Opens login marked as launched by search. If a fragment is given, it starts the activity so
     * its own onActivityResult receives requestCode; otherwise the current activity does. In both
     * cases the transition is applied on the current activity.
     */
    @Override
    public void login(Fragment fragment, int requestCode) {
        if (APP.getCurrActivity() == null) {
            return;
        }

        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", LauncherByType.SEARCH);
        if (fragment == null) {
            APP.getCurrActivity().startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    @Override
    public boolean isLoginSuccess() {
        return Account.getInstance().isKenAvailable();
    }

    @Override
    public boolean isPackageInstalled(String packageName) {
        return ApkPackageUtil.isAppInstalled(APP.getAppContext(), packageName);
    }

    @Override
    public void showToast(String msg) {
        APP.showToast(msg);
    }

    @Override
    public void sendMessage(int msgId, String param) {
        APP.sendMessage(msgId, param);
    }

    @Override
    public LocalSearchBookInfo[] searchLocalBook(String key) {
        // The search manager's keyword is updated before the search runs with the same key.
        BookshelfSearchManager.getInstance().updateKeyword(key);

        final ArrayList<BookShelfBook> books = BookshelfSearchManager.getInstance().searchBooks(key);
        // No matches gives null, not an empty array. The array is sized to the full result list,
        // so a null book leaves a null slot at its index.
        if (books != null && books.size() > 0) {
            LocalSearchBookInfo[] arrays = new LocalSearchBookInfo[books.size()];
            for (int i = 0; i < books.size(); i++) {
                BookShelfBook book = books.get(i);
                if (book != null) {
                    LocalSearchBookInfo info = new LocalSearchBookInfo();
                    // Fields do not map by name: mID takes lastReadTime, mBookPath takes uuid and
                    // mCoverPath takes bookAlias.
                    info.mID = book.lastReadTime;
                    info.mBookName = book.bookName;
                    info.mBookPath = book.uuid;
                    info.mCoverPath = book.bookAlias;
                    info.mType = book.bookType;
                    info.mBookId = book.bookId;
                    info.mBookAuth = book.author;

                    BookDownloadInfo status = book.extraInfo;
                    // Statuses 1 to 3 pass through unchanged; any other value becomes 4, the value
                    // getLocalBook uses for a finished file. Example: status 0 is reported as 4.
                    switch (status.status) {
                        case 1:
                            info.mDownloadStatus = 1;
                            break;
                        case 2:
                            info.mDownloadStatus = 2;
                            break;
                        case 3:
                            info.mDownloadStatus = 3;
                            break;
                        default:
                            info.mDownloadStatus = 4;
                            break;
                    }

                    info.mDownloadPercent = status.progress;
                    arrays[i] = info;
                }
            }

            return arrays;
        }
        return null;
    }

    /**
     * Looks up the shelf record by id first. A complete cartoon is status 4. Otherwise active
     * download info supplies percentage and status, an existing file is status 4, and a record
     * whose file is gone yields null. Without a record it tries book directory plus fileName.
     * Example: fileName "a.txt" present gives an info with only that path and status 4. A missing
     * or empty name gives null.
     */
    @Override
    public LocalSearchBookInfo getLocalBook(int bookId, String fileName) {
        LocalSearchBookInfo info = new LocalSearchBookInfo();
        BookItem file = DBAdapter.getInstance().queryBookID(bookId);
        if (file != null) {
            info.mBookName = file.mName;
            info.mBookPath = file.mFile;
            info.mCoverPath = file.mCoverPath;
            info.mID = file.mID;
            info.mType = file.mType;
            info.mBookId = file.mBookID;
            if (CartoonUtil.isCompleteState(file.mDownTotalSize)) {
                info.mDownloadStatus = 4;
            } else {
                DOWNLOAD_INFO status = FeeDownloadManager.getInstance().getDownloadInfo(file.mFile);
                if (status != null) {
                    info.mDownloadPercent = (float) status.mPercentage;
                    info.mDownloadStatus = status.downloadStatus;
                } else if (FILE.isExist(file.mFile)) {
                    info.mDownloadStatus = 4;
                } else {
                    // 书架中有记录但文件已不存在
                    return null;
                }
            }
        } else {
            if (!TextUtils.isEmpty(fileName)) {
                String filePath = PATH.getBookDir() + fileName;
                if (FILE.isExist(filePath)) {
                    info.mBookPath = filePath;
                    info.mDownloadStatus = 4;
                    return info;
                }
            }
            info = null;
        }

        return info;
    }

    /**
     * A null argument is ignored. A missing path is re-resolved by mBookId with an empty fileName,
     * so only shelf records can supply it. The reader is then chosen by type: CHM or HTML open in
     * the HTML browser, PDF in the plugin activity loaded by class name, Office through the office
     * helper, and everything else in the TXT browser.
     */
    @Override
    public void openLocalBook(LocalSearchBookInfo bookInfo, final ClearInvalidBookListener listener) {
        if (bookInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(bookInfo.mBookPath)) {
            bookInfo = getLocalBook(bookInfo.mBookId, "");
            if (bookInfo == null) {
                return;
            }
        }

        Class<?> classFile;
        if (FileItem.isCHM(bookInfo.mType) || FileItem.isHTML(bookInfo.mType)) {
            classFile = Activity_BookBrowser_HTML.class;
        } else if (FileItem.isPDF(bookInfo.mType)) {

            // 是不是安装了Pdf插件
            if (PluginManager.isInstall("pluginwebdiff_pdf")) {
                // When an update prompt is due, opening waits for the dialog callback and this
                // method returns at once. msgType 1 does nothing, 11 starts the PDF plugin entry,
                // and any other value opens the book with the currently installed version.
                boolean isShowUpdateDialog = SlideManager.getInstance().needShowUpdateDialog();
                if (isShowUpdateDialog) {
                    final LocalSearchBookInfo pdfBookInfo = bookInfo;
                    String message = APP.getString(R.string.tip_confirm_update_pdf);
                    APP.showDialog(APP.getString(R.string.update_tip), message, R.array.alert_btn_d, new IDefaultFooterListener() {

                        @Override
                        public void onEvent(int msgType, Object obj) {
                            switch (msgType) {
                                case 1:
                                    break;
                                case 11:
                                    Plugin.startPluginPDF(APP.getCurrActivity());
                                    break;
                                default:
                                    try {
                                        // The diff plugin must be loaded before ActivityPDF2 can
                                        // be resolved by name through the application class
                                        // loader. Any failure is only printed, so the book simply
                                        // does not open.
                                        PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                                        ClassLoader pLoader = IreaderApplication.getInstance().getClassLoader();
                                        Class<?> pdfClass = pLoader.loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                                        FileLocalManager.getInstance().openFile(APP.getCurrActivity(), pdfBookInfo.mType, pdfBookInfo.mBookPath, pdfClass.asSubclass(Activity.class));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    }, null);
                    return;
                }

                // Same load as the dialog's default branch. A failure here aborts without opening
                // anything or telling the user.
                try {
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    ClassLoader pLoader = IreaderApplication.getInstance().getClassLoader();
                    classFile = pLoader.loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                } catch (Throwable e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                // Without the PDF plugin, the user gets the install dialog and nothing is opened.
                FileLocalManager.getInstance().showInstallPdfPluginDialog(APP.getCurrActivity());
                return;
            }
        } else if (FileItem.isOffice(bookInfo.mType)) {
            // Passes version 0 with no CRC check, so only presence is tested; AbsPlugin names 0
            // NO_CHECK_VERSION. Both branches return, because Office books never reach openFile.
            boolean officeUse = PluginFactory.createPlugin("plugin_office").isInstall(0, false);
            if (!officeUse) {
                BookShelfActivityLauncher.showOfficePluginDialog();
            } else {
                OfficeReaderHelper.openBookWithSource(bookInfo.mBookPath, 4);
            }
            return;
        } else {
            classFile = Activity_BookBrowser_TXT.class;
        }

            // Reached only for HTML or CHM, PDF once its activity class loaded, and the TXT
            // fallback.
            FileLocalManager.getInstance().openFile(APP.getCurrActivity(), bookInfo.mType, bookInfo.mBookPath, classFile.asSubclass(Activity.class));


    }

    @Override
    public int getDisplayWidth() {
        return DeviceInfor.DisplayWidth();
    }

    @Override
    public int getDisplayHeight() {
        return DeviceInfor.DisplayHeight();
    }

    @Override
    public Drawable getLocalBookCover(LocalSearchBookInfo bookInfo) {
        // Builds a shelf-style cover with a fresh BookDownloadInfo(0), and setShowStatus(false)
        // turns its status display off. The last flag is true exactly when mBookId is 0.
        BookCoverDrawable repeater = new BookCoverDrawable(APP.getAppContext(), bookInfo.mBookName, bookInfo.mBookPath,
                BitmapUtil.getBookTypeCover(bookInfo.mType), new BookDownloadInfo(0), false,
                false, (byte) 3, bookInfo.mType, bookInfo.mBookId == 0 ? true : false);
        repeater.setShowStatus(false);
        return repeater;
    }

    @Override
    public Drawable getCoverDrawable(final Context context, int type, String key,
                                     String cachePath, final String url) {
        // The cover file is cachePath when given, else the cover directory plus the MD5 of url
        // plus ".jpg".
        final String coverPath;
        if (TextUtils.isEmpty(cachePath)) {
            String md5Url = MD5.getMD5(url);
            coverPath = PATH.getCoverDir() + md5Url + ".jpg";
        } else {
            coverPath = cachePath;
        }

        // The default bitmap comes from the loader by type and plugin name. Its width and height
        // bound both the cached lookup and any network fetch.
        Bitmap def = VolleyLoader.getInstance().get(context, type, mPluginName);
        final int width = def.getWidth();
        final int height = def.getHeight();
        Bitmap firstBitmap = VolleyLoader.getInstance().getCachedBitmap(coverPath, width, height);
        final DrawableCover cover = new DrawableCover(context, null, def, firstBitmap, -1);
        // On a cache miss, the drawable is returned at once showing the default image and is
        // filled in asynchronously. A response is applied only if its cache key equals coverPath,
        // and errors leave the default in place.
        if (BitmapUtil.isRecycled(firstBitmap)) {
            VolleyLoader.getInstance().get(url, coverPath,
                    new ImageListener() {
                        @Override
                        public void onErrorResponse(ErrorVolley error) {
                        }

                        @Override
                        public void onResponse(ImageContainer response,
                                               boolean isImmediate) {
                            if (BitmapUtil.isRecycled(response.mBitmap) == false) {
                                if (response.mCacheKey.equals(coverPath)) {
                                    cover.setCover(response.mBitmap);
                                }
                            }
                        }
                    }, width,
                    height);
        }
        return cover;
    }

    /**
     * Reuses a passed DrawableCover, resetting its default bitmap, so recycled views keep one
     * drawable; anything else gets a new one. mCoverPath is overwritten on each call, and the
     * listener compares against dc.mCoverPath when the response arrives. So if the drawable was
     * rebound to another cover meanwhile, the late bitmap is dropped.
     */
    @Override
    public Drawable getCoverDrawable(final Context context, int type, String key,
                                     String cachePath, final String url, Drawable coverDrawable,
                                     final View v) {
        final String coverPath;
        if (TextUtils.isEmpty(cachePath)) {
            String md5Url = MD5.getMD5(url);
            coverPath = PATH.getCoverDir() + md5Url + ".jpg";
        } else {
            coverPath = cachePath;
        }

        Bitmap def = VolleyLoader.getInstance().get(context, type, mPluginName);
        final DrawableCover cover;
        if (coverDrawable != null
                && coverDrawable instanceof DrawableCover) {
            cover = (DrawableCover) coverDrawable;
            cover.resetDefaultBitmap(def);
        } else {
            cover = new DrawableCover(context, null, def, null, -1);
        }
        cover.mCoverPath = coverPath;

        // Unlike the other overload, this looks up the cache without size bounds. A hit is set
        // directly with no animation; a miss resets the animation on v and animates the fetched
        // bitmap in.
        Bitmap firstBitmap = VolleyLoader.getInstance().getCachedBitmap(coverPath);
        if (BitmapUtil.isRecycled(firstBitmap)) {
            cover.resetAnim(v);
            final DrawableCover dc = cover;
            VolleyLoader.getInstance().get(url, cover.mCoverPath,
                    new ImageListener() {
                        @Override
                        public void onErrorResponse(ErrorVolley error) {
                        }

                        @Override
                        public void onResponse(ImageContainer response,
                                               boolean isImmediate) {
                            if (BitmapUtil.isRecycled(response.mBitmap) == false) {
                                if (response.mCacheKey.equals(dc.mCoverPath)) {
                                    dc.setCoverAnim(response.mBitmap, v);
                                }
                            }
                        }
                    }
            );
        } else {
            cover.setCover(firstBitmap);
        }

        return cover;
    }

    @Override
    public void downloadEbk3(int type, String bookName, int bookId, String bookPath,
                             boolean isAutoDown, HashMap<String, Object> bundle) {
        // Passed through unchanged to the fee download manager's chapter download.
        FeeDownloadManager.getInstance().downloadChapter(type, bookName, bookId, bookPath, isAutoDown, bundle);

    }

    /**
     * Returns true once the install has been handed to ApkPackageUtil, whatever its outcome.
     */
    @Override
    public boolean installPackage(String filePath) {
        ApkPackageUtil.installApk(APP.getAppContext(), filePath);
        return true;
    }

    @Override
    public void event(String event, String tag) {
        // All event overloads forward their arguments unchanged to BEvent.
        BEvent.event(event, tag);
    }

    @Override
    public void event(String event, int handle) {
        BEvent.event(event, handle);
    }

    @Override
    public void event(String event) {
        BEvent.event(event);
    }

    @Override
    public void event(String event, HashMap<String, String> map) {
        BEvent.event(event, map);
    }

    @Override
    public void event(String event, HashMap<String, String> map, boolean isSession) {
        BEvent.event(event, map, isSession);
    }

    @Override
    public String getHostVersion() {
        // The host version string reported to plugins comes from Device.APP_UPDATE_VERSION.
        return Device.APP_UPDATE_VERSION;
    }

    @Override
    public void startCaptureActivity(Fragment fragment) {
        BookShelfActivityLauncher.openCaptureFromFragment(fragment);
    }

    @Override
    public void startCaptureActivity(Activity activity) {
        BookShelfActivityLauncher.openCaptureActivity(activity);
    }

    /**
     * 本地搜索排序获取
     */
    @Override
    public String getLocalBookSortInfosByFuzzyKey(String fuzzyKey) {
        return DBAdapter.getInstance().getBookExtraSortInfosByFuzzyKey(fuzzyKey);
    }

    @Override
    public int getAppVersion() {
        // A fixed number reported to plugins, separate from the version string getHostVersion
        // returns.
        return 206;
    }

    @Override
    public boolean isDebug() {
        // Always reports a non-debug host to plugins.
        return false;
    }

    @Override
    public void setBookDownloadStatusChangedListener(BookDownloadListener listener) {
        // Registers the listener with the download receiver singleton, so plugins hear of book
        // download status changes.
        DownloadReceiver.getInstance().setListener(listener);
    }
}
