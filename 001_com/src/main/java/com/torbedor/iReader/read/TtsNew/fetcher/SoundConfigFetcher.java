package com.torbedor.iReader.read.TtsNew.fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.SoundConfigBean;

import org.json.JSONObject;

/** Loads the user's listening config for a book (today's listening coins, listening time). */
public class SoundConfigFetcher {

    public interface IConfigListener {
        void onSuccess(SoundConfigBean bean);

        void onFailure();
    }

    /** Endpoint of the listening config; assumed next to the other TTS endpoints of URL. */
    private static final String PATH = "/api/tts/sound/config";

    private final IConfigListener listener;
    /**
     * A call while one request is pending is ignored, not queued. It is cleared only on event 5 or
     * 0, so a request that never ends blocks later calls.
     */
    private boolean fetching;

    public SoundConfigFetcher(IConfigListener listener) {
        this.listener = listener;
    }

    public void fetcherConfig(String bookId, String bookType) {
        if (fetching) {
            return;
        }
        fetching = true;
        // bookId and bookType go into the query as given, without encoding.
        String url = URL.URL_BASE_PHP + PATH + "?bookId=" + bookId + "&type=" + bookType;
        PluginRely.getUrlString(true, false, PluginRely.appendURLParamAndBoxId(url), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... extras) {
                // 5 is the response and 0 a failure; other events are progress and leave fetching
                // set.
                if (event != 5 && event != 0) {
                    return;
                }
                fetching = false;
                SoundConfigBean bean = null;
                if (event == 5 && data != null) {
                    try {
                        JSONObject root = new JSONObject(String.valueOf(data));
                        // A non-zero code, a parse error or a null bean from parse all end in
                        // onFailure.
                        if (root.optInt("code", -1) == 0) {
                            bean = SoundConfigBean.parse(root.optJSONObject("body"));
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (listener == null) {
                    return;
                }
                if (bean != null) {
                    listener.onSuccess(bean);
                } else {
                    listener.onFailure();
                }
            }
        }, null);
    }
}
