package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * A book cover picture loaded from its url. The picture is fetched once the view is on screen
 * (setCover when already visible, else checkExpose when the list scrolled it in).
 */
public class CoverView extends AppCompatImageView {

    private String coverUrl;
    private boolean loaded;

    public CoverView(Context context) {
        this(context, null);
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Forgets the picture shown, before the view is bound to another book. */
    public void resetCover() {
        coverUrl = null;
        loaded = false;
        // The drawable is cleared, so a recycled view does not show the previous book's cover.
        setImageDrawable(null);
    }

    public void setCover(String url) {
        coverUrl = url;
        // A new url clears loaded, so the picture is fetched again even if an earlier one was
        // loaded.
        loaded = false;
        checkExpose();
    }

    /** Fetches the picture if the view is on screen and has not fetched it yet. */
    public void checkExpose() {
        // Nothing is fetched without a url, while the view is off screen, or when it has fetched
        // already. loaded is set before the request, so later checks do not fetch again.
        if (loaded || TextUtils.isEmpty(coverUrl) || !isShown() || !getGlobalVisibleRect(new Rect())) {
            return;
        }
        loaded = true;
        Glide.with(getContext()).load(coverUrl).into(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check is posted, so it runs after layout, when the visible rect is known.
        post(new Runnable() {
            @Override
            public void run() {
                checkExpose();
            }
        });
    }
}
