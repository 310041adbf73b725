/*
 * Routes the different ways of opening a book into a reader. Callers pass a book id, a BookItem, a
 * file path or a read URL. The code then picks one of three targets: the comic viewer when
 * CartoonUtil reports a completed download, the text reader activity built from Intent extras, or
 * the plugin layer's openBook, which takes a Bundle. Two paths ask the server first. openBookById
 * fetches book info and runs the first button's command, and requestReadUrl fetches a read URL and
 * runs the response body as a command. Several methods need APP's current activity and return
 * silently without one.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.LaunchStateManager;
import com.torbedor.iReader.app.ThemeableOverlay;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.sentry.SentryReporter;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**书籍打开
 */
public class BookOpener {

    /**
     * Path fragment that marks a URL as a read link in openReadUrl; any other URL is handed to the
     * generic page opener.
     */
    public static final String GOTO_READ_PATH = "/zybook3/u/p/gotoRead.php?";

    /**
     * Stored into every bundle built by openOnlineBook under EXTRA_ONLINE_OR_LOCAL; it is public
     * and not final, so whatever a caller assigns here is what gets sent.
     */
    public static String onlineOrLocal = "onlineOrLocal";


    /**
     * Fetches the book's info and runs the command of its first button instead of opening a file
     * directly. The listener is only told about failures (no network, empty id, HTTP error,
     * non-zero code, parse error); success is signalled by the command itself, and listener may be
     * null.
     */
    public static void openBookById(final String bookId, final ThemeableOverlay listener) {
        // A net type of -1 is treated as offline, so the request is not attempted.
        if (Device.getNetType() == -1) {
            if (PluginRely.isDebuggable()) {
                LOG.I("openBook", "没有网络");
            }
            if (listener != null) {
                listener.onFail();
            }
            return;
        }
        if (TextUtils.isEmpty(bookId)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("openBook", "bookId是空");
            }
            if (listener != null) {
                listener.onFail();
            }
            return;
        }
        // The id is appended raw to the info URL, then the shared app parameters are added by
        // URL.appendURLParam.
        String temp = URL.URL_BOOK_INFO + "bid=" + bookId;
        String url = URL.appendURLParam(temp);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object arg) {
                // Event 0 is handled as a failed request and event 5 carries the response text;
                // any other event value is ignored, so the listener hears nothing for it.
                if (what == 0) {
                    if (PluginRely.isDebuggable()) {
                        LOG.I("openBook", "网络错误");
                    }
                    if (listener != null) {
                        listener.onFail();
                    }
                } else if (what == 5) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) arg);
                        int code = jsonObject.optInt("code", -1);
                        if (code != 0) {
                            if (PluginRely.isDebuggable()) {
                                LOG.I("openBook", "code错误：" + code);
                            }
                            if (listener != null) {
                                listener.onFail();
                            }
                        } else {
                            // A missing body, an empty buttonInfo array or a missing cmd throws
                            // here, which ends in the catch below and reports onFail.
                            jsonObject = jsonObject.getJSONObject("body");
                            JSONArray jsonArray = jsonObject.getJSONArray("buttonInfo");
                            JSONObject cmdObject = jsonArray.getJSONObject(0).getJSONObject("cmd");
                            if (cmdObject != null) {
                                PluginRely.invokeJavascriptActionDoCommend(cmdObject.toString());
                            } else {
                                if (PluginRely.isDebuggable()) {
                                    LOG.I("openBook", "cmd是null");
                                }
                                if (listener != null) {
                                    listener.onFail();
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (PluginRely.isDebuggable()) {
                            LOG.E("openBook", "解析书籍信息失败", e);
                        }
                        if (listener != null) {
                            listener.onFail();
                        }
                    }
                }
            }
        });
        // Asynchronous: the method returns at once, and the listener above runs when the channel
        // reports back.
        httpChannel.getUrlString(url);
    }

    /**
     * Opens the book at a chapter given by its id (online chapter ids start at 1, the reader's
     * chapter index at 0). A finished comic download opens the comic viewer at that chapter.
     */
    public static void openBookAtChapter(BookItem bookItem, int chapterId) {
        if (bookItem == null || APP.getCurrActivity() == null) {
            return;
        }
        if (CartoonUtil.isCompleteState(bookItem.mDownTotalSize)) {
            CartoonUtil.openCartoon(bookItem.mBookID, chapterId, 1, false, 0);
            return;
        }
        Bundle extras = new Bundle();
        // Converts a 1-based chapter id to the 0-based index and clamps it, e.g. chapterId 5 gives
        // index 4, while 0 or a negative id gives 0.
        extras.putInt(Activity_BookBrowser_TXT.EXTRA_CHAPTER_INDEX, Math.max(0, chapterId - 1));
        openBookWithBundle(bookItem, extras);
    }

    /**
     * Opens the book from its file when the file is there.
     *
     * @param position read position to start at, or -1 for the stored one
     * @return false when there is no file (nothing is opened)
     */
    public static boolean openIfExists(Activity activity, int bookId, String filePath, int position) {
        // A null activity, an empty path or a file that is not on disk all return false; the
        // activity is only checked, because openBookWithExtras launches from APP's current
        // activity.
        if (activity == null || TextUtils.isEmpty(filePath) || !FILE.isExist(filePath)) {
            return false;
        }
        // Goes through openBookWithExtras, so a bookId of 0 or less also triggers the debug report
        // there.
        openBookWithExtras(filePath, bookId, position, false, false, false, null);
        return true;
    }

    /** Opens the book by its id online, with the extras (same as openOnlineBook). */
    public static void openBook(int bookId, Bundle optionBundle) {
        openOnlineBook(bookId, optionBundle);
    }

    public static void openBook(BookItem bookItem) {
        openBookWithBundle(bookItem, null);
    }

    /**
     * Like openBookWithBundle, but the given position is used instead of the item's stored one,
     * and no extra bundle or transition override is applied.
     */
    public static final void openBookAtPosition(BookItem bookItem, int position) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        if (bookItem == null) {
            return;
        }
        // For a finished comic download, the position is passed to the comic viewer as its chapter
        // argument.
        if (CartoonUtil.isCompleteState(bookItem.mDownTotalSize)) {
            CartoonUtil.openCartoon(bookItem.mBookID, position, 1, false, 0);
        } else {
            Intent it = new Intent(APP.getCurrActivity(), Activity_BookBrowser_TXT.class);
            it.putExtra(Activity_BookBrowser_TXT.EXTRA_FILE_PATH, bookItem.mFile);
            // The same position goes in as both the read position and the initial position.
            it.putExtra(Activity_BookBrowser_TXT.EXTRA_READ_POSITION, position);
            it.putExtra(Activity_BookBrowser_TXT.EXTRA_INITIAL_POSITION, position);
            if (PluginRely.isDebuggable()){
                LOG.D("common_reyun_test","openAct: "+Log.getStackTraceString(new Throwable()));
            }
            APP.getCurrActivity().startActivityForResult(it, 0);
        }
    }

    /**
     * Opens the book at its stored read position. optionBundle may add extra keys but cannot
     * change the file path or positions.
     */
    public static void openBookWithBundle(BookItem bookItem, Bundle optionBundle) {
        final Activity currActivity = APP.getCurrActivity();
        if (currActivity == null || bookItem == null) {
            return;
        }
        boolean isCartoon = CartoonUtil.isCompleteState(bookItem.mDownTotalSize);
        if (isCartoon) {
            // The stored read position is split by CartoonUtil into two values, which are passed
            // in order to openCartoonDefault.
            int cartoonReadPosition[] = CartoonUtil.parseReadPosition(bookItem.mReadPosition);
            CartoonUtil.openCartoonDefault(bookItem.mBookID, cartoonReadPosition[0],
                cartoonReadPosition[1]);
        } else {
            Intent it = new Intent(currActivity, Activity_BookBrowser_TXT.class);
            // The caller's extras are added first, so the file path and positions put below
            // overwrite any of the same keys in optionBundle.
            if (optionBundle != null)
                it.putExtras(optionBundle);
            if (PluginRely.isDebuggable()){
                LOG.D("common_reyun_test","openAct: "+Log.getStackTraceString(new Throwable()));
            }
            it.putExtra(Activity_BookBrowser_TXT.EXTRA_FILE_PATH, bookItem.mFile);
            it.putExtra(Activity_BookBrowser_TXT.EXTRA_READ_POSITION, bookItem.mReadPosition);
            it.putExtra(Activity_BookBrowser_TXT.EXTRA_INITIAL_POSITION, bookItem.mReadPosition);
            currActivity.startActivityForResult(it, 0);

        }
        // Runs for both the comic and the text path, with 0 for both animations.
        Util.overridePendingTransition(currActivity, 0, 0);
    }

    /**
     * Opens by path alone, with book id 0; in debuggable builds this always produces the
     * invalid-id report in openBookWithExtras.
     */
    public static void openBookWithFlags(String bookPath, int position, boolean fromLan,
                                         boolean fromDiscover, boolean delSD) {
        openBookWithExtras(bookPath, 0, position, fromLan, fromDiscover, delSD, null);
    }

    public static void openBookWithExtras(String bookPath, int bookId, int position, boolean fromLan,
                                          boolean fromDiscover, boolean delSD, Bundle optionBundle) {
        final Activity currActivity = APP.getCurrActivity();
        if (currActivity == null) {
            return;
        }
        final Intent intent = new Intent(currActivity, Activity_BookBrowser_TXT.class);
        // Unlike openOnlineBook, the caller's extras go in first here, so the explicit path,
        // position, id and flag values win over keys in optionBundle.
        if (optionBundle != null)
            intent.putExtras(optionBundle);
        if (PluginRely.isDebuggable()){
            LOG.D("common_reyun_test","openAct: "+Log.getStackTraceString(new Throwable()));
        }
        intent.putExtra(Activity_BookBrowser_TXT.EXTRA_FILE_PATH, bookPath);
        intent.putExtra(Activity_BookBrowser_TXT.EXTRA_READ_POSITION, position);
        intent.putExtra(Activity_BookBrowser_TXT.EXTRA_BOOK_ID, bookId);
        intent.putExtra(Activity_BookBrowser_TXT.EXTRA_FROM_DISCOVER, fromDiscover);
        intent.putExtra(Activity_BookBrowser_TXT.EXTRA_FROM_LAN, fromLan);
        intent.putExtra(Activity_BookBrowser_TXT.EXTRA_DEL_SD, delSD);
        // Started through APP rather than startActivityForResult, so no result comes back to the
        // caller.
        APP.startActivity(intent);
        // The transition is suppressed except while the launch state is 1, where the default
        // animation is kept.
        if(LaunchStateManager.getLaunchState()!=1){
            Util.overridePendingTransition(currActivity, R.anim.anim_none, R.anim.anim_none);
        }

        // Debug-only alert for a non-positive id; it attaches the caller's stack trace so the call
        // site that opened the book can be found.
        if (PluginRely.isDebuggable()) {
            if (bookId <= 0) { //上报线上bug
                HashMap<String, String> extras = new HashMap<String, String>();
                extras.put("resp_data", "exception:" + Log.getStackTraceString(new Throwable()));
                SentryReporter.report("接口报警：书籍id为空或-1", extras);
            }
        }
    }

    /**
     * Opens by id through the plugin layer with no local file path.
     */
    public static void openOnlineBook(int bookId, Bundle optionBundle) {

        Bundle pBundle = new Bundle();
        pBundle.putInt(Activity_BookBrowser_TXT.EXTRA_BOOK_ID, bookId);
        pBundle.putString(Activity_BookBrowser_TXT.EXTRA_ONLINE_OR_LOCAL, onlineOrLocal);

        if (optionBundle != null) {
            // optionBundle is merged last, so a key such as EXTRA_BOOK_ID inside it replaces the
            // bookId argument.
            pBundle.putAll(optionBundle);
        }

        PluginRely.openBook(pBundle, true);

        if (PluginRely.isDebuggable()) {
            if (bookId <= 0) { //上报线上bug
                HashMap<String, String> extras = new HashMap<String, String>();
                extras.put("resp_data", "exception:" + Log.getStackTraceString(new Throwable()));
                SentryReporter.report("接口报警：书籍id为空或-1", extras);
            }
        }

    }

    /**
     * Read links are parsed for bookId, encStr, previous_page and forward_billboard. The book is
     * then opened in this order: the local file if it exists, else the read history entry, else an
     * online open with those values. Any other URL goes to the generic page opener on the current
     * activity.
     */
    public static void openReadUrl(String url, Bundle optionBundle) {
        if (url.contains(GOTO_READ_PATH)) {
            Uri uri = Uri.parse(url);
            String bookId = uri.getQueryParameter("bookId");
            String encString = uri.getQueryParameter("encStr");
            String fromPage = uri.getQueryParameter("previous_page");
            String boardId = uri.getQueryParameter("forward_billboard");
            // When the reader plugin cannot be opened, the details page is shown for the book id
            // instead.
            if (!PluginRely.canOpenBookBroswer()) {
                //获取不到插件时，直接进入书籍详情
                MineRely.openBookDetail(bookId, fromPage);
                return;
            }
            // Records where the open came from before opening, so the reader can read these APP
            // fields.
            APP.mCurOpenReadFrom = fromPage;
            APP.mCurOpenReadBillboard = boardId;
            String bookPath = PluginRely.getBookItemFile(Integer.parseInt(bookId));
            if (!TextUtils.isEmpty(bookPath) && FILE.isExist(bookPath)) {
                PluginRely.openBook(bookPath, true);
            } else {
                ReadHistoryModel historyModel = PluginRely.getBookReadHistory(bookId);
                if (historyModel != null) {
                    PluginRely.openBook(historyModel);
                } else {
                    // Last fallback when there is no local file and no history. optionBundle is
                    // merged after the parsed values and can replace them.
                    Bundle bundle = new Bundle();
                    bundle.putInt("BookId", Integer.parseInt(bookId));
                    bundle.putString("EncStr", encString);
                    bundle.putString("PrePage", fromPage);
                    bundle.putString("Billboard", boardId);
                    if (optionBundle != null) {
                        bundle.putAll(optionBundle);
                    }
                    PluginRely.openBook(bundle, true);
                }
            }
        } else {
            // This branch does nothing if there is no current activity.
            Activity currActivity = APP.getCurrActivity();
            if (currActivity != null) {
                PluginRely.startActivityOrFragment(currActivity, url, optionBundle);
            }
        }
    }

    /**
     * Opens the book from an encrypted value by requesting the read URL built from it. bookName is
     * only used for the details page when the reader plugin is not available.
     */
    public static void openEncryptedBook(String bookName, String enc, String fromPage) {
        if (!PluginRely.canOpenBookBroswer()) {
            //无法打开阅读插件时，进入书籍详情
            MineRely.openBookDetail(bookName, fromPage);
            return;
        }
        String openBookUrl = URL.getOpenBookEncUrl(enc);
        requestReadUrl(openBookUrl, fromPage);
    }

    /**
     * Requests a read URL from the network only (no cache) behind a progress dialog. On code 0 the
     * response body is run as a command; otherwise the server's msg is shown. An empty URL returns
     * before the dialog is shown.
     */
    public static void requestReadUrl(String url, String fromPage) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The billboard is cleared here, so a value left over from an earlier openReadUrl does not
        // carry into this open.
        APP.mCurOpenReadFrom = fromPage;
        APP.mCurOpenReadBillboard = null;
        PluginRely.IPluginHttpListener callback = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int action, Object Obj, Object... extras) {
                // Both handled events hide the dialog first; any other action value leaves the
                // dialog on screen.
                switch (action) {
                    case 0:
                        PluginRely.hideProgressDialog();
                        PluginRely.showToast("网络异常，稍后重试");
                        break;
                    case 5: {
                        PluginRely.hideProgressDialog();
                        try {
                            JSONObject obj = new JSONObject(String.valueOf(Obj));
                            int code = obj.getInt("code");
                            String msg = obj.optString("msg");
                            // On success with no body, nothing is opened and no message is shown.
                            if (code == 0) {
                                JSONObject body = obj.optJSONObject("body");
                                if (body != null) {
                                    PluginRely.invokeJavascriptActionDoCommend(body.toString());
                                }
                            } else {
                                PluginRely.showToast(msg);
                            }
                        } catch (JSONException e) {
                            // A missing code or invalid JSON is only printed; the user sees no
                            // message.
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        };

        // The dialog is shown before the request starts, so the callback's hideProgressDialog
        // always has one to dismiss.
        PluginRely.showProgressDialog("");
        PluginRely.getUrlString(HttpChannel.CacheMode.NET_ONLY.getRequstType(), url, callback, null);
    }

    /**
     * Starts any activity class with the path under the plain "FilePath" key, from APP's current
     * activity.
     */
    public static final void startActivityWithFile(String filePath,
                                                   Class<? extends Activity> cls) {
        Intent intent = new Intent(APP.getCurrActivity(), cls);
        intent.putExtra("FilePath", filePath);
        APP.startActivity(intent);
    }

    /**
     * Launches the text reader with only the "FilePath" key, so none of the EXTRA_ values used
     * elsewhere are set.
     */
    public static final void startBookBrowser(Activity activity, String filePath) {
        Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
        intent.putExtra("FilePath", filePath);
        if (PluginRely.isDebuggable()){
            LOG.D("common_reyun_test","openAct: "+Log.getStackTraceString(new Throwable()));
        }
        activity.startActivity(intent);
    }

    /**
     * Same as startBookBrowser, but the caller gets a result back under requestCode.
     */
    public static final void startBookBrowserForResult(Activity activity, String filePath,
                                                       int requestCode) {

        Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
        intent.putExtra("FilePath", filePath);
        if (PluginRely.isDebuggable()){
            LOG.D("common_reyun_test","openAct: "+Log.getStackTraceString(new Throwable()));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Generic form of startBookBrowserForResult for any activity class; it has no debug stack
     * logging.
     */
    public static final void startActivityForResultWithFile(Activity activity, String filePath,
                                                            int requestCode, Class<? extends Activity> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra("FilePath", filePath);
        activity.startActivityForResult(intent, requestCode);
    }
}
