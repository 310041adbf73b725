/*
 * Decides whether to interrupt an app exit with a book recommendation dialog, loads the books it
 * recommends, and shows them. The static exitRule sets a reading-time window in minutes, a daily
 * cap and a minimum interval between shows. That rule gates fetchRecommendBooks, which requests
 * books and reward rules and appends them to the shared recommendBooks list. It also gates
 * shouldShowExitDialog, which further needs the A/B value "new" and a non-empty list.
 * showExitRecommendDialog then binds books in rotating order and records today's show count and
 * the show time, which later checks read.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ExitAppRecBookDialog;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;

import app.push.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuitAppRecommend {

    public static final String QUIT_POP_KEY = "quitPop";

    /**
     * One recommended book parsed from the response; rewardRule stays null unless the response's
     * infoMap has an entry for its bookId.
     */
    public static class RecommendBook {
        public int bookId;
        public String bookName;
        public String description;
        public String tags;
        public String url;
        public String picUrl;
        public String bookRating;
        public String wordCount;
        public String author;

        public RewardRule rewardRule = null;

        /**
         * Missing fields follow the optInt and optString defaults, 0 for bookId and empty strings
         * for text. Tags are joined with " · " and no trailing separator, so ["a","b","c"] gives
         * "a · b · c"; with no tag key the result is "".
         */
        public static RecommendBook parse(JSONObject jsonObject) {
            RecommendBook instance = new RecommendBook();
            instance.bookId = jsonObject.optInt("id");
            instance.bookName = jsonObject.optString("bookName");
            instance.picUrl = jsonObject.optString("picUrl");
            instance.description = jsonObject.optString("desc");
            instance.url = jsonObject.optString("url");
            instance.wordCount = jsonObject.optString("wordCount");
            instance.author = jsonObject.optString("author");

            StringBuilder sb = new StringBuilder();

            if (jsonObject.has("tag")) {
                JSONArray jsonArray = jsonObject.optJSONArray("tag");
                for (int i = 0; i < jsonArray.length(); i++) {
                    sb.append(jsonArray.optString(i));
                    if (i != jsonArray.length() - 1) {
                        sb.append(" · ");
                    }
                }
            }
            instance.tags = sb.toString();
            instance.bookRating = jsonObject.optString("bookRating");
            return instance;
        }
    }

    /**
     * Reward attached to one book, read from one infoMap value; absent keys become 0, and the JSON
     * key "num" fills rewardNum.
     */
    public static class RewardRule {
        public int time;

        /**
         * 奖励类型
         */
        public int rewardType;

        /**
         * 奖励数量
         */
        public int rewardNum;

        public static RewardRule parse(JSONObject jsonObject) {
            RewardRule rewardRule = new RewardRule();
            rewardRule.time = jsonObject.optInt("time");
            rewardRule.rewardType = jsonObject.optInt("rewardType");
            rewardRule.rewardNum = jsonObject.optInt("num");
            return rewardRule;
        }
    }

    /**
     * Thresholds read by both shouldShowExitDialog and fetchRecommendBooks; read times are
     * compared as minutes times 60 against the server read time, so that value counts seconds.
     */
    public static class ExitRule {
        /**
         * 阅读时长最小值 分钟
         */
        public int minReadTime;

        /**
         * 阅读时长最大值 分钟
         */
        public int maxReadTime;

        /**
         * 每天拦截次数
         */
        public int interceptCount;

        /**
         * 拦截间隔 分钟
         */
        public int interceptIntervalTime;

        @Override
        @NonNull
        public String toString() {
            return "minReadTime:" + minReadTime + " maxReadTime:" + maxReadTime + " interceptCount:" + interceptCount + " interceptIntervalTime:" + interceptIntervalTime;
        }
    }

    /**
     * Null makes both the fetch and the dialog check return early.
     */
    public static ExitRule exitRule;
    /**
     * Filled by the fetch callback and read by index in the dialog; books are appended and the
     * list is not cleared here.
     */
    public static final ArrayList<RecommendBook> recommendBooks = new ArrayList<>();
    /**
     * Position of the next book to show; nextRecommendIndex advances it and wraps it back to the
     * start.
     */
    private static int nextBookIndex;

    /**
     * @return 是否需要显示退出弹窗
     */

    public static boolean shouldShowExitDialog() {
        // Only the A/B value "new" enables the dialog; any other value, including none, returns
        // false.
        String alertNew = ABTestUtil.getTestValue("quitAppAlert");
        if (!"new".equals(alertNew)) {
            return false;
        }
        if (exitRule == null) {
            return false;
        }

        // Daily cap: the number of shows recorded today by showExitRecommendDialog, compared with
        // interceptCount.
        int count = AdUtil.getTodayCount("sp_exit_app_dialog_show_count");
        if (count >= exitRule.interceptCount) {
            return false;
        }

        long readTime = SignManager.getInstance().getReadTimeFromServer();

        // Example: minReadTime 10 and maxReadTime 30 accept 600 to 1799 seconds of reading.
        if (readTime >= (exitRule.minReadTime * 60L) && (readTime < exitRule.maxReadTime * 60L) || readTime == (exitRule.minReadTime * 60L)) {
            long lastShowTime = SPHelper.getInstance().getLong("sp_exit_app_dialog_last_show_time", 0L);
            // Minimum gap since the last show, e.g. an interval of 30 minutes is 1,800,000 ms;
            // with no stored time the value is 0 and the check passes.
            if (System.currentTimeMillis() - lastShowTime < (exitRule.interceptIntervalTime * 60 * 1000)) {
                return false;
            }

            // Nothing can be shown until the fetch has added at least one book.
            return recommendBooks.size() > 0;
        }
        return false;
    }

    /**
     * Runs the same rule, cap and reading-window checks before requesting, so no request is made
     * when the dialog could not be shown today.
     */
    public static void fetchRecommendBooks() {
        int count = AdUtil.getTodayCount("sp_exit_app_dialog_show_count");
        if (exitRule == null) {
            return;
        }

        if (count >= exitRule.interceptCount) {
            return;
        }

        long readTime = SignManager.getInstance().getReadTimeFromServer();

        if (!((readTime >= (exitRule.minReadTime * 60L) && (readTime < exitRule.maxReadTime * 60L)) || readTime == (exitRule.minReadTime * 60L))) {
            return;
        }


        PluginRely.IPluginHttpListener callback = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int what, Object t, Object... params) {

                // Only event code 5 is processed; other events leave the list unchanged.
                if (what == 5) {
                    try {
                        JSONObject json = new JSONObject(t.toString());
                        int code = json.optInt("code", -1);
                        // A nonzero code throws into the catch below, so the response is dropped
                        // silently.
                        if (code != 0) {
                            throw new JSONCodeException(code, json.optString("msg"));
                        }

                        JSONObject body = json.getJSONObject("body");

                        JSONObject confInfo = body.getJSONObject("conf");

                        // Reward rules are keyed by book id. The infoMap keys are id strings
                        // converted with Integer.valueOf, and a non-numeric key aborts the whole
                        // response before any book is added.
                        HashMap<Integer, RewardRule> rewardRuleMap = new HashMap<>();
                        if (confInfo.has("infoMap")) {
                            JSONObject infoMap = confInfo.getJSONObject("infoMap");
                            Iterator<String> it = infoMap.keys();
                            while (it.hasNext()) {
                                String key = it.next();

                                RewardRule rewardRule = RewardRule.parse(infoMap.getJSONObject(key));
                                rewardRuleMap.put(Integer.valueOf(key), rewardRule);
                            }
                        }

                        JSONArray books = body.getJSONArray("books");
                        // If an exception occurs partway through, the books already appended stay
                        // in the list.
                        for (int i = 0; i < books.length(); i++) {
                            RecommendBook recommendBook = RecommendBook.parse(books.getJSONObject(i));
                            if (rewardRuleMap.containsKey(recommendBook.bookId)) {
                                recommendBook.rewardRule = rewardRuleMap.get(recommendBook.bookId);
                            }
                            recommendBooks.add(recommendBook);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        };

        // The query carries the user name plus the signing parameters.
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String url = PluginRely.appendURLParam(URL.URL_QUIT_APP_RECOMMEND_BOOKS + UrlBuilder.buildQuery(params, "usr"));
        PluginRely.getUrlString(true, url, callback, null);
    }

    /**
     * Cycles through the list. With 3 books it returns 0, 1, 2; then nextBookIndex 3 is not below
     * the size, so it returns 0 and points to 1. It returns 0 for an empty list as well, so
     * callers need a non-empty list before calling get().
     */
    private static int nextRecommendIndex() {
        int index = 0;
        if (nextBookIndex < recommendBooks.size()) {
            index = nextBookIndex;
            nextBookIndex += 1;
        } else {
            index = 0;
            nextBookIndex = 1; // 指向下一个
        }
        return index;
    }

    public interface ExitCallback {
        void onDismissed();
    }


    /**
     * Needs recommendBooks to be non-empty, which shouldShowExitDialog checks.
     */
    public static void showExitRecommendDialog(Activity activity, ExitCallback callback) {
        final ExitAppRecBookDialog dialog = new ExitAppRecBookDialog(activity);
        int nextIndex = nextRecommendIndex();
        dialog.bindItem(recommendBooks.get(nextIndex));

        // The change-book control is shown only when there is another book to rotate to.
        dialog.setChangeBookVisible(recommendBooks.size() > 1);

        dialog.setCallback(new ExitAppRecBookDialog.Callback2() {
            @Override
            public void onBackPressed() {
                // Quick repeated presses are ignored before the caller is notified.
                if (Util.inQuickClick()) {
                    return;
                }
                if (callback != null) {
                    callback.onDismissed();
                }
            }

            @Override
            public void onChangeBook(ExitAppRecBookDialog view) {
                if (Util.inQuickClick()) {
                    return;
                }
                int nextIndex = nextRecommendIndex();
                view.bindItem(recommendBooks.get(nextIndex));
            }
        });

        dialog.show();

        // Recorded after the dialog is shown: the count feeds the daily cap in both checks, and
        // the time feeds the interval check in shouldShowExitDialog.
        AdUtil.setTodayCount("sp_exit_app_dialog_show_count");
        SPHelper.getInstance().setLong("sp_exit_app_dialog_last_show_time", System.currentTimeMillis());
    }
}
