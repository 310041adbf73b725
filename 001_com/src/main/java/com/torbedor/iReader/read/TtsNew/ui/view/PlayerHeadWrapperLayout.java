/*
 * Builds the header area of the player page: a container that stacks three alternative header
 * layouts, only one shown according to A/B test flags, plus a separate centered frame that holds
 * patch ads. The constructor first reads the button texts from the ad tactic JSON, then builds the
 * views. Several public methods fan out to all three headers whatever their visibility, while the
 * getters that return one view and the exposure methods pick a header with the same flag priority
 * as the constructor. For ads, addAdView wraps an ad view, attaches a close bar that is built
 * once, cached in mCloseAdLayout and moved between ads, and styles it. removeAdView detaches that
 * bar and clears the ad frame.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.bookshelf.ui.BookshelfDrawables;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.listener.IPlayerHeaderHolderCallback;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : TTS 播放页头布局
 * </pre>
 */
public class PlayerHeadWrapperLayout extends FrameLayout {

    private static final String TAG = "PlayerHeadWrapperLayout";

    /**
     * Parent of the three header variants, which are stacked in it; getHeaderLayout hands this
     * container out.
     */
    private FrameLayout headerLayoutContainer;

    /**
     * Base header variant; it alone supplies the cover drawable and the timer layout used by
     * getUnlockLayout and getUnlockTimeView.
     */
    private PlayerHeaderLayout mHeaderLayout;

    private PlayerHeaderLayoutNew mHeaderLayoutNew;

    private PlayerHeaderLayoutLargeCover mHeaderLayoutLargeCover;

    /**
     * Centered frame that receives one wrapper per addAdView call; removeAdView empties it.
     */
    private FrameLayout mAdContentLayout;

    //贴片广告关闭按钮
    private ViewGroup mCloseAdLayout;

    /**
     * The views from here to openVipTv stay null until getCloseView(Context) first runs inside
     * addAdView; openVipTv is created only in the Bt1OrBt3 branch and stays null otherwise.
     */
    private TextView feeTv;
    private View divLine;
    private TextView countTv;
    private TextView openVipTv;
    /**
     * Set in initView and used for dp conversions in addAdView, getCloseView(Context) and
     * setCloseViewStyle.
     */
    private Context mContext;

    /**
     * Set to true only in layoutContainerExpose, so that method fires at most once per instance.
     */
    private boolean hasExposeOnEnterPage;// 是否单次精准曝光

    private final String DEFAULT_VIP_BTN_TEXT = "开会员免广告";
    private final String DEFAULT_VIDEO_BTN_TEXT = "看视频得时长";
    /**
     * These start at the defaults and are replaced from the tactic JSON in initTacticBtnContent,
     * before any close bar can be built with them.
     */
    private String vipBtnText = DEFAULT_VIP_BTN_TEXT;
    private String videoBtnText = DEFAULT_VIDEO_BTN_TEXT;

    public PlayerHeadWrapperLayout(@NonNull Context context) {
        this(context, null);
    }

