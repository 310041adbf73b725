/*
 * Builds a listening-player header entirely in code: book cover, scrolling chapter title, book
 * title with an arrow, an add-to-shelf pill, and a card showing remaining free listening time with
 * VIP and unlock buttons. bindData fills the texts, then calls updateCountDownTimerUi,
 * updateAddShelfStatus and updateVideoBtnUnlockUi in that order. The unlock button's look and
 * click route depend on the shared flags canWatchVideoUnlock and canGo2AdWall, which the cooldown
 * timer, updateVideoBtn and the ad-wall replies rewrite. The callback should be set before
 * bindData, because canGo2AdWall is only true when a callback exists. Click handling and analytics
 * are attached separately through setViewOnClickListener.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import app.privilege.TtsFreeDurationManager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.listener.IPlayerHeaderHolderCallback;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 新版听书播放页 头部布局封装
 */
public class PlayerHeaderLayoutNew extends ConstraintLayout {

    //region 常量

    private static final int COVER_WIDTH = Util.dipToPixel2(52);
    private static final int COVER_HEIGHT = Util.dipToPixel2(52);

    /**
     * Fallback button labels, kept whenever the "VIDEOUNLOCKTIME" tactic is not valid JSON, lacks
     * a key, or holds the literal text "null".
     */
    private final String DEFAULT_VIP_BTN_TEXT = "开会员免广告";
    private final String DEFAULT_VIDEO_BTN_TEXT = "看视频得时长";
    //endregion 常量

    //region 成员变量

    public TextView mTvChapterTitle;    //章节标题（主标题）
    public TextView mTvBookTitle;       //书名（副标题）
    private TextView mAddBKShelf;           //加入书架
    public BookCornersView mBookView;   //书
    public CoverBitmapDrawable mCoverBitmapDrawable; // 封面的图片

    /**
     * Group referencing the card background, the time text, the button row and the spacer below
     * the card, so one setVisibility call shows or hides all four.
     */
    private Group groupTimerCard;           //倒计时卡片
    private TextView mTvListenRemainTime;   //剩余听书时长
    private LinearLayout bookTitleChapterContainer;
    private LinearLayout openVipAndUnlockTimeContainer;
    private TextView mTvOpenVipBtn;         //开通VIP按钮
    private TextView mTvUnlockTimeBtn;      //解锁按钮

    /**
     * Cooldown timer for the unlock button; the reference is kept so the next refresh can cancel
     * it before starting another.
     */
    private CountDownTimer mVideoBtnUnlockTimer;
    private IPlayerHeaderHolderCallback callback;
    /**
     * Instance fields are initialized before the constructor body runs, so initView can already
     * use these pixel sizes.
     */
    int dp12 = Util.dipToPixel2(12);
    int dp1 = Util.dipToPixel2(1);
    private String vipBtnText = DEFAULT_VIP_BTN_TEXT;
    private String videoBtnText = DEFAULT_VIDEO_BTN_TEXT;
    /**
     * Starts true. updateVideoBtn overwrites it, and updateVideoBtnUnlockUi sets it false when no
     * unlock data bundle exists; the click handler refuses the video route while it is false.
     */
    private boolean canWatchVideoUnlock = true; //视频解锁可用，类似倒计时结束后的状态
    /**
     * Recomputed from the callback on each updateVideoBtnUnlockUi call and ORed into every
     * enabled-state decision, so ad-wall eligibility alone makes the button look enabled.
     */
    private boolean canGo2AdWall; //能否进入广告墙了，广告墙有且达到策略要求
    /**
     * Stays empty until judgeShowAdWall receives a reply saying the ad wall is shown;
     * updateVideoBtn uses this label instead of the video text while canGo2AdWall is true.
     */
    private String adWallBtnText = "";
    //endregion 成员变量

    //region 构造

    public PlayerHeaderLayoutNew(Context context) {
        this(context, null);
    }

