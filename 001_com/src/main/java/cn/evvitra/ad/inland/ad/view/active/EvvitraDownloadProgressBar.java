package cn.evvitra.ad.inland.ad.view.active;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

/**
 * 下载按钮：显示下载进度，并可按互动样式（摇一摇等）晃动提示
 */
public class EvvitraDownloadProgressBar extends TextView {
    private int progress;
    private Animation shakeAnimation;

    public EvvitraDownloadProgressBar(Context context) {
        super(context);
    }

    public EvvitraDownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** progress runs 0..100; 100 shows the finished state. */
    public void setProgress(int progress) {
        // Clamped to 0..100: 150 shows "100%", -5 shows "0%".
        this.progress = Math.max(0, Math.min(100, progress));
        setText(this.progress + "%");
    }

    public int getProgress() {
        return progress;
    }

    /** Starts the hint animation of the interaction type; an empty type stops it. */
    public void setShakeStyle(String type, boolean isEndCard) {
        if (TextUtils.isEmpty(type)) {
            hideAnimation();
            return;
        }
        // Built once and reused: rotates ±3° about the centre, two swings per 800 ms, repeating
        // forever.
        if (shakeAnimation == null) {
            shakeAnimation = new RotateAnimation(-3f, 3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            shakeAnimation.setInterpolator(new CycleInterpolator(2));
            shakeAnimation.setDuration(800);
            shakeAnimation.setRepeatCount(Animation.INFINITE);
        }
        startAnimation(shakeAnimation);
    }

    public void hideAnimation() {
        clearAnimation();
        // Dropped so the next setShakeStyle builds it anew.
        shakeAnimation = null;
    }
}
