/*
 * Draws a circular reading-progress ring with a red-pack icon and a short coin tip inside it, plus
 * a text bubble on one side of the ring that announces rewards. init builds the whole view tree in
 * code. setProgress turns a progress value into an arc angle; startProgressAnimation animates that
 * angle and the inner frame's dispatchDraw paints it. setTipsText tracks the coin count: when the
 * count rises it plays a Lottie coin animation followed by chained fades, and otherwise it may
 * open a reward bubble through showPopAwardAnim. Every call picks the bubble's views through
 * needShowRightPop(), and pending dismissals are handler runnables kept in fields so hidePop and
 * hidePopText can cancel them.
 */
package com.torbedor.iReader.task.read;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class ReadTaskProgressLayout extends BaseReadTaskProgressLayout {
    private String TAG = "task_progress_layout";
    /**
     * Bubble kinds passed to showPopAwardAnim and setPopText. Each picks a different helper prefix
     * and second-line wording. Within showPopAwardAnim, only POP_TYPE_NOT_AWARD schedules its own
     * 5 second dismissal, and POP_TYPE_WILLING_AWARD is used only by actionPopTransfer.
     */
    private static final int POP_TYPE_AWARD = 1;
    private static final int POP_TYPE_WILLING_AWARD = 2;//即将可领
    private static final int POP_TYPE_NOT_AWARD = 3;
    /**
     * LIGHT_ALPHA is the full opacity used by bubbles and by style types other than 2; NIGHT_ALPHA
     * dims the ring's icons for style type 2.
     */
    private static final float LIGHT_ALPHA = 1.0f;
    private static final float NIGHT_ALPHA = 0.4f;

    private ImageView mIvRedPack;//红包
    private LottieAnimationView animGold;
    private ImageView mIvHand;//提示
    /**
     * Second text stacked on mTvPop in the same frame; startPopTransferAnim fills it with the next
     * text and slides it up from below while mTvPop slides out.
     */
    private TextView mTvPop1;
    /**
     * Paint for the unfilled remainder of the ring, while mProgressPaint paints the filled part;
     * updateTheme replaces both colors.
     */
    protected Paint mProgressPaintDefault;
    /**
     * Arc bounds. They stay all zero until the first progress animation frame calls updateRect,
     * and drawProgress skips drawing while any edge is zero or less.
     */
    private RectF mRcDrawingProgress;
    protected Paint mProgressPaint;

    /**
     * mNewProgressDegree is the target angle of the latest setProgress call and mOldProgressDegree
     * the angle the next animation starts from. mProgressDegree is the angle actually painted, set
     * on each animation frame. For progress between 0 and mMaxProgress all three stay within 0 to
     * 360.
     */
    private float mNewProgressDegree;//进度条度数
    private float mOldProgressDegree;
    private float mProgressDegree;
    private static final int STROKE_WIDTH = Util.dipToPixel2(2);//进度条宽度
    private static final int ROUND_WH_PROGRESS = Util.dipToPixel2(46);//进度条的宽高
    private static final int ROUND_WH_LOTTIE = Util.dipToPixel2(58);//动画的宽高
    public static final int ROUND_WH_OUTER = Util.dipToPixel2(61);//进度条背景宽高
    /**
     * Half the stroke width. updateRect insets the arc by it because a stroke is centered on its
     * path; a 2 dp stroke gives a 1 dp inset, so the ring stays inside the 46 dp box.
     */
    private final float mOffset = STROKE_WIDTH / 2f;//偏移值

    /**
     * Kept so a new setProgress can cancel the running animation before starting one from the new
     * start angle.
     */
    private ValueAnimator valueAnimatorProgress; //进度动画

    /**
     * Set once a POP_TYPE_AWARD bubble has finished fading in; actionPopTransfer consumes it, so
     * each award bubble is transferred to next-reward text at most once.
     */
    private boolean mBeforeIsAward;  //记录之前是否获取阅读金币

    /**
     * Held as fields so removeCallbacks in hidePop and hidePopText cancel exactly the instance
     * that postDelayed scheduled; a fresh lambda would not match.
     */
    private final Runnable runnableDismissPop = this::hidePop;//番型浮窗展示倒计时关闭消失的
    private final Runnable runnableDismissPopText = this::hidePopText;//翻倍金币任务 文字倒计时关闭消失的

    /**
     * Highlight color for the coin number in bubble text. updatePopTheme sets it, so
     * updatePopTheme must run before a span is built with this color.
     */
    private int mPopLightColor; //泡泡高亮色
    /**
     * Set from outside through setDragging; while true, showPopText, showPopAwardAnim and showPop
     * open no bubble.
     */
    private boolean isDragging;  //是否正在拖拽中

    /**
     * Alpha the red-pack icon, hand and coin texts fade to or from. It stays 0 until setStyleType
     * runs updateTheme, so the style should be set before those animations play.
     */
    private float mNormalAlpha;

    OnProgressChangeListener mOnProgressChangeListener;
    int styleType;
    /**
     * Raw tip string from the last setTipsText call that carried coin data; getTipsText derives
     * the shown text from it.
     */
    private String tipsText;

    private FrameLayout mFlPop;//左侧翻倍金币任务 文字气泡布局
    /**
     * Added to the row after the ring with its arrow first, mirroring mLlPop, which is added
     * before the ring with its arrow last.
     */
    private LinearLayout mLlPopR;//右侧翻倍金币任务 文字气泡布局
    private FrameLayout mFlPopR;//右侧翻倍金币任务 文字气泡布局
    private TextView mTvPop1R;
    private ImageView mIvPopR;
    private TextView mTvPopR;



    public ReadTaskProgressLayout(@NonNull Context context) {
        super(context);
    }

    public ReadTaskProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadTaskProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        // Stroke-only, so drawArc with useCenter false paints a ring segment rather than a filled
        // wedge.
        mProgressPaint = getPaint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(STROKE_WIDTH);
        mProgressPaint.setColor(getResources().getColor(R.color.color_FF6955));

        mProgressPaintDefault = getPaint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaintDefault.setStyle(Paint.Style.STROKE);
        mProgressPaintDefault.setStrokeWidth(STROKE_WIDTH);
        mProgressPaintDefault.setColor(getResources().getColor(R.color.editor_circle_indicator_selected));

        mRcDrawingProgress = new RectF();

        // On Android 10 and later, keeps the system's force-dark mode from altering this view, so
        // colors follow styleType through updateTheme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
        // Clears the flag that lets the framework skip drawing this view.
        setWillNotDraw(false);


        // horizontal pop layout
        // left pop
        LinearLayout leftContainer = new LinearLayout(context);
        leftContainer.setGravity(Gravity.CENTER_VERTICAL);
        // A horizontal row (LinearLayout's default orientation) holding, in order, the left
        // bubble, the ring and the right bubble.
        addView(leftContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mLlPop = new LinearLayout(context);
        mLlPop.setGravity(Gravity.CENTER_VERTICAL);
        mFlPop = new FrameLayout(context);
        // Padding around both stacked texts; startPopTransferAnim moves the texts by their
        // measured height inside this frame.
        mFlPop.setPadding(Util.dipToPixel2(8), Util.dipToPixel2(6), Util.dipToPixel2(8), Util.dipToPixel2(6));

        mTvPop = new TextView(context);
        mTvPop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTvPop.setTextColor(getResources().getColor(R.color.white));
        mTvPop.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // mTvPop and mTvPop1 share the same centered slot. mTvPop1 starts empty, so it shows
        // nothing until the transfer animation fills it.
        mFlPop.addView(mTvPop, params);
        mTvPop1 = new TextView(context);
        mTvPop1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTvPop1.setTextColor(getResources().getColor(R.color.white));
        mTvPop1.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER;
        mFlPop.addView(mTvPop1, params1);

        mLlPop.addView(mFlPop);

        // Arrow placed after the text frame so the left bubble's arrow sits next to the ring;
        // updatePopTheme sets its drawable.
        mIvPop = new ImageView(context);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(Util.dipToPixel2(4), Util.dipToPixel2(6));
        mLlPop.addView(mIvPop, imgParams);

        leftContainer.addView(mLlPop);
        mLlPop.setVisibility(GONE);

        // left progress
        RelativeLayout leftProgressContainer = new RelativeLayout(context);
        leftContainer.addView(leftProgressContainer, new FrameLayout.LayoutParams(ROUND_WH_OUTER, ROUND_WH_OUTER));

        // The ring is painted in dispatchDraw before the children, so the red-pack icon and tip
        // text draw over it, while the frame's background is drawn beneath it.
        frameLayout = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                drawProgress(canvas);
                super.dispatchDraw(canvas);
            }
        };
        RelativeLayout.LayoutParams mBottomParams =
                new RelativeLayout.LayoutParams(ROUND_WH_PROGRESS, ROUND_WH_PROGRESS);
        mBottomParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The id is required so mTvTips1's ALIGN_BOTTOM rule below can anchor to this frame.
        frameLayout.setId(R.id.id_right_gold);
        leftProgressContainer.addView(frameLayout, mBottomParams);

        mIvRedPack = new ImageView(context);
        mIvRedPack.setImageResource(R.drawable.gold_redpack);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                Util.dipToPixel2(26.63f), Util.dipToPixel2(30.26f));
        params2.gravity = Gravity.CENTER;
        frameLayout.addView(mIvRedPack, params2);


        // Coin animation is larger than the ring (58 dp against 46 dp) and centered on it; it
        // stays hidden until startAddCoinAnim.
        animGold = new LottieAnimationView(context);
        animGold.setAnimation(R.raw.get_gold_coin);
        RelativeLayout.LayoutParams params1GoldAddGuiYin = new RelativeLayout.LayoutParams(ROUND_WH_LOTTIE, ROUND_WH_LOTTIE);
        params1GoldAddGuiYin.addRule(RelativeLayout.CENTER_IN_PARENT);
        animGold.setLayoutParams(params1GoldAddGuiYin);
        leftProgressContainer.addView(animGold);
        animGold.setVisibility(GONE);


        // Shows the "+N" coin gain during the coin animation, 11 dp above the ring's bottom edge.
        // It is capped at 25 dp wide and ellipsized on one line.
        mTvTips1 = new TextView(context);
        mTvTips1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mTvTips1.setTextColor(getResources().getColor(R.color.color_FFEAA8));
        mTvTips1.setMaxWidth(Util.dipToPixel2(25));
        mTvTips1.setMaxLines(1);
        mTvTips1.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams tips1Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tips1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tips1Params.addRule(RelativeLayout.ALIGN_BOTTOM, frameLayout.getId());
        tips1Params.bottomMargin = Util.dipToPixel2(11);
        leftProgressContainer.addView(mTvTips1, tips1Params);

        // Main tip inside the ring; setTipsTextView picks its size, 10 or 8 sp, by text length.
        mTvTips = new TextView(context);
        mTvTips.setTextColor(getResources().getColor(R.color.color_FFEAA8));
        mTvTips.setMaxWidth(Util.dipToPixel2(25));
        mTvTips.setMaxLines(1);
        mTvTips.setEllipsize(TextUtils.TruncateAt.END);

        FrameLayout.LayoutParams tipsParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipsParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        tipsParams.bottomMargin = Util.dipToPixel2(9);
        frameLayout.addView(mTvTips, tipsParams);

        // Hand guide placed toward the ring's lower right; only startHandAnim shows it.
        mIvHand = new ImageView(context);
        mIvHand.setImageResource(R.drawable.gold_hand);
        FrameLayout.LayoutParams handParams = new FrameLayout.LayoutParams(Util.dipToPixel2(24), Util.dipToPixel2(20));
        handParams.topMargin = Util.dipToPixel2(39);
        handParams.leftMargin = Util.dipToPixel2(35);
        leftProgressContainer.addView(mIvHand, handParams);
        mIvHand.setVisibility(GONE);

        // right gold
        mLlPopR = new LinearLayout(context);
        mLlPopR.setGravity(Gravity.CENTER_VERTICAL);
        mIvPopR = new ImageView(context);
        LinearLayout.LayoutParams imgParamsRight = new LinearLayout.LayoutParams(Util.dipToPixel2(4), Util.dipToPixel2(6));
        // Arrow added before the text frame, so the right bubble's arrow sits next to the ring.
        mLlPopR.addView(mIvPopR, imgParamsRight);

        mFlPopR = new FrameLayout(context);
        mFlPopR.setPadding(Util.dipToPixel2(8), Util.dipToPixel2(6), Util.dipToPixel2(8), Util.dipToPixel2(6));

        mTvPopR = new TextView(context);
        mTvPopR.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTvPopR.setTextColor(getResources().getColor(R.color.white));
        mTvPopR.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout.LayoutParams tvParamsR = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParamsR.gravity = Gravity.CENTER;
        mFlPopR.addView(mTvPopR, tvParamsR);
        mTvPop1R = new TextView(context);
        mTvPop1R.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTvPop1R.setTextColor(getResources().getColor(R.color.white));
        mTvPop1R.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout.LayoutParams tv1ParamsR = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv1ParamsR.gravity = Gravity.CENTER;
        mFlPopR.addView(mTvPop1R, tv1ParamsR);

        mLlPopR.addView(mFlPopR);
        leftContainer.addView(mLlPopR);
        mLlPopR.setVisibility(GONE);
        // The whole layout starts hidden until a caller shows it.
        setVisibility(GONE);
    }

    /**
     * Paints the filled arc clockwise from 12 o'clock (-90 degrees) over mProgressDegree, then the
     * track over the remaining angle. At 90 degrees the fill runs from 12 to 3 o'clock and the
     * track covers the other 270.
     */
    private void drawProgress(Canvas canvas) {
        if (mRcDrawingProgress.left <= 0 || mRcDrawingProgress.top <= 0 || mRcDrawingProgress.right <= 0 || mRcDrawingProgress.bottom <= 0) {
            return;
        }
        canvas.drawArc(mRcDrawingProgress, -90, mProgressDegree, false, mProgressPaint);
        canvas.drawArc(mRcDrawingProgress, (-90) + mProgressDegree,
                360 - mProgressDegree, false, mProgressPaintDefault);

    }

    /**
     * Returns a new paint with the given flags plus dithering.
     */
    public Paint getPaint(int flag) {
        Paint mPaint = new Paint();
        mPaint.setFlags(flag | Paint.DITHER_FLAG);
        return mPaint;
    }

    /**
     * Opens the double-reward bubble at most once. It returns while dragging, while that bubble is
     * already shown, and once hasShowedDoubleTask() reports it shown. Characters 4 to 8 of the
     * helper text get the highlight, so the text must have at least 8 characters, or setSpan
     * throws. The bubble closes itself after 5 seconds through runnableDismissPopText.
     */
    @Override
    public void showPopText() {
        LOG.E(TAG, "即将执行翻倍状态 ？ isDragging() " + isDragging());
        if (isDragging()) { //如果处于拖拽状态 不展示任何任务浮窗
            return;
        }
        // 屏幕上已经在展示浮窗时， 优先级高的先来
        if (isShowDoubleTasking()) {
            return;
        }
        if (hasShowedDoubleTask()) {//只展示一次
            return;
        }
        showPopContainer();
        // Must come after showPopContainer, since updatePopTheme does nothing on a hidden bubble,
        // and before the span, since it sets mPopLightColor.
        updatePopTheme();

        String popText = getHelper().getDoubleRewardPopText();
        SpannableString spannableString = new SpannableString(popText);
        spannableString.setSpan(new ForegroundColorSpan(mPopLightColor), 4, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 前景色
        getTvPop().setText(spannableString);
        setShowingDoubleTaskStatus(true);
        setHasShowDoubleTask(true);
        APP.getCurrHandler().postDelayed(runnableDismissPopText, 5000);
    }


    @Override
    public void hidePopText() {
        // Cancels the pending auto-dismiss first, so it cannot later hide a bubble opened after
        // this call.
        APP.getCurrHandler().removeCallbacks(runnableDismissPopText);
        gonePopLayoutAndRestShowPop();
        setShowingDoubleTaskStatus(false);
    }

    /**
     * Hides both bubbles, then copies the side last requested through setCurUseShowRightPop into
     * curUseShowRightPop.
     */
    private void gonePopLayoutAndRestShowPop() {
        Util.hideView(mLlPop, mLlPopR);
        curUseShowRightPop = latestNeedShowRightPop;
    }

    /**
     * Always records the requested side in latestNeedShowRightPop. curUseShowRightPop takes it at
     * once only when neither bubble is visible; otherwise it keeps its value until
     * gonePopLayoutAndRestShowPop copies the pending one as the bubbles are hidden.
     */
    @Override
    public void setCurUseShowRightPop(boolean latestNeedShowRightPop) {
        if (mLlPop.getVisibility() != View.VISIBLE && mLlPopR.getVisibility() != View.VISIBLE) {
            this.latestNeedShowRightPop = latestNeedShowRightPop;
            curUseShowRightPop = latestNeedShowRightPop;
        } else {
            this.latestNeedShowRightPop = latestNeedShowRightPop;
        }
        LOG.E("task_progress_layout", "setNeedShowRightPop 当前浮窗在屏幕的右侧 ？ "
                + latestNeedShowRightPop + "--latestNeedShowRightPop: " + this.latestNeedShowRightPop);
    }

    /**
     * Refreshes the tip with canAward false, so setTipsText opens no bubble of its own here. It
     * then shows the POP_TYPE_AWARD bubble for awardCoins; that bubble schedules no dismissal, and
     * actionPopTransfer later replaces its text.
     */
    @Override
    public void startAwardAnim(int awardCoins, long gapTime, int canAwardCoins, String tipsText) {
        setTipsText(tipsText, canAwardCoins, false, 0, 0);
        showPopAwardAnim(String.valueOf(awardCoins), gapTime, POP_TYPE_AWARD);
    }

    /**
     * 路由传递的进度值保护，设置view的进度
     *
     * @param progress
     */
    @Override
    public void setProgress(int progress) {
        // Clamps to mMaxProgress and maps to whole degrees, truncating. With mMaxProgress 60,
        // progress 15 gives 15/60*360 = 90, and progress 70 is clamped to 60 and gives 360.
        float newProgressDegree = (int) ((progress > mMaxProgress ? mMaxProgress : progress) * 1.0f / mMaxProgress * 360);
        LOG.D("ReadTaskProgressManager", "setProgress: ,newProgressDegree:" + newProgressDegree + ",mOldProgressDegree:" +
                mOldProgressDegree + ",mNewProgressDegree:" + mNewProgressDegree + ",mProgressDegree:" + mProgressDegree);
        // Same target as the last call, so there is nothing to animate.
        if (newProgressDegree == mNewProgressDegree) {
            return;
        }
        mOldProgressDegree = mNewProgressDegree;
        mNewProgressDegree = newProgressDegree;
        //new 值小于 old值的，直接重头画起
        if (newProgressDegree < mOldProgressDegree) {
            mOldProgressDegree = 0;
        }
        startProgressAnimation();
    }

    /**
     * Replaces any running progress animation with a 1 second one from mOldProgressDegree to
     * mNewProgressDegree. Each frame stores the angle and redraws the ring frame through preDraw.
     */
    public void startProgressAnimation() {
        if (valueAnimatorProgress != null) {
            valueAnimatorProgress.cancel();
        }
        valueAnimatorProgress = ValueAnimator.ofFloat(mOldProgressDegree, mNewProgressDegree);
        valueAnimatorProgress.setDuration(1000);
        valueAnimatorProgress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                mProgressDegree = (float) animation.getAnimatedValue();
                preDraw();
            }
        });
        valueAnimatorProgress.start();
    }

    /**
     * Stores the style and reapplies colors and alphas at once. Style 2 is the dimmed variant, and
     * styles other than 1 and 2 also hide the bubble.
     */
    @Override
    public void setStyleType(int style) {
        styleType = style;
        updateTheme();
    }

    @Override
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.mOnProgressChangeListener = listener;
    }

    /**
     * 增加阅读金币的动画
     */
    public void startAddCoinAnim() {
        animGold.setVisibility(VISIBLE);
        // Clears earlier listeners, so repeated calls do not stack handlers that would each start
        // the second phase.
        animGold.removeAllAnimatorListeners();
        animGold.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // While coins play, the icon and both tips are hidden; the Lottie view covers the
                // ring.
                mIvRedPack.setVisibility(ImageView.INVISIBLE);
                mTvTips.setVisibility(View.INVISIBLE);
                mTvTips1.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Shows the "+N" text and hands over to the fade chain, which restores the icon
                // and tip.
                super.onAnimationEnd(animation);
                mTvTips1.setVisibility(VISIBLE);
                startAddCoinAnimSecond();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancellation, for example from stopAwardAnim when the window is hidden, restores
                // the icon and the refreshed tip at once and skips the fade chain; mTvTips1 stays
                // invisible.
                super.onAnimationCancel(animation);
                if (animGold != null) {
                    animGold.setVisibility(GONE);
                }
                setTipsTextView();
                mIvRedPack.setVisibility(VISIBLE);
                mTvTips.setVisibility(VISIBLE);
            }

        });
        animGold.playAnimation();
    }

    /**
     * Runs three 300 ms fades in a fixed order. oaAnimator4 fades the "+N" text in to mNormalAlpha
     * and, 3 seconds after it ends, starts oaAnimator2, which fades the text out. oaAnimator2's
     * end restores the tip text and icon, hides the Lottie view and starts oaAnimator3, which
     * fades the tip back in. Each animator is declared before the one that starts it so the
     * listener can refer to it; the whole chain takes about 3.9 seconds.
     */
    private void startAddCoinAnimSecond() {
        ValueAnimator oaAnimator3 = ValueAnimator.ofFloat(0, mNormalAlpha);
        oaAnimator3.setDuration(300);
        oaAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTvTips.setAlpha((float) animation.getAnimatedValue());
            }
        });
        oaAnimator3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Made visible at fade start because the coin animation's start handler left it
                // invisible.
                mTvTips.setVisibility(VISIBLE);
            }
        });

        ValueAnimator oaAnimator2 = ValueAnimator.ofFloat(mNormalAlpha, 0);
        oaAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTvTips1.setAlpha((float) animation.getAnimatedValue());
            }
        });
        oaAnimator2.setDuration(300);
        oaAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setTipsTextView();
                mTvTips1.setVisibility(INVISIBLE);
                mIvRedPack.setVisibility(VISIBLE);
                if (animGold != null) {
                    animGold.setVisibility(GONE);
                }
                oaAnimator3.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel only the tip text is refreshed; visibilities stay as they are.
                super.onAnimationCancel(animation);
                setTipsTextView();
            }
        });
        ValueAnimator oaAnimator4 = ValueAnimator.ofFloat(0, mNormalAlpha);
        oaAnimator4.setDuration(300);
        oaAnimator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTvTips1.setAlpha((float) animation.getAnimatedValue());
            }
        });
        oaAnimator4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        oaAnimator2.start();
                    }
                }, 3000);
            }
        });
        oaAnimator4.start();
    }

    /**
     * Shows the text as the ring's tip, as it is.
     */
    @Override
    public void setTipsText(String text) {
        // Guards calls that arrive before init has created the tip view.
        if (mTvTips == null) {
            return;
        }
        mTvTips.setText(text);
    }

    @Override
    public void setTipsText(String text, int canAwardCoins, boolean canAward, long gapTime, int needMinute) {
        if (mTvTips == null) {
            return;
        }
        // Read before mCoinNum is overwritten with the new count.
        boolean mIsInitCoinNum = mCoinNum == -1;
        int diffCoinNum = canAwardCoins - mCoinNum;
        tipsText = text;
        mCoinNum = canAwardCoins;

        if (!mIsInitCoinNum && diffCoinNum > 0) {
            mTvTips1.setText("+" + diffCoinNum);
            startAddCoinAnim();
        } else {
            //如果动画没播放完，不显示tip
            if (animGold.isAnimating()) {
                return;
            }
            setTipsTextView();
            // The bubble opens only when the day's counter under getTodayCountKey() is still below
            // 1, and the counter is stored first so later calls skip it. needMinute becomes the
            // bubble's number.
            if (canAward && AdUtil.getTodayCount(getHelper().getTodayCountKey()) < 1) {
                AdUtil.setTodayCount(getHelper().getTodayCountKey());//显示后存储
                LOG.E(TAG, "即将执行气泡动画，showPopAwardAnim  ");
                showPopAwardAnim(String.valueOf(needMinute), gapTime, POP_TYPE_NOT_AWARD);
            }
        }
    }

    /**
     * Uses 10 sp for up to 4 characters and 8 sp for longer text so it fits the 25 dp width. An
     * empty tip clears the text and keeps the previous size.
     */
    private void setTipsTextView() {
        String tipsText = getTipsText();
        if (!TextUtils.isEmpty(tipsText)) {
            if (tipsText.length() <= 4) {
                mTvTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            } else {
                mTvTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }
        }
        mTvTips.setText(tipsText);
    }


    /**
     * Derives the in-ring number from tipsText. Text starting with "赚" shows nothing. Text
     * starting with "领" drops its first and last character, so "领30币" gives "30". Other text
     * ending in "币" drops its last character, so "15币" gives "15". A result of "0", and any other
     * text, gives an empty tip.
     */
    private String getTipsText() {
        if (TextUtils.isEmpty(tipsText)) {
            return "";
        }
        if (tipsText.startsWith("赚")) {
            return "";
        }
        if (tipsText.startsWith("领")) {
            String substring = tipsText.substring(1, tipsText.length() - 1);
            if ("0".equals(substring)) {
                return "";
            }
            return substring;
        }

        if (tipsText.endsWith("币")) {
            String substring = tipsText.substring(0, tipsText.length() - 1);
            if ("0".equals(substring)) {
                return "";
            }
            return substring;

        }
        return "";
    }

    /**
     * @param timeCountDown 还剩余的阅读时间
     * @param goldCount     完成时获得的金币数
     */
    private void showPopAwardAnim(String goldCount, long timeCountDown, int awardType) {
        LOG.E(TAG, "即将执行气泡动画，校验当前是否处于拖拽状态 ？ isDragging() " + isDragging());
        // Opens no bubble when the time is 0 or less, the number is 0 or less, the double-reward
        // bubble is showing, or a drag is in progress. goldCount must parse as an integer, or
        // parseInt throws.
        if (timeCountDown <= 0 || Integer.parseInt(goldCount) <= 0 || isShowDoubleTasking() || isDragging()) {
            return;
        }
        // Alpha is set to 0 before the bubble becomes visible so it fades in over 100 ms instead
        // of appearing at full opacity.
        getPopContainer().setAlpha(0);
        showPopContainer();
        updatePopTheme();
        setPopText(awardType, timeCountDown, goldCount, getTvPop());
        exposePopEvent(getTvPop().getText().toString(), goldCount);
        // 透明度动画
        ValueAnimator oaAnimator1 = ValueAnimator.ofFloat(0f, LIGHT_ALPHA);
        oaAnimator1.setDuration(100);
        oaAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getPopContainer().setAlpha((float) animation.getAnimatedValue());
            }
        });
        oaAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marked only after the fade completes, so actionPopTransfer ignores award bubbles
                // that are still appearing.
                if (awardType == POP_TYPE_AWARD) {
                    mBeforeIsAward = true;
                }
            }
        });
        if (awardType == POP_TYPE_AWARD) {
            // The hand guide starts 1 second later, and only if Util allows it for the helper's
            // key; startHandAnim records each showing.
            if (Util.isCanShowHandGuide(getHelper().getHandGuideKey())) { //如果需要展示手型动画
                // 延迟一秒，和动画配合
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startHandAnim();
                    }
                }, 1000);
            }

        } else if (awardType == POP_TYPE_NOT_AWARD) {
            // runnableDismissPop calls hidePop, which also cancels this post if the bubble closes
            // sooner.
            APP.getCurrHandler().postDelayed(runnableDismissPop, 5000);
        }
        oaAnimator1.start();
    }

    /**
     * 设置可获得金币的气泡文字展示和样式
     *
     * @param awardType    气泡文字展示类型 POP_TYPE_AWARD POP_TYPE_NOT_AWARD
     * @param timeCountDown 还剩余的阅读时间
     * @param goldCount     完成时获得的金币数
     */
    private void setPopText(int awardType, long timeCountDown, String goldCount, TextView tv) {
        // Builds "<prefix><time>\n<label><gold>金币", with timeCountDown converted from milliseconds
        // to seconds, and highlights only the coin number. startIndex skips the prefix, the time
        // text, the newline and the label: 3 for "\n领取" and "\n可领", 5 for "\n立即获得". With a
        // 6-character prefix and 300000 ms, the time is "5分钟" (3 characters), so the gold "30" is
        // colored from 12 to 14. An unknown awardType leaves popMsg empty and returns without
        // touching tv.
        String timeStr = getPopTimeText(timeCountDown / 1000);
        String popMsg = "";
        int startIndex = 0;
        if (awardType == POP_TYPE_AWARD) {
            String rewardPopText = getHelper().getRewardPopText();
            popMsg = rewardPopText + timeStr + "\n领取" + goldCount + "金币";
            startIndex = rewardPopText.length() + timeStr.length() + 3;
        } else if (awardType == POP_TYPE_WILLING_AWARD) {
            String nextRewardPopText = getHelper().getNextRewardPopText();
            popMsg = nextRewardPopText + timeStr + "\n可领" + goldCount + "金币";
            startIndex = nextRewardPopText.length() + timeStr.length() + 3;
        } else if (awardType == POP_TYPE_NOT_AWARD) {
            String noneRewardPopText = getHelper().getNoneRewardPopText();
            popMsg = noneRewardPopText + timeStr + "\n立即获得" + goldCount + "金币";
            startIndex = noneRewardPopText.length() + timeStr.length() + 5;
        }
        if (TextUtils.isEmpty(popMsg) || startIndex == 0) {
            return;
        }
        SpannableString spannableString = new SpannableString(popMsg);
        spannableString.setSpan(new ForegroundColorSpan(mPopLightColor), startIndex,
                startIndex + String.valueOf(goldCount).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 前景色
        tv.setText(spannableString);
        LOG.E(TAG, "setPopText  :: >>>>>" + spannableString);
        // Also makes the chosen bubble visible, even if it had been hidden, so the visibility
        // check in startPopTransferAnim passes after a successful call.
        showPopContainer();
    }

    /**
     * Turns seconds into text: 45 gives "45秒", 120 gives "2分钟" and 125 gives "2分5秒".
     */
    private String getPopTimeText(long time) {
        String timeStr = "";
        if (time < 60) {
            timeStr = time + "秒";
        } else {
            long min = time / 60;
            long sec = time % 60;
            timeStr = sec == 0 ? (min + "分钟") : (min + "分" + sec + "秒");
        }
        return timeStr;
    }

    private void showPopContainer() {
        getPopContainer().setVisibility(View.VISIBLE);
    }

    /**
     * Records the showing for the guide key first. It then runs two 800 ms nudges with a 1 second
     * pause between them, and the second nudge's end fades the hand out through hideHand.
     */
    private void startHandAnim() {
        Util.saveHandGuideShowTimes(getHelper().getHandGuideKey());
        mIvHand.setVisibility(View.VISIBLE);
        mIvHand.setAlpha(mNormalAlpha);
        ValueAnimator valueAnimatorSecond = getHandAnimator();
        valueAnimatorSecond.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideHand();
            }
        });

        ValueAnimator valueAnimatorFirst = getHandAnimator();
        valueAnimatorFirst.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        valueAnimatorSecond.start();
                    }
                }, 1000);
            }
        });
        valueAnimatorFirst.start();
    }

    /**
     * A fresh animator on each call moves the hand 3 dp right and down by the same amount and back
     * again, linearly over 800 ms.
     */
    private ValueAnimator getHandAnimator() {
        ValueAnimator translationAnimator = ValueAnimator.ofInt(0,
                Util.dipToPixel2(3), 0);
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mIvHand.setTranslationX((int) animation.getAnimatedValue());
                mIvHand.setTranslationY((int) animation.getAnimatedValue());

            }
        });
        translationAnimator.setInterpolator(new LinearInterpolator());
        translationAnimator.setDuration(800);
        return translationAnimator;
    }

    /**
     * Fades the hand from mNormalAlpha to 0 over 300 ms, then removes it from layout with GONE.
     */
    private void hideHand() {
        ValueAnimator oaAnimator2 = ValueAnimator.ofFloat(mNormalAlpha, 0);
        oaAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mIvHand.setAlpha((float) animation.getAnimatedValue());
            }
        });
        oaAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIvHand.setVisibility(GONE);
            }
        });
        oaAnimator2.setDuration(300);
        oaAnimator2.start();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE) {
            stopAwardAnim();
        }
    }

    private void stopAwardAnim() {
        if (animGold != null && animGold.isAnimating()) {
            animGold.cancelAnimation();
        }
        hidePop();
    }

    /**
     * Style 2 uses NIGHT_ALPHA for the icons, 0.35 for both tips and translucent ring paints; any
     * other style uses full opacity and the light paints. The icons and the Lottie view then share
     * mNormalAlpha, and the ring frame takes the helper's background.
     */
    private void updateTheme() {
        if (styleType == 2) {
            mNormalAlpha = NIGHT_ALPHA;
            mTvTips.setAlpha(0.35f);
            mTvTips1.setAlpha(0.35f);
            mProgressPaint.setColor(getResources().getColor(R.color.color_66FF6955));
            mProgressPaintDefault.setColor(getResources().getColor(R.color.color_1AFFFFFF));
        } else {
            mNormalAlpha = LIGHT_ALPHA;
            mProgressPaint.setColor(getResources().getColor(R.color.color_FF6955));
            mProgressPaintDefault.setColor(getResources().getColor(R.color.water_wave_click));
            mTvTips.setAlpha(LIGHT_ALPHA);
            mTvTips1.setAlpha(LIGHT_ALPHA);
        }
        mIvRedPack.setAlpha(mNormalAlpha);
        mIvHand.setAlpha(mNormalAlpha);
        animGold.setAlpha(mNormalAlpha);
        frameLayout.setBackground(getHelper().getProgressLayoutBgDrawable());
        if (styleType == 2 || styleType == 1) {
            LOG.E(TAG, "展示pop   updateTheme ");
            updatePopTheme();
        } else {
            hidePop();
        }
    }

    /**
     * Returns early while the chosen bubble is hidden, so mPopLightColor keeps its old value until
     * a visible bubble is themed. Otherwise it picks the text, highlight and background colors for
     * style 2 or the other styles, and an arrow drawable for the current side.
     */
    private void updatePopTheme() {
        if (getPopContainer().getVisibility() != View.VISIBLE) {
            return;
        }
        int popBgColorRes;
        int popTextColorRes;
        int arrowRes;
        if (styleType == 2) {
            mPopLightColor = getResources().getColor(R.color.color_8F7633);
            popBgColorRes = getHelper().getPopBgColor(true);
            popTextColorRes = getResources().getColor(R.color.color_8D8D8D);
            arrowRes = needShowRightPop() ? getHelper().getRightArrowDrawableRes(true) : getHelper().getLeftArrowDrawableRes(true);
        } else {
            mPopLightColor = getResources().getColor(R.color.soft_update_download_btn);
            popBgColorRes = getHelper().getPopBgColor(false);
            popTextColorRes = getResources().getColor(R.color.white);
            arrowRes = needShowRightPop() ? getHelper().getRightArrowDrawableRes(false) : getHelper().getLeftArrowDrawableRes(false);
        }
        LOG.E(TAG, "展示pop   needShowRightPop() " + needShowRightPop());
        Drawable bgDrawable = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8),
                popBgColorRes);
        getFlPop().setBackground(bgDrawable);
        getTvPop().setTextColor(popTextColorRes);
        getTvPop1().setTextColor(popTextColorRes);
        getIvPop().setImageResource(arrowRes);
    }

    /**
     * Recomputes the bounds on each frame, then redraws. invalidate must run on the main thread,
     * so other threads use postInvalidate.
     */
    private void preDraw() {
        updateRect();
        if (Looper.getMainLooper() == Looper.myLooper()) {
            frameLayout.invalidate();
        } else {
            frameLayout.postInvalidate();
        }
    }

    /**
     * 计算进度绘制的范围
     */
    private void updateRect() {
        // Uses the fixed ROUND_WH_PROGRESS, which matches the frame's layout size, rather than a
        // measured size, inset by padding plus mOffset. With no padding and a 2 dp stroke, the arc
        // box runs from 1 dp to 45 dp.
        mRcDrawingProgress.set(frameLayout.getPaddingLeft() + mOffset,
                frameLayout.getPaddingTop() + mOffset,
                ROUND_WH_PROGRESS - frameLayout.getPaddingRight() - mOffset,
                ROUND_WH_PROGRESS - frameLayout.getPaddingBottom() - mOffset);

    }

    @Override
    public void showPop(int canAwardCoins) {
        mCanAwardCoins = canAwardCoins;
        LOG.E(TAG, "当前是否在拖拽中 ？ 在拖拽中 不展示浮窗 " + isDragging());
        if (mCanAwardCoins > 0 && !isDragging()) {
            LOG.E(TAG, "展示气泡  ！！！" + isDragging());
            showPopContainer();
            updatePopTheme();
            String popText = getHelper().getMostRewardPopText();
            SpannableString spannableString = new SpannableString(popText + mCanAwardCoins + "金币");
            spannableString.setSpan(new ForegroundColorSpan(mPopLightColor), 8,
                    8 + String.valueOf(mCanAwardCoins).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 前景色
            getTvPop().setText(spannableString);
            exposePopEvent(spannableString.toString(), String.valueOf(canAwardCoins));
            APP.getCurrHandler().postDelayed(runnableDismissPop, 5000);
        } else {
            hidePop();
        }
    }

    public void setDragging(boolean dragging) {
        isDragging = dragging;
    }

    public boolean isDragging() {
        return isDragging;
    }

    @Override
    public void actionPopTransfer(long timeCountDown, int coinToBeAwarded) {
        if (mBeforeIsAward && !animGold.isAnimating()) {
            mBeforeIsAward = false;
            if (timeCountDown <= 0 || coinToBeAwarded <= 0) {
                hidePop();
                return;
            }
            // 延迟2秒
            APP.getCurrHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePopTheme();
                    setPopText(POP_TYPE_WILLING_AWARD, timeCountDown, String.valueOf(coinToBeAwarded), getTvPop1());
                    startPopTransferAnim();
                }
            }, 2000);
        }
    }

    /**
     * These accessors read needShowRightPop() on every call: true picks the views inside mLlPop,
     * which sits before the ring, and false those inside mLlPopR.
     */
    public TextView getTvPop1() {
        return needShowRightPop() ? mTvPop1 : mTvPop1R;
    }

    public FrameLayout getFlPop() {
        return needShowRightPop() ? mFlPop : mFlPopR;
    }

    public ImageView getIvPop() {
        return needShowRightPop() ? mIvPop : mIvPopR;
    }

    /**
     * 根据浮窗位置选择气泡容器
     *
     * @return 左侧气泡 或者 右侧气泡
     */
    private LinearLayout getPopContainer() {
        return needShowRightPop() ? mLlPop : mLlPopR;
    }

    private TextView getTvPop() {
        return needShowRightPop() ? mTvPop : mTvPopR;
    }

    @Override
    public void hidePop() {
        APP.getCurrHandler().removeCallbacks(runnableDismissPop);
        mCanAwardCoins = 0;
        gonePopLayoutAndRestShowPop();
    }

    /**
     * 气泡标签向上位移、重置旧标签以及新建标签
     */
    private void startPopTransferAnim() {
        // Nothing to animate while the chosen bubble is hidden.
        if (getPopContainer().getVisibility() != View.VISIBLE) {
            return;
        }
        // Over 500 ms the current text moves up by its measured height while the second text rises
        // from one height below to 0. With a 40 px height, at the midpoint the current text is at
        // -20 and the second at +20.
        final ValueAnimator translationAnimator = ValueAnimator.ofInt(0, getTvPop().getMeasuredHeight());
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                // Offset is read from the text of the bubble that is currently shown.
                int tvHeight = getTvPop().getMeasuredHeight();
                getTvPop().setTranslationY(-height);
                getTvPop1().setTranslationY(tvHeight - height);
            }
        });

        // Cross-fade: the two alphas always sum to LIGHT_ALPHA, so the current text fades out as
        // the second fades in.
        ValueAnimator oaAnimator = ValueAnimator.ofFloat(0f, LIGHT_ALPHA);
        oaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getTvPop().setAlpha(LIGHT_ALPHA - (float) animation.getAnimatedValue());
                getTvPop1().setAlpha((float) animation.getAnimatedValue());
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translationAnimator, oaAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After 5 more seconds, the current text returns to its place, the second is
                // pushed one height down for the next transfer, both become opaque and the bubble
                // is hidden.
                APP.getCurrHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int tvHeight = getTvPop().getMeasuredHeight();
                        getTvPop().setTranslationY(0);
                        getTvPop1().setTranslationY(tvHeight);
                        getTvPop().setAlpha(LIGHT_ALPHA);
                        getTvPop1().setAlpha(LIGHT_ALPHA);
                        hidePop();
                    }
                }, 5 * 1000);
            }
        });
        set.setDuration(500);
        set.start();
    }

}
