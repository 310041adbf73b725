/*
 * Fetches the shelf album list at most once per day. loadAlbums signs a request with the user
 * name, and either a same-day cached response or a fresh network response is parsed by parseAlbums
 * into ShelfAlbum items and handed to the listener. The loading flag blocks overlapping requests.
 * The loaded flag, together with a stored date, skips requests after a success today, and
 * resetCache clears both.
 */
package app.bookshelf;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.bean.ShelfAlbum;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import app.privilege.PrivilegeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载书架专辑数据，当天已加载过则不再请求
 */
public class ShelfAlbumLoader {

    private PrivilegeCallback listener;

    /**
     * Set while a request is outstanding and cleared by both notify methods, so until a callback
     * arrives every later loadAlbums call returns at once.
     */
    private boolean loading;
    /**
     * True after any success in this instance, whether from cache or network; combined with a
     * stored date of today it makes loadAlbums return early.
     */
    private boolean loaded;

    public ShelfAlbumLoader(PrivilegeCallback<ArrayList<IMultiData>> listener) {
        this.listener = listener;
    }

    private void notifyFailed(int code, String message) {
        loading = false;
        if (listener != null) {
            listener.onFailed(code, message);
        }
    }

    private void notifySuccess(List<IMultiData> result) {
        loading = false;
        loaded = true;
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * Expects a top-level "books" array and returns null for empty input, a missing array or any
     * exception. An element without an "ext" object also ends in null, since ext is dereferenced
     * before any check.
     */
    private List<IMultiData> parseAlbums(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                JSONArray array = json.optJSONArray("books");
                if (array != null) {
                    List<IMultiData> result = new ArrayList<IMultiData>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = (JSONObject) array.opt(i);
                        ShelfAlbum album = new ShelfAlbum();
                        album.id = o.optString("id");
                        album.name = o.optString("name");
                        album.pic = o.optString("pic");
                        album.category = o.optString("subCategory");
                        JSONObject ext = o.optJSONObject("ext");
                        album.ext.a = ext.optString("a");
                        album.ext.b = ext.optString("b");

                        result.add(album);
                    }
                    return result;
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        return null;
    }

    /**
     * Clears both the in-memory flag and the stored date, so the next loadAlbums neither returns
     * early nor accepts cached data.
     */
    public void resetCache() {
        loaded = false;
        SPHelperTemp.getInstance().setInt("shelfAlbumDate", 0);
    }

    public void loadAlbums() {
        if (loading) {
            return;
        }
        // 当天已成功加载过则不再请求
        final boolean isToday = Util.isToday(SPHelperTemp.getInstance().getInt("shelfAlbumDate", 0));
        if (isToday && loaded) {
            return;
        }
        loading = true;
        Map<String, String> params = new HashMap<>(1);
        params.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.signParams(params);
        // The query is "source=bookshelf&" followed by the signed parameters, including usr, in
        // the order Util sorts them.
        String url = URL.URL_SHELF_ALBUM + "source=" + "bookshelf" + "&" + Util.getSortedParamStr(params);
        url = PluginRely.appendURLParam(url);
        LOG.I("GZGZ_shelfAlbum", "请求链接为:" + url);
        PluginRely.getUrlString(HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType(), url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object obj, Object... objs) {
                switch (what) {
                    case 0:
                        notifyFailed(-1, APP.getString(R.string.tip_internet_error));
                        break;
                    // Data received. A nonzero code goes to the listener with the server message.
                    // Malformed JSON is printed and reported like a network error, so later calls
                    // can retry.
                    case 5:
                        try {
                            JSONObject json = new JSONObject(String.valueOf(obj));
                            int code = json.getInt("code");
                            String message = json.optString("msg");
                            String body = json.optString("body");
                            if (code == 0) {
                                LOG.I("GZGZ_shelfAlbum", "缓存无效，请求数据成功");
                                // The date is stored before parsing, so a body that parses to null
                                // still counts as today's success: notifySuccess receives null and
                                // sets loaded.
                                SPHelperTemp.getInstance().setInt("shelfAlbumDate", Util.getCurrDate());
                                notifySuccess(parseAlbums(body));
                            } else {
                                notifyFailed(code, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyFailed(-1, APP.getString(R.string.tip_internet_error));
                        }
                        break;
                }
            }

        }, new PluginRely.IPluginHttpCacheListener() {
            @Override
            public <T> boolean isCacheAvailable(String jsonStr, Object... objects) {
                // 只使用当天的缓存
                if (isToday) {
                    // The cached string is parsed as the album object itself, with a top-level
                    // "books" array, whereas the network path parses only the "body" field of the
                    // response.
                    List<IMultiData> datas = parseAlbums(jsonStr);
                    if (datas != null) {
                        notifySuccess(datas);
                        LOG.I("GZGZ_shelfAlbum", "缓存有效，使用缓存数据");
                        return true;
                    }
                }
                return false;
            }
        });
    }

}
