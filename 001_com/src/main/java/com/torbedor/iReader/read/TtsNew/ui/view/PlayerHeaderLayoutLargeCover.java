/*
 * Builds the header of the text-to-speech listening page entirely in code: a 160dp cover, a
 * scrolling chapter title above the book title, an add-to-shelf button, and a card with the
 * remaining free listening time, a VIP button and an unlock-time button. The constructor reads the
 * two button labels from an ad tactic JSON, then adds every child with ConstraintLayout params and
 * finishes with a ConstraintSet. The host passes each VoicePlay to bindData, which refreshes the
 * texts, the timer card, the shelf state and the unlock button's cooldown countdown. The fields
 * canWatchVideoUnlock, canGo2AdWall and adWallBtnText are shared by those methods and the click
 * handler, and decide the unlock button's label, its enabled look and where a tap goes. onExpose
 * asks AdUtil whether to offer the ad wall instead of a video and reports exposure events.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import app.privilege.TtsFreeDurationManager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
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
import androidx.constraintlayout.widget.ConstraintSet;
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
 * 主要职责：有声书 听书播放页面的头部View
 */
public class PlayerHeaderLayoutLargeCover extends ConstraintLayout {
    // 封面宽高
    private static final int COVER_WIDTH = Util.dipToPixel2(160);
    private static final int COVER_HEIGHT = Util.dipToPixel2(160);
    // 默认的按钮文案
    private final String DEFAULT_VIP_BTN_TEXT = "开会员免广告";
    private final String DEFAULT_VIDEO_BTN_TEXT = "看视频得时长";
    /**
     * Pixel sizes reused as margins in initView.
     */
    int dp12 = Util.dipToPixel2(12);
    int dp1 = Util.dipToPixel2(1);
    int dp5 = Util.dipToPixel2(5);
    // 当前的按钮文案
    private String vipBtnText = DEFAULT_VIP_BTN_TEXT;
    private String videoBtnText = DEFAULT_VIDEO_BTN_TEXT;
    /**
     * Stays null until setViewPlayerHeaderHolderCallback runs; every use in this class checks for
     * null first.
     */
    private IPlayerHeaderHolderCallback callback; // 头部回调，提供广告墙参数
    /**
     * Counts down the rest of the video cooldown interval; updateVideoBtnUnlockUi cancels the old
     * timer before it creates a new one.
     */
    private CountDownTimer mVideoBtnUnlockTimer;
    /**
     * Written by updateVideoBtn, and set to false when there is no unlock data; the click handler
     * reads it to decide between the unlock dialog and a "video preparing" toast.
     */
    private boolean canWatchVideoUnlock = true; // 是否可以点击视频按钮
    /**
     * Refreshed from callback.canGoAdWall() in updateVideoBtnUnlockUi; when true it forces the
     * enabled look and the ad wall label in updateVideoBtn.
     */
    private boolean canGo2AdWall = false; // 是否可以进入资讯广告
    /**
     * Stays empty until judgeShowAdWall gets a reply whose show flag is true.
     */
    private String adWallBtnText = ""; // 广告墙 入口按钮文案

    // UI view
    public BookCornersView mBookView;
    private TextView mAddBKShelf;
    public TextView mTvBookTitle;// 书名
    public TextView mTvChapterTitle;//章节标题
    private LinearLayout bookTitleChapterContainer; // 包含 章节名 和 书名的容器
    private TextView mTvListenRemainTime;// 听书剩余免费时长
    private LinearLayout openVipAndUnlockTimeContainer;// 开通vip 和解锁时长的父容器
    private TextView mTvOpenVipBtn; // 开通vip按钮
    private TextView mTvUnlockTimeBtn; // 看视频/资讯解锁时长按钮

    public CoverBitmapDrawable mCoverBitmapDrawable;
    /**
     * Referenced group that shows or hides the card background, the time text, the button row and
     * the spacer below the card all at once.
     */
    private Group groupTimerCard;

    public PlayerHeaderLayoutLargeCover(Context context) {
        this(context, null);
    }