    public PlayerHeadWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The tactic texts are loaded before the views, so later close-bar construction sees the final
     * button labels.
     */
    public PlayerHeadWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTacticBtnContent();
        initView(context);
    }

    /**
     * If the tactic string fails to parse, the exception is caught and both texts keep their
     * defaults. If it parses, a missing key gives an empty string from optString, which falls back
     * per field; e.g. {"vipButtonContent":"X"} yields vipBtnText "X" and the default video text.
     */
    private void initTacticBtnContent() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        String tacticStr = AdUtil.getAdTactic(adProxy, "PLAYERPATCH");
        try {
            JSONObject json = new JSONObject(tacticStr);
            vipBtnText = json.optString("vipButtonContent");
            videoBtnText = json.optString("videoButtonContent");
            // A JSON null value reads back through optString as the text "null", so it is treated
            // the same as an empty value.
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

    private void initView(Context context) {
        mContext = context;
        // -1 is MATCH_PARENT, so the wrapper fills the width and wraps its height.
        setLayoutParams(new ViewGroup.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Exactly one of the three header layouts is visible. isActiveKeyBt1 wins and shows
        // mHeaderLayoutLargeCover. Otherwise isTtsGroupBt2OrBt3 shows mHeaderLayoutNew. Otherwise the
        // base mHeaderLayout is shown.
        boolean isBt2 = ABTestUtil.isTtsGroupBt2OrBt3();
        // The flags are read once here to set visibility. The getters below query ABTestUtil again
        // and assume the same answers.
        boolean isActiveBt1 = ABTestUtil.isActiveKeyBt1();
        headerLayoutContainer = new FrameLayout(context);
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.gravity = Gravity.TOP;
        // The header container is added first and the ad frame after it, so FrameLayout draws the
        // ads on top of the headers.
        addView(headerLayoutContainer, containerLayoutParams);

        // One params object is shared by all three headers; changing it later would affect each of
        // them.
        FrameLayout.LayoutParams headerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        headerLayoutParams.gravity = Gravity.TOP;
        mHeaderLayout = new PlayerHeaderLayout(context);
        mHeaderLayout.setVisibility(isActiveBt1 || isBt2 ? GONE : VISIBLE);
        headerLayoutContainer.addView(mHeaderLayout, headerLayoutParams);

        mHeaderLayoutNew = new PlayerHeaderLayoutNew(context);
        mHeaderLayoutNew.setVisibility(isActiveBt1 || !isBt2 ? GONE : VISIBLE);
        headerLayoutContainer.addView(mHeaderLayoutNew, headerLayoutParams);

        mHeaderLayoutLargeCover = new PlayerHeaderLayoutLargeCover(context);
        mHeaderLayoutLargeCover.setVisibility(!isActiveBt1 ? GONE : VISIBLE);
        headerLayoutContainer.addView(mHeaderLayoutLargeCover, headerLayoutParams);

        mAdContentLayout = new FrameLayout(context);
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adLayoutParams.gravity = Gravity.CENTER;
        // The ad frame is centered, so an ad sits over the middle of the header area.
        addView(mAdContentLayout, adLayoutParams);
    }

    /**
     * Returns the cached close bar, or null before the first addAdView.
     */
    public View getCloseView() {
        return mCloseAdLayout;
    }

    /**
     * 添加贴片广告View，关闭按钮内嵌
     *
     * @param view          广告布局view
     * @param adSource      广告类型，为"V"时固定宽度居中显示
     * @param isShowCount   是否显示倒计时
     * @param isVideoAdView 是否是激励视频广告
     */
    public void addAdView(View view, String adSource, boolean isShowCount, boolean isVideoAdView) {
        //add Ad content view
        FrameLayout adLayout = new FrameLayout(mContext);
        // Source "V" gets a fixed 245dp width, centered horizontally. Any other source fills the
        // width inside 20dp side margins and gets a rounded background with an 8dp radius. Both
        // keep a 12dp bottom margin.
        if ("V".equals(adSource)) {
            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(Util.dipToPixel(mContext, 245), ViewGroup.LayoutParams.WRAP_CONTENT);
            adLayoutParams.bottomMargin = Util.dipToPixel2(12);
            adLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            adLayout.setLayoutParams(adLayoutParams);
            adLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adLayoutParams.bottomMargin = Util.dipToPixel2(12);
            adLayoutParams.leftMargin = Util.dipToPixel2(20);
            adLayoutParams.rightMargin = Util.dipToPixel2(20);
            adLayout.setLayoutParams(adLayoutParams);
            FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int color = 0x26FFFFFF;
            int borderRadius = Util.dipToPixel(mContext, 8);
            view.setBackgroundDrawable(BookshelfDrawables.createRoundBg(1, color, borderRadius, color));
            adLayout.addView(view, viewLayoutParams);
        }
        // The close bar is a single shared instance. A View can have only one parent, so addView
        // would throw IllegalStateException if it were still attached to an earlier wrapper; it is
        // detached first.
        View closeView = getCloseView(mContext);
        if (closeView != null && closeView.getParent() != null) {
            ((ViewGroup) closeView.getParent()).removeView(closeView);
        }
        adLayout.addView(closeView);
        // Must run after getCloseView(Context), because that call creates the text views that the
        // style method changes.
        setCloseViewStyle(isVideoAdView, isShowCount);
        // Nothing is cleared here, so each call adds another wrapper; removeAdView clears them
        // all.
        mAdContentLayout.addView(adLayout);
    }

    /**
     * 关闭按钮
     *
     * @return 关闭按钮布局
     */
    private View getCloseView(Context context) {
        // The bar is built lazily and only once. The A/B branch taken on the first call fixes its
        // layout for the life of this view.
        if (mCloseAdLayout == null) {
            // This branch builds a RelativeLayout: a 44x30dp countdown pinned to the right, and to
            // its left a rounded pill holding the VIP text, a divider and the video text.
            if (ABTestUtil.isTtsGroupBt1OrBt3()) {
                RelativeLayout.LayoutParams parentParams;
                RelativeLayout dynamicAdParentLayout = new RelativeLayout(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.topMargin = Util.dipToPixel(context, 12);
                params.rightMargin = Util.dipToPixel2(6);
                dynamicAdParentLayout.setLayoutParams(params);
                mCloseAdLayout = dynamicAdParentLayout;

                countTv = new TextView(context);
                // The id is needed so the LEFT_OF rule below can anchor the pill to the countdown.
                countTv.setId(R.id.id_countdown);
                countTv.setTextColor(0xE5FFFFFF);
                countTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                int bgColor = 0x80000000;
                countTv.setBackground(Util.getShapeRoundBg(1, 0, Util.dipToPixel(context, 18), bgColor));
                countTv.setGravity(Gravity.CENTER);
                parentParams = new RelativeLayout.LayoutParams(Util.dipToPixel2(44), Util.dipToPixel2(30));
                parentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The bar starts INVISIBLE in both branches.
                dynamicAdParentLayout.setVisibility(View.INVISIBLE);
                dynamicAdParentLayout.addView(countTv, parentParams);

                LinearLayout unlockVideoTextLayout = new LinearLayout(context);
                // -2 is WRAP_CONTENT, so the pill is as wide as its three children and 30dp tall.
                RelativeLayout.LayoutParams unlockVideoParentParams = new RelativeLayout.LayoutParams(-2, Util.dipToPixel2(30));
                unlockVideoParentParams.addRule(RelativeLayout.LEFT_OF, countTv.getId());
                unlockVideoTextLayout.setOrientation(LinearLayout.HORIZONTAL);
                unlockVideoParentParams.rightMargin = Util.dipToPixel2(4);
                unlockVideoTextLayout.setPadding(Util.dipToPixel2(12), 0, Util.dipToPixel2(12), 0);
                unlockVideoTextLayout.setBackground(Util.getShapeRoundBg(1, 0, Util.dipToPixel(context, 18), bgColor));
                dynamicAdParentLayout.addView(unlockVideoTextLayout, unlockVideoParentParams);
                openVipTv = new TextView(context);
                openVipTv.setTextColor(0xFFFF900D);
                openVipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                openVipTv.setText(vipBtnText);
                openVipTv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                vipParams.gravity = Gravity.CENTER_VERTICAL;
                unlockVideoTextLayout.addView(openVipTv, vipParams);

                divLine = new View(context);
                LinearLayout.LayoutParams paramsDiv = new LinearLayout.LayoutParams(1, Util.dipToPixel(context, 10));
                paramsDiv.gravity = Gravity.CENTER_VERTICAL;
                paramsDiv.rightMargin = paramsDiv.leftMargin = Util.dipToPixel2(6);
                divLine.setBackgroundColor(0xCCFFFFFF);
                unlockVideoTextLayout.addView(divLine, paramsDiv);

                feeTv = new TextView(context);
                feeTv.setTextColor(0xFFFF900D);
                feeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                feeTv.setText(videoBtnText);
                // Single line with an end ellipsis, so a long tactic text is cut off instead of
                // wrapping inside the 30dp-high pill.
                feeTv.setSingleLine();
                feeTv.setEllipsize(TextUtils.TruncateAt.END);
                feeTv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams feeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                feeParams.gravity = Gravity.CENTER_VERTICAL;
                unlockVideoTextLayout.addView(feeTv, feeParams);
            } else {
                // Fallback layout: a single rounded horizontal pill holding the fee text, a
                // divider and the countdown. The countdown's left padding is 7dp and its right
                // padding is 12dp.
                LinearLayout lastAdParentLayout = new LinearLayout(context);
                FrameLayout.LayoutParams adParentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adParentParams.gravity = Gravity.TOP | Gravity.RIGHT;
                adParentParams.topMargin = adParentParams.rightMargin = Util.dipToPixel(context, 12);
                lastAdParentLayout.setOrientation(LinearLayout.HORIZONTAL);
                lastAdParentLayout.setBackground(Util.getShapeRoundBg(1, 0x80000000, Util.dipToPixel(context, 18), 0x66000000));
                lastAdParentLayout.setLayoutParams(adParentParams);
                mCloseAdLayout = lastAdParentLayout;

                feeTv = new TextView(context);
                feeTv.setTextColor(0xFFFFD503);
                feeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                feeTv.setText("看小视频免广告");
                feeTv.setPadding(Util.dipToPixel(context, 12), Util.dipToPixel(context, 5), Util.dipToPixel(context, 7), Util.dipToPixel(context, 5));
                LinearLayout.LayoutParams feeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                feeParams.gravity = Gravity.CENTER_VERTICAL;
                lastAdParentLayout.addView(feeTv, feeParams);

                divLine = new View(context);
                LinearLayout.LayoutParams paramsDiv = new LinearLayout.LayoutParams(1, Util.dipToPixel(context, 10));
                paramsDiv.gravity = Gravity.CENTER_VERTICAL;
                divLine.setBackgroundColor(0xE6FFFFFF);
                lastAdParentLayout.addView(divLine, paramsDiv);

                countTv = new TextView(context);
                countTv.setTextColor(0xE6FFFFFF);
                countTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                countTv.setPadding(Util.dipToPixel(context, 7), Util.dipToPixel(context, 5), Util.dipToPixel(context, 12), Util.dipToPixel(context, 5));
                LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                countParams.gravity = Gravity.CENTER_VERTICAL;
                lastAdParentLayout.setVisibility(View.INVISIBLE);
                lastAdParentLayout.addView(countTv, countParams);
            }
        }
        return mCloseAdLayout;
    }

    /**
     * 设置关闭按钮文案表述
     *
     * @param isVideoAdView 是否是激励视频广告
     * @param isShowCount 是否显示倒计时
     */
    public void setCloseViewStyle(boolean isVideoAdView, boolean isShowCount) {
        // Precondition: getCloseView(Context) has run, otherwise these fields are null. All three
        // views are set visible first, because the bar is reused and an earlier non-video ad may
        // have hidden some of them.
        feeTv.setVisibility(View.VISIBLE);
        divLine.setVisibility(View.VISIBLE);
        countTv.setVisibility(View.VISIBLE);
        if (!isVideoAdView) {//非激励视频广告
            feeTv.setVisibility(View.GONE);
            divLine.setVisibility(View.GONE);
            // In the base group the countdown is left alone once the fee text and divider are
            // hidden, so its padding goes from 7/12dp to 12/12dp and the pill looks even.
            if (!ABTestUtil.isTtsGroupBt2OrBt3() && !ABTestUtil.isActiveKeyBt1())
                countTv.setPadding(Util.dipToPixel(mContext, 12), Util.dipToPixel(mContext, 5), Util.dipToPixel(mContext, 12), Util.dipToPixel(mContext, 5));
        } else {
            // For rewarded video ads, the video entrance event and the video button exposure are
            // reported each time the style is applied.
            ADEvent.adEvent2VideoEntrance("VIDEOTTSPLAYPAGE");
            eventButtonExpose("激励视频按钮");
        }
        // Without a countdown, the countdown view shows a fixed close label instead of a number.
        if (!isShowCount)
            countTv.setText("关闭");
        // The VIP button exposure is sent only in the Bt1OrBt3 group, the one whose bar layout
        // holds openVipTv.
        if (ABTestUtil.isTtsGroupBt1OrBt3())
            eventButtonExpose("会员按钮");
    }

    public TextView getCountTv() {
        return countTv;
    }

    public TextView getFeeTv() {
        return feeTv;
    }

    public TextView getAdOpenVipTv() {
        return openVipTv;
    }

    /**
     * Sends a get_Item tracking event with fixed position and content, block "Page", the given
     * button name and the current listen book id. Any JSON or tracking exception is caught and
     * printed.
     */
    public void eventButtonExpose(String button) {
        try {
            JSONObject json = new JSONObject();
            String para = "播放器贴片曝光";
            json.put("position", para);
            json.put("content", para);
            json.put("block", "Page");
            json.put("button", button);
            json.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("get_Item", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FrameLayout getAdContentLayout() {
        return mAdContentLayout;
    }

    public LinearLayout getUnlockLayout() {
        // Always comes from the base header, whichever variant is visible.
        return mHeaderLayout.mTimerLayout;
    }

    public void bindData(TTSPlayPage.VoicePlay voicePlay) {
        // All three headers are bound, including hidden ones, so each stays current.
        mHeaderLayout.bindData(voicePlay);
        mHeaderLayoutNew.bindData(voicePlay);
        mHeaderLayoutLargeCover.bindData(voicePlay);
    }

    public View getHeaderLayout() {
        return headerLayoutContainer;
    }

    public void removeAdView() {
        // The close bar is detached before the wrappers are cleared. Otherwise it would stay
        // attached to a removed wrapper, and the next addAdView would have to detach it from
        // there.
        if (getCloseView() != null && getCloseView().getParent() != null)
            ((ViewGroup) getCloseView().getParent()).removeView(getCloseView());
        mAdContentLayout.removeAllViews();
    }

    public CoverBitmapDrawable getCoverBitmapDrawable() {
        return mHeaderLayout.getCoverBitmapDrawable();
    }

    /**
     * The lists from here on are ordered base, New, LargeCover (indices 0, 1, 2).
     */
    public List<BookCornersView> getBookView() {
        List<BookCornersView> ls = new ArrayList<>();
        ls.add(mHeaderLayout.getBookView());
        ls.add(mHeaderLayoutNew.getBookView());
        ls.add(mHeaderLayoutLargeCover.getBookView());
        return ls;
    }

    public List<TextView> getAddBKShelfView() {
        List<TextView> ls = new ArrayList<>();
        ls.add(mHeaderLayout.getAddToShelfView());
        ls.add(mHeaderLayoutNew.getAddToShelfView());
        ls.add(mHeaderLayoutLargeCover.getAddToShelfView());
        return ls;
    }

    public List<TextView> getTvBookTitle() {
        List<TextView> ls = new ArrayList<>();
        ls.add(mHeaderLayout.getTvBookTitle());
        ls.add(mHeaderLayoutNew.getTvBookTitle());
        ls.add(mHeaderLayoutLargeCover.getTvBookTitle());
        return ls;
    }

    public List<TextView> getTvChapterTitle() {
        List<TextView> ls = new ArrayList<>();
        ls.add(mHeaderLayout.getTvChapterTitle());
        ls.add(mHeaderLayoutNew.getTvChapterTitle());
        ls.add(mHeaderLayoutLargeCover.getTvChapterTitle());
        return ls;
    }

    public void setCoverBitmap(Bitmap bitmap) {
        // Each header's cover is set separately, so a rejection by canSetCover on one view does
        // not stop the others.
        setCoverBitmap(mHeaderLayout.getBookView(), bitmap);
        setCoverBitmap(mHeaderLayoutNew.getBookView(), bitmap);
        setCoverBitmap(mHeaderLayoutLargeCover.getBookView(), bitmap);
    }

    /**
     * The cover is left unchanged for a null or recycled bitmap, or when BitmapUtil rejects the
     * view's current cover.
     */
    private void setCoverBitmap(BookCornersView bookCornersView, Bitmap bitmap) {
        // The cover is left unchanged for a null or recycled bitmap, or when BitmapUtil rejects
        // the view's current cover.
        if (bitmap == null || bitmap.isRecycled() || !BitmapUtil.canSetCover(bookCornersView.getCover())) {
            return;
        }
        bookCornersView.setImageBitmap(bitmap);
    }

    public void setViewOnClickListener(OnClickListener onClickListener) {
        mHeaderLayout.setViewOnClickListener(onClickListener);
        mHeaderLayoutNew.setViewOnClickListener(onClickListener);
        mHeaderLayoutLargeCover.setViewOnClickListener(onClickListener);
    }

    /**
     * Only the New and LargeCover headers get this callback; the base header gets none.
     */
    public void setViewPlayerHeaderHolderCallback(IPlayerHeaderHolderCallback playerHeaderHolderCallback) {
        mHeaderLayoutNew.setViewPlayerHeaderHolderCallback(playerHeaderHolderCallback);
        mHeaderLayoutLargeCover.setViewPlayerHeaderHolderCallback(playerHeaderHolderCallback);
    }

    public void updateAddShelfStatus(TTSPlayPage.VoicePlay voicePlay) {
        mHeaderLayout.updateAddShelfStatus(voicePlay);
        mHeaderLayoutNew.updateAddShelfStatus(voicePlay);
        mHeaderLayoutLargeCover.updateAddShelfStatus(voicePlay);
    }

    public void setChapterTitle(String chapterTitle) {
        mHeaderLayout.setChapterTitle(chapterTitle);
        mHeaderLayoutNew.setChapterTitle(chapterTitle);
        mHeaderLayoutLargeCover.setChapterTitle(chapterTitle);
    }

    public void updateCountDownTimerUi(boolean isValid, String timeLabel, boolean isUpdateUnLockViewUi) {
        // Each header is null-checked before the countdown label and unlock state are passed on.
        if (mHeaderLayout != null)
            mHeaderLayout.updateCountDownTimerUi(isValid, timeLabel, isUpdateUnLockViewUi);
        if (mHeaderLayoutNew != null)
            mHeaderLayoutNew.updateCountDownTimerUi(isValid, timeLabel, isUpdateUnLockViewUi);
        if (mHeaderLayoutLargeCover != null)
            mHeaderLayoutLargeCover.updateCountDownTimerUi(isValid, timeLabel, isUpdateUnLockViewUi);
    }

    public View getOpenVipView() {
        // Follows the constructor's priority: ActiveKeyBt1 means LargeCover, otherwise Bt2OrBt3
        // means New; the base group has no such view and gets null.
        if (ABTestUtil.isActiveKeyBt1()) {
            return mHeaderLayoutLargeCover == null ? null : mHeaderLayoutLargeCover.getOpenVipView();
        } else if (ABTestUtil.isTtsGroupBt2OrBt3()) {
            return mHeaderLayoutNew == null ? null : mHeaderLayoutNew.getOpenVipView();
        }
        return null;
    }

    public TextView getUnlockTimeView() {
        // Returns null if the base header or its timer layout is null, otherwise that layout's
        // unlock text view.
        return mHeaderLayout == null ? null : mHeaderLayout.mTimerLayout == null ? null : mHeaderLayout.mTimerLayout.mUnLockTv;
    }

    public View getUnlockTimeView2() {
        // Same flag priority as getOpenVipView; returns null for the base group.
        if (ABTestUtil.isActiveKeyBt1()) {
            return mHeaderLayoutLargeCover == null ? null : mHeaderLayoutLargeCover.getUnlockView();
        } else if (ABTestUtil.isTtsGroupBt2OrBt3()) {
            return mHeaderLayoutNew == null ? null : mHeaderLayoutNew.getUnlockView();
        }
        return null;
    }

    public boolean isVideoBtnVisible() {
        // The New header is checked before LargeCover, and a header counts only if it passes
        // Util.isViewVisible and has an unlock view. The result is that unlock view's own
        // visibility; if neither header qualifies, the result is false.
        if (mHeaderLayoutNew != null && mHeaderLayoutNew.getUnlockView() != null && Util.isViewVisible(mHeaderLayoutNew)) {
            return mHeaderLayoutNew.getUnlockView().getVisibility() == VISIBLE;
        }
        if (mHeaderLayoutLargeCover != null && mHeaderLayoutLargeCover.getUnlockView() != null && Util.isViewVisible(mHeaderLayoutLargeCover)) {
            return mHeaderLayoutLargeCover.getUnlockView().getVisibility() == VISIBLE;
        }
        return false;
    }

    public void updateVideoBtnUnlockUi() {
        // Only headers that pass Util.isViewVisible are updated; hidden variants are skipped.
        if (mHeaderLayoutNew != null && Util.isViewVisible(mHeaderLayoutNew)) {
            mHeaderLayoutNew.updateVideoBtnUnlockUi();
        }
        if (mHeaderLayoutLargeCover != null && Util.isViewVisible(mHeaderLayoutLargeCover)) {
            mHeaderLayoutLargeCover.updateVideoBtnUnlockUi();
        }
    }

    /**
     * 进入页面后头部区域容器只曝光一次
     */
    public void layoutContainerExpose() {
        // The flag is set before the exposure call, so even if the exposure reports nothing the
        // method will not try again.
        if (!hasExposeOnEnterPage) {
            hasExposeOnEnterPage = true;
            onHeaderLayoutContainerExpose();
        }
    }

    /**
     * 头部区域容器曝光
     */
    public void onHeaderLayoutContainerExpose() {
        // The header is chosen by flag first and then checked for visibility. The base group
        // triggers no exposure.
        if (ABTestUtil.isActiveKeyBt1()) {
            if (mHeaderLayoutLargeCover != null && Util.isViewVisible(mHeaderLayoutLargeCover)) {
                mHeaderLayoutLargeCover.onExpose();
            }
        } else if (ABTestUtil.isTtsGroupBt2OrBt3()) {
            if (mHeaderLayoutNew != null && Util.isViewVisible(mHeaderLayoutNew)) {
                mHeaderLayoutNew.onExpose();
            }
        }
    }
}
