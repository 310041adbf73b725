/*
 * Builds and drives the reading screen's bottom menu. It has a chapter jump seek bar with
 * previous, next and reset controls, a brightness panel that can stand in for it, a row of menu
 * items, and a row with the listen entry, the listen-and-read button, a floating TTS view and an
 * ad image. Callers set flags, listeners and menus, then call initWindowReadProgress and
 * initBright, then build, then setReadJumpRemind to hand over the label views. Progress flows from
 * LayoutCore into the seek bar and labels, and drags flow back through ListenerSeek into
 * ProgressChangeListener and ListenerBright. setResourceByNightOrDay reapplies ReadMenuAdapter
 * colors and config values when the theme changes.
 */
package com.torbedor.iReader.ui.window;

import android.view.animation.Animation;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar2;
import com.torbedor.iReader.View.box.Line_SwitchCompat_Land;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.View.box.listener.CheckChangeListener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookshelfDrawables;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.TtsNew.floatView.TTSFloatingView;
import com.torbedor.iReader.read.TtsNew.floatView.TTSMenuFloatingView;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.read.util.ColorUtil;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;
import com.torbedor.iReader.ui.extension.view.listener.ProgressChangeListener;
import com.torbedor.iReader.ui.view.ReadMenuDivider2;
import com.torbedor.iReader.ui.view.widget.RoundImageView;
import com.torbedor.iReader.ui.view.widget.guideListenAndRead.GuideListenReadTipsView;

