/*
 * Loads the bookshelf's recommended-book section for a LoadingCallback, trying in turn the
 * in-memory bean, a JSON copy kept in SPHelperTemp and the server list URL. Cached data counts
 * only while it has a config, a non-empty book list and an expiry time, in seconds, later than the
 * current server or phone time; valid data is delivered at once. A network result with code 0
 * replaces both the in-memory and stored copies. Whatever the outcome, the listener is then called
 * on the UI thread, falling back to a built-in list of five books when nothing usable was loaded.
 */
package com.torbedor.iReader.bookshelf.ui2;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import org.json.JSONObject;

import app.bookshelf.listener.LoadingCallback;
import app.bookshelf.model.ShelfConfig;
import app.bookshelf.model.ShelfRecommendBean;
import app.bookshelf.model.ShelfRecommendBook;

public class RecommendBookFetcher {

    /**
     * Current data from cache, network or the built-in list; null before the first fetch and right
     * after clearCache.
     */
    private ShelfRecommendBean recommendData;
    private LoadingCallback listener;
    /**
     * True from the start of an HTTP request until notifyListener runs; while it is set,
     * fetchRecommend returns at once.
     */
    private boolean loading;


    public RecommendBookFetcher(LoadingCallback listener) {
        this.listener = listener;
        loading = false;
    }

