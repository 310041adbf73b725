/*
 * Shows an image clipped to an oval, with an optional shine sweep and a pulse effect. The
 * constructors add srcImg, a full-size ImageView that callers fill through getSrcImg.
 * startAnimation adds a second full-size image from flashUrl the first time it runs and slides it
 * diagonally across. startScaleAnimation pulses the whole view. drawChild clips each child to the
 * same oval.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvadex.ddRead.image.ImageLoader;

public class FlashImageView extends FrameLayout {
    private ImageView srcImg;
    private ImageView dstImg;
    /**
     * Image for the overlay that sweeps across srcImg; it is loaded only when startAnimation first
     * runs.
     */
    private String flashUrl = "https://cdn.adsdk.example/nsdk/res/imgstatic/icon_incite_flash.png";

    public FlashImageView(Context context) {
        super(context);
        initSrc();
    }

    public FlashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSrc();
    }

    private void initDst() {
        dstImg = new ImageView(this.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        dstImg.setLayoutParams(lp);
        ImageLoader.getInstance().load(flashUrl).into(dstImg);
        // Added after srcImg, so it is drawn on top of it.
        addView(dstImg);
    }

    private void initSrc() {
        srcImg = new ImageView(this.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        srcImg.setLayoutParams(lp);
        addView(srcImg);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // 子视图裁剪为椭圆
        Path path = new Path();
        // The oval is inset 1 pixel inside the view bounds and rebuilt for each child on each
        // frame, so it follows the current size.
        path.addOval(new RectF(1, 1, getWidth() - 1, getHeight() - 1), Path.Direction.CW);
        // Saving before the clip and restoring afterwards keeps the clip from carrying over to the
        // next child.
        canvas.save();
        canvas.clipPath(path);
        boolean b = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return b;
    }

    public ImageView getSrcImg() {
        return srcImg;
    }

    public void startAnimation() {
        if (dstImg == null) {
            initDst();
        }
        // Moves from one full size up-left to one full size down-right. On a 100x60 view, X goes
        // from -100 to 100 and Y from -60 to 60 over 1 s. Before layout both sizes are 0, so the
        // overlay does not move.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(dstImg, "X", 0 - getWidth(), getWidth());
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(dstImg, "Y", 0 - getHeight(), getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.start();
    }

    public void startScaleAnimation() {
        // Both axes go from 1 to 1.2 and back to 1 in 300 ms, a short pulse around the view's
        // pivot.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.2f, 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.2f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator2, animator1);
        animatorSet.start();
    }


}
