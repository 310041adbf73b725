/*
 * Runs the "mine" tab: the account header, reading stats, the message red dot, night mode and
 * links to account-related pages. onCreate captures the activity, creates both loaders and
 * registers the account and avatar callbacks, and refreshUserInfo depends on those loaders.
 * refreshUserInfo runs from onViewCreated, onResume, account changes and handler message 910030,
 * and it starts both loaders. Their callbacks update the view on the main thread. statsCallback
 * also stores the fetched stats in userStats, which later supplies the recharge, VIP and gift URLs
 * and the personal-page figures. onDestroy removes the avatar listener and the account callback.
 */
package com.torbedor.iReader.ui.presenter;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.UserInfoLoadListener;
import com.torbedor.iReader.account.UserInfoLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.SettingsLauncher;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.MessageCountManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.uploadicon.AvatarInfo;
import com.torbedor.iReader.uploadicon.MineRequestManager;

import java.util.Map;

import app.mine.MineDataFetcher;
import app.mine.MineUrls;
import app.mine.model.UserAccountInfo;

public class MinePresenter extends FragmentPresenter<MineFragment> {
    private static final String TAG = "MinePresenter";
    /**
     * Null until onCreate runs, so the open* methods and runAfterLogin depend on onCreate having
     * been called.
     */
    private Activity activity;
    private MineDataFetcher readingTimeLoader;
    private UserInfoLoader accountInfoLoader;
    private ConfigChanger configChanger;