    public PlayerHeaderLayoutNew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerHeaderLayoutNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before initView, because initView copies vipBtnText and videoBtnText into the
        // button TextViews as they are created.
        initTacticBtnContent();
        initView(context);
    }

    /**
     * 初始化广告位按钮展示文案
     */
    private void initTacticBtnContent() {
        // If the JSONObject constructor throws, both labels keep their field-initializer defaults.
        // Missing keys yield empty strings from optString, which the checks below also replace
        // with the defaults.
        String tactic = AdUtil.getAdTactic(ProxyFactory.createProxy(AdProxy.class), "VIDEOUNLOCKTIME");

        try {
            JSONObject jsonObject = new JSONObject(tactic);
            vipBtnText = jsonObject.optString("vipButtonContent");
            videoBtnText = jsonObject.optString("videoButtonContent");

            if (TextUtils.isEmpty(vipBtnText) || "null".equalsIgnoreCase(vipBtnText)) {
                vipBtnText = DEFAULT_VIP_BTN_TEXT;
            }

            if (TextUtils.isEmpty(videoBtnText) || "null".equalsIgnoreCase(videoBtnText)) {
                videoBtnText = DEFAULT_VIDEO_BTN_TEXT;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion 构造

    //region 初始化

    private void initView(Context context) {
        // Every child is created in code and given a resource id, so ConstraintLayout constraints
        // can refer to siblings by id.
        ConstraintLayout.LayoutParams params = null;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int marginSpace = Util.dipToPixel2(16);
        int verticalMargin = Util.dipToPixel2(20);
        // The 20dp value is applied as left and right padding; the same value later sets the
        // height of the spacer under the cover.
        setPadding(verticalMargin, 0, verticalMargin, 0);

        //第一排展示基础图文信息
        //1.左侧展示图书封面修饰背景
        mBookView = new BookCornersView(context);
        int coverId = R.id.id_iv_cover;
        mBookView.setId(coverId);
        mBookView.setClipCenter(true);
        mBookView.setCorners(Util.dipToPixel2(4), 15);
        params = new ConstraintLayout.LayoutParams(COVER_WIDTH, COVER_HEIGHT);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        addView(mBookView, params);

        //2.中间
        //2.1 主标题（章节标题）
        bookTitleChapterContainer = new LinearLayout(getContext());
        bookTitleChapterContainer.setId(R.id.id_chapter_title_container);
        bookTitleChapterContainer.setOrientation(LinearLayout.VERTICAL);
        // Width 0 lets the constraints set the width: the title column spans from the cover's end
        // to the shelf button's start, less 12dp on each side. The shelf button is referenced by
        // id before it is added, which ConstraintLayout resolves at layout time.
        params = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.startToEnd = coverId;
        params.topToTop = coverId;
        params.endToStart = R.id.listen_add_bkshelf;
        params.leftMargin = dp12;
        params.rightMargin = dp12;
        addView(bookTitleChapterContainer, params);

        // TextView only scrolls a MARQUEE while it is selected or focused; forcing isSelected to
        // true keeps the chapter title scrolling even when other views hold focus.
        mTvChapterTitle = new TextView(context) {
            @Override
            public boolean isSelected() {
                return true;
            }
        };
        mTvChapterTitle.setMaxLines(1);
        mTvChapterTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTvChapterTitle.setMarqueeRepeatLimit(-1);// 无限重复
        mTvChapterTitle.setSingleLine();
        mTvChapterTitle.requestFocus();
        mTvChapterTitle.setFocusableInTouchMode(true);  // 触屏模式获取焦点
        mTvChapterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTvChapterTitle.setIncludeFontPadding(false);
        mTvChapterTitle.setTextColor(0xE5FFFFFF);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookTitleChapterContainer.addView(mTvChapterTitle, linearLayoutParams);

        //2.2 副标题（书名）
        mTvBookTitle = new TextView(context);
        mTvBookTitle.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
        mTvBookTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvBookTitle.setSingleLine();
        mTvBookTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTvBookTitle.setIncludeFontPadding(false);

        //添加右边箭头引导点击
        Drawable drawable = getResources().getDrawable(R.drawable.title_right_arrow_ic);
        // Shifts the arrow 4dp right of the text and sizes it to the drawable's minimum width and
        // height. Compound drawables need explicit bounds when set with setCompoundDrawables.
        drawable.setBounds(Util.dipToPixel2(4), 0, drawable.getMinimumWidth() + Util.dipToPixel2(4), drawable.getMinimumHeight());
        mTvBookTitle.setPadding(0, 2, Util.dipToPixel2(2), Util.dipToPixel2(3));
        mTvBookTitle.setCompoundDrawables(null, null, drawable, null);

        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.topMargin = Util.dipToPixel2(8);
        bookTitleChapterContainer.addView(mTvBookTitle, linearLayoutParams);

        //3.加入书架
        mAddBKShelf = new TextView(context);
        int addShelfId = R.id.listen_add_bkshelf;
        mAddBKShelf.setId(addShelfId);
        mAddBKShelf.setText("加入书架");
        mAddBKShelf.setTextColor(0xFFFFFFFF);
        mAddBKShelf.setGravity(Gravity.CENTER);
        mAddBKShelf.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int tempPadding = Util.dipToPixel2(13);
        mAddBKShelf.setPadding(tempPadding, 0, tempPadding, 0);
        mAddBKShelf.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16), 0x26FFFFFF));
        // Fixed 32dp height, vertically centered on the cover by pinning both its top and bottom
        // to the cover, and aligned to the parent's end.
        params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(32));
        params.topToTop = coverId;
        params.bottomToBottom = coverId;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        addView(mAddBKShelf, params);

        //4.展示视频解锁及开通会员按钮
        View divider = new View(getContext());
        int dividerId = R.id.divider;
        divider.setId(dividerId);
        // Invisible spacer 20dp tall under the cover that pushes the card down. It is not in the
        // group, so the gap stays when the card is hidden.
        params = new ConstraintLayout.LayoutParams(0, verticalMargin);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToBottom = coverId;
        addView(divider, params);

        //5.视频解锁时长倒计时
        //卡片背景
        View cardBg = new View(getContext());
        int cardBgId = R.id.card_bg;
        cardBg.setId(cardBgId);
        cardBg.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), 0x26FFFFFF));
        // The card is 72dp tall. The time text and button row sit inside it only through
        // constraints to its id, each with a 12dp top margin and 16dp side margins.
        params = new ConstraintLayout.LayoutParams(0, Util.dipToPixel2(72));
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToBottom = dividerId;
        addView(cardBg, params);

        //剩余免费时长
        TextView timeView = new TextView(getContext());
        int timeViewId = R.id.id_time;
        timeView.setId(timeViewId);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        timeView.setSingleLine();
        timeView.setEllipsize(TextUtils.TruncateAt.END);
        params = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.startToStart = cardBgId;
        params.endToEnd = cardBgId;
        params.topToTop = cardBgId;
        params.topMargin = dp12;
        params.leftMargin = marginSpace;
        params.rightMargin = marginSpace;
        addView(timeView, params);
        mTvListenRemainTime = timeView;

        //开通会员及视频解锁时长部分
        LinearLayout linearLayout = new LinearLayout(getContext());
        int linearLayoutId = R.id.id_container;
        linearLayout.setId(linearLayoutId);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        params = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.startToStart = cardBgId;
        params.endToEnd = cardBgId;
        params.topToBottom = timeViewId;
        params.topMargin = dp12;
        params.leftMargin = marginSpace;
        params.rightMargin = marginSpace;
        addView(linearLayout, params);
        openVipAndUnlockTimeContainer = linearLayout;

        //开会员解锁按钮
        TextView textViewOne = new TextView(getContext());
        textViewOne.setTextColor(Color.WHITE);
        textViewOne.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textViewOne.setSingleLine();
        textViewOne.setEllipsize(TextUtils.TruncateAt.END);
        textViewOne.setText(vipBtnText);
        textViewOne.setGravity(Gravity.CENTER_VERTICAL);
        textViewOne.setMaxEms(6); // 最多允许显示6个文字
        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        // 12dp square arrow moved 1dp down to line up with the text; the disabled and enabled
        // states later reset the bounds to start at 0.
        drawable1.setBounds(0, dp1, dp12, dp12 + dp1);
        textViewOne.setCompoundDrawables(null, null, drawable1, null);
        linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both buttons use width 0 with weight 1, so they split the row equally on either side of
        // the thin divider.
        linearLayoutParams.weight = 1;
        openVipAndUnlockTimeContainer.addView(textViewOne, linearLayoutParams);
        mTvOpenVipBtn = textViewOne;

        //分割线
        View divider2 = new View(getContext());
        divider2.setBackgroundColor(0x33FFFFFF);
        // Visual separator 1dp wide and 16dp tall, with 16dp margins on both sides between the two
        // buttons.
        linearLayoutParams = new LinearLayout.LayoutParams(Util.dipToPixel2(1), Util.dipToPixel2(16));
        linearLayoutParams.topMargin = dp1;
        linearLayoutParams.leftMargin = marginSpace;
        linearLayoutParams.rightMargin = marginSpace;
        openVipAndUnlockTimeContainer.addView(divider2, linearLayoutParams);

        //视频解锁按钮
        TextView textViewTwo = new TextView(getContext());
        textViewTwo.setTextColor(Color.WHITE);
        textViewTwo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textViewTwo.setSingleLine();
        textViewTwo.setEllipsize(TextUtils.TruncateAt.END);
        textViewTwo.setText(videoBtnText);
        textViewTwo.setMaxEms(6);
        textViewTwo.setGravity(Gravity.CENTER_VERTICAL);

        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        drawable2.setBounds(0, dp1, dp12, dp12 + dp1);
        textViewTwo.setCompoundDrawables(null, null, drawable2, null);
        linearLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.weight = 1;
        openVipAndUnlockTimeContainer.addView(textViewTwo, linearLayoutParams);
        mTvUnlockTimeBtn = textViewTwo;
        //定义一个虚拟的Group,用于设置可视化
        divider2 = new View(getContext());
        int divider2Id = R.id.divider_1;
        divider2.setId(divider2Id);
        params = new ConstraintLayout.LayoutParams(0, dp12);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToBottom = cardBgId;
        addView(divider2, params);

        Group group = new Group(getContext());
        params = new ConstraintLayout.LayoutParams(0, 0);
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // Only these four ids follow the group's visibility; the cover, the titles, the shelf
        // button and the first spacer are not affected.
        group.setReferencedIds(new int[]{cardBgId, timeViewId, linearLayoutId, divider2Id});
        addView(group, params);
        groupTimerCard = group;
    }

    //endregion 初始化

    //region ui刷新

    /**
     * 更新封装的所有组件或者说是整个头部展示布局的数据
     */
    public void bindData(TTSPlayPage.VoicePlay voicePlay) {
        // A null page leaves all views unchanged.
        if (voicePlay == null) {
            return;
        }
        mTvChapterTitle.setText(voicePlay.chapterName);
        mTvBookTitle.setText(voicePlay.bookName);
        //是否解锁倒计时按钮的计算；
        updateCountDownTimerUi(voicePlay.isShowTimer, UtilTools.millisecondsConvertToHMS(voicePlay.remainFreeTime).toString(), voicePlay.canUnlock && !isUnLock());
        updateAddShelfStatus(voicePlay);
        updateVideoBtnUnlockUi();
    }

    /**
     * 是否解锁
     *
     * @return
     */
    public boolean isUnLock() {
        // Returns true only when unlock data exists and the remaining free time in minutes is
        // below the configured ceiling. Example: ceiling 120, remaining 90 minutes → 90 < 120 →
        // true; remaining 150 → false. A missing ceiling key reads as 0, which gives false for any
        // non-negative remaining time.
        Bundle bundle = VideoAdHelper.getTtsVideoUnlockData();
        if (bundle == null) {
            return false;
        }
        long remainFreeTime = getRemainFreeTTSDuration();
        int rewardUnlockCeilMinutes = bundle.getInt("param_tts_video_max_had_unlockduration", 0);
        return UtilTools.convertToMinutes(remainFreeTime) < rewardUnlockCeilMinutes ? true : false;
    }

    /**
     * 获取TTS剩余免费时长（毫秒）
     *
     * @return
     */
    public long getRemainFreeTTSDuration() {
        // Reads the total from the shared free-duration singleton on every call, so each isUnLock
        // check and each toast sees the latest value.
        return TtsFreeDurationManager.getInstance().getListenTimeTotal();
    }

    /**
     * 更新加入书架状态
     *
     * @param voicePlay
     */
    public void updateAddShelfStatus(TTSPlayPage.VoicePlay voicePlay) {
        if (mAddBKShelf == null || voicePlay == null) {
            return;
        }
        // A book already on the shelf gets dimmed (30% alpha) white text and the "already added"
        // label; otherwise the text is full white with the add label.
        if (voicePlay.isInBookShelf) {
            mAddBKShelf.setTextColor(0x4DFFFFFF);
            mAddBKShelf.setText("已加书架");
        } else {
            mAddBKShelf.setTextColor(0xFFFFFFFF);
            mAddBKShelf.setText("加入书架");
        }

    }

    /**
     * 是否显示倒计时
     *
     * @param isShow
     * @param timerText
     */
    public void updateCountDownTimerUi(boolean isShow, String timerText, boolean enable) {
        if (groupTimerCard == null) {
            return;
        }
        // GONE also frees the card's space. The time text is only rewritten while the card is
        // visible.
        groupTimerCard.setVisibility(isShow ? VISIBLE : GONE);
        if (isShow) {
            updateTime(timerText);
        }
        // && binds tighter than ||, so this is (enable && canWatchVideoUnlock) || canGo2AdWall.
        // Example: enable false and canGo2AdWall true gives the enabled look.
        updateEnableStatus(enable && canWatchVideoUnlock || canGo2AdWall);
    }

    /**
     * 刷新倒计时按钮状态（是否可用）
     *
     * @param enable
     */
    public void updateEnableStatus(boolean enable) {
        // Only changes the text color and arrow icon; clickability is untouched, and the click
        // handler applies its own checks.
        if (mTvUnlockTimeBtn == null) {
            return;
        }

        Drawable drawable = null;
        if (enable) {
            mTvUnlockTimeBtn.setTextColor(0xFFFFFFFF);
            drawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        } else {
            mTvUnlockTimeBtn.setTextColor(0x4DFFFFFF);
            drawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
        }
        if (drawable != null) {
            // 12dp square bounds starting at 0, so after any refresh the arrow loses the 1dp
            // downward offset set in initView.
            drawable.setBounds(0, 0, dp12, dp12);
            mTvUnlockTimeBtn.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * 剩余时间倒计时刷新
     *
     * @param remainTime
     */
    public void updateTime(String remainTime) {
        //剩余时间
        String text = "剩余听书时长：00:00:00";
        // Expects exactly three colon-separated parts. Example: "01:05:30" → "剩余听书时长：01:05:30";
        // empty text or "05:30" keeps the all-zero text.
        if (!TextUtils.isEmpty(remainTime)) {
            String[] array = remainTime.split(":");
            if (array.length == 3) {
                text = "剩余听书时长：" + array[0] + ":" + array[1] + ":" + array[2];
            }
        }
        if (mTvListenRemainTime != null) {
            mTvListenRemainTime.setText(text);
        }
    }

    /**
     * 2、视频解锁倒计时锁死状态
     */
    public void updateVideoBtnUnlockUi() {
        LOG.D("畅听广告墙", " 更新 updateVideoBtnUnlockUi ");
        // Without unlock data, only canWatchVideoUnlock is cleared. canGo2AdWall, the button label
        // and any running timer stay as they were.
        Bundle bundle = VideoAdHelper.getTtsVideoUnlockData();
        if (bundle == null) {
            canWatchVideoUnlock = false;
            return;
        }
        bundle.getInt("param_tts_video_single_convert_duration");
        int intervalMinutes;
        // Cooldown length in minutes; a missing key reads as 0, so the cooldown counts as already
        // over.
        intervalMinutes = bundle.getInt("param_tts_video_interval");

        long seedLong = SPHelperTemp.getInstance().getLong("key_latest_watch_video_get_tts_duration_time", 0L);
        // A saved watch time later than the current time is clamped to now and persisted, so the
        // cooldown restarts one full interval from now instead of lasting longer.
        if (Util.getServerTimeOrPhoneTime() < seedLong) {
            seedLong = Util.getServerTimeOrPhoneTime();
            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", seedLong);
        }

        //毫秒为单位
        long differLong = intervalMinutes * 60 * 1000 - (Util.getServerTimeOrPhoneTime() - seedLong);
        // Refreshed before either branch so updateVideoBtn and the timer callbacks read the
        // current ad-wall eligibility.
        canGo2AdWall = callback != null && callback.canGoAdWall();
        LOG.D("畅听广告墙", " canGo2AdWall " + canGo2AdWall);

        if (differLong <= 0) {
            //达到冷却时间
            updateVideoBtn(videoBtnText, isUnLock());
        } else {
            // Cancels the earlier timer so two timers do not both write the button label.
            if (mVideoBtnUnlockTimer != null) {
                mVideoBtnUnlockTimer.cancel();
            }
            mVideoBtnUnlockTimer = new CountDownTimer(differLong, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // During the cooldown the button is always kept disabled for video. Users
                    // under the ceiling see the remaining mm:ss countdown; users at or above it
                    // see the normal label.
                    if (!isUnLock()) {
                        updateVideoBtn(videoBtnText, false);
                    } else {
                        updateVideoBtn("" + UtilTools.millisecondsConvertToMS(millisUntilFinished) + "后解锁", false);
                    }
                }

                @Override
                public void onFinish() {
                    // When the cooldown ends, the button is enabled only if isUnLock is true at
                    // that moment.
                    updateVideoBtn(videoBtnText, false || isUnLock());
                }
            };
            mVideoBtnUnlockTimer.start();
        }

    }

    /**
     * 视频按钮状态刷新
     *
     * @param currentVideoBtnText
     * @param enable
     */
    private void updateVideoBtn(String currentVideoBtnText, boolean enable) {
        // Stores the flag that the click handler and updateCountDownTimerUi read. The ad-wall
        // label takes priority over the given text whenever canGo2AdWall is true.
        canWatchVideoUnlock = enable;
        updateEnableStatus(enable || canGo2AdWall);
        if (canGo2AdWall) {
            mTvUnlockTimeBtn.setText(adWallBtnText);
        } else {
            mTvUnlockTimeBtn.setText(currentVideoBtnText);
        }
    }

    //endregion ui刷新

    //region 样式必备资源接口开放

    /**
     * 获取封面视图
     *
     * @return
     */
    public BookCornersView getBookView() {
        return mBookView;
    }

    public TextView getTvChapterTitle() {
        return mTvChapterTitle;
    }

    public TextView getTvBookTitle() {
        return mTvBookTitle;
    }

    public TextView getAddToShelfView() {
        return mAddBKShelf;
    }

    public View getUnlockView() {
        return mTvUnlockTimeBtn;
    }

    public View getOpenVipView() {
        return mTvOpenVipBtn;
    }

    public CoverBitmapDrawable getCoverBitmapDrawable() {
        return mCoverBitmapDrawable;
    }

    //endregion 样式必备资源接口开放

    //region 数据公开设置接口

    /**
     * 视频过解锁，需要显示曝光事件，该接口由对应的页面受理
     */
    public void onExpose() {
        // Runs the ad-wall check in exposure mode, which relabels the button, passes the reply to
        // the callback, and may report exposure events.
        judgeShowAdWall(true);
    }

    /**
     * 设置章节标题
     *
     * @param chapterTitle
     */
    public void setChapterTitle(String chapterTitle) {
        mTvChapterTitle.setText(chapterTitle);
    }

    /**
     * 事件点击按钮
     *
     * @param buttonName
     */
    public void eventButtonClick(String buttonName) {
        // Sends the same payload as eventButtonExpose but under "click_Item"; any JSON or tracking
        // exception is printed and otherwise ignored.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "TTS听书");
            jsonObject.put("content", "听书业务");
            jsonObject.put("block", "item");
            jsonObject.put("button", buttonName);
            jsonObject.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 事件展示按钮
     *
     * @param buttonName
     */
    public void eventButtonExpose(String buttonName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "TTS听书");
            jsonObject.put("content", "听书业务");
            jsonObject.put("block", "item");
            jsonObject.put("button", buttonName);
            jsonObject.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("get_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置参与解锁功能的按钮点击监听
     */
    public void setViewOnClickListener(View.OnClickListener listener) {
        // The four info views share one listener, so the caller must tell them apart by the View
        // it receives.
        mTvBookTitle.setOnClickListener(listener);
        mTvChapterTitle.setOnClickListener(listener);
        mBookView.setOnClickListener(listener);
        mAddBKShelf.setOnClickListener(listener);
        //开会员按钮
        mTvOpenVipBtn.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                eventButtonClick("会员按钮");
                if (listener != null) {
                    listener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //看视频
        mTvUnlockTimeBtn.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Treated as an ad-wall click when canGo2AdWall is set or when the label contains
                // "资讯". judgeShowAdWall can set that label without touching canGo2AdWall.
                boolean containAdWallBtn = canGo2AdWall;
                if (mTvUnlockTimeBtn != null
                        && mTvUnlockTimeBtn.getText().toString().contains("资讯")) {
                    containAdWallBtn = true;
                }
                if (containAdWallBtn) {
                    eventButtonClick("看资讯按钮");
                } else {
                    eventButtonClick("激励视频按钮");
                }

                // The eligibility check comes before both routes, so users at or above the ceiling
                // only get a toast with their remaining hours, and no ad wall or video starts.
                if (!isUnLock()) { //视频、资讯入口都不具备解锁资格，直接提示
                    APP.showToast("还可听" + UtilTools.millisecondsConvertToHours(getRemainFreeTTSDuration()) + "小时，快去听书吧～～");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // The ad wall is opened here without calling the outer listener; the video route
                // needs the cooldown to be finished and is then passed to the listener. Every exit
                // path calls trackViewOnClick.
                if (containAdWallBtn) {
                    startAdWall();
                } else {
                    if (!canWatchVideoUnlock) {
                        APP.showToast("视频准备中，请稍后再来～～");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
    //endregion 数据公开设置接口

    //region 内部数据专用设置接口

    /**
     * 设置界面回调通知
     *
     * @param callback
     */
    public void setViewPlayerHeaderHolderCallback(IPlayerHeaderHolderCallback callback) {
        this.callback = callback;
    }
    /**
     * Does nothing when there is no callback or no ad-wall parameter. The reply bundle is checked
     * twice independently: a reward-count command refreshes the label, and a true reward flag
     * refreshes listening time. One reply can trigger both, each on the UI thread.
     */
    private void startAdWall() {
        if(this.callback == null || this.callback.getAdWallParam() == null) {
            return;
        }
        AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", this.callback.getAdWallParam(), new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... params) {
                if(bundle == null) {
                    return;
                }
                if("listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            judgeShowAdWall(false);
                        }
                    });
                }
                if(!bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command")) {
                    return;
                }
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //刷新UI时长
                        TtsFreeDurationManager.getInstance().flushListenTime();
                    }
                });
            }
        });
    }

    /**
     * The reply is handled on the main thread because it rewrites the button text. A null reply
     * counts as "not shown" and restores the video label. Note this path sets adWallBtnText but
     * not canGo2AdWall.
     */
    private void judgeShowAdWall(final boolean isExpose) {
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new Callback() {
            @Override
            public void onReply(final Bundle reply, Object... objects) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LOG.D("畅听广告墙", "TTS播放页入口判断返回：" + (reply != null ? " bundle不为空 " : " bundle is null "));
                        boolean finalResult = false;
                        if(reply != null) {
                            finalResult = reply.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                        }
                        LOG.D("畅听广告墙", "按钮展示：" + (finalResult ? " 资讯 " : " 视频 "));
                        if(finalResult) {
                            // Label built from the reward minutes in the reply and stored so later
                            // updateVideoBtn calls can show it again.
                            adWallBtnText = "看资讯加" + AdUtil.getAdWallRewardCount(reply) + "分钟";
                            mTvUnlockTimeBtn.setText(adWallBtnText);
                        } else {
                            mTvUnlockTimeBtn.setText(videoBtnText);
                        }

                        if(callback != null) {
                            if (isExpose) {
                                boolean finalResult1 = finalResult;
                                // In exposure mode the callback update is posted to this view's
                                // message queue, so it runs after the current main-thread work; in
                                // reward mode it is applied immediately.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(callback != null) {
                                            callback.updateAdWallParam(reply, finalResult1);
                                        }
                                    }
                                });
                            } else {
                                callback.updateAdWallParam(reply, finalResult);
                            }
                        }

                        if(isExpose) {
                            // Exposure events are reported only in exposure mode, only for this
                            // A/B group, and only while the card is visible. The VIP button
                            // exposure is reported alongside whichever unlock entrance is shown.
                            boolean isControlGroup2or3 = ABTestUtil.isTtsGroupBt2OrBt3();
                            if(isControlGroup2or3) {
                                if (groupTimerCard.getVisibility() != View.VISIBLE) {
                                    return;
                                }
                                if(finalResult) {
                                    ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
                                    eventButtonExpose("看资讯按钮");
                                } else {
                                    ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKTIME");
                                    eventButtonExpose("激励视频按钮");
                                }
                                eventButtonExpose("会员按钮");
                            }
                        }
                    }
                });

            }
        });
    }

    //endregion 内部数据专用设置接口
}