    /**
     * Also delivers the data to the listener when it is valid, so a true result means the caller
     * is done.
     */
    private boolean hasValidCache() {

        if (recommendData != null && recommendData.shelfConfig != null && !Util.isEmpty(recommendData.recommendBooks)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_fetcher", "服务端数据有效期：" + DATE.getDateYMDHM(recommendData.shelfConfig.expireTime * 1000L)
                        + "---本机当前时间是：" + DATE.getDateYMDHM(PluginRely.getServerTimeOrPhoneTime()));
            }
            // expireTime is in seconds and is multiplied as a long; e.g. 1000 becomes 1,000,000
            // ms, and the cache stays valid only while the current time is below that.
            if (PluginRely.getServerTimeOrPhoneTime() < recommendData.shelfConfig.expireTime * 1000L) {
                if (listener != null) {
                    listener.onLoaded(recommendData);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The fallback has expireTime 0, which hasValidCache never accepts, so the next fetchRecommend
     * asks the server again.
     */
    private void buildDefaultRecommend() {
        recommendData = new ShelfRecommendBean();
        recommendData.shelfConfig = new ShelfConfig();
        recommendData.shelfConfig.expireTime = 0;
        recommendData.shelfConfig.sectionTitle = APP.getString(R.string.shelf_recommend_books_title);
        recommendData.recommendBooks = new ArrayList<>();
        ShelfRecommendBook book;
        book = new ShelfRecommendBook();
        book.bookId = 12805609;
        book.bookName = "龙王出狱";
        book.description = "都市 | 齐天为女友顶罪三年，出狱当天却被抛弃，一朝龙王觉醒，天下震动！";
        recommendData.recommendBooks.add(book);
        book = new ShelfRecommendBook();
        book.bookId = 12273505;
        book.bookName = "九龙归一诀";
        book.description = "玄幻 | 获混沌宝物，修九龙归一。斩日月星河，诛万古妖魔。陆沉一出风云动，诸天万界鬼神惊。醉卧鸾凤美人笑，三千大道渡众生。";
        recommendData.recommendBooks.add(book);
        book = new ShelfRecommendBook();
        book.bookId = 12269846;
        book.bookName = "一念成婚：腹黑总裁超疼人";
        book.description = "现代言情 | 12年前，苏家三小姐被大火毁容，父母嫌她命毒，将她赶出家门。12年后，她又成为家族联姻的牺牲品，嫁给出名的浪荡公子。";
        recommendData.recommendBooks.add(book);
        book = new ShelfRecommendBook();
        book.bookId = 12078044;
        book.bookName = "弃女轻狂：毒妃狠嚣张";
        book.description = "古代言情 | 21世纪全能特工一朝穿越，却险遭亲娘毒手，被骂不能修炼的废物？乞丐都不如的家伙？白凰一声冷笑，得异宝，五系天赋全开，战神想收她做弟子都得靠边站。";
        recommendData.recommendBooks.add(book);
        book = new ShelfRecommendBook();
        book.bookId = 12777695;
        book.bookName = "都市逍遥医仙";
        book.description = "都市 | 英雄救美却惨遭富二代报复，被迫远走他乡避难。五年后归来，发现家里被富二代报复，倾家荡产，父亲生活不能自理。林凡怒了……";
        recommendData.recommendBooks.add(book);
        if (PluginRely.isDebuggable()) {
            LOG.D("shelf_fetcher", "从包内置中读取数据：" + recommendData.toString());
        }
    }

    private void notifyListener() {
        // loading is cleared before posting, so a new fetch can start even before the listener
        // runs; the empty check and fallback run on the UI thread.
        loading = false;
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing config or an empty book list, including after a failed or rejected
                // response, falls back to the built-in list.
                if (recommendData == null || recommendData.shelfConfig == null
                        || Util.isEmpty(recommendData.recommendBooks)) {
                    buildDefaultRecommend();
                }
                if (listener != null) {
                    listener.onLoaded(recommendData);
                }
            }
        });
    }

    private void parseCache(String local) {
        try {
            // Any parse exception is ignored and leaves recommendData as it was.
            recommendData = JSON.parseObject(local, ShelfRecommendBean.class);
        } catch (Exception e) {
        }
    }

    public void clearCache() {
        // Empties the stored copy and the in-memory data, then fetches again, so the listener
        // first receives onLoading.
        SPHelperTemp.getInstance().setString("sp_key_shelf_recommend_data", "");
        recommendData = null;
        fetchRecommend();
    }

    public void fetchRecommend() {
        // Flow: skip while loading; with no data in memory, parse the stored JSON and signal
        // onLoading; stop if the data is still valid; otherwise request the server.
        if (loading) {
            return;
        }
        if (recommendData == null) {
            String local = SPHelperTemp.getInstance().getString("sp_key_shelf_recommend_data", "");
            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_fetcher", "从本地缓存中读取数据：" + local);
            }
            parseCache(local);
            if (listener != null) {
                listener.onLoading();
            }
        }
        // hasValidCache has already delivered the data in this case.
        if (hasValidCache()) {
            return;
        }
        // Set before the request, so repeat calls return early until notifyListener clears it.
        loading = true;
        String url = PluginRely.appendURLParam(URL.URL_SHELF_RECOMMEND_BOOK_LIST);
        PluginRely.IPluginHttpListener mHttpListener = new PluginRely.IPluginHttpListener() {

            @Override
            public void onHttpEvent(int msgType, Object param1, Object... param2) {
                // Going by the log labels, type 0 is treated as an error and type 5 as a finished
                // string response; other types do nothing here.
                switch (msgType) {
                    case 0:
                        if (PluginRely.isDebuggable()) {
                            LOG.D("shelf_fetcher", "HTTP_EVENT_ON_ERROR");
                        }
                        notifyListener();
                        break;
                    case 5:
                        if (param1 != null) {
                            try {
                                String json = (String) param1;
                                if (PluginRely.isDebuggable()) {
                                    LOG.D("shelf_fetcher", "HTTP_EVENT_ON_FINISH_STRING: " + "\n" + json);
                                }
                                JSONObject obj = new JSONObject(json);
                                int code = obj.optInt("code");
                                // Only code 0 is accepted: its body object is parsed into
                                // recommendData and saved as the new stored copy. A missing body
                                // throws, and the exception is swallowed, leaving the previous
                                // data.
                                if (code == 0) {
                                    JSONObject body = obj.optJSONObject("body");
                                    String jsonBody = body.toString();
                                    parseCache(jsonBody);
                                    SPHelperTemp.getInstance().setString("sp_key_shelf_recommend_data", jsonBody);
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Runs for every finished response, including failed or non-zero ones, so
                        // the listener always hears back.
                        notifyListener();
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, url, mHttpListener, null);
    }
}
