/*
 * Decides when to show a recommended-book dialog, fetches the books and shows them one at a time.
 * On a cold start, the bookshelf page calls showOnBookLibrary, which marks the day, checks
 * shouldShowDialog and asks the server for yesterday's reading time; it calls requestRecBooks only
 * when that time is under READ_TIME_THRESHOLD. showDialog and showDialogWithType go straight to
 * requestRecBooks. A successful fetch appends to the shared recBooks list, fills the shared
 * readToast and shows the dialog on the UI thread, where nextRecIndex cycles through the list.
 * Each showing bumps the daily counter that the entry points check, and all state, including
 * dialogType, lives in static fields.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.RecBookDialog;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadTaskCallback;
import com.torbedor.iReader.read.task.RecBookFetcher;
import com.torbedor.iReader.sign.ShelfSignHelper;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.push.UrlBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecBookDialogHelper {

    /**
     * 20 * 60 = 1200, compared against the "day" value of the read-time response.
     */
    private static final int READ_TIME_THRESHOLD = 20 * 60;    // 阅读时长阈值，判断前一日的阅读时长是否达到 20 分钟
    /**
     * 86,400,000 ms, subtracted from DATE.getFixedTimeStamp() to reach the previous day.
     */
    private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    public static final String TAG = "RecBook_Dialog";

    public interface DialogActionListener {

        void onAction();
    }

    /**
     * Shared across calls and, in this class, only ever appended to; showRecBookDialog and
     * nextRecIndex both read it.
     */
    public static final ArrayList<RecBook> recBooks = new ArrayList<>();
    /**
     * A single instance that each successful fetch overwrites and every dialog receives.
     */
    public static final ReadToast readToast = new ReadToast();

    /**
     * 弹窗 DialogType
     * 1 : 应用冷启动
     * 2 : showDialog 默认类型
     */
    public static int dialogType = 0;

    /**
     * ABTest 实验是否满足，并且今日是否已展示过
     */
    public static boolean shouldShowDialog() {

        // The AB check comes first, so the daily counter is read only for users in the experiment.
        if (!ABTestUtil.isReadGoldBt1()) {
            LOG.D(TAG, "AB \u5b9e\u9a8c\u4e0d\u6ee1\u8db3");
            return false;
        }

        // showRecBookDialog increments this counter, so once it reaches 1 no further dialog is
        // allowed that day.
        int todayCount = AdUtil.getTodayCount("sp_key_rec_book_dialog_count");
        if (todayCount >= 1) {
            LOG.D(TAG, ": \u4e0d\u5c55\u793a\u5f39\u7a97, \u4eca\u65e5\u5df2\u5c55\u793a\u6b21\u6570\uff1a" + todayCount);
            return false;
        }

        return true;
    }

    /**
     * 弹窗展示
     */
    public static void showDialog(Activity activity) {
        showDialogWithType(activity, 2);
    }

    public static void showDialogWithType(Activity activity, int dialog_type) {
        // Unlike shouldShowDialog, this path skips the AB check and applies only the daily dialog
        // limit.
        int todayCount = AdUtil.getTodayCount("sp_key_rec_book_dialog_count");
        if (todayCount >= 1) {
            return;
        }
        // dialogType is set before the request so that the dialog built after the asynchronous
        // fetch uses this type.
        dialogType = dialog_type;
        requestRecBooks(activity);
    }

    /**
     * 在书架页面展示弹窗
     * 主要用于冷启动弹窗
     */
    public static void showOnBookLibrary(Activity activity, String fragmentName) {
        if ("BookLibraryFragment".equals(fragmentName)) {
            // The cold-start date is saved before shouldShowDialog runs, so later cold starts that
            // day return here even when the AB check or the read-time check stopped the dialog.
            if (isFirstColdStartToday()) {       // 当天第一次冷启动
                SPHelperTemp.getInstance().setString("sp_key_rec_book_dialog_cold_date", ShelfSignHelper.getTodayDate());
            } else {
                LOG.D(TAG, ": \u4e0d\u662f\u7b2c\u4e00\u6b21\u51b7\u8d77");
                return;
            }

            if (!shouldShowDialog()) return;

            // Type 1 marks a cold-start dialog and stays in the static field until another entry
            // point overwrites it.
            dialogType = 1;

            // 检查前一天有效阅读时间
            checkYesterdayReadTime(activity);
        }
    }

    /**
     * 接口请求
     *
     * @param activity 用来展示弹窗的 activity，为 null 时不请求
     */
    public static void requestRecBooks(final Activity activity) {

        if (activity == null) return;

        // This is a different counter from the dialog's own, keyed for the exit-app dialog; if
        // that dialog was shown today, no books are requested.
        int todayCount = AdUtil.getTodayCount("sp_exit_app_dialog_show_count");
        if (todayCount >= 1) {
            LOG.D(TAG, ": \u4e0d\u8bf7\u6c42\u63a8\u8350\u4e66\u7c4d, \u4eca\u65e5\u5df2\u5c55\u793a\u6b21\u6570\uff1a" + todayCount);
            return;
        }

        // The fetcher is created once and reused by later requests.
        if (welfareTask == null) {
            welfareTask = new RecBookFetcher();
        }
        welfareTask.fetch("welfare_recommend_v2", new ReadTaskCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    LOG.D(TAG, " \u8fd4\u56de\u7684\u63a8\u8350\u4e66\u7c4d\u6570\u636e --->>>   " + json.toString());

                    // A missing code reads as -1, and any code other than 0 throws, so the catch
                    // below drops the response without showing anything.
                    int code = json.optInt("code", -1);
                    if (code != 0) {
                        throw new JSONCodeException(code, json.optString("msg"));
                    }
                    JSONObject body = json.getJSONObject("body");
                    JSONArray bookArray = body.getJSONArray("books");
                    // Books are appended in server order; a malformed entry throws and ends
                    // parsing, which keeps the books already added but skips the dialog.
                    for (int i = 0; i < bookArray.length(); i++) {
                        RecBook book = RecBook.fromJson(bookArray.getJSONObject(i));
                        recBooks.add(book);
                    }

                    JSONObject toastObj = body.optJSONObject("readToast");
                    if (toastObj != null) {
                        readToast.goldOrMoney = toastObj.optDouble("goldOrMoney");
                        readToast.toastType = toastObj.optInt("toastType");
                        readToast.minute = toastObj.optInt("minute");
                    } else {
                        // When the body has no readToast object, an earlier toast is cleared so
                        // the dialog does not show old reward data.
                        if (readToast.hasToast()) {
                            readToast.reset();
                        }
                    }

                    // Only a fully parsed response reaches this step, and the dialog is shown
                    // without a cancel callback.
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRecBookDialog(activity, null);
                        }
                    });

                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFail() {
            }
        }, null);
    }

    /**
     * 检查前一天阅读时间是否达标
     */
    private static void checkYesterdayReadTime(final Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        // Subtracting one day from the fixed timestamp and formatting the result as yyyy-MM-dd
        // requests the previous calendar day's reading.
        String usrDate = Util.getTimeFormatStr(new Date(DATE.getFixedTimeStamp() - ONE_DAY_MILLIS), "yyyy-MM-dd");
        params.put("date", usrDate);
        try {
            String url = PluginRely.appendURLParam(URL.URL_READ_TIME_INFO);
            // The params map is signed first, and the query string is then built from the same
            // map, with "usr" passed to UrlBuilder.buildQuery.
            BaseAccountHandler.signWithUrl(url, params);
            StringBuilder sb = new StringBuilder(url);
            sb.append("&").append(UrlBuilder.buildQuery(params, "usr"));

            LOG.D(TAG, "getReadTimeInfo:" + PluginRely.appendURLParam(sb.toString()));

            PluginRely.getUrlString(false, PluginRely.appendURLParam(sb.toString()), new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(final int what, Object msg, Object... objs) {

                    // Only event 5 is handled; every other event is ignored, so no dialog follows
                    // from it.
                    switch (what) {
                        case 5:
                            try {
                                JSONObject response = new JSONObject((String) msg);
                                LOG.D(TAG, "\u63a5\u53e3\u8fd4\u56de\u5185\u5bb9\uff1a" + response);
                                int code = response.optInt("code");
                                if (code == 0) {
                                    JSONObject body = response.optJSONObject("body");
                                    if (body != null) {
                                        JSONObject reading = body.optJSONObject("reading");
                                        int day = reading.optInt("day");

                                        LOG.D(TAG, ": \u524d\u4e00\u5929\u9605\u8bfb\u65f6\u957f\uff1a" + day);

                                        // Example: day = 900 is below 1200 and triggers the book
                                        // request, while day = 1500 ends the cold-start flow
                                        // without a dialog.
                                        if (day < READ_TIME_THRESHOLD) {
                                            requestRecBooks(activity);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                LOG.e(e);
                            }
                            break;
                    }
                }
            }, null);

        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 是否为当天第一次冷启动
     */
    private static boolean isFirstColdStartToday() {
        String todayDate = ShelfSignHelper.getTodayDate();
        String coldStartDate = SPHelperTemp.getInstance().getString("sp_key_rec_book_dialog_cold_date", "");
        // The stored value defaults to "", so on a first run it never matches today and the start
        // counts as the first cold start; the comparison ignores case.
        return !todayDate.equalsIgnoreCase(coldStartDate);
    }

    // 当前展示第几本书籍
    private static int recIndex = 0;

    /**
     * 获取下一个书籍索引值
     * 接口返回几本，就循环展示几本
     */
    private static int nextRecIndex() {
        // Example with 3 books: successive calls return 0, 1 and 2; then recIndex is 3, so the
        // call returns 0 and sets recIndex to 1, and the next call returns 1. If the list shrinks
        // below recIndex, the next call also wraps to 0.
        int index;
        if (recIndex < recBooks.size()) {
            index = recIndex++;
        } else {
            index = 0;
            recIndex = 1;
        }
        return index;
    }

    /**
     * 展示推荐书籍弹窗
     *
     * @param callback 弹窗取消时的回调，可为 null
     */
    public static void showRecBookDialog(Activity activity, final DialogActionListener callback) {

        final ArrayList<RecBook> books = recBooks;
        // With no books fetched the dialog is skipped and the daily counter is not incremented.
        if (Util.isEmpty(books)) return;

        final RecBookDialog rd = new RecBookDialog(activity);
        final int index = nextRecIndex();
        rd.setContentId(dialogType);
        rd.setReadToast(readToast);
        rd.setBook(books.get(index), index);
        rd.setListener(new RecBookDialog.RecBookListener() {
            @Override
            public void onCancel() {
                // Rapid repeated clicks are ignored before the callback runs.
                if (Util.inQuickClick()) return;

                if (callback != null) {
                    callback.onAction();
                }
            }

            @Override
            public void onChangeRequested(RecBookDialog dialog) {
                if (Util.inQuickClick()) return;

                // Changing the book advances the same shared index, so the next dialog continues
                // from where this one stopped.
                int index = nextRecIndex();
                dialog.setBook(recBooks.get(index), index);
            }
        });

        rd.show();
        // 展示次数+1
        AdUtil.setTodayCount("sp_key_rec_book_dialog_count");
    }

    /**
     * Reward hint passed to the dialog, filled from the response's readToast object; toastType 1
     * is gold, 2 is money, and any value above 0 counts as having a toast.
     */
    public static class ReadToast {

        public double goldOrMoney;
        public int toastType;
        public int minute;

        public void reset() {
            toastType = 0;
            goldOrMoney = 0;
            minute = 0;
        }

        public boolean isGoldType() {
            return toastType == 1;
        }

        public boolean isMoneyType() {
            return toastType == 2;
        }

        public boolean hasToast() {
            return toastType > 0;
        }
    }

    public static class RecBook {

        public int bookId;
        public String bookName;
        public String picUrl;
        public String desc;
        public String url;
        public String author;
        public String txtUrl;
        public Preview preview;
        public String bookRating;
        public String readingCount;
        public String completeState;

        /**
         * The opt getters turn missing fields into 0 or empty strings instead of throwing; preview
         * is set only when its key exists and otherwise stays null.
         */
        public static RecBook fromJson(JSONObject json) {

            RecBook book = new RecBook();

            book.bookId = json.optInt("id");
            book.bookName = json.optString("bookName");
            book.picUrl = json.optString("picUrl");
            book.desc = json.optString("desc");
            book.url = json.optString("url");
            book.author = json.optString("author");
            book.txtUrl = json.optString("txtUrl");
            if (json.has("preview")) {
                book.preview = Preview.fromJson(json.optJSONObject("preview"));
            }
            book.bookRating = json.optString("bookRating");
            book.readingCount = json.optString("readingCount");
            book.completeState = json.optString("completeState");
            return book;
        }

        public boolean isComplete() {
            // When built by fromJson, completeState comes from optString; any value other than
            // "Y", compared ignoring case, counts as not complete.
            return completeState.equalsIgnoreCase("Y");
        }

        public String getSubtitle() {
            // Parts are joined with a separator: the reading count is added only after a non-empty
            // author, and the state only when something comes before it, so an empty author gives
            // an empty subtitle whatever the other fields hold.
            StringBuilder sb = new StringBuilder();
            // 作者
            if (!TextUtils.isEmpty(author)) {
                sb.append(author);
            }
            // xx 人在读
            if (!TextUtils.isEmpty(readingCount) && sb.length() > 0) {
                sb.append(" \u00b7 ").append(readingCount).append("\u4eba\u5728\u8bfb");
            }
            // 完结 | 连载
            if (sb.length() > 0) {
                sb.append(" \u00b7 ").append(isComplete() ? "\u5b8c\u7ed3" : "\u8fde\u8f7d");
            }
            return sb.toString();
        }
    }

    public static class Preview {

        public String nextChapterKey;
        public String firstChapterUrl;

        public static Preview fromJson(JSONObject json) {
            Preview preview = new Preview();
            // The JSON key "nextChapterEncStr" is stored as nextChapterKey.
            preview.nextChapterKey = json.optString("nextChapterEncStr");
            preview.firstChapterUrl = json.optString("firstChapterUrl");
            return preview;
        }
    }

    /**
     * Plain holder of four read-time limit values; toString lists all four by name.
     */
    public static class ReadTimeLimit {

        public int maxReadTime;
        public int minReadTime;
        public int interceptCount;
        public int interceptIntervalTime;

        @NonNull
        @Override
        public String toString() {
            return "minReadTime:" + minReadTime + " maxReadTime:" + maxReadTime
                    + " interceptCount:" + interceptCount
                    + " interceptIntervalTime:" + interceptIntervalTime;
        }
    }

    /**
     * Created on first use in requestRecBooks and kept in this static field afterwards.
     */
    private static RecBookFetcher welfareTask;
}
