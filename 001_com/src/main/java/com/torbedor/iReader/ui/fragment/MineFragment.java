/*
 * Builds the personal "mine" page: a header, an account line with a recharge action and a list of
 * entry items, all inside a scroll view. The root view is inflated once and kept, and later
 * onCreateView calls reuse it. Taps and check changes from the items come back to this fragment
 * and are routed to MinePresenter. Public methods update the header, the account text, the
 * descriptions and the red dot. A resumed flag, set in onResume and cleared in onPause, decides
 * whether taps, the guide popup and the header wave take effect. Theme changes reapply the
 * backgrounds and re-theme the items.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.guide.GuidePopup;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MinePresenter;
import com.torbedor.iReader.ui.view.mine.AccountLineView;
import com.torbedor.iReader.ui.view.mine.MineHeadView;
import com.torbedor.iReader.ui.view.WaveDrawable;
import com.torbedor.iReader.ui.view.widget.ItemLineView;

import app.mine.model.UserAccountInfo;

/**
 * One instance serves as click listener, item check listener, header listener and theme listener,
 * so each callback compares the source view against the stored fields.
 */
public class MineFragment extends BaseFragment<MinePresenter> implements View.OnClickListener, ItemLineView.ItemLineListener, MineHeadView.MineHeadListener,
        OnThemeChangedListener {

    /**
     * Non-null means the views were already found and their listeners set; onCreateView reuses it
     * instead of inflating again.
     */
    private View rootView;
    private MineHeadView headView;
    private ScrollView scrollView;
    /**
     * True only between onResume and onPause; it guards taps, the login and avatar callbacks, the
     * guide popup and the wave restart.
     */
    private boolean resumed;
    /**
     * Created lazily the first time the guide is shown, and dismissed in onPause.
     */
    private GuidePopup guideHelper;

    private AccountLineView accountItem;
    private ItemLineView vouchersItem;
    private ItemLineView vipItem;
    private ItemLineView myBooksItem;
    private ItemLineView settingItem;
    private ItemLineView likeItem;
    private ItemLineView nightModeItem;
    private ItemLineView helpItem;
    private ItemLineView satisfactionItem;
    private ItemLineView msgItem;

    /**
     * The presenter is set in the constructor, so it exists before any lifecycle callback or click
     * reaches mPresenter.
     */
    public MineFragment() {
        setPresenter(new MinePresenter(MineFragment.this));
    }

    /**
     * This relies on onCreateView having set the item fields; called earlier, it would throw a
     * NullPointerException.
     */
    private void updateItemsTheme() {
        nightModeItem.onThemeChanged(true);
        vouchersItem.onThemeChanged(true);
        msgItem.onThemeChanged(true);
        vipItem.onThemeChanged(true);
        myBooksItem.onThemeChanged(true);
        settingItem.onThemeChanged(true);
        likeItem.onThemeChanged(true);
        helpItem.onThemeChanged(true);
        accountItem.onThemeChanged(true);
    }

    /**
     * The header gets an animated WaveDrawable tinted with the theme's wave color when the theme's
     * waveAnimate bool is true; otherwise it gets the theme's static header drawable.
     */
    private void applyTheme() {
        rootView.findViewById(R.id.scroll_content).setBackgroundDrawable(ThemeUtil.getContentBackground());

        Drawable bg;
        if (ThemeManager.getInstance().getBoolean(R.bool.waveAnimate)) {
            bg = new WaveDrawable(ThemeManager.getInstance().getColor(R.color.theme_wave_color));
        } else {
            bg = ThemeManager.getInstance().getDrawable(R.drawable.scroll_header_background);
        }
        // On API level 19 and below, the header is switched to a software layer before its
        // background is set.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            ViewCompat.setLayerType(headView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }
        headView.setBackgroundDrawable(bg);
    }

    private void showGuide() {
        if (GuideConfig.shouldShowGuide("guide11", 1002)) {
            // The work is posted to accountItem so that it runs after layout, when the window
            // position and measured height are valid. For example, an item at window y=400 with a
            // status bar of 50 and a height of 120 gives an anchor y of 400 − 50 + 60 = 410.
            accountItem.post(new Runnable() {
                @Override
                public void run() {
                    // Point at the vertical center of the account item, relative to the content below the status bar
                    int[] location = new int[2];
                    accountItem.getLocationInWindow(location);
                    location[1] -= Util.getStatusBarHeight();
                    location[1] += accountItem.getMeasuredHeight() / 2;

                    // If the page was paused before the posted work ran, the popup is not shown
                    // and "guide11" is written as true instead.
                    if (!resumed) {
                        SPHelperTemp.getInstance().setBoolean("guide11", true);
                        return;
                    }
                    if (guideHelper == null) {
                        guideHelper = new GuidePopup();
                    }
                    guideHelper.show(getActivity(), getView(), location, "guide11");
                }
            });
        }
    }

    private void resetHeadWave() {
        // Only a WaveDrawable is restarted; the static header drawable needs nothing.
        if (headView.getBackground() != null && headView.getBackground() instanceof WaveDrawable) {
            ((WaveDrawable) headView.getBackground()).start();
        }
    }

    private void setRechargeEntry(String text) {
        // Each call sets a new click listener. A tap logs an event with page_type "mine" and
        // cli_res_type "recharge", then asks the presenter to open recharge, with the auto-track
        // call last.
        accountItem.setData(text, "充值", new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("page_type", "mine");
                map.put("cli_res_type", "recharge");
                PluginRely.clickEvent(map, true, null);

                mPresenter.openRecharge();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setMsgRedDot(boolean show) {
        msgItem.setRedDot(show);
    }

    public void setHeadCount(int time) {
        headView.setTodayTime(time);
    }

    /**
     * Unlike resetAccountInfo, this switches the header to its not-logged-in state and also clears
     * the message red dot.
     */
    public void showLoggedOut() {
        headView.showNotLogin();

        setRechargeEntry("");
        vipItem.setDesc("");
        vouchersItem.setDesc(getString(R.string.mine_desc_vouchers));
        msgItem.setRedDot(false);
    }

    public void showAccountInfo(UserAccountInfo info) {
        headView.bindUser(info.userInfo);
        // The text joins the balance and the voucher count; for example, a balance of 30 and 2
        // vouchers give "30阅饼/2代金券".
        setRechargeEntry(info.account.balance + "阅饼/" + info.account.voucher + "代金券");
        vipItem.setDesc(info.vip.expireTime);
        vouchersItem.setDesc("");
    }

    public void refreshHead() {
        // The avatar frame refresh is deferred through the base fragment's handler instead of
        // running in the caller's call stack.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                headView.refreshAvatarFrame();
            }
        });
    }

    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onLevelClick() {
        mPresenter.openServiceCenter();
    }

    @Override
    public void login() {
        // Header callbacks are ignored while the page is not resumed.
        if (!resumed) {
            return;
        }
        mPresenter.openAccountCenter();
    }

    @Override
    public void onAvatarClick() {
        if (!resumed) {
            return;
        }
        mPresenter.openPersonalPage();
    }

    @Override
    public void onCheckedChanged(View itemLineView, boolean isChecked) {
        // Only the night-mode item reacts to check changes; the presenter receives the new state
        // directly.
        if (itemLineView == nightModeItem) {
            mPresenter.setNightMode(isChecked);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both early exits still call the auto-track hook, so every tap is tracked even when it is
        // ignored. The quick-click check drops taps that come within 200 ms of the last one.
        if (!resumed) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (Util.inQuickClick(200L)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v == msgItem) {
            mPresenter.openMessageCenter();
            // The red dot is cleared here, right after the message center is opened.
            msgItem.clearRedDot();
        } else if (v == accountItem) {
            mPresenter.openPropertyPage();
        } else if (v == vouchersItem) {
            mPresenter.openGift();
        } else if (v == vipItem) {
            mPresenter.openVip();
        } else if (v == myBooksItem) {
            mPresenter.openCloudPage();
        } else if (v == settingItem) {
            mPresenter.openSettings();
        } else if (v == likeItem) {
            mPresenter.openPreferenceSettings();
        } else if (v == nightModeItem) {
            // A tap on the night-mode row asks the presenter to toggle the mode, while a change
            // from its switch goes through onCheckedChanged with an explicit value.
            mPresenter.toggleNightMode();
        } else if (v == helpItem) {
            mPresenter.openFeedback();
        } else if (v == satisfactionItem) {
            mPresenter.openSatisfaction();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is captured before inflation, so the status-bar padding below is added only for the
        // first view and not again when the cached view is reused.
        boolean firstCreate = rootView == null;
        if (rootView == null) {
            // Inflated against the container with attachToRoot false; the fragment framework
            // attaches the returned view.
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            scrollView = rootView.findViewById(R.id.scrollView);

            msgItem = rootView.findViewById(R.id.me_list_item_msg);
            accountItem = rootView.findViewById(R.id.me_list_item_account);
            vouchersItem = rootView.findViewById(R.id.me_list_item_vouchers);
            vipItem = rootView.findViewById(R.id.me_list_item_vip);
            myBooksItem = rootView.findViewById(R.id.me_list_item_mybooks);
            settingItem = rootView.findViewById(R.id.me_list_item_setting);
            likeItem = rootView.findViewById(R.id.me_list_item_like);
            nightModeItem = rootView.findViewById(R.id.me_list_item__nightmode);
            helpItem = rootView.findViewById(R.id.me_list_item_help);
            headView = rootView.findViewById(R.id.me_head_view);
            satisfactionItem = rootView.findViewById(R.id.mine_satisfaction);

            msgItem.setListener(this);
            accountItem.setOnClickListener(this);
            vouchersItem.setListener(this);
            vipItem.setListener(this);
            myBooksItem.setListener(this);
            settingItem.setListener(this);
            likeItem.setListener(this);
            nightModeItem.setListener(this);
            helpItem.setListener(this);
            satisfactionItem.setListener(this);
            headView.setListener(this);

            ((ViewGroup) rootView.findViewById(R.id.scroll_content)).setClipToPadding(true);
        }

        // This runs only when the root view is first inflated, so status-bar padding is added
        // once and not again when the cached root view is reused.
        if (firstCreate && ((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            // The status-bar height is added to whatever top padding the layout already set.
            scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop() + Util.getStatusBarHeight(),
                    scrollView.getPaddingRight(), scrollView.getPaddingBottom());
        }
        // The theme is reapplied on every call, including when the cached view is reused.
        applyTheme();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // headView is still null if no view was ever created, hence the check.
        if (headView != null) {
            headView.hidePlayEntries();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared first, so a pending guide runnable records the key instead of
        // showing, and any popup already shown is dismissed.
        resumed = false;
        if (guideHelper != null) {
            guideHelper.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wave restarts on every resume; resumed is set before showGuide so that the posted
        // runnable can show the popup.
        resetHeadWave();
        resumed = true;
        showGuide();
    }

    @Override
    public void onThemeChanged(boolean isNightModel) {
        super.onThemeChanged(isNightModel);
        headView.refreshTextColor();
        applyTheme();
        updateItemsTheme();
        // While paused, the wave is not restarted here; onResume restarts it later.
        if (resumed) {
            resetHeadWave();
        }
    }

    /**
     * Clears the header stats and the account, VIP and voucher texts, but leaves the red dot and
     * the header's login state as they are.
     */
    public void resetAccountInfo() {
        headView.resetStats();
        setRechargeEntry("");
        vipItem.setDesc("");
        vouchersItem.setDesc(getString(R.string.mine_desc_vouchers));
    }

    public void startHeadAnimation() {
        headView.showLogin();
    }

    public void setNightModeState(boolean enabled, boolean animated) {
        // The animated flag is passed through to the switch, so callers choose whether the change
        // animates.
        nightModeItem.setChecked(enabled, animated);
    }
}
