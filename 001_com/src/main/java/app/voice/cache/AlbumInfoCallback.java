/*
 * Handles the HTTP response to an album-info request from VoiceCache.loadAlbumInfo. On failure it
 * reports an error to the listener. On a response it pulls out the commonInfo object, adds the
 * current time and the album type, saves it through VoiceCache.updateAlbumInfoAsync and passes the
 * result to AlbumInfoNotifier. Every listener call is posted to the application's main handler, so
 * the listener runs on the main thread rather than on the network callback.
 */
package app.voice.cache;

import android.accounts.NetworkErrorException;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class AlbumInfoCallback implements OnHttpEventListener {
    /**
     * AlbumInfoNotifier reads type, albumId and listener from this instance; path is the cache
     * file that receives the album info.
     */
    final int albumId;
    final int type;
    final String path;
    final PluginRely.OnLoadBookInfoListener listener;


    AlbumInfoCallback(int type, String path, PluginRely.OnLoadBookInfoListener listener,int albumId) {
        this.type = type;
        this.path = path;
        this.listener = listener;
        this.albumId = albumId;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
        // Event 0 is treated as failure and event 5 as a string response; codes 1 to 4 and any
        // other code return without a callback.
        switch (eventType) {
            case 0:
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // A net type of -1 means offline, which selects a
                            // NetworkErrorException so the listener can tell a missing connection
                            // from a failed request.
                            if (PluginRely.getNetType() == -1) {
                                listener.onError(new NetworkErrorException("请检查网络连接是否正常"));
                            } else {
                                listener.onError(new Exception("专辑信息请求错误"));
                            }
                        }
                    }
                });
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                return;
            case 5:
                String body;
                try {
                    body = (String) data;
                    JSONObject resultObj = new JSONObject(body);
                    // If body, detail or commonInfo is absent, optJSONObject returns null and the
                    // next call throws; the catch below turns that into onError.
                    JSONObject tingObj = resultObj.optJSONObject("body");
                    JSONObject detailObj = tingObj.optJSONObject("detail");
                    JSONObject commonObj = detailObj.optJSONObject("commonInfo");
                    // JSONObject.put returns the same object, so this adds timeStamp in place as
                    // the local fetch time in milliseconds.
                    commonObj = commonObj.put("timeStamp", System.currentTimeMillis());
                    body = commonObj.toString();
                    // Only commonInfo survives: it is reserialized, reparsed and given mAlbumType,
                    // so the JSON that is cached and delivered is commonInfo plus timeStamp and
                    // mAlbumType.
                    JSONObject newCommonObj = new JSONObject(body);
                    newCommonObj.put("mAlbumType", type);
                    body = newCommonObj.toString();
                    // The file write runs on its own thread, and the listener gets this body right
                    // away; the saved file may keep the older timeStamp already on disk.
                    VoiceCache.updateAlbumInfoAsync(path, body);
                    final String infoStr = body;
                    IreaderApplication.getInstance().getMainHandler().post(new AlbumInfoNotifier(this,infoStr));
                    return;
                } catch (final Exception e) {
                    e.printStackTrace();
                    IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    });
                    return;
                }
        }
    }
}
