/*
 * Loads a user's subscribed and unsubscribed shelf books page by page and changes subscriptions
 * through HTTP calls, delivering results to callbacks on the UI thread. Subscribed pages come
 * straight from the server. The unsubscribed path first posts the local shelf's book ids to a
 * filter endpoint and caches the returned id list in unsubscribedIds, then pages through that list
 * 20 ids at a time, fetching details for each page. subscribedIds and bookIdsParam are computed
 * once per instance and reused, while unsubscribedIds is cleared whenever page 1 of the
 * unsubscribed list is requested. Each listener treats event 0 as a transport failure and event 5
 * as a JSON reply whose code 0 means success.
 */
package app.bookshelf;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.item.BookShelfPage;
import com.torbedor.iReader.bookshelf.item.BookshelfEntry;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.push.UrlBuilder;

/**
 * 订阅抓取类
 * 用于抓取已订阅书籍列表和未订阅书籍列表
 */

public class SubscribeFetcher {
    private static final String TAG = "sub_SubscribeFetcher";
    /**
     * Book ids of the local shelf from the sync manager, loaded on the first filter call and not
     * refreshed afterwards within this instance.
     */
    private List<Integer> subscribedIds;
    /**
     * Server-filtered ids that are not subscribed; null means not loaded yet. fetchPage resets it
     * for page 1, and loadUnsubscribedPage and subscribeAll read it.
     */
    private List<String> unsubscribedIds;
    /**
     * Comma-joined subscribedIds, built once; for example ids 3 and 7 give "3,7".
     */
    private String bookIdsParam;

