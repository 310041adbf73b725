/*
 * Builds the reading-page red-envelope widget in code and drives it. The widget has a circular
 * progress ring around a red-pack icon, a done/total lap counter, and a rounded bubble that holds
 * two stacked text layers. init creates every child view, so it must run before any setter or
 * animation method, because they all touch those views. setProgress turns progress into degrees
 * and animates the arc that drawProgress paints inside frameLayout's dispatchDraw; a drop in
 * degrees counts as a finished lap and moves mNumLeft toward the matched rule's mNumRight. Bubble
 * methods share mHandler's delayed runnables, mLlPop's alpha as the shown/hidden marker, and
 * styleType for night or day colors.
 */
package com.torbedor.iReader.task.read;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.adThird.AdEventReporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.read.task.openRedEnve.OpenRedEnve;
import com.torbedor.iReader.read.task.openRedEnve.OpenRedEnveUICallback;
import com.torbedor.iReader.read.task.openRedEnve.OpenRedEnveHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class ReadTaskOpenRedEnveProgressLayout extends BaseReadTaskProgressLayout {

    /**
     * Log tag used by every LOG call in this class.
     */
    private String TAG = "阅读页拆红包";

    protected CircleAnimalLayout mLlPop;

    OnProgressChangeListener mOnProgressChangeListener;
    /**
     * Sizes in pixels: a 2dp stroke, a 46dp box for the ring, a 58dp Lottie view and a 61dp outer
     * circle container that also sets the counter row's width.
     */
    private static final int STROKE_WIDTH = Util.dipToPixel2(2);
    private static final int ROUND_WH_PROGRESS = Util.dipToPixel2(46);
    private static final int ROUND_WH_LOTTIE = Util.dipToPixel2(58);
    public static final int ROUND_WH_OUTER = Util.dipToPixel2(61);

    /**
     * Half the stroke width, used to inset the arc rect so a stroke centered on the rect edge
     * stays inside the 46dp box.
     */
    private final float mOffset = STROKE_WIDTH / 2f;
    /**
     * Bounds of the arc. It stays all zero until updateRect runs, and drawProgress draws nothing
     * while any edge is zero or negative.
     */
    private RectF mRcDrawingProgress;
    /**
     * mOldProgressDegree is where the current animation starts, mNewProgressDegree is its target,
     * and mProgressDegree is the value drawn on the latest frame.
     */
    private float mOldProgressDegree;
    private float mNewProgressDegree;
    private float mProgressDegree;
    private ValueAnimator valueAnimatorProgress;
    private ImageView mIvHand;

    /**
     * Bubble kinds. setPopText picks its wording and highlight start from these, and
     * showPopAwardAnim picks the follow-up from them (hand guide or auto-dismiss).
     */
    private final static int POP_TYPE_AWARD = 1;
    private final static int POP_TYPE_WILLING_AWARD = 2;
    private final static int POP_TYPE_NOT_AWARD = 3;
    private final static int POP_TYPE_DAY_CIRCLE_TIP = 4;//每日最高转满圈气泡
    private final static int POP_TYPE_DAY_CIRCLE_AWARD = 5;//每日最高转满圈气泡
    /**
     * Day and night alpha; updateTheme copies one of them into mNormalAlpha.
     */
    private final static float LIGHT_ALPHA = 1.0f;
    private final static float NIGHT_ALPHA = 0.4f;

    /**
     * 完成圈数左序列号文本
     */
    private TextView mNumLeftTv;
    /**
     * 完成圈数单位
     */
    private TextView mNumRightTv;
    /**
     * 当前完成圈是
     */
    private int mNumLeft;
    /**
     * 当前总共圈数
     */
    private int mNumRight;
    /**
     * Target alpha for the hand, red-pack icon, Lottie view and ring labels, so fades end at the
     * dimmed level in night mode. It stays 0 until setStyleType calls updateTheme.
     */
    private float mNormalAlpha;
    /**
     * Set from outside through setDragging; while true, showPop, showPopText and showPopAwardAnim
     * show nothing.
     */
    private boolean isDragging;
    /**
     * The bubble's two overlapping text layers. mFlPop sits in place and mFlPop2 waits one
     * layer-height below, and the transfer animations slide one out as the other slides in.
     */
    private RelativeLayout mFlPop;
    private RelativeLayout mFlPop2;
    /**
     * 高亮color
     */
    private int mPopLightColor;
    /**
     * Raw tips text last passed to setTipsText; getTipsText parses the ring label from it.
     */
    private String tipsText;
    /**
     * Row under mTv2Top holding a 0–100 bar and a balance label. It takes the place of mTv2Bottom
     * and is shown only by showProgressBar.
     */
    private FrameLayout mProgressParent;
    private ProgressBar mProgressBar;
    private TextView mTvProgress;


    public ImageView getIvPop() {
        return mIvPop;
    }

    protected TextView mTv1Bottom;
    private TextView mTv2Top;
    private TextView mTv2Bottom;
    /**
     * Four gates checked in order by onOneCircleComplete; while any of them is true, finished laps
     * are ignored.
     */
    private boolean mIsRewardCompelete;
    private boolean mIsRewardUsrNoSatisfy;
    private boolean mIsRewardDialogShowing;
    private boolean mIsProgressUpdating;
    /**
     * Receives onCirclesComplete when the counter reaches the rule's lap total.
     */
    private OpenRedEnveUICallback mIOpenRedEnveUI;
    /**
     * Rule matched from mOpenRedEnve. While it is null, laps are not counted and the counter stays
     * hidden.
     */
    private OpenRedEnve.Rule mRule;
    private RelativeLayout mCircleRelativeLayout;
    /**
     * Coin-burst animation played over the ring by startAddCoinAnim; hidden at all other times.
     */
    private LottieAnimationView animGold;
    private ImageView mIvRedPack;
    /**
     * Data given in setData. showBalance increments its progress, so setData must come before
     * showBalance.
     */
    private OpenRedEnve mOpenRedEnve;
    /**
     * mProgressPaint draws the covered arc and mProgressPaintDefault the remaining arc. Their
     * colors are reset in updateTheme.
     */
    protected Paint mProgressPaint;
    protected Paint mProgressPaintDefault;
    /**
     * Main-looper handler that runs every delayed bubble, hand and label step on the UI thread;
     * hidePop and hidePopText remove their own runnables from it.
     */
    private Handler mHandler;
    /**
     * Turned true when an award bubble's fade-in ends, and cleared by actionPopTransfer, so only
     * one transfer follows each award bubble.
     */
    private boolean mBeforeIsAward;
    /**
     * 2 selects night colors. updateTheme refreshes the bubble for 1 and 2 and hides it for any
     * other value.
     */
    int styleType;

    /**
     * When the window stops being visible, the coin animation is cancelled and the bubble is
     * hidden, which also drops the pending auto-dismiss runnable.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 页面可见时才执行
        if (visibility != VISIBLE) {
            // 动画停掉
            stopAwardAnim();
        }
    }

    public ReadTaskOpenRedEnveProgressLayout(@NonNull Context context) {
        super(context);
    }


    public ReadTaskOpenRedEnveProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadTaskOpenRedEnveProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 设置圆形区域onclick事件
     *
     * @param l
     */
    public void setCircleOnClickListener(OnClickListener l) {
        // mCircleRelativeLayout is created in init, so this works only after init has run.
        mCircleRelativeLayout.setOnClickListener(l);
    }

    /**
     * 刷新圈文案
     *
     * @param left  当前完成圈
     * @param right 总共圈数
     */
    private void refreshNumber(int left, int right) {
        // Passing left greater than right hides the counter, which is why callers use (1, 0) to
        // hide it. Otherwise, for 2 and 5 it shows "2" and "/5" and saves 2 under the
        // current-circle key, which init reads back when the view is rebuilt.
        if (left > right) {
            mNumLeftTv.setVisibility(View.INVISIBLE);
            mNumRightTv.setVisibility(View.INVISIBLE);
        } else {
            mNumLeftTv.setVisibility(View.VISIBLE);
            mNumRightTv.setVisibility(View.VISIBLE);
            mNumLeftTv.setText(left + "");
            mNumRightTv.setText("/" + right);
            AdUtil.setTodayCount(OpenRedEnveHelper.buildSpKey("sp_key_open_red_envelope_current_circle"), left);
        }
    }


    @Override
    public void init(final Context context) {
        // Initial ring colors; updateTheme replaces both once a style is set.
        mProgressPaint = getPaint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(STROKE_WIDTH);
        mProgressPaint.setColor(getResources().getColor(R.color.color_FF6955));

        //默认进度条
        mProgressPaintDefault = getPaint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaintDefault.setStyle(Paint.Style.STROKE);
        mProgressPaintDefault.setStrokeWidth(STROKE_WIDTH);
        mProgressPaintDefault.setColor(getResources().getColor(R.color.editor_circle_indicator_selected));

        // Bound to the main looper so delayed view updates never run on a worker thread.
        mHandler = new Handler(Looper.getMainLooper());
        mRcDrawingProgress = new RectF();
        // Opts out of the system's automatic dark mode so only styleType controls night colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
        // ViewGroups skip their own drawing by default; this turns drawing on for this layout.
        setWillNotDraw(false);
        // 188dp-wide container, 7dp from the top, that holds the bubble and the ring. Both are
        // aligned to its right edge, so the ring overlaps the bubble's right end.
        RelativeLayout rr_left = new RelativeLayout(context);
        FrameLayout.LayoutParams lls2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lls2.topMargin = Util.dipToPixel2(7);
        lls2.width = Util.dipToPixel2(188);
        int pop_width = Util.dipToPixel2(154);
        addView(rr_left, lls2);
        //添加阅读页红包半径控件-----------------

        //------------------------------------左控件红包数量--------------------------------------
        LinearLayout rr_leftRewardCount = new LinearLayout(context);
        rr_leftRewardCount.setOrientation(LinearLayout.HORIZONTAL);
        //顶部水平居中，子控件显示居中
        rr_leftRewardCount.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mNumLeftTv = new TextView(context);
        // Restores today's saved lap count. The texts stay invisible until updateRule or
        // refreshNumber makes them visible.
        mNumLeft = AdUtil.getTodayCount(OpenRedEnveHelper.buildSpKey("sp_key_open_red_envelope_current_circle"));
        mNumLeftTv.setText(mNumLeft + "");
        mNumLeftTv.setTypeface(Typeface.DEFAULT_BOLD);
        mNumLeftTv.setTextSize(10);
        mNumLeftTv.setId(R.id.left_id);
        mNumLeftTv.setTextColor(0xCCFF6954);
        mNumLeftTv.setVisibility(INVISIBLE);
        rr_leftRewardCount.addView(mNumLeftTv);
        mNumRightTv = new TextView(context);
        mNumRightTv.setText("/");
        mNumRightTv.setId(R.id.right_id);
        mNumRightTv.setTextSize(10);
        mNumRightTv.setTypeface(Typeface.DEFAULT_BOLD);
        mNumRightTv.setTextColor(0xCCFF6954);
        mNumRightTv.setVisibility(INVISIBLE);
        rr_leftRewardCount.addView(mNumRightTv);

        //添加左控件
        FrameLayout.LayoutParams lld = new FrameLayout.LayoutParams(ROUND_WH_OUTER, Util.dipToPixel2(68));
        lld.gravity = Gravity.RIGHT;
        addView(rr_leftRewardCount, lld);

        //------------------------------------左控件气泡--------------------------------------

        mLlPop = new CircleAnimalLayout(context);
        mLlPop.setVisibility(View.INVISIBLE);
        mLlPop.setPadding(Util.dipToPixel2(16), Util.dipToPixel2(7), Util.dipToPixel2(50), Util.dipToPixel2(7));
        mLlPop.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(25), 0x4D000000));
        // Same 25dp radius as the background's rounded corners, so the animated outline follows
        // the background shape.
        int pathRadius = Util.dipToPixel2(25);
        //动画圆角
        mLlPop.setPathRadius(pathRadius);
        //背景宽度，高度自适应
        mLlPop.setWidth(pop_width);

        //mLlPop需要有2层布局，并且2层中同时只有一层可见。来实现文案的滚动动画
        //第一次可见白色文字+金豆
        mFlPop = new RelativeLayout(context);
        mFlPop.setId(R.id.id_rr1);
        //第二可见
        mFlPop2 = new RelativeLayout(context);

        mFlPop.setId(R.id.id_rr2);

        // Each line is single-line with an end ellipsis, because the bubble has a fixed 154dp
        // width and 46dp height and cannot grow.
        mTv1Top = new TextView(context);
        mTv1Top.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTv1Top.setTextColor(getResources().getColor(R.color.white));
        //文字和图片对齐
        mTv1Top.setGravity(Gravity.CENTER_VERTICAL);
        mTv1Top.setSingleLine();
        mTv1Top.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams ll1_tv_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTv1Top.setId(R.id.id_tv1_top);
        mFlPop.addView(mTv1Top, ll1_tv_1);
        mTv1Bottom = new TextView(context);
        mTv1Bottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTv1Bottom.setTextColor(getResources().getColor(R.color.white));
        mTv1Bottom.setGravity(Gravity.CENTER_VERTICAL);
        mTv1Bottom.setSingleLine();
        mTv1Bottom.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams ll1_tv_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RelativeLayout.BELOW needs mTv1Top's id, which is why the id is set before this rule is
        // added.
        ll1_tv_2.addRule(RelativeLayout.BELOW, mTv1Top.getId());
        mFlPop.addView(mTv1Bottom, ll1_tv_2);

        // Second layer, built like the first. Its lower line shares a slot with the progress row
        // added below.
        mTv2Top = new TextView(context);
        mTv2Top.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTv2Top.setTextColor(getResources().getColor(R.color.white));
        mTv2Top.setGravity(Gravity.CENTER_VERTICAL);
        mTv2Top.setId(R.id.id_tv2_top);
        mTv2Top.setSingleLine();
        mTv2Top.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams ll2_tv_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mFlPop2.addView(mTv2Top, ll2_tv_1);

        mTv2Bottom = new TextView(context);
        mTv2Bottom.setSingleLine();
        mTv2Bottom.setEllipsize(TextUtils.TruncateAt.END);
        mTv2Bottom.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTv2Bottom.setTextColor(getResources().getColor(R.color.white));
        mTv2Bottom.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams ll2_tv_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ll2_tv_2.addRule(RelativeLayout.BELOW, mTv2Top.getId());
        mFlPop2.addView(mTv2Bottom, ll2_tv_2);

        //显示气泡 如图
        mProgressParent = new FrameLayout(context);
        RelativeLayout.LayoutParams mProgressParentParams = new RelativeLayout.LayoutParams(Util.dipToPixel2(74), Util.dipToPixel2(12));
        mProgressParentParams.addRule(RelativeLayout.BELOW, mTv2Top.getId());
        mProgressParentParams.topMargin = Util.dipToPixel2(4);
        mProgressParent.setLayoutParams(mProgressParentParams);
        mProgressParent.setVisibility(View.GONE);

        // Horizontal bar with a 0–100 range, filled by showProgressBar's animation.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_shape_seekbar_progress_red_envelope));
        mProgressParent.addView(mProgressBar);

        mTvProgress = new TextView(context);
        mTvProgress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mTvProgress.setTextColor(getResources().getColor(R.color.black));
        mTvProgress.getPaint().setFakeBoldText(true);
        mTvProgress.setIncludeFontPadding(false);
        mTvProgress.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams mTvProgressParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mTvProgressParam.leftMargin = Util.dipToPixel2(4);
        mProgressParent.addView(mTvProgress, mTvProgressParam);
        mFlPop2.addView(mProgressParent);
        //------------------------------------

        mLlPop.addView(mFlPop);
        mLlPop.addView(mFlPop2);

        // Bubble as tall as the ring box, vertically centered and right-aligned 7.5dp in from the
        // edge.
        RelativeLayout.LayoutParams mLlPopLayoutParams = new RelativeLayout.LayoutParams(pop_width, ROUND_WH_PROGRESS);
        mLlPopLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mLlPopLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mLlPopLayoutParams.rightMargin = Util.dipToPixel2(7.5f);
        rr_left.addView(mLlPop, mLlPopLayoutParams);
        //------------------------------------左控件气泡--------------------------------------


        //-----------------------------------右控件进度条--------------------------------------

        mCircleRelativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ROUND_WH_OUTER, ROUND_WH_OUTER);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rr_left.addView(mCircleRelativeLayout, layoutParams);
        // Paints the arc before its children, so the red-pack icon and label are drawn on top of
        // the ring.
        frameLayout = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                drawProgress(canvas);
                super.dispatchDraw(canvas);
            }

        };
        RelativeLayout.LayoutParams ll_right = new RelativeLayout.LayoutParams(ROUND_WH_PROGRESS, ROUND_WH_PROGRESS);
        ll_right.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setId(R.id.id_right_gold);
        mCircleRelativeLayout.addView(frameLayout, ll_right);


        mIvRedPack = new ImageView(context);
        mIvRedPack.setImageResource(R.drawable.gold_redpack);
        FrameLayout.LayoutParams lv_p = new FrameLayout.LayoutParams(Util.dipToPixel2(26.63f), Util.dipToPixel2(30.26f));
        lv_p.gravity = Gravity.CENTER;
        frameLayout.addView(mIvRedPack, lv_p);


        // 58dp, larger than the 46dp ring box and centered in the same container, so the burst
        // covers the whole ring.
        animGold = new LottieAnimationView(context);
        animGold.setAnimation(R.raw.get_gold_coin);
        RelativeLayout.LayoutParams rll_left = new RelativeLayout.LayoutParams(ROUND_WH_LOTTIE, ROUND_WH_LOTTIE);
        rll_left.addRule(RelativeLayout.CENTER_IN_PARENT);
        animGold.setLayoutParams(rll_left);
        mCircleRelativeLayout.addView(animGold);
        animGold.setVisibility(View.GONE);


        // Label for gains such as "+30". It sits 11dp above the ring box's bottom, is capped at
        // 25dp wide and is shown only during the coin animation.
        mTvTips1 = new TextView(context);
        mTvTips1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mTvTips1.setTextColor(getResources().getColor(R.color.color_FFEAA8));
        mTvTips1.setMaxWidth(Util.dipToPixel2(25));
        mTvTips1.setMaxLines(1);
        mTvTips1.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams mTvTips1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTvTips1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTvTips1Params.addRule(RelativeLayout.ALIGN_BOTTOM, frameLayout.getId());
        mTvTips1Params.bottomMargin = Util.dipToPixel2(11);
        mCircleRelativeLayout.addView(mTvTips1, mTvTips1Params);

        // Amount label inside the ring near its bottom. It is capped at 25dp wide, which is why
        // setTipsTextView shrinks its text for longer values.
        mTvTips = new TextView(context);
        mTvTips.setTextColor(getResources().getColor(R.color.color_FFEAA8));
        mTvTips.setMaxWidth(Util.dipToPixel2(25));
        mTvTips.setMaxLines(1);
        mTvTips.setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams mTvTipsParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mTvTipsParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mTvTipsParam.bottomMargin = Util.dipToPixel2(9);
        frameLayout.addView(mTvTips, mTvTipsParam);


        // Hand guide offset 35dp and 39dp so it rests on the ring's lower right; it stays hidden
        // until startHandAnim.
        mIvHand = new ImageView(context);
        mIvHand.setImageResource(R.drawable.gold_hand);
        FrameLayout.LayoutParams iv_hand_layout_params = new FrameLayout.LayoutParams(Util.dipToPixel2(24), Util.dipToPixel2(20));
        iv_hand_layout_params.topMargin = Util.dipToPixel2(39);
        iv_hand_layout_params.leftMargin = Util.dipToPixel2(35);
        mCircleRelativeLayout.addView(mIvHand, iv_hand_layout_params);
        mIvHand.setVisibility(View.GONE);
    }


    /**
     * Builds a new 800ms linear animator that goes 0 → 3dp → 0. The same value is used for X and
     * Y, so the hand moves down-right and back, like a tap.
     */
    private ValueAnimator getHandAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(0, Util.dipToPixel2(3), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mIvHand.setTranslationX((Integer) animation.getAnimatedValue());
                mIvHand.setTranslationY((Integer) animation.getAnimatedValue());
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(800);
        return animator;
    }

    /**
     * 小手引导动画
     */
    private void startHandAnim() {
        // Records this showing under the helper's key so isCanShowHandGuide can limit later
        // showings. Then it plays the tap, waits 1 second, plays a second tap and fades the hand
        // out.
        Util.saveHandGuideShowTimes(getHelper().getHandGuideKey());
        mIvHand.setVisibility(VISIBLE);
        mIvHand.setAlpha(mNormalAlpha);
        ValueAnimator secondHandAnimator = getHandAnimator();
        secondHandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hideHand();
            }
        });
        ValueAnimator firstHandAnimator = getHandAnimator();
        firstHandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //1S后再执行一次
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        secondHandAnimator.start();
                    }
                }, 1000);
            }
        });
        firstHandAnimator.start();
    }

    /**
     * 小手渐隐
     */
    private void hideHand() {
        // Fades from mNormalAlpha to 0 over 300ms, then sets GONE so the hand no longer draws
        // until the next startHandAnim.
        ValueAnimator handAlphaOut = ValueAnimator.ofFloat(mNormalAlpha, 0);
        handAlphaOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mIvHand.setAlpha((float) animation.getAnimatedValue());
            }
        });
        handAlphaOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mIvHand.setVisibility(GONE);
            }
        });
        handAlphaOut.setDuration(300);
        handAlphaOut.start();
    }


    /**
     * Reports a get_read_content event with the shown text as content. A failure while building
     * the JSON is logged and dropped, so the event is simply not sent.
     */
    public void exposeOpenReadEnve(String text) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "阅读器右上角气泡");
            jsonObject.put("page", "阅读页");
            jsonObject.put("page_type", "read");
            jsonObject.put("content", text);
            AdEventReporter.reportEvent("get_read_content", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * Adds dithering to the given flags, for example ANTI_ALIAS_FLAG | DITHER_FLAG.
     */
    public Paint getPaint(int flag) {
        Paint paint = new Paint();
        paint.setFlags(flag | Paint.DITHER_FLAG);
        return paint;
    }


    /**
     * 画进度roundProgress
     */
    private void drawProgress(Canvas canvas) {
        // Draws the covered arc clockwise from 12 o'clock (-90°), then the rest of the circle in
        // the default paint. For a mProgressDegree of 90, the first paint covers 12 to 3 o'clock
        // and the second paint sweeps 270° from 0°.
        if (mRcDrawingProgress.left <= 0 || mRcDrawingProgress.top <= 0 || mRcDrawingProgress.right <= 0 ||
                mRcDrawingProgress.bottom <= 0) {
            return;
        }
        canvas.drawArc(mRcDrawingProgress, -90, mProgressDegree, false, mProgressPaint);
        canvas.drawArc(mRcDrawingProgress, -90 + mProgressDegree, 360 - mProgressDegree, false, mProgressPaintDefault);
    }


    /**
     * The bubble that all show/hide, theme and transfer steps act on.
     */
    private FrameLayout getPopContainer() {
        return mLlPop;
    }


    /***
     * 刷新左侧文字
     */
    private void refreshTvTop(String title) {
        mTv1Top.setText(title);
    }

    /***
     * 刷新左侧相反文字
     */
    private void refreshTv1Bottom(CharSequence tips) {
        // Writes the second layer's lower line and puts it back in place of the progress row,
        // which showBalance may have shown there before.
        mTv2Bottom.setText(tips);
        mTv2Bottom.setVisibility(VISIBLE);
        mProgressParent.setVisibility(GONE);
    }


    /**
     * Takes seconds. 45 gives "45秒", 120 gives "2分钟", and 135 gives 2 minutes 15 seconds, "2分15秒".
     */
    private String getPopTimeText(long time) {
        String result;
        if (time < 60) {
            result = time + "秒";
        } else {
            long minute = time / 60;
            long second = time % 60;
            if (second == 0) {
                //整分
                result = minute + "分钟";
            } else {
                result = minute + "分" + second + "秒";
            }
        }
        return result;
    }

    /**
     * 隐藏文案，但是浮窗默认这里是1,当需要后续显示这里时，需要根据动画来控制。如下
     * 浮窗显示->金币弹出->还是第一位且第一位先消失->第2位二出来  （2可能为空表示化浮窗，也可能是时间，这里需要根据任务规则配置来控制）
     */

    @Override
    public void hidePop() {
        mHandler.removeCallbacks(runnableDismissPop);
        mCanAwardCoins = 0;
        gonePopLayoutAndRestShowPop();
    }


    @Override
    public void hidePopText() {
        mHandler.removeCallbacks(runnableDismissPopText);
        gonePopLayoutAndRestShowPop();
        setShowingDoubleTaskStatus(false);
    }


    /**
     * 隐藏当前显示浮窗，并且后续显示需要跟着最新的需要改变
     */
    private void gonePopLayoutAndRestShowPop() {
        // Fades the bubble out, then makes the latest requested right-pop state the current one,
        // applying a state that arrived while the bubble was visible.
        startAnimationBgExit();
        curUseShowRightPop = latestNeedShowRightPop;
    }

    /**
     * Kept as fields so removeCallbacks can find the exact instances that were posted.
     */
    private final Runnable runnableDismissPop = this::hidePop;
    private final Runnable runnableDismissPopText = this::hidePopText;

    /**
     * Shows nothing while dragging, while a double-task bubble is showing, or if one was already
     * shown. hasShowedDoubleTask is set to true below, so it is shown once. The lower line is
     * painted entirely in the highlight color after updatePopTheme has set its plain color.
     */
    @Override
    public void showPopText() {
        LOG.E(TAG, "即将执行翻倍状态 ？ isDragging() " + isDragging());
        //校验当前是否处于拖拽状态
        if (isDragging()) {
            return;
        }
        if (isShowDoubleTasking()) {
            return;
        }
        if (hasShowedDoubleTask()) {
            return;
        }
        showPopContainer();
        updatePopTheme();
        refreshTvTop("阅读奖励");
        mTv1Bottom.setText("翻倍中");
        mTv1Bottom.setTextColor(mPopLightColor);
        setShowingDoubleTaskStatus(true);
        setHasShowDoubleTask(true);
        //五秒后弹窗消失
        mHandler.postDelayed(runnableDismissPopText, 5000);
    }

    @Override
    public void showPop(int coins) {
        mCanAwardCoins = coins;
        LOG.E(TAG, "当前是否在拖拽中 ？ 在拖拽中 不展示浮窗 " + isDragging());
        if (mCanAwardCoins <= 0 || isDragging()) {
            hidePop();
        } else {
            LOG.E(TAG, "展示气泡  ！！！" + isDragging());
            showPopContainer();
            updatePopTheme();
            SpannableString reward = new SpannableString("领" + mCanAwardCoins + "金币");
            //高亮
            reward.setSpan(new ForegroundColorSpan(mPopLightColor), 1, String.valueOf(mCanAwardCoins).length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            refreshTvTop("今日阅读最高");
            mTv1Bottom.setText(reward);
            exposePopEvent("今日阅读最高领" + mCanAwardCoins + "金币", String.valueOf(coins));
            mHandler.postDelayed(runnableDismissPop, 3000);
        }
    }

    private void showPopContainer() {
        // Changes only visibility. Fade-in is handled by startAnimationBg, which treats alpha as
        // the shown marker.
        LOG.I(TAG, "showPopContainer设置为可见,当前状态可见还是透明:" + (getPopContainer().getAlpha() == 1 ? "可见" : "透明"));
        getPopContainer().setVisibility(VISIBLE);
    }


    /**
     * Does nothing unless the bubble is VISIBLE. Fading out changes only alpha, so a bubble that
     * has faded out still counts as VISIBLE here. Callers run this before building spans because
     * it sets mPopLightColor.
     */
    private void updatePopTheme() {
        if (getPopContainer().getVisibility() != VISIBLE) {
            return;
        }
        int whiteTxtColor;
        if (styleType == 2) {
            mPopLightColor = getResources().getColor(R.color.color_8F7633);
            whiteTxtColor = getResources().getColor(R.color.color_8D8D8D);
        } else {
            mPopLightColor = getResources().getColor(R.color.soft_update_download_btn);
            whiteTxtColor = getResources().getColor(R.color.white);

        }
        mTv1Top.setTextColor(whiteTxtColor);
        mTv1Bottom.setTextColor(whiteTxtColor);
        mTv2Bottom.setTextColor(whiteTxtColor);
        mTv2Top.setTextColor(whiteTxtColor);
    }

    @Override
    public void setOnProgressChangeListener(OnProgressChangeListener onProgressChangeListener) {
        mOnProgressChangeListener = onProgressChangeListener;
    }

    /**
     * Uses the fixed 46dp box size, not the measured size. With no padding, the rect runs from 1dp
     * to 45dp on each axis, so the 2dp stroke reaches both edges exactly.
     */
    private void updateRect() {
        RectF mRcDrawingProgress = this.mRcDrawingProgress;
        float left = frameLayout.getPaddingLeft() + mOffset;
        float top = frameLayout.getPaddingTop() + mOffset;
        float right = ROUND_WH_PROGRESS - frameLayout.getPaddingRight() - mOffset;
        float bottom = ROUND_WH_PROGRESS - frameLayout.getPaddingBottom() - mOffset;
        mRcDrawingProgress.set(left, top, right, bottom);
    }

    /**
     * Updates the rect before every redraw, then invalidates directly on the main thread or posts
     * the invalidation from any other thread.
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
     * 金币转圈,并且在外面会判断下是否为当前显示的圆环是否赋值到UI界面，
     * 如果不是直接更新第一个属性
     */
    @Override
    public void setProgress(int progress) {
        if (progress > mMaxProgress) {
            progress = mMaxProgress;
        }
        float arc = progress * 1.0f / mMaxProgress * 360;
        float newProgressDegree = (int) arc;
        LOG.D("ReadTaskProgressManager", "setProgress: ,newProgressDegree:" + newProgressDegree + ",mOldProgressDegree:" + mOldProgressDegree + ",mNewProgressDegree:" + mNewProgressDegree + ",mProgressDegree:" + mProgressDegree);
        if (newProgressDegree == mNewProgressDegree) {
            return;
        }
        mOldProgressDegree = mNewProgressDegree;
        mNewProgressDegree = newProgressDegree;
        //金币转一圈后进度条从0开始
        if (newProgressDegree < mOldProgressDegree) {
            mOldProgressDegree = 0;
            onOneCircleComplete();
        }
        startProgressAnimation();
    }

    /**
     * 外部设置转圈完成状态
     */
    public void setRewardCompelete(boolean complete) {
        mIsRewardCompelete = complete;
        if (mIsRewardCompelete) {
            refreshNumber(1, 0);
        }
    }

    /**
     * Each check returns early, so a lap is ignored while any gate holds or no rule is matched.
     * With a rule of 3 turns, going from 2 to 3 shows "3/3" and fires onCirclesComplete. A lap
     * that ends while the counter is already full fires the callback again without counting past
     * the total.
     */
    private void onOneCircleComplete() {
        LOG.I(TAG, "转完一圈onOneCircleComplete");
        if (mIsRewardCompelete) {
            LOG.I(TAG, "拦截，阅读页拆红包今日领奖完毕");
            return;
        }
        if (mIsRewardUsrNoSatisfy) {
            LOG.I(TAG, "拦截，切换用户导致当前用户不满足了");
            return;
        }

        if (mIsRewardDialogShowing) {
            LOG.I(TAG, "拦截，当前正显示领奖弹窗，不再进行转圈处理");
            return;
        }
        if (mIsProgressUpdating) {
            LOG.I(TAG, "进度不一致，云同步中，如跨天服务器配置更新");
            return;
        }
        if (mRule == null) {
            LOG.I(TAG, "拦截，匹配的进度规则为空，导致无法执行，转圈完成回调");
            return;
        }
        if (mNumLeft == mNumRight) {
            if (mIOpenRedEnveUI != null) {
                mIOpenRedEnveUI.onCirclesComplete(mRule.getDisplay_max_amount(), mRule.getAds_number());
            }
            LOG.I(TAG, "圈数转完成后，但是没领奖励，还要给再次领奖的机会");
        } else {
            mNumLeft = mNumLeft + 1;
            refreshNumber(mNumLeft, mNumRight);
            if (mNumLeft == mNumRight) {
                if (mIOpenRedEnveUI != null) {
                    mIOpenRedEnveUI.onCirclesComplete(mRule.getDisplay_max_amount(), mRule.getAds_number());
                }
            }
        }
    }

    /**
     * 进度动画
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
                float currentProgress = (float) animation.getAnimatedValue();
                mProgressDegree = currentProgress;
                preDraw();
            }
        });

        valueAnimatorProgress.start();
    }

    /**
     * 金币增加动画
     */
    public void startAddCoinAnim() {
        animGold.setVisibility(VISIBLE);
        animGold.removeAllAnimatorListeners();
        animGold.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                mIvRedPack.setVisibility(INVISIBLE);
                mTvTips.setVisibility(INVISIBLE);
                mTvTips1.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                mTvTips1.setVisibility(VISIBLE);
                startAddCoinAnimSecond();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (animGold != null) {
                    animGold.setVisibility(GONE);
                }
            }
        });
        animGold.playAnimation();
    }

    /**
     * 金币动画清理
     */
    private void stopAwardAnim() {
        if (animGold != null && animGold.isAnimating()) {
            animGold.cancelAnimation();
        }
        hidePop();
    }

    /**
     * 展示气泡动画
     */
    private void showPopAwardAnim(String award, final long time, final int popType) {
        LOG.E(TAG, "showPopAwardAnim 即将执行气泡动画，校验当前是否处于拖拽状态 ？popType=" + popType + ",isDragging() " + isDragging());
        if (time <= 0 || Integer.parseInt(award) <= 0 || isShowDoubleTasking() || isDragging()) {
            return;
        }
        visibleFlpop1();
        getPopContainer().setAlpha(0);
        startAnimationBg(popType);
        showPopContainer();
        updatePopTheme();
        setPopText(popType, time, award, mTv1Top, mTv1Bottom);
        exposePopEvent(mTv1Top.getText().toString() + mTv1Bottom.getText().toString(), award);
        if (popType == POP_TYPE_AWARD) {
            if (Util.isCanShowHandGuide(getHelper().getHandGuideKey())) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startHandAnim();
                    }
                }, 1000);
            }
        } else if (popType == POP_TYPE_NOT_AWARD) {
            mHandler.postDelayed(runnableDismissPop, 5000);
        }
    }

    /**
     * time is in milliseconds and is divided by 1000 for getPopTimeText. The highlight starts at
     * lightBegin and runs for award's length: award "30" as POP_TYPE_AWARD gives "领取30金币" with
     * indexes 2–4 highlighted. The daily-circle tip swaps award for "现金红包" so indexes 2–6 are
     * highlighted. An unknown type, or the tip type with no rule, returns without changing any
     * text.
     */
    private void setPopText(int popType, long time, String award, TextView tvTop, TextView tvBottom) {
        String reward;
        String main = "";
        int lightBegin = 4;
        String timeText = getPopTimeText(time / 1000);
        if (popType == POP_TYPE_AWARD) {
            reward = getHelper().getRewardPopText() + timeText;
            main = "领取" + award + "金币";
            lightBegin = 2;
        } else if (popType == POP_TYPE_WILLING_AWARD) {
            reward = getHelper().getNextRewardPopText() + timeText;
            main = "可领" + award + "金币";
            lightBegin = 2;
        } else if (popType == POP_TYPE_NOT_AWARD) {
            reward = getHelper().getNoneRewardPopText() + timeText;
            main = "立即获得" + award + "金币";
        } else if (popType == POP_TYPE_DAY_CIRCLE_TIP) {
            if (mRule == null) {
                return;
            }
            reward = "转满圈数";
            main = "必得现金红包";
            //每日能否看够圈数文字展示上报
            exposeOpenReadEnve(reward + main);
            award = "现金红包";
            lightBegin = 2;
        } else if (popType == POP_TYPE_DAY_CIRCLE_AWARD) {
            String withdrawTier = SPHelperTemp.getInstance().getString(OpenRedEnveHelper.buildSpKey("sp_key_open_red_envelope_ti_xian_dang_wei"), "");
            // Fills the withdraw tier into the string resource, then turns the HTML result into
            // plain text, because the top line takes a String.
            reward = Html.fromHtml(String.format(APP.getString(R.string.open_red_enve_text_tixian), withdrawTier)).toString();
            main = "已存" + award + "元";
            LOG.I(TAG, "awardCoins=" + award + ",,,," + main);
            //气泡内容展示上报
            exposeOpenReadEnve(reward + main);
            lightBegin = 2;
        } else {
            reward = "";
            lightBegin = 0;
        }
        if (TextUtils.isEmpty(main) || lightBegin == 0) {
            return;
        }
        SpannableString spannableString = new SpannableString(main);
        //高亮
        int highParam = String.valueOf(award).length() + lightBegin;
        LOG.I(TAG, "startIndex=" + lightBegin + ",,,,endIndex=" + highParam + ",,,," + String.valueOf(award).length());
        spannableString.setSpan(new ForegroundColorSpan(mPopLightColor), lightBegin, highParam, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), lightBegin, highParam, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvTop.setText(reward);
        // The second layer's lower line goes through refreshTv1Bottom so that the progress row, if
        // it was showing, is hidden again.
        if (tvBottom == mTv2Bottom) {
            refreshTv1Bottom(spannableString);
        } else {
            tvBottom.setText(spannableString);
        }
        LOG.E(TAG, "setPopText  :: >>>>>" + reward + spannableString);
        showPopContainer();
    }


    /**
     * @param canAwardCoins 当时的圆圈还能领取的金额
     * @param canAwardTime  当前停留时长
     */
    @Override
    public void startAwardAnim(final int canAwardCoins, final long canAwardTime, int currentAwardCoins, String canAwardCoinsText) {
        LOG.E(TAG, "startAwardAnim 到达领取节点，开始撒金币动画还有气泡以及小手动画展示");
        setTipsText(canAwardCoinsText, currentAwardCoins, false, 0, 0);
        showPopAwardAnim(String.valueOf(canAwardCoins), canAwardTime, POP_TYPE_AWARD);
    }

    @Override
    public void actionPopTransfer(final long time, final int award) {
        //阅读奖励弹窗不能展示状态
        if (!mBeforeIsAward || animGold.isAnimating()) {
            return;
        }
        mBeforeIsAward = false;
        if (time <= 0 || award <= 0) {
            LOG.I(TAG, "hidePop by time=" + time + ",award=" + award);
            hidePop();
            return;
        }
        //阅读2S后文字开始切换
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePopTheme();
                LOG.I(TAG, "领金币文字切换time=" + time + ",award=" + award);
                setPopText(POP_TYPE_WILLING_AWARD, time, String.valueOf(award), mTv2Top, mTv2Bottom);
                startPopTransferAnim();
            }
        }, 2000);
    }

    /**
     * 气泡文案转场动画
     */
    private void startPopTransferAnim() {
        if (getPopContainer().getVisibility() != VISIBLE) {
            return;
        }
        LOG.I(TAG, "startPopTransferAnim文案切换动画");
        int alphaShortDuring = 500;
        ValueAnimator yAnimator = ValueAnimator.ofInt(0, mFlPop.getMeasuredHeight());
        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                int height = mFlPop.getMeasuredHeight();
                mFlPop.setTranslationY(-animatedValue);
                mFlPop2.setTranslationY(height - animatedValue);
            }
        });

        ValueAnimator alphaValue = ValueAnimator.ofFloat(0, 1);
        alphaValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFlPop.setAlpha(1 - (float) animation.getAnimatedValue());
                mFlPop2.setAlpha((float) animation.getAnimatedValue());
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(yAnimator, alphaValue);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!showCircleTips(0L)) {
                    //5S后文字切回
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hidePop();
                            //位置还原
                            int height = mFlPop.getMeasuredHeight();
                            mFlPop.setTranslationY(0);
                            mFlPop2.setTranslationY(height);
                            mFlPop.setAlpha(1);
                            mFlPop2.setAlpha(1);
                        }
                    }, 5000);
                }
            }
        });
        set.setDuration(alphaShortDuring);
        set.start();
    }

    /**
     * 是否展示每日最高转满圈气泡
     */
    private boolean showCircleTips(long alphaShortDuring) {
        return false;
    }

    /**
     * 气泡转场动画2
     */
    private void startPopTransferAnim2() {
        if (getPopContainer().getVisibility() != VISIBLE) {
            return;
        }
        int height = mFlPop.getMeasuredHeight();
        mFlPop.setTranslationY(height);
        mFlPop.setAlpha(0);
        LOG.I(TAG, "startPopTransferAnim文案切换动画2");
        ValueAnimator yAnimator = ValueAnimator.ofInt(0, mFlPop.getMeasuredHeight());
        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                int height = mFlPop.getMeasuredHeight();
                mFlPop2.setTranslationY(-animatedValue);
                mFlPop.setTranslationY(height - animatedValue);
            }
        });

        ValueAnimator alphaValue = ValueAnimator.ofFloat(0, 1);
        alphaValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFlPop2.setAlpha(1 - (float) animation.getAnimatedValue());
                mFlPop.setAlpha((float) animation.getAnimatedValue());
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playTogether(yAnimator, alphaValue);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //3S后文字切回
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePop();
                        //位置还原
                        int height = mFlPop.getMeasuredHeight();
                        mFlPop.setTranslationY(0);
                        mFlPop2.setTranslationY(height);
                        mFlPop.setAlpha(1);
                        mFlPop2.setAlpha(1);
                    }
                }, 3000);
            }
        });
        set.setDuration(500);
        set.start();
    }


    /**
     * bg显示动画
     */
    private void startAnimationBg(int popType) {
        LOG.I(TAG, "显示背景: mLlPop.getAlpha()=" + mLlPop.getAlpha());
        if (1 == mLlPop.getAlpha()) {
            return;
        }
        mLlPop.setAlpha(0);
        LOG.I(TAG, "view.getWidth()=" + mLlPop.getWidth());
        LOG.I(TAG, "显示背景,执行气泡显示动画");
        mLlPop.setVisibility(VISIBLE);
        int xLeft = 250;
        mLlPop.startAnimDrawerOut(xLeft, 0);
        ObjectAnimator rightR = ObjectAnimator.ofFloat(mLlPop, "alpha", 0, 1);
        rightR.setDuration(xLeft);
        rightR.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LOG.I(TAG, "显示背景onAnimationEnd : mLlPop.getAlpha()=" + mLlPop.getAlpha());
                if (popType == POP_TYPE_AWARD) {
                    LOG.I(TAG, "气泡显示动画结束设置mBeforeIsAward = true");
                    mBeforeIsAward = true;
                }
            }
        });
        rightR.start();

    }


    /**
     * 湮灭动画
     */
    private void startAnimationBgExit() {
        LOG.I(TAG, "隐藏背景: mLlPop.getAlpha()=" + mLlPop.getAlpha());
        if (0 == mLlPop.getAlpha()) {
            return;
        }
        LOG.I(TAG, "隐藏背景,执行气泡消失动画" + Log.getStackTraceString(new Throwable()));
        int xLeft = 250;
        mLlPop.startAnimDrawerIn(xLeft, 0);
        ObjectAnimator rightR = ObjectAnimator.ofFloat(mLlPop, "alpha", 1, 0);
        rightR.setDuration(xLeft);
        rightR.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                LOG.I(TAG, "隐藏背景onAnimationEnd : mLlPop.getAlpha()=" + mLlPop.getAlpha());
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        rightR.start();
    }


    /**
     * True hides the counter and makes onOneCircleComplete ignore laps.
     */
    public void setRewardUsrNoSatisfy(boolean noSatisfy) {
        mIsRewardUsrNoSatisfy = noSatisfy;
        if (noSatisfy) {
            //用户信息切换了
            refreshNumber(1, 0);
        }
    }

    /**
     * While true, finished laps are ignored, so the ring can keep turning behind a reward dialog
     * without counting.
     */
    public void setRewardDialogShowing(boolean showing) {
        mIsRewardDialogShowing = showing;
        LOG.I(TAG, "设置拆红包领奖弹窗显示状态为:" + mIsRewardDialogShowing);
    }

    /**
     * While true, laps are ignored and showBalance hides the counter instead of matching a rule
     * again.
     */
    public void setProgressUpdating(boolean updating) {
        mIsProgressUpdating = updating;
        LOG.I(TAG, "设置进度云同步状态为:" + mIsProgressUpdating);
    }

    /**
     * Storing the data and matching the rule again updates the total shown on the counter.
     */
    public void setData(OpenRedEnve data) {
        mOpenRedEnve = data;
        updateRule();
    }

    /**
     * With no rule the counter is hidden. Otherwise the total comes from the rule, and
     * refreshNumber hides the counter again if the saved lap count is already above that total.
     */
    private void updateRule() {
        mRule = OpenRedEnveHelper.findMatchedRule(mOpenRedEnve);
        if (mRule == null) {
            mNumLeftTv.setVisibility(INVISIBLE);
            mNumRightTv.setVisibility(INVISIBLE);
        } else {
            mNumRight = mRule.getTurns_number();
            refreshNumber(mNumLeft, mNumRight);
        }
    }

    public void setIOpenRedEnveUI(OpenRedEnveUICallback iOpenRedEnveUICallback) {
        mIOpenRedEnveUI = iOpenRedEnveUICallback;
    }


    @Override
    public void setTipsText(String tipsContent, int coinNum, boolean show, final long time, final int coinNum2) {
        if (mTvTips == null) {
            return;
        }
        int mCoinNumLast = mCoinNum;
        boolean isFirst = mCoinNum == -1;
        mCoinNum = coinNum;
        int canAddAward = coinNum - mCoinNumLast;
        this.tipsText = tipsContent;
        //发生了集金币转场到这里 进行了转场金币的刷新
        if (!isFirst && canAddAward > 0) {
            mTvTips1.setText("+" + canAddAward);
            startAddCoinAnim();
            return;
        }
        //正在播放金币解除，文案刷新状态下不处理
        if (animGold.isAnimating()) {
            return;
        }

        setTipsTextView();

        if (show) {
            int todayCount = AdUtil.getTodayCount(getHelper().getTodayCountKey());
            if (todayCount < 1) {
                AdUtil.setTodayCount(getHelper().getTodayCountKey());
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopAwardAnim(String.valueOf(coinNum2), time, POP_TYPE_NOT_AWARD);
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void setTipsText(String amount) {
        if (mTvTips == null) {
            return;
        }
        mTvTips.setText(amount);
    }


    /**
     * Chained steps: fade "+N" in over 300ms, wait 3 seconds, fade it out over 300ms, restore the
     * icon, hide the Lottie view, then fade the amount label back in. Every fade ends at
     * mNormalAlpha, so night dimming is kept.
     */
    private void startAddCoinAnimSecond() {
        ValueAnimator alphaValueIn = ValueAnimator.ofFloat(0, mNormalAlpha);
        alphaValueIn.setDuration(300);
        alphaValueIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTvTips.setAlpha((float) animation.getAnimatedValue());
            }
        });
        alphaValueIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mTvTips.setVisibility(VISIBLE);
            }
        });
        ValueAnimator alphaValueOut = ValueAnimator.ofFloat(mNormalAlpha, 0);
        alphaValueOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTvTips1.setAlpha((float) animation.getAnimatedValue());
            }
        });

        alphaValueOut.setDuration(300);
        alphaValueOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setTipsTextView();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setTipsTextView();
                mTvTips1.setVisibility(INVISIBLE);
                mIvRedPack.setVisibility(VISIBLE);
                if (animGold != null) {
                    animGold.setVisibility(GONE);
                }
                alphaValueIn.start();
            }
        });

        ValueAnimator tips1In = ValueAnimator.ofFloat(0, mNormalAlpha);
        tips1In.setDuration(300);
        tips1In.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTvTips1.setAlpha((float) animation.getAnimatedValue());
            }
        });
        tips1In.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alphaValueOut.start();
                    }
                }, 3000);
            }
        });
        tips1In.start();
    }

    /**
     * Up to 4 characters use 10sp and longer text uses 8sp so it fits the label's 25dp width.
     * Empty text keeps the current size.
     */
    private void setTipsTextView() {
        String tipText = getTipsText();

        if (!TextUtils.isEmpty(tipText)) {
            if (tipText.length() <= 4) {
                mTvTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            } else {
                mTvTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }
        }
        mTvTips.setText(tipText);
    }

    /**
     * Text starting with "赚" gives an empty label. Text starting with "领" loses its first and last
     * character, so "领12币" gives "12". Other text ending in "币" loses only the last character, so
     * "30币" gives "30". A result of "0" and any other text give an empty label.
     */
    private String getTipsText() {
        if (TextUtils.isEmpty(tipsText)) {
            return "";
        } else if (tipsText.startsWith("赚")) {
            //倍数状态下，不设置
            return "";
        } else if (tipsText.startsWith("领")) {
            String substring = tipsText.substring(1, tipsText.length() - 1);
            if ("0".equals(substring)) {
                return "";
            } else {
                return substring;
            }
        } else if (tipsText.endsWith("币")) {
            String substring = tipsText.substring(0, tipsText.length() - 1);
            if ("0".equals(substring)) {
                return "";
            } else {
                return substring;
            }
        } else {
            return "";
        }
    }

    /**
     * Needs init to have run, because updateTheme styles the views init creates.
     */
    @Override
    public void setStyleType(int styleType) {
        this.styleType = styleType;
        updateTheme();
    }


    /**
     * Sets mNormalAlpha, text and ring colors, and the bubble background for night (2) or day. It
     * then applies mNormalAlpha to the icon, hand and Lottie view. Styles 1 and 2 refresh the
     * bubble colors; any other style hides the bubble.
     */
    private void updateTheme() {
        if (this.styleType == 2) {
            // 夜晚模式
            mNormalAlpha = NIGHT_ALPHA;
            mTvTips.setAlpha(0.35f);
            mTvTips1.setAlpha(0.35f);
            mTvTips1.setTextColor(0x66FFEAA8);
            mTv1Top.setAlpha(0.35f);
            mTv1Bottom.setAlpha(0.35f);
            mTv2Top.setAlpha(0.35f);
            mTv2Bottom.setAlpha(0.35f);
            mNumLeftTv.setTextColor(0x66FF6954);
            mNumRightTv.setTextColor(0x66FF6954);
            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_shape_seekbar_progress_red_envelope_night));
            mProgressPaint.setColor(getResources().getColor(R.color.color_66FF6955));
            mProgressPaintDefault.setColor(getResources().getColor(R.color.color_1AFFFFFF));
            mLlPop.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(25), 0x1AFFFFFF));
        } else {

            mNormalAlpha = LIGHT_ALPHA;
            mProgressPaint.setColor(getResources().getColor(R.color.color_FF6955));
            mProgressPaintDefault.setColor(getResources().getColor(R.color.water_wave_click));
            mTvTips.setAlpha(LIGHT_ALPHA);
            mTvTips1.setAlpha(LIGHT_ALPHA);
            mTvTips1.setTextColor(getResources().getColor(R.color.color_FFEAA8));
            mTv1Top.setAlpha(LIGHT_ALPHA);
            mTv1Bottom.setAlpha(LIGHT_ALPHA);
            mTv2Top.setAlpha(LIGHT_ALPHA);
            mTv2Bottom.setAlpha(LIGHT_ALPHA);
            mNumLeftTv.setTextColor(0xCCFF6954);
            mNumRightTv.setTextColor(0xCCFF6954);
            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_shape_seekbar_progress_red_envelope));
            mLlPop.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(25), 0x4D000000));

        }
        mIvRedPack.setAlpha(mNormalAlpha);
        mIvHand.setAlpha(mNormalAlpha);
        animGold.setAlpha(mNormalAlpha);
        frameLayout.setBackground(getHelper().getProgressLayoutBgDrawable());
        if (styleType == 2 || styleType == 1) {
            updatePopTheme();
        } else {
            hidePop();
        }
    }

    /**
     * Puts the first layer in place and parks the second one measured height below. Before the
     * first layout the height is 0, so both layers overlap.
     */
    private void visibleFlpop1() {
        int height = mFlPop.getMeasuredHeight();
        mFlPop.setTranslationY(0);
        mFlPop2.setTranslationY(height);
        mFlPop.setAlpha(1);
        mFlPop2.setAlpha(1);
    }

    /**
     * Hides the first layer by alpha and moves the second into place; the first layer's
     * translation is left unchanged.
     */
    private void visibleFlpop2() {
        mFlPop.setAlpha(0);
        mFlPop2.setTranslationY(0);
        mFlPop2.setAlpha(1);
    }

    public boolean isDragging() {
        return isDragging;
    }

    public void setDragging(boolean dragging) {
        isDragging = dragging;
    }

    @Override
    public void setCurUseShowRightPop(boolean haveShowRight) {
        //下次要展示的气泡状态
        if (mLlPop.getVisibility() == VISIBLE) {
            latestNeedShowRightPop = haveShowRight;
        } else {
            latestNeedShowRightPop = haveShowRight;
            curUseShowRightPop = haveShowRight;
        }
    }


    /**
     * Converts cents to yuan with "0.##": 150 gives "1.5" and 100 gives "1". The fade-in uses type
     * 0, so it never enables a transfer. The saved award progress goes up by one and the lap count
     * resets to 0. The counter is then either hidden during a sync or rebuilt from the newly
     * matched rule.
     */
    public void showBalance(int balanceCent) {
        float balanceYuan = 0.01f * balanceCent;
        String balanceS = new DecimalFormat("0.##").format(balanceYuan);
        LOG.I(TAG, "showBalance:分" + balanceCent + ",balanceS=" + balanceS + ",balance元:" + balanceYuan);
        setPopText(POP_TYPE_DAY_CIRCLE_AWARD, 0, balanceS, mTv2Top, mTv2Bottom);
        visibleFlpop2();
        showProgressBar(balanceCent, balanceS);
        startAnimationBg(0);
        mHandler.postDelayed(runnableDismissPop, 3500);
        //存储已领奖次数
        mOpenRedEnve.setProgress(mOpenRedEnve.getProgress() + 1);
        LOG.I(TAG, "当前已领奖次变更为:" + mOpenRedEnve.getProgress());
        mNumLeft = 0;
        if (mIsProgressUpdating) {
            refreshNumber(1, 0);
        } else {
            updateRule();
        }
    }

    /**
     * The withdraw tier is stored in yuan as a string. Progress is cents divided by the tier in
     * cents: 150 cents against a tier of 3 gives 0.5, so the bar reaches 50. A floor of 10 keeps
     * small balances visible, so 10 cents gives 10, not 3. The bar and label fade in over 125ms
     * and the bar fills over 375ms, all after a 250ms delay that matches the bubble's 250ms fade.
     */
    private void showProgressBar(int balanceCent, String balanceS) {
        LOG.I(TAG, "showProgressBar");
        mTv2Bottom.setVisibility(GONE);
        mProgressParent.setVisibility(VISIBLE);
        float curTiXianDangWei = Float.parseFloat(SPHelperTemp.getInstance().getString(OpenRedEnveHelper.buildSpKey("sp_key_open_red_envelope_ti_xian_dang_wei"), ""));
        mTvProgress.setText(balanceS + "元");
        float progress = balanceCent / (curTiXianDangWei * 100);
        LOG.I(TAG, "提现进度为:" + progress + ",提现余额数据为:" + balanceCent + "分,提现档位为:" + curTiXianDangWei + "元");
        ObjectAnimator progressAnim = ObjectAnimator.ofInt(mProgressBar, "progress", 0, Math.max((int) (progress * 100), 10));
        progressAnim.setDuration(375);
        progressAnim.setStartDelay(250);
        progressAnim.setInterpolator(new LinearInterpolator());

        mProgressBar.setAlpha(0);
        ObjectAnimator progressBarAlphaAnim = ObjectAnimator.ofFloat(mProgressBar, "alpha", 0, 1);
        progressBarAlphaAnim.setDuration(125);
        progressBarAlphaAnim.setStartDelay(250);

        mTvProgress.setAlpha(0);
        ObjectAnimator progressTextAlphaAnim = ObjectAnimator.ofFloat(mTvProgress, "alpha", 0, 1);
        progressTextAlphaAnim.setDuration(125);
        progressTextAlphaAnim.setStartDelay(250);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(progressAnim, progressBarAlphaAnim, progressTextAlphaAnim);
        animatorSet.start();
    }

}
