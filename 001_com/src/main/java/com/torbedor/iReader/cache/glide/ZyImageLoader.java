package com.torbedor.iReader.cache.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Network and file images through Glide. Sizes of 0 mean the image's own size; RGB_565 asks for
 * the smaller decoding. Listeners are answered on the main thread.
 */
public class ZyImageLoader {

    /**
     * volatile so the double-checked lock below never hands another thread a half-built instance.
     */
    private static volatile ZyImageLoader sInstance;
    /**
     * Glide requires into() on the main thread, so requests are started through this handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ZyImageLoader() {
    }

    public static ZyImageLoader getInstance() {
        if (sInstance == null) {
            synchronized (ZyImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ZyImageLoader();
                }
            }
        }
        return sInstance;
    }

    private static Context context() {
        // The application context ties requests to the application's lifecycle, not a caller's
        // screen.
        return APP.getAppContext();
    }

    private static RequestBuilder<Bitmap> request(Context context, String url, int width, int height, Bitmap.Config config) {
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(toModel(url));
        // Both sizes must be positive to resize; one 0 keeps the image's own size.
        if (width > 0 && height > 0) {
            builder = builder.override(width, height);
        }
        // Any other config leaves Glide's default format.
        if (config == Bitmap.Config.RGB_565) {
            builder = builder.format(DecodeFormat.PREFER_RGB_565);
        }
        return builder;
    }

    /** A local path is loaded as a file, anything else as a url. */
    private static Object toModel(String url) {
        // A leading "/" marks an absolute file path, for example "/sdcard/a.jpg" becomes a File.
        // Null stays null.
        if (url != null && url.startsWith("/")) {
            return new File(url);
        }
        return url;
    }

    public void get(final String url, final ZyImageLoaderListener listener, int width, int height) {
        get(url, listener, width, height, Bitmap.Config.ARGB_8888);
    }

    public void get(final String url, final ZyImageLoaderListener listener, int width, int height, Bitmap.Config config) {
        // An empty url is answered at once on the calling thread, before any main-thread post.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onError(new IllegalArgumentException("empty url"), url, null);
            }
            return;
        }
        // Taken here so the posted runnable builds the request with the application context.
        final Context context = context();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    request(context, url, width, height, config).into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (listener != null) {
                                // Glide's cache state is not passed on; fromCache is always false.
                                listener.onResponse(resource, url, false);
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            if (listener != null) {
                                listener.onError(new Exception("load failed: " + url), url, errorDrawable);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
                } catch (Throwable e) {
                    // A failure while starting the request is reported to the listener like a load
                    // failure.
                    LOG.e(e);
                    if (listener != null) {
                        listener.onError(new Exception(e), url, null);
                    }
                }
            }
        });
    }

    public void get(ImageView imageView, String url, int width, int height, Bitmap.Config config) {
        get(imageView, url, width, height, 0, null, config);
    }

    public void get(ImageView imageView, String url, int width, int height, int defaultResId, Drawable defaultDrawable, Bitmap.Config config) {
        if (imageView == null) {
            return;
        }
        // A given drawable wins over defaultResId; a resId of 0 means no default resource.
        Drawable placeholder = defaultDrawable;
        if (placeholder == null && defaultResId != 0) {
            placeholder = imageView.getResources().getDrawable(defaultResId);
        }
        if (TextUtils.isEmpty(url)) {
            // With no url the placeholder is shown; a null placeholder clears the view.
            imageView.setImageDrawable(placeholder);
            return;
        }
        try {
            // The placeholder is also the error image, so a failed load looks like no image.
            request(imageView.getContext(), url, width, height, config)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(imageView);
        } catch (Throwable e) {
            LOG.e(e);
            // If the request cannot even be started, the view still shows the placeholder.
            imageView.setImageDrawable(placeholder);
        }
    }

    public void get(final ZyImageTargetView target, final String url, int width, int height, Bitmap.Config config) {
        get(target, url, width, height, 0, null, config);
    }

    /**
     * The default (resource or drawable) is drawn first and again after a failure, with
     * isDrawDefault set.
     */
    public void get(final ZyImageTargetView target, final String url, int width, int height, int defaultResId, Drawable defaultDrawable, Bitmap.Config config) {
        if (target == null) {
            return;
        }
        // Decoded once and reused for the failure case, so a failure does not decode the resource
        // again.
        final Bitmap defaultBitmap = toBitmap(target.getContext(), defaultResId, defaultDrawable);
        // Drawn before the request starts, with the url, so the target can tell which request it
        // belongs to.
        target.setImageBitmap(defaultBitmap, url, true);
        get(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String requestUrl, boolean fromCache) {
                target.setImageBitmap(bitmap, requestUrl, false);
            }

            @Override
            public void onError(Exception e, String requestUrl, Drawable placeholder) {
                // With no default given, this passes a null bitmap flagged as the default.
                target.setImageBitmap(defaultBitmap, requestUrl, true);
            }
        }, width, height, config);
    }

    private static Bitmap toBitmap(Context context, int resId, Drawable drawable) {
        // Only a BitmapDrawable is used directly; any other drawable falls back to decoding resId.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (resId != 0 && context != null) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return null;
    }

    public void downloadImage(String url, String outPath, int width, int height, Bitmap.Config config) {
        downloadImage(url, outPath, null, width, height, config);
    }

    /**
     * Loads the image and writes it to outPath (PNG when it has transparency, JPEG otherwise);
     * the listener then gets the bitmap with outPath as its url.
     */
    public void downloadImage(final String url, final String outPath, final ZyImageLoaderListener listener, int width, int height, Bitmap.Config config) {
        get(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(final Bitmap bitmap, String requestUrl, boolean fromCache) {
                // Compressing and writing the file would block the main thread, so saving runs on
                // its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean saved = save(bitmap, outPath);
                        // The result goes back to the main thread, as for every listener of this
                        // class.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The file is written even when no listener waits for it.
                                if (listener == null) {
                                    return;
                                }
                                if (saved) {
                                    // The saved path, not the source url, is handed on.
                                    listener.onResponse(bitmap, outPath, false);
                                } else {
                                    // A save failure reports the source url, not the path.
                                    listener.onError(new Exception("save failed: " + outPath), url, null);
                                }
                            }
                        });
                    }
                }, "ZyImageLoader-save").start();
            }

            @Override
            public void onError(Exception e, String requestUrl, Drawable placeholder) {
                if (listener != null) {
                    listener.onError(e, requestUrl, placeholder);
                }
            }
        }, width, height, config);
    }

    private static boolean save(Bitmap bitmap, String outPath) {
        // A null bitmap or empty path counts as a failed save.
        if (bitmap == null || TextUtils.isEmpty(outPath)) {
            return false;
        }
        File file = new File(outPath);
        File parent = file.getParentFile();
        // A failed mkdirs is not checked here; the stream below then throws and the save returns
        // false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Images with alpha are kept lossless as PNG; PNG ignores the quality of 100.
            bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return true;
        } catch (Throwable e) {
            LOG.e(e);
            // A half-written file is removed so no truncated image stays at outPath.
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    // Errors on close are ignored; the result has already been decided.
                    out.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
