/*
 * Static helpers that open a book from a shelf or link action. openBook picks the route by type.
 * Types 26 and 27 go to the plugin audio player page and may be recorded in the voice cache. Other
 * books open from a local file when the database row and its file exist; otherwise a command is
 * fetched from the server and run as JavaScript. Both network routes stop with a toast when
 * getNetType reports -1.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.sentry.SentryReporter;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callalor.BookDownloader;
import app.voice.cache.VoiceCache;

/**
 * 书架操作Action
 */
public class BookShelfActions {
    /**
     * 打开专辑播放页
     */
    public static void openClubPlayer(int albumId, int albumType) {
        try {
            // The player page lives in a plugin. Any exception while building the URL or starting
            // the page is printed and swallowed, and nothing opens when there is no current
            // activity.
            String url = PageRouter.buildPluginUrl("pluginwebdiff_djbookstore") + "/ClubPlayerFragment";
            Bundle arguments = new Bundle();
            arguments.putInt("albumId", albumId);
            arguments.putInt("reqType", albumType);
            Activity activity = APP.getCurrActivity();
            if (activity != null) {
                PageRouter.startPage(activity, url, arguments);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载并执行 js command
     */
    public static void loadAndRunCommand(String command, int bookId) {
        HttpChannel c = new HttpChannel();
        c.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object obj) {
                // Event 0, or any parse error, reports a failed download for bookId. A null
                // payload, or a response whose code is not "0", ends with no report at all.
                switch (event) {
                    case 0: // 请求出错
                        BookDownloader.sendDownloadResult(bookId, false);
                        break;
                    case 5: // 返回数据
                        if (obj == null) return;
                        try {
                            String responseText = (String) obj;
                            JSONObject response = new JSONObject(responseText);
                            if ("0".equals(response.optString("code"))) {
                                JSONArray array = response.getJSONArray("body");
                                if (array == null) return;
                                // Runs only the first entry with a non-empty cmd. An entry without
                                // the cmd key makes getString throw, which lands in the catch and
                                // reports failure instead of trying later entries.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject entry = (JSONObject) array.get(i);
                                    String jscmd = entry.getString("cmd");
                                    if (!TextUtils.isEmpty(jscmd)) {
                                        PluginRely.invokeJavascriptActionDoCommend(jscmd);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            BookDownloader.sendDownloadResult(bookId, false);
                        }
                        break;

                }
            }
        });
        // Query parameters are appended without a signature before the GET is sent; the outcome
        // arrives only through the listener above.
        c.getUrlString(URL.appendURLParamNoSign(command));
    }

    /**
     * 打开书籍
     *
     * @param bookId     书籍ID
     * @param bookName   书籍名
     * @param bookType   书籍类型
     * @param bslnpSrc   跳转链接
     * @param insert2Shf 加入书架标识
     * @param extras     额外数据
     */
    public static void openBook(int bookId, String bookName, int bookType, String bslnpSrc, boolean insert2Shf, Bundle extras) {
        if (26 == bookType || 27 == bookType) {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
            BookShelfActions.openClubPlayer(bookId, bookType);
            // The album is saved with its id and name only when insert2Shf is set and a name is
            // given; the player was already started either way.
            if (insert2Shf && !TextUtils.isEmpty(bookName)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("albumId", String.valueOf(bookId));
                map.put("albumName", bookName);
                VoiceCache.insertBookFromParams(bookType, map);
            }
        } else {
            reportInvalidBookId(bookId);
            DBAdapter db = DBAdapter.getInstance();
            BookItem book = db.queryBookID(bookId, bookType);
            // A database row whose file is gone counts as missing, so the book is fetched again
            // through bslnpSrc.
            if (book == null || !FILE.isExist(book.mFile)) {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                    return;
                }
                // The page-open ad is switched off on both branches before the book is opened or
                // fetched.
                AdHelper.setShowPageOpenAd(false);
                BookShelfActions.loadAndRunCommand(bslnpSrc, bookId);
                if (insert2Shf) {
                    // The book is added to the shelf right after the command request is sent,
                    // without waiting for its result.
                    PluginRely.addToBookShelf(bookId);
                }
            } else {
                AdHelper.setShowPageOpenAd(false);
                BookOpener.openBookWithBundle(book, extras);
            }
        }
    }

    private static void reportInvalidBookId(int bookId) {
        // Only negative ids are reported. The report carries the current stack trace so that the
        // calling path shows up.
        if (bookId < 0) {
            HashMap params = new HashMap<>();
            params.put("resp_data", "exception:" + Log.getStackTraceString(new Throwable()));
            SentryReporter.report("接口报警：Scheme跳转开书 bookId为0", params);
        }
    }
}
