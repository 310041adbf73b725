/*
 * Fetches a short tag string from the open-VIP-tag endpoint and hands it to a callback on the UI
 * thread, with an empty string standing for no network, a failed request or a reply without a tag.
 * Each requestVipTag call cancels any channel still open and starts a new one, and cancel does the
 * same without starting a request.
 */
package app.privilege;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VipTagLoader {

    /**
     * The only channel in use; replaced on each request and set to null by cancel.
     */
    private HttpChannel channel;

    public interface TagCallback {
        void onResult(String tag);
    }

    public void requestVipTag(final TagCallback callback) {
        // With no network the callback gets an empty tag and no request is made.
        boolean netInvalid = NetUtil2.isNetInvalid();
        if (netInvalid) {
            notifyResult("", callback);
            return;
        }

        // Cancels a request still in flight and drops the channel so the new request gets its own
        // listener.
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
        {
            if (channel == null) {
                channel = new HttpChannel();
                channel.setOnHttpEventListener(new OnHttpEventListener() {
                    @Override
                    public void onHttpEvent(AbsHttpChannel httpChannel, int event, Object msg) {
                        {
                            switch (event) {
                                // Event 0 is handled as a failed request and gives an empty tag.
                                case 0:
                                    notifyResult("", callback);
                                    break;
                                case 5:
                                    String result = (String) msg;
                                    // The tag is delivered only when the reply parses, code is 0,
                                    // body exists and tag is non-empty; every other path,
                                    // including a JSON error, falls through to the empty result
                                    // below.
                                    if (!StringUtil.isEmptyNull(result)) {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            int code = json.optInt("code");
                                            if (code == 0) {
                                                JSONObject body = json.optJSONObject("body");
                                                String tag = body != null ? body.optString("tag") : "";
                                                if (!TextUtils.isEmpty(tag)) {
                                                    notifyResult(tag, callback);
                                                    return;
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    notifyResult("", callback);
                            }
                        }
                    }
                });
            }
            // The URL gets the common params without a signature, unlike the privilege fetch.
            String url_mine = URL.appendURLParamNoSign(URL.URL_GET_OPEN_VIP_TAG);
            channel.getUrlString(url_mine);
        }
    }


    private void notifyResult(final String tag, final TagCallback callback) {
        // Results always reach the callback on the UI thread, the immediate no-network case
        // included.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onResult(tag);
                }
            }
        });
    }


    public void cancel() {
        // Leaves channel null, so the next requestVipTag skips its cancel step and builds a fresh
        // channel.
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
    }

}