    public PlayerHeaderLayoutLargeCover(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Labels first, then views, because initView reads vipBtnText and videoBtnText when it creates
     * the buttons.
     */
    public PlayerHeaderLayoutLargeCover(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initTacticBtnContent();
        initView(context);
    }

    /**
     * optString returns "" for a missing key and "null" for a JSON null, so both are checked. If
     * parsing throws, the catch leaves both defaults in place; optString itself does not throw, so
     * after a successful parse both fields are set. Example: {"vipButtonContent":"X"} gives the
     * VIP label "X" and falls back to the default video label.
     */
    private void initTacticBtnContent() {
        JSONObject jsonObject = null;
        String videoAdTocticName = "VIDEOUNLOCKTIME";
        String adTactic = AdUtil.getAdTactic(ProxyFactory.createProxy(AdProxy.class), videoAdTocticName);
        try {
            jsonObject = new JSONObject(adTactic);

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

    /**
     * Each child gets an id before later children refer to it in constraints; the Group also needs
     * the ids of its members. Horizontal centering for the cover and the title container is added
     * at the end by the ConstraintSet.
     */
    private void initView(Context context) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        int dp16 = Util.dipToPixel2(16);
        int dp20 = Util.dipToPixel2(20);
        // Width matches the parent; the 20dp side padding insets every child constrained to the
        // parent.
        setPadding(dp20, 0, dp20, 0);

        //************* 封面 *************//
        mBookView = new BookCornersView(context);
        mBookView.setId(R.id.id_iv_cover);
        mBookView.setClipCenter(true);
        mBookView.setCorners(Util.dipToPixel2(12), 15);
        LayoutParams lp = new ConstraintLayout.LayoutParams(COVER_WIDTH, COVER_HEIGHT);
        addView(mBookView, lp);


        //************* 章节和书名 父容器 *************//
        bookTitleChapterContainer = new LinearLayout(getContext());
        bookTitleChapterContainer.setId(R.id.id_chapter_title_container);
        bookTitleChapterContainer.setOrientation(LinearLayout.VERTICAL);
        // Width 0 means match constraints; the start and end links come from the ConstraintSet
        // below, so the container spans the padded width under the cover.
        lp = new ConstraintLayout.LayoutParams(0, -2);
        lp.topToBottom = R.id.id_iv_cover;
        addView(bookTitleChapterContainer, lp);


        //************* 章节标题 *************//
        mTvChapterTitle = new TextView(context) {
            @Override
            public boolean isSelected() {
                return true;
            }
        };
        mTvChapterTitle.setMaxLines(1);
        mTvChapterTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE); // 设置文本跑马灯效果
        mTvChapterTitle.setMarqueeRepeatLimit(-1); // 跑马灯效果的重复次数，-1表示无限循环
        mTvChapterTitle.setSingleLine();
        mTvChapterTitle.requestFocus(); // 获取焦点
        mTvChapterTitle.setFocusableInTouchMode(true); // 保持焦点
        mTvChapterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mTvChapterTitle.setIncludeFontPadding(false);
        mTvChapterTitle.setTextColor(0xE5FFFFFF);
        LinearLayout.LayoutParams chapterLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        chapterLayoutParams.topMargin = Util.dipToPixel2(12);
        chapterLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        bookTitleChapterContainer.addView(mTvChapterTitle, chapterLayoutParams);

        //************* 书名 *************//
        mTvBookTitle = new TextView(context);
        mTvBookTitle.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
        mTvBookTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvBookTitle.setSingleLine();
        mTvBookTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTvBookTitle.setIncludeFontPadding(false);
        Drawable bookTitleDrawable = getResources().getDrawable(R.drawable.title_right_arrow_ic);
        // setCompoundDrawables uses these bounds exactly, so moving both the left and right edges
        // by 4dp puts a 4dp gap between the text and the arrow.
        bookTitleDrawable.setBounds(Util.dipToPixel2(4), 0, bookTitleDrawable.getMinimumWidth() + Util.dipToPixel2(4), bookTitleDrawable.getMinimumHeight());
        mTvBookTitle.setPadding(0, 2, Util.dipToPixel2(2), Util.dipToPixel2(3));
        mTvBookTitle.setCompoundDrawables(null, null, bookTitleDrawable, null);
        LinearLayout.LayoutParams bookLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bookLayoutParams.topMargin = Util.dipToPixel2(8);
        bookLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        bookTitleChapterContainer.addView(mTvBookTitle, bookLayoutParams);

        //************* 加入书架 *************//
        mAddBKShelf = new TextView(context);
        mAddBKShelf.setId(R.id.listen_add_bkshelf);
        mAddBKShelf.setText("加入书架");
        mAddBKShelf.setTextColor(Color.WHITE);
        mAddBKShelf.setGravity(Gravity.CENTER);
        // Starts hidden; this class only changes its text and color, in updateAddShelfStatus.
        mAddBKShelf.setVisibility(View.GONE);
        mAddBKShelf.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = Util.dipToPixel2(13);
        mAddBKShelf.setPadding(padding, 0, padding, 0);
        mAddBKShelf.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16), 0x26FFFFFF));
        // Wraps its width and is 32dp tall; linking top and bottom to the cover centers it
        // vertically on the cover, at the parent's end edge.
        LayoutParams rLayoutParams = new ConstraintLayout.LayoutParams(-2, Util.dipToPixel2(32));
        rLayoutParams.topToTop = R.id.id_iv_cover;
        rLayoutParams.bottomToBottom = R.id.id_iv_cover;
        rLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        addView(mAddBKShelf, rLayoutParams);

        //************* 分隔线 *************//
        View divider = new View(getContext());
        divider.setId(R.id.divider);
        // Empty 16dp spacer under the titles that the card hangs from.
        LayoutParams divide_lp = new ConstraintLayout.LayoutParams(0, dp16);
        divide_lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        divide_lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        divide_lp.topToBottom = R.id.id_chapter_title_container;
        addView(divider, divide_lp);

        { // 用户看视频听书时长的布局
            //************* 背景 *************//
            View card_bg = new View(getContext());
            card_bg.setId(R.id.card_bg);
            card_bg.setBackgroundDrawable(Util.getShapeRoundBg(1, 0x1A000000, Util.dipToPixel2(16), 0x33000000));
            // The card is 72dp tall and spans the width; the time text and the button row are
            // placed inside it with 12dp margins.
            LayoutParams card_bg_lp = new ConstraintLayout.LayoutParams(0, Util.dipToPixel2(72));
            card_bg_lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            card_bg_lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            card_bg_lp.topToBottom = R.id.divider;
            addView(card_bg, card_bg_lp);

            //************* 可以收听的时间 *************//
            TextView mTvListenRemainTime1 = new TextView(getContext());
            mTvListenRemainTime1.setId(R.id.id_time);
            mTvListenRemainTime1.setTextColor(Color.WHITE);
            mTvListenRemainTime1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mTvListenRemainTime1.setTypeface(Typeface.DEFAULT_BOLD);
            mTvListenRemainTime1.setSingleLine();
            mTvListenRemainTime1.setEllipsize(TextUtils.TruncateAt.END);
            // Width 0 between the card's edges, so a long text is cut with an ellipsis instead of
            // overflowing the card.
            LayoutParams mTvListenRemainTime_lp = new ConstraintLayout.LayoutParams(0, -2);
            mTvListenRemainTime_lp.startToStart = R.id.card_bg;
            mTvListenRemainTime_lp.endToEnd = R.id.card_bg;
            mTvListenRemainTime_lp.topToTop = R.id.card_bg;
            mTvListenRemainTime_lp.topMargin = dp12; // 距离听书卡片顶部12dp
            mTvListenRemainTime_lp.leftMargin = dp12;
            mTvListenRemainTime_lp.rightMargin = dp12;
            addView(mTvListenRemainTime1, mTvListenRemainTime_lp);
            mTvListenRemainTime = mTvListenRemainTime1;

            //************* 开通vip 和解锁时长父容器 *************//
            LinearLayout openVipAndUnlockTimeContainer1 = new LinearLayout(getContext());
            openVipAndUnlockTimeContainer1.setId(R.id.id_container);
            // The two buttons each have width 0 and weight 1, so they share equally the row width
            // left after the 1dp divider and its 12dp side margins.
            openVipAndUnlockTimeContainer1.setOrientation(LinearLayout.HORIZONTAL);
            openVipAndUnlockTimeContainer1.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams id_container_lp = new ConstraintLayout.LayoutParams(0, -2);
            id_container_lp.startToStart = R.id.card_bg;
            id_container_lp.endToEnd = R.id.card_bg;
            id_container_lp.topToBottom = R.id.id_time;
            id_container_lp.topMargin = dp12; // 与剩余时长文案间距12dp
            id_container_lp.leftMargin = dp12;
            id_container_lp.rightMargin = dp12;
            addView(openVipAndUnlockTimeContainer1, id_container_lp);
            openVipAndUnlockTimeContainer = openVipAndUnlockTimeContainer1;

            //************* vip 操作 *************//
            mTvOpenVipBtn = new TextView(getContext());
            mTvOpenVipBtn.setTextColor(0xFFF3A77D);
            mTvOpenVipBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mTvOpenVipBtn.setMaxLines(1);
            mTvOpenVipBtn.setEllipsize(TextUtils.TruncateAt.END);
            mTvOpenVipBtn.setText(vipBtnText);
            mTvOpenVipBtn.setGravity(Gravity.CENTER_VERTICAL);
            Drawable unlockArrowDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_vip_arrow_light_new);
            unlockArrowDrawable.setColorFilter(0xFFF3A77D, PorterDuff.Mode.SRC_IN); // 设置颜色为 #F3A77D
            Drawable vip_icon = getResources().getDrawable(R.drawable.ic_tts_vip_icon);
            mTvOpenVipBtn.setIncludeFontPadding(false);
            // The VIP icon goes on the left and the tinted arrow on the right, both at their
            // intrinsic size.
            mTvOpenVipBtn.setCompoundDrawablesWithIntrinsicBounds(vip_icon, null, unlockArrowDrawable, null);
            LinearLayout.LayoutParams mTvOpenVipBtn_lp = new LinearLayout.LayoutParams(0, -2);
            mTvOpenVipBtn_lp.weight = 1;
            openVipAndUnlockTimeContainer.addView(mTvOpenVipBtn, mTvOpenVipBtn_lp);

            //************* 分隔线 *************//
            View divider_2 = new View(getContext());
            divider_2.setBackgroundColor(0x33FFFFFF);
            LinearLayout.LayoutParams vertical_divider_lp = new LinearLayout.LayoutParams(Util.dipToPixel2(1), Util.dipToPixel2(16));
            vertical_divider_lp.topMargin = dp1;
            vertical_divider_lp.leftMargin = vertical_divider_lp.rightMargin = dp12;
            openVipAndUnlockTimeContainer.addView(divider_2, vertical_divider_lp);

            //************* 解锁时长 *************//
            mTvUnlockTimeBtn = new TextView(getContext());
            mTvUnlockTimeBtn.setTextColor(0xFFFFC4D9);
            mTvUnlockTimeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            mTvUnlockTimeBtn.setSingleLine();
            mTvUnlockTimeBtn.setEllipsize(TextUtils.TruncateAt.END);
            // Initial label only; updateVideoBtn and judgeShowAdWall replace it later with a
            // countdown, the default or the ad wall text.
            mTvUnlockTimeBtn.setText(videoBtnText);
            mTvUnlockTimeBtn.setGravity(Gravity.CENTER_VERTICAL);
            Drawable unlockTimeArrowDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light_new);
            unlockTimeArrowDrawable.setColorFilter(0xFFFFC4D9, PorterDuff.Mode.SRC_IN); // 设置颜色为 #FFC4D9
            Drawable adReworddrawable = getResources().getDrawable(R.drawable.ic_tts_ad_reward_video);
            mTvUnlockTimeBtn.setIncludeFontPadding(false);
            mTvUnlockTimeBtn.setCompoundDrawablesWithIntrinsicBounds(adReworddrawable, null, unlockTimeArrowDrawable, null);
            LinearLayout.LayoutParams mTvUnlockTimeBtn_lp = new LinearLayout.LayoutParams(0, -2);
            mTvUnlockTimeBtn_lp.weight = 1;
            openVipAndUnlockTimeContainer.addView(mTvUnlockTimeBtn, mTvUnlockTimeBtn_lp);
            //************* 卡片分隔线 *************//
            View divider_1 = new View(getContext());
            divider_1.setId(R.id.divider_1);
            // A 12dp spacer below the card, included in the group, so hiding the card also removes
            // the gap.
            LayoutParams divider_1_lp = new ConstraintLayout.LayoutParams(0, dp12);
            divider_1_lp.startToStart = LayoutParams.PARENT_ID;
            divider_1_lp.endToEnd = LayoutParams.PARENT_ID;
            divider_1_lp.topToBottom = R.id.card_bg;
            addView(divider_1, divider_1_lp);

            //************* 上面的看视频获取听书时长的卡片view *************//
            Group group = new Group(getContext());
            group.setId(R.id.group);
            // A Group draws nothing; its visibility is applied to the referenced ids, which is how
            // updateCountDownTimerUi hides the whole card.
            LayoutParams group_lp = new ConstraintLayout.LayoutParams(0, 0);
            group_lp.startToStart = LayoutParams.PARENT_ID;
            group_lp.topToTop = LayoutParams.PARENT_ID;
            group.setReferencedIds(new int[]{card_bg.getId(), mTvListenRemainTime1.getId(), openVipAndUnlockTimeContainer1.getId(), divider_1.getId()});
            addView(group, group_lp);

            groupTimerCard = group;
        }

        // clone reads the constraints already set on the children, so it must run after every
        // addView; applyTo then writes back the added start and end links that center the cover
        // and the title container.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.connect(mBookView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(mBookView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(bookTitleChapterContainer.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(bookTitleChapterContainer.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.applyTo(this);

    }

    // 是否为展现广告
    private void judgeShowAdWall(boolean expose) {
        // 设置按钮文案 展现资讯 or 视频
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new Callback() {
            @Override
            public void onReply(final Bundle reply, Object... objects) {
                // The reply may arrive off the UI thread, so the label change and the callback are
                // moved to the main thread.
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LOG.D("畅听广告墙", "TTS播放页入口判断返回：" + (reply != null ? " bundle不为空 " : " bundle is null ") );
                        boolean show = false;
                        // A null reply is treated as "no ad wall" and the video label is shown.
                        if (reply != null) {
                            show = reply.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                        }
                        LOG.D("畅听广告墙", "按钮展示：" + (show ? " 资讯 " : " 视频 ") );
                        if (show) {
                            adWallBtnText = "看资讯加" + AdUtil.getAdWallRewardCount(reply) + "分钟";
                            mTvUnlockTimeBtn.setText(adWallBtnText);
                        } else {
                            mTvUnlockTimeBtn.setText(videoBtnText);
                        }
                        if (callback != null) {
                            // For a manual exposure the callback runs in a later message through
                            // post; callback is checked again there because it may have changed in
                            // between.
                            if (expose) {// 手动曝光时延后回调
                                boolean finalShow = show;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.updateAdWallParam(reply, finalShow);
                                        }
                                    }
                                });
                            } else {
                                callback.updateAdWallParam(reply, show);
                            }
                        }
                        // Exposure events need the expose flag, the active AB switch and a visible
                        // card. They report whichever entry is shown, ad wall or video, plus the
                        // VIP button.
                        if (expose && ABTestUtil.isActiveKeyBt1()) {
                            if (groupTimerCard.getVisibility() == View.VISIBLE) {
                                if (show) {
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

    // 激活广告墙
    private void startAdWall() {
        if (callback != null && callback.getAdWallParam() != null) {
            // 先获取广告墙所需要的数据
            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", callback.getAdWallParam(), new Callback() {
                @Override
                public void onReply(Bundle reply, Object... objects) {
                    if (reply == null) {
                        return;
                    }

                    //  刷新广告墙按钮的分钟数
                    String key2 = "listen_ad_wall_gain_ad_wall_reward_command_2";
                    String rewardInfo = reply.getString(key2);
                    String value2 = "listen_ad_wall_gain_ad_wall_reward_command_reward_count";
                    if (value2.equals(rewardInfo)) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                judgeShowAdWall(false);
                            }
                        });
                    }

                    // 是否获得广告墙奖励
                    String key = "listen_ad_wall_gain_ad_wall_reward_command";
                    boolean reward = reply.getBoolean(key);
                    if (!reward) {
                        return;
                    }
                    // 获得奖励后刷新听书时长
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TtsFreeDurationManager.getInstance().flushListenTime();

                        }
                    });

                }
            });
        }

    }

    /**
     * 获取听书剩余免费时长
     */
    public long getRemainFreeTTSDuration() {
        return TtsFreeDurationManager.getInstance().getListenTimeTotal();
    }


    /**
     * 判断可否触发 解锁弹窗
     */
    public boolean isUnLock() {
        Bundle ttsVideoUnlockData = VideoAdHelper.getTtsVideoUnlockData();
        if (ttsVideoUnlockData == null) {
            return false;
        }
        boolean unLock = false;
        long remainFreeTTSDuration = getRemainFreeTTSDuration();
        int maxUnlockTime = ttsVideoUnlockData.getInt("param_tts_video_max_had_unlockduration", 0);
        if (UtilTools.convertToMinutes(remainFreeTTSDuration) < maxUnlockTime) {
            unLock = true;
        }
        return unLock;
    }

    /**
     * A null argument is ignored. needEnabled is vp.canUnlock && !isUnLock().
     * updateCountDownTimerUi uses the canWatchVideoUnlock left by the previous refresh, because
     * updateVideoBtnUnlockUi runs last and may then override the label and the enabled look.
     */
    public void bindData(TTSPlayPage.VoicePlay vp) {
        if (vp == null) {
            return;
        }
        mTvChapterTitle.setText(vp.chapterName);
        mTvBookTitle.setText(vp.bookName);

        // 更新剩余时长
        String s = UtilTools.millisecondsConvertToHMS(vp.remainFreeTime).toString();

        boolean needShow = vp.canUnlock && !isUnLock();

        updateCountDownTimerUi(vp.isShowTimer, s, needShow);

        // 更新 加入书架
        updateAddShelfStatus(vp);

        updateVideoBtnUnlockUi();
    }

    /**
     * 更新倒计时的状态 ui
     *
     * @param showTimer
     * @param time
     */
    public void updateCountDownTimerUi(boolean showTimer, String time, boolean needEnabled) {
        if (groupTimerCard != null) {
            groupTimerCard.setVisibility(showTimer ? View.VISIBLE : View.GONE);
            if (showTimer) {
                updateTime(time);
            }

            if ((needEnabled && canWatchVideoUnlock) || canGo2AdWall) {
                updateEnableStatus(true);
            } else {
                updateEnableStatus(false);
            }
        }
    }

    /**
     * 更新解锁时长按钮的可点击样式（文字颜色和图标）
     */
    public void updateEnableStatus(boolean enable) {
        if (mTvUnlockTimeBtn != null) {
            Drawable unlockArrowDrawable = null;
            Drawable adReworddrawable = null;
            if (enable) {
                mTvUnlockTimeBtn.setTextColor(0xFFFFC4D9);
                unlockArrowDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light_new);
                adReworddrawable = getResources().getDrawable(R.drawable.ic_tts_ad_reward_video);
            } else {
                mTvUnlockTimeBtn.setTextColor(0x4DFFC4D9);
                unlockArrowDrawable = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray_new);
                adReworddrawable = getResources().getDrawable(R.drawable.ic_tts_ad_reward_video);
            }
            if (unlockArrowDrawable != null && adReworddrawable != null) {
                mTvUnlockTimeBtn.setCompoundDrawablesWithIntrinsicBounds(adReworddrawable, null, unlockArrowDrawable, null);
            }
        }
    }

    /**
     * The three parts are joined again without padding. Example: "1:05:30" shows as "1:05:30",
     * while "05:30", an empty string or null all show "00:00:00".
     */
    public void updateTime(String time) {
        String timeStr = "00:00:00";
        if (!TextUtils.isEmpty(time)) {
            String[] strings = time.split(":");
            if (strings.length == 3) {
                timeStr = strings[0] + ":" + strings[1] + ":" + strings[2];
            }
        }
        timeStr = "剩余听书时长：" + timeStr;

        if (mTvListenRemainTime != null) {
            mTvListenRemainTime.setText(timeStr);
        }
    }

    /**
     * 根据书籍的状态显示的是加书架还是已加书架
     *
     * @param vp
     */
    public void updateAddShelfStatus(TTSPlayPage.VoicePlay vp) {
        if (mAddBKShelf != null && vp != null) {
            if (vp.isInBookShelf) {
                mAddBKShelf.setTextColor(0x4DFFFFFF);
                mAddBKShelf.setText("已加书架");
            } else {
                mAddBKShelf.setTextColor(Color.WHITE);
                mAddBKShelf.setText("加入书架");
            }
        }
    }

    /**
     * Only stores the callback; nothing refreshes here, and later methods read it when they run.
     */
    public void setViewPlayerHeaderHolderCallback(IPlayerHeaderHolderCallback callback) {
        this.callback = callback;
    }

    public TextView getAddToShelfView() {
        return mAddBKShelf;
    }

    public BookCornersView getBookView() {
        return mBookView;
    }

    public CoverBitmapDrawable getCoverBitmapDrawable() {
        return mCoverBitmapDrawable;
    }

    public View getOpenVipView() {
        return mTvOpenVipBtn;
    }

    public View getUnlockView() {
        return mTvUnlockTimeBtn;
    }

    public TextView getTvBookTitle() {
        return mTvBookTitle;
    }

    public TextView getTvChapterTitle() {
        return mTvChapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        mTvChapterTitle.setText(chapterTitle);
    }

    /**
     * The title, chapter, cover and shelf views receive the listener directly. The VIP button
     * first records a click event and then forwards the tap. The unlock button decides in its own
     * handler and forwards only when the unlock dialog should open.
     */
    public void setViewOnClickListener(OnClickListener listener) {
        mTvBookTitle.setOnClickListener(listener);
        mTvChapterTitle.setOnClickListener(listener);
        mBookView.setOnClickListener(listener);
        mAddBKShelf.setOnClickListener(listener);
        mTvOpenVipBtn.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // 埋点
                eventButtonClick("会员按钮");
                if (listener != null) {
                    listener.onClick(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        mTvUnlockTimeBtn.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // A label containing "资讯", set by judgeShowAdWall, also counts as ad wall mode
                // even when canGo2AdWall is false, because the label and the field are updated
                // separately.
                boolean currentCanGo2AdWall = canGo2AdWall;
                if (mTvUnlockTimeBtn != null) {
                    CharSequence text = mTvUnlockTimeBtn.getText();
                    String cs = text.toString();
                    if (cs.contains("资讯")) {
                        currentCanGo2AdWall = true;
                    }
                }
                // 埋点
                if (currentCanGo2AdWall) {
                    eventButtonClick("看资讯按钮");
                } else {
                    eventButtonClick("激励视频按钮");
                }
                // Not unlockable: a toast shows the remaining hours. Unlockable in ad wall mode:
                // startAdWall. Unlockable with the video ready: the host listener runs. Otherwise
                // a "video preparing" toast. The early return logs the tap first, so each path
                // logs it once.
                boolean unLock = isUnLock();
                if (unLock) {
                    if (currentCanGo2AdWall) {
                        startAdWall();
                    } else {
                        if (canWatchVideoUnlock) {
                            // 解锁弹窗
                            if (listener != null) {
                                listener.onClick(view);
                            }
                        } else {
                            APP.showToast("视频准备中，请稍后再来～～");
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                    }
                } else {
                    long timeTotal = getRemainFreeTTSDuration();
                    APP.showToast("还可听" + UtilTools.millisecondsConvertToHours(timeTotal) + "小时，快去听书吧～～");
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Counts the cooldown from the last video watch stored in SPHelperTemp. Example: an interval
     * of 30 and a watch 10 minutes ago give lastMs = 1,800,000 − 600,000 = 1,200,000, a 20-minute
     * countdown. Without unlock data it only clears canWatchVideoUnlock and returns, leaving the
     * label and any running timer as they were.
     */
    public void updateVideoBtnUnlockUi() {
        LOG.D("畅听广告墙", " 更新 updateVideoBtnUnlockUi ");
        Bundle ttsVideoUnlockData = VideoAdHelper.getTtsVideoUnlockData();
        if (ttsVideoUnlockData == null) {
            canWatchVideoUnlock = false;
            return;
        }
        ttsVideoUnlockData.getInt("param_tts_video_single_convert_duration");
        int interval = ttsVideoUnlockData.getInt("param_tts_video_interval");

        long lastTime = SPHelperTemp.getInstance().getLong("key_latest_watch_video_get_tts_duration_time", 0);
        long now = Util.getServerTimeOrPhoneTime();
        // If the stored time is later than now, it is reset to now, so diff is about 0 and a full
        // interval countdown starts again.
        if (now < lastTime) {// 手机时间前移的话，那么就用当前时间重新赋值
            lastTime = Util.getServerTimeOrPhoneTime();
            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", lastTime);
        }
        long diffTime = Util.getServerTimeOrPhoneTime() - lastTime;

        long lastMs = interval * 60 * 1000 - diffTime;

        // Refreshed before the label choice, because updateVideoBtn reads it.
        canGo2AdWall = (callback != null && callback.canGoAdWall());
        LOG.D("畅听广告墙", " canGo2AdWall " + canGo2AdWall);

        // 更新按钮文案
        // 判断可否触发
        if (lastMs <= 0) {// 已到时间
            updateVideoBtn(videoBtnText, isUnLock());
        } else {
            // Cancelled first so two timers never update the same label.
            if (mVideoBtnUnlockTimer != null) {
                mVideoBtnUnlockTimer.cancel();
            }
            mVideoBtnUnlockTimer = new CountDownTimer(lastMs, 1000) {
                @Override
                public void onTick(long l) {// 重新判断是否可解锁
                    boolean unLock = isUnLock();
                    if (!unLock) {
                        updateVideoBtn(videoBtnText, unLock);
                    } else {
                        String timeText = UtilTools.millisecondsConvertToMS(l) + "后解锁";
                        updateVideoBtn(timeText, false);
                    }
                }

                @Override
                public void onFinish() {
                    updateVideoBtn(videoBtnText, isUnLock());
                }
            };
            mVideoBtnUnlockTimer.start();
        }
    }

    /**
     * enabled is stored in canWatchVideoUnlock, and the enabled look is shown if either flag is
     * true. In ad wall mode adWallBtnText replaces the given text.
     */
    private void updateVideoBtn(String text, boolean enabled) {
        canWatchVideoUnlock = enabled;
        updateEnableStatus(canWatchVideoUnlock || canGo2AdWall);
        if (canGo2AdWall) {
            mTvUnlockTimeBtn.setText(adWallBtnText);
        } else {
            mTvUnlockTimeBtn.setText(text);
        }
    }

    /**
     * This is the only caller that passes true, so exposure events are sent only when the host
     * calls this method.
     */
    public void onExpose() { // 被主动调用才会发生 曝光
        // 是否为展现资讯
        judgeShowAdWall(true);
    }

    /**
     * Sends a "click_Item" event with fixed position, content and block fields, the button name
     * and the current TTS book id. A JSON or tracking failure is printed, not thrown.
     */
    public void eventButtonClick(String buttonName) {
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
     * Same fields as eventButtonClick, sent as a "get_Item" exposure event; failures are printed,
     * not thrown.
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

}
