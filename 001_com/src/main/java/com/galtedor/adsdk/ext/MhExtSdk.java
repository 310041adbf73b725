package com.galtedor.adsdk.ext;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galtedor.adsdk.ext.callback.ImageLoadListener;
import com.galtedor.adsdk.comm.LogUtil;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Shared state and helpers of the third-party ad adapters: the application and its top activity,
 * whether the third-party SDKs may use their extended settings, logging, and small view helpers.
 */
public final class MhExtSdk {
    /**
     * Volatile because these are set and read from different threads.
     */
    private static volatile Application application;
    private static volatile boolean extSdkInitPermissions;
    /**
     * Weak so this static field does not keep a destroyed activity in memory. The reference is
     * replaced whole, never changed in place.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    private MhExtSdk() {
    }

    /** Keeps the application and follows which activity is on top. */
    public static void init(Application app) {
        // Only the first non-null application is kept. Later calls do nothing, so the lifecycle
        // callbacks are registered once.
        if (app == null || application != null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // The last activity resumed counts as the top one. A pause or stop does not clear
                // it, so it may already be in the background.
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Cleared only when the destroyed activity is the one held, so destroying an
                // activity underneath does not lose the top.
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public static Application getApplication() {
        return application;
    }

    /** The resumed activity on top, or null. */
    public static Activity getCurrentTopActivity() {
        // Null before init, after the held activity is destroyed, or once it has been collected.
        return topActivity.get();
    }

    /** Whether the third-party SDKs may apply their extended (device data) settings; off unless the host allows it. */
    public static boolean isExtSdkInitPermissions() {
        return extSdkInitPermissions;
    }

    public static void setExtSdkInitPermissions(boolean allowed) {
        extSdkInitPermissions = allowed;
    }

    public static void logi(String tag, String msg) {
        LogUtil.info(tag, msg);
    }

    /** MD5 hex of {@code text} ("" for null). */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Hashed as UTF-8, so the same string gives the same hex on every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x keeps each byte's leading zero, so 0x0a gives "0a", not "a". The 16-byte
                // digest gives 32 lowercase hex chars.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // A failure also gives "", so callers cannot tell it apart from null input.
            Log.w("MhExtSdk", "md5", e);
            return "";
        }
    }

    /** The plain container an adapter puts its views in when its SDK has no container of its own. */
    public static FrameLayout getMhFrameLayout(Context context) {
        return new FrameLayout(context);
    }

    /**
     * Loads {@code url} into {@code view}, setting the view's height to keep the image's aspect
     * ratio at the view's width; the listener is told once the image is in.
     */
    public static void executeImageLoadAutoFitTask(String url, final ImageView view, final ImageLoadListener listener) {
        // With no view, nothing loads and the listener is never told.
        if (view == null) {
            return;
        }
        Glide.with(view).load(url).into(new CustomViewTarget<ImageView, Drawable>(view) {
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                view.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load only logs; the listener hears nothing.
                LogUtil.w("MhExtSdk", "image failed: " + url);
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                int width = view.getWidth();
                int w = resource.getIntrinsicWidth();
                int h = resource.getIntrinsicHeight();
                // Skips the resize when the view is not laid out yet (width 0) or the image has no
                // intrinsic size. The image is still set.
                if (width > 0 && w > 0 && h > 0 && view.getLayoutParams() != null) {
                    // Keeps the image's ratio at the view's width. A 1080 px view and a 600×300
                    // image give 1080 × 300 / 600 = 540.
                    view.getLayoutParams().height = width * h / w;
                    view.requestLayout();
                }
                view.setImageDrawable(resource);
                // Told only after the drawable is in the view.
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }
}
