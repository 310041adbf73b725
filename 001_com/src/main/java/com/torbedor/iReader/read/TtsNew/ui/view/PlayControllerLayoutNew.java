/*
 * Builds, entirely in code, a text-to-speech player panel with four parts: a seek bar that shows a
 * time label on its thumb, a row of rewind, previous, play, next and fast-forward buttons, a tool
 * row for timing, speed, voice, table of contents and download, and a card with "边听边读" and "加入书架"
 * buttons. The constructor lays out every view in init and only then attaches this class as the
 * one click handler. That handler forwards each tap to the OnPlayControlClickedListener set by the
 * caller. State comes in through the IPlayController methods, mainly bindData, which passes each
 * part of a ControlBean to its own setter. Seek bar drags are reported to the
 * SeekBarStatusListener, which places a floating indicator, and on release to the
 * OnStopTrackingThumbListener with the chosen fraction and time.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.listener.IPlayController;
import com.torbedor.iReader.read.TtsNew.listener.OnPlayControlClickedListener;
import com.torbedor.iReader.read.TtsNew.listener.OnStopTrackingThumbListener;
import com.torbedor.iReader.read.TtsNew.listener.SeekBarStatusListener;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.gold.ContinueReadCoinManager;

/**
 * Implements OnClickListener itself, so a single onClick tells the buttons apart by comparing view
 * identity.
 */
public class PlayControllerLayoutNew extends FrameLayout implements IPlayController, View.OnClickListener {


    /**
     * Pixel sizes are resolved once, when the class loads, through the plugin's application
     * context, and all instances share them.
     */
    private static final int DP3 = Util.dipToPixel(PluginRely.getAppContext(), 3);
	private static final int DP2 = Util.dipToPixel(PluginRely.getAppContext(), 2);
	private static final int DP1 = Util.dipToPixel(PluginRely.getAppContext(), 1);
	private static final int DP4 = Util.dipToPixel(PluginRely.getAppContext(), 4);
	private static final int DP5 = Util.dipToPixel(PluginRely.getAppContext(), 5);
	private static final int DP8 = Util.dipToPixel(PluginRely.getAppContext(), 8);
	private static final int DP16 = Util.dipToPixel(PluginRely.getAppContext(), 8);
	private static final int DP20 = Util.dipToPixel(PluginRely.getAppContext(), 20);
	private static final int DP36 = Util.dipToPixel(PluginRely.getAppContext(), 36);

	/**
	 * Thumb drawable that also draws the "current/total" text. It is created in getThumbDrawable,
	 * and the seek callbacks read its text back for the indicator.
	 */
	private PlayerSeekBarThumbDrawable mThumbDrawable;
	/**
	 * Reused builder for the thumb text. setProgressTextToThumb clears it with setLength(0) before
	 * each append, so no earlier text carries over.
	 */
	private StringBuffer mStringBuffer = new StringBuffer();
	private ImageView mIvRewind;
	private ImageView mIvPlayPre;
	private ImageView mIvPlay;
	private ImageView mIvPlayNext;
	private ImageView mIvFastForward;
	private TextView mTvTiming;
	private TextView mTvSpeed;
    private TextView mTvVoice;
	private NoRequestLayoutSeekBar mSeekBar;
	/**
	 * 正在拖动进度条
	 */
	private boolean mIsTouchingThumb;
	/**
	 * Total length, in the same unit passed to setProgress. onProgressChanged and
	 * onStopTrackingTouch scale it by the seek percentage.
	 */
	private int mTotalDuration;
	/**
	 * Cached formatted total. setProgressTextToThumb recomputes it only when it is empty or
	 * "00:00", and setProgress empties it whenever the total changes.
	 */
	private String mTotalDurationString;
	private SeekBarStatusListener mListener;

	private ValueAnimator mLoadingAnim;

	private ImageView mIvLoading;
    private TextView tvMoreGold;

	private FrameLayout mFlSeekBar;
	/**
	 * Alpha on the 0-255 scale of ImageView.setAlpha(int), applied to the previous and next
	 * buttons when no such chapter exists. init sets it to 90.
	 */
	private int mUnableAlpha;

	/** 缓存按钮 */
	private TextView mTvDownload;
	/** 目录按钮 */
	private TextView mTvMenu;

	private LinearLayout mllSpeed;
	private LinearLayout mllTiming;
	private LinearLayout mllDownload;
	private LinearLayout mllMenu;
	private LinearLayout mllVoice;
	private LinearLayout llTop;
	private ImageView mIvDownload;
	private OnStopTrackingThumbListener mStopTrackingThumbListener;
	private OnPlayControlClickedListener mClickListener;

