/*
 * Runs the text-to-speech listening page. It builds a full-screen layout in code: a cover-tinted
 * column holds a title bar with task and coin progress widgets, and a RecyclerView whose rows come
 * from the adapter's HolderBean list. Row 0 is a VoicePlay header and row 1 a ControlBean with the
 * player controls; recommendation and feed-ad rows are added later by holder type.
 * TTSPlayerPresenter pushes state in through BindFunData callbacks, and each callback rewrites a
 * field on one of these rows and then refreshes that row with a string payload. Clicks come back
 * through the listener interfaces and are forwarded to the presenter, and bottom sheets offer
 * speed, timer, voice, catalog and unlock choices. A static reference keeps one live page, and
 * finish() or replacement by a newer page releases the timers, dialogs and callbacks.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment;

import app.ads.TtsTimeDialogManager;
import app.privilege.PrivilegeSwitch;
import app.privilege.TtsFreeDurationManager;
import app.privilege.VipTagLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reading.net.RewardVideoReporter;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.AudioReadManager;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.TTSManager;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.adapter.PlayerRecyclerAdapter;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSSelectBean;
import com.torbedor.iReader.read.TtsNew.bean.TabBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.TtsNew.holder.ChannelCardHolderNew;
import com.torbedor.iReader.read.TtsNew.holder.PlayerHeaderHolder;
import com.torbedor.iReader.read.TtsNew.listener.AudioReadTimeoutListener;
import com.torbedor.iReader.read.TtsNew.listener.OnPlayControlClickedListener;
import com.torbedor.iReader.read.TtsNew.listener.OnStopTrackingThumbListener;
import com.torbedor.iReader.read.TtsNew.ui.view.CoverBitmapDrawable;
import com.torbedor.iReader.read.TtsNew.ui.view.SoundBottomUnlockView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSSelectView;
import com.torbedor.iReader.read.TtsNew.utils.BindFunData;
import com.torbedor.iReader.read.TtsNew.utils.BottomSheetDialogUtils;
import com.torbedor.iReader.read.TtsNew.utils.DataUtils;
import com.torbedor.iReader.read.TtsNew.utils.TTSCanPlayListManager;
import com.torbedor.iReader.read.TtsNew.utils.TTSMenuManager;
import com.torbedor.iReader.read.TtsNew.utils.TTSVoiceSelect;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.task.gold.task.BookBrowserITimingProgress;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.listen.ListenTaskProgressManager;
import com.torbedor.iReader.task.listener.IReadTaskProgress;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Player screen that also acts as the control-row listener, the timer picker listener, the
 * coin-timing progress listener and a read-task manager. The read-task calls are forwarded to
 * whichever manager initReadTaskLayout created.
 */
public class TTSPlayerFragment extends BaseFragment<TTSPlayerPresenter> implements OnPlayControlClickedListener, OnStopTrackingThumbListener, TTSSelectView.OnTimingSelectedListener, BookBrowserITimingProgress, IReadTaskProgressManager {
    private RelativeLayout mRootView;
    private LinearLayout mTopContainer;
    private CoverBitmapDrawable mBgDrawable;
    private PlayerRecyclerAdapter playerInfoAdapter;
    private TextView mSeekBarIndicator;
    private RecyclerView mRecyclerView;

    /**
     * Speed picker, rebuilt on every open by checkSpeedView; the previous instance is released
     * first.
     */
    private TTSSelectView mSpeedView;
    /**
     * Timer picker, built once by checkTimingView and kept until beforeFinishReleaseResource
     * clears it.
     */
    private TTSSelectView mTimingView;
    /**
     * Voice picker, created anew by openVoiceMenu each time the sheet opens. refreshCurtVoice and
     * refreshWindowVoiceStatus update it only while a bottom sheet is showing.
     */
    private TTSVoiceSelect mWinTTsVoice;
    /**
     * Holds the catalog tab shown by onMenuClick; it is set up in initCanPlayView.
     */
    private TTSCanPlayListManager mTtsCanPlayListManager;
    /**
     * Set once a download reward video has been fully watched, and read when the video is
     * dismissed to decide whether to start downloading. A dialog action of 2 clears it.
     */
    private boolean needAutoStartDown = false;
    /**
     * Chapter menu controller, created lazily by initData when the presenter first delivers a
     * chapter list. It stays null until then, so every caller checks for null.
     */
    public TTSMenuManager mTtsMenuManager;
    /**
     * Coin progress badge in the title bar. It is added to the title bar only if it exists when
     * initTitleBar runs, and it starts invisible.
     */
    private ReadGoldProgressLayout mGoldLayout;
    /**
     * Either a ListenTaskProgressManager or a ReadTaskProgressManager, picked by the A/B flag in
     * initReadTaskLayout. The forwarding methods cast it to IReadTaskProgressManager.
     */
    private IReadTaskProgress mReadTaskProgressManager;

    public static final String TAG = "TTS_PlayerPage";
    /**
     * The single live player page. onCreate finishes any earlier instance, and finish() clears
     * this only when it still points to the finishing page.
     */
    public static TTSPlayerFragment sPlayerFragment;
    /**
     * Last status passed to bindPlayStatus. setPlayStatus treats 1 and 3 as playing and 0 and 4 as
     * paused; isListenPause tests for 0 or 4.
     */
    private int mCurPlayStatus = 0;
    /**
     * Ensures the coin badge is made visible only once, whichever of onStartTiming or the first
     * progress callback comes first.
     */
    private boolean hasDoShowProgress;
    /**
     * Fetches the tag text for the open-VIP button of the bottom unlock view. It is reused across
     * dialog openings, cancelled on dismiss and nulled on release.
     */
    private VipTagLoader mOpenVipTagFetcher;

    /**
     * Reports completed reward videos; created on first use by either the unlock flow or the
     * download flow.
     */
    private RewardVideoReporter mReportFether;

    /**
     * Shows the reward-video dialog that gates chapter downloads and supplies how many chapters to
     * download.
     */
    private TtsTimeDialogManager mRewardVDialogManager = new TtsTimeDialogManager();
    /**
     * Bottom unlock sheet, present only while that sheet is open; its dismiss listener releases it
     * and sets it back to null.
     */
    private SoundBottomUnlockView mBottomTimerLayout;

    /**
     * Marks the download as cancelled before refreshing, so invalidateDownloadStatus writes the
     * default "下载" text and clears the downloaded flag whatever text it is given.
     */
    public void cancelDownload() {
        mIsCancelDownload = true;
        invalidateDownloadStatus("下载", false);
    }

    /**
     * While true, every invalidateDownloadStatus call shows the default download state.
     * dealDownloadRunnable resets it when a new download starts.
     */
    public boolean mIsCancelDownload;

    /**
     * Handles the three buttons of the bottom unlock sheet: close, open VIP and watch a video for
     * extra free listening time. Each one first dismisses the sheet if it is showing.
     */
    private SoundBottomUnlockView.IUnlockClickListener unlockClickListener = new SoundBottomUnlockView.IUnlockClickListener() {
        @Override
        public void clickCancel() {
            if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                BottomSheetDialogUtils.instance().dismissDialog();
            }
        }