    /**
     * Saved under "me_red_point" and then cleared the first time the message center opens.
     */
    private String redPointValue;
    /**
     * Starts empty, so the first logged-in refresh resets the account info unless the account name
     * is itself empty.
     */
    private String userName = "";
    /**
     * Holds a default object until the first fetch succeeds, after which statsCallback replaces
     * it.
     */
    private UserAccountInfo userStats = new UserAccountInfo();
    /**
     * Only a successful user-info load has an effect, replaying the head animation on the main
     * thread; failures are ignored.
     */
    private UserInfoLoadListener accountRefreshCallback = new UserInfoLoadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(boolean success, Bundle data) {
            if (success) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().startHeadAnimation();
                    }
                });
            }
        }
    };
    private MineDataFetcher.FetchCallback statsCallback = new MineDataFetcher.FetchCallback() {
        @Override
        public void onSuccess(final UserAccountInfo stats) {
            // Stored before posting, so the runnable and the later open* calls read the newest
            // stats.
            userStats = stats;
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) {
                        return;
                    }
                    getView().showAccountInfo(userStats);
                }
            });
        }

        @Override
        public void onFail(Exception e) {
            if (!isViewAttached()) {
                return;
            }
            if (e instanceof JSONCodeException) {
                if (((JSONCodeException) e).mCode == 50000) {
                    Account.getInstance().clearLoginState();
                    APP.showToast("账号已下线，请重新登录");
                } else {
                    APP.showToast(e.getMessage());
                }
            } else if (e instanceof NetworkErrorException) {
                APP.showToast("您的网络状态不好");
            }
        }
    };
    private IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String state, String desc) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String state, String desc) {
            if (!isViewAttached()) {
                return false;
            }
            refreshUserInfo();
            return false;
        }
    };

    public MinePresenter(MineFragment view) {
        super(view);
    }

    /**
     * Runs r at once if isKenAvailable reports true; otherwise AccountHelper.loginAndRun receives
     * r with the activity.
     */
    private void runAfterLogin(final Runnable r) {
        if (Account.getInstance().isKenAvailable()) {
            r.run();
        } else {
            AccountHelper.loginAndRun(activity, r);
        }
    }

    private void openUrlAfterLogin(final String url) {
        runAfterLogin(new Runnable() {
            @Override
            public void run() {
                PageRouter.startPage(activity, URL.appendURLParamNoSign(url), null);
            }
        });
    }

    public void updateNightModeView() {
        if (isViewAttached()) {
            getView().setNightModeState(ConfigMgr.getInstance().getGeneralConfig().mEnableNight, false);
        }
    }

    /**
     * The whole refresh is posted to the main thread. A logged-out account shows the logged-out
     * state and starts neither loader. Otherwise a changed user name resets the old figures before
     * both loaders start.
     */
    public void refreshUserInfo() {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                if (!Account.getInstance().isKenAvailable()) {
                    getView().showLoggedOut();
                    return;
                }
                if (!userName.equals(Account.getInstance().getUserName())) {
                    getView().resetAccountInfo();
                }
                userName = Account.getInstance().getUserName();
                getView().startHeadAnimation();
                // Integer division by 60, so a reading time of 150 gives a head count of 2.
                getView().setHeadCount(Util.getTodayReadingTime() / 60);
                accountInfoLoader.requestUserInfo();
                readingTimeLoader.fetch();
            }
        });
    }

    public void refreshMessageCount() {
        if (isViewAttached()) {
            getView().setMsgRedDot(MessageCountManager.getInstance().getUnreadCount() > 0);
        }
    }

    public void toggleNightMode() {
        // Inverts the current general-config flag. Unlike updateNightModeView, the view update
        // here passes true as its second argument.
        boolean nightMode = !ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        setNightMode(nightMode);
        getView().setNightModeState(nightMode, true);
        BEvent.event("msg_night");
    }

    public void setNightMode(boolean enable) {
        // Created on first use and then kept for later toggles.
        if (configChanger == null) {
            configChanger = new ConfigChanger();
        }
        configChanger.enableNightMode(enable, false);
        Message msg = getView().getHandler().obtainMessage();
        // Tells the fragment's handler about the change, with the new state boxed in obj.
        msg.what = 910029;
        msg.obj = enable;
        getView().getHandler().sendMessage(msg);
        ArrayMap<String, String> infoProperties = new ArrayMap<>();
        // "tg" is "0" when night mode is turned on and "1" when it is turned off.
        infoProperties.put("tg", enable ? "0" : "1");
        BEvent.event("msg_night", infoProperties);

        Map<String, String> properties = new ArrayMap<>();
        properties.put("bar", "my");
        properties.put("page_type", "mine");
        properties.put("cli_res_type", "switch_day_and_night");
        // Read from the read config after enableNightMode has already run above.
        properties.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
        BEvent.clickEvent(properties, true, null);
    }

    public void openPropertyPage() {
        String url = Util.pinUrlParam(MineUrls.ASSETS_URL, "pk=CLI_MyProperty&pca=mine");
        openUrlAfterLogin(url);
    }

    public void openCloudPage() {
        runAfterLogin(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("pos", "1");
                BEvent.event("sd04", map);

                PageRouter.startPage(activity, PageRouter.buildPageUrl("CloudFragment"), null);
            }
        });
    }

    public void openPersonalPage() {
        runAfterLogin(new Runnable() {
            @Override
            public void run() {
                BEvent.event("homepage");
                Bundle bundle = new Bundle();
                AvatarInfo avatarInfo = MineRequestManager.getInstance().getAvatarInfo();
                bundle.putString("userName", Account.getInstance().getUserName());
                bundle.putString("userIcon", Account.getInstance().getAvatar());
                bundle.putString("avatarFrame", avatarInfo == null ? "" : avatarInfo.frameUrl);
                bundle.putLong("todayTime", userStats.userInfo.read_today_minute); // minutes
                bundle.putLong("totalTime", userStats.userInfo.total_read_hour); // hours
                // This opens from the fragment's own activity rather than the cached activity
                // field.
                PageRouter.startPage(mView.getActivity(), "plugin://pluginwebdiff_bookdetail/PersonalFragment", bundle);
            }
        });
    }

    public void openFeedback() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("set", "2");
        BEvent.event("mu0801", map);
        String url = Util.pinUrlParam(URL.URL_HELPER_CENTER, "pk=CLI_myFeedback&pca=mine");
        Intent it = new Intent(activity, ActivityWeb.class);
        it.putExtra("url", url);
        it.putExtra("hideRightIcon", true);
        activity.startActivity(it);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public void openServiceCenter() {
        PageRouter.startPage(activity, MineUrls.POINTS_GRADING_URL, null);
    }

    /**
     * Requires login. It queues message 910031 and then zeroes the unread count, so when
     * handleMessage handles 910031, refreshMessageCount reads 0 and clears the dot.
     */
    public void openMessageCenter() {
        runAfterLogin(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                Message msg = getView().getHandler().obtainMessage();
                msg.what = 910031;
                getView().getHandler().sendMessage(msg);

                MessageCountManager.getInstance().setUnreadCount(0);

                BEvent.event("msg_center");
                PageRouter.startPage(mView.getActivity(), PageRouter.buildPageUrl("MessageFragment"), null);

                // The pending red-point value is written once and then dropped, so a later visit
                // does not write it again.
                if (!TextUtils.isEmpty(redPointValue)) {
                    SPHelper.getInstance().setString("me_red_point", redPointValue);
                    redPointValue = null;
                }
            }
        });
    }

    public void openPreferenceSettings() {
        String url = Util.pinUrlParam(MineUrls.PREFER_URL, "pk=CLI_prefer_set&pca=mine");
        PageRouter.startPage(activity, url, null);
    }

    public void openRecharge() {
        // Unlike openGift, this runs with no login check and uses whatever recharge URL userStats
        // holds at the moment.
        String url = Util.pinUrlParam(URL.appendURLParamNoSign(userStats.account.getRechargeUrl()), "pk=CLI_recharge&pca=mine");
        PageRouter.startPage(activity, url, null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 910031:
                // the message is also passed on to the base handler
                refreshMessageCount();
                return super.handleMessage(msg);
            case 910030:
                if (!isViewAttached()) {
                    return false;
                }
                getView().scrollToTop();
                refreshUserInfo();
                Map<String, String> properties = new ArrayMap<>();
                properties.put("page_type", "tab_bar");
                properties.put("cli_res_type", "fn_tab");
                properties.put("cli_res_id", "3");
                properties.put("act_type", "top");
                BEvent.clickEvent(properties, true, null);
                break;
            default:
                return super.handleMessage(msg);
        }
        return true;
    }

    public void openSatisfaction() {
        String url = URL.appendURLParamNoSign(URL.URL_SATISFATION);
        PageRouter.startPage(activity, url, null);
    }

    public void openSettings() {
        BEvent.event("mu05");
        SettingsLauncher.launch(activity);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public void openVip() {
        String url = Util.pinUrlParam(URL.appendURLParamNoSign(userStats.vip.getUrl()), "pk=CLI_my_vip&pca=mine");
        PageRouter.startPage(activity, url, null);
    }

    public void openGift() {
        // Unlike openVip, the gift URL gets no appendURLParamNoSign call here, though
        // openUrlAfterLogin applies it when the page opens.
        String url = Util.pinUrlParam(userStats.voucher.getUrl(), "pk=CLI_my_gift&pca=mine");
        openUrlAfterLogin(url);
    }

    public void openAccountCenter() {
        AccountHelper.startAccountCenter(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must stay first, because runAfterLogin and the open* methods read the activity
        // field.
        activity = getView().getActivity();
        readingTimeLoader = new MineDataFetcher(statsCallback);
        accountInfoLoader = new UserInfoLoader();
        accountInfoLoader.setListener(accountRefreshCallback);
        Account.getInstance().addCallback(accountChangeCallback);
        // The listener is set on a shared singleton, so onDestroy resets it to null.
        MineRequestManager.getInstance().setRequestListener(new MineRely.IRequestListener() {
            @Override
            public void onLoadComplete() {
                mView.refreshHead();
            }
        });
    }

    @Override
    public void onDestroy() {
        MineRequestManager.getInstance().setRequestListener(null);
        Account.getInstance().removeCallback(accountChangeCallback);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Each resume re-reads the account and night mode and refreshes the dot from the cached
        // count. It then asks for a new unread count and uploads tasks.
        refreshUserInfo();
        updateNightModeView();
        refreshMessageCount();
        MessageCountManager.getInstance().requestUnreadCount();
        TaskMgr.getInstance().uploadTasks();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the header as soon as the view exists, before the first onResume.
        refreshUserInfo();
    }
}
