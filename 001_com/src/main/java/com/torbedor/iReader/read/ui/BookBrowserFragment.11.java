package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.CommonProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ConfigReadLayout;
import com.torbedor.iReader.read.Config.ConfigReadStyle;
import com.torbedor.iReader.read.Config.ThemeEntry;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import app.privilege.TtsFreeDurationManager;
import com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.RoundImageView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.widge.widget.WidgetUtil;

import app.cloud.CloudBookHelper;
import app.cloud.CloudSync;
import app.reading.net.RewardVideoReporter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    public BaseBook book;

    public ConfigChanger configChanger;

    public String fromPage;

    BookBrowserAudioBean audioBean;
    private boolean audioChecked;
    private boolean audioVisible;

    boolean needReload;
    private boolean isActive;
    private boolean isPaused2;
    private boolean deleteDialogShown;
    private boolean isSelecting;
    private boolean dialogDismissed;
    private long readStartTime;

    private String stringR;
    private String extraInfo;

    class VolumeKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is shown the volume keys are left to it
            if (mControl.hasShowWindow() && (keyCode == 24 || keyCode == 25)) {
                return false;
            }
            // Action 0 is key down, so volume-key paging reacts once per press. Even then the
            // event still goes on to layoutCore below.
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && (keyCode == 25 || keyCode == 24)
                    && event.getAction() == 0 && !shouldBlockReading(false)) {
                dismissLoading();
                isScrollEffectDisabled();
            }
            int eventType = Util.getJNIKeyEventCode(event);
            int action = Util.getJNIKeyEventAction(event);
            // Every key is forwarded with its JNI event code and action, and layoutCore's result
            // decides whether the key is consumed.
            return layoutCore.onKey(eventType, action);
        }
    }

    private AbsWindow currentWindow2;

    /**
     * Handles the result of a reward video: the reward itself, or the closing of the video.
     */
    private void onVideoActionResultCallBack(final String action, final Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String paramSettingId = "";
        String replyType = bundle.getString("video_callback_type", "");
        // A missing or empty callback type ends handling, as does a null bundle.
        if (TextUtils.isEmpty(replyType)) {
            LOG.I("GZGZ_VIDEO", "收到callBack：replyType is Null, return");
            return;
        }
        boolean isReward = replyType.equalsIgnoreCase("param_video_callback_reward");
        boolean paramRewardAgain = false;
        // A reward only records flags for the download and unlock-time actions; the follow-up work
        // for these waits for the dismiss callback. Every other rewarded action refreshes the
        // chapter at once, but only while the fragment is still attached.
        if (isReward) {
            boolean videoResult = false;
            if (bundle != null) {
                videoResult = bundle.getBoolean("reward_video_result");
            }
            if (bundle != null) {
                paramRewardAgain = bundle.getBoolean("param_reward_again");
            }
            if (bundle != null) {
                paramSettingId = bundle.getString("param_video_setting_id");
            }
            // The reward is reported only when the video result is true.
            if (videoResult) {
                if (rewardVideoHelper == null) {
                    rewardVideoHelper = new RewardVideoReporter();
                }
                rewardVideoHelper.reportRewardVideo(paramSettingId, action, paramRewardAgain, null);
            }
            if ("VIDEODOWNLOAD".equals(action)) {
                if (videoResult) {
                    isDownloadRewarded = true;
                }
            } else if ("VIDEOUNLOCKTIME".equals(action)) {
                if (videoResult) {
                    // isSelecting marks that an unlock-time reward arrived, and the dismiss branch
                    // consumes it.
                    isSelecting = true;
                }
            } else if (!isFinishing() && getActivity() != null && book != null && bundle != null && videoResult) {
                postChapterRefresh(action);
            }
        } else if (replyType.equalsIgnoreCase("param_video_callback_dismiss")) {
            // TTS continues only after a flagged reward. It resumes or restarts while free
            // duration remains; otherwise the TTS instance exits.
            if ("VIDEOUNLOCKTIME".equals(action) && isSelecting) {
                isSelecting = false;
                if (TtsFreeDurationManager.getInstance().hasFreeDuration()) {
                    if (resumeTtsDirectly) {
                        resumeTts();
                    } else {
                        startTtsAfterUnlock();
                    }
                } else {
                    TTSEntryUtils.exitInstance();
                }
            }
            if ("VIDEODOWNLOAD".equals(action) && isDownloadRewarded) {
                APP.mWatchVIDEODownLoadTime = System.currentTimeMillis();
                videoDownloadWatched = true;
                isDownloadRewarded = false;
                onDownloadVideoWatched();
                // The read-order map is static and shared, so clearing it drops cached orders for
                // every instance, not only this book.
                HashMap<String, ReadOrder> readOrders = BookBrowserPresenter.readOrderMap;
                if (readOrders != null) {
                    readOrders.clear();
                }
                // The chapter index is read before the delay, so the jump goes to the chapter that
                // was open when the video closed.
                final int chapterIndex = book.getChapterIndex();
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpToChapter(chapterIndex + 1, false);
                        if (TextUtils.equals(bundle.getString("param_video_callback_ad_source", ""), "BD")) {
                            onResume();
                        }
                    }
                }, 800L);
                // This early return skips the ad-source resume below; only the BD source still
                // gets onResume, from inside the delayed task.
                return;
            }
            String adSource = bundle.getString("param_video_callback_ad_source", "");
            // Only these ad sources get an explicit onResume call on dismissal.
            if (TextUtils.equals(adSource, "BD") || TextUtils.equals(adSource, "GDT") || TextUtils.equals(adSource, "QMCP")) {
                onResume();
            }
        }
    }

    private RewardVideoReporter rewardVideoHelper;

    private boolean isDownloadRewarded;

    boolean hasAddedToShelf;

    private View.OnKeyListener keyListener;

    private int secondPopupCount;
    private boolean videoDownloadWatched;
    private boolean resumeTtsDirectly;
    private boolean autoReadStarting;

    private boolean isIdeaCircleEnabled;

    private boolean audioVisible2;

    private NightShadowBookBrowserFrameLayout nightShadowLayout;

    private void trackNewUserWelfarePopup() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("from_page", fromPage);
            jo.put("page", getFragmentScreenName());
            jo.put("block", "弹窗");
            jo.put("position", "新人阅读福利-开始");
            jo.put("content", "金币任务");
            jo.put("item_id", getBookId2());
            jo.put("chapters_id", getCurrentChapterIndex());
            MineRely.sensorsTrack("popup_Window", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDelayedCheckMessage() {
        // The check message fires once after 250 ms; each call queues another message.
        getHandler().sendEmptyMessageDelayed(200005, 250L);
    }

    /**
     * Shows the dialog of the given type at the configured intervals while the privacy agreement is not accepted.
     */
    private void checkPopupTrigger(long nowTime, boolean isRepate) {
        // On a repeated start the counters are rebuilt from nowTime. With a 5-minute interval,
        // maxCount 3 and nowTime 11 minutes, lastPopupTime becomes 10 minutes and
        // intervalPopupCount becomes 2.
        if (isRepate && PopupIntervalConfig.intervalMinutes != 0) {
            // Thresholds compare nowTime with phase lengths, so it must be milliseconds elapsed
            // since counting began, not wall-clock time. The products are int, so maxCount ×
            // intervalMinutes must stay under about 35791 minutes or they overflow.
            if (nowTime < PopupIntervalConfig.maxCount * PopupIntervalConfig.intervalMinutes * 60 * 1000 + PopupRepeatConfig.intervalMinutes * 60 * 1000) {
                lastPopupTime = nowTime - nowTime % (PopupIntervalConfig.intervalMinutes * 60 * 1000);
            } else {
                lastPopupTime = PopupIntervalConfig.maxCount * PopupIntervalConfig.intervalMinutes * 60 * 1000;
            }
            intervalPopupCount = Math.min((int) (nowTime / (PopupIntervalConfig.intervalMinutes * 60 * 1000)), PopupIntervalConfig.maxCount);
        }
        // An interval of 0 shows a dialog on every call until maxCount is reached, with no gap
        // required.
        if (PopupIntervalConfig.intervalMinutes == 0) {
            if (!MineRely.isAllowPrivacyAndAgreement() && intervalPopupCount < PopupIntervalConfig.maxCount) {
                // While auto-read is starting nothing is shown, but the method still returns, so
                // the repeat phase is not checked on this call.
                if (!autoReadStarting) {
                    lastPopupTime = nowTime;
                    showAutoReadDialog(1);
                    ++intervalPopupCount;
                }
                return;
            }
        } else if (!MineRely.isAllowPrivacyAndAgreement()) {
            long lastTime = lastPopupTime;
            if (nowTime - lastTime > PopupIntervalConfig.intervalMinutes * 60L * 1000L) {
                int count = intervalPopupCount;
                if (count < PopupIntervalConfig.maxCount) {
                    // canPopCount counts whole intervals since the last dialog, capped at the
                    // remaining quota. Missed intervals are consumed, but only one dialog is
                    // shown. With a 5-minute interval, last at 0 and now at 16 minutes, that is 3,
                    // capped to maxCount minus the count.
                    int canPopCount = (int) (nowTime - lastTime) / (PopupIntervalConfig.intervalMinutes * 60 * 1000);
                    canPopCount = Math.min(PopupIntervalConfig.maxCount - count, canPopCount);
                    if (!autoReadStarting) {
                        intervalPopupCount += canPopCount;
                        // lastPopupTime snaps back to an interval boundary so the next slot stays
                        // aligned. Once the quota is used up it takes nowTime, and the repeat
                        // phase measures its first gap from this dialog.
                        if (intervalPopupCount != PopupIntervalConfig.maxCount) {
                            lastPopupTime = nowTime - nowTime % (PopupIntervalConfig.intervalMinutes * 60 * 1000);
                        } else {
                            lastPopupTime = nowTime;
                        }
                        showAutoReadDialog(1);
                    }
                    return;
                }
            }
        }
        // A repeat interval of 0 turns the repeat phase off entirely.
        if (PopupRepeatConfig.intervalMinutes == 0) {
            return;
        }
        // The repeat phase starts only after the whole first phase has elapsed, and it has its own
        // interval and quota counted in secondPopupCount.
        if (!MineRely.isAllowPrivacyAndAgreement() && nowTime > PopupIntervalConfig.intervalMinutes * PopupIntervalConfig.maxCount * 60 * 1000
                && (nowTime - lastPopupTime) > PopupRepeatConfig.intervalMinutes * 60L * 1000L && secondPopupCount < PopupRepeatConfig.maxCount
                && !autoReadStarting) {
            // passTime is the offset into the current repeat slot, so lastPopupTime lands on the
            // slot start. With a 15-minute first phase, a 10-minute repeat and nowTime 37 minutes,
            // passTime is 2 minutes and lastPopupTime is 35 minutes.
            long passTime = (nowTime - PopupIntervalConfig.maxCount * PopupIntervalConfig.intervalMinutes * 60 * 1000) % (PopupRepeatConfig.intervalMinutes * 60 * 1000);
            lastPopupTime = nowTime - passTime;
            showAutoReadDialog(2);
            ++secondPopupCount;
        }
    }

    /**
     * Whether some global dialog is showing, here or reported through the common proxy.
     */
    private boolean isGlobalDialogShowing() {
        // Local flags are checked first; the proxy is queried only when both are false. A missing
        // proxy, a null result or an absent key counts as no dialog.
        if (!deleteDialogShown && !GlobalFieldRely.isShowingGlobalDialog) {
            Proxy proxy = (CommonProxy) ProxyFactory.createProxy(CommonProxy.class);
            if (proxy != null) {
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", "get_is_show_dialog");
                Bundle result = proxy.transact(bundle, null);
                if (result != null && result.getBoolean("get_is_show_dialog", false)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    final void saveBookMarks(ArrayList<BookMark> bookMark) {
        // Book types 3 and 4 never sync bookmarks.
        if (book.getBookItem().mType == 3 || book.getBookItem().mType == 4) {
            return;
        }
        String bookIds = CloudBookHelper.getBookKey(book.getBookItem());
        if (StringUtil.isEmpty(bookIds)) {
            return;
        }

        ArrayList<String> list = new ArrayList<String>();
        // A null list is treated as empty, so the cloud cache still receives an empty key list for
        // the book.
        int size = bookMark == null ? 0 : bookMark.size();
        for (int i = 0; i < size; i++) {
            // Each key joins the book key with the bookmark position.
            list.add(CloudBookHelper.buildKey(bookIds, bookMark.get(i).mPositon));
        }
        CloudSync.getInstance().cacheIfAutoCloud(1, bookIds, list);
    }

    private void initVolumeKeyListener() {
        keyListener = new VolumeKeyListener();
    }

    private boolean isAudioReady() {
        return audioChecked && audioVisible && audioBean != null;
    }

    final void trackReturnButton(String commentMessage, String reamark) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("position", commentMessage);
            jo.put("content", "阅读页返回与章评按钮");
            jo.put("button", reamark);
            jo.put("item_id", getBookId2());
            jo.put("chapters_id", getCurrentChapterIndex());
            MineRely.sensorsTrack("click_Item", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCustomDistanceWindow(ThemeEntry summary) {
        if (GuideConfig.needShowGuide("guideOld19")) {
            Message message = Message.obtain();
            message.what = 910034;
            APP.sendMessage(message);
        }
        final WindowReadCustomDistance distanceWindow = new WindowReadCustomDistance(getActivity().getApplicationContext());
        currentWindow2 = distanceWindow;
        distanceWindow.isImmersive = isImmersiveMode();
        distanceWindow.setCustomSummary(summary);
        distanceWindow.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View view, int progress, int max) {
                // Each adjustment first switches to the custom style and layout, so the change is
                // written into the custom entry rather than the preset in use.
                ThemeEntry customSummary = distanceWindow.getCustomSummary();
                if (customSummary != null) {
                    configChanger.styleTo(customSummary.name);
                    configChanger.layoutTo(customSummary.name, 0, isLayoutFullScreen());
                }
                WindowReadCustomDistance distance = distanceWindow;
                if (distance.mDuanLine_SeekBar == view) {
                    // Spacing sliders run in tenths: progress 12 gives a spacing of 1.2.
                    configChanger.sectSpaceTo(progress / 10.0F);
                } else if (distance.mLineLine_SeekBar == view) {
                    configChanger.lineSpaceTo(progress / 10.0F);
                } else if (distance.mUDLine_SeekBar == view) {
                    // Padding sliders run in hundredths of an inch: progress 25 becomes 0.25 inch
                    // before conversion to pixels.
                    int inToPixel = Util.inToPixel(getActivity().getApplicationContext(), progress / 100.0F);
                    configChanger.paddingTBTo(inToPixel, isLayoutFullScreen());
                } else if (distance.mLRLine_SeekBar == view) {
                    int inToPixel = Util.inToPixel(getActivity().getApplicationContext(), progress / 100.0F);
                    configChanger.paddingLRTo(inToPixel, isLayoutFullScreen());
                }
                // The font window may not be open; when it is, its selection follows the custom
                // entry.
                WindowReadFont fontWindow = (WindowReadFont) mControl.getWindow(900000001);
                if (fontWindow != null) {
                    fontWindow.changeStyleSelected(customSummary);
                }
                BEvent.event("bkmu0605");
            }

            @Override
            public void onSeek(View view, int progress, int max) {
            }
        });
        distanceWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int status) {
                // Clearing the reference on close keeps currentWindow2 pointing only at an open
                // window.
                currentWindow2 = null;
            }

            @Override
            public void onOpened(int status) {
            }
        });
        distanceWindow.setOnResetListener(new Runnable() {
            @Override
            public void run() {
                ThemeEntry customSummary = distanceWindow.getCustomSummary();
                if (customSummary != null) {
                    configChanger.styleTo(customSummary.name);
                    ThemeEntry style2Layout = ((WindowReadFont) mControl.getWindow(900000001)).getStyle2Layout(customSummary.name);
                    // On reset the layout is taken from the font window's mapping for the custom
                    // style name, not the style name itself.
                    configChanger.layoutTo(style2Layout.name, 0, isLayoutFullScreen());
                }
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = "书籍阅读页";
                data.page_key = getPageKey();
                data.cli_res_type = "recovery";
                data.block_type = "distance";
                data.block_name = "自定义间距";
                Util.clickEvent(data);
            }
        });
        mControl.show(900000002, distanceWindow);
        ConfigReadStyle style = ConfigReadStyle.load(ConfigMgr.getInstance().getReadConfig().mUseStyle);
        ConfigReadLayout layout = ConfigReadLayout.load(ConfigMgr.getInstance().getReadConfig().mUseLayout, 0);
        float paddingTBValue = layout.paddingTB * 100.0F;
        float paddingLRValue = layout.paddingLR * 100.0F;
        // rint rounds to the nearest step, so a stored 0.29 that scales to 28.999 still gives 29
        // rather than 28.
        int paddingTB = (int) Math.rint(paddingTBValue);
        int paddingLR = (int) Math.rint(paddingLRValue);
        float lineSpaceValue = style.lineSpace * 10.0F;
        float sectSpaceValue = style.sectSpace * 10.0F;
        int lineSpace = (int) Math.rint(lineSpaceValue);
        int sectSpace = (int) Math.rint(sectSpaceValue);
        // Slider maxima use the same scale as the values: hundredths for padding and tenths for
        // spacing.
        distanceWindow.setLRDistance((int) (ConfigReadLayout.MAX_PADDING_LR * 100.0F), 0, 1, paddingLR);
        distanceWindow.setUDDistance((int) (ConfigReadLayout.MAX_PADDING_TB * 100.0F), 0, 1, paddingTB);
        distanceWindow.setLineDistance((int) (ConfigReadStyle.MAX_LINE_SPACE * 10.0F), 0, 1, lineSpace);
        distanceWindow.setDuanDistance((int) (ConfigReadStyle.MAX_SECT_SPACE * 10.0F), 0, 1, sectSpace);
        distanceWindow.setInited(true);
    }

    private void showComponentGuideDialog(final ComponentGuideTactic tactic) {
        if (tactic == null) {
            return;
        }

        // The content view is cast to NightShadowLinearLayout, so the inflated root must be that
        // type.
        LinearLayout contentView = (NightShadowLinearLayout) View.inflate(getActivity(), R.layout.dialog_component_guide, null);
        contentView.setBackground(Util.getShapeRoundBg(Util.dipToPixel2(20), Util.dipToPixel2(20), 0.0f, 0.0f, 0xFFFFFFFF));
        final ZYDialog guideDialog = ZYDialog.newDialog(getActivity())
                .setTheme(R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage)
                .setWindowFormat(-3)
                .setAnimationId(R.style.Animation_menuAnim)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setCanceledOnTouchOutside(true)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setRootView(contentView)
                .create();
        final ImageView backView = contentView.findViewById(R.id.Id_widget_back);
        TextView title = (TextView) contentView.findViewById(R.id.Id_widget_title);
        TextView second_title = contentView.findViewById(R.id.Id_widget_second_title);
        TextView tips = contentView.findViewById(R.id.Id_common_tips);
        final TextView cancelBtn = contentView.findViewById(R.id.Id_widget_cancel_btn);
        final TextView confirmBtn = contentView.findViewById(R.id.Id_widget_confirm_btn);
        final TextView continueBtn = contentView.findViewById(R.id.Id_continue_read);
        TextView bookNameTv = contentView.findViewById(R.id.id_book_name);
        RoundImageView bookIv = contentView.findViewById(R.id.book_cover_iv);
        View book_container = contentView.findViewById(R.id.book_container);
        bookIv.setCornerRadius(Util.dipToPixel2(3));
        cancelBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
        confirmBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFC422C));
        continueBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));

        PluginRely.loadImage(bookIv, PluginRely.appendURLParam(PluginRely.URL_COVER_DOWNLOAD + getBookId2()), 0, 0,
                R.drawable.book_cover_default, PluginRely.getDrawable(R.drawable.book_cover_default), null);
        bookNameTv.setText(getBookName());
        title.setText(tactic.getGuideMainTitle());
        second_title.setText(tactic.getGuideSecondTitle());
        tips.setText(tactic.getGuideDesc());

        // Layout depends on whether the book is already on the shelf
        try {
            // Shelved books hide the second title and centre the main title; others show both.
            // Layout-param casts depend on the parent types in the layout, and failures only leave
            // the default arrangement.
            if (isInBookShelf()) {
                RelativeLayout.LayoutParams mainTitleLp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                mainTitleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                title.setLayoutParams(mainTitleLp);
                second_title.setVisibility(View.GONE);

                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) book_container.getLayoutParams();
                linearLayoutParams.topMargin = Util.dipToPixel2(16);
                book_container.setLayoutParams(linearLayoutParams);
            } else {
                RelativeLayout.LayoutParams mainTitleLp = (RelativeLayout.LayoutParams) title.getLayoutParams();
                mainTitleLp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                title.setLayoutParams(mainTitleLp);
                second_title.setVisibility(View.VISIBLE);


                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) book_container.getLayoutParams();
                linearLayoutParams.topMargin = Util.dipToPixel2(30);
                book_container.setLayoutParams(linearLayoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // A quick repeat click is ignored, but it is still passed to click tracking.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (v == backView) {
                    sendWindowClickEvent("收起");
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                    }
                } else if (v == cancelBtn) {
                    sendWindowClickEvent("直接退出");
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                    }
                    // dialogDismissed is set before finish so it is already true while the
                    // fragment closes.
                    dialogDismissed = true;
                    finish();
                } else if (v == confirmBtn) {
                    sendWindowClickEvent("添加到桌面");
                    WidgetUtil.autoAddWidget();
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                    }
                    // The book is added to the shelf only if absent, and hasAddedToShelf records
                    // that this dialog did it.
                    if (!isInBookShelf()) {
                        hasAddedToShelf = true;
                        PluginRely.addToBookShelf(getBookId2());
                    }
                } else if (v == continueBtn) {
                    if (guideDialog != null) {
                        guideDialog.dismiss();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        backView.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
        confirmBtn.setOnClickListener(clickListener);
        continueBtn.setOnClickListener(clickListener);

        Window window = guideDialog.getWindow();
        // The focus flag is set before show and cleared after the navigation bar is hidden; this
        // order keeps the bar hidden as the dialog appears.
        SystemBarUtil.dialogWindowFocusNotAle(window);
        guideDialog.show();

        SystemBarUtil.dialogWindowHideNavigationBar(window);
        SystemBarUtil.dialogWindowClearFocusNotAle(window);
        try {
            JSONObject jo = new JSONObject();
            jo.put("click_Page", "阅读页");
            jo.put("page_type", "阅读页挽留弹窗");
            jo.put("block", "window");
            jo.put("position", "组件挽留弹窗");
            SensorsDataHelper.trackWithPageCheck("popup_Window", jo);
        } catch (Exception e) {
        }

        // Each display raises the exit-dialog count and the daily show counter.
        WidgetUtil.setShowWidgetDialogCounts("exit_dialog", WidgetUtil.getShowWidgetDialogCounts("exit_dialog") + 1);
        AdUtil.setTodayCount("SP_KEY_WIDGET_EXIT_READ_TODAY_SHOW_COUNT");
    }

    private int intervalPopupCount;
    private long lastPopupTime;
}