        @Override
        public void clickOpenVip() {
            // 底部弹窗开通会员解锁时长
            Bundle bundle = new Bundle();
            bundle.putString("event_source_detail", "vip_tts_lock");
            if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                BottomSheetDialogUtils.instance().dismissDialog();
            }
            TtsFreeDurationManager.getInstance().openUnlockPage(0, false, -1, bundle);
            eventUnlockTimeDialog("click_Window", "开通会员");
        }

        @Override
        public void clickWatchVideo(boolean isIdeaReady) {
            // 底部弹窗观看视频解锁免费时长
            if (!isIdeaReady) {
                APP.showToast("视频准备中，请稍后再来～～");
                return;
            }
            eventUnlockTimeDialog("click_Window", "看视频解锁时长");
            if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
                BottomSheetDialogUtils.instance().dismissDialog();
            }
            // 看视频前关闭贴片广告
            forceClosePatchAd();
            // The ad callback can fire several times. The reward reply is stored first, and all
            // follow-up work waits for the dismiss reply, so nothing happens if the video closes
            // without a reward. For example, a reward reply with reward_video_result true followed
            // by a dismiss stores the watch time, reports the reward and refreshes the unlock UI.
            AudioRecoverUtils.showUnlockTimeTacVideo("VIDEOFREE", "VIDEOUNLOCKTIME", 20, new Callback() {
                private Bundle rewardBundle;

                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (bundle == null) return;

                    String replyType = bundle.getString("video_callback_type", "");
                    if (TextUtils.isEmpty(replyType)) {
                        LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
                        return;
                    }

                    if (replyType.equalsIgnoreCase("param_video_callback_reward")) {
                        // Keeps a copy of the reward reply so the later dismiss branch can read
                        // the result, the repeat flag and the setting id.
                        rewardBundle = new Bundle(bundle);
                    } else if (replyType.equalsIgnoreCase("param_video_callback_dismiss")) {
                        // 资源位关闭后做流程业务
                        MineRely.setPlayRewardVideo(false);
                        boolean isCompleted = false;
                        if (rewardBundle != null) {
                            // All three values fall back to their defaults when no reward reply
                            // came before the dismiss: false, false and an empty id.
                            isCompleted = rewardBundle.getBoolean("reward_video_result");
                        }
                        boolean rewardAgain = false;
                        if (rewardBundle != null) {
                            rewardAgain = rewardBundle.getBoolean("param_reward_again");
                        }
                        String settingId = "";
                        if (rewardBundle != null) {
                            settingId = rewardBundle.getString("param_video_setting_id");
                        }
                        if (isCompleted) {
                            if (mReportFether == null)
                                mReportFether = new RewardVideoReporter();
                            // Stores the time of this unlock, preferring server time over the
                            // phone clock, under the key of the latest video-unlock watch.
                            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", Util.getServerTimeOrPhoneTime());
                            mReportFether.reportRewardVideo(settingId, "VIDEOUNLOCKTIME", rewardAgain, null);
                            // The dismiss callback is not guaranteed to be on the main thread, so
                            // the view work is posted to the UI thread.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AudioRecoverUtils.setCanShowRemindGetTTSDurationTip(true);
                                    // Outside both A/B groups the bottom unlock sheet is shown
                                    // again with its video button marked not ready. Inside either
                                    // group only the header's unlock button is refreshed.
                                    if (!ABTestUtil.isTtsGroupBt2OrBt3() && !ABTestUtil.isActiveKeyBt1()) {
                                        showUnlockBottomView(false);
                                    } else {
                                        updateVideoBtnUnLockUi();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    };
    private boolean needRegainPlay;

    /**
     * Both hooks return false. Only the after-change hook does work, handing the old and new user
     * names to onAccountChange.
     */
    private final IAccountChangeCallback mAccountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onAfterAccountChange(String lastUserName, String curUserName) {
            onAccountChange(lastUserName, curUserName);
            return false;
        }

        @Override
        public boolean onBeforeAccountChange(String lastUserName, String curUserName) {
            return false;
        }
    };

    /**
     * Sets the shelf flag on the header row (row 0) and refreshes the matching row. It does
     * nothing until the header data has filled the list.
     */
    public void updateShelfStatus(boolean inShelf) {
        if (playerInfoAdapter == null || playerInfoAdapter.getData() == null || playerInfoAdapter.getData().isEmpty()) {
            return;
        }
        ((TTSPlayPage.VoicePlay) playerInfoAdapter.getData().get(0)).isInBookShelf = inShelf;
        updateAddShelfStatus();
    }

    /**
     * Under the A/B flag the shelf state is drawn by the control row, otherwise by the header row.
     * Each path sends its own payload so only that part of the row is rebound.
     */
    public void updateAddShelfStatus() {
        LOG.E("ttsdebug", "updateAddShelfStatus ........ 发送刷新消息 ！！");
        if (ABTestUtil.isActiveKeyBt1()) {
            notifyControlByType("updateControllerAdd2Shelf");
        }
        else  {
            notifyPlayInfoChanged("updatePlayerAdd2Shelf");
        }

    }

    /**
     * Adds the book to the shelf once. Which row holds the flag depends on the A/B flag: row 1 as
     * a ControlBean, or row 0 as a VoicePlay. The flag is set only when the presenter reports a
     * successful add, and only the A/B path shows toasts. isClick only decides whether a click
     * event is logged.
     */
    public void addBookShelf(boolean isClick) {
        if (mPresenter == null) return;
        if (playerInfoAdapter == null || playerInfoAdapter.getData() == null || playerInfoAdapter.getData().isEmpty()) {
            return;
        }
        if (isClick) {
            mPresenter.onClickEvent("加入书架");
        }
        if (ABTestUtil.isActiveKeyBt1()) {
            // In this branch an already shelved book gives an "already on shelf" toast and no
            // second add.
            if (((TTSPlayPage.ControlBean) playerInfoAdapter.getData().get(1)).isInBookShelf) {
                PluginRely.showToast("此书籍已加入书架");
                return;
            }
            if (mPresenter.add2Bookshelf()) {
                ((TTSPlayPage.ControlBean) playerInfoAdapter.getData().get(1)).isInBookShelf = true;
                updateAddShelfStatus();
                PluginRely.showToast("已加入书架");
            }
        } else {
            if (((TTSPlayPage.VoicePlay) playerInfoAdapter.getData().get(0)).isInBookShelf) {
                return;
            }
            if (mPresenter.add2Bookshelf()) {
                ((TTSPlayPage.VoicePlay) playerInfoAdapter.getData().get(0)).isInBookShelf = true;
                updateAddShelfStatus();
            }
        }
    }

    /**
     * Returns false when there is no presenter; otherwise the presenter decides whether user
     * actions are currently blocked.
     */
    @Override
    public boolean isNeedInterruptUserAction() {
        if (mPresenter != null) {
            return mPresenter.isNeedInterruptUserAction();
        }
        return false;
    }

    /**
     * Row callback; passes true to the presenter's shelf add.
     */
    @Override
    public void onAddBookShelf() {
        mPresenter.addToBookShelf(true);
    }

    @Override
    public void onBuyClick() {
        mPresenter.onBuyClick();
    }

    /**
     * The dialog is built and shown on the main thread, so callers may be on any thread. The
     * super-VIP flag picks the title and body strings, and a footer event of 11 starts the pack
     * order.
     */
    public void showVipDialog(boolean isSuperVip, int vBuy, int isVipBook) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogController controller = ((ActivityBase) TTSPlayerFragment.this.getActivity()).getAlertDialogController();
                ViewGroup v = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.alert_vip_buy, null);
                Util.applyAlertDialogCenterMargin(v);
                TextView tv = (TextView) v.findViewById(R.id.alert_vip_buy);
                controller.setListenerResult(new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int which, Object tag) {
                        if (which == 11) {
                            // Bitwise AND of the two flags: vBuy 1 and isVipBook 1 give 1, while
                            // either one at 0 gives 0.
                            onPackOrder(vBuy & isVipBook);
                        }
                    }
                });
                tv.setText(TTSPlayerFragment.this.getString(isSuperVip ? R.string.super_vip_buy_tip : R.string.vip_buy_tip));
                controller.showDialog(TTSPlayerFragment.this.getActivity(), v, TTSPlayerFragment.this.getString(isSuperVip ? R.string.super_vip_buy_title : R.string.vip_buy_title), TTSPlayerFragment.this.getString(R.string.cancel), TTSPlayerFragment.this.getString(R.string.vip_buy_yes), true);
            }
        });
    }

    /**
     * 无超市免费权益
     *
     * @param vBuy
     */
    public void onPackOrder(int vBuy) {
        // Pack order without the free privilege, so type-24 books use the client_bkOrder key.
        onPackOrder(vBuy, false);
    }

    /**
     * @param vbuy
     * @param hasSuperFreePrivilege 是否有超市免费权益
     */
    public void onPackOrder(int vbuy, boolean hasSuperFreePrivilege) {

        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        if (mPresenter == null || mPresenter.mBook == null || mPresenter.mBook.getBookItem() == null) {
            return;
        }

        int cid = 0;
        int bid = 0;
        String url = "";
        Intent i = new Intent(getActivity(), ActivityFee.class);
        i.putExtra("start_from", 1);
        bid = (mPresenter.mBook).getBookProperty().getBookId();

        // For books of any type except 24, the starting chapter is the first one after the current
        // position that is both missing in the core and absent on disk.
        if (mPresenter.mBook.getBookItem().mType != 24) {
            // The core chapter index is 0-based, and adding 1 makes cid point at the chapter after
            // the current one.
            cid = core.getPositionChapIndex(mPresenter.mCore.getPosition());
            cid += 1;
            String saveDir = PATH.getChapDir();
            File f = new File(saveDir);
            // Without the chapter directory the downloaded-file checks below cannot work, so the
            // order is abandoned with a failure toast.
            if (!f.exists()) {
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                return;
            }
            int count = mPresenter.mBook.getChapterCount();

            String key = "";
            // cid moves forward once for every consecutive chapter that is not missing or already
            // has a file, and stops at the first gap. For example, from current index 4, cid
            // starts at 5; if chapters 5 and 6 are present and 7 is absent, cid ends at 7 and the
            // URL carries cid=8.
            for (int start = cid; start < count; start++) {
                key = PATH.getChapPathName(bid, start);
                if (!mPresenter.mCore.isMissingChap(start)
                        || new File(key).exists()) {
                    cid++;
                } else {
                    break;
                }
            }
            url = URL.URL_PACKORDER + "&bid=" + bid + "&cid=" + (cid + 1)
                    + "&pk=client_bkOrder&pca=ReadMenu&vBuy=" + vbuy;

        } else {
            // For type-24 books the URL uses the chapter after the current one, and the pk value
            // depends on the super-free privilege.
            cid = mPresenter.mBook.getCurChapIndex() + 1;
            String key = hasSuperFreePrivilege ? "client_downchapter" : "client_bkOrder";
            url = URL.URL_PACKORDER + "&bid=" + bid + "&cid=" + cid + "&pk=" + key + "&pca=ReadMenu&vBuy=" + vbuy;
        }

        // Raised before the fee page opens. onActivityResult reads it and clears it, so the engine
        // messages are skipped for results coming back from this order.
        isPackBuying = true;
        i.putExtra("feeUrl", url);
        startActivityForResult(i, 4096);
        Util.overridePendingTransition(getActivity(),
                R.anim.slide_in_bottom_500, 0);
    }

    private boolean isPackBuying;

    /**
     * Creating the presenter here ensures it exists before onCreateView binds its live data.
     */
    public TTSPlayerFragment() {
        setPresenter(new TTSPlayerPresenter(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 同一时间只保留一个播放页
        if (sPlayerFragment != null && sPlayerFragment != this) {
            sPlayerFragment.beforeFinishReleaseResource(true);
            sPlayerFragment.finishWithoutAnimation();
            sPlayerFragment = null;
        }
        sPlayerFragment = this;
    }

    /**
     * Asks the presenter whether a patch ad may load for this play type, then tells each visible
     * header holder to fetch one. setPlayStatus passes "3" after a pause and "4" after a play.
     */
    public void fetchPatchAd(String playType) {
        if (mRecyclerView == null || mPresenter == null || !mPresenter.canLoadPatchAd(playType)) {
            return;
        }

        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child == null) continue;
            RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
            if (vh instanceof PlayerHeaderHolder) {
                ((PlayerHeaderHolder) vh).showTimeFetchPatchAd(playType);
            }
        }
    }

    /**
     * Retries the patch-ad fetch on the visible header holders once ad config has loaded, provided
     * the presenter still has its view.
     */
    public void tryLoadPatchAdAfterLoadConfigFinish() {
        if (mRecyclerView == null || mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        }

        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child == null) continue;
            RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
            if (vh instanceof PlayerHeaderHolder) {
                ((PlayerHeaderHolder) vh).fetchPatchAd();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every touch on the page first turns off the host gesture handling, then dispatches
        // normally.
        mRootView = new RelativeLayout(getActivity()) {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                PluginRely.enableGesture(false);
                return super.dispatchTouchEvent(ev);
            }
        };
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTopContainer = new LinearLayout(getActivity());
        mTopContainer.setOrientation(LinearLayout.VERTICAL);
        // The background drawable shows a grey fallback colour until setBackground supplies a
        // cover bitmap.
        mBgDrawable = new CoverBitmapDrawable(mTopContainer, getResources().getColor(R.color.color_FFCCCCCC));
        mTopContainer.setBackgroundDrawable(mBgDrawable);
        mRootView.addView(mTopContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The indicator is added after the top container, so it draws above the list when the seek
        // bar drag shows it.
        setSeekBarIndicator();
        mRootView.addView(mSeekBarIndicator);

        // initTitleBar must run after mTopContainer exists, and initView must create the adapter
        // and list before the presenter bindings fire row updates. bindFunPresenterData also reads
        // mPresenter.mBook in its callbacks.
        initTitleBar();
        initView();
        bindFunPresenterData();
        // Registers for coin-timing progress; beforeFinishReleaseResource removes it.
        MineRely.addITimingProgressListener(this);
        // Hides the floating player window while this page is shown.
        FloatWindowHelper.getInstance().autoChangeVisibility(false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The saved timer selection restores the "pause after this chapter" mode: index 1 turns it
        // on, and any other index turns it off.
        TTSEntryUtils.isNeedPauseWhenCurrentChapPlayOver = PluginRely.getTimeSelectIndex() == 1;
        // A countdown still running from an earlier session is resumed and re-attached to this
        // page's listener. Otherwise bindTiming shows the static timer label.
        if (AudioReadManager.sMillisUntilFinished > 0) {
            AudioReadManager.startClock();
            AudioReadManager.setAudioReadTimeoutListener(mAudioReadTimeoutListener);
            showClockTime(AudioReadManager.sMillisUntilFinished);
        } else {
            bindTiming();
        }
        Account.getInstance().addCallback(mAccountChangeCallback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * When the feed ad is still open, visible channel cards and headers are resumed, or channel
     * cards delete themselves inside an ad-free period. A closed feed ad causes no change.
     */
    private void asyncFeedAd() {
        if (mPresenter == null || !mPresenter.isViewAttached()) {
            return;
        } else if (!mPresenter.isFeedAdClosed() && !AdUtil.isInNoAdTime()) {
            channelCardOnRP(0);
        } else if (!mPresenter.isFeedAdClosed() && AdUtil.isInNoAdTime()) {
            channelCardOnRP(3);
        }
    }

    /**
     * Wires the presenter's observable values to row updates. Each callback edits the matching
     * HolderBean field, then refreshes with a payload.
     */
    private void bindFunPresenterData() {
        // Chapter progress in the catalog follows the presenter's playback index, but only once
        // the menu manager exists.
        mPresenter.mLiveProcessCatalogIndex.setBindFun(new BindFunData.BindFun<Integer>() {
            @Override
            public void onChanged(Integer index) {
                if (mTtsMenuManager != null) {
                    mTtsMenuManager.onProgress(index);
                }
            }
        });


        // Recommendation and feed-ad beans replace any row of the same holder type, or are
        // inserted by notifyPlayInfoChanged.
        mPresenter.mLiveSimilarityBookBean.setBindFun(new BindFunData.BindFun<TTSPlayPage.RecommendBean>() {
            @Override
            public void onChanged(TTSPlayPage.RecommendBean data) {
                notifyPlayInfoChanged(data);
            }
        });

        mPresenter.mFeedAdBean.setBindFun(new BindFunData.BindFun<TTSPlayPage.FeedAdBean>() {
            @Override
            public void onChanged(TTSPlayPage.FeedAdBean data) {
                notifyPlayInfoChanged(data);
            }
        });

        mPresenter.mLiveCurtSpeedIndex.setBindFun(new BindFunData.BindFun<Integer>() {
            @Override
            public void onChanged(Integer curtSpeedIndex) {
                // Converts the stored speed index into display text before updating the control
                // row.
                onSpeedSelectedNew(UtilTools.getShowSpeed(curtSpeedIndex));
            }
        });

        // Derives the previous and next button states from the new chapter index. With 10
        // chapters, index 0 gives no previous and a next, and index 9 gives a previous and no
        // next. The buttons update only when the book is loaded. After that the catalog selects
        // the chapter and refreshes its playing marker, where status 3 counts as playing.
        mPresenter.mLiveCurtCatalogIndex.setBindFun(new BindFunData.BindFun<Integer>() {
            @Override
            public void onChanged(Integer curtCatalogIndex) {
                if (curtCatalogIndex != null) {
                    boolean canPre = false;
                    boolean canNext = false;
                    if (mPresenter.mBook != null) {
                        int count = mPresenter.mBook.getChapterCount();
                        canPre = (curtCatalogIndex > 0);
                        canNext = (curtCatalogIndex < count - 1);
                        bindNextPreControlStatus(canPre, canNext);
                    }
                    if (mTtsMenuManager != null) {
                        mTtsMenuManager.setSelectChapter(curtCatalogIndex, true);
                    }
                    if (mPresenter != null && mPresenter.mLiveCurtCatalogIndex != null && mTtsMenuManager != null) {
                        mTtsMenuManager.refreshPlayStatus(mPresenter.mLiveCurtCatalogIndex.getValue(), getCurPlayStatus() == 3);
                    }

                }
            }
        });

        mPresenter.mLiveChapterName.setBindFun(new BindFunData.BindFun<String>() {
            @Override
            public void onChanged(@Nullable String newName) {
                // A null or empty chapter name leaves the header unchanged.
                if (newName == null || newName.length() == 0) return;
                notifyChapName(newName);
            }
        });

        mPresenter.mOtherInfo.setBindFun(new BindFunData.BindFun<TTSPlayPage.OtherInfo>() {
            @Override
            public void onChanged(TTSPlayPage.OtherInfo data) {
                // bookType 为 10 或 5 的书按免费处理
                if (mPresenter != null && mPresenter.mBook != null && mPresenter.mBook.getBookProperty() != null && (mPresenter.mBook.getBookProperty().getBookType() == 10 || mPresenter.mBook.getBookProperty().getBookType() == 5)) {
                    data.isFree = true;
                }
                updateBuyButton(data);
            }
        });

        // The menu's playing marker is refreshed even when a null status arrives, using the last
        // stored status.
        mPresenter.mLivePlayState.setBindFun(new BindFunData.BindFun<Integer>() {
            @Override
            public void onChanged(Integer playStatus) {
                if (playStatus != null) {
                    bindPlayStatus(playStatus);
                }
                if (mPresenter != null && mPresenter.mLiveCurtCatalogIndex != null && mTtsMenuManager != null) {
                    mTtsMenuManager.refreshPlayStatus(mPresenter.mLiveCurtCatalogIndex.getValue(), getCurPlayStatus() == 3);
                }
            }
        });

    }

    public void updateBuyButton(TTSPlayPage.OtherInfo data) {
    }

    /**
     * The title area is a FrameLayout that stacks the close bar and a right-aligned strip holding
     * the task progress and coin widgets.
     */
    private void initTitleBar() {
        FrameLayout mTitleContainer = new FrameLayout(getActivity());
        mTitleContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTopContainer.addView(mTitleContainer);
        TitleBar mTitleBar = new TitleBar(getActivity());
        mTitleBar.setNavigationIcon(R.drawable.ic_tts_close);
        mTitleBar.setImmersive(getIsImmersive());
        mTitleBar.enableDrawStatusCover(true);
        mTitleBar.setTitle("");
        int height = getResources().getDimensionPixelSize(R.dimen.general_titlebar_height);
        mTitleBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mTitleBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPress();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mTitleContainer.addView(mTitleBar);

        LinearLayout titlebarLayout = new LinearLayout(getActivity());
        titlebarLayout.setGravity(Gravity.CENTER);

        // In immersive mode the strip grows by the status bar height and is padded down by the
        // same amount. With a 48 px bar and a 24 px status bar it is 72 px tall with 24 px of top
        // padding.
        int barHeight = getIsImmersive() ? PluginRely.getStatusBarHeight() + height : height;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        params.gravity = Gravity.RIGHT;
        titlebarLayout.setPadding(0, getIsImmersive() ? PluginRely.getStatusBarHeight() : 0, Util.dipToPixel(getActivity(), 20), 0);
        // Creates mReadTaskProgressManager, which the next lines read; it must run before the
        // layout is added.
        initReadTaskLayout();
        if (mReadTaskProgressManager != null && mReadTaskProgressManager.getReadTaskProgressLayout() != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = Util.dipToPixel2(15);
            titlebarLayout.addView(mReadTaskProgressManager.getReadTaskProgressLayout(), lp);
        }
        if (mGoldLayout != null) {
            titlebarLayout.addView(mGoldLayout);
        }
        mTitleContainer.addView(titlebarLayout, params);
    }

    /**
     * Guards every row edit: the list must have an adapter, must not be in a layout pass
     * (RecyclerView rejects change notifications during one), and must already hold rows.
     */
    private boolean isCanRefresh() {
        if (playerInfoAdapter != null && mRecyclerView != null && isRecyclerViewCanRefresh() && playerInfoAdapter.getData() != null && !playerInfoAdapter.getData().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isRecyclerViewCanRefresh() {
        return mRecyclerView != null && mRecyclerView.getAdapter() != null && !mRecyclerView.isComputingLayout();
    }

    /**
     * Finds the control row by type and rebinds only the part named by the payload. Holders read
     * these payload strings, so they must match exactly.
     */
    private void notifyControlByType(String type) {
        if (!isCanRefresh()) return;
        if (playerInfoAdapter.getData() == null) return;
        TTSPlayPage.ControlBean controlBean = getControlBean();
        int position = playerInfoAdapter.getData().indexOf(controlBean);
        playerInfoAdapter.notifyItemChanged(position, type);
    }

    /**
     * Linear search for the first row whose holder type is "type_player_control"; returns null
     * when there is none.
     */
    private TTSPlayPage.ControlBean getControlBean() {
        for (int i = 0; i < playerInfoAdapter.getData().size(); i++) {
            if ("type_player_control".equals(playerInfoAdapter.getData().get(i).getHolderType())) {
                return (TTSPlayPage.ControlBean) playerInfoAdapter.getData().get(i);
            }
        }
        return null;
    }

    public List<HolderBean> getData() {
        return playerInfoAdapter.getData();
    }

    /**
     * Skips the rebind when the control row already shows this voice name. This path assumes row 1
     * is the control row.
     */
    public void notifyVoiceName(String voiceName) {
        if (!isCanRefresh()) return;
        if (!TextUtils.isEmpty(voiceName) && voiceName.equals(((TTSPlayPage.ControlBean) playerInfoAdapter.getData().get(1)).voiceName))
            return;
        ((TTSPlayPage.ControlBean) playerInfoAdapter.getData().get(1)).voiceName = voiceName;
        playerInfoAdapter.notifyItemChanged(1, "updatePlayerVoice");
    }

    /**
     * Sends a partial-update payload to the header row at position 0.
     */
    public void notifyPlayInfoChanged(String string) {
        if (!isCanRefresh()) return;
        playerInfoAdapter.notifyItemChanged(0, string);
    }

    /** Removes the closed feed ad row (the given bean, or the row at the position). */
    public void removeFeedAd(HolderBean bean, int position) {
        // The bean is looked up first. The position is used only if it holds a feed-ad row, so a
        // list that has shifted does not lose the wrong row.
        if (!isCanRefresh() || playerInfoAdapter == null || playerInfoAdapter.getData() == null) return;
        List<HolderBean> data = playerInfoAdapter.getData();
        int index = bean != null ? data.indexOf(bean) : -1;
        if (index < 0 && position >= 0 && position < data.size()
                && data.get(position) != null && "type_player_feed_ad".equals(data.get(position).getHolderType())) {
            index = position;
        }
        if (index >= 0) {
            data.remove(index);
            playerInfoAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Replaces the first row with the same holder type as the bean, or inserts the bean if no row
     * has that type. A feed ad goes to index 2, right under the header and control rows, when
     * there are at least two rows; anything else is appended. For example, [header, control,
     * recommend] plus a feed ad becomes [header, control, feed, recommend].
     */
    public void notifyPlayInfoChanged(HolderBean bean) {
        if (!isCanRefresh()) return;
        if (bean == null) return;
        for (int i = 0; i < playerInfoAdapter.getData().size(); i++) {
            if (playerInfoAdapter.getData().get(i) != null) {
                if (!TextUtils.isEmpty(playerInfoAdapter.getData().get(i).getHolderType()) && !TextUtils.isEmpty(bean.getHolderType()) && bean.getHolderType().equals(playerInfoAdapter.getData().get(i).getHolderType())) {
                    // replaceAll swaps every element equal to the old row for the new bean in
                    // place, so the list keeps the same length and order.
                    Collections.replaceAll(playerInfoAdapter.getData(), playerInfoAdapter.getData().get(i), bean);
                    playerInfoAdapter.notifyItemRangeChanged(i, 1);
                    return;
                }
            }
        }

        if ("type_player_feed_ad".equals(bean.getHolderType()) && playerInfoAdapter.getData().size() >= 2) {
            playerInfoAdapter.getData().add(2, bean);
            playerInfoAdapter.notifyItemRangeInserted(2, 1);
        } else {
            playerInfoAdapter.getData().add(bean);
            playerInfoAdapter.notifyItemRangeInserted(playerInfoAdapter.getData().size() - 1, 1);
        }
    }

    /**
     * May be called off the main thread. It posts to the UI thread, writes the remaining free time
     * and unlock flags into the header row, and also updates the bottom unlock sheet if it is
     * open.
     */
    public void notifyTimer(long remainTime, boolean canUnlock, boolean showTimer) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isCanRefresh()) return;
                ((TTSPlayPage.VoicePlay) playerInfoAdapter.getData().get(0)).remainFreeTime = remainTime;
                ((TTSPlayPage.VoicePlay) playerInfoAdapter.getData().get(0)).canUnlock = canUnlock;
                ((TTSPlayPage.VoicePlay) playerInfoAdapter.getData().get(0)).isShowTimer = showTimer;
                playerInfoAdapter.notifyItemChanged(0, "updatePlayerTimer");
                if (mBottomTimerLayout != null) {
                    mBottomTimerLayout.updateTimerUI(remainTime);
                }
            }
        });
    }

    /**
     * Passes -1, which notifyItemChanged treats as a full refresh.
     */
    public void notifyDataSetChanged() {
        notifyItemChanged(-1);
    }

    public void notifyChapName(String newName) {
        if (!isCanRefresh()) return;
        ((TTSPlayPage.VoicePlay) playerInfoAdapter.getData().get(0)).chapterName = newName;
        playerInfoAdapter.notifyItemChanged(0, "updatePlayerChapter");
    }

    /**
     * Uses the same layout-pass guard as isCanRefresh but does not require data. Negative
     * positions refresh the whole list.
     */
    public void notifyItemChanged(int position) {
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null || mRecyclerView.isComputingLayout())
            return;
        // 负数表示全局刷新
        if (position < 0) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        } else {
            mRecyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * A negative position falls back to a full refresh instead of a range removal.
     */
    public void notifyItemRemoved(int position, int count) {
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null || mRecyclerView.isComputingLayout())
            return;
        if (position < 0) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        } else {
            mRecyclerView.getAdapter().notifyItemRangeRemoved(position, count);
        }
    }

    /**
     * Shows the chapter count with the 章 suffix, for example 120 chapters become "120章". This path
     * assumes row 1 is the control row.
     */
    public void notifyMenuConut(int chapCount) {
        if (!isCanRefresh()) return;
        ((TTSPlayPage.ControlBean) playerInfoAdapter.getData().get(1)).menuCount = chapCount + "章";
        playerInfoAdapter.notifyItemChanged(1, "updateMeunCount");
    }

    /**
     * Builds the rounded dark label that shows seek position while dragging. It starts hidden and
     * has a fixed 36 dp height.
     */
    public void setSeekBarIndicator() {
        TextView tv = new TextView(getContext());
        tv.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(18), getResources().getColor(R.color.color_E6000000)));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setIncludeFontPadding(false);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setVisibility(View.GONE);
        tv.setLayoutParams(new LinearLayout.LayoutParams(-2, Util.dipToPixel2(36)));
        int padding = Util.dipToPixel(getContext(), 15);
        tv.setPadding(padding, 0, padding, 0);
        mSeekBarIndicator = tv;
    }


    public void setSeekBarIndicatorVisibility(int visibility) {
        if (mSeekBarIndicator != null) mSeekBarIndicator.setVisibility(visibility);
    }

    public void setSeekBarIndicatorText(String text) {
        if (mSeekBarIndicator != null) mSeekBarIndicator.setText(text);
    }

    public void setSeekBarIndicatorLocation(float x, float y) {
        if (mSeekBarIndicator != null) {
            mSeekBarIndicator.setY(y);
            mSeekBarIndicator.setX(x);
        }

    }

    /**
     * Reports VISIBLE when the indicator has not been created.
     */
    public int getSeekBarIndicatorVisibility() {
        return null != mSeekBarIndicator ? mSeekBarIndicator.getVisibility() : View.VISIBLE;
    }

    /**
     * Returns the seek indicator's width, used to place it, not the width of the page.
     */
    public int getWidth() {
        return mSeekBarIndicator != null ? mSeekBarIndicator.getWidth() : 0;
    }

    /**
     * Hands the cover bitmap to the background drawable, which may fade it in.
     */
    public void setBackground(BitmapDrawable bitmapDrawable, boolean transAnim) {
        if (mBgDrawable != null) {
            mBgDrawable.setBpCover(bitmapDrawable, transAnim);
        }
    }


    /**
     * Creates the adapter with the presenter and attaches it before the presenter bindings can
     * push rows. A null item animator means payload updates rebind in place without change
     * animations.
     */
    private void initView() {
        playerInfoAdapter = new PlayerRecyclerAdapter(getActivity(), mPresenter);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutParams(lp);
        mTopContainer.addView(mRecyclerView);
        mRecyclerView.setAdapter(playerInfoAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setItemAnimator(null);

        // Each new header rebuilds the list as exactly [header, control]. The new ControlBean
        // drops earlier control state such as speed or timer text, and copies only the shelf flag
        // from the header. Recommendation and feed-ad rows are removed and must arrive again.
        mPresenter.mLiveHeaderData.setBindWithFun(new BindFunData.BindFun<TTSPlayPage.VoicePlay>() {
            @Override
            public void onChanged(@Nullable TTSPlayPage.VoicePlay headerData) {
                List<HolderBean> holerBeanList = playerInfoAdapter.getData();
                if (holerBeanList == null) {
                    holerBeanList = new ArrayList<HolderBean>();
                    holerBeanList.add(headerData);
                    TTSPlayPage.ControlBean control = new TTSPlayPage.ControlBean();
                    control.isInBookShelf = headerData != null && headerData.isInBookShelf;
                    control.onPlayControlClickedListener = TTSPlayerFragment.this;
                    control.onStopTrackingThumbListener = TTSPlayerFragment.this;
                    holerBeanList.add(control);
                    playerInfoAdapter.setData(holerBeanList);
                } else {
                    playerInfoAdapter.getData().clear();
                    playerInfoAdapter.getData().add(headerData);
                    TTSPlayPage.ControlBean control = new TTSPlayPage.ControlBean();

                    control.isInBookShelf = headerData != null && headerData.isInBookShelf;
                    control.onPlayControlClickedListener = TTSPlayerFragment.this;
                    control.onStopTrackingThumbListener = TTSPlayerFragment.this;
                    playerInfoAdapter.getData().add(control);
                }
                if (headerData != null) {
                    // Passes book id and name to the task progress widget for event tracking.
                    setFloatViewPageInfo(String.valueOf(headerData.bookId), headerData.bookName);
                }
                updateAddShelfStatus();
            }
        });
        // Sets up the catalog sheet, which binds the chapter list. It runs after the adapter
        // exists because that callback updates the control row.
        initCanPlayView();
    }

    @Override
    public void onResume() {
        // The page labels are set before super.onResume runs.
        mPageType = "播放器";
        mPage = "TTS听书";
        super.onResume();
        // On resume the task widget is re-attached, visible cards resume, and the bottom feed ad
        // may be requested.
        setFloatTaskView();
        asyncFeedAd();
        loadListenBottomAd();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Records listening time for the book and chapter. Any failure is ignored, including a
        // chapter id that is not numeric.
        try {
            if (mPresenter != null) {
                if (mPresenter.mBook != null && mPresenter.mBook.getBookItem() != null) {
                    SensorsTracker.trackReadDuration(System.currentTimeMillis(), "tts", mPresenter.getBookId(), mPresenter.mBook.getBookItem().mName, Integer.parseInt(mPresenter.getCurChapterItemId()));
                }
            }
        } catch (Exception e) {
        }
        onReleaseFloatTaskView();
        // Pauses visible channel cards and the header holder (state 1).
        channelCardOnRP(1);
    }


    /**
     * Handles the broadcasts registered in getIntentFilter. Timer ticks, timer finish and
     * saved-progress updates go to the presenter; a reward video starting closes the patch ad.
     */
    @Override
    protected void handlerReceive(Context context, Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            final String action = intent.getAction();
            if ("ACTION_ON_REWARD_VIDEO_SHOW".equals(action)) {
                forceClosePatchAdOnUiThread();
            } else if ("action_update_play_panel".equals(intent.getAction())) {
                if (mPresenter != null) {
                    // The tick time defaults to 0 and the ad-time flag to false when the extras
                    // are missing.
                    long timeOnTick = intent.getLongExtra("param_sound_time_tick_time", 0);
                    boolean isAdTime = intent.getBooleanExtra("param_sound_timer_finish_show_status", false);
                    mPresenter.updateClockTimerUI(timeOnTick, isAdTime);
                }
            } else if ("voice_play_sound_time_on_tick".equals(intent.getAction())) {
                if (mPresenter != null) {
                    long timeOnTick = intent.getLongExtra("param_sound_time_tick_time", 0);
                    boolean isAdTime = intent.getBooleanExtra("param_sound_timer_finish_show_status", false);
                    mPresenter.onClockTimer(timeOnTick, isAdTime);
                }
            } else if ("voice_play_sound_time_on_finish".equals(intent.getAction())) {
                if (mPresenter != null) {
                    boolean isAdTime = intent.getBooleanExtra("param_sound_timer_finish_show_status", false);
                    mPresenter.onClockTimerFinish(isAdTime);
                }
            } else if ("voice_play_update_tts_save_bean".equals(intent.getAction())) {
                if (mPresenter != null) {
                    // The saved TTS state travels as a Serializable extra and is given to the
                    // presenter as it is, possibly null.
                    TTSSaveBean ttsSaveBean = (TTSSaveBean) intent.getSerializableExtra("param_series_tts_save_bean");
                    mPresenter.updateTtsSaveBean(ttsSaveBean);
                }
            }
        }

    }

    /**
     * 在主线程关闭贴片广告
     */
    private void forceClosePatchAdOnUiThread() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                forceClosePatchAd();
            }
        });
    }

    /**
     * 关闭正在展示的贴片广告
     */
    private void forceClosePatchAd() {
        if (mRecyclerView == null || mPresenter == null) return;

        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child == null) continue;
            RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
            // Only the first header holder counts, and only while the presenter reports a visible
            // patch ad. If that ad had paused listening, the flag is cleared and the earlier state
            // is recorded so playback can resume.
            if (vh instanceof PlayerHeaderHolder && mPresenter.isPatchAdVisible()) {
                ((PlayerHeaderHolder) vh).startCloseAnim();
                if (mPresenter.isAdPauseListen()) {
                    mPresenter.setAdPauseListen(false);
                    AudioRecoverUtils.setBeforePauseState(true);
                }
                break;
            }
        }
    }

    // state：0 恢复，1 暂停，2 销毁，3 删除
    private void channelCardOnRP(int state) {
        if (mRecyclerView == null || mPresenter == null) return;

        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child == null) continue;
            RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
            if (vh instanceof ChannelCardHolderNew) {
                if (state == 0) {
                    ((ChannelCardHolderNew) vh).resume();
                } else if (state == 1) {
                    ((ChannelCardHolderNew) vh).pause();
                } else if (state == 3) {
                    ((ChannelCardHolderNew) vh).deleteSelf();
                }
            }
            if (vh instanceof PlayerHeaderHolder) {
                if (state == 0) {
                    ((PlayerHeaderHolder) vh).resume();
                } else if (state == 1) {
                    ((PlayerHeaderHolder) vh).pause();
                } else if (state == 2) {
                    ((PlayerHeaderHolder) vh).destroy();
                }
            }
        }
    }

    /**
     * The actions listed here must match the strings compared in handlerReceive.
     */
    @Override
    protected IntentFilter getIntentFilter() {

        return ACTION.getIntentFilter("ACTION_ON_REWARD_VIDEO_SHOW", "action_update_play_panel",
                "voice_play_sound_time_on_tick", "voice_play_sound_time_on_finish", "voice_play_update_tts_save_bean");
    }

    /**
     * Uses the book id as the title when a book is loaded, otherwise the default name.
     */
    @Override
    protected String getFragmentTitle() {
        if (mPresenter != null
                && mPresenter.mBook != null
                && mPresenter.mBook.getBookItem() != null) {
            return String.valueOf(mPresenter.mBook.getBookItem().mBookID);
        }
        return APP.getString(R.string.tts_fragment_name);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tts_fragment_name);
    }

    /**
     * Timer choice. A null bean or a duration of -1 or 0 turns the timer off and restores the
     * "timing" label. A duration of -2 means "pause after this chapter": the countdown is cleared
     * and the control row is refreshed. Any other duration starts a countdown of that length, with
     * this page as the tick listener. The chosen index is saved in every case.
     */
    @Override
    public void onTimingSelected(int which, TTSSelectBean bean) {
        BottomSheetDialogUtils.instance().dismissDialog();
        // Reset first, so only the -2 choice leaves chapter-end pausing on.
        TTSEntryUtils.isNeedPauseWhenCurrentChapPlayOver = false;
        if (bean != null && bean.duration != -1 && bean.duration != 0) {
            if (bean.duration == -2) {
                AudioReadManager.setTimeout(-1);
                TTSEntryUtils.isNeedPauseWhenCurrentChapPlayOver = true;
                PluginRely.setTimeSelectIndex(which);

                if (isCanRefresh() && getControlBean() != null) {
                    // Rebinding the current progress makes the control row show the chapter-end
                    // mode.
                    bindPlayPosition(getControlBean().progress, getControlBean().totalDuration);
                }

            } else {
                PluginRely.setTimeSelectIndex(which);
                AudioReadManager.setAudioReadTimeoutListener(mAudioReadTimeoutListener);
                AudioReadManager.setTimeout(bean.duration);
            }
            if (mPresenter != null) {
                mPresenter.onMenuWindowEvent("click_Window", "TTS听书定时关闭", bean.content);

            }
        } else {
            if (isCanRefresh()) {
                getControlBean().alarmText = getResources().getString(R.string.timing);
                notifyControlByType("updateTiming");
            }
            AudioReadManager.setTimeout(-1);
            if (mPresenter != null)
                mPresenter.onMenuWindowEvent("click_Window", "TTS听书定时关闭", "不开启");
            PluginRely.setTimeSelectIndex(which);
        }
    }

    @Override
    public void onStartSingleTask(int curDayTaskCount) {
        if (mGoldLayout != null) {
            mGoldLayout.setCurTipCount(curDayTaskCount);
        }
    }

    /**
     * These four methods forward to the chosen task manager, which is cast to
     * IReadTaskProgressManager, and do nothing before it exists.
     */
    @Override
    public void setReadTaskReadDuration(ReadDurationTracker readDurationTracker) {
        if (mReadTaskProgressManager != null) {
            ((IReadTaskProgressManager) mReadTaskProgressManager).setReadTaskReadDuration(readDurationTracker);
        }
    }

    @Override
    public void startReadTask() {
        if (mReadTaskProgressManager != null) {
            ((IReadTaskProgressManager) mReadTaskProgressManager).startReadTask();
        }
    }

    @Override
    public void pauseReadTask() {
        if (mReadTaskProgressManager != null) {
            ((IReadTaskProgressManager) mReadTaskProgressManager).pauseReadTask();
        }
    }

    @Override
    public void release() {
        if (mReadTaskProgressManager != null) {
            ((IReadTaskProgressManager) mReadTaskProgressManager).release();
        }
    }

    /**
     * Builds a fresh speed picker for each opening. The initial row is where the current real
     * speed sits in the speed map. If that lookup throws, the speed is reset to 50 and row 2 is
     * selected.
     */
    private void checkSpeedView() {
        if (null != mSpeedView) {
            mSpeedView.onRelease();
        }
        mSpeedView = new TTSSelectView(getContext());
        mSpeedView.setDataAndAddItem(DataUtils.getTTSSpeedSelections(), "当前语速");
        mSpeedView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            mSpeedView.setInitSelectedIndex(UtilTools.getTTSMapSpeedRealToShow().indexOfKey(ConfigMgr.getInstance().getReadConfig().mTTSSpeed));
        } catch (Exception e) {
            ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(50);
            mSpeedView.setInitSelectedIndex(2);
        }
        // Picking a speed updates the title, closes the sheet, updates the control row label,
        // applies the speed in the presenter and adjusts the voice speed to match.
        mSpeedView.setOnTimingSelectedListener(new TTSSelectView.OnTimingSelectedListener() {
            @Override
            public void onTimingSelected(int which, TTSSelectBean bean) {
                mPresenter.onMenuWindowEvent("click_Window", "TTS听书倍速播放", bean.content);
                mSpeedView.setTitle("当前语速 " + bean.content);
                BottomSheetDialogUtils.instance().dismissDialog();
                onSpeedSelectedNew(bean.content);
                mPresenter.setTTSSpeed(bean.duration);
                DataUtils.changeVoiceSpeedByTTSSpeed(bean);
            }
        });


    }

    /**
     * Writes the speed label into the control row, only when rows can be refreshed.
     */
    public void onSpeedSelectedNew(String text) {
        if (isCanRefresh()) {
            getControlBean().speed = text;
            notifyControlByType("updateSpeed");
        }
    }

    /**
     * The catalog sheet has one "目录" tab. Its inflated view becomes the host for the chapter list
     * adapter.
     */
    private void initCanPlayView() {
        mTtsCanPlayListManager = new TTSCanPlayListManager(getContext());
        ArrayList<TabBean> mTabBeans = new ArrayList<>();
        TabBean mTabBean1 = new TabBean();
        mTabBean1.setTitle("目录");
        mTabBean1.setView(getLayoutInflater().inflate(R.layout.pop_read_chap_list_pager_ext_tts, null));
        mTabBeans.add(mTabBean1);
        initMenu((ViewGroup) mTabBean1.getView());
        mTtsCanPlayListManager.setListData(mTabBeans);

    }

    /**
     * Each chapter list update refreshes the count on the control row, creates the menu manager if
     * needed and rebuilds the chapter adapter at the current chapter index.
     */
    public void initMenu(ViewGroup viewGroup) {

        mPresenter.mLiveChapterItemList.setBindWithFun(new BindFunData.BindFun<ArrayList<ChapterItem>>() {
            @Override
            public void onChanged(@Nullable ArrayList<ChapterItem> chapterItems) {
                if (chapterItems != null) {
                    notifyMenuConut(chapterItems.size());
                }
                initData();
                if (chapterItems != null && mPresenter != null && mPresenter.mLiveCurtCatalogIndex != null) {
                    mTtsMenuManager.initChapAdapter(mPresenter.mBook, chapterItems, viewGroup, mPresenter.mLiveCurtCatalogIndex.getValue(), mPresenter);
                }
            }
        });
    }

    /**
     * Lazy creation; later chapter list updates reuse the same manager.
     */
    private void initData() {
        if (mTtsMenuManager == null) {
            mTtsMenuManager = new TTSMenuManager();
        }
    }


    /**
     * The picker is built only once, so the selection restored from the saved index applies only
     * to the first opening; later changes come from selectItem.
     */
    private void checkTimingView() {
        if (mTimingView == null) {
            mTimingView = new TTSSelectView(getActivity());
            mTimingView.setDataAndAddItem(DataUtils.TIMINGS, "定时停止播放");
            mTimingView.setInitSelectedIndex(PluginRely.getTimeSelectIndex());
            mTimingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mTimingView.setOnTimingSelectedListener(this);
        }
    }

    /**
     * Runs only when the presenter's TTS manager has a plugin voice mode other than -1 and both
     * voice ids set. It syncs the open voice sheet and then the voice name on the control row.
     */
    public void refreshCurtVoice() {

        if (mPresenter == null
                || !mPresenter.isViewAttached()
                || mPresenter.getTTSManager() == null
                || mPresenter.getTTSManager().mPlugInVoiceMode == -1
                || mPresenter.getTTSManager().mPlugInVoiceIdL == null
                || mPresenter.getTTSManager().mPlugInVoiceIdO == null) {
            return;
        }
        if (BottomSheetDialogUtils.instance().isBottomDialogShowing() && null != mWinTTsVoice) {
            mWinTTsVoice.setCheckedTTS(mPresenter.getTTSManager().mPlugInVoiceMode,
                    mPresenter.getTTSManager().mPlugInVoiceIdL,
                    mPresenter.getTTSManager().mPlugInVoiceIdO);
            mWinTTsVoice.changeMode();
        }
        notifyVoiceName(mPresenter.getCurVoiceStr());
    }

    /**
     * Updates the open voice sheet to the new mode, using the voice ids stored in the reading
     * config.
     */
    public void refreshWindowVoiceStatus(int newMode) {
        if (BottomSheetDialogUtils.instance().isBottomDialogShowing() && null != mWinTTsVoice) {
            mWinTTsVoice.setCheckedTTS(newMode,
                    ConfigMgr.getInstance().getReadConfig().mTTSVoiceL,
                    ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
            mWinTTsVoice.changeMode();
        }
    }

    /**
     * Countdown listener: each tick updates the control row text, and the end resets the saved
     * selection to index 0 and the label to "timing".
     */
    private final AudioReadTimeoutListener mAudioReadTimeoutListener = new AudioReadTimeoutListener() {
        @Override
        public void onClockTimer(long millisUntilFinished) {
            showClockTime(millisUntilFinished);
        }

        @Override
        public void onClockTimerFinish() {
            PluginRely.setTimeSelectIndex(0);
            resetTiming();
        }
    };

    /**
     * Chapter assets are fetched again only for a logged-in account whose user name really
     * changed. "a" to "b" triggers a fetch, while a null old name or the same name does not.
     */
    public void onAccountChange(String lastUserName, String curUserName) {
        if (mTtsMenuManager == null) return;
        if (mPresenter != null && mPresenter.mBook != null && mPresenter.mBook.getBookItem() != null
                && PluginRely.isLoginSuccess() && lastUserName != null && !lastUserName.equals(curUserName)) {
            if (mTtsMenuManager != null) {
                mTtsMenuManager.fetchChapAssets(String.valueOf(mPresenter.mBook.getBookItem().mBookID));
            }
        }
    }

    /**
     * Request 4096 comes from onPackOrder. The engine messages go out only when isPackBuying is
     * false. A success result also adds the book to the shelf and refreshes chapter assets. The
     * flag is cleared for every result of this request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4096) {
            hideProgressDialog();
            if (resultCode == Activity.RESULT_CANCELED) {
                if (!isPackBuying && null != mPresenter.getEngineHandle()) {
                    mPresenter.getEngineHandle().sendEmptyMessage(90072);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                if (!isPackBuying && null != mPresenter.getEngineHandle()) {
                    mPresenter.getEngineHandle().sendEmptyMessage(90071);
                }
                if (mPresenter != null) {
                    mPresenter.addToBookShelf(false);
                }
                if (mPresenter != null && mPresenter.mBook != null && mPresenter.mBook.getBookItem() != null) {
                    mTtsMenuManager.fetchChapAssets(String.valueOf(mPresenter.mBook.getBookItem().mBookID));
                }
            }
            isPackBuying = false;
        }
    }

    /**
     * Formats the remaining milliseconds into hour-minute-second text for the timer label.
     */
    private void showClockTime(long millisUntilFinished) {
        String time = Util.millisecondsConvertToHMS(millisUntilFinished);
        if (isCanRefresh()) {
            getControlBean().alarmText = time;
            notifyControlByType("updateTiming");
        }

    }

    /**
     * Rebinds the timer part of the control row, used during onDestroy.
     */
    private void clearAnim() {
        if (isCanRefresh()) {
            notifyControlByType("updateTiming");
        }
    }

    /**
     * Stores the total and current positions on the control row and also in the presenter's
     * current play duration. Any exception, such as a missing control row, is logged and ignored.
     */
    public void bindPlayPosition(int curPosition, int totalDuration) {
        if (!isCanRefresh()) return;
        try {
            TTSPlayPage.ControlBean mControlBean = getControlBean();
            mControlBean.totalDuration = totalDuration;
            mControlBean.progress = curPosition;
            notifyControlByType("progress");
            mPresenter.mCurPlayDuration = curPosition;
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public void bindNextPreControlStatus(boolean isHasPre, boolean isHasNext) {
        if (!isCanRefresh()) return;
        getControlBean().isHasPreChap = isHasPre;
        getControlBean().isHasNextChap = isHasNext;
        notifyControlByType("updateNextPreButtonStatus");
    }

    /**
     * In chapter-end mode it shows the "listen to end of chapter" label. Otherwise it resets the
     * saved selection to 0 and shows the default label.
     */
    public void bindTiming() {
        String alarmText;
        if (TTSEntryUtils.isNeedPauseWhenCurrentChapPlayOver) {
            alarmText = getResources().getString(R.string.tts_listen_current_chapter_over);
        } else {
            PluginRely.setTimeSelectIndex(0);
            alarmText = getResources().getString(R.string.timing);
        }
        if (isCanRefresh()) {
            getControlBean().alarmText = alarmText;
            notifyControlByType("updateTiming");
        }
    }

    /**
     * Resets both the picker selection and the control row label; the picker part applies only
     * after it has been built.
     */
    public void resetTiming() {
        if (null != mTimingView) {
            mTimingView.selectItem(0);
        }
        if (isCanRefresh()) {
            getControlBean().alarmText = getResources().getString(R.string.timing);
            notifyControlByType("updateTiming");
        }
    }


    private void setFloatTaskView() {
        if (mReadTaskProgressManager != null) {
            mReadTaskProgressManager.onResumeFromFragment(this);
        }
    }

    private void onReleaseFloatTaskView() {
        if (mReadTaskProgressManager != null) {
            mReadTaskProgressManager.onDetachFromFragment();
        }
    }

    /**
     * Releases everything tied to this page. isReplaced is true when a newer page takes over, and
     * then the shared silent-download manager is not reset. Coin timing progress is pushed, and
     * each picker and manager is released and nulled so a second call skips them.
     */
    public void beforeFinishReleaseResource(boolean isReplaced) {
        MineRely.removeITimingProgressListener(this);
        Account.getInstance().removeCallback(mAccountChangeCallback);
        AudioReadManager.setAudioReadTimeoutListener(null);
        mPresenter.releaseResource(isReplaced);
        if (!isReplaced) {
            TTSilentSDownloadManager.getInstance().reset();
        }
        MineRely.pushTimingTask();
        if (mSpeedView != null) {
            mSpeedView.onRelease();
            DataUtils.releaseSpeedResource();
            mSpeedView = null;
        }
        if (mTimingView != null) {
            mTimingView.onRelease();
            DataUtils.releaseTimingResource();
            mTimingView = null;
        }
        if (mWinTTsVoice != null) {
            mWinTTsVoice.onRelease();
            mWinTTsVoice = null;
        }
        if (mTtsCanPlayListManager != null) {
            mTtsCanPlayListManager.onRelease();
            mTtsCanPlayListManager = null;
        }
        if (mTtsMenuManager != null) {
            mTtsMenuManager.release();
            mTtsMenuManager = null;
        }
        if (mOpenVipTagFetcher != null) {
            mOpenVipTagFetcher.cancel();
            mOpenVipTagFetcher = null;
        }
    }

    /**
     * Clears the static reference only when it still points to this page, because a replacing page
     * may already have registered itself.
     */
    @Override
    public void finish() {
        beforeFinishReleaseResource(false);
        if (sPlayerFragment == this) {
            sPlayerFragment = null;
        }
        onReleaseFloatTaskView();
        super.finish();
    }

    /**
     * Lets the presenter handle leaving, destroys the header holder (state 2), then finishes.
     */
    public void exitListen() {
        if (mPresenter != null) mPresenter.onBackPress();
        channelCardOnRP(2);
        finish();
    }

    /**
     * Closing an open bottom sheet takes priority over leaving. The presenter may then keep the
     * user on the page with a cache-download prompt. Otherwise the page exits. The back press is
     * always consumed.
     */
    @Override
    public boolean onBackPress() {
        if (BottomSheetDialogUtils.instance().isBottomDialogShowing()) {
            BottomSheetDialogUtils.instance().dismissDialog();
            return true;
        }
        mPresenter.onClickEvent("返回箭头按钮");
        if (mPresenter != null && mPresenter.onCacheDownloadAlert()) {
            return true;
        }

        exitListen();
        return true;
    }

    /**
     * The A/B flag picks the new listening task manager or the reading one. Both use style type 4
     * and open the coin page on click. With the new UI the presenter also receives this page as
     * its task manager.
     */
    public void initReadTaskLayout() {
        boolean isShowNewListenUI = ABTestUtil.isActiveKeyBt1();
        mReadTaskProgressManager = isShowNewListenUI ? new ListenTaskProgressManager(getContext(), "TTS") : new ReadTaskProgressManager(getContext());
        mReadTaskProgressManager.setDefaultStyleType(4);
        mReadTaskProgressManager.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Fast repeated taps are dropped but still logged as clicks.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                mReadTaskProgressManager.jumpGoldH5(getActivity(), false);
                if (isShowNewListenUI) {
                    if (mPresenter != null && mPresenter.isViewAttached() && mPresenter.mBook != null && mPresenter.mBook.getBookItem() != null) {
                        SensorsDataHelper.trackTtsPlayContent(mPresenter.getBookId(), mPresenter.mBook.getBookItem().mName, "tts");
                    }
                }

                mReadTaskProgressManager.hidePop();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (isShowNewListenUI) {
            mPresenter.setReadTaskProgressManager(this);
        }
    }


    /**
     * Builds the title-bar coin badge at a fixed 46x20 dp size. It stays invisible until timing
     * starts or the first progress arrives.
     */
    public void initGoldLayout() {
        mGoldLayout = new ReadGoldProgressLayout(getActivity());
        mGoldLayout.updateLoginStatus(true);
        mGoldLayout.updateColorResource(0xE5FFFFFF, 0xE5FFFFFF,
                R.drawable.bg_voice_gold_progress, R.drawable.bg_voice_gold_progress, "赚金币");
        mGoldLayout.setAnimFontColor(-28659, -28659);
        mGoldLayout.setClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Pushes the local timing task and pulls the latest config before opening the coin
                // page.
                MineRely.pushTimingTask();
                MineRely.pullTimingTaskConfig();
                MineRely.jumpGoldH5(getActivity());
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("position", "阅读器右上角金币触点主动");
                    jo.put("content", "阅读器右上角金币触点");
                    jo.put("item_id", mPresenter.getBookId_Int());
                    SensorsDataHelper.trackWithPageCheck("click_Item", jo);
                } catch (Exception e) {

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mGoldLayout.setLayoutParams(lp);
        mGoldLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The first progress report also reveals the badge, for the case where onStartTiming was never
     * received.
     */
    @Override
    public void onProgressChange(int curTipCount) {
        fixGoldLayoutVisibility();
        updateGoldLayoutProgress(curTipCount);
    }

    @Override
    public void onCompleteSingleTiming(String content, int curDayTaskCount) {
        fixGoldLayoutVisibility();
        if (mGoldLayout != null) {
            mGoldLayout.setCurTipCount(curDayTaskCount);
            mGoldLayout.setAnimTipStr(content);
            mGoldLayout.startCompleteSingleTaskAnim();
        }
    }

    /**
     * Waits for the complete-task animation to finish before setting progress to 360 and
     * refreshing the count text.
     */
    @Override
    public void onCompleteAllTiming() {
        if (mGoldLayout != null && getHandler() != null) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mGoldLayout != null) {
                        mGoldLayout.updateProgress(360);
                        mGoldLayout.updateRightCountTv();
                    }
                }
            }, mGoldLayout.getAnimDuration());
        }
    }

    @Override
    public void onStartTiming() {
        hasDoShowProgress = true;
        showGoldLayout();
    }


    private void fixGoldLayoutVisibility() {
        if (!hasDoShowProgress) {
            hasDoShowProgress = true;
            showGoldLayout();
        }
    }

    public void showGoldLayout() {
        if (mGoldLayout != null) {
            mGoldLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateGoldLayoutProgress(int curTipCount) {
        if (mGoldLayout != null) {
            mGoldLayout.updateProgress(curTipCount);
        }
    }

    public void updateUserTodayGetCoin(int coinCount) {
        if (mGoldLayout != null) {
            mGoldLayout.resetUserGetCoinCount(coinCount);
        }
    }

    /**
     * Asks the presenter to delete the first feed-ad row found, passing its index.
     */
    public void removeBottomAd() {
        if (playerInfoAdapter == null || mPresenter == null || playerInfoAdapter.getData() == null || playerInfoAdapter.getData().size() == 0) {
            return;
        }
        for (int i = 0; i < playerInfoAdapter.getData().size(); i++) {
            if ("type_player_feed_ad".equals(playerInfoAdapter.getData().get(i).getHolderType())) {
                mPresenter.deleteItem((TTSPlayPage.FeedAdBean) playerInfoAdapter.getData().get(i), i);
                return;
            }
        }
    }

    /**
     * Gives the presenter this page as its task manager, gives the task manager the TTS listening
     * duration when available, then fetches the task for the current book with type 1007.
     */
    public void fetcherReadTask() {
        if (mReadTaskProgressManager == null) return;
        if (mPresenter == null) return;
        mPresenter.setReadTaskProgressManager(this);
        if (mPresenter.mInstance != null && mPresenter.mInstance.mTtsManager != null) {
            ((IReadTaskProgressManager) mReadTaskProgressManager).setReadTaskReadDuration(mPresenter.mInstance.mTtsManager.getTTSDuration());
        }
        int bookId = mPresenter.getBookId_Int();
        mReadTaskProgressManager.fetcherTask(bookId, 1007);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    private void setFloatViewPageInfo(String bookId, String bookName) {
        Bundle bundle = new Bundle();
        bundle.putString("book_id", bookId);
        bundle.putString("book_name", bookName);
        bundle.putString("page", "TTS听书");
        bundle.putString("page_type", "播放器");
        if (mReadTaskProgressManager != null) {
            mReadTaskProgressManager.setSensorsInfo(bundle);
        }
    }

    /**
     * Refreshes the timer label once more and lets the presenter clean up after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearAnim();
        if (mPresenter != null) mPresenter.onDestroy();
    }

    public int getCurPlayStatus() {
        return mCurPlayStatus;
    }

    // 状态 1、3 时点击暂停，0、4 时点击播放
    private void setPlayStatus(int playStatus, boolean isMenuClick) {
        // Pausing needs the presenter to confirm. On success the row shows status 4 and a pause
        // patch ad ("3") may load. Statuses other than 0, 1, 3 and 4 are ignored.
        if (playStatus == 1 || playStatus == 3) {
            if (mPresenter.onTTSPause()) {
                bindPlayStatus(4);
                fetchPatchAd("3");
                if (isMenuClick) {
                    mPresenter.onClickEvent("暂停");
                }
            }
            return;
        }
        if (playStatus != 0 && playStatus != 4) return;
        // Playback stays blocked with a toast while an ad interrupts user actions.
        if (mPresenter.isNeedInterruptUserAction()) {
            PluginRely.zyShowToast(APP.getString(R.string.sound_video_ad_interrupt_action_str));
            return;
        }
        // Only a play started from the controls turns on real-time listening duration events.
        if (isMenuClick && mPresenter != null && mPresenter.isViewAttached()) {
            if (mPresenter.mInstance != null && mPresenter.mInstance.mTtsManager != null) {
                mPresenter.mInstance.mTtsManager.setTTSReadDurationRealTimeEvent(true);
            }
        }
        // A confirmed play shows status 3 and may load a play patch ad ("4").
        if (mPresenter.onTTSPlay()) {
            bindPlayStatus(3);
            fetchPatchAd("4");
            if (isMenuClick) {
                mPresenter.onClickEvent("播放");
            }
        }
    }

    /**
     * The status is stored before the refresh guard, so getCurPlayStatus stays correct even when
     * the list cannot update yet.
     */
    public void bindPlayStatus(int playStatus) {
        mCurPlayStatus = playStatus;
        if (!isCanRefresh()) return;
        getControlBean().playStatus = playStatus;
        notifyControlByType("updatePlayeStatus");
    }

    /**
     * Seeking is enabled only when TTS reading is not forbidden and the player is ready.
     */
    public void updateSeekBarStatus() {
        if (mPresenter == null) return;
        if (!isCanRefresh()) return;
        getControlBean().isSeekEnable = !(mPresenter.isForbidTTSRead() || !mPresenter.isTTSPlayerReady());
        notifyControlByType("updateSeekEnable");
    }

    /**
     * Only book types 9, 10 and 24 with a loadable chapter list get the download entry. The entry
     * becomes visible only when the privilege switch is open, but the presenter still refreshes
     * the download progress.
     */
    public void initDownloadStatus() {
        if (mPresenter.mBook != null
                && mPresenter.mBook.getBookItem() != null
                && (mPresenter.mBook.getBookItem().mType == 9 || mPresenter.mBook.getBookItem().mType == 10 || mPresenter.mBook.getBookItem().mType == 24)
                && mPresenter.mBook.loadChapters(true) != null) {
            if (isCanRefresh() && PrivilegeSwitch.isPrivilegeSwitchOpen()) {
                getControlBean().downloadVisible = View.VISIBLE;
                notifyControlByType("updateDownloadVisible");
            }
            mPresenter.invalidateChapDownloadProgress();
        }
    }

    /**
     * A cancelled download overrides the given text, so progress updates arriving after
     * cancelDownload cannot bring back a stale label.
     */
    public void invalidateDownloadStatus(String downloadText, boolean showSuccess) {
        if (!isCanRefresh()) return;
        if (mIsCancelDownload) {
            getControlBean().downloadText = "下载";
            getControlBean().isHasDownload = false;
        } else {
            getControlBean().downloadText = downloadText;
            getControlBean().isHasDownload = showSuccess;
        }
        notifyControlByType("updateDownloadText");
    }

    @Override
    public void onFastForwardClick() {
        if (PluginRely.inQuickClick()) return;
        if (mPresenter != null) {
            mPresenter.onPlayForward();
        }
    }

    public boolean isListenPause() {
        return getCurPlayStatus() == 4 || getCurPlayStatus() == 0;
    }

    /**
     * The view tag carries the current status. Anything that is not an Integer counts as 0, which
     * starts playback.
     */
    @Override
    public void onPlayClick(View view) {
        if (PluginRely.inQuickClick() || mPresenter == null) return;
        Object tag = view.getTag();
        setPlayStatus(tag instanceof Integer ? (Integer) tag : 0, true);
    }

    @Override
    public void onPlayNextClick() {
        if (PluginRely.inQuickClick()) return;
        if (mPresenter != null) {
            mPresenter.onPlayNext();
        }
    }

    @Override
    public void onRewindClick() {
        if (PluginRely.inQuickClick()) return;
        if (mPresenter != null) {
            mPresenter.onPlayRewind();
        }
    }

    @Override
    public void onPlayPreClick() {
        if (PluginRely.inQuickClick()) return;
        if (mPresenter != null) {
            mPresenter.onPlayPrevious();
        }
    }

    @Override
    public void onReadBookClick() {
        if (mPresenter == null) return;
        mPresenter.onOpenBook();
    }

    /**
     * Passes the drag result to the presenter and stores the position reported by the seek bar.
     */
    @Override
    public void onStopTrackingThumb(float progress, int curPlayDuration) {
        mPresenter.onStopTrackingTouch(progress);
        mPresenter.mCurPlayDuration = curPlayDuration;
    }

    /**
     * Forbidden books get a toast and a player that is not ready triggers plugin setup instead of
     * the sheet. Otherwise the timer picker opens.
     */
    @Override
    public void onTimingClick() {
        if (PluginRely.inQuickClick()) return;
        if (mPresenter != null) {
            if (mPresenter.isForbidTTSRead()) {
                APP.showToast(R.string.book_forbiden_tts);
                return;
            } else if (!mPresenter.isTTSPlayerReady()) {
                mPresenter.initTtsPlugStatus();
                return;
            }
            checkTimingView();
            BottomSheetDialogUtils.instance().showBottomDialogWithClose(mTimingView, getContext());
            if (mPresenter != null) {
                mPresenter.onMenuWindowEvent("popup_Window", "TTS听书定时关闭", null);
            }
        }
    }


    /**
     * Download flow. Paid content shows a toast. With nothing left to download, the button shows
     * "已下载" with a toast. Privileged users start downloading at once; others must first go through
     * the reward-video dialog. A player that is not ready triggers plugin setup.
     */
    @Override
    public void onDownloadClick() {
        if (mPresenter == null) return;
        mPresenter.onClickEvent("下载");
        if (!mPresenter.isCurrentFree()) {
            APP.showToast(getString(R.string.fee_download_tip));
        } else if (mPresenter.isForbidTTSRead() || mPresenter.isTTSPlayerReady()) {
            if (!mPresenter.hasNeedDownChap()) {
                invalidateDownloadStatus("已下载", true);
                APP.showToast(R.string.chap_download_buy_fail);
                return;
            }
            if (TtsFreeDurationManager.getInstance().isPrivilegedWithOption(false, true)) {
                dealDownloadRunnable();
            } else {
                mRewardVDialogManager.showDialogWithType(getActivity(), mPresenter.getFeeType(), "VIDEOFREE", "VIDEODOWNLOAD", mPresenter.getBookId(), 4,
                        new TtsTimeDialogManager.OnDialogClickListener() {
                            @Override
                            public void onClick(int actionType) {
                                if (actionType == 2) {
                                    needAutoStartDown = false;
                                }
                            }
                        }, new Callback() {
                            @Override
                            public void onReply(Bundle bundle, Object... objects) {
                                dealVideoResult(bundle);
                            }
                        });
            }
        } else {
            mPresenter.initTtsPlugStatus();
        }
    }

    /**
     * 处理激励视频回调
     *
     * @param bundle
     */
    private void dealVideoResult(Bundle bundle) {
        // Reward replies record the result and dismiss replies act on it. A completed reward sets
        // needAutoStartDown, and the following dismiss stores the watch time, clears the flag and
        // starts the download. A dismiss with no completed reward does nothing.
        if (bundle == null) return;

        String replyType = bundle.getString("video_callback_type", "");
        if (TextUtils.isEmpty(replyType)) {
            LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
            return;
        }

        if (replyType.equalsIgnoreCase("param_video_callback_reward")) {
            boolean isCompleted = false;
            if (bundle != null) {
                isCompleted = bundle.getBoolean("reward_video_result");
            }
            boolean rewardAgain = false;
            if (bundle != null) {
                rewardAgain = bundle.getBoolean("param_reward_again");
            }
            String settingId = "";
            if (bundle != null) {
                settingId = bundle.getString("param_video_setting_id");
            }
            if (isCompleted) {
                if (mReportFether == null)
                    mReportFether = new RewardVideoReporter();
                mReportFether.reportRewardVideo(settingId, "VIDEODOWNLOAD", rewardAgain, null);
            }
            if (isCompleted) {
                needAutoStartDown = true;
            }
        } else if (replyType.equalsIgnoreCase("param_video_callback_dismiss")) {
            if (needAutoStartDown) {
                APP.mWatchVIDEODownLoadTime = System.currentTimeMillis();
                needAutoStartDown = false;
                dealDownloadRunnable();
            }
        }
    }


    /**
     * Clears the cancel flag first so progress updates show again, then downloads the number of
     * chapters given by the dialog manager.
     */
    private void dealDownloadRunnable() {
        mIsCancelDownload = false;
        mPresenter.startDownloadChap(mRewardVDialogManager.getDownloadChapterNum());
    }

    /**
     * Opens the catalog sheet and marks the current chapter in it.
     */
    @Override
    public void onMenuClick() {
        if (mPresenter == null || mTtsCanPlayListManager == null) return;
        mPresenter.onClickEvent("目录");
        BottomSheetDialogUtils.instance().showBottomDialogWithClose(mTtsCanPlayListManager.getContnetView(), getContext());
        if (mTtsMenuManager != null) {
            mTtsMenuManager.refreshCurrentItemStatus();
        }
    }

    /**
     * The presenter's validity check can block the speed sheet. Otherwise a fresh speed picker is
     * shown and the opening is logged.
     */
    @Override
    public void onSpeedClick() {
        if (PluginRely.inQuickClick()) return;
        if (mPresenter != null) {
            if (mPresenter.checkIsInValid()) return;
            checkSpeedView();
            BottomSheetDialogUtils.instance().showBottomDialogWithClose(mSpeedView, getContext());
            if (mPresenter != null) {
                mPresenter.onMenuWindowEvent("popup_Window", "TTS听书倍速播放", null);
            }
        }
    }

    @Override
    public void onVoiceClick() {
        if (mPresenter == null) return;
        mPresenter.openVoiceMenu();
    }

    /**
     * Starts from the reading config (mode 0 stays 0, any other mode becomes 1) and uses the
     * plugin's mode and ids instead when all three are set. A stored id of "##_##_##" is replaced
     * by the first available voice id when the list is not empty.
     */
    public void openVoiceMenu() {
        final TTSManager ttsManager = mPresenter.getTTSManager();
        if (ttsManager == null) return;
        int voiceMode = ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1;
        String voiceIdLocal = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
        String voiceIdOnline = ConfigMgr.getInstance().getReadConfig().mTTSVoiceO;
        if (ttsManager.mPlugInVoiceMode != -1 && ttsManager.mPlugInVoiceIdL != null && ttsManager.mPlugInVoiceIdO != null) {
            voiceMode = ttsManager.mPlugInVoiceMode;
            voiceIdLocal = ttsManager.mPlugInVoiceIdL;
            voiceIdOnline = ttsManager.mPlugInVoiceIdO;
        }
        mWinTTsVoice = new TTSVoiceSelect(getActivity());
        mWinTTsVoice.init(ttsManager.getLocalVoiceIds(), ttsManager.getLocalVoiceNames(),
                ttsManager.getOnlineVoiceIds(), ttsManager.getOnlineVoiceNames(), ttsManager.isOnlySupportOnline());


        voiceIdLocal = !Util.isEmpty(ttsManager.getLocalVoiceIds()) && voiceIdLocal.equals("##_##_##") ? ttsManager.getLocalVoiceIds()[0] : voiceIdLocal;
        voiceIdOnline = !Util.isEmpty(ttsManager.getOnlineVoiceIds()) && voiceIdOnline.equals("##_##_##") ? ttsManager.getOnlineVoiceIds()[0] : voiceIdOnline;
        mWinTTsVoice.setCheckedTTS(voiceMode, voiceIdLocal, voiceIdOnline);
        mWinTTsVoice.build();
        mWinTTsVoice.setOnTTSVoiceChangedListener(new TTSVoiceSelect.OnTTSVoiceChangedListener() {

            @Override
            public boolean onTTSChangeMode(int newMode, String voiceId) {
                // Switching to online mode (1) without a network is refused with a toast, and the
                // false return tells the picker the change did not happen.
                if (newMode == 1 && Device.getNetType() == -1) {
                    APP.showToast(R.string.tts_tip_auto_switch_local);
                    return false;
                }
                ConfigMgr.getInstance().getReadConfig().changeTTSModeTo(newMode);
                ttsManager.setTTSMode(newMode);
                return true;

            }

            @Override
            public void onTTSChangeVoice(int newMode, String voiceId, String voiceStr) {
                // The voice id and name are saved to the local or online slot for the mode, then
                // applied, confirmed in the picker and shown on the control row.
                if (newMode == 0) {
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceLocalTo(voiceId);
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameLocalTo(voiceStr);
                } else if (newMode == 1) {
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceOnlineTo(voiceId);
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo(voiceStr);
                }
                ttsManager.setTTSVoice(voiceId);
                mWinTTsVoice.changeVoiceSuccess(voiceId);
                notifyVoiceName(voiceStr);
                if (mPresenter != null) {
                    mPresenter.onMenuWindowEvent("click_Window", "TTS听书AI朗读", voiceStr);
                }
            }
        });
        BottomSheetDialogUtils.instance().showBottomDialogWithClose(mWinTTsVoice.getVoiceView(), getContext());
        if (mPresenter != null) {
            mPresenter.onMenuWindowEvent("popup_Window", "TTS听书AI朗读", null);
        }
    }

    /**
     * Lets other components start the same watch-video unlock flow as the bottom sheet button.
     */
    public void onClickWatchVideo(boolean isIdeaReady) {
        if (unlockClickListener == null) return;
        unlockClickListener.clickWatchVideo(isIdeaReady);
    }

    /**
     * Shown only while the page's root view is attached. The sheet view is created once per
     * opening and released on dismiss. The VIP tag arrives asynchronously and updates the sheet
     * only if it is still open.
     */
    public void showUnlockBottomView(boolean videoReady) {
        if (mRootView == null || mRootView.getParent() == null) return;
        if (mBottomTimerLayout == null) {
            mBottomTimerLayout = new SoundBottomUnlockView(getActivity());
            mBottomTimerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mBottomTimerLayout.setListener(unlockClickListener);
        mBottomTimerLayout.setPresenter(mPresenter);
        mBottomTimerLayout.updateUI(videoReady);
        if (mOpenVipTagFetcher == null) {
            mOpenVipTagFetcher = new VipTagLoader();
        }
        mOpenVipTagFetcher.requestVipTag(tag -> updateBottomOpenVipUi(tag));
        BottomSheetDialogUtils.instance().showBottomDialog(mBottomTimerLayout, getContext(), new BottomSheetDialogUtils.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mBottomTimerLayout != null) {
                    mBottomTimerLayout.onRelease();
                    mBottomTimerLayout = null;
                }
                if (mOpenVipTagFetcher != null) {
                    mOpenVipTagFetcher.cancel();
                }
            }
        });
        eventUnlockTimeDialog("popup_Window", null);
    }

    /**
     * Posts to the UI thread and checks only the first attached child of the list; if that child
     * is a header holder, its unlock button is refreshed.
     */
    public void updateVideoBtnUnLockUi() {
        if (mRecyclerView == null || mPresenter == null) return;
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    View child = mRecyclerView.getChildAt(i);
                    if (child == null) continue;
                    RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
                    if (vh instanceof PlayerHeaderHolder) {
                        ((PlayerHeaderHolder) vh).updateUnlockTimeView2();
                    }
                    break;
                }
            }
        });
    }


    private void updateBottomOpenVipUi(String tag) {
        if (mBottomTimerLayout != null) {
            mBottomTimerLayout.updateOpenVipUI(tag);
        }
    }

    /**
     * Sends an unlock-sheet event with the book and chapter ids; the button name is added only
     * when given. Failures are ignored.
     */
    private void eventUnlockTimeDialog(String event, String button) {
        try {
            JSONObject object = new JSONObject();
            object.put("block", "Window");
            object.put("position", "下方时长解锁弹框");
            object.put("content", "听书业务");
            object.put("item_id", mPresenter.getBookId());
            object.put("chapters_id", mPresenter.getCurChapterItemId());
            if (!TextUtils.isEmpty(button)) {
                object.put("button", button);
            }
            SensorsDataHelper.trackWithPageCheck(event, object);
        } catch (Exception e) {
        }
    }

    /**
     * In debug builds it first logs the conditions. A feed ad is requested only with a network, an
     * attached presenter, ad support, no request in flight and no ad-free period.
     */
    private void loadListenBottomAd() {
        // 不联网就不请求广告
        if (!NetUtil.isNetworkAvailable()) return;
        if (PluginRely.isDebuggable()) {
            StringBuilder sb = new StringBuilder();
            sb.append("请求听书底部广告 \n")
                    .append("=========================== 当前条件 =============================\n")
                    .append(" view.hashCOde ？  ： ").append(this.hashCode()).append("\n")
                    .append(" 是否在免广告时长范围内 ？  ： ").append(AdUtil.isInNoAdTime()).append("\n")
                    .append(" 是否有听书底部广告策略 ？ ").append((mPresenter != null && mPresenter.isViewAttached() && mPresenter.isSupportFeedAd())).append("\n")
                    .append(" 是否正在请求听书底部广告 ？ ").append((mPresenter != null && mPresenter.isViewAttached() && mPresenter.isFeedAdLoading())).append("\n")
                    .append(" 本次是否请求听书底部广告 ？ ").append((mPresenter != null && mPresenter.isViewAttached() && mPresenter.isFeedAdClosed() && !mPresenter.isFeedAdLoading() && mPresenter.isSupportFeedAd() && !AdUtil.isInNoAdTime())).append("\n")
                    .append("=================================================================");
            LOG.D("tts_ad", sb.toString());
        }
        if (mPresenter == null
                || !mPresenter.isViewAttached()
                || mPresenter.isFeedAdLoading()
                || !mPresenter.isSupportFeedAd()
                || AdUtil.isInNoAdTime()) {
            return;
        }
        mPresenter.fetchFeedAd();
    }

    /**
     * Returns false from canRecyle.
     */
    @Override
    public boolean canRecyle() {
        return false;
    }

}
