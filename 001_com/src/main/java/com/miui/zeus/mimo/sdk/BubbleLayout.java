/*
 * Base view for animated floating bubble images. The constructor marks the view as a floating
 * layer and asks the subclass to fill imageViews through bindImageViews. It then starts an
 * endlessly reversing 0-to-1 animator that passes each frame's fraction to onProgress. Visibility
 * changes pause and resume that animator, and detaching from the window cancels it. setImageList
 * and setOnBubbleClickListener then act on whatever views the subclass supplied, matched to URLs
 * by index.
 */
package com.miui.zeus.mimo.sdk;

import com.xiaomi.onetrack.util.StringUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;

import java.util.ArrayList;
import java.util.List;

public abstract class BubbleLayout extends RelativeLayout {
    /**
     * Filled only by the subclass in bindImageViews. Its order decides which URL each view
     * receives in setImageList.
     */
    private final List<ImageView> imageViews = new ArrayList<>();
    private ValueAnimator animator;
    /**
     * The default of 1 is always overwritten by the constructor argument.
     */
    public int type = 1;

    public BubbleLayout(@NonNull Context context, int type) {
        super(context);
        this.type = type;
        setBackgroundColor(Color.TRANSPARENT);
        ClickAreaHelper.markFloatingLayer(this);
        // bindImageViews runs before startAnimation, so onProgress can already reach populated
        // views. Because it is called from this constructor, subclass fields set in the subclass
        // constructor are not yet assigned when it runs.
        bindImageViews(imageViews);
        startAnimation();
    }

    public abstract void bindImageViews(List<ImageView> list);

    public abstract void onProgress(float fraction);

    private void startAnimation() {
        // One second per half-cycle with reverse repeat, so the fraction goes 0→1→0 every two
        // seconds until stopAnimation cancels it.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                onProgress(fraction);
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Removing the listeners after cancel ensures onProgress receives no further frames
            // from this animator.
            animator.removeAllUpdateListeners();
        }
    }

    public void pauseAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    public void resumeAnimation() {
        if (animator != null && animator.isPaused()) {
            animator.resume();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            resumeAnimation();
        } else {
            pauseAnimation();
        }
    }

    public void setImageList(List<String> mediaUrls) {
        if (mediaUrls == null || mediaUrls.isEmpty()) {
            return;
        }
        // URLs beyond the number of views are skipped, and views beyond the number of URLs keep
        // their previous state. Example: 3 URLs and 2 views leave the third URL ignored.
        for (int i = 0; i < mediaUrls.size(); i++) {
            if (i >= imageViews.size()) {
                continue;
            }
            ImageView imageView = imageViews.get(i);
            String media = mediaUrls.get(i);
            // A locally cached path takes precedence over the remote URL for loading. A view is
            // hidden only when both the URL and the path are empty.
            String path = AppCacheManager.getInstance().getOrLoadPath(media, false);
            if (TextUtils.isEmpty(media) && TextUtils.isEmpty(path)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                ClickAreaHelper.setClickAreaType(imageView, ClickAreaType.TYPE_MOD);
                imageView.setBackgroundResource(0);
                RequestManager requestManager = Glide.with(getContext());
                if (StringUtils.isNotEmpty(path)) {
                    media = path;
                }
                requestManager.load(media).into(imageView);
            }
        }
    }

    public void setOnBubbleClickListener(OnClickListener listener) {
        for (ImageView imageView : imageViews) {
            imageView.setOnClickListener(listener);
        }
    }
}