    /**
     * Public, so outside code can reach the book card. It is either the plain two-button row or,
     * when the gold tip is shown, a RelativeLayout that wraps that row.
     */
    public ViewGroup mBookInfoCard;
    private TextView listenReadTv;
    private Drawable addBookShelfDrawable;
    private FrameLayout listenReadContainerLL;
    private FrameLayout addBookShelfFL;
    private TextView addBookShelfTv;

    private static final String BUY="购买";

    public PlayControllerLayoutNew(Context context) {
        this(context, null);
    }

    public PlayControllerLayoutNew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init must run before setOnViewClickListener, because the latter dereferences the views that
     * init creates and would throw NullPointerException without them.
     */
    public PlayControllerLayoutNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        setOnViewClickListener();
    }

    private Drawable getBookInfoBg(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(Util.dipToPixel(getContext(), 18));
        gradientDrawable.setColor(getResources().getColor(R.color.color_26FFFFFF));
        return gradientDrawable;
    }

    /**
     * Builds two 36dp-high rounded buttons of equal weight side by side, each a FrameLayout that
     * centres a TextView with a left icon; the FrameLayouts, not the TextViews, take the clicks.
     * When ABTestUtil.isBrowseTaskEnabled() is true and ContinueReadCoinManager.isReadCoinsDone()
     * is false, the row is wrapped in a 55dp RelativeLayout that pins the row to the bottom and
     * the 85x23dp tip to the top left. Otherwise tvMoreGold stays null, which is why later code
     * checks it.
     */
    private ViewGroup getBookInfoLayout(Context context) {
        LinearLayout llBookInfo = new LinearLayout(context);
        llBookInfo.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Util.dipToPixel(context, 20);
        layoutParams.rightMargin = Util.dipToPixel(context, 20);
        llBookInfo.setLayoutParams(layoutParams);

        listenReadContainerLL = new FrameLayout(context);
        LinearLayout.LayoutParams listenReadContainerLLLayoutParams = new LinearLayout.LayoutParams(0, DP36);
        listenReadContainerLLLayoutParams.gravity = Gravity.LEFT;
        listenReadContainerLLLayoutParams.weight = 1f;
        listenReadContainerLLLayoutParams.rightMargin = DP8;
        listenReadContainerLL.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), 0x26FFFFFF));
        llBookInfo.addView(listenReadContainerLL, listenReadContainerLLLayoutParams);

        listenReadTv = new TextView(context);
        listenReadTv.setText("边听边读");
        listenReadTv.setTextColor(getResources().getColor(R.color.color_E6FFFFFF));
        listenReadTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        listenReadTv.setGravity(Gravity.CENTER);
        Drawable listenReadDrawable = getResources().getDrawable(R.drawable.ic_tts_read_listen);
        // setCompoundDrawables needs explicit bounds. These start DP1 lower and are DP2 wider than
        // the intrinsic minimum width, which moves the icon slightly down and adds room before the
        // text.
        listenReadDrawable.setBounds(0, DP1, listenReadDrawable.getMinimumWidth() + DP2,
                listenReadDrawable.getMinimumHeight());
        listenReadTv.setCompoundDrawables(listenReadDrawable, null, null, null);
        listenReadTv.setCompoundDrawablePadding(DP5);
        FrameLayout.LayoutParams listenReadLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DP36);
        listenReadLayoutParams.gravity = Gravity.CENTER;

        listenReadLayoutParams.leftMargin = DP20;
        listenReadLayoutParams.rightMargin = DP20;

        listenReadContainerLL.addView(listenReadTv, listenReadLayoutParams);

        addBookShelfFL = new FrameLayout(context);

        LinearLayout.LayoutParams addBookShelfContainerLLLayoutParams = new LinearLayout.LayoutParams(0, DP36);
        addBookShelfContainerLLLayoutParams.gravity = Gravity.LEFT;

        addBookShelfContainerLLLayoutParams.rightMargin = DP5;
        addBookShelfContainerLLLayoutParams.weight = 1f;
        addBookShelfFL.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), 0x26FFFFFF));
        addBookShelfContainerLLLayoutParams.leftMargin = DP8;
        llBookInfo.addView(addBookShelfFL, addBookShelfContainerLLLayoutParams);

        addBookShelfTv = new TextView(context);
        addBookShelfTv.setText("加入书架");
        addBookShelfTv.setGravity(Gravity.CENTER);
        addBookShelfTv.setTextColor(getResources().getColor(R.color.color_E6FFFFFF));
        addBookShelfTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    addBookShelfDrawable = getResources().getDrawable(R.drawable.ic_tts_add_book_shelf);
            addBookShelfDrawable.setBounds(0, DP1, addBookShelfDrawable.getMinimumWidth() + DP2,
                    addBookShelfDrawable.getMinimumHeight());

            addBookShelfTv.setCompoundDrawables(addBookShelfDrawable, null, null, null);
        addBookShelfTv.setCompoundDrawablePadding(DP5);
        FrameLayout.LayoutParams addBookShelfLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DP36);
        addBookShelfLayoutParams.gravity = Gravity.CENTER;
        addBookShelfLayoutParams.leftMargin = DP20;
        addBookShelfLayoutParams.rightMargin = DP20;
        addBookShelfFL.addView(addBookShelfTv, addBookShelfLayoutParams);

        if (ABTestUtil.isBrowseTaskEnabled() && !ContinueReadCoinManager.isReadCoinsDone()) {
            RelativeLayout rlParent = new RelativeLayout(context);
            RelativeLayout.LayoutParams lpParent = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lpParent.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpParent.leftMargin = Util.dipToPixel(context, 20);
            lpParent.rightMargin = Util.dipToPixel(context, 20);
            // The row's params are replaced because its parent is now a RelativeLayout, and only
            // RelativeLayout params can carry the ALIGN_PARENT_BOTTOM rule.
            llBookInfo.setLayoutParams(lpParent);
            rlParent.addView(llBookInfo);

            // tip
            RelativeLayout.LayoutParams lpTip = new RelativeLayout.LayoutParams(Util.dipToPixel2(85), Util.dipToPixel2(23));
            lpTip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpTip.leftMargin = Util.dipToPixel2(20);
            tvMoreGold = getMoreGoldTv(context);
            rlParent.addView(tvMoreGold, lpTip);
            // LinearLayout params are used because the returned view is added to the vertical
            // llParent in init.
            rlParent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(55)));
            return rlParent;
        }
        return llBookInfo;
    }

    /**
     * Makes one tool-row cell: a vertical column of weight 1 with an icon above a 12dp label kept
     * to one line and ellipsized at the end. The fixed child ids let callers get the icon and
     * label back with findViewById. Every cell reuses the same ids, so the lookup has to run on
     * the cell itself, not on the whole panel.
     */
    private LinearLayout getBottomView(Context context, int textColor, String text, int iconId) {
        LinearLayout ll = new LinearLayout(context);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ivParams.gravity = Gravity.CENTER_HORIZONTAL;
        iv.setId(R.id.id_tts_control_iv);
        iv.setImageResource(iconId);
        ll.addView(iv, ivParams);

        TextView tv = new TextView(context);
        tv.setId(R.id.id_tts_control_tv);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setTextColor(textColor);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setText(text);
        tv.setIncludeFontPadding(false);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER_HORIZONTAL;
        tvParams.topMargin = Util.dipToPixel2(3);
        ll.addView(tv, tvParams);

        return ll;
    }

    /**
     * Tip label with the gold icon at its intrinsic size on the left. It is only built when
     * getBookInfoLayout shows the tip.
     */
    private TextView getMoreGoldTv(Context context) {
        Drawable drawable = getResources().getDrawable(R.drawable.more_gold);
        TextView tvMoreGold = new TextView(context);
        tvMoreGold.setBackground(getResources().getDrawable(R.drawable.tts_tips_bg));
        tvMoreGold.setGravity(Gravity.CENTER_VERTICAL);
        tvMoreGold.setPadding(Util.dipToPixel2(5), 0, 0, 0);
        tvMoreGold.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tvMoreGold.setCompoundDrawablePadding(DP4);
        tvMoreGold.setText("赚更多金币");
        tvMoreGold.setTextColor(getResources().getColor(R.color.white));
        tvMoreGold.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        return tvMoreGold;
    }

    /**
     * Wraps the given ImageView in a weight-1 FrameLayout and centres it there, so the four side
     * buttons share the width left over by the fixed-size play button. The padding the caller sets
     * on the image view decides how large the icon draws inside its background.
     */
    private View getOperationImageView(Context context, int resId, int layoutWidth, ImageView iv) {
        FrameLayout fl = new FrameLayout(context);
        fl.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        iv.setLayoutParams(lp);
        iv.setBackgroundResource(R.drawable.icon_play_background);
        iv.setImageResource(resId);
        fl.addView(iv);
        return fl;
    }

    /**
     * 获取播放按钮
     *
     * @param context 上下文
     * @param layoutWidth 宽度、高度
     * @return 播放按钮控件
     */
    private RelativeLayout getPlayButton(Context context, int layoutWidth) {
        // mIvLoading is stacked over mIvPlay with the same size and centre, and its 14dp padding
        // makes the spinner draw inside the play image. It starts GONE and is shown only by
        // startLoadingAnim.
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutWidth));

        mIvPlay = new ImageView(context);
        RelativeLayout.LayoutParams lpParentPlay = new RelativeLayout.LayoutParams(layoutWidth, layoutWidth);
        lpParentPlay.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIvPlay.setLayoutParams(lpParentPlay);
        mIvPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_play));
        rl.addView(mIvPlay);

        mIvLoading = new ImageView(context);
        RelativeLayout.LayoutParams lpParentLoading = new RelativeLayout.LayoutParams(layoutWidth, layoutWidth);
        lpParentLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIvLoading.setLayoutParams(lpParentLoading);
        int padding = Util.dipToPixel(context, 14);
        mIvLoading.setPadding(padding, padding, padding, padding);
        mIvLoading.setImageResource(R.drawable.tts_player_control_loading);
        // mutate() gives this view its own drawable state before the colour filter is cleared, so
        // other drawables loaded from the same resource keep theirs.
        mIvLoading.getDrawable().mutate().setColorFilter(null);
        mIvLoading.setVisibility(GONE);
        rl.addView(mIvLoading);
        return rl;
    }

    /**
     * Creates the thumb and stores it in mThumbDrawable as a side effect. Whenever the thumb's
     * bounds move while the indicator is visible, the listener centres the indicator over the
     * thumb. Its x is mFlSeekBar.getX() plus the thumb midpoint minus half the indicator width.
     * Example: thumb left 100 and right 140 give mid 120, and with an 80px-wide indicator x =
     * getX() + 80.
     */
    private Drawable getThumbDrawable() {
        mThumbDrawable = new PlayerSeekBarThumbDrawable(getContext());
        mThumbDrawable.setThumbColor(getResources().getColor(R.color.white));
        mThumbDrawable.setOnBoundChangedListener(new PlayerSeekBarThumbDrawable.OnBoundChangedListener() {
            @Override
            public void onBoundChanged(int left, int top, int right, int bottom) {
                if (mListener != null) {
                    if (mListener.getSeekBarIndicatorVisibility() == VISIBLE) {
                        int[] location = new int[2];
                        // mFlSeekBar是整排进度的父容器,有提供locationX API,直接x+x offset即可
                        mFlSeekBar.getLocationOnScreen(location);

                        // The vertical position starts from the container's top on screen, minus
                        // DP20 and a further 100px, so the indicator sits above the bar.
                        int t = location[1] - DP20;
                        float mid = left + (right - left) * 0.5f;
                        mListener.setSeekBarIndicatorLocation(mFlSeekBar.getX() + (mid - (mListener.getWidth() * 0.5f)), t - 100);

                    }
                }
            }
        });

        return mThumbDrawable;
    }

    /**
     * Assembles the panel in llParent from top to bottom: seek bar row, playback row, tool row
     * (inside frameLayout, added after the playback row), then the book card. Every field that
     * setOnViewClickListener and the IPlayController setters use later is assigned here.
     */
    private void init(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout llParent = new LinearLayout(context);
        llParent.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        llParent.setOrientation(LinearLayout.VERTICAL);
        addView(llParent);

        final int textColor = getResources().getColor(R.color.color_B3FFFFFF);

		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 工具区
        llTop = new LinearLayout(context);
        llTop.setClipChildren(false);
        llTop.setOrientation(LinearLayout.HORIZONTAL);
		// 87dp tall with 20dp of bottom padding. clipChildren false lets cell content draw past
		// the row's bounds.
		llTop.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 87)));
        llTop.setPadding(0, 0, 0, Util.dipToPixel2(20));
		frameLayout.addView(llTop);

		mllTiming = getBottomView(context, textColor, "定时", R.drawable.ic_tts_timing);
		mTvTiming = mllTiming.findViewById(R.id.id_tts_control_tv);
		llTop.addView(mllTiming);

		mllSpeed = getBottomView(context, textColor, "1.0倍速", R.drawable.ic_tts_speed_new);
		mTvSpeed = mllSpeed.findViewById(R.id.id_tts_control_tv);
		llTop.addView(mllSpeed);

		mllVoice = getBottomView(context, textColor, "音色选择", R.drawable.ic_tts_voice);
		mTvVoice = mllVoice.findViewById(R.id.id_tts_control_tv);
		llTop.addView(mllVoice);

		// 目录
		mllMenu = getBottomView(context, textColor, "目录", R.drawable.ic_tts_menu);
		mTvMenu = mllMenu.findViewById(R.id.id_tts_control_tv);
		llTop.addView(mllMenu);

		// 缓存
		mllDownload = getBottomView(context, textColor, "下载", R.drawable.ic_tts_download);
        mTvDownload = mllDownload.findViewById(R.id.id_tts_control_tv);
        mIvDownload = mllDownload.findViewById(R.id.id_tts_control_iv);
		// The download cell starts hidden. notifyDownloadVisible, usually called through bindData,
		// decides whether it shows.
		mllDownload.setVisibility(GONE);
		llTop.addView(mllDownload);

		// 第二部分
		RelativeLayout rlSeekBar = new RelativeLayout(context);
		LinearLayout.LayoutParams paramsSeekBar = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 24));
		paramsSeekBar.topMargin = DP16 ;
		rlSeekBar.setLayoutParams(paramsSeekBar);
		rlSeekBar.setPadding(DP20, 0, Util.dipToPixel2(15), 0);
		llParent.addView(rlSeekBar);

        int margin = Util.dipToPixel(context, 5);
		mFlSeekBar = new FrameLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.rightMargin = Util.dipToPixel2(10);
		mFlSeekBar.setLayoutParams(layoutParams);
		rlSeekBar.addView(mFlSeekBar);

		// The layout must inflate a NoRequestLayoutSeekBar, or this cast throws
		// ClassCastException. The rest of the class treats progress as a percentage: it divides by
		// 100 and writes values from 0 to 100.
		mSeekBar = (NoRequestLayoutSeekBar)View.inflate(context, R.layout.tts_seekbar, null);
		mSeekBar.setThumb(getThumbDrawable());
		mSeekBar.setProgress(0);
		// Secondary progress is set to 100, the full range of the percentage scale used here.
		mSeekBar.setSecondaryProgress(100);
        mSeekBar.setThumbOffset(0);
        mSeekBar.setDuplicateParentStateEnabled(true);
        mSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.voice_play_control_seek_style));
		mSeekBar.setBackground(getResources().getDrawable(R.drawable.voice_seek_bar_background));
        mSeekBar.setPadding(0, margin, 0, margin);
        mSeekBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label here, because setProgress already writes the
                // text for updates made in code. Progress 25 with mTotalDuration 400 gives percent
                // 0.25 and time 100, which Util.timeToMediaString then formats.
                if (fromUser) {
					double percent = progress / 100.0;
					long time = (long)(percent * mTotalDuration);
					String timeString = Util.timeToMediaString(time);
					setProgressTextToThumb(mTotalDuration, timeString);
					if (mListener != null) {
						mListener.setSeekBarIndicatorText(mThumbDrawable.getCurrentProgressText());
					}
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // mIsTouchingThumb makes setProgress ignore playback updates during the drag, so
                // the thumb does not jump back. PluginRely.enableGesture(false) turns gestures off
                // while the thumb is held.
                mIsTouchingThumb = true;
                PluginRely.enableGesture(false);
                mThumbDrawable.setPressed(true);
				if (mListener != null) {
					// Shows the indicator and fills it with the thumb's current text before any
					// move arrives.
					if (mListener.getSeekBarIndicatorVisibility() != VISIBLE) {
						mListener.setSeekBarIndicatorVisibility(VISIBLE);
					}
					mListener.setSeekBarIndicatorText(mThumbDrawable.getCurrentProgressText());
				}
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                mIsTouchingThumb = false;
                mThumbDrawable.setPressed(false);
				if (mListener != null) {
                    mListener.setSeekBarIndicatorVisibility(GONE);
				}

				if (mStopTrackingThumbListener != null) {
					// Converts the 0-100 progress to a 0-1 fraction. Progress 50 with a total of
					// 400 reports 0.5 and 200; the time is truncated by the int cast.
					float percent = seekBar.getProgress() * 0.01f;
					mStopTrackingThumbListener.onStopTrackingThumb(percent, (int)(mTotalDuration * percent));
				}

                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        // 阻断进度条点击,滑动
        mSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the stop-tracking listener asks for user actions to be interrupted,
                // returning true consumes every touch, so the SeekBar never sees taps or drags.
                // The toast fires only on ACTION_UP, so it shows once per gesture.
                if (mStopTrackingThumbListener != null && mStopTrackingThumbListener.isNeedInterruptUserAction()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        PluginRely.zyShowToast(APP.getString(R.string.sound_video_ad_interrupt_action_str));
                    }
                    return true;
                }
                return false;
            }
        });

        mFlSeekBar.addView(mSeekBar);

        LinearLayout llControl = new LinearLayout(context);
        llControl.setOrientation(LinearLayout.HORIZONTAL);
        llControl.setGravity(Gravity.CENTER_VERTICAL);
        // The playback row is 76dp tall. The play button is a fixed 60dp square, and the four side
        // buttons share the remaining width equally through weight 1.
        int controlLayoutHeight = Util.dipToPixel(context, 76);
        LinearLayout.LayoutParams paramsControl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, controlLayoutHeight);
        paramsControl.topMargin = Util.dipToPixel(getResources(), 10);
        llControl.setLayoutParams(paramsControl);
        llParent.addView(llControl);

        // 快退
        int padding = Util.dipToPixel(context, 9);

        int pagePadding = Util.dipToPixel(context, 9);
        int operationWidth = Util.dipToPixel(context, 41);
        int resId = R.drawable.icon_player_rewind;
        mIvRewind = new ImageView(context);
        // Padding shrinks each icon inside its background. Previous and next get double padding on
        // the side facing the play button (pagePadding * 2), which moves their icons outward.
        mIvRewind.setPadding(Util.dipToPixel2(1), padding, padding, padding);

        llControl.addView(getOperationImageView(context, resId, operationWidth, mIvRewind));
        resId = R.drawable.icon_player_pre;
        mIvPlayPre = new ImageView(context);
        mIvPlayPre.setPadding(0, pagePadding, pagePadding * 2, pagePadding);
        llControl.addView(getOperationImageView(context, resId, operationWidth, mIvPlayPre));
        RelativeLayout rlPlayParent = getPlayButton(context, Util.dipToPixel(context, 60));

        llControl.addView(rlPlayParent);
        // 下一个
        resId = R.drawable.icon_player_next;
        mIvPlayNext = new ImageView(context);
        mIvPlayNext.setPadding(pagePadding * 2, pagePadding, 0, pagePadding);
        llControl.addView(getOperationImageView(context, resId, operationWidth, mIvPlayNext));
        // 快进
        resId = R.drawable.icon_player_forward;
        mIvFastForward = new ImageView(context);
        mIvFastForward.setPadding(padding, padding, 0, padding);

        llControl.addView(getOperationImageView(context, resId, operationWidth, mIvFastForward));
		// Added after the playback row, so the tool row appears below it.
		llParent.addView(frameLayout);

        mUnableAlpha = 90;

        mBookInfoCard = getBookInfoLayout(context);
        llParent.addView(mBookInfoCard);
    }

    /**
     * 去除字符串中的X
     */
    public static String removeX(String text) {
        try {
            text = text.replaceAll("[xX]", "");
        }catch (Exception e) {
        }
        return text;
    }

    /**
     * Every tappable view shares this object as its listener. tvMoreGold exists only when the gold
     * tip was built, hence its null check.
     */
    private void setOnViewClickListener() {
        mIvRewind.setOnClickListener(this);
        mIvPlayPre.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);
        mIvPlayNext.setOnClickListener(this);
        mIvFastForward.setOnClickListener(this);
        if (mllSpeed != null) {
            mllSpeed.setOnClickListener(this);
        }
        mllTiming.setOnClickListener(this);
        mllDownload.setOnClickListener(this);
        mllVoice.setOnClickListener(this);
        listenReadContainerLL.setOnClickListener(this);
        if (tvMoreGold != null) {
            tvMoreGold.setOnClickListener(this);
        }
        addBookShelfFL.setOnClickListener(this);
		 mllMenu.setOnClickListener(this);
    }

    /**
     * Builds "current/total" for the thumb: a time T with a cached total S gives "T/S". The total
     * is formatted once and reused until setProgress clears the cache, but an empty or "00:00"
     * value is formatted again on every call.
     */
    private void setProgressTextToThumb(int totalDuration, String time) {
        mStringBuffer.setLength(0);

        if (TextUtils.isEmpty(mTotalDurationString) || "00:00".equals(mTotalDurationString)) {
            mTotalDurationString = Util.timeToMediaString(totalDuration);
        }
        mStringBuffer.append(time).append("/").append(mTotalDurationString);
        mThumbDrawable.setCurrentProgressText(mStringBuffer.toString(), true);
    }

    /**
     * An empty or null name leaves the label as it was, so a bindData without voiceName keeps
     * "音色选择" or the last voice shown.
     */
    private void setVoice(String voiceName) {
        if (TextUtils.isEmpty(voiceName)) {
            return;
        }
        mTvVoice.setText(voiceName);
    }

    /**
     * The animator is created once and reused. Each frame maps the fraction to a 0-360 degree
     * rotation, one turn every 800 ms, repeating without end. It only starts when not already
     * running, so repeated status-1 binds do not restart the turn.
     */
    private void startLoadingAnim() {
		if (mLoadingAnim == null) {
			mLoadingAnim = ValueAnimator.ofFloat(0, 1f);
			mLoadingAnim.setInterpolator(new LinearInterpolator());
			mLoadingAnim.setDuration(800);
			mLoadingAnim.setRepeatMode(ValueAnimator.RESTART);
			mLoadingAnim.setRepeatCount(ValueAnimator.INFINITE);
			mLoadingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float fraction = animation.getAnimatedFraction();
					mIvLoading.setRotation(fraction * 360f);
				}
			});
		}

		if (!mLoadingAnim.isRunning()) {
			mIvLoading.setVisibility(VISIBLE);
			mLoadingAnim.start();
		}
    }

    /**
     * Works whether or not the animator exists or is running, and hides the spinner in either
     * case.
     */
    private void stopLoadingAnim() {
		if (mLoadingAnim != null && mLoadingAnim.isRunning()) {
			mLoadingAnim.cancel();
		}

        if (mIvLoading.getVisibility() == VISIBLE) {
            mIvLoading.setVisibility(GONE);
        }
    }

    // ----------- IPlayController ------------------------------------------------------------

	@Override
	public void bindData(TTSPlayPage.ControlBean controlBean) {
		// setProgress does nothing while the user drags the thumb, so a bind that arrives during a
		// drag leaves the seek bar where the user holds it, while every other field still updates.
		notifyDownloadVisible(controlBean.downloadVisible);
		bindPlayStatus(controlBean.playStatus);
		bindPreNextButtonStatus(controlBean.isHasPreChap, controlBean.isHasNextChap);
		setProgress(controlBean.progress, controlBean.totalDuration);
		setSpeed(controlBean.speed);
		setMenuCount(controlBean.menuCount);
		invalidateDownloadStatus(controlBean.downloadText, controlBean.isHasDownload);
		setSeekEnable(controlBean.isSeekEnable);
		setVoice(controlBean.voiceName);
	}

	@Override
    public void bindPlayStatus(int status) {
        // The raw status is stored in the tag of mIvPlay, the same view passed to onPlayClick.
        // Status 0 and 4 show the play icon with no spinner. Status 1 shows the pause icon with
        // the spinner turning, and status 3 the pause icon with no spinner. Any other value
        // changes only the tag.
        mIvPlay.setTag(status);
        switch (status) {
            case 0:
            case 4:
                stopLoadingAnim();
                mIvPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_play));
                break;
            case 1:
                startLoadingAnim();
                mIvPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_pause));
                break;
            case 3:
                stopLoadingAnim();
                mIvPlay.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_pause));
                break;
        }
	}

	@Override
	public void bindPreNextButtonStatus(boolean isHasPre, boolean isHasNext) {
        if (isHasPre) {
            mIvPlayPre.setAlpha(255);
        } else {
            mIvPlayPre.setAlpha(mUnableAlpha);
        }

        if (isHasNext) {
            mIvPlayNext.setAlpha(255);
        } else {
            mIvPlayNext.setAlpha(mUnableAlpha);
        }
	}

	@Override
    public void clearAnim() {
        stopLoadingAnim();
    }

    /**
     * Returns the 0-100 percentage held by the seek bar, or 0 when there is no seek bar.
     */
    public int getSeekProgress() {
        return mSeekBar == null ? 0 : mSeekBar.getProgress();
    }

	@Override
	public void invalidateDownloadStatus(String statusText, boolean hasAlreadyDown) {
		// Empty text returns before any change, so the icon and colour also stay as they were.
		// When the content is already downloaded, the cell's click listener is removed and taps no
		// longer reach onDownloadClick. The other branch does not set a listener again.
		if (TextUtils.isEmpty(statusText)) {
			return;
		}

		if(hasAlreadyDown) {
			mIvDownload.setImageResource(R.drawable.ic_tts_downloaded);
			mTvDownload.setTextColor(getResources().getColor(R.color.color_66FFFFFF));
			mllDownload.setOnClickListener(null);
		}
		else{
			mIvDownload.setImageResource(R.drawable.ic_tts_download);
			mTvDownload.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
		}
		mTvDownload.setText(statusText);
	}

    @Override
	public void notifyDownloadVisible(int visibility) {
    	mllDownload.setVisibility(visibility);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// Every path ends in SensorsDataAutoTrackHelper.trackViewOnClick. That includes the two
		// early returns, one for a missing listener and one for a tap that Util.inQuickClick()
		// flags.
		if (mClickListener == null) {
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
			return;
		}
		if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Dispatch compares view identity. The gold tip and the listen-and-read button both call
        // onReadBookClick.
        if (v == mIvRewind) {
            mClickListener.onRewindClick();
        }else if (v == mIvPlayPre) {
            mClickListener.onPlayPreClick();
        }else if (v == mIvPlay) {
            mClickListener.onPlayClick(v);
        }else if (v == mIvPlayNext) {
            mClickListener.onPlayNextClick();
        }else if (v == mIvFastForward) {
            mClickListener.onFastForwardClick();
        }else if (v == mllSpeed){
            mClickListener.onSpeedClick();
        }else if (v == mllTiming) {
            mClickListener.onTimingClick();
        }else if (v == mllDownload) {
			mClickListener.onDownloadClick();
        }else if (v == mllVoice) {
            mClickListener.onVoiceClick();
        }else if (v == mllMenu) {
			mClickListener.onMenuClick();
		}else if (v == listenReadContainerLL) {
			mClickListener.onReadBookClick();
		}else if (tvMoreGold != null && v == tvMoreGold) {
            mClickListener.onReadBookClick();
        }else if (v == addBookShelfFL) {
            mClickListener.onAddBookShelf();
        }
		SensorsDataAutoTrackHelper.trackViewOnClick(v);

	}

	@Override
	protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator repeats without end, so it is cancelled on detach. Otherwise it would keep
        // rotating mIvLoading after the view leaves the window.
        if (mLoadingAnim != null && mLoadingAnim.isRunning()) {
            mLoadingAnim.cancel();
        }
    }

	@Override
	public void setMenuCount(String content) {
		mTvMenu.setText(content);
	}

	@Override
	public void setOnPlayControlClickListener(OnPlayControlClickedListener listener) {
		mClickListener = listener;
	}

	@Override
	public void setOnStopTrackingThumbListener(OnStopTrackingThumbListener mListener) {
		mStopTrackingThumbListener = mListener;
	}

	@Override
	public void setProgress(int progress, int totalDuration) {
		// While the user drags, incoming progress is ignored. A new total clears the cached total
		// string, so setProgressTextToThumb formats it again. The seek value is progress divided
		// by total as a truncated percentage: progress 30 of 120 gives 25. The same value goes to
		// TTSEntryUtils when an instance exists.
		if (!mIsTouchingThumb) {
			if (totalDuration != mTotalDuration) {
				mTotalDurationString = "";
			}
			mTotalDuration = totalDuration;

			String currentTime = Util.timeToMediaString(progress);
			setProgressTextToThumb(totalDuration, currentTime);
			int progressPercent = (int)(progress * 1.0 / totalDuration * 100.0);

			if (TTSEntryUtils.getInstance() != null)
				TTSEntryUtils.getInstance().setProgressChapter(progressPercent);
			mSeekBar.setProgress(progressPercent);
		}
	}

    public void setSeekBarStatusListener(SeekBarStatusListener listener) {
		mListener = listener;
	}

	@Override
	public void setSeekEnable(boolean status) {
		if (mSeekBar == null) {
			return;
		}
		mSeekBar.setEnabled(status);
	}

	@Override
	public void setSpeed(String speed) {
		// Example: "1.5X" is lowercased to "1.5x", stripped to "1.5" and shown as "1.5倍速". Empty
		// or null input keeps the old label.
		if (!TextUtils.isEmpty(speed)) {
            speed = removeX(speed.toLowerCase())+"倍速";
			mTvSpeed.setText(speed);
		}
	}

	@Override
	public void setTextVoiceStatus(String voice) {
		setVoice(voice);
	}

	@Override
	public void setTiming(String timing) {
		mTvTiming.setText(timing);
	}

	/**
	 * 更新加入书架文案及UI
	 */
	@Override
	public void updateAddShelfStatus(TTSPlayPage.ControlBean controlBean) {
        LOG.E("tts_panel","updateAddShelfStatus ........ controlBean.isInBookShelf "+controlBean.isInBookShelf);
        if (addBookShelfTv == null) {
			return;
		}

		if (controlBean == null) {
			return;
		}

		// Both branches rebuild the drawable with the same DP1 and DP2 bounds used at creation.
		// Only the not-added branch sets the padding back to DP5. The added state uses a dimmer
		// white (alpha 0x66) for its text.
		if (controlBean.isInBookShelf) {
            addBookShelfDrawable = getResources().getDrawable(R.drawable.ic_tts_added_book_shelf);
            addBookShelfDrawable.setBounds(0, DP1, addBookShelfDrawable.getMinimumWidth() + DP2,
                    addBookShelfDrawable.getMinimumHeight());
            addBookShelfTv.setCompoundDrawables(addBookShelfDrawable, null, null, null);
            addBookShelfTv.setTextColor(0x66FFFFFF);
            addBookShelfTv.setText("已加入书架");
        } else {
            addBookShelfDrawable = getResources().getDrawable(R.drawable.ic_tts_add_book_shelf);
            addBookShelfDrawable.setBounds(0, DP1, addBookShelfDrawable.getMinimumWidth() + DP2,
                    addBookShelfDrawable.getMinimumHeight());
            addBookShelfTv.setCompoundDrawables(addBookShelfDrawable, null, null, null);
            addBookShelfTv.setCompoundDrawablePadding(DP5);
            addBookShelfTv.setTextColor(0xFFFFFFFF);
            addBookShelfTv.setText("加入书架");
		}
	}
}
