package com.dorvadex.ddRead.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Loads images by URL, through Glide, into views and callbacks:
 * {@code ImageLoader.getInstance().load(url).setTransform(t).into(imageView)}.
 */
public final class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public Request load(String url) {
        return new Request(url);
    }

    /** Fetches the image into the cache without showing it. */
    public void download(String url) {
        Context context = appContext();
        if (context == null || url == null || url.isEmpty()) {
            return;
        }
        // submit() starts the fetch into Glide's cache. The returned future is not kept, so
        // nothing waits for it.
        Glide.with(context).downloadOnly().load(url).submit();
    }

    /** The running application, found without a view to ask. */
    @Nullable
    static Context appContext() {
        try {
            // Reflection on ActivityThread. Any failure yields null, and callers then skip the
            // load.
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Throwable e) {
            return null;
        }
    }

    /** One image load with its settings. */
    public static final class Request {
        private final String url;
        /** 0: decoded to the size of the target; 1: decoded at the image's own size. */
        private int loadMode;
        private boolean gray;
        private Transformation<Bitmap> transform;
        private ImageView.ScaleType scaleType;
        private ImageSize size;

        Request(String url) {
            this.url = url;
        }

        public Request setLoadMode(int loadMode) {
            this.loadMode = loadMode;
            return this;
        }

        public Request setGray(boolean gray) {
            this.gray = gray;
            return this;
        }

        public Request setTransform(Transformation<Bitmap> transform) {
            this.transform = transform;
            return this;
        }

        public Request setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Request resize(ImageSize size) {
            this.size = size;
            return this;
        }

        private RequestBuilder<Bitmap> build(Context context) {
            RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(url);
            // An explicit size with both sides above 0 wins over loadMode. Without one, loadMode 1
            // decodes at full size and any other mode fits the target.
            if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
                builder = builder.override(size.getWidth(), size.getHeight());
            } else if (loadMode == 1) {
                builder = builder.override(Target.SIZE_ORIGINAL);
            }
            // One Glide transformation carries both steps so they run in order: the custom change
            // first, then grey.
            if (transform != null || gray) {
                builder = builder.transform(new GlideTransformation(transform, gray));
            }
            return builder;
        }

        public void into(ImageView view) {
            if (view == null) {
                return;
            }
            if (scaleType != null) {
                view.setScaleType(scaleType);
            }
            // The application context ties the load to the app's lifecycle, so it is not cancelled
            // when the activity stops.
            build(view.getContext().getApplicationContext()).into(view);
        }

        public void into(final ResourceCallback<Bitmap> callback) {
            Context context = appContext();
            if (context == null || callback == null) {
                return;
            }
            // onLoadCleared does nothing, so the callback is not told when Glide clears or reuses
            // the bitmap.
            build(context).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    callback.onResourceReady(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }

        /**
         * Same as the callback form. The target receives the bitmap at the request's size when one
         * is set.
         */
        public void intoTarget(final ImageTarget<Bitmap> target) {
            Context context = appContext();
            if (context == null || target == null) {
                return;
            }
            build(context).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    target.onResourceReady(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    /** Runs a {@link Transformation} and the grey filter inside Glide. */
    private static final class GlideTransformation extends BitmapTransformation {
        private final Transformation<Bitmap> transform;
        private final boolean gray;

        GlideTransformation(Transformation<Bitmap> transform, boolean gray) {
            this.transform = transform;
            this.gray = gray;
        }

        /**
         * This id drives the disk cache key, equals and hashCode. Loads with equal ids share
         * cached results.
         */
        private String id() {
            return "ddRead.image:" + (transform == null ? "" : transform.key()) + (gray ? ":gray" : "");
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // With grey on, the result is drawn into a pooled ARGB_8888 bitmap through a
            // saturation-0 filter, which removes all colour.
            Bitmap result = transform == null ? toTransform : transform.transform(toTransform);
            if (gray && result != null) {
                Bitmap grayBitmap = pool.get(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                new Canvas(grayBitmap).drawBitmap(result, 0, 0, paint);
                result = grayBitmap;
            }
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Must change whenever id() changes, or Glide would serve a result cached for other
            // settings.
            messageDigest.update(id().getBytes(Charset.forName("UTF-8")));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof GlideTransformation && ((GlideTransformation) o).id().equals(id());
        }

        @Override
        public int hashCode() {
            return id().hashCode();
        }
    }
}
