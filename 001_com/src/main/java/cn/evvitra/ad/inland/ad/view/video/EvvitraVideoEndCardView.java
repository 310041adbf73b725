package cn.evvitra.ad.inland.ad.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.evvitra.ad.inland.ad.view.active.EvvitraDownloadProgressBar;

/**
 * 视频尾帧：播放结束后显示的图片与下载按钮
 */
public class EvvitraVideoEndCardView extends FrameLayout {
    public final ImageView imageView;
    public final EvvitraDownloadProgressBar actionBar;

    public EvvitraVideoEndCardView(Context context) {
        this(context, null);
    }

    public EvvitraVideoEndCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        actionBar = new EvvitraDownloadProgressBar(context);
        addView(actionBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Starts hidden; whoever holds the card makes it visible when playback ends.
        setVisibility(GONE);
    }

    /** Places the image in the card by the gravity (a Gravity value). */
    public void setImageGravity(int gravity) {
        ((LayoutParams) imageView.getLayoutParams()).gravity = gravity;
        // Changing the params alone does not lay the view out again; requestLayout makes the new
        // gravity apply.
        imageView.requestLayout();
    }

    public void setProgress(int progress) {
        actionBar.setProgress(progress);
    }

    /**
     * Only with isEndCard does the button take the shake style. Otherwise its animation is stopped
     * and type is ignored.
     */
    public void setShakeStyle(String type, boolean isEndCard) {
        if (isEndCard) {
            actionBar.setShakeStyle(type, true);
        } else {
            actionBar.hideAnimation();
        }
    }
}
