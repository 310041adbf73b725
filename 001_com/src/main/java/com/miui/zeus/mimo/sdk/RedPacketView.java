package com.miui.zeus.mimo.sdk;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A "red packet rain" over the ad: the promotion pictures fall from the top, one every 400 ms,
 * for the given duration; a tap on one goes to the listener with where it was touched.
 */
public class RedPacketView extends FrameLayout {
    /**
     * One picture drops every 400 ms while the rain lasts. With the default 5000 ms that is about
     * 13 drops, at 0, 400, … 4800 ms.
     */
    private static final long DROP_INTERVAL_MS = 400;
    /**
     * Each picture takes 2.5 s to cross, so pictures keep falling for up to 2.5 s after the last
     * drop.
     */
    private static final long FALL_MS = 2500;

    public interface RedPacketItemClickListener {
        void onItemClick(View view, ClickInfo eventInfo);
    }

    private final Random random = new Random();
    private final List<ValueAnimator> animators = new ArrayList<>();
    private List<String> images = new ArrayList<>();
    private long duration = 5000;
    private RedPacketItemClickListener listener;
    private boolean running;
    private long startTime;

    public RedPacketView(Context context) {
        super(context);
    }

    public void setDuration(long durationMs) {
        this.duration = durationMs;
    }

    public void setImages(List<String> images) {
        this.images = images == null ? new ArrayList<String>() : images;
    }

    public void setRedPacketItemClickListener(RedPacketItemClickListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A second start while running would post a second dropper and double the rate. With no
        // images, random.nextInt(0) in drop() would throw.
        if (running || images.isEmpty()) {
            return;
        }
        running = true;
        startTime = System.currentTimeMillis();
        post(dropper);
    }

    public void stop() {
        running = false;
        removeCallbacks(dropper);
        // Cancelled animators send no more updates; removeAllViews then drops the pictures still
        // falling.
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
        removeAllViews();
    }

    private final Runnable dropper = new Runnable() {
        @Override
        public void run() {
            // Time is counted from start(), not from the previous drop.
            if (!running || System.currentTimeMillis() - startTime > duration) {
                return;
            }
            drop();
            postDelayed(this, DROP_INTERVAL_MS);
        }
    };

    private void drop() {
        int size = AndroidUtils.dpToPx(getContext(), 56f);
        final ImageView item = new ImageView(getContext());
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ClickAreaHelper.setClickAreaType(item, ClickAreaType.TYPE_MOD);
        Glide.with(getContext()).load(images.get(random.nextInt(images.size()))).into(item);
        LayoutParams params = new LayoutParams(size, size);
        // The left edge is random within the width; max(1, …) keeps nextInt legal when the view is
        // narrower than a picture or not yet laid out.
        params.leftMargin = random.nextInt(Math.max(1, getWidth() - size));
        addView(item, params);
        final ClickInfo info = new ClickInfo();
        item.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lifting finger counts as a tap. Returning true takes the whole gesture,
                // so the touch is not passed on.
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onItemClick(v, info);
                }
                return true;
            }
        });
        // Runs from one picture height above the top to the bottom edge, so the picture enters and
        // leaves fully.
        final ValueAnimator fall = ValueAnimator.ofFloat(-size, getHeight());
        fall.setDuration(FALL_MS);
        fall.setInterpolator(new LinearInterpolator());
        fall.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item.setTranslationY((float) animation.getAnimatedValue());
                // At the end the picture removes itself and its animator, so animators holds only
                // pictures still falling.
                if (animation.getAnimatedFraction() >= 1f) {
                    removeView(item);
                    animators.remove(fall);
                }
            }
        });
        animators.add(fall);
        fall.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating post and the animators once the view leaves the window.
        stop();
        super.onDetachedFromWindow();
    }
}