import app.ads.ReadPageAdManager;
import app.gold.ContinueReadCoinManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class WindowReadMenu extends WindowBase {
    /**
     * Scroll-mode progress scale: the position fraction times this value gives an int, so 10000
     * stands for 100% and one unit for 0.01%; for example 0.4567 becomes 4567.
     */
    private final int mPercentScale = 10000;
    protected TextView mTTSEntranceView;
    private View mReadJumpView;
    private LayoutCore mLayoutCore;
    private boolean mIsPageMode;
    private String mChapterName;
    /**
     * Range and position handed to the jump seek bar in build; onChangeDivideStatus later
     * refreshes max and current from LayoutCore.
     */
    public int mMaxValue;
    public int mMinValue;
    /**
     * Stays -1 until initWindowReadProgress reads a page index of 0 or more, or a scroll percent.
     */
    public int mCurProgress = -1;
    /**
     * Signed step given to the step buttons of both seek bars: negative for the first Aliquot,
     * positive for the second.
     */
    public int mMuilt = 1;
    private Line_SeekBar2 mJumpSeekBar;
    private ImageView mResetView;
    private TextView mPageView;
    private TextView mChapNameView;
    private TextView mNextChapView;
    private TextView mPreChapView;
    /**
     * False while LayoutCore is still splitting pages; drags then skip the page label, and page
     * mode shows the paging text instead.
     */
    private boolean mIsDividePageFinished = true;
    /**
     * Created in initWindowReadProgress; setPagePercent uses it in scroll mode, so that call must
     * come first.
     */
    private DecimalFormat mPercentFormat;

    /**
     * Its only effect here is to make build create the floating TTS view even when the float
     * window flag is off.
     */
    private boolean mCanShowGuide = false;

    /**
     * Gates both showListenAndReadTips and updateListenReadTips; nothing about the tips happens
     * while it is false.
     */
    private boolean mIsInListenAndReadMode;

    private boolean mIsShowFloatWindow;

    protected TTSMenuFloatingView mFloatLayout;

    private TTSFloatingView.OnFloatClickListener mFloatClickListener;
    private View.OnClickListener mPreNextClickListener;
    private ProgressChangeListener mChangeSeekListener;
    private ListenerSeekBtnClick mSeekBtnClickListener;
    protected ReadPageAdManager.AdItem mReadMenuAdData;
    protected RoundImageView mMenuOperationView;
    protected boolean showWriteChapterComment;
    private View mRedPointView;

    private FrameLayout mTtsEntranceLayout;
    private boolean mNightMode;

    private LinearLayout mMenuItemsLayout;

    private LinearLayout mBottomLayout;
    protected ViewGroup mJumpLayout;
    private ViewGroup mBrightLayout;

    private Line_SeekBar2 mBrightSeekBar;
    private Line_SwitchCompat_Land mSysLightSwitch;
    private Line_SwitchCompat_Land mProtectEyesSwitch;

    /**
     * mSwitchCheckListener calls this without a null check, so it must be set before either switch
     * can be toggled.
     */
    private ListenerBright mListenerBright;

    private boolean mSysLightChecked;

    /**
     * -1 until initBright; the brightness listener compares against it so a repeated value does
     * not refire onChangeBright.
     */
    protected int mCurBrightProgress = -1;

    private ReadMenuDivider2 mDivider;

    protected boolean mIsGiftSwitchOn;

    protected int mBookId;

    protected boolean mIsNotCover;

    protected boolean mIsOnlineBook;

    /**
     * Must be set before build, which reads its size directly and creates one item view per entry.
     */
    private ArrayList<MenuItem> mMenus;

    private IWindowMenu mMenuCallback;

    private boolean mIsShowListen;

    private RelativeLayout mBottomRelativeLayout;

    private boolean mIsShowListenAndRead;

    private LinearLayout mListenReadLayout;
    private TextView mListenReadText;
    private ImageView mListenReadIcon;
    private GuideListenReadTipsView mListenReadTipsView;

    private WindowMenu_Bar.IRedPointListener mRedPointListener;

    /**
     * Set once showMoreGold passes its checks; nothing in this class clears it again.
     */
    private boolean mMoreGoldShowed;

    public void setIsShowListen(boolean showListen) {
        // Called before build, this decides whether the entrance is created at all; afterwards it
        // only toggles an entrance that already exists.
        mIsShowListen = showListen;
        if (mTtsEntranceLayout != null) {
            mTtsEntranceLayout.setVisibility(showListen ? View.VISIBLE : View.GONE);
        }
    }

    public void setIWindowMenu(IWindowMenu callback) {
        mMenuCallback = callback;
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        mMenus = menus;
    }

    /** True while the title bar's close animation runs: open and close requests wait for it. */
    protected boolean animing;

    protected final Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animing = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animing = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /** Plays the title bar's part of the menu's enter animation. */
    protected void onStartTitleAnimation(Animation animation) {
        if (mTitleBarLayout != null && animation != null) {
            mTitleBarLayout.startAnimation(animation);
        }
    }

    /** Plays the title bar's part of the menu's close animation. */
    protected void onCloseTitleAnimation(Animation animation) {
        if (mTitleBarLayout != null && animation != null) {
            mTitleBarLayout.startAnimation(animation);
        }
    }

    public WindowReadMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowReadMenu(Context context) {
        super(context);
    }

    public WindowReadMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports that the menu ad was shown, with the ad's id under the "popup_Window" event; any
     * exception while building or sending is printed and swallowed, so build carries on.
     */
    private void sendAdPopupTrack() {
        try {
            JSONObject json = new JSONObject();
            json.put("block", "广告位");
            json.put("position", "阅读页广告位");
            json.put("content", "阅读页广告位");
            json.put("content_id", mReadMenuAdData.getId());
            MineRely.sensorsTrack("popup_Window", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as sendAdPopupTrack but sent as "click_Window" when the ad image is tapped.
     */
    private void sendAdClickTrack() {
        try {
            JSONObject json = new JSONObject();
            json.put("block", "广告位");
            json.put("position", "阅读页广告位");
            json.put("content", "阅读页广告位");
            json.put("content_id", mReadMenuAdData.getId());
            MineRely.sensorsTrack("click_Window", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must precede build so createMenuItemView labels the night toggle correctly; the click
     * handler flips the flag itself afterwards.
     */
    public void setNightCheck(boolean nightMode) {
        mNightMode = nightMode;
    }

    /**
     * Left empty: the bottom panel gets its background in build and again in
     * setResourceByNightOrDay.
     */
    @Override
    protected void addBottomBackground() {
    }

    protected boolean isNotNull(View view) {
        return view != null;
    }

    /** The title bar casts a shadow in day mode only; at night its edge stays flat. */
    protected boolean isNeedShadow() {
        return mTitleBarLayout != null && mTitleBarLayout.getChildCount() > 0;
    }

    protected void resetTitleBarShadowView() {
        // Elevation is 0 when night mode is enabled and 2dp otherwise; mTitleBarLayout must
        // already exist.
        mTitleBarLayout.setElevation(PluginRely.getEnableNight() ? 0 : Util.dipToPixel2(2));
    }

    public View getReanAndListenView() {
        // Null unless build ran with listen-and-read enabled.
        return mListenReadLayout;
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public void build(int rotation) {
        // Listener fields are read here and handed to the views, so setListenerSeekBtnClick,
        // setPreNextClickListener, setOnFloatClickListener and setIRedPointListener must run
        // first; later setter calls do not reach views already built. setMenus,
        // initWindowReadProgress and initBright must also precede this.
        super.build(rotation);

        // Vertical stack: jump panel, brightness panel (hidden at first), then the menu item row.
        mBottomLayout = new LinearLayout(getContext());
        mBottomLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomLayout.setLayoutParams(rlp);
        mBottomLayout.setBackground(ReadMenuAdapter.getReadMenuProgressBgRes());
        mJumpLayout = (ViewGroup) mInflater.inflate(R.layout.pop_read_menu_buttom, null);
        mBrightLayout = (ViewGroup) mInflater.inflate(R.layout.pop_adjust_bright2, null);
        // mBrightLayout is assigned before this call because initBrightView appends its divider to
        // the field, not to the argument.
        initBrightView(mBrightLayout);
        mBrightLayout.setVisibility(View.GONE);
        mBottomLayout.addView(mJumpLayout);
        mBottomLayout.addView(mBrightLayout);
        mJumpSeekBar = (Line_SeekBar2) mJumpLayout.findViewById(R.id.read_jump_group_id);
        styleSeekBar(mJumpSeekBar);
        // Step buttons for the jump bar: the first carries -mMuilt and the second +mMuilt.
        Aliquot mBtnSetting = new Aliquot(0, 0, 1);
        Aliquot mBtnAdd = new Aliquot(0, 0, 0);
        mBtnSetting.mAliquotValue = -mMuilt;
        mBtnAdd.mAliquotValue = mMuilt;
        mJumpSeekBar.build(mMaxValue, mMinValue, mCurProgress, mBtnSetting, mBtnAdd, false);
        // In page mode with no page count yet, mMaxValue is still 0 or less, so dragging stays off
        // until onChangeDivideStatus enables the bar after paging.
        if (mIsPageMode && mMaxValue <= 0) {
            mJumpSeekBar.setEnabled(false);
        }
        mJumpSeekBar.setListenerSeek(mSeekListener);
        mJumpSeekBar.setListenerBtnSeek(mSeekBtnClickListener);
        mNextChapView = (TextView) mJumpLayout.findViewById(R.id.read_next_Chap);
        mPreChapView = (TextView) mJumpLayout.findViewById(R.id.read_pre_Chap);
        mNextChapView.setOnClickListener(mPreNextClickListener);
        mPreChapView.setOnClickListener(mPreNextClickListener);
        // The tags let the single mPreNextClickListener tell the buttons apart; setReadJumpRemind
        // adds "Reset" for a third control.
        mPreChapView.setTag("Pre");
        mNextChapView.setTag("Next");
        final int N = mMenus.size();
        mMenuItemsLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams rlp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                APP.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_setting_lineitem_height_56));
        mMenuItemsLayout.setLayoutParams(rlp2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Each item's view id is its index and its tag is its MenuItem; zero width with weight 1
        // splits the row equally, so five items each take a fifth.
        for (int i = 0; i < N; i++) {
            View item = createMenuItemView(mMenus.get(i));
            item.setId(i);
            item.setOnClickListener(mMenuItemClickListener);
            mMenuItemsLayout.addView(item, i, lp);
        }
        mBottomLayout.addView(mMenuItemsLayout);
        addButtom(mBottomLayout, 0);
        // Second row, padded 20dp horizontally and 10dp vertically, holds the listen entry, the
        // listen-and-read button, the floating view and the ad image.
        mBottomRelativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams bottomRelativeRlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomRelativeLayout.setPadding(Util.dipToPixel2(20), Util.dipToPixel2(10), Util.dipToPixel2(20), Util.dipToPixel2(10));
        mBottomRelativeLayout.setLayoutParams(bottomRelativeRlp);
        if (mIsShowListen) {
            mTtsEntranceLayout = new FrameLayout((getContext()));
            RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 宽高自适应
            rlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The entrance drops 20dp below the floating view only when the float window flag is
            // set and the browse task is disabled; otherwise it is centred vertically at the right
            // edge.
            if (mIsShowFloatWindow && !ABTestUtil.isBrowseTaskEnabled()) {
                rlp3.addRule(RelativeLayout.BELOW, R.id.id_window_read_menu_tts_float_view);
                rlp3.topMargin = Util.dipToPixel2(20);
            } else {
                rlp3.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            mTtsEntranceLayout.setLayoutParams(rlp3);

            mBottomRelativeLayout.addView(mTtsEntranceLayout);
            mTTSEntranceView = new TextView(getContext());
            mTTSEntranceView.setTextColor(ReadMenuAdapter.getTtsRouteTextColor());
            mTTSEntranceView.setText("听书");
            mTTSEntranceView.setGravity(Gravity.CENTER);
            mTTSEntranceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            mTTSEntranceView.setBackground(ReadMenuAdapter.getTtsRouteBg());
            FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(Util.dipToPixel2(83), Util.dipToPixel2(48));
            mTTSEntranceView.setLayoutParams(lParam);

            mTtsEntranceLayout.addView(mTTSEntranceView);

            // 10dp dot pinned to the top right of the entrance, invisible until mRedPointListener,
            // which gets it through onViewShow, decides otherwise.
            mRedPointView = new View(getContext());
            FrameLayout.LayoutParams redPointLP = new FrameLayout.LayoutParams(Util.dipToPixel2(10), Util.dipToPixel2(10));
            redPointLP.gravity = Gravity.RIGHT;
            redPointLP.rightMargin = Util.dipToPixel2(3);
            mRedPointView.setLayoutParams(redPointLP);
            mRedPointView.setVisibility(View.INVISIBLE);
            mRedPointView.setBackground(getRedPointDrawable());
            mTtsEntranceLayout.addView(mRedPointView);
            if (mRedPointListener != null) {
                mRedPointListener.onViewShow(9, mRedPointView);
            }
        }

        // The listen-and-read button is 144x48dp, centred vertically with no horizontal rule, so
        // it sits at the left edge inside the padding.
        if (mIsShowListenAndRead) {
            mListenReadLayout = new LinearLayout(getContext());
            mListenReadLayout.setGravity(Gravity.CENTER);
            mListenReadLayout.setBackground(ReadMenuAdapter.getTtsRouteBg());
            mListenReadText = new TextView(getContext());
            mListenReadText.setText("边听边读");
            mListenReadText.setTextColor(ReadMenuAdapter.getTtsRouteTextColor());
            mListenReadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

            mListenReadText.setGravity(Gravity.CENTER);
            mListenReadLayout.addView(mListenReadText);

            mListenReadIcon = new ImageView(getContext());
            mListenReadIcon.setImageResource(ReadMenuAdapter.getListenReadPlayIcon());
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Util.dipToPixel2(20), Util.dipToPixel2(20));
            llp.leftMargin = Util.dipToPixel2(4);
            mListenReadLayout.addView(mListenReadIcon, llp);
            RelativeLayout.LayoutParams slParam = new RelativeLayout.LayoutParams(Util.dipToPixel2(144), Util.dipToPixel2(48));
            slParam.addRule(RelativeLayout.CENTER_VERTICAL);

            mBottomRelativeLayout.addView(mListenReadLayout, slParam);
        }
        // Created when any of the three flags is set but visible only with mIsShowFloatWindow; its
        // id is the target of the BELOW rules for the entrance and the ad image, and
        // RelativeLayout resolves those rules whatever the addView order.
        if (mIsShowFloatWindow || mCanShowGuide || mIsShowListenAndRead) {
            mFloatLayout = new TTSMenuFloatingView(getContext());
            mFloatLayout.setOnFloatClickListener(mFloatClickListener);
            RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 宽高自适应
            rlp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mFloatLayout.setLayoutParams(rlp4);
            mFloatLayout.setId(R.id.id_window_read_menu_tts_float_view);

            mBottomRelativeLayout.addView(mFloatLayout);
            if (mIsShowFloatWindow) {
                mFloatLayout.setVisibility(View.VISIBLE);
            } else {
                mFloatLayout.setVisibility(View.GONE);
            }
            // The floating view is registered with the FloatWindowHelper singleton.
            FloatWindowHelper.getInstance().registerFloatingView(mFloatLayout);
        }
        // Each build takes the next ad from ReadPageAdManager; the ad image is added only when the
        // browse task is off and the ad has an image URL.
        mReadMenuAdData = ReadPageAdManager.getInstance().nextAd();
        if (!ABTestUtil.isBrowseTaskEnabled() && mReadMenuAdData != null && mReadMenuAdData.getImgUrl() != null) {

            mMenuOperationView = new RoundImageView(getContext());
            mMenuOperationView.setId(R.id.id_window_read_menu_operation_view);

            mMenuOperationView.setCornerRadius(Util.dipToPixel2(24));
            RelativeLayout.LayoutParams slParam = new RelativeLayout.LayoutParams(Util.dipToPixel2(150), Util.dipToPixel2(48));
            slParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Left-aligned, and placed 20dp below the floating view when that view is visible,
            // otherwise centred vertically.
            if (mFloatLayout != null && mFloatLayout.getVisibility() == View.VISIBLE) {
                slParam.addRule(RelativeLayout.BELOW, R.id.id_window_read_menu_tts_float_view);
                slParam.topMargin = Util.dipToPixel2(20);
            } else {
                slParam.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            mMenuOperationView.setLayoutParams(slParam);
            mMenuOperationView.setOnClickListener(mAdClickListener);
            mMenuOperationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Kept INVISIBLE so it reserves space without showing an empty frame; the popup track
            // is sent now, whatever the load outcome.
            mMenuOperationView.setVisibility(View.INVISIBLE);
            mBottomRelativeLayout.addView(mMenuOperationView);
            sendAdPopupTrack();
            // On success with a live bitmap the image is shown and dimmed according to the current
            // night setting; onError leaves it invisible.
            ReadPageAdManager.loadBitmap(mReadMenuAdData.getImgUrl(), new ReadPageAdManager.BitmapLoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap, boolean fromCache) {
                    if (bitmap != null && !bitmap.isRecycled() && mMenuOperationView != null) {
                        mMenuOperationView.setImageBitmap(bitmap);
                        ReadPageAdManager.setDimmed(mMenuOperationView, PluginRely.getEnableNight());
                        mMenuOperationView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError() {

                }
            }, Bitmap.Config.ARGB_8888);
        }
        addButtom(mBottomRelativeLayout, 0);
        // Adds the listen-and-read tips below the rows when their conditions already hold.
        updateListenReadTips();
    }

    public void onChangeDivideStatus(int newStatus) {
        // Needs mPageView and mJumpSeekBar, so build and setReadJumpRemind come first. In page
        // mode, 120 pages at index 7 give max 119 and current 7; a count of 0 or a negative index
        // keeps the old values. In scroll mode, 0.25 becomes 2500 of 10000.
        if (mIsPageMode) {
            if (mLayoutCore.getBookPageCount() > 0)
                mMaxValue = mLayoutCore.getBookPageCount() - 1;
            if (mLayoutCore.getPageIndexCur() >= 0)
                mCurProgress = mLayoutCore.getPageIndexCur();
        } else {
            mMaxValue = mPercentScale;
            mCurProgress = (int) (mLayoutCore.getPositionPercent() * mPercentScale);
        }
        mIsDividePageFinished = mLayoutCore.isDividePageFinished();
        // While paging is unfinished in page mode only the paging text is shown, and the seek bar
        // keeps its previous enabled state.
        if (!mIsDividePageFinished && mIsPageMode) {
            mPageView.setVisibility(View.VISIBLE);
            mPageView.setText(APP.getString(R.string.being_paged));
        } else {
            mJumpSeekBar.setEnabled(true);
            // A temporary chapter hides the page label, shows the fixed chapter label and leaves
            // the seek bar untouched.
            if (mLayoutCore.isTempChapterCur()) {
                mPageView.setVisibility(View.GONE);
                setChapName("附章");
            } else {
                setPagePercent(mCurProgress, mMaxValue);
                mJumpSeekBar.setSeekParam(mMaxValue, mMinValue, mCurProgress);
                mChapterName = mLayoutCore.getChapterNameCur();
                // A missing chapter name falls back to the same fixed label used for temporary
                // chapters.
                if (mChapterName == null) {
                    mChapterName = "附章";
                }
                setChapName(mChapterName);
                mJumpSeekBar.setVisibility(View.VISIBLE);
                if (mChapNameView != null) {
                    mChapNameView.setVisibility(View.VISIBLE);
                }
                // A negative max hides the label with INVISIBLE, so the layout keeps its space.
                if (mMaxValue >= 0)
                    mPageView.setVisibility(View.VISIBLE);
                else
                    mPageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setChapName(String name) {
        if (mChapNameView != null) {
            // Non-empty names go through core.convertStrFanJian when the read config's mLanguage
            // flag is set; null or empty names skip it and an empty label results. Nothing happens
            // until setReadJumpRemind has supplied the view.
            if (name != null && !TextUtils.isEmpty(name)) {
                if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                    name = core.convertStrFanJian(name, 1);
                }
            }
            mChapNameView.setText(name);
        }
    }

    public void refreshChapUI() {
        // Returns early before initWindowReadProgress; otherwise it sets the name, then
        // onChangeDivideStatus may overwrite it with its own lookup.
        if (mLayoutCore == null) {
            return;
        }
        String chapterName = mLayoutCore.getChapterNameCur();
        if (chapterName != null) {
            mChapterName = chapterName;
            setChapName(mChapterName);
        } else {
            setChapName("");
        }
        onChangeDivideStatus(0);
    }

    /**
     * 更改文字颜色
     */
    public void updateTextColorByNightModel() {
        int textColor = ReadMenuAdapter.getMenuTextColor();
        if (isNotNull(mNextChapView)) {
            mNextChapView.setTextColor(textColor);
        }
        if (isNotNull(mPreChapView)) {
            mPreChapView.setTextColor(textColor);
        }
        if (isNotNull(mChapNameView)) {
            mChapNameView.setTextColor(textColor);
        }
        if (isNotNull(mPageView)) {
            mPageView.setTextColor(textColor);
        }
        if (isNotNull(mChapNameView)) {
            mChapNameView.setTextColor(textColor);
        }
        if (isNotNull(mChapNameView)) {
            mChapNameView.setTextColor(textColor);
        }
        if (isNotNull(mChapNameView)) {
            mChapNameView.setTextColor(textColor);
        }
        if (isNotNull(mChapNameView)) {
            mChapNameView.setTextColor(textColor);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setPagePercent(int index, int maxValue) {
        // Page mode shows a 1-based "current/total": index 4, max 9 gives "5/10". Scroll mode
        // floors index*10000/max into hundredths of a percent and divides by 100: index 3333, max
        // 10000 gives "33.33%".
        if (mPageView != null) {
            if (mIsPageMode) {
                mPageView.setText((index + 1) + "/" + (maxValue + 1));
            } else {
                double percent = (Math.floor(index * (float) mPercentScale / maxValue));
                mPageView.setText(mPercentFormat.format(percent / 100) + "%");
            }
        }
    }

    /**
     * 设置阅读跳转控件
     */
    public void setReadJumpRemind(View readJumpView, ImageView currPercent, TextView nextPercent, TextView closePercent) {
        // The second argument becomes mResetView, tagged "Reset" and routed to
        // mPreNextClickListener; the third becomes the chapter name label and the fourth the page
        // label. Labels then refresh at once.
        mReadJumpView = readJumpView;
        mResetView = currPercent;
        mChapNameView = nextPercent;
        mPageView = closePercent;
        mResetView.setTag("Reset");
        mResetView.setOnClickListener(mPreNextClickListener);

        onChangeDivideStatus(0);
    }

    public void initWindowReadProgress(LayoutCore layoutCore, boolean isCompatible, int minValue, int muilt) {
        // Must run before build and any refresh, since it supplies mLayoutCore and the percent
        // format. isCompatible selects page mode: 300 pages at index 12 give max 299 and current
        // 12; scroll percent 0.4567 gives 4567.
        mPercentFormat = new DecimalFormat("0.00");
        mLayoutCore = layoutCore;
        mIsPageMode = isCompatible;
        if (isCompatible) {
            if (layoutCore.getBookPageCount() > 0)
                mMaxValue = mLayoutCore.getBookPageCount() - 1;
            if (mLayoutCore.getPageIndexCur() >= 0)
                mCurProgress = mLayoutCore.getPageIndexCur();
        } else {
            mMaxValue = mPercentScale;
            mCurProgress = (int) (layoutCore.getPositionPercent() * mPercentScale);
        }
        mIsDividePageFinished = mLayoutCore.isDividePageFinished();
        mMuilt = muilt;
        mMinValue = minValue;
    }

    public void setProgress(int maxValue, int minValue, int curProgress) {
        // Read by build when it sets up the seek bar; onChangeDivideStatus later replaces max and
        // current from LayoutCore.
        mMaxValue = maxValue;
        mMinValue = minValue;
        mCurProgress = curProgress;
    }

    private View.OnClickListener mMenuItemClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // The tag is the MenuItem that build attached through createMenuItemView.
            MenuItem item = (MenuItem) v.getTag();
            switch (item.mId) {
                case 14:
                    // The night toggle flips the local flag and swaps the icon (child 0) and label
                    // (child 1) to offer the opposite mode next; this relies on the read_menu_item
                    // child order, and the theme change itself is left to mMenuCallback.
                    mNightMode = !mNightMode;
                    ViewGroup container = (ViewGroup) v;
                    container.getChildAt(0).setBackgroundResource(mNightMode ?
                            R.drawable.icon_read_item_day : R.drawable.icon_read_item_night);
                    ((TextView) container.getChildAt(1)).setText(mNightMode ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night);
                    Util.setContentDesc(v, (mNightMode ? "daylight_mode_button" : "night_mode_button"));
                    break;
                case 3:
                    boolean isJumpShow;
                    //切换亮度设置和跳转的ViewGroup，当前可见的隐藏掉，另一个显示出来
                    if (mBrightLayout.getVisibility() == View.VISIBLE) {
                        isJumpShow = true;
                    } else {
                        isJumpShow = false;
                    }
                    if (isJumpShow) {
                        mBrightLayout.setVisibility(View.GONE);
                        mJumpLayout.setVisibility(View.VISIBLE);
                        showLayout(mJumpLayout, mBrightLayout);
                    } else {
                        mBrightLayout.setVisibility(View.VISIBLE);
                        mJumpLayout.setVisibility(View.GONE);
                        showLayout(mBrightLayout, mJumpLayout);
                    }
                    // The row's child at index 1 holds the brightness icon: selected while the
                    // brightness panel is open, unselected once the jump panel returns.
                    ImageView_TH iv = findMenuItemImage((ViewGroup) v.getParent(), 1);
                    if (iv != null) {
                        iv.setBackgroundResource(isJumpShow ? ReadMenuAdapter.getBrightUnSelectedRes() : ReadMenuAdapter.getBrightSelectedRes());
                    }
                    break;
                default:
                    // Every other item closes the menu before the callback runs.
                    close();
                    break;
            }
            // Runs for every item, after the local handling above.
            if (mMenuCallback != null)
                mMenuCallback.onClickItem(item, v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener mAdClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // Opens the ad URL with appended parameters and a "newActivity" flag, then sends the
            // click track; taps do nothing without ad data.
            if (mReadMenuAdData != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("newActivity", true);
                PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(),
                        PluginRely.appendURLParam(mReadMenuAdData.getUrl()), bundle);
                sendAdClickTrack();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public void showLayout(View showLayout, View closeLayout) {
        // Both heights are measured unconstrained; the 300ms animator then scales height and alpha
        // together, so openHeight 300 at value 0.5 gives 150px and alpha 0.5.
        final int openHeight = measureViewHeight(showLayout);
        final int closeHeight = measureViewHeight(closeLayout);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                setViewHeightAlpha(showLayout, value, openHeight);
                setViewHeightAlpha(closeLayout, 1f - value, closeHeight);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end the shown panel returns to WRAP_CONTENT so later content changes
                // resize it, and the closing panel is made GONE.
                if (showLayout != null) {
                    ViewGroup.LayoutParams vlp = showLayout.getLayoutParams();
                    vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    showLayout.setLayoutParams(vlp);
                    showLayout.setVisibility(View.VISIBLE);
                }
                if (closeLayout != null) {
                    closeLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }
        });
        animator.setDuration(300);
        animator.start();
    }

    private void setViewHeightAlpha(View view, float value, int height) {
        // Views that are not VISIBLE are skipped; since the click handler makes the closing panel
        // GONE before calling showLayout, only the opening panel grows.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams vlp = view.getLayoutParams();
            vlp.height = (int) (height * value);
            view.setLayoutParams(vlp);
            view.setAlpha(value);
        }
    }

    private int measureViewHeight(View view) {
        // Returns 0 for a null view, which then animates nothing.
        if (view == null) {
            return 0;
        }
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        return view.getMeasuredHeight();
    }

    private ImageView_TH findMenuItemImage(ViewGroup parent, int index) {
        // Returns null for a null parent or a missing child at that index.
        if (parent == null)
            return null;
        View view = parent.getChildAt(index);
        if (view == null)
            return null;
        return (ImageView_TH) view.findViewById(R.id.menu_item_image);
    }

    private View createMenuItemView(MenuItem item) {
        // The night toggle writes mName and mImageId into the shared MenuItem itself; other known
        // ids only get content descriptions, and mVISIBLE sets the view's visibility. A null item
        // gives null.
        if (item == null)
            return null;
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.read_menu_item, null);
        view.setBackgroundColor(ReadMenuAdapter.getMenuBackgroundColor());
        TextView tv = (TextView) view.findViewById(R.id.menu_item_text);
        ImageView_TH iv = (ImageView_TH) view.findViewById(R.id.menu_item_image);
        switch (item.mId) {
            case 5:
                Util.setContentDesc(view, "catalogue_button");
                break;
            case 14:
                if (!mNightMode) {
                    item.mName = APP.getString(R.string.menu_setting_read_mode_night);
                    item.mImageId = R.drawable.icon_read_item_night;
                    Util.setContentDesc(view, "night_mode_button");
                } else {
                    item.mName = APP.getString(R.string.menu_setting_read_mode_day);
                    item.mImageId = R.drawable.icon_read_item_night;
                    Util.setContentDesc(view, "daylight_mode_button");
                }
                break;
            case 1:
                Util.setContentDesc(view, "settings_button");
                break;
            default:
                break;
        }
        tv.setText(item.mName);
        tv.setTextColor(ReadMenuAdapter.getMenuTextColor());
        iv.setBackgroundResource(item.getImageIdByNDMode());
        view.setTag(item);
        view.setVisibility(item.mVISIBLE);
        return view;
    }

    /**
     * This and the next two setters must precede build, which hands their values to the views.
     */
    public void setListenerChangeSeek(ProgressChangeListener changeSeek) {
        mChangeSeekListener = changeSeek;
    }

    public void setListenerSeekBtnClick(ListenerSeekBtnClick seekBtnClick) {
        mSeekBtnClickListener = seekBtnClick;
    }

    public void setPreNextClickListener(View.OnClickListener jumpListener) {
        mPreNextClickListener = jumpListener;
    }

    private ListenerSeek mSeekListener = new ListenerSeek() {
        @Override
        public void adjust(View v, int curProgress, int max) {
            // Negative progress or a non-positive max is ignored entirely.
            if (curProgress < 0 || max <= 0) return;
            if (mIsDividePageFinished)
                setPagePercent(curProgress, max);
            try {
                // 滑块滑动过程中进度条上方阅读进度条显示
                if (curProgress !=0 && mReadJumpView != null) {
                    if (mReadJumpView.getVisibility() == View.GONE) {
                        Object isTracking = v.getTag(R.id.id_read_menu_seekbar_tracking);
                        if (isTracking != null && isTracking instanceof Boolean && (boolean) isTracking) {
                            mReadJumpView.setAlpha(0);
                            mReadJumpView.setVisibility(View.VISIBLE);
                            long animTime = 400;
                            ObjectAnimator.ofFloat(mReadJumpView, "alpha", 0, 1).setDuration(animTime).start();
                            // dismiss底部返回等菜单
                            if (mBottomRelativeLayout != null && mBottomRelativeLayout.getVisibility() == View.VISIBLE) {
                                ObjectAnimator dismiss = ObjectAnimator.ofFloat(mBottomRelativeLayout, "alpha", 1, 0).setDuration(animTime);
                                dismiss.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                                        if (mBottomRelativeLayout != null) {
                                            mBottomRelativeLayout.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });
                                dismiss.start();
                            }
                        }
                    } else {
                        mReadJumpView.setAlpha(1);
                    }
                }
            } catch (Throwable e) {
            }
            String chapName = null;
            // Page mode looks up the name by page index; scroll mode divides by the same 10000
            // scale, so 4200 becomes 0.42.
            if (mIsPageMode) {//PageModel准确按照页码取章节名，ScrollModel按照百分比估算章节名
                chapName = mLayoutCore.getChapterNameByPageIndex(curProgress);
            }else{
                chapName = mLayoutCore.getChapterNameByPercent(curProgress / (float)10000);
            }

            if (chapName != null) {
                mChapterName = chapName;
                setChapName(mChapterName);
            } else {
                setChapName("");
            }
        }

        @Override
        public void onSeek(View v, int curProgress, int max) {
            //记录用户滑动的阅读进度
            mCurProgress = curProgress;
            if (mChangeSeekListener != null) {
                mChangeSeekListener.onChange(v, mCurProgress);
            }

            // The slide is reported under the book's id only when book info is present.
            if (mLayoutCore.getBookInfo() != null) {
                ChapterStatsReporter.report(String.valueOf(mLayoutCore.getBookInfo().mBookID),
                        "slide_chapter");
            }
        }
    };

    private ListenerSeek mBrightListener = new ListenerSeek() {
        @Override
        public void adjust(View v, int curProgress, int max) {
            // Acts only when the value changes, so a drag that ends where it started sends
            // nothing.
            if (mCurBrightProgress != curProgress) {
                mCurBrightProgress = curProgress;
                if (mListenerBright != null)
                    mListenerBright.onChangeBright(mCurBrightProgress);
                // Dragging the brightness turns off system light; setChecked fires
                // mSwitchCheckListener, which calls onSwitchSys(false).
                if (mSysLightSwitch.isChecked())
                    mSysLightSwitch.setChecked(false);//引发ListenerBright.onSwitchSys
            }
        }

        @Override
        public void onSeek(View v, int curProgress, int max) {
            if (mListenerBright != null) {
                mListenerBright.onSeekBright(curProgress);
            }
        }
    };

    public void initBright(int curBright, boolean isAuto) {
        // Must precede build, since initBrightView reads both values.
        mCurBrightProgress = curBright;
        mSysLightChecked = isAuto;
    }

    public void initBrightView(ViewGroup groupView) {
        // The brightness bar runs from 0 to 100, starting at mCurBrightProgress, with the same
        // mMuilt step buttons as the jump bar.
        mBrightSeekBar = (Line_SeekBar2) groupView.findViewById(R.id.read_bright_adjust_group_id);
        mSysLightSwitch = (Line_SwitchCompat_Land) groupView.findViewById(R.id.read_bright_syslight);
        mProtectEyesSwitch = (Line_SwitchCompat_Land) groupView.findViewById(R.id.read_bright_proeye);
        Aliquot mBtnSetting = new Aliquot(0, 0, 1);
        Aliquot mBtnAdd = new Aliquot(0, 0, 0);
        mBtnSetting.mAliquotValue = -mMuilt;
        mBtnAdd.mAliquotValue = mMuilt;
        mBrightSeekBar.build(100, 0, mCurBrightProgress, mBtnSetting, mBtnAdd, false);
        mBrightSeekBar.setListenerSeek(mBrightListener);
        styleSeekBar(mBrightSeekBar);
        mBrightSeekBar.setRightDrawable(ReadMenuAdapter.getReadItemBrightHigh());
        mBrightSeekBar.setLeftDrawable(ReadMenuAdapter.getReadItemBrightLow());
        mSysLightSwitch.setTitleText(APP.getString(R.string.setting_read_bright));
        mProtectEyesSwitch.setTitleText(APP.getString(R.string.setting_protect_eyes_model_text));
        // Initial states are set before setCheckListener below, so they do not reach
        // mListenerBright.
        mSysLightSwitch.setChecked(mSysLightChecked);
        mProtectEyesSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        mSysLightSwitch.setTrack(ReadMenuAdapter.getReadSettingSwitchCompatTrack());
        mProtectEyesSwitch.setTrack(ReadMenuAdapter.getReadSettingSwitchCompatTrack());

        mSysLightSwitch.setThumb(ReadMenuAdapter.getReadSettingSwitchCompatThumb());
        mProtectEyesSwitch.setThumb(ReadMenuAdapter.getReadSettingSwitchCompatThumb());

        mSysLightSwitch.setCheckListener(mSwitchCheckListener);
        mProtectEyesSwitch.setCheckListener(mSwitchCheckListener);
        int menuItemTextColor = ReadMenuAdapter.getMenuTextColor();
        mSysLightSwitch.setTitleColor(menuItemTextColor);
        mProtectEyesSwitch.setTitleColor(menuItemTextColor);

        // The 1dp divider is appended to the mBrightLayout field rather than to the groupView
        // argument.
        mDivider = new ReadMenuDivider2(getContext());
        mDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(1)));
        mBrightLayout.addView(mDivider);
    }

    private CheckChangeListener mSwitchCheckListener = new CheckChangeListener() {
        @Override
        public void onCheck(View v, boolean isChecked) {
            if (v == mSysLightSwitch) {
                // The switch state is kept in mSysLightChecked and passed on through onSwitchSys.
                mSysLightChecked = isChecked;
                mListenerBright.onSwitchSys(mSysLightChecked);
            } else if (v == mProtectEyesSwitch) {
                // Config is read before and after the change: if eye protection was off and is
                // still off afterwards, the switch is set back to unchecked, so a turn-on that
                // never reached config is visually undone.
                boolean nowIsOpen = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
                Util.changeProtectEyesMIUILocal(isChecked);
                mListenerBright.onSwitchProtectEyes(isChecked);
                boolean ret = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
                if (!nowIsOpen && !ret) {
                    mProtectEyesSwitch.setChecked(nowIsOpen);
                }
            }
        }
    };

    public void updateEyeStatus() {
        // Syncs the switch to the config value; its check listener stays attached, so this may
        // fire it.
        if (mProtectEyesSwitch != null) {
            boolean isOpen = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
            mProtectEyesSwitch.setChecked(isOpen);
        }
    }

    public void setListenerBright(ListenerBright brightListener) {
        mListenerBright = brightListener;
    }

    public void setMenuIconByNDMode() {
        // Reapplies background, icon and text color to every item; index 1 gets the brightness
        // icon, selected while the brightness panel is visible, matching the click handler.
        if (!isNotNull(mMenuItemsLayout)) return;
        if (mMenuItemsLayout.getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < mMenuItemsLayout.getChildCount(); i++) {
            ViewGroup childView = (ViewGroup) mMenuItemsLayout.getChildAt(i);
            int textColor = ReadMenuAdapter.getMenuTextColor();
            if (childView != null && childView.getTag() instanceof MenuItem) {
                childView.setBackgroundColor(ReadMenuAdapter.getMenuBackgroundColor());
                MenuItem menuItem = (MenuItem) childView.getTag();
                ImageView_TH imageView = (ImageView_TH) childView.findViewById(R.id.menu_item_image);
                if (imageView != null) {
                    int resId = menuItem.getImageIdByNDMode();
                    if (i == 1) {
                        boolean isJumpShow;
                        if (mBrightLayout.getVisibility() == View.VISIBLE) {
                            isJumpShow = true;
                        } else {
                            isJumpShow = false;
                        }
                        resId = isJumpShow ? ReadMenuAdapter.getBrightSelectedRes() : ReadMenuAdapter.getBrightUnSelectedRes();
                    }
                    imageView.setBackgroundResource(resId);
                }
                TextView textView = (TextView) childView.findViewById(R.id.menu_item_text);
                if (textView != null) {
                    textView.setTextColor(textColor);
                }
            }
        }
    }

    private void styleSeekBar(Line_SeekBar2 seekBar) {
        // Shared styling, applied at build and again on theme changes to pick up the current
        // colors; the 30dp thumb is drawn by ColorUtil.
        seekBar.setIsJustDownThumb(true);
        seekBar.setMaxHeight(Util.dipToPixel2(24));
        seekBar.setmBackgroundDrawable(null);
        seekBar.setSplitTrack(false);
        seekBar.setBGColor(ReadMenuAdapter.getReadSettingSeekbarBgColor());
        seekBar.setNeedDrawBG(false);//父布局有background了，不需要画背景
        seekBar.setProgressDrawable(ReadMenuAdapter.getReadSettingSeekbarProgressDrawable());
        seekBar.setThumb(ColorUtil.createThumbDrawable(seekBar.getContext(), Util.dipToPixel2(30)));
    }

    public void setIsInListenAndReadMode(boolean is) {
        mIsInListenAndReadMode = is;
    }

    public void setIsShowFloatWindow(boolean isShow) {
        // Before build this decides whether the floating view is shown; afterwards it toggles an
        // existing view.
        mIsShowFloatWindow = isShow;
        if (mFloatLayout != null) {
            mFloatLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setIsCanshowGuide(boolean isCanshowGuide) {
        mCanShowGuide = isCanshowGuide;
    }

    public void setOnFloatClickListener(TTSFloatingView.OnFloatClickListener floatListener) {
        mFloatClickListener = floatListener;
    }

    /**
     * 按日夜间模式更新菜单背景色，文字色等
     */
    protected void setResourceByNightOrDay() {
        // Every view is null-checked, so this runs whether or not build has happened and skips
        // what is absent.
        if (isNotNull(mBottomLayout)) {
            mBottomLayout.setBackground(ReadMenuAdapter.getReadMenuProgressBgRes());
        }
        if (isNotNull(mDivider)) {
            mDivider.refreshColor();
        }
        if (isNotNull(mSysLightSwitch)) {
            mSysLightSwitch.setTrack(ReadMenuAdapter.getReadSettingSwitchCompatTrack());
            mSysLightSwitch.setThumb(ReadMenuAdapter.getReadSettingSwitchCompatThumb());
            boolean autoBrightness = false;
            // Night and day keep separate auto-brightness values, so the switch follows the mode
            // now active.
            if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            } else {
                autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            }
            // The listener is detached while the config value is applied, so syncing does not call
            // onSwitchSys.
            mSysLightSwitch.setCheckListener(null);
            mSysLightSwitch.setChecked(autoBrightness);
            mSysLightSwitch.setCheckListener(mSwitchCheckListener);

            mSysLightSwitch.setTitleColor(ReadMenuAdapter.getMenuTextColor());
        }
        if (isNotNull(mProtectEyesSwitch)) {
            mProtectEyesSwitch.setTrack(ReadMenuAdapter.getReadSettingSwitchCompatTrack());
            mProtectEyesSwitch.setThumb(ReadMenuAdapter.getReadSettingSwitchCompatThumb());
            mProtectEyesSwitch.setTitleColor(ReadMenuAdapter.getMenuTextColor());
        }
        if (isNotNull(mJumpSeekBar)) {
            styleSeekBar(mJumpSeekBar);
        }
        if (isNotNull(mBrightSeekBar)) {
            styleSeekBar(mBrightSeekBar);
            mBrightSeekBar.setRightDrawable(ReadMenuAdapter.getReadItemBrightHigh());
            mBrightSeekBar.setLeftDrawable(ReadMenuAdapter.getReadItemBrightLow());

            float curBright = 0;
            if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                curBright = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
            } else {
                curBright = ConfigMgr.getInstance().getReadConfig().mBrightness;
            }
            // Brightness is stored as a fraction and mapped onto 0..100: 0.35 becomes 35.
            int bright = (int) (curBright * 100);

            // The seek listener is detached the same way, so setting the progress does not call
            // onChangeBright or uncheck system light.
            mBrightSeekBar.setListenerSeek(null);
            mBrightSeekBar.setSeekProgress(bright);
            mBrightSeekBar.setListenerSeek(mBrightListener);
        }
        if (isNotNull(mMenuItemsLayout)) {
            mMenuItemsLayout.setBackgroundColor(ReadMenuAdapter.getBottomMenuLayoutBgColor());
            setMenuIconByNDMode();
        }

        refreshTtsColors();
        if (isNotNull(mRedPointView)) {
            mRedPointView.setBackground(getRedPointDrawable());
        }
        if (isNotNull(mFloatLayout)) {
            mFloatLayout.onNightChange();
        }
        if (isNotNull(mMenuOperationView)) {
            // Dimming here follows the local mNightMode flag, while the load callback in build
            // uses PluginRely.getEnableNight.
            ReadPageAdManager.setDimmed(mMenuOperationView, mNightMode);
        }
        if (isNotNull(mJumpLayout)) {
            mJumpLayout.invalidate();
        }
        updateTextColorByNightModel();
    }

    private void refreshTtsColors() {
        // Reapplies theme colors and icons to the listen entry, the listen-and-read button, its
        // tips and the floating view's gold display.
        if (isNotNull(mTTSEntranceView)) {
            mTTSEntranceView.setBackground(ReadMenuAdapter.getTtsRouteBg());
            mTTSEntranceView.setTextColor(ReadMenuAdapter.getTtsRouteTextColor());
        }
        if (isNotNull(mListenReadText)) {
            mListenReadText.setTextColor(ReadMenuAdapter.getTtsRouteTextColor());
        }
        if (isNotNull(mListenReadIcon)) {
            mListenReadIcon.setImageResource(ReadMenuAdapter.getListenReadPlayIcon());
        }
        if (isNotNull(mListenReadLayout)) {
            mListenReadLayout.setBackground(ReadMenuAdapter.getTtsRouteBg());
        }
        if (isNotNull(mListenReadTipsView)) {
            mListenReadTipsView.refreshDayNight();
        }
        if (isNotNull(mFloatLayout)) {
            mFloatLayout.refreshMoreGoldDayNight();
        }
    }

    public boolean isShowListenAndRead() {
        return mIsShowListenAndRead;
    }

    public void setIsShowListenAndRead(boolean isShowListenAndRead) {
        mIsShowListenAndRead = isShowListenAndRead;
    }

    public boolean isShowListenAndReadShow() {
        // True only when build created the button and hideListenAndRead has not hidden it.
        return isNotNull(mListenReadLayout) && mListenReadLayout.getVisibility() == VISIBLE;
    }

    protected void setListenAndReadView(View.OnClickListener listener, int sId) {
        // Attaches the listener and the integer tag only when the button was built.
        if (mIsShowListenAndRead && mListenReadLayout != null) {
            mListenReadLayout.setOnClickListener(listener);
            mListenReadLayout.setTag(sId);
        }
    }

    protected void setTTSEntranceView(View.OnClickListener listener, int sId) {
        // Same as setListenAndReadView, for the listen entrance.
        if (mIsShowListen && mTTSEntranceView != null) {
            mTTSEntranceView.setOnClickListener(listener);
            mTTSEntranceView.setTag(sId);
        }
    }

    public void hideListenAndRead() {
        if (mListenReadLayout != null)
            mListenReadLayout.setVisibility(View.GONE);
    }

    public void showMoreGold() {
        // Needs an existing floating view and an enabled browse task; only then is mMoreGoldShowed
        // recorded.
        if (mFloatLayout == null) {
            return;
        }
        if (!ABTestUtil.isBrowseTaskEnabled()) {
            return;
        }
        mMoreGoldShowed = true;
        mFloatLayout.showMoreGold();
    }

    public boolean isMoreGoldHasShowed() {
        return mMoreGoldShowed;
    }

    public void hideMoreGold() {
        if (mFloatLayout == null) {
            return;
        }
        mFloatLayout.hideMoreGold();
    }

    public boolean isMoreGoldShowing() {
        if (mFloatLayout == null) {
            return false;
        }
        return mFloatLayout.isMoreGoldShowing();
    }

    public boolean isTTSFloatShowing() {
        return mFloatLayout != null && mFloatLayout.getVisibility() == View.VISIBLE;
    }

    public void removeListenAndReadTips() {
        if (mListenReadTipsView != null) {
            mListenReadTipsView.setVisibility(GONE);
        }
    }

    public void showListenAndReadTips() {
        // An existing tips view is just shown; otherwise updateListenReadTips may create one.
        if (!mIsInListenAndReadMode) return;
        if (mListenReadTipsView != null) {
            mListenReadTipsView.setVisibility(VISIBLE);
        } else {
            updateListenReadTips();
        }
    }

    private void updateListenReadTips() {
        // Needs listen-and-read mode and active TTS playback; otherwise nothing changes.
        if (!mIsInListenAndReadMode) return;
        if (!TTSEntryUtils.isTTSPlaying()) return;

        if (PluginRely.isDebuggable()) {
            LOG.D("LISTEN_AND_READ", "阅读任务是否完成：" + ContinueReadCoinManager.isReadCoinsDone() +
                    " 听书任务是否完成：" + ContinueReadCoinManager.isTingCoinsDone());
        }
        // A new tips view is added only while neither the read nor the listen coin task is done;
        // once either is done, an existing tips view is hidden and detached.
        if (!ContinueReadCoinManager.isReadCoinsDone() && !ContinueReadCoinManager.isTingCoinsDone()) {
            mListenReadTipsView = new GuideListenReadTipsView(getContext());
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The -10dp bottom margin pulls the tips onto the next element so they touch.
            rlp.bottomMargin = -Util.dipToPixel2(10);
            mListenReadTipsView.setLayoutParams(rlp);
            // Inserted through addButtom at index 1, after the menu rows that build added at index
            // 0.
            addButtom(mListenReadTipsView, 1);
        } else {
            if (mListenReadTipsView != null) {
                mListenReadTipsView.setVisibility(GONE);
                ((ViewGroup) mListenReadTipsView.getParent()).removeView(mListenReadTipsView);
            }
        }
    }


    protected Drawable getSlideTipDrawable() {
        // 18dp corner radius; the fill is darker when mNightMode is set.
        int radius = Util.dipToPixel2(18);
        return Util.getShapeRoundBg(0, 0, radius, Color.parseColor((mNightMode ? "#FF090909" : "#B3000000")));
    }

    public void setShowWriteChapterComment(boolean isShow) {
        showWriteChapterComment = isShow;
    }

    @Override
    public boolean contains(float x, float y) {
        // For online books with the bottom row visible, touches in the band that starts at
        // mButtomLayout's padded top and spans the row's height count only over the listen
        // entrance (right of its left edge) or the floating view (left of its right edge). With a
        // top of 1500 and a height of 200, a point at y 1600 between them returns false.
        boolean contains = super.contains(x, y);
        if (mIsOnlineBook && contains && mBottomRelativeLayout != null && mBottomRelativeLayout.getVisibility() == VISIBLE) {
            int rightB = mButtomLayout.getTop() + mButtomLayout.getPaddingTop();
            if (y < rightB + mBottomRelativeLayout.getHeight()) {
                boolean isInListenArea = mTtsEntranceLayout != null && mTtsEntranceLayout.getVisibility() == VISIBLE && x > mTtsEntranceLayout.getLeft();
                boolean isInFloatArea = mFloatLayout != null && mFloatLayout.getVisibility() == VISIBLE && x < mFloatLayout.getRight();
                return isInListenArea || isInFloatArea;
            }
        }
        return contains;
    }

    public void setIRedPointListener(WindowMenu_Bar.IRedPointListener listener) {
        // Must precede build, which reports the red dot to this listener once.
        mRedPointListener = listener;
    }

    private Drawable getRedPointDrawable() {
        // A 5dp radius gives the 10dp dot sized in build; the color comes from ReadMenuAdapter.
        return BookshelfDrawables.createCircleDrawable(Util.dipToPixel2(5), ReadMenuAdapter.getTTSRedPointColor());
    }
}
