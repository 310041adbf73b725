/*
 * Loads the user's account info for the mine tab by replaying a cached JSON response and then
 * requesting a fresh one over HTTP, handing each parsed result to a FetchCallback. fetch() sets a
 * flag that blocks overlapping requests until onHttpEvent reports a failure or a response. A fresh
 * response that parses is written to a cache file on a background thread. Cache parse errors are
 * dropped silently, so only network results reach onFail.
 */
package app.mine;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.mine.model.UserAccountInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MineDataFetcher implements OnHttpEventListener {
    private static final String LOG_TAG = "MineDataFetcher";
    private HttpChannel channel;
    private FetchCallback callback;
    /**
     * Set by fetch and cleared on event 0, on event 5 or on an encoding failure; while it is true,
     * further fetch calls return at once.
     */
    private boolean fetching;
    /**
     * Static, so cache writes from every instance are serialized against each other.
     */
    private static Object fileLock = new Object();

    public MineDataFetcher(FetchCallback callback) {
        this.callback = callback;
    }

    /**
     * The file name is the hashCode of the converted tab URL, so every fetch reuses one file.
     */
    private String getCachePath() {
        return PATH.getCacheDir() + URL.toConversion(URL.appendURLParamNoSign(MineUrls.MINE_TAB_URL)).hashCode();
    }

    private boolean parseResponse(String json, boolean isCache) {
        LOG.D(LOG_TAG, "parseResponse json  " + json);
        try {
            UserAccountInfo info = new UserAccountInfo(json);
            // Called before caching, so one fetch can reach onSuccess twice: once from the cache,
            // once from the network.
            callback.onSuccess(info);
            if (!isCache) {
                saveCache(getCachePath(), json);
            }
            return true;
        } catch (JSONException | JSONCodeException e) {
            e.printStackTrace();
            // A corrupt cache does not report failure, because the network request still follows.
            if (!isCache) {
                callback.onFail(e);
            }
            return false;
        }
    }

    private void saveCache(final String path, final String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (fileLock) {
                    FILE.createDirWithFile(path);
                    FILE.writeFile(json.getBytes(), path);
                }
            }
        }).start();
    }

    public void loadCache() {
        String json = FILE.read(getCachePath());
        // A missing or empty cache file fires no callback.
        if (!TextUtils.isEmpty(json)) {
            parseResponse(json, true);
        }
    }

    public void fetch() {
        if (fetching) {
            return;
        }
        fetching = true;
        Map<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());

        BaseAccountHandler.signWithAccount(param);

        String paramStr = Util.getUrledParamStr(param);
        channel = new HttpChannel();
        channel.setOnHttpEventListener(this);
        try {
            // Runs synchronously, so cached data reaches the callback before the request starts.
            loadCache();
            channel.getUrlString(URL.appendURLParamNoSign(MineUrls.MINE_TAB_URL), paramStr.getBytes("UTF-8"));
            LOG.D(LOG_TAG, "fetch param:" + paramStr);
        } catch (UnsupportedEncodingException e) {
            fetching = false;
            e.printStackTrace();
            callback.onFail(e);
        }
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
        // Event 0 is treated as a network failure, and on event 5 obj is cast to the response body
        // String; any other event leaves fetching set.
        switch (event) {
            case 0:
                fetching = false;
                callback.onFail(new NetworkErrorException());
                break;
            case 5:
                fetching = false;
                parseResponse((String) obj, false);
                break;
            default:
                break;
        }
    }

    public interface FetchCallback {
        void onSuccess(UserAccountInfo info);

        void onFail(Exception e);
    }
}
