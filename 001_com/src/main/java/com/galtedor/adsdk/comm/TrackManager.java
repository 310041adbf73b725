package com.galtedor.adsdk.comm;

import com.galtedor.adsdk.base.TrackEvent;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Calls the tracking links of ad events, each once, without waiting for the answers. */
public final class TrackManager {
    private static final String TAG = "galtedor_track";
    private static final TrackManager INSTANCE = new TrackManager();
    /**
     * One client is shared by all events, so connections and threads are reused. Each call gives
     * up after 10 s to connect or to read.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    private TrackManager() {
    }

    public static TrackManager getInstance() {
        return INSTANCE;
    }

    public void report(TrackEvent event) {
        if (event == null) {
            return;
        }
        // Each url is called once, with no retry on failure, and one url failing does not stop the
        // rest.
        for (final String url : event.urls) {
            try {
                // enqueue runs the call on OkHttp's threads, so report returns at once.
                client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtil.w(TAG, "track fail " + url);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The body is not read. Closing the response releases its connection.
                        response.close();
                    }
                });
            } catch (Exception e) {
                // A url the request builder rejects throws here. It is logged, and the loop goes
                // on to the next url.
                LogUtil.e(TAG, "track " + url, e);
            }
        }
    }
}
