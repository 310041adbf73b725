/*
 * Builds the panel shown on a locked chapter, offering up to four ways to unlock it: watch a
 * video, spend gold, open VIP, or a short VIP path with two recharge-type checkboxes. setOrder
 * fills the texts and shows or hides groups from the order's LockInfo. It then asks AdUtil whether
 * an ad wall should replace the video or gold action; each reply updates flags and labels on the
 * main thread and runs refreshCallback. onClick sends taps to UnlockActionListener, picking the
 * ad-wall variant when its flag and saved bundle are both set. onExpose and onHide bracket each
 * visible period so analytics fire once per exposure, and updateTheme recolours everything for day
 * or night.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import app.ads.EcpmLockManager;
import app.ads.RetainUsersManager;

public class UnlockOrderView extends ConstraintLayout implements View.OnClickListener, IOrderView {
    /**
     * Run at the end of every ad-wall check, whether it finished at once or through the async
     * reply, so the host can redraw after labels change; may be null.
     */
    private Runnable refreshCallback;
    /**
     * Receives every unlock action; while null, taps only reach click tracking.
     */
    private UnlockActionListener listener;
    /**
     * Last non-null order given to setOrder; passing null keeps the previous one, and onClick and
     * refreshShortPathChecks read its LockInfo.
     */
    private ReadOrder readOrder;
    /**
     * Set by checkGoldAdWall; together with goldAdWallBundle it decides between clickGoldAdWall
     * and clickGoldUnlock, and onExpose reads it for the gold entrance event.
     */
    private boolean goldAdWallShown;
    /**
     * Set by checkVideoAdWall; it picks the video click path and which entrance event reportExpose
     * sends.
     */
    private boolean videoAdWallShown;
    /**
     * Assigned only when a reply says the wall is shown; a later negative reply leaves it in
     * place, but onClick also requires the matching flag.
     */
    private Bundle goldAdWallBundle;
    private Bundle videoAdWallBundle;
    /**
     * Guard for reportExpose, cleared only by onHide.
     */
    private boolean exposeTracked;
    /**
     * Guard for the gold ad-wall entrance event in onExpose, also cleared by onHide.
     */
    private boolean exposed;
    /**
     * Written only by the gold ad-wall reply (false for a null bundle), yet passed along with the
     * video ad-wall entrance event in reportExpose.
     */
    private boolean gainRewardByCounts;

    private View topShadow;
    /**
     * Registered for clicks, but onClick has no branch for it, so a tap on it only reaches the
     * click tracking at the end.
     */
    private View bottomShadow;
    private TextView lockTitle;
    private TextView lockDesc;
    private ImageView lockIcon;
    private TextView openVideoBtn;
    private TextView videoTitle;
    private TextView videoDesc;

    /**
     * Group that shows or hides all gold widgets together; hidden when the lock needs no gold.
     */
    private Group goldGroup;
    private TextView goldTitle;
    private TextView goldDesc;
    private TextView goldBtn;

    /**
     * Shown only when the short VIP path is not available; setOrder keeps it and shortGroup
     * mutually exclusive.
     */
    private Group openVipGroup;
    private TextView openVipDesc;
    private TextView openVipTitle;
    private TextView openVipBtn;

    private Group shortGroup;
    private TextView shortPathTitle;
    private TextView shortPathDesc;
    private TextView shortPathBtn;
    /**
     * Bound to recharge type index 0; rightCheck is bound to index 1.
     */
    private TextView leftCheck;
    private TextView rightCheck;

    /**
     * Inflates and binds children at once, so every view field is set before any setter or theme
     * call.
     */
    public UnlockOrderView(@NonNull Context context) {
        super(context);
        initChildView(context);
    }

    // Reported only once until the view is hidden again
    private void reportExpose(int id, int chapterIndex) {
        if (exposeTracked) {
            return;
        }
        // Set before anything else, so a repeated expose during the same visible period returns at
        // the check above.
        exposeTracked = true;
        RetainUsersManager.getInstance().setEnabled(true);
        // Stays empty unless the lock has VIP orders and at least two recharge types, the same
        // test setOrder uses to show the short VIP group, so the label matches the layout the user
        // saw.
        String unlockType = "";
        if (readOrder != null && readOrder.lockInfo != null) {
            final LockInfo lock = readOrder.lockInfo;
            if (!Util.isEmpty(lock.mVipOrderList)
                    && !Util.isEmpty(lock.mRechargeTypeList) && lock.mRechargeTypeList.size() >= 2) {
                unlockType = "内容解锁小会员";
            }
        }
        // The chapter index is reported one-based: chapterIndex 4 is sent as 5, and the lock state
        // is looked up for 5.
        SensorsDataHelper.trackGetUnlockItem("内容解锁广告位曝光", String.valueOf(id), chapterIndex + 1, EcpmLockManager.getInstance().getChapterLockState(chapterIndex + 1), unlockType);
        // Reads videoAdWallShown at exposure time; if the async ad-wall reply has not yet arrived,
        // the plain video entrance is reported.
        if (videoAdWallShown) {
            ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKAND_GGQ", gainRewardByCounts);
        } else {
            ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKAND");
        }
    }

    @Override
    public void onExpose(int id, int chapterIndex) {
        // reportExpose has its own guard, so it runs before the exposed check; both guards are
        // reset together in onHide.
        reportExpose(id, chapterIndex);
        if (exposed) {
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(UnlockOrderView.java)-->onExpose: " + chapterIndex);
        }
        exposed = true;
        // The gold entrance is logged only if the gold reply already said the wall is shown at the
        // first expose of this visible period.
        if (goldAdWallShown) {
            ADEvent.adEvent2AdWallEntrance("GGQGOLDUNLOCK");
        }
    }

    protected void initChildView(Context context) {
        // Inflates into this layout itself; each clickable child then shares this listener, and
        // onClick tells them apart by identity.
        inflate(context, R.layout.unlock_order_layout, this);
        topShadow = findViewById(R.id.Id_top_shadow_iv);
        bottomShadow = findViewById(R.id.Id_bottom_shadow_iv);

        lockTitle = findViewById(R.id.Id_lock_title);
        lockDesc = findViewById(R.id.Id_lock_desc);
        lockIcon = findViewById(R.id.Id_lock_icon);
        openVideoBtn = findViewById(R.id.Id_open_video_btn);
        videoTitle = findViewById(R.id.Id_video_title);
        videoDesc = findViewById(R.id.Id_video_desc);

        goldGroup = findViewById(R.id.Id_gold_group);
        goldTitle = findViewById(R.id.Id_gold_title);
        goldDesc = findViewById(R.id.Id_gold_desc);
        goldBtn = findViewById(R.id.Id_gold_btn);

        openVipGroup = findViewById(R.id.Id_open_vip_group);
        openVipDesc = findViewById(R.id.Id_open_vip_desc);
        openVipTitle = findViewById(R.id.Id_open_vip_title);
        openVipBtn = findViewById(R.id.Id_open_vip_btn);

        shortGroup = findViewById(R.id.Id_short_group);
        shortPathTitle = findViewById(R.id.Id_short_path_title);
        shortPathDesc = findViewById(R.id.Id_short_path_desc);
        shortPathBtn = findViewById(R.id.Id_short_path_btn);
        leftCheck = findViewById(R.id.Id_short_path_left_check);
        rightCheck = findViewById(R.id.Id_short_path_right_check);

        bottomShadow.setOnClickListener(this);
        openVideoBtn.setOnClickListener(this);
        goldBtn.setOnClickListener(this);
        openVipBtn.setOnClickListener(this);
        shortPathBtn.setOnClickListener(this);
        leftCheck.setOnClickListener(this);
        rightCheck.setOnClickListener(this);
    }

    public void setRefreshCallback(Runnable refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void setListener(UnlockActionListener listener) {
        this.listener = listener;
    }

    public void setOrder(ReadOrder readOrder) {
        // A null order is ignored entirely; a non-null order whose lockInfo is null is stored but
        // changes no views.
        if (readOrder != null) {
            this.readOrder = readOrder;
            final LockInfo lockInfo = readOrder.lockInfo;
            if (lockInfo != null) {
                // An empty price or "0" hides the price line; a price such as "3" is formatted
                // into the price tips string.
                if (TextUtils.isEmpty(lockInfo.bookPrice) || "0".equals(lockInfo.bookPrice)) {
                    lockDesc.setVisibility(GONE);
                } else {
                    lockDesc.setVisibility(VISIBLE);
                    lockDesc.setText(String.format(APP.getString(R.string.lock_order_price_tips), lockInfo.bookPrice));
                }
                videoTitle.setText(lockInfo.getVideoBtnStr());
                videoDesc.setText(lockInfo.getVideoCoinStr());
                // Default video texts are set first; the ad-wall check may overwrite them, at once
                // or later from its reply.
                checkVideoAdWall(lockInfo);

                goldTitle.setText(lockInfo.getCoinBtnStr());
                goldDesc.setText(lockInfo.getAmountStr());

                // With no gold needed the group is hidden and the gold ad-wall check is skipped,
                // so goldAdWallShown keeps whatever value it had.
                if (lockInfo.goldNum <= 0) {
                    goldGroup.setVisibility(GONE);
                } else {
                    goldGroup.setVisibility(VISIBLE);
                    checkGoldAdWall(lockInfo);
                }

                // Indexes 0 and 1 of the recharge list are read below, so at least two entries are
                // required; with three, only the first two get checkboxes.
                if (!Util.isEmpty(lockInfo.mVipOrderList)
                        && !Util.isEmpty(lockInfo.mRechargeTypeList) && lockInfo.mRechargeTypeList.size() >= 2) {
                    shortGroup.setVisibility(VISIBLE);
                    openVipGroup.setVisibility(GONE);

                    // Only the first VIP order is shown; if it is null the group is still visible
                    // but keeps its earlier texts.
                    VipOrderExt vipOrderExt = lockInfo.mVipOrderList.get(0);
                    if (vipOrderExt != null) {
                        shortPathTitle.setText(vipOrderExt.name);
                        shortPathBtn.setText(vipOrderExt.getPriceBtnStr());

                        VipOrderRechargeBean shortVipOrderRechargeBean = lockInfo.mRechargeTypeList.get(0);
                        VipOrderRechargeBean continueVip = lockInfo.mRechargeTypeList.get(1);

                        leftCheck.setText(shortVipOrderRechargeBean.title);
                        setCheckIcon(leftCheck, shortVipOrderRechargeBean.isSelected());
                        rightCheck.setText(continueVip.title);
                        setCheckIcon(rightCheck, continueVip.isSelected());
                        shortPathDesc.setText("到期后" + vipOrderExt.price + "元/" + vipOrderExt.timeUnitTxt + "，自动续费");
                        // The auto-renew line built above is shown only for an order that reports
                        // isContinue.
                        shortPathDesc.setVisibility(vipOrderExt.isContinue() ? VISIBLE : GONE);
                    }
                } else {
                    shortGroup.setVisibility(GONE);
                    openVipGroup.setVisibility(VISIBLE);
                    openVipDesc.setText(lockInfo.getVipSubTitleStr());
                }
            }
        }
    }

    private void checkGoldAdWall(LockInfo lockInfo) {
        // The gold wall is considered only with a config and when the balance is short: amount 30
        // and goldNum 50 asks AdUtil, while amount 50 goes straight to the plain label.
        if (lockInfo != null && !TextUtils.isEmpty(lockInfo.jsonLockGoldAdWallConfig) && lockInfo.amount < lockInfo.goldNum) {
            AdUtil.judgeShowAdWall("GGQGOLDUNLOCK", lockInfo, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... args) {
                    // View updates are posted to the main thread because the reply is not assumed
                    // to arrive on it.
                    IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isAdShow = false;
                            if (bundle != null) {
                                isAdShow = bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            }
                            if (isAdShow) {
                                goldAdWallBundle = bundle;
                                goldAdWallShown = true;
                                goldBtn.setText("赚更多金币");
                            } else {
                                goldAdWallShown = false;
                                goldBtn.setText("用金币解锁");
                            }
                            // Read whether or not the wall is shown; a null bundle yields false.
                            gainRewardByCounts = bundle != null && bundle.getBoolean("param_ad_wall_gain_reward_rules_by_counts", false);
                            if (refreshCallback != null) {
                                refreshCallback.run();
                            }
                        }
                    });
                }
            });
        } else {
            // Resets synchronously and still runs refreshCallback, so the host is notified on both
            // paths.
            goldAdWallShown = false;
            goldBtn.setText("用金币解锁");
            if (refreshCallback != null) {
                refreshCallback.run();
            }
        }
    }

    private void checkVideoAdWall(LockInfo lockInfo) {
        // Only the presence of a wall config decides the query here; unlike gold, no balance test
        // applies.
        if (lockInfo != null && !TextUtils.isEmpty(lockInfo.jsonAdWallConfig)) {
            AdUtil.judgeShowAdWall("VIDEOUNLOCKAND_GGQ", lockInfo, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... args) {
                    IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isAdShow = false;
                            if (bundle != null) {
                                isAdShow = bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            }
                            if (isAdShow) {
                                videoAdWallBundle = bundle;
                                videoAdWallShown = true;
                                openVideoBtn.setText("看资讯解锁");
                                // The title takes the reward count from the reply bundle, and the
                                // price line uses the ad-wall tips resource under the same
                                // empty-or-"0" rule as setOrder.
                                videoTitle.setText(lockInfo.getVideoBtnAdWallStr(AdUtil.getAdWallRewardCount(bundle)));
                                videoDesc.setText(lockInfo.getVideoCoinStr(true));
                                if (TextUtils.isEmpty(lockInfo.bookPrice) || "0".equals(lockInfo.bookPrice)) {
                                    lockDesc.setVisibility(GONE);
                                } else {
                                    lockDesc.setVisibility(VISIBLE);
                                    lockDesc.setText(String.format(APP.getString(R.string.lock_order_price_tips_ad_wall), lockInfo.bookPrice));
                                }
                            } else {
                                // Restores the plain texts and price wording, undoing any ad-wall
                                // texts left from an earlier reply.
                                videoAdWallShown = false;
                                openVideoBtn.setText("看视频解锁");
                                videoTitle.setText(lockInfo.getVideoBtnStr());
                                videoDesc.setText(lockInfo.getVideoCoinStr());
                                if (TextUtils.isEmpty(lockInfo.bookPrice) || "0".equals(lockInfo.bookPrice)) {
                                    lockDesc.setVisibility(GONE);
                                } else {
                                    lockDesc.setVisibility(VISIBLE);
                                    lockDesc.setText(String.format(APP.getString(R.string.lock_order_price_tips), lockInfo.bookPrice));
                                }
                            }
                            if (refreshCallback != null) {
                                refreshCallback.run();
                            }
                        }
                    });
                }
            });
        } else {
            // The no-config path leaves lockDesc as setOrder set it.
            videoAdWallShown = false;
            openVideoBtn.setText("看视频解锁");
            videoTitle.setText(lockInfo.getVideoBtnStr());
            videoDesc.setText(lockInfo.getVideoCoinStr());
            if (refreshCallback != null) {
                refreshCallback.run();
            }
        }
    }

    @Override
    public void onHide(int id) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(UnlockOrderView.java)-->onHide: " + id);
        }
        // Clearing both guards lets the next onExpose report exposure and the gold entrance again.
        exposed = false;
        exposeTracked = false;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A rapid repeat tap is dropped but still tracked; every other path also ends at the
        // tracking call below.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == openVideoBtn) {
            // The ad-wall path needs the flag, the saved bundle, a listener and an order;
            // otherwise it falls back to the plain video unlock, and without a listener or order
            // nothing happens.
            if (videoAdWallShown && videoAdWallBundle != null && listener != null && readOrder != null) {
                listener.clickVideoAdWall(this, readOrder, videoAdWallBundle);
            } else if (listener != null && readOrder != null) {
                listener.clickVideoUnlock(readOrder.lockInfo);
            }
        } else if (v == goldBtn) {
            // Same rule as the video button, applied to the gold wall.
            if (goldAdWallShown && goldAdWallBundle != null && listener != null && readOrder != null) {
                listener.clickGoldAdWall(this, readOrder, goldAdWallBundle);
            } else if (listener != null && readOrder != null) {
                listener.clickGoldUnlock(readOrder.lockInfo);
            }
        } else if (v == openVipBtn) {
            if (listener != null) {
                listener.clickOpenVip();
            }
        } else if (v == shortPathBtn) {
            if (listener != null) {
                listener.clickShortPath();
            }
        } else if (v == leftCheck) {
            if (readOrder != null && readOrder.lockInfo != null) {
                ArrayList<VipOrderRechargeBean> mRechargeTypeList = readOrder.lockInfo.mRechargeTypeList;
                if (mRechargeTypeList != null && mRechargeTypeList.size() >= 2) {
                    VipOrderRechargeBean shortVipOrderRechargeBean = readOrder.lockInfo.mRechargeTypeList.get(0);
                    if (shortVipOrderRechargeBean != null) {
                        // Acts only when index 0 is not already selected, so tapping the checked
                        // box cannot uncheck it. Selections are reset, index 0 gets status 1, both
                        // icons are redrawn, and the listener is told true.
                        if (!shortVipOrderRechargeBean.isSelected()) {
                            readOrder.lockInfo.resetRechargeTypeSelectedStatus();
                            shortVipOrderRechargeBean.setSelectedStatus(1);
                            setCheckIcon(leftCheck, true);
                            setCheckIcon(rightCheck, false);
                            if (listener != null) {
                                listener.onRechargeTypeSelected(true);
                            }
                        }
                    }
                }
            }
        } else if (v == rightCheck) {
            if (readOrder != null && readOrder.lockInfo != null) {
                ArrayList<VipOrderRechargeBean> mRechargeTypeList = readOrder.lockInfo.mRechargeTypeList;
                if (mRechargeTypeList != null && mRechargeTypeList.size() >= 2) {
                    VipOrderRechargeBean continueVip = readOrder.lockInfo.mRechargeTypeList.get(1);
                    if (continueVip != null) {
                        // Mirror of the left checkbox for index 1; the listener is told false.
                        if (!continueVip.isSelected()) {
                            readOrder.lockInfo.resetRechargeTypeSelectedStatus();
                            continueVip.setSelectedStatus(1);
                            setCheckIcon(rightCheck, true);
                            setCheckIcon(leftCheck, false);
                            if (listener != null) {
                                listener.onRechargeTypeSelected(false);
                            }
                        }
                    }
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void updateTheme(String bgColor) {
        // The colour is expected as "#RRGGBB", since inserting "00" after '#' must produce a valid
        // clear version: "#F5F0E6" becomes "#00F5F0E6".
        bgColor = ReadThemeUtil.getBgColor(bgColor);
        int solidColor = Color.parseColor(bgColor);
        int transparentColor = Color.parseColor(bgColor.replace("#", "#00"));
        // BOTTOM_TOP runs from the solid colour at the bottom edge to transparent at the top, so
        // the top shadow fades into the page.
        final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{solidColor, transparentColor});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topShadow.setBackground(gradientDrawable);
        bottomShadow.setBackgroundColor(Color.parseColor(bgColor));
        // A 27dp corner radius in pixels; one drawable instance is shared by all four buttons.
        int radius = Util.dipToPixel2(27);
        if (PluginRely.getEnableNight()) {
            lockIcon.setImageResource(R.drawable.ic_lock_night);
            Drawable btnBgD = Util.getShapeRoundBg(0, 0, radius, 0xFF8F7633);
            openVideoBtn.setBackground(btnBgD);
            goldBtn.setBackground(btnBgD);
            openVipBtn.setBackground(btnBgD);
            shortPathBtn.setBackground(btnBgD);
            lockTitle.setTextColor(0xFF8D8D8D);
            videoTitle.setTextColor(0xFF8D8D8D);
            goldTitle.setTextColor(0xFF8D8D8D);
            openVipTitle.setTextColor(0xFF8D8D8D);
            shortPathTitle.setTextColor(0xFF8D8D8D);
            // The 0x80 alpha draws description texts at about half opacity, in both palettes.
            lockDesc.setTextColor(0x808D8D8D);
            videoDesc.setTextColor(0x808D8D8D);
            goldDesc.setTextColor(0x808D8D8D);
            openVipDesc.setTextColor(0x808D8D8D);
            shortPathDesc.setTextColor(0x808D8D8D);
            leftCheck.setTextColor(0x808D8D8D);
            rightCheck.setTextColor(0x808D8D8D);
        } else {
            lockIcon.setImageResource(R.drawable.ic_lock);
            Drawable btnBgD = Util.getShapeRoundBg(0, 0, radius, 0xFFFFD76E);
            openVideoBtn.setBackground(btnBgD);
            goldBtn.setBackground(btnBgD);
            openVipBtn.setBackground(btnBgD);
            shortPathBtn.setBackground(btnBgD);
            lockTitle.setTextColor(0xFF222222);
            videoTitle.setTextColor(0xFF222222);
            goldTitle.setTextColor(0xFF222222);
            openVipTitle.setTextColor(0xFF222222);
            shortPathTitle.setTextColor(0xFF222222);
            lockDesc.setTextColor(0x80333333);
            videoDesc.setTextColor(0x80333333);
            goldDesc.setTextColor(0x80333333);
            openVipDesc.setTextColor(0x80333333);
            shortPathDesc.setTextColor(0x80333333);
            leftCheck.setTextColor(0x80333333);
            rightCheck.setTextColor(0x80333333);
        }
        // Check icons have separate night and day drawables, so they must be redrawn after a theme
        // change.
        refreshShortPathChecks();
    }

    private void refreshShortPathChecks() {
        // Redraws both checkboxes from model state; a null entry skips only its own checkbox.
        if (readOrder != null && readOrder.lockInfo != null) {
            ArrayList<VipOrderRechargeBean> mRechargeTypeList = readOrder.lockInfo.mRechargeTypeList;
            if (mRechargeTypeList != null && mRechargeTypeList.size() >= 2) {
                VipOrderRechargeBean shortVipOrderRechargeBean = readOrder.lockInfo.mRechargeTypeList.get(0);
                if (shortVipOrderRechargeBean != null) {
                    setCheckIcon(leftCheck, shortVipOrderRechargeBean.isSelected());
                }
                VipOrderRechargeBean continueVip = readOrder.lockInfo.mRechargeTypeList.get(1);
                if (continueVip != null) {
                    setCheckIcon(rightCheck, continueVip.isSelected());
                }
            }
        }
    }

    private void setCheckIcon(TextView textView, boolean isSelected) {
        if (textView == null) {
            return;
        }
        Drawable checkDrawable;
        boolean isNight = PluginRely.getEnableNight();
        if (isNight) {
            checkDrawable = isSelected ? UiUtil.getDrawable(R.drawable.icon_order_selected_night) : UiUtil.getDrawable(R.drawable.icon_order_unselected_night);
        } else {
            checkDrawable = isSelected ? UiUtil.getDrawable(R.drawable.icon_order_selected) : UiUtil.getDrawable(R.drawable.icon_order_unselected);
        }
        // setCompoundDrawables uses the drawable's existing bounds, unlike the intrinsic-bounds
        // variant, so a drawable without bounds shows no icon.
        textView.setCompoundDrawables(checkDrawable, null, null, null);
    }
}
