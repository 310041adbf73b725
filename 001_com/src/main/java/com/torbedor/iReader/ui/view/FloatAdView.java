/*
 * A floating ad widget made of three parts: a panel on the bottom left with an icon, text and a
 * countdown, an ad image on the bottom right, and a close button on the top right. show and hide
 * switch a two-value state under the object's lock. Each posts a runnable that plays a scale-in or
 * scale-out animation pivoted at the bottom center and cancels the opposite pending runnable. The
 * panel's countdown starts only after the scale-in ends. When it finishes, the close button is
 * tapped, or a caller invokes hide, all three routes go through hide. The DismissListener is
 * notified when the scale-out ends.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.BookTaskConfig;
import com.torbedor.iReader.tools.Util;

public class FloatAdView extends FrameLayout {

    /**
     * Used as the duration for both the scale-in and the scale-out animation.
     */
    public static final int ANIM_DURATION = 500;
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWN = 1;
    /**
     * Alpha byte 0xbf (191 of 255) black. In night mode setMask applies it with SRC_ATOP, so it
     * darkens only the image's opaque pixels.
     */
    public static final int MASK_COLOR = 0xbf000000;

    /**
     * Passed to panel.startCountdown after the scale-in completes. setShowDuration only affects
     * later shows.
     */
    private long showDuration = 5000;
    /**
     * Changed only inside the synchronized show and hide. Repeated calls in the same state do
     * nothing, so a runnable is never posted twice for one transition.
     */
    private int state;

    private FloatAdBar panel;
    private ImageView adImage;
    private ImageView closeImage;
    private DismissListener dismissListener;

    public FloatAdView(@NonNull Context context) {
        super(context);
        state = STATE_HIDDEN;
        initChildView(context);
    }


    private void initChildView(Context context) {
        int pd_close = Util.dipToPixel(context, 7f);
        int closeLength = Util.dipToPixel(context, 14f);
        int marginPanel = Util.dipToPixel(context, 28f);
        int heightPanel = Util.dipToPixel(context, 48f);
        int lengthAdImg = Util.dipToPixel(context, 57f);
        // Hidden until the first show. showRunnable is the only code here that makes it VISIBLE.
        setVisibility(INVISIBLE);
        //盛放广告图和按钮的面板
        FloatAdBar bar = new FloatAdBar(context);
        FrameLayout.LayoutParams
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, heightPanel);
        lp.rightMargin = marginPanel;
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        addView(bar, lp);

        // The countdown's end goes through hide, so it obeys the same state check as the close
        // button and outside callers.
        bar.setFinishListener(new FloatAdBar.FloatAdBarFinishListener() {
            @Override
            public void onFinished() {
                hide();
            }
        });
        panel = bar;

        //广告图和关闭按钮，一起的
        ImageView iv = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(
                lengthAdImg, lengthAdImg);
        // The 7 top margin is half the 14 close-button size. When the frame wraps its children's
        // height, the close button at top-right overlaps the image's top edge.
        layoutParams.topMargin = pd_close;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(iv, layoutParams);
        adImage = iv;

        ImageView closeIv = new ImageView(context);
        closeIv.setImageResource(R.drawable.ic_close_float2);
        closeIv.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams closeLayoutParams = new LayoutParams(closeLength, closeLength);
        closeLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(closeIv, closeLayoutParams );

        closeIv.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                hide();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        closeImage = closeIv;
    }

    /**
     * 加载图片
     * @param item
     */
    public void bindItem(BookTaskConfig.FloatAdItem item){
        //  图标 + 文字
        panel.setIconAndText(item.icon, item.text);
        //  图片
        if (item.imageUrl != null && item.imageUrl.endsWith(".gif")){
            Glide.with(APP.getAppContext()).asGif().load(Uri.parse(item.imageUrl))
                    .signature(new ObjectKey(item.imageUrl))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)//DATA 缓存原始数据
                    .priority(Priority.HIGH)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(adImage);
        }else{
            PluginRely.loadImage(adImage,item.imageUrl,0,0,R.drawable.ic_place_holder_square,getResources().getDrawable(R.drawable.ic_place_holder_square), Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * true tints the ad image and the close button with MASK_COLOR, and false removes the tint.
     * Either way the panel is switched to the matching night mode.
     */
    public void setMask(boolean isNight){
        if (isNight) {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(MASK_COLOR,
                    PorterDuff.Mode.SRC_ATOP);
            adImage.setColorFilter(colorFilter); // 设置着色
            closeImage.setColorFilter(colorFilter);
        } else {
            adImage.setColorFilter(null); // 设置着色
            closeImage.setColorFilter(null);
        }
        panel.setNightMode(isNight);

    }

    public void setShowDuration(long showDuration) {
        this.showDuration = showDuration;
    }

    /***供外部调用，隱藏广告**/
    public synchronized void hide(){
        if (state == STATE_SHOWN){
            state = STATE_HIDDEN;
            removeCallbacks(showRunnable);
            post(hideRunnable);
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**供外部调用，顯示广告**/
    public synchronized void show(){
        // Acts only from the hidden state and cancels a pending hide before posting the scale-in.
        // Calling show then hide before the next frame leaves only hideRunnable queued.
        if (state == STATE_HIDDEN){
            state = STATE_SHOWN;
            removeCallbacks(hideRunnable);
            post(showRunnable);
        }
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            final View view = FloatAdView.this;
            setVisibility(VISIBLE);
            // 宽度是0，需要 measure 一下
            if (view.getMeasuredWidth() == 0) {
                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            }

            // The countdown is reset before the scale-in and started only in onAnimationEnd, so
            // the full show duration counts from the moment the ad is fully scaled in.
            panel.resetCountdown();
            // The pivot is at the bottom center, so the ad grows from and shrinks toward the
            // middle of its bottom edge.
            view.setPivotX(view.getMeasuredWidth() / 2f);// 设置缩放动画的中心锚点
            view.setPivotY(view.getMeasuredHeight());// 设置缩放动画的中心锚点
            anim.ViewAnimator animator = new anim.ScaleInAnimator();
            animator.setTarget(view);// 要执行动画的view
            animator.setDuration(ANIM_DURATION);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    panel.startCountdown(showDuration);
                }
            });
            animator.start();
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            final View view = FloatAdView.this;
            view.setPivotX(view.getMeasuredWidth() / 2f);// 设置缩放动画的中心锚点
            view.setPivotY(view.getMeasuredHeight());// 设置缩放动画的中心锚点
            anim.ViewAnimator animator = new anim.ScaleOutAnimator();
            animator.setTarget(view);// 要执行动画的view
            animator.setDuration(ANIM_DURATION);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Dismissal is reported only after the scale-out animation finishes, not when
                    // hide is called.
                    if (dismissListener!=null) {
                        dismissListener.onDismiss();
                    }
                }

            });
            animator.start();
        }
    };

    public interface DismissListener{
        void onDismiss();
    }
}
