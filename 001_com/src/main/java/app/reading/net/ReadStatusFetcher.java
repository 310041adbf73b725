/*
 * Asks the server whether the given book counts as a first read and reports the boolean through
 * FirstReadCallback. A requesting flag makes fetchFirstRead ignore calls while a request is in
 * flight. Every exit path clears the flag, either through notifyFail or notifySuccess or directly
 * on the no-network path. Server results are posted to the main thread, but the no-network failure
 * calls onFail directly on the caller's thread.
 */
package app.reading.net;

import android.text.TextUtils;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

public class ReadStatusFetcher {
    private static final String TAG = "ReadStatusFetcher";
    public interface FirstReadCallback {
        void onSuccess(boolean isFirstRead);

        void onFail();
    }

    /**
     * When set, fetchFirstRead returns at once, and the dropped call never receives any callback.
     */
    private boolean requesting;

    /**
     * The flag is cleared before the post, so a new fetch can start even before onFail has run on
     * the main thread.
     */
    private void notifyFail(final FirstReadCallback callback) {
        requesting = false;
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    LOG.E("isFirstDayRead", "请求失败--走本地判断");
                    callback.onFail();
                }
            }
        });
    }

    private void notifySuccess(final FirstReadCallback callback, final boolean isFirstRead) {
        requesting = false;
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    LOG.E("isFirstDayRead", "请求成功--用服务端给到的值：" + isFirstRead);
                    callback.onSuccess(isFirstRead);
                }
            }
        });
    }

    public void fetchFirstRead(String bookId, final FirstReadCallback callback) {
        if (requesting) {
            return;
        }
        requesting = true;
        // A network type of -1 counts as offline; the flag is reset here because notifyFail is
        // bypassed.
        if (Device.getNetType() == -1) {
            requesting = false;
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object arg2) {
                // 0: 请求出错
                if (what == 0) {
                    notifyFail(callback);
                }
                // 5: 请求成功
                if (what == 5) {
                    try {
                        // A null, non-String or empty payload is treated as a failed request
                        // rather than parsed.
                        if (arg2 == null || !(arg2 instanceof String) || TextUtils.isEmpty(arg2.toString())) {
                            notifyFail(callback);
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(arg2.toString());
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            JSONObject body = jsonObject.optJSONObject("body");
                            if (body == null) {
                                notifyFail(callback);
                                return;
                            }
                            // A body without a firstRead key gives false, and that is reported as
                            // a successful result rather than a failure.
                            boolean isF = body.optBoolean("firstRead");
                            notifySuccess(callback, isF);
                        } else {
                            notifyFail(callback);
                        }
                    } catch (Exception e) {
                        notifyFail(callback);
                    }
                }
            }
        });
        // The bookId is appended directly to the endpoint path before the common URL parameters
        // are added.
        String url = URL.URL_GET_BOOK_READ_STATUS + bookId;
        url = URL.appendURLParam(url);
        httpChannel.getUrlString(url);
    }
}
