package com.torbedor.iReader.read.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.account.ui.ReadTimeManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ThemeEntry;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.RecBookFetcher;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.read.ui.chap.ChapterListController;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.ExceptionReporter;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ExtensionItemListener;
import com.torbedor.iReader.ui.extension.view.listener.OnWindowCloseListener;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.WindowAdjustStyle;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;
import com.torbedor.net.HttpChannel;
import app.ads.TtsTimeDialogManager;
import app.gold.ContinueReadCoinManager;
import app.privilege.TtsFreeDurationManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements BookBrowserCallback, JNIEventCallback, GlobalObserver.EpubFontSwitchObserver, JNITokenLoader
{
    Activity_BookBrowser_TXT activity;
    private BroadcastReceiver bookReceiver;
    public BookView bookView;
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    public LayoutCore layoutCore;
    public BaseBook book;
    BaseTask bookLoader;
    public ConfigChanger configChanger;
    String bookId;
    private int progressAngle;
    HighLighter highLighter;
    private View.OnKeyListener keyListener;
    public long readTaskId;
    boolean hasUpdateNotify;
    private boolean activeFlag;
    private String bookKey;
    private String bookPath;
    private String bookFormat;
    private BannerAdManager annotationMenu;
    private GestureDetector gestureDetector;
    private MotionEvent downEvent = null;
    public MotionEvent pendingMultiEvent = null;
    private BookBrowserDelegate autoScrollHelper;
    private GalleryManager galleryManager;
    @Nullable
    private MotionEvent lastMotionEvent = null;
    // 图集是否正在消费当前的单指触摸序列
    private boolean isGalleryTouching = false;
    private ChapterListController chapterController;
    private TtsTimeDialogManager bookAdManager = new TtsTimeDialogManager();

    private boolean isFeeChecking;

    private boolean isActive;

    private Rect pageRect;

    private ReadUiBean chapterInfo;
    private boolean ttsDialogFlag;

    private WindowBase fontWindow;
    private int pendingIndex = -1;
    private int pendingOffset = -1;
    private Time time = new Time();

    private void registerTimeReceiver()
    {
        if (bookReceiver == null)
        {
            // Created only once. Later calls with bookReceiver already set register nothing,
            // including after a failed registration.
            bookReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    String action = intent.getAction();
                    if (Intent.ACTION_TIME_TICK.equals(action))
                    {
                        // The shared Time is reused for each tick. "%H:%M" gives a value such as
                        // "09:05".
                        time.setToNow();
                        // Before the layout core exists, the time goes to the static UICore setter
                        // so it is ready when a page is laid out.
                        if (layoutCore == null)
                        {
                            UICore.setInformationTimeStatic(time.format("%H:%M"));
                        } else
                        {
                            layoutCore.setInformationTimeParam(time.format("%H:%M"));
                        }
                        if (book != null)
                        {
                            BookItem bookItem = book.getBookItem();
                            if (bookItem != null)
                            {
                                // ACTION_TIME_TICK arrives once a minute, so each tick adds one
                                // unit to the read record of the open book.
                                ReadTimeManager.getInstance().addReadRecord(bookItem.mName, bookItem.mFile, bookItem.mBookID, 1);
                            }
                        }
                        if (chapterController != null)
                            chapterController.refreshIdeas();
                        LOG.I("read_bottom_info", "时间刷新：" + time.format("%H:%M:%S"));
                    } else if (Intent.ACTION_BATTERY_CHANGED.equals(action))
                    {
                        // Battery broadcasts are handled only after isTenMinutePassed() allows it.
                        // Others are dropped without any update.
                        if (!isTenMinutePassed())
                        {
                            return;
                        }
                        time.setToNow();
                        LOG.I("read_bottom_info", "电量刷新：" + time.format("%H:%M:%S"));
                        // A missing level counts as 0 and a missing scale as 100. The fraction
                        // passed on is level/scale, for example 45/100 = 0.45.
                        int level = intent.getIntExtra("level", 0);
                        int scale = intent.getIntExtra("scale", 100);
                        if (layoutCore == null)
                        {
                            UICore.setInformationPowerStatic(level / (float) scale);
                        } else
                        {
                            layoutCore.setInformationPowerParam((float) (level / (float) scale));
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            try
            {
                // Registration failures are logged and not rethrown, so opening the reader
                // continues without time and battery updates.
                getActivity().registerReceiver(bookReceiver, intentFilter);
            } catch (Throwable e)
            {
                LOG.e(e);
            }
        }
    }

    private boolean hasBookId()
    {
        return !TextUtils.isEmpty(bookFormat);
    }

    private void trackAddShelfPopup()
    {
        try
        {
            // JSON or tracking exceptions are printed and swallowed so the popup flow is not
            // interrupted.
            JSONObject jo1 = new JSONObject();
            jo1.put("block", "window");
            jo1.put("position", "加入书架拦截弹窗");
            jo1.put("item_id", getBookIdInt());
            jo1.put("chapters_id", getCurrentChapterIndex());
            MineRely.sensorsTrack("popup_Window", jo1);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void reportEngineOpenFailure(int reason, String message, String detailMsg)
    {
        // Parts are joined without separators. For example, reason 3 with message "x" gives
        // "引擎打开书失败:reason:3meesage:x".
        StringBuilder errInfo = new StringBuilder("引擎打开书失败:reason:" + reason);
        if (!TextUtils.isEmpty(message))
        {
            errInfo.append("meesage:");
            errInfo.append(message);
        }
        if (!TextUtils.isEmpty(detailMsg))
        {
            errInfo.append("detailMsg:");
            errInfo.append(detailMsg);
        }
        if (isToufangSource())
        {
            // The "ignoreTFEngineFail" message suppresses only the delivery-source event. The log,
            // the exception report and the launch track below still run.
            if (!"ignoreTFEngineFail".equals(message))
            {
                //书投放埋点 引擎打开失败
                Map<String, String> other = new HashMap<>();
                other.put("other_msg", String.valueOf(reason));
                if (IreaderApplication.resumeTime > 0) {
                    other.put("is_download_book", "true");
                } else {
                    other.put("is_download_book", "false");
                }
                SensorsDataHelper.trackLaunchResult("task_toufang_engineiniti_req", 6, "fail", "eng4",bookId+"",other);
            }
        }

        LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, "引擎开书失败-" + errInfo);
        ExceptionReporter.report("引擎解析异常", "引擎开书失败-" + errInfo, new Throwable("引擎解析异常"));
        SensorsDataHelper.noopLaunchTrack(100, 6, "fail", errInfo.toString(), bookId, -1);
    }

    private void showAdjustSpacingWindow()
    {
        if (GuideConfig.isGuideShowing("guideOld19"))
        {
            Message message = Message.obtain();
            message.what = 910034;
            APP.sendMessage(message);
        }
        SensorsDataHelper.trackReadSetting(getBookIdString(), "book", "阅读设置", "调整行间距");
        ChapterStatsReporter.trackSetting(getBookIdString(), "spacing", getReadStyleName());
        WindowAdjustStyle adjustStyle = new WindowAdjustStyle(getActivity().getApplicationContext());
        // A reference is kept in fontWindow so the window can be reached after it is shown.
        fontWindow = adjustStyle;
        adjustStyle.isImmersive = isImmersiveMode();
        adjustStyle.initStyleInfo(!isLandscape(), ConfigMgr.getInstance().getReadConfig().mUseStyle, ConfigMgr.getInstance().getStyles(), ConfigMgr.getInstance().getLayouts());
        adjustStyle.setListenerStyleItem(new ExtensionItemListener()
        {
            @Override
            public boolean onItemSelected(ThemeEntry entry, int index)
            {
                if (entry == null)
                {
                    return false;
                }
                // Only index 2 with a non-user theme changes anything. It applies the style, then
                // the layout paired with it. A null entry returns false, and any other selection
                // returns true with no change.
                if (index == 2 && !entry.themeKey.equalsIgnoreCase("theme_user"))
                {
                    configChanger.styleTo(entry.themeKey);
                    // 跳转布局
                    ThemeEntry layout = adjustStyle.getStyle2Layout(entry.themeKey);
                    configChanger.layoutTo(layout.themeKey, 0, isCurrentBookLocked());
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("val", entry.themeKey);
                    BEvent.event("bkmu0604", map);
                }
                return true;
            }
        });
        adjustStyle.setListenerClose(new OnWindowCloseListener()
        {
            @Override
            public void onWindowClose(String window)
            {
                if (window != null)
                {
                    SensorsDataHelper.trackCloseWindow(getBookIdString(), window);
                }
            }
        });
        mControl.show(900000002, adjustStyle);
    }

    final boolean openTtsRecommend(final String key, final String alias, boolean flag)
    {
        AudioRecoverUtils.setCurType(1);
        ttsDialogFlag = flag;
        bookAdManager.showDialogWithFlags(key, alias, getActivity(), getBookIdString(), new Callback()
        {
            @Override
            public void onReply(Bundle extras, Object... args)
            {
                // The video callback is keyed by alias when it is non-empty, otherwise by key.
                handleVideoCallback(TextUtils.isEmpty(alias) ? key : alias, extras);
            }
        }, 6, false, new TtsTimeDialogManager.OnDialogClickListener()
        {
            @Override
            public void onClick(int which)
            {
                // Choice 3 stops TTS without recording the stop.
                if (which == 3)
                {
                    TTSEntryUtils.stopTTS(BID.TTSStopBy.notRecord);
                }
            }
        }, flag);
        return true;
    }

    private boolean shouldShowGoldMap()
    {
        // The checks run in order: experiment group, task config present, not yet shown today, no
        // read task id. The task scan runs only after all of them pass.
        boolean goldSmallMap = (ABTestUtil.isReadStyleBt1() || ABTestUtil.isReadGoldBt1());
        if (!goldSmallMap)
        {
            // 不是实验组用户
            LOG.D("ReadDetailPageNewManager", "不是实验组用户，实验分组：" +
                    ABTestUtil.getAbResult("f_429CE365742A4C97B151B79DE0708F3D"));
            return false;
        }
        if (Util.isEmpty(ContinueReadCoinManager.getReadConfigs()))
        {
            // 没有获取到阅读任务
            if (PluginRely.isDebuggable())
            {
                LOG.D("ReadDetailPageNewManager", "没有获取到阅读任务，不展示金币地图");
            }
            return false;
        }
        int hasShowedTime = AdUtil.getTodayCount("sp_key_show_gold_map");
        if (hasShowedTime >= 1)
        {
            // 今日已经展示过
            if (PluginRely.isDebuggable())
            {
                LOG.D("ReadDetailPageNewManager", "今日已经展示过，不展示金币地图");
            }
            return false;
        }
        // 今日累计阅读
        if (readTaskId > 0)
        {
            if (PluginRely.isDebuggable())
            {
                LOG.D("ReadDetailPageNewManager", "今日累计阅读时长大于 0，不展示金币地图");
            }
            return false;
        }
        // 是否完成阅读任务
        boolean goldTaskUncheckedFinish = false;
        // Ad-removal items and coin-to-cash items are skipped. The map is shown as soon as one
        // remaining item fails canUseItem(). If no item fails, the result is false.
        for (ConfigItem item : ContinueReadCoinManager.getReadConfigs())
        {
            if (item.getNoAdTime() > 0)
            {
                // 去广告
                continue;
            }
            if (item.getCoin2Cash() == 1)
            {
                // 提现
                continue;
            }
            if (!canUseItem(item))
            {
                goldTaskUncheckedFinish = true;
                break;
            }
        }
        if (PluginRely.isDebuggable())
        {
            if (goldTaskUncheckedFinish)
            {
                LOG.D("ReadDetailPageNewManager", "有未完成阅读任务，展示金币地图");
            } else
            {
                LOG.D("ReadDetailPageNewManager", "没有未完成阅读任务，不展示金币地图");
            }
        }
        return goldTaskUncheckedFinish;
    }

    private String buildRenameLog(String before, String after, boolean isBefore)
    {
        StringBuilder sb = new StringBuilder();
        // Both paths are always checked for existence and permissions, but their names appear only
        // in the "before" entry.
        sb.append(isBefore ? "Rename Before, " : "Rename After, ");
        File _f = new File(before);
        sb.append("fileZero=").append(isBefore ? before : "").append(", isHidden=").append(_f.isHidden())
                .append(", exists=").append(_f.exists()).append(", canRead=").append(_f.canRead())
                .append(", canWrite=").append(_f.canWrite());
        _f = new File(after);
        sb.append(" ； fileNew=").append(isBefore ? after : "").append(", isHidden=").append(_f.isHidden())
                .append(", exists=").append(_f.exists()).append(", canRead=").append(_f.canRead())
                .append(", canWrite=").append(_f.canWrite());
        return sb.toString();
    }

    final void toggleLandscape()
    {
        // These tracking events fire before the multi-window check, so a rotation that is refused
        // is still recorded.
        BehaviorLogger.trackRotateScreen(book.getBookItem().mName, bookId, TtsFreeDurationManager.getInstance().isVipOrPrivileged(false));
        ChapterStatsReporter.trackSettingSwitch(getBookIdString(), isLandscape() ? "landscape_off" : "landscape_on", shouldBlockReading(false));
        SensorsDataHelper.trackReadSetting(getBookIdString(), "book", "阅读设置", isLandscape() ? "横屏关闭" : "横屏开启");
        if (APP.isInMultiWindowMode)
        {
            APP.showToast(R.string.tip_read_screendir_limit_m);
            return;
        }
        if (!book.isFineBook())
        {
            if (checkAndShowWindow(-1, "book_transverse"))
            {
                // The current orientation is handed to the config changer before the activity is
                // forced to landscape.
                configChanger.screenDirectionTo(activity.getRequestedOrientation());
                // A patch page on screen is removed only when switching from portrait.
                if (!isLandscape() && layoutCore != null && layoutCore.isPatchPageCur())
                {
                    removeCurtPatchPage(false);
                }
                SensorsDataHelper.profileSetOne("is_horizontal_screen", !isLandscape());
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else
        {
            APP.showToast(R.string.tip_read_screendir_limit);
        }
        // Runs on every path except multi-window mode, including when the book cannot rotate or
        // the window check fails.
        updateReadMode(true);
    }

    private final void showReadDialog(JNIMessageStrs menuItems, Rect rect)
    {
        // The gold task dialog is dismissed before the menu opens.
        dismissGoldTaskDlg();
        annotationMenu = new BannerAdManager(getActivity(), book, nightShadowLayout, rect);
        annotationMenu.setCloseListener(new BannerCallback()
        {
            @Override
            public void onDismiss()
            {
                // The menu is released and cleared on dismiss, so the next show creates a fresh
                // BannerAdManager. The null check keeps a repeated dismiss harmless.
                if (annotationMenu != null)
                {
                    annotationMenu.release();
                    annotationMenu = null;
                }
            }

            @Override
            public void onShow()
            {
            }

            @Override
            public void onClick()
            {

            }
        });
        annotationMenu.show(menuItems.str1);
    }

    /**
     * 根据条件请求退出页面推荐书籍
     */
    private void requestQuitRecommend()
    {
        // Each early return reports its reason through onChapterDownloaded.
        if (!isBookIdValid())
        {
            onChapterDownloaded("bookId没有获取到，故没有请求退出书时推荐书");
            return;
        }
        if (NetworkUtil.isOffline())
        {
            // 网络不可用
            onChapterDownloaded("网络不可用，不请求");
            return;
        }
        // In the experiment branch the bookshelf check is skipped, so the recommendation is
        // fetched even for shelved books.
        if (ABTestUtil.isKeyZBt1())
        {
            // 新版直接请求推荐书籍
            RecBookFetcher fetcher = new RecBookFetcher();
            fetcher.fetch("power_up_recommend_v2",
                    new ReadTimeConfigCallback(BookBrowserFragment.this),
                    getBookIdString());
        } else
        {
            // 书在书架的情况，直接退出
            if (isInBookshelf())
            {
                onChapterDownloaded("该书籍已经加入书架了，无需请求");
                return;
            }
            // 书不在书架的情况，请求退出推荐书
            HttpChannel ch = new HttpChannel();
            ch.setOnHttpEventListener(new ExitRecommendListener(this));
            ch.getUrlString(URL.getBookQuitRecommendURL(getBookIdString()));
        }
    }

    private boolean showQuitRecommend(String key, final String alias, boolean flag)
    {
        bookAdManager.setDialogFlag(isPrivileged());
        bookAdManager.showDialogSimple(chapterInfo == null ? 0 : chapterInfo.type, key, alias, getActivity(), getBookIdString(), new Callback()
        {
            @Override
            public void onReply(Bundle extras, Object... args)
            {
                handleVideoCallback(TextUtils.isEmpty(alias) ? key : alias, extras);
            }
        }, 4, new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
        return true;
    }

    private void exitHighlightMode(boolean flag)
    {
        // The highlight window is dismissed and its picture cleared before the layout core leaves
        // highlight mode. The delayed task is posted only when flag is set.
        mControl.dissmiss(900000003);
        highLighter.clearPicture();
        layoutCore.exitHighlight();
        if (flag)
        {
            postDelayedTask();
        }
    }

    private void updateGoldPercent(int pageIndex, int totalCount)
    {
        if (pageIndex >= 0 && totalCount > 0)
        {
            // The angle grows with the 1-based page. Page index 2 of 8 gives 3*360/8 = 135, and
            // the last page gives 360. Out-of-range input leaves the previous angle in place.
            progressAngle = (int) ((pageIndex + 1) * 360.0F / totalCount);
            LOG.I("Gold2_Chap", "pageIndex:" + pageIndex);
            LOG.I("Gold2_Chap", "pageCount:" + totalCount);
            LOG.I("Gold2_Chap", "percent:" + progressAngle);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListener()
    {
        gestureDetector = new ReadGestureDetector(new ReadGestureListener());
        if (book != null && bookView != null)
        {
            bookView.setLongClickable(true);
            bookView.setOnTouchListener(new View.OnTouchListener()
            {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Only the masked action is compared in the multi-finger branch, so pointer
                    // index bits never affect the ACTION_POINTER_DOWN and ACTION_POINTER_UP checks
                    // below.
                    final int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
                    final int pointerCount = event.getPointerCount();
                    // multiple fingers touch
                    if (pointerCount > 1)
                    {
                        // 自动阅读优先级高于其它手势
                        if (autoScrollHelper != null && (autoScrollHelper.isRunning() || autoScrollHelper.isPaused()))
                        {
                            // The stored pointer-down is replayed first so the helper sees the
                            // start of the gesture before the current event. It is recycled and
                            // cleared so it is replayed only once.
                            if (downEvent != null)
                            {
                                autoScrollHelper.onTouch(v, downEvent);
                                downEvent.recycle();
                                downEvent = null;
                            }
                            boolean consumed = autoScrollHelper.onTouch(v, event);
                            // The touching flag is cleared whenever the gesture ends or restarts.
                            // Returning early here keeps these events away from the gesture
                            // detector.
                            if (actionMask == MotionEvent.ACTION_CANCEL ||
                                    actionMask == MotionEvent.ACTION_DOWN ||
                                    actionMask == MotionEvent.ACTION_UP ||
                                    actionMask == MotionEvent.ACTION_POINTER_UP)
                            {
                                autoScrollHelper.setTouching(false);
                            }
                            return consumed;
                        } else
                        {
                            if (galleryManager != null && galleryManager.getCurrentImageView() != null)
                            {
                                // dispatch 2 fingers touch to current page
                                if (pendingMultiEvent != null)
                                {
                                    galleryManager.getCurrentImageView().onTouchEvent(pendingMultiEvent);
                                    pendingMultiEvent.recycle();
                                    pendingMultiEvent = null;
                                }
                                return galleryManager.getCurrentImageView().onTouchEvent(event);
                            }
                            else if (actionMask == MotionEvent.ACTION_POINTER_DOWN && pointerCount == 2)
                            {
                                // The layout core is asked only when exactly the second finger
                                // goes down. Later multi-finger moves fall through to the gesture
                                // detector unless a copy was saved here.
                                boolean consumed = layoutCore.onTwoFingerPress((int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1));
                                if (consumed)
                                {
                                    if (actionMask == MotionEvent.ACTION_POINTER_DOWN)
                                    {
                                        // The live event is changed to CANCEL before the detector
                                        // sees it, so any single-finger gesture the detector was
                                        // tracking ends. The copies below are taken after this
                                        // change, which is why each one has its action set back to
                                        // ACTION_POINTER_DOWN.
                                        event.setAction(MotionEvent.ACTION_CANCEL);
                                        gestureDetector.onTouchEvent(event);
                                    }
                                    // Both copies come from MotionEvent.obtain and must be
                                    // recycled by whichever branch replays them. downEvent goes to
                                    // auto-scroll and pendingMultiEvent goes to the gallery image
                                    // view.
                                    downEvent = MotionEvent.obtain(event);
                                    downEvent.setAction(MotionEvent.ACTION_POINTER_DOWN);

                                    pendingMultiEvent = MotionEvent.obtain(event);
                                    pendingMultiEvent.setAction(MotionEvent.ACTION_POINTER_DOWN);
                                    return true;
                                }
                            }
                        }
                    }
                    if (pointerCount == 1)
                    {
                        // 图集正在处理的触摸序列或落在图集区域内的事件交给图集分发
                        if (galleryManager != null && ((event.getAction() != MotionEvent.ACTION_DOWN && isGalleryTouching) ||
                                galleryManager.isTouchInsideRect(event)))
                        {
                            // The last DOWN is replayed first when a sequence reaches the gallery,
                            // so the pager sees a start event even if the finger landed outside
                            // its rect. The copy is recycled after one replay.
                            if (lastMotionEvent != null)
                            {
                                galleryManager.dispatchPagerTouch(lastMotionEvent);
                                lastMotionEvent.recycle();
                                lastMotionEvent = null;
                            }
                            boolean activeEvent = galleryManager.dispatchPagerTouch(event);
                            if (activeEvent)
                            {
                                // The flag stays set until UP, CANCEL or OUTSIDE. If the pager
                                // does not accept the event, it falls through to the normal
                                // handling below.
                                isGalleryTouching = !(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP ||
                                        event.getAction() == MotionEvent.ACTION_OUTSIDE);
                                return activeEvent;
                            }
                        } else
                        {
                            isGalleryTouching = false;
                        }
                        if (actionMask == MotionEvent.ACTION_DOWN && pointerCount == 1)
                        {
                            // This copy is kept only for a later replay to the gallery. Its action
                            // is forced back to ACTION_DOWN.
                            lastMotionEvent = MotionEvent.obtain(event);
                            lastMotionEvent.setAction(MotionEvent.ACTION_DOWN);
                        }
                    }
                    // will intercept all touch event,自动阅读打开以后，拦截原有手势
                    if (!isAutoScrollActive())
                    {
                        return gestureDetector.onTouchEvent(event);
                    } else
                    {
                        return false;
                    }
                }
            });
        }
    }

    private boolean checkSdcardAndExit()
    {
        boolean isExternalBook = true;
        // With no book loaded, the book counts as external, so the SD card check still runs and
        // may finish the screen.
        if (book != null)isExternalBook=!PATH.isInternalBook(book.getBookItem().mFile);
        if (isExternalBook && Util.toastSdcard())
        {
            finish();
            return true;
        }
        return false;
    }
}