    //获取已订阅的书单
    private void loadSubscribedPage(int page, BookListCallback<BookShelfPage> callback) {
        // The page number is passed straight to the server, which does the paging; the whole body
        // is parsed into a BookShelfPage.
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        map.put("page", String.valueOf(page));
        String url = PluginRely.appendURLParam(PluginRely.appendURLParam(URL.URL_SUBSCRIBED_LIST + UrlBuilder.buildQuery(map, "usr")));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg, Object... obj) {
                switch (what) {
                    case 0:
                        // A transport failure is reported with code 0 and the message text.
                        dispatchFail(callback, what, String.valueOf(msg));
                        break;
                    case 5:
                        String response = String.valueOf(msg);
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            int code = rootObj.optInt("code", -1);
                            // A missing code defaults to -1, so it counts as a failure rather than
                            // a success.
                            if (code != 0) {
                                dispatchFail(callback, code, rootObj.optString("msg"));
                            } else {
                                // The body string is mapped onto BookShelfPage by fastjson.
                                BookShelfPage shelfPage = JSON.parseObject(rootObj.optString("body"), BookShelfPage.class);
                                dispatchSuccess(callback, shelfPage);
                            }
                        } catch (JSONException e) {
                            dispatchFail(callback, -1, e.getMessage());
                        }
                        break;
                }
            }
        }, null);
    }

    //获取每页未订阅的书
    private void loadUnsubscribedPage(int page, BookListCallback<BookShelfPage> callback) {
        // With no cached ids the filter request runs first; once it has cached them it calls back
        // into this method with the same page.
        if (unsubscribedIds == null) {
            loadUnsubscribedFilter(page, callback);
            return;
        }
        // Slices 20 ids for the requested page: with 45 ids, page 2 takes indexes 20 to 39 and
        // page 3 takes 40 to 44. page must be at least 1 and must not run past the list.
        final List<String> pageIds = unsubscribedIds.subList((page - 1) * 20, Math.min(page * 20, unsubscribedIds.size()));
        // Captured now so the reply handler uses the size at request time even if the field is
        // replaced meanwhile.
        final int totalIds = unsubscribedIds.size();
        StringBuilder pageIdsBuilder = new StringBuilder();
        int size = pageIds.size();
        for (int i = 0; i < size; i++) {
            pageIdsBuilder.append(pageIds.get(i));
            if (i < size - 1) {
                pageIdsBuilder.append(",");
            }
        }

        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg, Object... obj) {
                switch (what) {
                    case 0:
                        dispatchFail(callback, what, String.valueOf(msg));
                        break;
                    case 5:
                        String response = String.valueOf(msg);
                        LOG.E(TAG, response);
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            int code = rootObj.optInt("code", -1);
                            if (code != 0) {
                                dispatchFail(callback, code, rootObj.optString("msg"));
                            } else {
                                JSONObject bodyObj = rootObj.optJSONObject("body");
                                BookShelfPage shelfPage = new BookShelfPage();
                                shelfPage.setPage(page);
                                shelfPage.setTotal(totalIds);
                                // Ceiling division: 45 ids give 2 full pages plus 1 partial, so 3
                                // pages; 40 ids give exactly 2.
                                shelfPage.setTotalPages(totalIds / 20 + (totalIds % 20 > 0 ? 1 : 0));
                                List<BookshelfEntry> list = new ArrayList<>();
                                for (int i = 0, count = pageIds.size(); i < count; i++) {
                                    String bookId = pageIds.get(i);
                                    // Ids the server did not return are skipped, so a page can
                                    // hold fewer than 20 entries.
                                    if (!bodyObj.has(bookId)) {
                                        continue;
                                    }
                                    String bookEntryStr = bodyObj.optString(bookId);
                                    BookshelfEntry entry = JSON.parseObject(bookEntryStr, BookshelfEntry.class);
                                    // 未订阅列表中的条目类型
                                    entry.itemType = 2;
                                    list.add(entry);

                                    // Only the first id of page 1 is marked; if that id was
                                    // skipped above, no entry on the page gets the mark.
                                    if (page == 1 && i == 0) {
                                        entry.isFirst = true;
                                    }

                                    // When the details carry no book id, the requested id is
                                    // parsed instead (0 if it is not numeric). Local shelf data
                                    // then fills the name, author, progress, alias, flag and extra
                                    // data.
                                    if (entry.getBookId() == 0) {
                                        int alias = 0;
                                        try {
                                            alias = Integer.parseInt(bookId);
                                        } catch (Exception e) {
                                        }
                                        entry.setBookId(alias);
                                        BookShelfBook bookShelfBook = BookshelfSyncManager.getInstance().findBookById(alias);
                                        if (bookShelfBook != null) {
                                            entry.setBookName(bookShelfBook.bookName);
                                            entry.setAuthor(bookShelfBook.author);
                                            entry.setReadProgress(bookShelfBook.readProgress);
                                            entry.setBookAlias(bookShelfBook.bookAlias);
                                            entry.setFlag(bookShelfBook.isFlagged() ? "Y" : "N");
                                            // An Extra is created first so setData always has a
                                            // target.
                                            if (entry.getExtra() == null) {
                                                entry.setExtra(new BookshelfEntry.Extra());
                                            }

                                            entry.getExtra().setData(bookShelfBook.extraJson);
                                        }
                                    }
                                }
                                shelfPage.setList(list);
                                dispatchSuccess(callback, shelfPage);
                            }
                        } catch (JSONException e) {
                            dispatchFail(callback, -1, e.getMessage());
                        }
                        break;
                }
            }
        };

        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);

        // This page's ids are sent comma-joined as the bookIds query parameter.
        map.put("bookIds", pageIdsBuilder.toString());
        String url = URL.URL_UNSUBSCRIBED_LIST + UrlBuilder.buildQuery(map, "");
        PluginRely.getUrlString(false, url, listener, null);
    }

    //获取未订阅的列表
    private void loadUnsubscribedFilter(final int page, final BookListCallback<BookShelfPage> callback) {
        // The shelf ids are read lazily on the first call and then kept.
        if (subscribedIds == null) {
            subscribedIds = BookshelfSyncManager.getInstance().getShelfBookIds();
        }
        // An empty shelf yields an immediate success with an empty page carrying only its number;
        // no request is made and unsubscribedIds stays null.
        if (subscribedIds.size() == 0) {
            BookShelfPage bookShelfPage = new BookShelfPage();
            bookShelfPage.setPage(page);
            dispatchSuccess(callback, bookShelfPage);
            return;
        }

        // The joined id string is built only once and reused on later filter calls.
        if (TextUtils.isEmpty(bookIdsParam)) {
            StringBuilder builder = new StringBuilder();
            int size = subscribedIds.size();
            for (int i = 0; i < size; i++) {
                builder.append(subscribedIds.get(i));
                if (i < size - 1) {
                    builder.append(",");
                }
            }
            bookIdsParam = builder.toString();
        }

        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg, Object... obj) {
                switch (what) {
                    case 0:
                        dispatchFail(callback, what, String.valueOf(msg));
                        break;
                    case 5:
                        String response = String.valueOf(msg);
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            int code = rootObj.optInt("code", -1);
                            if (code != 0) {
                                dispatchFail(callback, code, rootObj.optString("msg"));
                            } else {
                                // The body is an array of ids; each element is read as a string.
                                JSONArray array = rootObj.optJSONArray("body");
                                List<String> ids = new ArrayList<>();
                                int size = array.length();
                                for (int i = 0; i < size; i++) {
                                    ids.add(array.optString(i));
                                }
                                // Caching the ids first means the following loadUnsubscribedPage
                                // call takes the slicing branch instead of filtering again.
                                unsubscribedIds = ids;
                                loadUnsubscribedPage(page, callback);
                            }
                        } catch (JSONException e) {
                            dispatchFail(callback, -1, e.getMessage());
                        }
                        break;
                }
            }
        };
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(urlParams);
        String url = URL.URL_UNSUBSCRIBE_BOOKS_FILTER + UrlBuilder.buildQuery(urlParams, "");
        try {
            // The shelf ids go in the POST body as a bookIds form field.
            PluginRely.postUrlString(false, url, listener, null, "bookIds=" + bookIdsParam);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts onResult to the UI thread; a null callback is ignored. The subscription calls use it
     * for failures, so the caller still gets the affected data with the code and message.
     */
    private <D> void dispatchResult(final ResultCallback<D> callback, final D data, final int code, final String message) {
        if (callback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(data, code, message);
                }
            });
        }
    }

    /**
     * Posts onFail to the UI thread; does nothing when callback is null.
     */
    private void dispatchFail(final FailCallback callback, final int code, final String message) {
        if (callback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(code, message);
                }
            });
        }
    }

    /**
     * Posts onSuccess to the UI thread; does nothing when callback is null.
     */
    private <D> void dispatchSuccess(final SuccessCallback<D> callback, final D data) {
        if (callback != null) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        }
    }

    /**
     * 抓取已订阅或者未订阅的列表
     *
     * @param type     为0的时候为抓取已订阅的列表，其它值为未订阅的列表
     */
    public void fetchPage(int type, int page, BookListCallback<BookShelfPage> callback) {
        // Only 0 selects the subscribed list; any other value selects the unsubscribed list.
        if (type == 0) {
            //获取已订阅
            loadSubscribedPage(page, callback);
        } else {
            //获取未订阅
            if (page == 1) {
                // Clearing the cache on page 1 forces a fresh filter request, but subscribedIds
                // and bookIdsParam are kept, so that request sends the ids read the first time.
                unsubscribedIds = null;
            }
            loadUnsubscribedPage(page, callback);
        }
    }

    /**
     * 订阅一本书
     */
    public void subscribe(final int bookId, final FullCallback<Integer> callback) {
        // Failures report through onResult with bookId, code and message; success reports through
        // onSuccess with bookId.
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg, Object... obj) {
                switch (what) {
                    case 0:
                        dispatchResult(callback, bookId, what, String.valueOf(msg));
                        break;
                    case 5:
                        String response = String.valueOf(msg);
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            int code = rootObj.optInt("code", -1);
                            if (code != 0) {
                                dispatchResult(callback, bookId, code, rootObj.optString("msg"));
                            } else {
                                dispatchSuccess(callback, bookId);
                            }
                        } catch (JSONException e) {
                            dispatchResult(callback, bookId, -1, e.getMessage());
                        }
                        break;
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        String url = URL.URL_SUBSCRIBE + UrlBuilder.buildQuery(map, "");
        // Builds a body such as books=[{"bookId":42}] for a single book.
        StringBuilder builder = new StringBuilder();
        builder.append("books=[");
        builder.append("{");
        builder.append("\"bookId\":");
        builder.append(bookId);
        builder.append("}");
        builder.append("]");
        try {
            PluginRely.postUrlString(false, url, listener, null, builder.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 全部订阅
     */
    public void subscribeAll(final FullCallback<List<String>> callback) {
        // Without a loaded unsubscribed list the method returns and the callback is not invoked.
        if (unsubscribedIds == null) {
            return;
        }
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg, Object... obj) {
                switch (what) {
                    case 0:
                        // The field is read when the reply arrives, so the callback gets whatever
                        // list the field holds at that moment.
                        dispatchResult(callback, unsubscribedIds, what, String.valueOf(msg));
                        break;
                    case 5:
                        String response = String.valueOf(msg);
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            int code = rootObj.optInt("code", -1);
                            if (code != 0) {
                                dispatchResult(callback, unsubscribedIds, code, rootObj.optString("msg"));
                            } else {
                                dispatchSuccess(callback, unsubscribedIds);
                            }
                        } catch (JSONException e) {
                            dispatchResult(callback, unsubscribedIds, -1, e.getMessage());
                        }
                        break;
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        String url = URL.URL_SUBSCRIBE + UrlBuilder.buildQuery(map, "");
        StringBuilder builder = new StringBuilder();
        builder.append("books=[");
        // Ids are appended unquoted; for ids "5" and "9" the body becomes
        // books=[{"bookId":5},{"bookId":9}].
        for (int i = 0, size = unsubscribedIds.size(); i < size; i++) {
            builder.append("{");
            builder.append("\"bookId\":");
            builder.append(unsubscribedIds.get(i));
            builder.append("}");
            builder.append(i == size - 1 ? "]" : ",");
        }
        try {
            PluginRely.postUrlString(false, url, listener, null, builder.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unsubscribes one book by sending its id as the bookIds query parameter of a GET; outcomes
     * are reported as in subscribe.
     */
    public void unsubscribe(final int bookId, final FullCallback<Integer> callback) {
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg, Object... obj) {
                switch (what) {
                    case 0:
                        dispatchResult(callback, bookId, what, String.valueOf(msg));
                        break;
                    case 5:
                        String response = String.valueOf(msg);
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            int code = rootObj.optInt("code", -1);
                            if (code != 0) {
                                dispatchResult(callback, bookId, code, rootObj.optString("msg"));
                            } else {
                                dispatchSuccess(callback, bookId);
                            }
                        } catch (JSONException e) {
                            dispatchResult(callback, bookId, -1, e.getMessage());
                        }
                        break;
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);

        map.put("bookIds", String.valueOf(bookId));

        String url = URL.URL_UNSUBSCRIBE + UrlBuilder.buildQuery(map, "");
        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * 全部取消
     */
    public void unsubscribeAll(final BookListCallback<Void> callback) {
        // Success carries null because the callback's data type is Void.
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        String url = PluginRely.appendURLParam(PluginRely.appendURLParam(URL.URL_UNSUBSCRIBE_ALL + UrlBuilder.buildQuery(map, "usr")));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg, Object... obj) {
                switch (what) {
                    case 0:
                        dispatchFail(callback, what, String.valueOf(msg));
                        break;
                    case 5:
                        String response = String.valueOf(msg);
                        try {
                            JSONObject rootObj = new JSONObject(response);
                            int code = rootObj.optInt("code", -1);
                            if (code != 0) {
                                dispatchFail(callback, code, rootObj.optString("msg"));
                            } else {
                                dispatchSuccess(callback, null);
                            }
                        } catch (JSONException e) {
                            dispatchFail(callback, -1, e.getMessage());
                        }
                        break;
                }
            }
        }, null);
    }

    /**
     * Receives a code and message when a request fails.
     */
    public interface FailCallback {
        void onFail(int code, String message);
    }

    /**
     * Receives the parsed data on success.
     */
    public interface SuccessCallback<D> {
        void onSuccess(D data);
    }

    /**
     * Receives the affected data together with a failure code and message.
     */
    public interface ResultCallback<D> {
        void onResult(D data, int code, String message);
    }

    /**
     * Combines failure and success callbacks for list loads and unsubscribeAll.
     */
    public interface BookListCallback<D> extends FailCallback, SuccessCallback<D> {
    }

    /**
     * Combines result and success callbacks for subscription changes, where a failure still
     * carries the affected ids.
     */
    public interface FullCallback<D> extends ResultCallback<D>, SuccessCallback<D> {
    }
}
