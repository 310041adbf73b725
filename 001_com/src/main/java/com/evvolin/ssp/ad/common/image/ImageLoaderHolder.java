package com.evvolin.ssp.ad.common.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** The image loader of the ad views; Glide unless the host sets another. */
public final class ImageLoaderHolder {

    /** Told when a {@link ImageLoader#download} ends. */
    public interface LoadListener {
        void onLoaded(boolean success);
    }

    public interface ImageLoader {
        /** Loads {@code url} into {@code view}; {@code placeholderRes} < 0 means no placeholder. */
        void download(String url, ImageView view, int placeholderRes, LoadListener listener);

        void into(String url, ImageView view);
    }

    private static ImageLoader imageLoader = new GlideImageLoader();

    private ImageLoaderHolder() {
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader == null ? new GlideImageLoader() : loader;
    }

    private static final class GlideImageLoader implements ImageLoader {
        @Override
        public void download(String url, ImageView view, int placeholderRes, final LoadListener listener) {
            if (view == null) {
                return;
            }
            com.bumptech.glide.RequestBuilder<Drawable> request = Glide.with(view).load(url);
            if (placeholderRes >= 0) {
                request = request.placeholder(placeholderRes);
            }
            if (listener != null) {
                request = request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        listener.onLoaded(false);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        listener.onLoaded(true);
                        return false;
                    }
                });
            }
            request.into(view);
        }

        @Override
        public void into(String url, ImageView view) {
            download(url, view, -1, null);
        }
    }
}
