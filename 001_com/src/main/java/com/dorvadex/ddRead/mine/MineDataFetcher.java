/*
 * Loads MineData for the current account. fetch() first replays any cached response through the
 * callback, then posts the user name and account parameters; onHttpEvent parses the reply. A
 * successful network parse is written back to the cache file on a background thread. The fetching
 * flag drops repeat calls until an HTTP error, a response or an encoding failure clears it. A
 * single fetch can therefore call onSuccess twice: once from cache and once fresh.
 */
package com.dorvadex.ddRead.mine;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.dorvadex.ddRead.model.MineData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountParams;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventSource;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MineDataFetcher implements OnHttpEventListener {

    private static final String TAG = "MineDataFetcher";
    private Callback callback;
    /**
     * True from fetch() until its request ends; a second fetch() in that window returns
     * immediately.
     */
    private boolean fetching;
    private HttpChannel channel;

    /**
     * Static, so cache writes from every instance are serialized.
     */
    private static Object LOCK = new Object();

    public MineDataFetcher(Callback callback) {
        this.callback = callback;
    }

    /**
     * The cache file name is the hash code of the converted request URL, placed under the cache
     * directory.
     */
    private String getCachePath() {
        return PATH.getCacheDir() + URL.toConversion(URL.appendURLParamNoSign(MineUrls
                .MINE_DATA)).hashCode();
    }

    private void saveToFile(final String path, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    FILE.createDirWithFile(path);
                    FILE.writeFile(content.getBytes(), path);
                }
            }
        }).start();
    }

    private boolean parseResponse(String response, boolean fromCache) {
        LOG.D(TAG, "parseResponse json  " + response);
        try {
            MineData mineData = new MineData(response);
            callback.onSuccess(mineData);

            // Cached content is only rewritten from a fresh network response.
            if (!fromCache) {
                saveToFile(getCachePath(), response);
            }
            return true;
        } catch (JSONException | JSONCodeException e) {
            e.printStackTrace();
            // Cache parse failures are silent; only network parse failures reach onError.
            if (!fromCache)
                callback.onError(e);
            return false;
        }
    }

    public void loadCache() {
        String response = FILE.read(getCachePath());
        if (!TextUtils.isEmpty(response))
            parseResponse(response, true);
    }

    public void fetch() {
        if (fetching)
            return;

        fetching = true;

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", Account.getInstance().getUserName());
        AccountParams.addParams(paramMap);
        String param = Util.getUrledParamStr(paramMap);

        channel = new HttpChannel();
        channel.setOnHttpEventListener(this);
        try {
            // The cache is delivered synchronously before the post, so callers see stored data
            // before the network result.
            loadCache();
            channel.post(URL.appendURLParamNoSign(MineUrls.MINE_DATA),
                    param.getBytes("UTF-8"));
            LOG.D(TAG, "fetch param:" + param);
        } catch (UnsupportedEncodingException e) {
            // Clearing the flag here lets a later fetch() retry.
            fetching = false;
            e.printStackTrace();
            callback.onError(e);
        }
    }

    @Override
    public void onHttpEvent(HttpEventSource source, int what, Object arg) {
        switch (what) {
            // connection error
            case 0:
                fetching = false;
                callback.onError(new NetworkErrorException());
                break;

            // response data received
            case 5:
                fetching = false;
                // fetching is already reset, so a parse failure here still allows a new fetch.
                parseResponse(((String) arg), false);
                break;

            default:
                break;
        }
    }

    public interface Callback {
        void onSuccess(MineData mineData);

        void onError(Exception e);
    }
}
