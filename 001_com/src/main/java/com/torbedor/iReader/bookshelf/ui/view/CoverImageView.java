/*
 * Shows one image filling a RelativeLayout, with a close icon pinned to the top right that starts
 * invisible and is shown once a load succeeds. Each bindData call stores the ImageFetchInfo,
 * cancels any load still running in this view, then picks a path by the URL: a path ending in
 * ".gif" loads an animated GIF straight into the ImageView, anything else loads a bitmap into
 * bitmapTarget, which sets it by hand. Taps on the image and on the close icon both go to the one
 * CoverClickListener together with this view and the current fetchInfo; with no listener set, taps
 * do nothing.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.ImageFetchInfo;

public class CoverImageView extends RelativeLayout {

    private ImageView    coverImage;
    private ImageView    closeButton;
    /**
     * Null until the first bindData, so clicks before that pass null to the listener.
     */
    private ImageFetchInfo fetchInfo;
    /**
     * Holds the last bitmap request so the next bind can clear it; it stays null until the first
     * non-GIF bind, and clearing a null target does nothing.
     */
    private CustomTarget<Bitmap> bitmapTarget;

    private CoverClickListener clickListener;

    public CoverImageView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setId(R.id.id_time);

        coverImage = new ImageView(context);
        coverImage.setId(R.id.iv);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(coverImage, layoutParams);

        closeButton = new ImageView(context);
        closeButton.setId(R.id.iv_close);
        closeButton.setImageResource(R.drawable.ic_close_float);
        // Added after the image and aligned right, so it draws on top of the image's top-right
        // corner.
        closeButton.setVisibility(INVISIBLE);
        LayoutParams iconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLp.addRule(ALIGN_PARENT_RIGHT);

        // The 2dp padding on all sides enlarges the icon's tap area beyond its drawable.
        int padding = Util.dipToPixel2(2);
        closeButton.setPadding(padding, padding, padding, padding);

        addView(closeButton, iconLp);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCloseClick(CoverImageView.this, fetchInfo);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCoverClick(CoverImageView.this, fetchInfo);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * fetchInfo and its image URL must be non-null: the URL is parsed right away and Uri.parse
     * throws on null.
     */
    public void bindData(ImageFetchInfo fetchInfo) {
        this.fetchInfo = fetchInfo;
        // A load still running for the item bound before is cancelled, so it can't land over this
        // one.
        Glide.with(APP.getAppContext()).clear(bitmapTarget);
        // Clearing the ImageView cancels a GIF load started by an earlier bind, just as the line
        // above does for the bitmap target.
        Glide.with(APP.getAppContext()).clear(coverImage);
        String coverUrl = this.fetchInfo.getImageUrl();
        Uri uri = Uri.parse(coverUrl);
        String path = uri.getPath();
        // The test uses only the URL path, so ".../a.gif?w=100" counts as a GIF, while ".../a.GIF"
        // does not because endsWith is case-sensitive.
        if (path != null && path.endsWith(".gif")) {
            Glide.with(APP.getAppContext())
                    .asGif()
                    .load(uri)
                    .signature(new ObjectKey(this.fetchInfo.getImageUrl()))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .priority(Priority.HIGH)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<GifDrawable>() {

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            closeButton.setVisibility(VISIBLE);
                            // Returning false lets Glide still put the GIF into the ImageView; the
                            // listener only reveals the close icon, and on failure the icon's
                            // visibility is left as it was.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(coverImage);
        } else {
            // Padded entries get 16dp sides, 8dp top and 7dp bottom inside the image view; this is
            // set only on the bitmap path.
            if (this.fetchInfo.isPadded()) {
                coverImage.setPadding(Util.dipToPixel2(16), Util.dipToPixel2(8)
                        , Util.dipToPixel2(16), Util.dipToPixel2(7));
            } else {
                coverImage.setPadding(0, 0, 0, 0);
            }

            // The request is tied to this view's context, while the clears above go through the
            // application context.
            bitmapTarget = Glide.with(getContext())
                    .asBitmap()
                    .load(this.fetchInfo.getImageUrl())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The bitmap is set by hand because a CustomTarget is not bound to a
                            // view.
                            closeButton.setVisibility(VISIBLE);
                            coverImage.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
                            // When the request is cleared, such as by the next bindData, the
                            // ImageView drops the old bitmap so Glide can reuse it without it
                            // still being drawn.
                            coverImage.setImageDrawable(placeholder);
                        }
                    });
        }
    }

    /**
     * Returns the info passed to the last bindData, or null before any bind.
     */
    public ImageFetchInfo getFetchInfo() {
        return fetchInfo;
    }

    public void setCoverClickListener(CoverClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface CoverClickListener {
        void onCoverClick(CoverImageView coverView, ImageFetchInfo entry);
        void onCloseClick(CoverImageView coverView, ImageFetchInfo entry);
    }
}
