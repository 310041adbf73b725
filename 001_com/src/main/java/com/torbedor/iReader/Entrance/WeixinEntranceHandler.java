/*
 * Turns incoming deep links into reading, download, web-page, shelf and login actions.
 * handleAndroidIntent and handleWebIntent strip the scheme and "://" from the link, Base64-decode
 * the rest into JSON and dispatch on its "Action". Read actions go to openWeixinBook, download
 * actions go to handleDownloadCommand and on through parseDownloadInfo to downloadBook, and page
 * actions go to openOnlineUrl. Links containing "hybrid" instead lead, for the author/login
 * operation, to startLoginActivity. Static fields hold state across calls: loginFlag for the login
 * started here, lastHybridTime for debouncing hybrid links, and shareJoinBookId, which an
 * addBookShelf link sets and sendShareJoinClick consumes once.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ShelfItemManager;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.core.ebk3.ChapterCacheManager;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.Ebk3Book;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import scan.QrParser;
import app.ixbebex.FeeDispatcher;
import app.ixbebex.ReadOrderTaskManager;
import app.task2.TaskObservable;
import app.task2.TaskObserver;

import java.util.HashMap;

import org.json.JSONObject;

public class WeixinEntranceHandler {

    /**
     * Scheme that handleWebIntent matches, ignoring case, to treat the link body as a Base64 JSON
     * command.
     */
    public static final String SCHEME = "djireader";
    /**
     * Marker looked for in the lower-cased link when the scheme is not SCHEME; the text after it
     * up to "?" names the hybrid operation.
     */
    public static final String HYBRID = "hybrid";
    public static final String ANDROID_SCHEME = "androiddjireader";
    /**
     * Set true by handleWebIntent just before it opens the login screen; other code reads and
     * resets it through getLoginFlag and setLoginFlag.
     */
    private static boolean loginFlag;
    /**
     * Time in milliseconds of the last accepted hybrid link, used to drop repeats that arrive
     * within 500 ms.
     */
    static long lastHybridTime = 0;
    /**
     * 分享入口 跳转书籍ID
     */
    public static int shareJoinBookId = 0;

    /**
     * Called from the HTTP listener in handleDownloadCommand when the fetch of the download
     * command reports event 0.
     */
    static void onDownloadError() {
        showDownloadFailed();
    }

    /**
     * Asks whether to replace a book that is already on the shelf (existsInBookshelf true) or
     * exists only as a file in the book directory. On event 11 from the dialog it clears the old
     * copy and downloads again; bookId is -1 when there is no shelf record to remove.
     */
    private static void showDuplicateBookDialog(boolean existsInBookshelf, final long bookId, final DownloadInfo2 info) {
        APP.hideProgressDialog();
        String message = APP.getString(existsInBookshelf ? R.string.weixin_has_in_bookshelf_tip : R.string.weixin_has_in_local_tip);
        APP.showDialog(APP.getString(R.string.add_book),
                message,
                R.array.alert_btn_d,
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int type, Object object) {
                        if (type == 11) {
                            // The shelf entry is removed and any queued download of the same path
                            // is cancelled before the file, its cache file and its database row
                            // are deleted, and only then does downloadBook start the new copy.
                            if (bookId != -1 && ShelfItemManager.getInstance().containsId(bookId)) {
                                ShelfItemManager.getInstance().removeById(bookId);
                            }

                            String filePath = PATH.getBookDir() + info.fileName;

                            if (FeeDownloadManager.getInstance().contains(filePath)) {
                                FeeDownloadManager.getInstance().cancel(filePath);
                            }
                            FILE.delete(filePath);
                            FILE.delete(PATH.getBookCachePathNamePostfix(filePath));
                            DBAdapter.getInstance().deleteBook(filePath);
                            downloadBook(info);
                        }

                    }

                }, null);
    }

    // 微信分享入口
    public static void sendShareJoinClick(int bookId, String mBookName) {
        // Reports the share-join click once per recorded book: the event fires only when bookId
        // equals the id stored by an addBookShelf link, and resetting shareJoinBookId to 0 stops
        // later calls for that book from reporting again.
        if (shareJoinBookId > 0) {
            if (bookId == shareJoinBookId) {
                EventMapData map = new EventMapData();
                map.page_type = "bookshelf";// 书架
                map.page_name = "书架";
                map.cli_res_type = "share_join";
                map.cli_res_id = String.valueOf(shareJoinBookId);
                map.cli_res_name = mBookName;
                Util.clickEvent(map);

                shareJoinBookId = 0;
            }
        }
    }

    /**
     * 分享加入入口链接
     */
    public static String buildShareUrl(int bookId) {
        // A book id of 0 means there is nothing to share, so the caller gets an empty string
        // instead of a link.
        if (bookId == 0) {
            return "";
        }
        // Appends the book id, current user name, channel id and app update version to the base
        // share URL; e.g. bookId 12 gives
        // "...&bid=12&shareusr=<user>&p2=<channel>&p3=<version>&fid=41&ref=bokkshelf".
        return URL.URL_WEIXIN_SHARE + "&bid=" + bookId + "&shareusr=" + Account.getInstance().getUserName() + "&p2=" + Device.CHANNEL_ID + "&p3=" + Device.APP_UPDATE_VERSION
                + "&fid=41&ref=bokkshelf";
    }

    /**
     * Data:
     * Json:
     * {
     * Action:
     * Data:
     * {
     * FileId: 448212
     * FileName: "可笑的复仇者.am"
     * DownloadURL: "http://.../..."
     * ChapterId: 55
     * }
     * }
     */
    private static void parseDownloadInfo(String json, boolean isPackage) {
        // Builds a DownloadInfo2 from the JSON and picks the download path. With isPackage the
        // fields sit under a top-level "Data" object, as in the server reply fetched by
        // handleDownloadCommand; otherwise the JSON itself holds them. Any parse failure,
        // including a missing or non-numeric FileId that makes Integer.valueOf throw, ends in
        // showDownloadFailed.
        try {
            JSONObject obj = null;
            if (isPackage) {
                obj = new JSONObject(json).optJSONObject("Data");
            } else {
                obj = new JSONObject(json);
            }
            DownloadInfo2 info = new DownloadInfo2();
            info.fileId = Integer.valueOf(obj.optString("FileId"));
            info.fileName = Util.getLegalFileName(obj.optString("FileName"));
            info.downloadUrl = obj.optString("DownloadURL");
            info.chapterId = obj.optInt("ChapterId"); // 1、如果是章节包，这个肯定有；
                                                      // 2、如果是整书，这个可能没有，用0来表示
            info.version = obj.optInt("Version");
            // DRM authorization is requested unless the JSON sets getDrmAuth to false.
            info.drmAuth = obj.optBoolean("getDrmAuth", true);

            // Without a download URL nothing can be fetched, so the user sees the failure toast
            // and no file is touched.
            if (StringUtil.isEmpty(info.downloadUrl)) {
                showDownloadFailed();
                return;
            }
            info.ixbeBex = false;
            int type = obj.optInt("Type");

            // 判断返回来的是章节包还是整书
            BookCatalog bookCatalog = JSON.parseObject(obj.optString("bookCatalog"), BookCatalog.class);// 增加的数据catalog
            info.bookCatalog = bookCatalog;
            if (bookCatalog != null) {
                // Catalogs whose type CartoonUtil.isType2 accepts are handed to CartoonUtil.insert
                // with the file id, message 10110 is sent, and the normal book download is
                // skipped.
                if (CartoonUtil.isType2(bookCatalog.type)) {// 漫画可以同时下
                    CartoonUtil.insert(String.valueOf(info.fileId), 1, 1);
                    APP.hideProgressDialog();
                    APP.sendEmptyMessage(10110);
                    return;
                }

                // ixbeBex holds only when the catalog's bookType is 1 and the JSON Type is 2 or 5;
                // e.g. bookType 1 with Type 3 takes the whole-book path below. Without a catalog
                // it stays false.
                info.ixbeBex = info.bookCatalog.bookType == 1
                        && (type == 2 || type == 5);
            }

            // Only a book with no database record and no file on disk gets notifyOnComplete set,
            // so message 8005 is sent for fresh downloads only.
            info.notifyOnComplete = false;
            if (info.ixbeBex) {
                // 章节包
                downloadBook(info);
            } else {
                // 整书
                String srcFile = PATH.getBookDir() + info.fileName;
                // A database record whose mDownStatus is 0 leads to the replace dialog with its
                // shelf id; any other status goes straight to downloadBook. A file on disk without
                // a record also asks first, passing -1 because there is no shelf entry.
                BookItem book = DBAdapter.getInstance().queryBook(srcFile);
                if (null != book) {
                    // 如果下载未完成
                    if (book.mDownStatus == 0) {
                        long bookId = book.mID;
                        showDuplicateBookDialog(true, bookId, info);
                    } else {
                        downloadBook(info);
                    }
                } else if (FILE.isExist(srcFile)) {
                    showDuplicateBookDialog(false, -1, info);
                } else {
                    info.notifyOnComplete = true;
                    downloadBook(info);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            showDownloadFailed();
        }
    }

    /**
     * Handles a download action in one of two forms. If the data carries a "Command" object with
     * Data.URL, that URL is fetched and its reply parsed as a packaged download description.
     * Otherwise the data itself is the description and goes straight to parseDownloadInfo. A
     * missing Data or an empty URL under Command ends silently.
     */
    private static void handleDownloadCommand(JSONObject json) {
        try {
            JSONObject command = json.optJSONObject("Command");
            if (command != null) {
                JSONObject data = command.optJSONObject("Data");
                if (data != null) {
                    String url = data.optString("URL");
                    // The command is asked of the app's own servers only, as the device parameters go with it.
                    if (StringUtil.isEmpty(url) || !URL.isIreaderHost(url)) {
                        return;
                    }
                    final HttpChannel httpChannel = new HttpChannel();
                    httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
                        @Override
                        public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                            // Event 0 shows the download failure; event 5 with a non-null body
                            // passes the reply text on as a packaged description. Other events are
                            // ignored.
                            switch (event) {
                                case 0:
                                    onDownloadError();
                                    break;
                                case 5:
                                    if (obj != null) {
                                        parseDownloadInfo((String) obj, true);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    // The request is started before the progress dialog is shown; cancelling the
                    // dialog aborts the request and also cancels the front task of
                    // ReadOrderTaskManager.
                    httpChannel.getUrlString(URL.appendURLParamNoSign(url));
                    APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.DialogCancelListener() {
                        @Override
                        public void onCancel(Object info) {
                            httpChannel.cancel();
                            ReadOrderTaskManager.getInstance().cancelFrontTask();
                        }
                    });
                }
            } else {
                parseDownloadInfo(json.toString(), false);
            }
        } catch (Exception e) {
            showDownloadFailed();
        }
    }

    /** Only a page of the app's own servers opens, as the device parameters go with it. */
    private static void openOnlineUrl(JSONObject json) {
        // An empty or missing url, or one that URL.isIreaderHost rejects, is dropped without any
        // message to the user.
        String url = json.optString("url", "");
        if (!TextUtils.isEmpty(url) && URL.isIreaderHost(url))
            EntranceHelper.openUrl(URL.appendURLParamNoSign(url), "");
    }

    /**
     * Opens or fetches the book named in a read action. A cached file opens at once. Otherwise,
     * after the storage checks, Type 1 starts a whole-book fee download, and Type 2 (the default)
     * fetches one chapter or opens the book for download. Every exception is printed and
     * swallowed, so a bad payload simply does nothing.
     */
    private static void openWeixinBook(JSONObject json) {
        try {
            String fileName = json.optString("FileName", "");
            String fileNameLegal = Util.getLegalFileName(fileName);
            String srcFile = PATH.getBookDir() + fileNameLegal;
            int bookId = json.optInt("FileId");
            String url = json.optString("DownloadURL");
            int version = json.optInt("Version");
            boolean authDrm = json.optBoolean("getDrmAuth", true);
            int type = json.optInt("Type", 2);
            int startChapterId = -1;

            // ChapterId becomes a zero-based start index: ChapterId 55 gives startChapterId 54,
            // and a missing ChapterId gives -1. For Type 1 it stays -1.
            if (type == 2) {
                int chapterId = json.optInt("ChapterId", 0);
                startChapterId = chapterId - 1;
            }
            int resourceType = 0;
            String resourceName = "";
            int resourceId = 0;
            int resourceVersion = 0;
            // Resource fields come from bookCatalog.type and its "data" object (genreName,
            // genreId, orderId). Any missing part leaves the 0 or empty defaults, which are still
            // put into the Type 1 download extras.
            JSONObject catalogJo = json.optJSONObject("bookCatalog");
            if (catalogJo != null) {
                JSONObject catalogJoData = catalogJo.optJSONObject("data");
                resourceType = catalogJo.optInt("type");
                if (catalogJoData != null) {
                    resourceName = catalogJoData.optString("genreName");
                    resourceId = catalogJoData.optInt("genreId");
                    resourceVersion = catalogJoData.optInt("orderId");
                }
            }

            // A download already queued for this path ends the call with a toast. A file on disk
            // that also has its open-failure marker file is deleted with its cache, so the code
            // below downloads it again instead of opening it.
            if (FeeDownloadManager.getInstance().contains(srcFile)) {
                APP.showToast(APP.getString(R.string.book_download_complete_tip));
                return;
            } else if (FILE.isExist(srcFile) && FILE.isExist(PATH.getBookNameCheckOpenFail(srcFile))) {
                FILE.delete(PATH.getBookCachePathNamePostfix(srcFile));
                FILE.delete(srcFile);
            }

            if (FILE.isExist(srcFile)) {
                // 已缓存，直接打开
                ChapterCacheManager.openBook(srcFile, startChapterId, true);
                return;
            }

            if (!StorageUtil.isSdcardAvailable()) {
                APP.showToast(APP.getString(R.string.tip_sdcard_error));
                return;
            }

            if (!StorageUtil.hasEnoughSpace()) {
                APP.showToast(APP.getString(R.string.storage_not_min_freeSpcae));
                return;
            }

            switch (type) {
                case 1:
                    String listTaskId = "";

                    HashMap<String, Object> listExtras = new HashMap<String, Object>();
                    listExtras.put("getDRMAuth", authDrm);
                    listExtras.put("bookVersion", version);
                    listExtras.put("resourceName", resourceName);
                    listExtras.put("resourceId", resourceId);
                    listExtras.put("resourceType", resourceType);
                    listExtras.put("resourceVersion", resourceVersion);
                    listTaskId = FeeDownloadManager.getInstance().downloadChapterWithFee(bookId, srcFile, 0, "", url, listExtras);

                    // The cancellable progress, tied to the file path, is shown only when the
                    // returned task is neither downloading nor waiting.
                    if (!FeeDownloadManager.getInstance().isDownloading(listTaskId) && !FeeDownloadManager.getInstance().isWaiting(listTaskId)) {
                        FeeDownloadManager.showCancelableProgress(APP.getString(R.string.opening_tip), srcFile);
                    }
                    break;
                case 2:
                    // If the chapter at startChapterId still has to be downloaded, a chapter task
                    // is queued unless one for the same chapter path already exists. Otherwise
                    // openBook is called with false, which the code marks as downloading the whole
                    // book.
                    if (Ebk3Book.needDownloadChapter(srcFile, startChapterId)) {
                        String chapPathName = PATH.getChapPathName(bookId, startChapterId);
                        if (ChapterCacheManager.getInstance().contains(chapPathName)) {
                            APP.showToast(R.string.book_download_complete_tip);
                            return;
                        }

                        String taskId = ChapterCacheManager.getInstance().addDownloadTask(bookId, startChapterId, srcFile, "", url, null);
                        ChapterCacheManager.showDownloadProgress(APP.getString(R.string.opening_tip), taskId);
                    } else {
                        ChapterCacheManager.openBook(srcFile, startChapterId, false);// download whole book
                    }

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the download chosen by parseDownloadInfo or the replace dialog. The ixbeBex path
     * hands an IxbeBexFeeInfo to FeeDispatcher and only reports failure. The other path queues or
     * restarts a fee download of the whole file and shows a toast at once.
     */
    private static void downloadBook(DownloadInfo2 info) {
        // The title shown in toasts is the file name without its last extension; e.g. "abc.am"
        // gives "abc".
        final String bookTitle = info.fileName.substring(0, info.fileName.lastIndexOf("."));
        if (info.ixbeBex) {
            IxbeBexFeeInfo downloadInfo = new IxbeBexFeeInfo();
            downloadInfo.bookName = info.fileName;
            downloadInfo.bookId = info.fileId;
            downloadInfo.startIndex = info.chapterId;
            downloadInfo.downloadURL = info.downloadUrl;

            final DownloadInfo2 f_info = info;
            // runOnMainThread moves the dispatch onto the main thread whichever thread reached
            // downloadBook, which can be the HTTP listener of handleDownloadCommand. The observer
            // shows a toast only when isSuccess is false.
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    FeeDispatcher.getInstance().dispatchIxbeBexAsync(f_info.bookCatalog, 4, downloadInfo,
                            new TaskObserver() {

                                @Override
                                public void update(TaskObservable o, boolean isSuccess, Object arg) {

                                    if (!isSuccess) {
                                        APP.showToast(bookTitle + APP.getString(R.string.download_fail));
                                    }
                                }
                            }, null);
                }
            });
        } else {
            APP.hideProgressDialog();
            String srcName = PATH.getBookDir() + info.fileName;
            // A path already known to FeeDownloadManager is not queued twice; it is started again
            // only when it is not currently downloading.
            if (!FeeDownloadManager.getInstance().contains(srcName)) {
                HashMap<String, Object> listExtras = new HashMap<String, Object>();
                listExtras.put("getDRMAuth", info.drmAuth);
                listExtras.put("bookVersion", info.version);
                // The resource extras are added only when both the catalog and its catalogResInfo
                // exist; otherwise the download gets just the DRM flag and the version.
                if (info.bookCatalog != null && info.bookCatalog.catalogResInfo != null) {
                    listExtras.put("resourceName", info.bookCatalog.catalogResInfo.resourceName);
                    listExtras.put("resourceId", info.bookCatalog.catalogResInfo.resourceId);
                    listExtras.put("resourceType", info.bookCatalog.type);
                    listExtras.put("resourceVersion", info.bookCatalog.catalogResInfo.resourceVersion);
                }

                FeeDownloadManager.getInstance().downloadChapterWithFee(info.fileId, srcName, 0, "", URL.appendURLParam(info.downloadUrl), listExtras);
                if (info.notifyOnComplete) {
                    Message msg = new Message();
                    msg.what = 8005;
                    APP.sendMessage(msg);
                }
            } else {
                if (!FeeDownloadManager.getInstance().isDownloading(srcName)) {
                    FeeDownloadManager.getInstance().start(srcName);
                }
            }
            // This toast is shown right after queuing, not when the file has arrived.
            APP.showToast(bookTitle + APP.getString(R.string.book_download_complete_tip));
        }
    }

    public static boolean getLoginFlag() {
        return loginFlag;
    }

    /**
     * 启动登录界面
     */
    private static void startLoginActivity(CustomWebView webView, String url, Object... objects) {
        // The activity that hosts the web view is preferred, and without one the current activity
        // is used. A child activity is replaced by its parent, which then starts the login screen
        // with request code 8451.
        Activity activity;
        if ((webView != null) && (webView.getContext() instanceof Activity)) {
            activity = (Activity) webView.getContext();
        } else {
            activity = APP.getCurrActivity();
        }

        if (activity.getParent() != null) {
            activity = activity.getParent();
        }

        final Intent intent = new Intent(activity, LoginActivity.class);
        // LauncherBy is ORDER when the first extra argument is LauncherByType.ORDER, and JSAuthor
        // when there are no extra arguments. A first argument of any other value leaves LauncherBy
        // unset.
        intent.putExtra("data", url);

        /** 指定启动类型 **/
        if (objects != null && objects.length >= 1) {
            if (objects[0] == LauncherByType.ORDER) {
                intent.putExtra("LauncherBy", LauncherByType.ORDER);
            }
        } else {
            intent.putExtra("LauncherBy", LauncherByType.JSAuthor);
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("login_event", "url" + url);
        }
        //解析参数，传入登录页面
        if (!TextUtils.isEmpty(url)) {
            // The login_source, source_detail, login_reward and login_reward_month query
            // parameters are copied into a Bundle under the keys put below; absent parameters are
            // stored as null, and a URL that throws while parsing just skips the Bundle.
            try {
                Uri uri = Uri.parse(url);
                String loginFromSource = uri.getQueryParameter("login_source");
                String sourceDetail = uri.getQueryParameter("source_detail");
                String loginReward = uri.getQueryParameter("login_reward");
                String loginRewardMonth = uri.getQueryParameter("login_reward_month");
                Bundle extraParam = new Bundle();
                extraParam.putString("loginFromSource", loginFromSource);
                extraParam.putString("loginTriggerPosition", sourceDetail);
                extraParam.putString("login_reward", loginReward);
                extraParam.putString("login_reward_month", loginRewardMonth);
                if (PluginRely.isDebuggable()) {
                    LOG.D("login_event", "source_detail: " + sourceDetail);
                }


                intent.putExtra("launcherExtraParam", extraParam);
            } catch (Exception e) {
            }
        }

        activity.startActivityForResult(intent, 8451);
        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * Handles links with the androiddjireader scheme. Here the decoded JSON's "Data" is read
     * directly as an object, whereas handleWebIntent reads it as a string and parses it a second
     * time. Unknown actions and any exception are ignored.
     */
    public static void handleAndroidIntent(Intent intent) {
        try {
            Uri uri = intent.getData();
            String scheme = intent.getScheme();
            if (TextUtils.isEmpty(scheme) || !scheme.equalsIgnoreCase("androiddjireader"))
                return;

            // Skips the scheme plus "://": "androiddjireader" has 16 characters, so the Base64
            // payload starts at index 19 of the link text.
            int pos = scheme.length() + 3;

            String url = uri.toString();
            String params = url.substring(pos);
            byte[] data = Base64.decode(params, Base64.DEFAULT);
            String json = new String(data);

            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                String action = obj.optString("Action", "");
                JSONObject info = obj.optJSONObject("Data");
                if (action.equalsIgnoreCase("weixin_read")) {
                    APP.isWeixinOpen = true;
                    openWeixinBook(info);
                } else if (action.equalsIgnoreCase("weixin_download")) {
                    handleDownloadCommand(info);
                } else if (action.equalsIgnoreCase("weixin_online")) {
                    openOnlineUrl(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles djireader-scheme links and hybrid links. For djireader the decoded JSON's "Data"
     * string is a command. With no web view it is dispatched here by Action; with a web view the
     * whole command goes to that view's JavascriptAction. Any exception, such as a hybrid link
     * without a query, is printed and swallowed.
     */
    public static void handleWebIntent(CustomWebView webview, Intent intent, Object... objects) {
        try {
            Uri uri = intent.getData();
            String scheme = intent.getScheme();
            String url = uri.toString();
            if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase(SCHEME)) {
                // As in handleAndroidIntent, the payload starts after the scheme and "://"; for
                // "djireader" that is index 12.
                int pos = scheme.length() + 3;
                String params = url.substring(pos);
                byte[] data = Base64.decode(params, Base64.DEFAULT);
                String json = new String(data);

                if (!StringUtil.isEmpty(json)) {
                    JSONObject obj = new JSONObject(json);
                    String info = obj.optString("Data");
                    if (webview == null) {
                        // Without a web view the command is parsed again from the Data string, and
                        // the actions this class knows are handled directly; any other action is
                        // passed to a new JavascriptAction.
                        JSONObject commandJson = new JSONObject(info);
                        String action = commandJson.optString("Action", "");
                        JSONObject commandData = commandJson.optJSONObject("Data");
                        if (action.equalsIgnoreCase("weixin_read")) {
                            APP.isWeixinOpen = true;
                            openWeixinBook(commandData);
                        } else if (action.equalsIgnoreCase("weixin_download")) {
                            handleDownloadCommand(commandData);
                        } else if (action.equalsIgnoreCase("weixin_online")) {
                            String onlineUrl = commandData.optString("url", "");
                            // A URL that QrParser.isWifiTransfer accepts opens the local book
                            // page, with the Wi-Fi server URL in its bundle, instead of a web
                            // page.
                            if (QrParser.isWifiTransfer(onlineUrl)) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("IS_FROM_WIFISENDBOOK", true);
                                bundle.putString("WIFI_SERVER_URL", onlineUrl);

                                PageRouter.startPageInternal(true, APP.getCurrActivity(), PageRouter.buildPageUrl(LocalBookFragment.class.getSimpleName()),
                                        bundle, -1, true);
                            } else {
                                openOnlineUrl(commandData);
                            }

                        } else if("addBookShelf".equalsIgnoreCase(action)){
                            // 添加微信书架
                            int bookId = commandData.optInt("BookId", 0);
                            int bookType = commandData.optInt("BookType");
                            String bookName = commandData.optString("BookName");
                            // Ids of 0 or less are not added and leave shareJoinBookId unchanged,
                            // but the url is still opened below.
                            if(bookId > 0){
                                // Types 27 and 26 are added through the album path with type,
                                // albumId and albumName; every other type is added by book id
                                // alone.
                                if(bookType == 27 || bookType == 26){ // 长音频
                                    HashMap<String,String> param = new HashMap<>();
                                    param.put("type", String.valueOf(bookType));
                                    param.put("albumId", String.valueOf(bookId));
                                    param.put("albumName", bookName);
                                    PluginRely.add2Bookshelf(param);
                                }else {
                                    PluginRely.addToBookShelf(bookId);
                                }

                                // Recording the id lets sendShareJoinClick report one share-join
                                // click when it is later called with this id.
                                shareJoinBookId = bookId;
                            }
                            openOnlineUrl(commandData);
                        } else {
                            new JavascriptAction().do_command(info);
                        }
                    } else {
                        webview.getJavascriptAction().do_command(info);
                    }
                }
            } else if (url.toLowerCase().contains(HYBRID)) {
                // Hybrid links that arrive within 500 ms of the last accepted one are dropped; the
                // time is updated only for accepted links.
                if (System.currentTimeMillis() - lastHybridTime < 500) {
                    return;
                }
                lastHybridTime = System.currentTimeMillis();
                // 只处理 author/login 动作
                String oper = url.substring(url.indexOf(HYBRID) + HYBRID.length() + 1, url.indexOf("?"));
                if (TextUtils.equals(oper, "author/login")) {
                    // Login opens only when APP.checkWelcomeInitAndToast returns true, and
                    // loginFlag is set only then.
                    if (APP.checkWelcomeInitAndToast()) {
                        loginFlag = true;
                        startLoginActivity(webview, url, objects);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLoginFlag(boolean loginFlag) {
        WeixinEntranceHandler.loginFlag = loginFlag;
    }

    /**
     * Download description filled by parseDownloadInfo and passed to downloadBook and to the
     * replace dialog.
     */
    private static class DownloadInfo2 {
        public int fileId;
        public String fileName;
        public String downloadUrl;
        /**
         * True for chapter-package downloads sent through FeeDispatcher; false for whole-file
         * downloads through FeeDownloadManager.
         */
        public boolean ixbeBex;
        public int chapterId;

        public int version;
        public boolean drmAuth;
        public BookCatalog bookCatalog;

        /**
         * Set by parseDownloadInfo only for a book with no database record and no file;
         * downloadBook then sends message 8005.
         */
        public boolean notifyOnComplete;
    }

    /**
     * Shared failure path: hides any progress dialog left open by handleDownloadCommand before
     * showing the failure toast.
     */
    private static void showDownloadFailed() {
        APP.hideProgressDialog();
        String title = APP.getString(R.string.download_fail);
        APP.showToast(title);
    }
}
