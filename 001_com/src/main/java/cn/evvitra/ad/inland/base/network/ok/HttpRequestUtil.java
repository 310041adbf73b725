package cn.evvitra.ad.inland.base.network.ok;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import cn.evvitra.ad.inland.base.javabean.EvvitraADNetBodyParameter;
import cn.evvitra.ad.inland.base.network.EvvitraHttpNetCallBack;
import cn.evvitra.ad.inland.base.network.ImageCallback;
import cn.evvitra.ad.inland.base.util.EvvitraHandlerUtils;
import cn.evvitra.ad.inland.base.util.config.EvvitraAdBaseError;
import cn.evvitra.ad.inland.base.util.data.EvvitraImageSuccessData;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;
import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's HTTP requests (OkHttp, in the background). Results are handed to the callbacks on the
 * main thread.
 */
public final class HttpRequestUtil {
    /**
     * One shared client, so all requests share its connection pool and threads; the caching client
     * is built from it.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes of disk for cached images.
     */
    private static final long IMAGE_CACHE_BYTES = 20L * 1024 * 1024;
    /**
     * volatile for the double-checked creation in cachingClient().
     */
    private static volatile OkHttpClient cachingClient;

    private HttpRequestUtil() {
    }

    /** GETs the url with the request's signature; the answer's text goes to the callback. */
    public static void getData(String url, String signature, final EvvitraHttpNetCallBack callback) {
        // Created before the request is built, so a url that cannot be parsed still gets a net
        // event with a cost time.
        final EvvitraADNetBodyParameter netBody = new EvvitraADNetBodyParameter(url);
        Request request;
        try {
            // A null signature is sent as an empty header value.
            request = new Request.Builder().url(url).header("signature", signature == null ? "" : signature).get().build();
        } catch (IllegalArgumentException e) {
            // A url OkHttp cannot parse makes url() throw IllegalArgumentException; it ends as
            // NET_ERROR with that message instead of being thrown to the caller.
            fail(callback, new EvvitraAdBaseError(EvvitraAdBaseError.NET_ERROR.getErrorCode(), e.getMessage()), netBody);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogEvvitra.e("HttpRequestUtil getData failed: " + e.getMessage());
                fail(callback, new EvvitraAdBaseError(EvvitraAdBaseError.NET_ERROR.getErrorCode(), e.getMessage()), netBody);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status is kept for failed answers too, so the net event shows it either way.
                netBody.setStatus(response.code());
                try {
                    ResponseBody body = response.body();
                    // The body is read here on the OkHttp thread, not in the posted Runnable,
                    // because finally closes the response right after.
                    final String text = body == null ? null : body.string();
                    if (!response.isSuccessful()) {
                        // A non-2xx answer fails with the HTTP status itself as error code, not
                        // NET_ERROR.
                        fail(callback, new EvvitraAdBaseError(response.code(), response.message()), netBody);
                        return;
                    }
                    // Only the success path finishes here; every failure path is finished inside
                    // fail().
                    netBody.finish();
                    EvvitraHandlerUtils.instant().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(text, netBody);
                            }
                        }
                    });
                } catch (IOException e) {
                    fail(callback, new EvvitraAdBaseError(EvvitraAdBaseError.NET_ERROR.getErrorCode(), e.getMessage()), netBody);
                } finally {
                    // Runs on every path, including the early return, so the connection is always
                    // released.
                    response.close();
                }
            }
        });
    }

    /** Downloads the image and shows it in the view; nothing happens for an empty url. */
    public static void downloadBitmap(ImageView imageView, String url, ImageCallback callback) {
        // Only a weak reference to the view is kept, so a pending download does not keep a closed
        // screen in memory.
        download(CLIENT, new WeakReference<>(imageView), url, callback);
    }

    /** Downloads the image through the SDK's disk cache, so a second show reads it from there. */
    public static void downloadBitmapNeedCache(Context context, String url, ImageCallback callback) {
        // With no view, the image reaches only the callback.
        download(cachingClient(context), new WeakReference<ImageView>(null), url, callback);
    }

    private static OkHttpClient cachingClient(Context context) {
        if (cachingClient == null) {
            synchronized (HttpRequestUtil.class) {
                if (cachingClient == null) {
                    // The application context, because this client lives for the whole process and
                    // must not hold an activity.
                    File dir = new File(context.getApplicationContext().getCacheDir(), "evvitra_image");
                    // Shares the base client's pool and dispatcher; only the disk cache is added.
                    cachingClient = CLIENT.newBuilder().cache(new Cache(dir, IMAGE_CACHE_BYTES)).build();
                }
            }
        }
        return cachingClient;
    }

    private static void download(OkHttpClient client, final WeakReference<ImageView> viewRef, final String url, final ImageCallback callback) {
        // An empty url ends silently: neither callback method is called.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            imageFail(callback, e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                imageFail(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    // Decoding runs on the OkHttp thread; a failed status, a missing body or bytes
                    // BitmapFactory cannot decode all give null.
                    final Bitmap bitmap = response.isSuccessful() && body != null ? BitmapFactory.decodeStream(body.byteStream()) : null;
                    if (bitmap == null) {
                        // The HTTP code goes into the message only; the error code is always
                        // NET_ERROR's.
                        imageFail(callback, "no image: " + response.code());
                        return;
                    }
                    EvvitraHandlerUtils.instant().post(new Runnable() {
                        @Override
                        public void run() {
                            // The view may be gone when the image arrives; the callback still gets
                            // the bitmap.
                            ImageView view = viewRef.get();
                            if (view != null) {
                                view.setImageBitmap(bitmap);
                            }
                            if (callback != null) {
                                callback.onSuccess(new EvvitraImageSuccessData(url, bitmap));
                            }
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(final EvvitraHttpNetCallBack callback, final EvvitraAdBaseError error, final EvvitraADNetBodyParameter netBody) {
        // Failures get a cost time too.
        netBody.finish();
        EvvitraHandlerUtils.instant().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(error, netBody);
                }
            }
        });
    }

    /**
     * Image downloads keep no net event.
     */
    private static void imageFail(final ImageCallback callback, final String message) {
        EvvitraHandlerUtils.instant().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(new EvvitraAdBaseError(EvvitraAdBaseError.NET_ERROR.getErrorCode(), message));
                }
            }
        });
    }
}
