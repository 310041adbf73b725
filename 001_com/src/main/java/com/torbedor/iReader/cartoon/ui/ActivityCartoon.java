/*
 * Runs the comic reading screen. It opens a CartoonReader for the book id in the launch intent,
 * asks it for chapter heads and page images, and gets the results back as handler messages.
 * handleChapterResult and handleDownloadResult then merge those results into a cache of heads
 * keyed by chapter id and into whichever adapter is active. CartoonHelper chooses between a
 * horizontal pager and a vertical list from the chapterIndex and pageIndex fields plus the screen
 * orientation, and switchContentMode moves the loaded pages between the two. Each page change
 * flows through updatePageInfo, which updates the title, chapter statistics, the read timer used
 * for page ads, and the saved read position. Leaving goes through finish, which may first ask
 * about adding the book to the shelf before releaseAndFinish saves progress and releases the
 * reader.
 */
package com.torbedor.iReader.cartoon.ui;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorReporter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonFeeInfo;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.CartoonReader;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.EdgeListener;
import com.torbedor.iReader.guide.GuidePopup;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ReadUiManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.TimeSlotListener;
import com.torbedor.iReader.task.gold.view.ReadGoldProgressLayout;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerEye;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowCartoonReadMore;
import app.ads.BookAssetStore;
import app.danmu.CartoonPageManager;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.SystemClock;
import androidx.collection.SimpleArrayMap;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cloud3.vo.BookNoteData;
import com.torbedor.iReader.cloud3.vo.CloudNoteBookCallback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.ReadMoreMenu;
import com.torbedor.iReader.thirdplatform.push.PushProtocolUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;
import app.cloud.CloudSync;
import java.util.ArrayList;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import app.mine.MineUrls;
import app.reading.net.ReadFeeLoader;
import app.reading.net.WatchRewardRequester;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.task.BookRewardTask;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowControl;
import reading.report.GiftEventReporter;
import java.util.List;
import app.privilege.TtsFreeDurationManager;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import com.torbedor.iReader.DB.CommonDbAdapter;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ui.ReadTimeManager;
import com.torbedor.iReader.app.AppModeConfig;
import com.torbedor.iReader.app.LaunchStateManager;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.task.gold.view.GoldFloatView;
import app.reading.net.ReadStatusFetcher;
import org.json.JSONObject;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.CartoonOpenMode;
import com.torbedor.iReader.cartoon.CartoonRecordStore;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.gold.task.BookBrowserGoldTiming;
import com.torbedor.iReader.ui.window.WindowReadBright;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.bookshelf.ui.BookshelfDrawables;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.ui.Activity_RestMinder;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.task.AddBookShelfTaskReporter;
import com.torbedor.iReader.tools.DeviceUtil;
import com.torbedor.iReader.ui.view.widget.AppToast;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import android.hardware.SensorManager;
import android.view.Surface;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.torbedor.iReader.account.ExperienceOpenBookManager;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.task.gold.task.BookBrowserITimingProgress;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

/**
 * 功能描述：阅读界面，用于显示漫画图片并进行阅读相关操作
 */
public class ActivityCartoon extends CartoonBaseActivity implements PageRefreshListener, CartoonSaleView.SaleListener, IAccountChangeCallback {
    public static final int MODE_HORIZONTAL = 1;
    public static final int DEFAULT_PAGE_SIZE = 2;
    /**
     * One bit each (1 and 2), so the two page-turn states can share one int and be tested with a
     * mask.
     */
    private static final int STATE_LEFT_RIGHT = 0x01;
    private static final int STATE_UP_DOWN = 0x01 << 1;
    private static final int MAX_TIP_COUNT = 3;
    /**
     * Static, so shared by all instances: the time the last "latest chapter" toast was shown, or
     * -1 until one has been shown. onLastEdge uses it to ignore repeated edge hits within one
     * second.
     */
    private static long lastLatestChapterToastTime = -1L;
    private static boolean tipEnabled = true;
    /**
     * Set false in onCreate and true in onResume once SubscribeManager reports a refresh. While it
     * is true, shouldShowTip is false, so no add-to-shelf prompt appears on exit.
     */
    boolean dataLoaded;
    /**
     * The reader for the open book. loadBook replaces it when a different book id arrives and
     * reloads it otherwise. Most methods here read the current chapter, the page and the ids from
     * it.
     */
    CartoonReader book;
    /**
     * Fee data for the current locked chapter, taken from SubscribeManager when message 600
     * arrives. It supplies the chapter id, fee unit, price, read type and display mode used by the
     * in-page fee view, the reward video and getChapterId.
     */
    CartoonFeeInfo cartoonHelper;
    /**
     * Starts true and is cleared after the first page-load error toast for message 910016, so that
     * toast appears at most once per activity.
     */
    private boolean isShowing = true;
    /**
     * Set in onPause and cleared at the end of onResume. When onResume finds it set, it sends a
     * new start-reading report to pair with the quit report sent on pause.
     */
    private boolean isAdShowing;
    /**
     * True after the read menu's previous or next chapter button is pressed. handleChapterResult
     * then jumps to page 1 of a fee-special chapter instead of keeping the scroll position. It is
     * cleared when the read menu closes, or when message 600 opens the fee screen.
     */
    private boolean chapterSwitching;
    /**
     * Set by the eye-protection toggle's completion callback. onResume then reapplies the
     * eye-protection setting, refreshes the panel's eye state and clears the flag.
     */
    private boolean isGoldShowing;
    /**
     * Marks a brightness change made from the settings panel, so the change is reported once, when
     * that panel closes, rather than on every slider move.
     */
    private boolean isBrightnessDirty = false;
    /**
     * Keeps the audio entry's exposure event to one report per activity.
     */
    private boolean audioExposed = false;
    /**
     * Not a page position. handleChapterResult fills it with the chapter's read type (0 for a
     * cartoon-line head), and the saved record may replace it. Together with chapterIndex and the
     * screen orientation, it is what CartoonHelper uses to pick the pager or the list.
     */
    private int pageIndex;
    /**
     * Page-turn choice from the settings panel: -1 until chosen, 0 for left-right and 1 for
     * up-down. It is passed only to CartoonHelper.isReadByPage.
     */
    private int readMode = -1;
    /**
     * Open type from the first chapter head of the session, or from the saved record.
     * reportScreenRotation stores it as the record's initial open type.
     */
    private int mPrevPaintType;
    private boolean firstRead;
    /**
     * Chapter heads already received, keyed by chapter id. A head that is already present is never
     * merged into the adapters a second time.
     */
    private SparseArray<CartoonPaintHead> paintHeads;
    /**
     * The page last passed to updatePageInfo. refreshPage and onPageChanged compare the incoming
     * page against it before it is replaced.
     */
    private CartoonPaintHead.Page currentPage;
    /**
     * Set once chapter 1 is loaded or the first-chapter edge message arrives. showFirstChapterTip
     * removes the leading placeholder only while this is still false.
     */
    private boolean isFirstChapter;
    /**
     * Once true, markReadOver returns right after its toast, so the trailing placeholder is
     * removed at most once. onLastEdge also reads it to decide whether to open the end page.
     */
    private boolean isLastChapter;
    private boolean isReadOver;
    /**
     * Where the reader was opened from. It is copied from APP.mCurOpenReadFrom, which is then
     * cleared, so the value is reported for this opening only.
     */
    private String readSource;
    /**
     * Pager adapter, created the first time a pager type is shown and kept afterwards. clearCaches
     * empties it and attaches it again.
     */
    private CartoonPagerAdaper pagerAdapter;
    /**
     * Makes the cloud-progress check run only for the first 910008 message. loadBook resets it to
     * false when it switches to a different book.
     */
    private boolean isBookChanged;
    /**
     * Despite its name, holds the system screen-off timeout read in scheduleRestReminder.
     */
    private int orientation;
    /**
     * Bottom info bar: chapter title, clock, battery, and the offline or network tip.
     */
    private CartoonInfoView infoView;
    /**
     * List adapter, created the first time a list type is shown.
     */
    private ChapterPageAdapter listAdapter;
    /**
     * Danmaku editor. While it is visible, Back hides it instead of leaving, and the navigation
     * bar stays open.
     */
    private ZyEditorView editorView;
    /**
     * Set when the user adds the book to the shelf from the menu or from the exit prompt;
     * shouldShowTip is false from then on.
     */
    private boolean addedToShelf;
    /**
     * Both adapters subscribe to it. true is sent on resume and for scroll states 0 and 1; false
     * is sent on pause and for scroll state 2.
     */
    private ChangeNotifier changeNotifier = new ChangeNotifier();
    /**
     * Reset to false whenever a book is loaded, and passed to ExperienceOpenBookManager.closeBook
     * in onPause.
     */
    private boolean hasFeeChecked;
    /**
     * Root layout. It is the parent of the top-right row and the host for danmaku, the night
     * animation and several delayed posts.
     */
    private NightShadowFrameLayout nightShadowLayout;
    /**
     * Danmaku on/off. initView reads it from the read config, and toggleDanmu flips it and writes
     * it back.
     */
    private boolean danmakuEnabled;
    /**
     * When true on resume, the purchase flags are cleared and the fee views are bound again.
     */
    private boolean isMenuShowing;
    private ConfigChanger configChanger;
    /**
     * The read menu, shown under window id 900000000. Its onClosed listener sets this field back
     * to null, so null means the menu is closed.
     */
    private WindowCartoonRead readWindow;
    /**
     * The settings panel while it is open; its onClosed listener sets this back to null.
     */
    private WindowBase activeWindow;
    private com.torbedor.iReader.task.gold.view.GoldFloatView goldFloatView;
    /**
     * Both content views are looked up lazily by switchContentMode, which keeps only one of them
     * visible.
     */
    private CartoonViewPager cartoonPager;
    private CartoonListView listView;
    /**
     * Accumulated reading time, as frozen by resetReadTimer. getReadSeconds adds the live interval
     * since lastUptimeMillis whenever that field is non-zero.
     */
    private int baseReadSeconds;
    /**
     * SystemClock.uptimeMillis() from when timing last restarted, or 0 while timing is stopped.
     */
    private long lastUptimeMillis;
    private LinearLayout bottomLayout;
    /**
     * Status bar tint created by applySystemBarState; menus use it to show and hide the system
     * bars.
     */
    private SystemBarTintManager tintManager;
    /**
     * Bottom frame, one of the views returned by getBottomView.
     */
    private FrameLayout bottomLayout2;
    /**
     * True while a DRM prompt or purchase is in progress. It blocks further DRM dialogs and makes
     * message 600 open the fee screen instead of the in-page fee view.
     */
    private boolean isBuyPending = false;
    /**
     * Set when a DRM dialog is shown. Message 600 passes it to refreshPageViews as the foreground
     * flag, then clears it.
     */
    private boolean isBuyRequested = false;
    /**
     * Read-duration tracker. onCreate creates it, onResume starts it and onPause pauses it; its
     * session is ended in onStop and whenever takeReadSeconds runs.
     */
    private com.torbedor.iReader.task.ReadDurationTracker readTask;
    private boolean nightMode;
    /**
     * When set, a page-forward input first tries to show a page ad and stops there if one is
     * shown.
     */
    private boolean hasPendingRefresh;
    /**
     * Full-video ad view from the ad proxy, or null when the proxy has none. AdUtil calls receive
     * it as it is.
     */
    private IAdView adView;
    private AdProxy adProxy;
    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, as last seen by the orientation
     * listener or derived from the display rotation; -1 while unknown. It decides the read menu's
     * padding.
     */
    private int lastOrientation = -1;
    /**
     * Created in onCreate only when the screen sensor is enabled. It is enabled in landscape, and
     * disabled in portrait and on pause.
     */
    private OrientationEventListener orientationListener;
    /**
     * Controller for the task-progress view, built in initTaskProgress and released in onDestroy.
     */
    private ReadTaskProgressManager readProgressManager;
    /**
     * Holds the last list scroll state passed to onScrollStateChanged.
     */
    private int pendingGoldCount;
    /**
     * Gold countdown. It starts on resume, pauses on pause and stops on every chapter or page
     * change.
     */
    private com.torbedor.iReader.task.gold.task.BookBrowserGoldTiming goldTaskHelper;
    private View contentView;
    /**
     * Set when the exit prompt is first shown. A later finish call, while the prompt condition
     * still holds, leaves without asking again.
     */
    private boolean exitConfirmShown = false;
    /**
     * Gold progress button. It stays hidden by default and the gold countdown callbacks show it.
     */
    private ReadGoldProgressLayout goldProgressLayout;
    /**
     * Local store of the book ids the user owns as assets. checkLocalAsset reads it for an
     * immediate answer and adds the ids the server confirms.
     */
    private BookAssetStore commentHelper;
    /**
     * Loading/error page view, shown while the chapter has no pages and hidden once pages are
     * merged.
     */
    private CartoonPageView pageView;
    /**
     * Read from the readFeePageSwitch preference in onCreate. When true, a locked chapter shows
     * the in-page fee view; otherwise message 600 opens the fee activity.
     */
    private boolean autoFeeEnabled = true;
    /**
     * True when the user owns the book, according to the local asset store or the server. Without
     * VIP, landscape reading is allowed only when this is true.
     */
    boolean bookVip = false;
    /**
     * Makes the portrait fallback for non-VIP landscape books run only on the first chapter head
     * of the activity.
     */
    private boolean isOrientationFixed = false;
    /**
     * Time and battery receiver, registered on resume and removed on pause.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Network-type text, shown as the bottom tip whenever the current chapter is not stored
     * offline.
     */
    private String cartoonKey;
    /**
     * The page view last bound to fee info. onActivityResult refreshes it after a purchase, and
     * message 920037 jumps it to a given page.
     */
    private CartoonPageView nextPageView;
    /**
     * Set by message 200104. The next touch-down, next-page or previous-page input first tries to
     * show a page ad; the flag clears once no ad is shown.
     */
    private boolean adPending;
    /**
     * Billboard source for the start report, consumed the same way as readSource.
     */
    private String billboardSource;

    /**
     * Attached to both the pager and the list; it reacts when the user swipes past the first or
     * last loaded page.
     */
    private EdgeListener firstLastChapterListener = new EdgeListener() {

        @Override
        public void onFirstEdge() {
            if (isFirstChapter) {
                APP.showToast(R.string.tip_already_first_chapter);
            }
        }

        @Override
        public void onLastEdge() {
            // A repeat hit within one second of the last toast does nothing. Otherwise, on the
            // last chapter, it shows the toast, opens the end page and records the time. Example:
            // hits at t and t+400 ms give one toast; a hit at t+1500 ms gives another.
            if (isLastChapter && System.currentTimeMillis() - lastLatestChapterToastTime > 0 && System.currentTimeMillis()
                    - lastLatestChapterToastTime < 1000) {
            } else {
                if (isLastChapter) {
                    APP.showToast(R.string.cartoon_read_lastest_chapter);
                    openReadEndFragment();
                    lastLatestChapterToastTime = System.currentTimeMillis();
                }
            }
        }

    };

    /**
     * Held through a weak reference, so page views keep no strong path back to the activity.
     */
    private CartoonPageView.CartoonPageViewListener mPageListener = new PageViewCallback(this);
    /**
     * Chapters entered since the last quit report, the first one included; reportQuitReading sends
     * the count and resets it.
     */
    private int chapterChangeCount = 0;
    private GuidePopup guideHelper;
    /**
     * Last page index and chapter id seen by updateChapterTracking, -1 before any page. The first
     * page is therefore counted without being marked as a real read.
     */
    private int lastChapterIndex = -1;
    private boolean isChapterLoaded = false;
    private int lastChapterId = -1;

    /**
     * Adds each finished time slot of the read tracker to mLastTouchTime; takeReadSeconds turns
     * the sum into seconds.
     */
    private TimeSlotListener timeSlotListener = new TimeSlotListener() {
        @Override
        public void onTimeSlotFinish(long duration) {
            mLastTouchTime += duration;
        }
    };

    /**
     * Sum of finished time-slot durations since the last takeReadSeconds call, which divides it by
     * 1000.
     */
    private long mLastTouchTime;
    /**
     * Default display, cached by getDisplayRotation on first use.
     */
    private Display display;

    /**
     * Handles message 910019, with a flag saying whether to toast. Unless the last chapter is
     * already known, the trailing placeholder page is removed from the active adapter so scrolling
     * stops at the real end. isLastChapter is then set, so later calls only toast.
     */
    private void markReadOver(boolean showTip) {
        isReadOver = true;
        if (showTip) {
            APP.showToast(R.string.cartoon_read_over);
        }
        if (isLastChapter) {
            return;
        }
        PageDataSource dataSource = getCurrentAdapter();
        if (dataSource != null) {
            dataSource.removeTailSentinel();
            if (CartoonHelper.isReadByPage(readMode, pageIndex, isScreenPortrait())) {
                int current = cartoonPager.getCurrentItem();
                // After the placeholder is gone the old index may equal the new size, so it is
                // pulled back to the last item. Example: item 10 in a list that now has 10 items
                // becomes 9.
                int position = current >= dataSource.getSize() ? dataSource.getSize() - 1 : current;
                pagerAdapter.notifyDataSetChanged();
                cartoonPager.setCurrentItem(position);
            } else {
                if (listView.getFirstVisiblePosition() >= dataSource.getSize()) {
                    dataSource.getSize();
                }
                listAdapter.notifyDataSetChanged();
            }
        }
        isLastChapter = true;
    }

    /**
     * Opens the settings panel under window id 900000001. Clicks are routed by the clicked view's
     * string tag: eye protection, left-right or up-down turning, screen rotation, or the full
     * settings screen. A view with no matching tag only has its click tracked.
     */
    private void showMoreWindow() {
        if (book != null && book.getBookItem() != null) {
            BehaviorReporter.reportClick("reading", book.getBookItem().mName, "" + book.getBookItem().mBookID,
                    "set_up", "\u8bbe\u7f6e", "button_bar", "\u5e95\u90e8\u6309\u94ae\u680f", null);
            SensorsDataHelper.trackClick(book.getBookId(), "book", "\u9605\u8bfb\u5668\u64cd\u4f5c",
                    "\u9605\u8bfb\u8bbe\u7f6e");
        }
        WindowCartoonReadMore moreWindow = new WindowCartoonReadMore(this);
        activeWindow = moreWindow;
        moreWindow.isImmersive = isEnableImmersive();
        moreWindow.setScreenPortrait(isScreenPortrait());
        moreWindow.setBookVip(bookVip, book.getBookId());
        moreWindow.setOnMenuOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                String tag = (String) view.getTag();
                if ("PROTECT_EYES".equals(tag)) {
                    toggleEyeProtect(moreWindow);
                } else if ("LEFT_RIGHT".equals(tag)) {
                    readMode = 0;
                    changePageTurnMode(true);
                    moreWindow.setReadModeByPage(true, isDirectionAvailable(true));
                    if (book != null) {
                        SensorsDataHelper.trackClick(book.getBookId(), "book",
                                "\u9605\u8bfb\u8bbe\u7f6e", "\u5de6\u53f3\u7ffb\u9875");
                    }
                } else if ("UP_DOWN".equals(tag)) {
                    readMode = 1;
                    changePageTurnMode(false);
                    moreWindow.setReadModeByPage(false, isDirectionAvailable(false));
                    if (book != null) {
                        SensorsDataHelper.trackClick(book.getBookId(), "book",
                                "\u9605\u8bfb\u8bbe\u7f6e", "\u4e0a\u4e0b\u7ffb\u9875");
                    }
                } else if ("ADJUST_SCREEN_LL".equals(tag)) {
                    if (book != null) {
                        SensorsDataHelper.trackClick(book.getBookId(), "book",
                                "\u9605\u8bfb\u8bbe\u7f6e",
                                isScreenPortrait() ? "\u6a2a\u5c4f\u5f00\u542f"
                                : "\u6a2a\u5c4f\u5173\u95ed");
                    }
                    // Rotation and the full settings screen both close the panel afterwards. The
                    // turning-mode buttons leave it open and update its state in place.
                    switchOrientation();
                    mControl.dissmiss(moreWindow.getId());
                } else if ("SETTING".equals(tag)) {
                    openMoreSettings();
                    mControl.dissmiss(moreWindow.getId());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        boolean autoBrightness;
        float brightness;
        // Day and night modes keep separate brightness and auto-brightness settings, so the panel
        // starts from the pair for the current mode. The slider runs from 10 to 100; for example a
        // stored 0.6 shows as 60.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        moreWindow.initBrightInfo(100, 10, (int) (brightness * 100.0F), autoBrightness,
                new ListenerBright() {
            @Override
            public void onChangeBright(float bright) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    // The slider reports 10–100; dividing by 100 gives the 0.1–1.0 fraction the
                    // config stores. Any manual change also turns automatic brightness off for the
                    // current mode.
                    configChanger.neightBrightnessTo(bright / 100.0F);
                    configChanger.enableNeightAutoBrightness(false);
                } else {
                    configChanger.brightnessTo(bright / 100.0F);
                    configChanger.enableAutoBrightness(false);
                }
                setBrightnessToConfig();
                isBrightnessDirty = true;
            }

            @Override
            public void onSeekBright(float bright) {}

            @Override
            public void onSwitchNight(boolean enabled) {}

            @Override
            public void onSwitchProtectEyes(boolean enabled) {}

            @Override
            public void onSwitchSys(boolean enabled) {}
        }, new ListenerEye() {
            @Override
            public void onProtectEyes() {
                toggleEyeProtect(moreWindow);
            }
        });
        // In day mode the current theme is recorded in the general config; in night mode a feature
        // task is counted instead.
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig()
                    .changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        } else {
            TaskMgr.getInstance().addFeatureTask(9);
        }
        moreWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                // Brightness changes are reported once, when the window closes
                if (isBrightnessDirty) {
                    isBrightnessDirty = false;
                    Map<String, String> map = new ArrayMap<>();
                    map.put("bar", "mutil");
                    map.put("page_type", "reading");
                    map.put("cli_res_type", "change_brightness");
                    map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    map.put("book_type", "cartoon");
                    BEvent.clickEvent(map, true, null);
                }
                // Closing the panel clears activeWindow and closes the navigation bar. When the
                // config hides system bars, it also hides them again, undoing what the open panel
                // showed.
                activeWindow = null;
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(tintManager, false);
                    hideSystemStatusBar();
                }
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }

            @Override
            public void onOpened(int id) {
                if (book != null && book.getBookItem() != null) {
                    BehaviorReporter.reportMenuOpen(book.getBookItem().mName,
                            "" + book.getBookItem().mBookID, "1");
                }
            }
        });
        // The panel is told to refresh its layout when the screen is in landscape.
        moreWindow.setNeedRefresh(!APP.isScreenPortrait);
        mControl.show(900000001, moreWindow);
        // Done after the panel is shown, so the turning-mode buttons reflect the layout
        // CartoonHelper reports at that moment.
        boolean byPage = CartoonHelper.isReadByPage(readMode, pageIndex, isScreenPortrait());
        moreWindow.setReadModeByPage(byPage, isDirectionAvailable(byPage));
    }

    /**
     * Copies a stored auto-order choice for this book into the BookItem as 1 or 0. With no stored
     * choice, the item keeps its value.
     */
    private void syncAutoOrder() {
        if (book == null) {
            return;
        }
        BookItem item = book.getBookItem();
        if (item == null) {
            return;
        }
        if (ReadUiManager.getInstance().hasAutoOrderSetting(item.mBookID)) {
            item.mAutoOrder = ReadUiManager.getInstance().isAutoOrder(item.mBookID) ? 1 : 0;
        }
    }

    /**
     * Opens the report page for the book with sorted POST parameters. The names come from the
     * current page's head when there is one and fall back to the BookItem name. The chapter name
     * and page are empty when no page is shown yet.
     */
    private void reportBook() {
        if (book == null) {
            return;
        }
        String bname;
        if (currentPage != null && currentPage.paintHead != null) {
            bname = currentPage.paintHead.mBookName;
        } else {
            bname = book.getBookItem().mName;
        }

        String cname = "";
        if (currentPage != null && currentPage.paintHead != null) {
            cname = currentPage.paintHead.mChapName;
        }

        // the page number also serves as the chapter id
        String page = "";
        if (currentPage != null) {
            page = String.valueOf(currentPage.pageIndex);
        }

        Map<String, String> params = new HashMap<>();
        params.put("bid", book.getBookId());
        params.put("bname", bname);
        params.put("btype", "2");
        params.put("cid", page);
        params.put("cname", cname);
        params.put("page", page);
        Bundle bundle = new Bundle();
        bundle.putString("url", URL.appendURLParam(URL.URL_BOOK_REPORT));
        bundle.putString("postData", Util.getSortedParamStr(params));
        bundle.putBoolean("newActivity", true);

        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_name = bname;
        eventMapData.page_key = book.getBookId();
        eventMapData.cli_res_type = "report";
        eventMapData.cli_res_name = "举报";
        eventMapData.block_id = "window";
        eventMapData.block_pos = "查看更多弹窗";
        Util.clickEvent(eventMapData);
        PageRouter.startPage(this, URL.URL_BOOK_REPORT, bundle);
    }

    /**
     * Empties the head cache and both adapters, then binds each adapter to the current reader and
     * attaches it again. After loadBook replaces the reader, the new reader is therefore the one
     * that supplies pages.
     */
    private void clearCaches() {
        if (paintHeads != null) {
            paintHeads.clear();
        }
        if (pagerAdapter != null) {
            pagerAdapter.clearData();
            pagerAdapter.setPageLoader(book);
            cartoonPager.setAdapter(pagerAdapter);
        }
        if (listAdapter != null) {
            listAdapter.clearData();
            listAdapter.setLoader(book);
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Refreshes the network tip. Only when getNetTypeImmediately returns 3, it rebuilds the active
     * adapter if any visible page has neither a loaded page nor a bitmap; a single such page is
     * enough.
     */
    private void refreshVisiblePages() {
        int net = DeviceInfor.getNetTypeImmediately(getApplicationContext());
        cartoonKey = CartoonUtil.getNetworkTypeName();
        updateOfflineTip();
        if (net == 3) {
            boolean isNeedRefresh = false;
            ViewGroup viewGroup = getPageContainer();
            if (viewGroup != null) {
                int c = viewGroup.getChildCount();
                if (c > 0) {
                    // Scans from the last child so the loop can stop at the first page that still
                    // needs data.
                    for (int i = c - 1; i >= 0; i--) {
                        CartoonPageView pageView = (CartoonPageView) viewGroup.getChildAt(i);
                        CartoonPaintHead.Page page = (CartoonPaintHead.Page) pageView.getTag(R.id.tag_key);
                        if (CartoonUtil.isPageLoaded(page) || pageView.getBitmap() != null) {
                        } else {
                            isNeedRefresh = true;
                            break;
                        }
                    }
                }
            }
            if (isNeedRefresh) {
                if (CartoonHelper.isReadByPage(readMode, pageIndex, isScreenPortrait())) {
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Builds one click event from the page fields and the extra map, and sends it.
     */
    private void trackClick(String pageType, String pageName, String pageKey, String cliResType, SimpleArrayMap<String, String> ext) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = pageType;
        eventMapData.page_name = pageName;
        eventMapData.page_key = pageKey;
        eventMapData.cli_res_type = cliResType;
        eventMapData.ext = ext;
        Util.clickEvent(eventMapData);
    }

    /**
     * Next-page action for the volume-down key and event code 910024. In pager layout it asks the
     * pager for the next item. In list layout it scrolls by half the list height over 200 ms; for
     * example a 1600 px list moves by -800, and the negative delta moves the content up.
     */
    private void scrollToNextPage() {
        // a pending page may take over this page turn
        if (hasPendingRefresh) {
            if (showReadPageAdIfNeeded(currentPage)) {
                return;
            }
            hasPendingRefresh = false;
        }
        if (CartoonHelper.isReadByPage(readMode, pageIndex, isScreenPortrait())) {
            if (cartoonPager != null) {
                cartoonPager.scrollToNext();
            }
        } else {
            if (listView != null) {
                listView.onScrollByInput(-listView.getHeight() / 2, 200);
            }
        }
    }

    /**
     * Observable shared by the pager and list adapters, which register through setObserver and
     * setObservable. The activity sends it true or false from lifecycle and scroll callbacks.
     */
    public class ChangeNotifier extends Observable {
        // Marks the state as changed first, so every call reaches the observers.
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    }

    /**
     * Page-view callbacks that reach the activity through a weak reference and do nothing once the
     * activity has been collected.
     */
    private static class PageViewCallback implements CartoonPageView.CartoonPageViewListener {
        private WeakReference<ActivityCartoon> activityRef;

        public PageViewCallback(ActivityCartoon activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReload(CartoonPaintHead.Page page) {
            if (Device.d() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }
            ActivityCartoon activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // clearDownloadQueues runs before the page is enqueued, so the reloaded page waits
            // behind nothing that was queued earlier.
            activity.book.clearDownloadQueues();
            activity.book.enqueuePage(page, 11);
        }

        @Override
        public void onRetry(int paintId) {
            if (Device.d() == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            }
            ActivityCartoon activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Retry requests the whole chapter again by id, the same path loadBook uses.
            activity.requestPaintDownload(paintId, 11);
        }
    }

    /**
     * Custom open type, passed to CartoonHelper together with pageIndex. It is -1 until the first
     * chapter head sets it from the head or the saved record, and changePageTurnMode sets it to 1.
     */
    private int chapterIndex = -1;
    /**
     * Cleared in releaseAndFinish.
     */
    boolean readerActive;

    /**
     * Toggles the read menu. If a menu can be closed it is dismissed; otherwise a new
     * WindowCartoonRead is built, wired to the menu-bar and item handlers, and shown under id
     * 900000000. In immersive mode the show is posted 100 ms later, and the posted runnable
     * repeats the open and close checks when it runs.
     */
    private void openReadMenu() {
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
            return;
        }

        if (!mControl.canOpenMenu()) {
            return;
        }
        // The navigation bar is opened while the menu is up. onClosed closes it again unless the
        // settings panel is still showing.
        SystemBarUtil.openNavigationBar(this);

        readWindow = new WindowCartoonRead(ActivityCartoon.this, book == null
                ? ""
                : book.getBookId(), book != null && book.isSerialized());
        // Extra padding is used only in landscape, and only when the listener last saw a landscape
        // orientation.
        readWindow.setNeedAdjustPadding(!isScreenPortrait() && lastOrientation == Configuration.ORIENTATION_LANDSCAPE);
        readWindow.setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {
            @Override
            public void onViewShow(int id, View view) {
                // The entry with id 36 shows its red dot only when ReadMoreMenu counts red points
                // for this book.
                if (36 == id) {
                    boolean isCartoonUnlocked = ReadMoreMenu.getRedPointCount(Integer.parseInt(book.getBookId())) > 0;
                    view.setVisibility(isCartoonUnlocked ? View.VISIBLE : View.GONE);
                }
            }
        });
        // When the config hides system bars, they are shown while the menu is open and the menu is
        // padded by the header height; onClosed hides them again.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setNavigationBarColor(getWindow(), ReadMenuAdapter.getCartoonNavigationBarColor());
            SystemBarUtil.setSystemBarEnabled(tintManager, true);
            showSystemStatusBar();
            readWindow.setBarPadding(IMenu.MENU_HEAD_HEI);
        }
        nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
        TaskMgr.getInstance().addFeatureTask(9);
        readWindow.isImmersive = isEnableImmersive();
        readWindow.setCol(4);
        readWindow.setMenus(IMenu.initCartoonReadMenu());
        readWindow.setNightCheck(nightMode);
        readWindow.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onClosed(int windowID) {
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(tintManager, false);
                    hideSystemStatusBar();
                }
                if (!mControl.isShowing(900000001)) {
                    SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
                }
                // Closing the menu ends any chapter switch started from its buttons.
                chapterSwitching = false;
                readWindow = null;
            }

            @Override
            public void onOpened(int windowID) {

            }
        });
        readWindow.setListenerMenuBar(new ListenerMenuBar() {

            @Override
            public void onMenuBar(int windowID, int id, int value1, int value2) {
                // Menu-bar actions, chosen by button id. Ids not listed fall to the empty default.
                switch (id) {
                    case 18:
                        // Marks the book as on the shelf, which turns shouldShowTip false so no
                        // exit prompt appears. It also calls resetTmpInsertBookIdAndPath, the same
                        // call the exit prompt's add button makes.
                        addedToShelf = true;
                        if (book != null && book.getBookItem() != null) {
                            DBAdapter.getInstance().resetTmpInsertBookIdAndPath(book.getBookItem().mBookID, book.getBookItem().mFile);
                        }
                        SensorsDataHelper.trackClickMenu(book.getBookId(), "book", "顶部菜单操作", "加入书架");
                        SensorsDataHelper.trackJoinBookshelf(book.getBookId(), true, "阅读页菜单");
                        APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                        ArrayMap<String, String> bundle = new ArrayMap<>();
                        bundle.put("page_type", "reading");
                        bundle.put("page_key", book.getBookId());
                        bundle.put("cli_res_type", "fn_join_bookshelf");
                        PluginRely.clickEvent(bundle, true, null);
                        break;

                    case 33:
                        // Finishing is posted 200 ms after the dismiss instead of running at once.
                        mControl.dissmiss(windowID);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 200);
                        break;

                    case 19:
                        toggleNightMode();
                        break;

                    case 3:
                        addBookmark();
                        if (book != null && book.getBookItem() != null) {
                            SimpleArrayMap<String, String> insertParams = new ArrayMap<>();
                            insertParams.put("type", "open");
                            BehaviorLogger.logMarkEvent("reading", book.getBookItem().mName, book.getBookItem().mBookID + "", "mark", "书签", "window", "查看更多弹窗", null, insertParams);
                        }
                        break;
                    case 8://跳转书圈
                        if (book != null) {
                            SPHelper.getInstance().setInt("circle_recent_count" + book.getBookId(), 0);
                            if (book.getBookItem() != null) {
                                BehaviorLogger.logCircleEvent("reading", book.getBookItem().mName, book.getBookItem().mBookID + "", "circle", "书圈", "window", "查看更多弹窗", null);
                            }
                        }
                        // The book-circle URL carries the book id, the current chapter index and a
                        // client tag; it opens 250 ms later. The recent-count preference for the
                        // book is reset to 0 first.
                        final String bbsUrl = URL.URL_BOOK_BBS
                                + book.getBookId()
                                + "&cid=" + book.getCurrentChapterIndex() + "&pk=client_"
                                + "Cartoon";
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EntranceHelper.openUrl(ActivityCartoon.this, bbsUrl, false);
                            }
                        }, 250);
                        break;
                    case 36:
                        BEvent.event("func_more");
                        // The share image is 170 dp wide on screens with density up to 1.5 and 150
                        // dp above. The old share picture is deleted first, and the page currently
                        // on screen is captured (null when it is not visible).
                        int width = Util.dipToPixel(APP.getAppContext(), getResources().getDisplayMetrics().density <= 1.5 ? 170 : 150);
                        FILE.delete(CartoonUtil.getShareCartoonPicPath(book.getBookId()));

                        Bitmap bitmap = captureCurrentPage();
                        boolean needGrayPage = false;

                        new ReadMoreMenu(Integer.parseInt(book.getBookId())).showMoreMenu(ActivityCartoon.this, mControl, this, !book.isPaid(), book.isSubscribed(), false, needGrayPage, value2, width, bitmap, book.hasGiftBox());
                        break;

                    case 12:
                        ArrayMap<String, String> param = new ArrayMap<>();
                        param.put("type","cartoon");
                        BEvent.event("bkReward",param);
                        String url = URL.URL_BOOK_REWARD + book.getBookId() + "&pk=client_reReward&type=cartoon";

                        EntranceHelper.openUrl(ActivityCartoon.this, url, false);
                        break;
                    case 16:
                        if (book.isBookReady() && book.getBookItem() != null) {
                            SimpleArrayMap<String, String> insertParams = new ArrayMap<>();
                            insertParams.put("type", "close");
                            BehaviorLogger.logMarkEvent("reading", book.getBookItem().mName, book.getBookItem().mBookID + "", "mark", "书签", "window", "查看更多弹窗", null, insertParams);
                        }
                        break;
                    case 23:
                        mControl.dissmiss(900000000);
                        SensorsDataHelper.trackClickMenu(book.getBookId(), "book", "顶部菜单操作", "分享");
                        shareApk();
                        break;
                    case 38:
                        mControl.dissmiss(windowID);
                        openSendGiftFragment();
                        break;
                    case 21:
                        // Update notifications need a login. When logged in, the setting toggles
                        // directly if push is enabled or the book is already subscribed; otherwise
                        // the push-permission dialog is shown.
                        if (!PluginRely.isLoginSuccess()) {
                            PluginRely.login(ActivityCartoon.this);
                        } else {
                            if (PushProtocolUtil.isPushEnabled() || book.isSubscribed()) {
                                book.toggleUpdateNotify();
                            } else {
                                showPushPermissionDialog();
                            }
                        }
                        break;
                    case 34:
                        mControl.dissmiss(windowID);
                        CartoonUtil.showSelectionsFragment(book.getBookId(), "", 0);
                        BEvent.event("dwnBar_click");
                        break;
                    case 22:
                        reportBook();
                        break;
                    default:

                        break;
                }
            }

        });

        readWindow.setIWindowMenu(new IWindowMenu() {
            @Override
            public void onClickItem(MenuItem item, View menuBarButton) {
                if (item == null) {
                    return;
                }
                // Menu grid items by id: 4 opens the settings panel, 1 the chapter list, 15
                // toggles danmaku and 14 night mode. The first two close the read menu before
                // opening.
                switch (item.mId) {
                    case 4:
                        if (mControl != null && readWindow != null) {
                            mControl.dissmiss(readWindow.getId());
                        }
                        showMoreWindow();
                        break;
                    case 1:
                        if (mControl != null && readWindow != null) {
                            mControl.dissmiss(readWindow.getId());
                        }
                        BEvent.event("catalog");
                        // The chapter list starts 200 ms later with the book id, the name and the
                        // chapter being read.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SensorsDataHelper.trackClickMenu(book.getBookId(), "book", "阅读器操作", "目录");
                                Intent intent = new Intent(ActivityCartoon.this, ActivityCartoonChapters.class);
                                intent.putExtra("cartoonId", book.getBookId());
                                intent.putExtra("bookName", book.getBookItem().mName);
                                intent.putExtra("readingChapterId", book.getCurrentChapterIndex());
                                startActivity(intent);

                                BEvent.event("catalog_view");
                            }
                        }, 200);
                        break;
                    case 15:
                        if(book!=null && book.getBookItem()!=null){
                            SimpleArrayMap<String, String> params = new ArrayMap<>();
                            // The event records the state being switched to, so it is read before
                            // toggleDanmu flips it.
                            params.put("type", !danmakuEnabled ? "open" : "close");
                            trackClick("reading", book.getBookItem().mName, book.getBookId(), "danmaku_set", params);
                        }
                        toggleDanmu();
                        break;
                    case 14:
                        toggleNightMode();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLongClickItem(MenuItem item, View view) {

            }
        });
        // Sets up the progress slider and the chapter buttons from the head cache and reader
        // position as they are at this moment.
        initReadWindow(readWindow);

        readWindow.setAudioShowClickListener(new PlayTrendsView.TrendListener() {
            @Override
            public void onVisible() {
                if (!audioExposed) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("page_type", "reading");
                    params.put("page_key", book.getBookId());
                    params.put("cli_res_type", "expose");
                    params.put("block_type", "fn_play");
                    BEvent.showEvent(params, true, null);
                    audioExposed = true;
                }
            }

            @Override
            public void onClick() {
                Map<String, String> params = new ArrayMap<>();
                params.put("page_type", "reading");
                params.put("page_key", book.getBookId());
                params.put("cli_res_type", "fn_play");
                BEvent.clickEvent(params, true, null);
            }
        });
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mControl.canCloseMenu()) {
                    mControl.dissmiss(900000000);
                    return;
                }

                if (!mControl.canOpenMenu()) {
                    return;
                }
                mControl.show(900000000, readWindow);
            }
        }, readWindow.isImmersive ? 100 : 0);
        // The gift guide shows 200 ms later only if it was never shown before, the book is
        // serialized, and the menu shows its gift entry; a null read window does not block it.
        nightShadowLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (book != null && book.getBookItem() != null && book.getBookItem().mBookID != 0) {
                    if (SPHelperTemp.getInstance().getBoolean("guide_send_gift", false))
                        return;
                    if (!book.isSerialized())
                        return;
                    if (readWindow != null && !readWindow.isGiftShown())
                        return;
                    if (guideHelper == null) {
                        guideHelper = new com.torbedor.iReader.guide.GuidePopup();
                    }
                    guideHelper.showGuide(ActivityCartoon.this, nightShadowLayout, "guide_send_gift_cartoon");
                }
            }
        }, 200);
    }

    /**
     * Restarts read timing when a page is shown; a locked chapter or a user with privilege freezes
     * the total instead. Example: a base of 4000 ms with timing running for 3000 ms gives 7000,
     * which becomes the new base with the clock restarted now.
     */
    private void onPageShown(CartoonPaintHead.Page page) {
        if (isChapterLocked(page)) {
            resetReadTimer();
            return;
        }
        if (PluginRely.hasPrivilege(false)) {
            resetReadTimer();
            return;
        }
        baseReadSeconds = getReadSeconds();
        lastUptimeMillis = SystemClock.uptimeMillis();
    }

    /**
     * Tells the ad view about the turn, passing the arguments through in the order received. It
     * preloads a page ad when AdUtil asks for one, and saves the read time when an ad is shown.
     */
    private void notifyPageChanged(boolean forward, int chapId, int chapIndex2, int pagePos, int pageOffset, CartoonPaintHead.Page page) {
        AdUtil.noticeAdPageChanged(adView, forward, chapId, chapIndex2, pagePos, pageOffset);
        if (AdUtil.isLoadReadPageAd(adView, buildAdBundle(page))) {
            AdUtil.loadReadPageAd(adView);
        }
        if (showReadPageAdIfNeeded(page)) {
            saveReadProgress();
        }
    }

    /**
     * Previous-page action for the volume-up key and event code 910022. It mirrors
     * scrollToNextPage in the opposite direction and checks adPending instead of
     * hasPendingRefresh.
     */
    private void scrollToPage() {
        if (adPending) {
            if (showReadPageAdIfNeeded(currentPage)) {
                return;
            }
            adPending = false;
        }
        if (CartoonHelper.isPagedLayout(chapterIndex, pageIndex, isScreenPortrait())) {
            if (cartoonPager != null) {
                cartoonPager.scrollToPrevious();
            }
        } else if (listView != null) {
            // A positive delta moves the content back toward the top.
            listView.onScrollByInput(listView.getHeight() / 2, 200);
        }
    }

    /**
     * Fetches cloud notes for the numeric book id; nothing happens when the book or its item is
     * missing. If the first entry belongs to this book, it offers to jump to that entry's
     * position. Errors are ignored.
     */
    private void loadCloudChapter() {
        long bookId = book == null || book.getBookItem() == null ? -1 : book.getBookItem().mBookID;
        if (bookId == -1) {
            return;
        }
        CloudSync.getInstance().startRestore(null, bookId, new CloudNoteBookCallback() {
            @Override
            public void onFinish(ArrayList list) {
                if ((list == null ? 0 : list.size()) > 0) {
                    BookNoteData bookNoteData = (BookNoteData) list.get(0);
                    if (bookNoteData != null && !StringUtil.isEmptyString(bookNoteData.bookId) && book != null) {
                        if (book.isBookMatch(bookNoteData.bookId)) {
                            showSyncDialog(bookNoteData);
                        }
                    }
                }
            }

            @Override
            public void onError(int error) {
            }
        });
    }

    /**
     * Gives a downloaded bitmap to the visible page view showing that chapter and page, searching
     * from the last child and stopping at the first match. Nothing happens if that page is not on
     * screen.
     */
    private void setPageBitmap(Bitmap bitmap, int chapId, int pagePos) {
        ViewGroup pageContainer = getPageContainer();
        if (pageContainer == null) {
            return;
        }
        for (int i = pageContainer.getChildCount() - 1; i >= 0; i--) {
            CartoonPageView pageView = (CartoonPageView) pageContainer.getChildAt(i);
            CartoonPaintHead.Page oldPage = (CartoonPaintHead.Page) pageView.getTag(R.id.tag_key);
            if (oldPage != null && oldPage.pageIndex == pagePos && oldPage.paintHead.mChapID == chapId) {
                pageView.setBitmap(bitmap);
                return;
            }
        }
    }

    /**
     * Final exit path. The quit report goes first, while the read timer still holds this session.
     * Then auto scroll and preload stop, the book is backed up to the cloud under the device brand
     * and model, progress is saved and the reader released. super.finish is called directly, so
     * the prompt in finish is not shown again.
     */
    private void releaseAndFinish() {
        reportQuitReading();
        CartoonHelper.setAutoScroll(false);
        CartoonHelper.setPreloadEnabled(false);
        ReadUiManager.getInstance().clear();
        readerActive = false;
        if (book != null) {
            if (book.getBookItem() != null) {
                DBAdapter.getInstance().resetTmpInsertBookIdAndPath(book.getBookItem().mBookID, book.getBookItem().mFile);
            }
            CloudSync.getInstance().startBackup(book.getBookItem() == null ? -1 : book.getBookItem().mBookID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            book.saveProgress();
            book.release();
        }
        Intent data = new Intent();
        data.putExtra("isOverStatus", isBookFinished());
        // Result code 4 carries isOverStatus, telling the caller whether the book is finished.
        setResult(4, data);
        // Observers are removed before the activity finishes, so later notifications reach no
        // adapter.
        changeNotifier.deleteObservers();
        CartoonHeadManager.getInstance().pendingIds.clear();
        ActivityCartoon.super.finish();
        Util.overridePendingTransition(ActivityCartoon.this, 0, R.anim.anim_book_read_out);
    }

    /**
     * Static across instances. Every chapter-head message sets it true, and a successful result
     * for request 8451 or 28672 sets it false; isAdEnabled returns it.
     */
    private static boolean isFirstOpen = true;
    /**
     * Manager for the visible pages: it binds danmaku, tracks the scroll mode and the visible
     * count, and is told about touch, pause and resume.
     */
    private CartoonPageManager adTimer;
    /**
     * Checked as a settings panel in onResume and refreshReadMore, and added to getBottomView's
     * list when present.
     */
    private WindowBase currentWindow;
    private boolean isVipPageOpened;
    /**
     * True when the DRM dialog uses its single-button form (status 3); its confirm button then
     * only reports the click and retries.
     */
    private boolean isDrmSingleButton;

    /**
     * Merges a chapter head into the active adapter. A head that is already cached only refreshes
     * the views; a head without pages reloads that chapter's waiting views. On an empty adapter
     * the head also decides orientation and layout. Later heads are prepended when they come right
     * before the first loaded chapter, appended when right after the last, and otherwise only
     * cached.
     */
    private void handleChapterResult(CartoonHeadResult res) {
        CartoonPaintHead paintHead = res.mHead;
        if (paintHead != null && paintHeads.indexOfKey(paintHead.mChapID) >= 0) {
            if (CartoonHelper.isPagerMode(chapterIndex, pageIndex, isScreenPortrait())) {
                pagerAdapter.notifyDataSetChanged();
            } else {
                listAdapter.notifyDataSetChanged();
            }
            return;
        }
        paintHead = res == null ? null : res.mHead;
        if (paintHead == null || paintHead.mPages == null || paintHead.mPages.size() <= 0) {//数据出问题了
            if (res != null && res.mHeader != null) {
                // No usable pages: only the views waiting for that chapter are reloaded.
                refreshPageViews(res.mHeader.chapId);
            }
        } else {
            PageDataSource adapter = getCurrentAdapter();
            int changeType = 0;
            int pageInChapter = 1;
            // An empty adapter means this is the first chapter since the book was loaded, so the
            // layout is chosen here.
            if (adapter == null || adapter.getSize() == 0) {
                mPrevPaintType = paintHead.mOpenType;
                // Cartoon-line chapters always use read type 0; other chapters use the head's read
                // type.
                pageIndex = paintHead.isCartoonLine() ? 0 : paintHead.mReadType;

                // 非会员且无本地资产时，横屏修正为竖屏
                boolean protrait = CartoonHelper.isPortraitType(pageIndex);
                if (!isOrientationFixed && !protrait && !TtsFreeDurationManager.getInstance().isVipOrPrivileged(false) && !bookVip) {
                    LOG.D("lyy_vip_expired", "fix cartoon Orientation");
                    LOG.I("漫画横屏", "修正为竖屏");
                    protrait = true;
                }
                // Set even when no correction was needed, so later heads never force portrait.
                isOrientationFixed = true;
                applyOrientation(protrait);

                // With a saved record for this book and orientation, the else branch restores the
                // record's initial and custom open types and its read type. Without a record, the
                // head's open type is used.
                CartoonOpenMode cache = CartoonRecordStore.getInstance().findRecord(paintHead.mBookId, protrait);
                if (cache != null) {
                    if (mPrevPaintType != paintHead.mOpenType) {
                        mPrevPaintType = paintHead.mOpenType;
                        chapterIndex = paintHead.mOpenType;
                    } else {
                        mPrevPaintType = cache.initialOpenType;
                        chapterIndex = cache.customOpenType;
                        pageIndex = cache.readType;
                    }
                } else {
                    chapterIndex = mPrevPaintType;
                }
                // switchContentMode creates or shows the adapter for the chosen layout, which is
                // why the adapter is fetched again afterwards.
                switchContentMode(CartoonHelper.getViewMode(pageIndex, chapterIndex, isScreenPortrait()));
                if (chapterIndex == -1) {
                    chapterIndex = mPrevPaintType;
                }

                // Also stores the record that the lookup above will read next time.
                reportScreenRotation();
                adapter = getCurrentAdapter();
            }
            // A cartoon-line chapter starts the list at its top.
            if (res.mHead.isCartoonLine()) {
                listView.setSelection(0);
            }
            // The loading/error page view is hidden once real pages are available.
            if (pageView.getVisibility() != View.GONE) {
                pageView.setVisibility(View.GONE);
            }

            List<CartoonPaintHead.Page> pages = paintHead.mPages;
            paintHeads.put(paintHead.mChapID, paintHead);

            if (adapter == null) {
                if (res != null && res.mHeader != null) {
                    refreshPageViews(res.mHeader.chapId);
                }
            } else {
                int chapterId;
                int extra;
                if (adapter.getSize() != 0) {
                    // Example: chapters 5 and 6 are loaded and head 4 arrives, so it is prepended.
                    // For a normal load the position shifts by the number of pages inserted
                    // (changeType 2). During a menu chapter switch to a fee-special chapter, it
                    // jumps to page 1 of that chapter instead (changeType 1).
                    if (adapter.getFirstChapterId() == paintHead.mChapID + 1) {
                        adapter.prependData(pages);
                        if (!chapterSwitching || !CartoonUtil.isSpecialType(res.mFeeType)) {
                            chapterId = book.getCurrentChapterIndex();
                            pageInChapter = book.getTotalChapters();
                            extra = pages.size();
                            changeType = 2;
                        } else {
                            chapterId = paintHead.mChapID;
                            extra = pages.size();
                            changeType = 1;
                        }
                    } else if (adapter.getLastChapterId() + 1 != paintHead.mChapID) {
                        chapterId = 0;
                        extra = 0;
                        pageInChapter = 0;
                    } else {
                        // Head right after the last loaded chapter: its pages are appended.
                        // changeType 3 only refreshes, because appending does not move the current
                        // page.
                        adapter.appendData(pages);
                        if (!chapterSwitching || !CartoonUtil.isSpecialType(res.mFeeType)) {
                            changeType = 3;
                            chapterId = book.getCurrentChapterIndex();
                            pageInChapter = book.getTotalChapters();
                            extra = pages.size();
                        } else {
                            chapterId = paintHead.mChapID;
                            extra = pages.size();
                            changeType = 1;
                        }
                    }
                } else {
                    // Empty adapter: placeholder pages are put at both ends around the chapter.
                    // For chapter 1 the leading placeholder is removed, since nothing comes
                    // earlier. extra becomes the leading placeholder count, 0 or 1, and is used as
                    // the offset. Example: chapter 3, page 5 in a pager gives item 4 + 1 = 5.
                    adapter.resetWithSentinels();
                    if (paintHead.mChapID == 1) {
                        adapter.removeHeadSentinel();
                        isFirstChapter = true;
                    } else {
                        changeType = 1;
                    }
                    adapter.prependData(pages);
                    // book.getTotalChapters() is used here, and throughout this class, as the page
                    // number within the current chapter, paired with getCurrentChapterIndex.
                    chapterId = book.getCurrentChapterIndex();
                    pageInChapter = book.getTotalChapters();
                    CartoonPaintHead.Page pageBean = adapter.get(adapter.findPosition(chapterId, pageInChapter));
                    updateReadWindow(pageBean);
                    updatePageInfo(pageBean);
                    extra = changeType;
                    changeType = 2;
                }
                onChapterUpdate(changeType, chapterId, pageInChapter, extra);
            }
        }
        updateOfflineTip();
    }

    /**
     * Pager adapter when CartoonHelper reports pager mode, otherwise the list adapter. Either may
     * still be null before switchContentMode has created it.
     */
    private PageDataSource getCurrentAdapter() {
        return CartoonHelper.isPagerMode(chapterIndex, pageIndex, isScreenPortrait()) ? pagerAdapter : listAdapter;
    }

    /**
     * Applies a downloaded page image. Results for another book are ignored. The bitmap goes to
     * the matching visible view and to the reader, the chapter id is added to the read tracker,
     * and danmaku is bound when the bitmap is usable.
     */
    private void handleDownloadResult(CartoonDownloadResult res) {
        if (!res.mCartoonId.equals(book.getBookId()) || res == null) {
            return;
        }
        setPageBitmap(res.mBitmap, res.mPaintId, res.mPageId);
        CartoonPaintHead paintHead = paintHeads.get(res.mPaintId);
        book.applyDownloadedPage(paintHead, res.mCartoonId, res.mPaintId, res.mPageId);
        readTask.addChapterId(String.valueOf(res.mPaintId));
        if (res.mBitmap != null && !res.mBitmap.isRecycled()) {
            adTimer.bindView(this, nightShadowLayout, 2);
        }
    }

    /**
     * 获取当前章节id
     */
    private int getChapterId() {
        // Prefers the fee info's chapter id, then the reader's current chapter, and returns -1
        // when neither exists.
        if (cartoonHelper != null) {
            LOG.I("GZGZ_cartoon", "getChapterId() mCartoonParserFee.mChapterId=" + cartoonHelper.chapterId);
            return cartoonHelper.chapterId;
        }
        if (book != null) {
            LOG.I("GZGZ_cartoon", "getChapterId() mCartoonReader.getPaintId()=" + book.getCurrentChapterIndex());
            return book.getCurrentChapterIndex();
        }
        LOG.I("GZGZ_cartoon", "getChapterId()=-1");
        return -1;
    }

    /**
     * 打开赠送页面
     */
    private void openSendGiftFragment() {
        // Ignores taps within 1.5 s of the previous one. The gift page gets the book id, name and
        // reading chapter, or an empty bundle when the book item is missing; the request code is
        // 8457.
        if (Util.inQuickClick(1500L)) {
            return;
        }
        Bundle bundle = new Bundle();
        if (book != null && book.getBookItem() != null) {
            bundle.putString("id", String.valueOf(book.getBookItem().mBookID));
            bundle.putInt("chapterId", book.readPaintIndex);
            bundle.putInt("fromType", 1);
            bundle.putString("name", book.getBookItem().mName);
            GiftEventReporter.clickStatusBarGift(String.valueOf(book.getBookItem().mBookID),
                    book.getBookItem().mName);
        }

        PageRouter.startPageInternal(true, this, PageRouter.buildPluginUrl("pluginwebdiff_bookstore2") +
                "/SendGiftFragment", bundle, 8457, true);
    }

    /**
     * 获取阅读时长
     */
    private long takeReadSeconds() {
        // Ends the tracker session, then returns the accumulated slot time in whole seconds and
        // clears it. For example 125400 becomes 125, and a second call straight after returns 0.
        if (readTask != null) {
            readTask.endSession(false);
        }
        final long uptime = mLastTouchTime / 1000;
        mLastTouchTime = 0;
        return uptime;
    }

    private void resetReadTimer() {
        // Freezes timing: the current total becomes the base and the start time is cleared.
        // getReadSeconds then returns a constant until onPageShown restarts the clock.
        baseReadSeconds = getReadSeconds();
        lastUptimeMillis = 0;
    }

    private Bundle buildAdBundle(CartoonPaintHead.Page pageBean) {
        // Query bundle for AdUtil, holding the current read time and whether the page's chapter is
        // locked.
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "is_load_ad");
        bundle.putInt("param_duration", getReadSeconds());
        bundle.putBoolean("is_asset", isChapterLocked(pageBean));
        return bundle;
    }

    private void loadBook(String bookId, int chapterId, int pageIndex) {
        // Loads a book at a chapter and page; an empty id does nothing. A different id releases
        // the old reader, deleting its book record when that record was inserted temporarily, and
        // opens a new one; the same id reloads the reader. Caches are cleared, the position set,
        // the loading view shown and the chapter requested.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        hasFeeChecked = false;
        isFirstChapter = false;
        isLastChapter = false;

        updatePageInfo(null);

        LOG.e("!bookId.equals(mCartoonReader.getBookId()) = " + !bookId.equals(book.getBookId()));
        if (!bookId.equals(book.getBookId())) {
            // 临时插入的书籍记录，换书时删除
            if (book.getBookItem() != null && DBAdapter.getInstance().isTmpInsertBookIdOrPath(book.getBookItem().mBookID, book.getBookItem().mFile)) {
                DBAdapter.getInstance().deleteBook(book.getBookItem().mID);
            }
            book.release();
            // The new reader starts at the requested chapter and page and is opened before
            // clearCaches binds the adapters to it.
            book = new CartoonReader(bookId, chapterId, pageIndex);
            book.open();
            isBookChanged = false;
        } else {
            book.reload();
        }
        clearCaches();
        // Chapter ids start at 1. A zero id, which is what Bundle.getInt returns for a missing
        // key, falls back to the first chapter.
        if (chapterId < 1) {
            chapterId = 1;
        }
        book.setReadPosition(chapterId, pageIndex);
        pageView.setVisibility(View.VISIBLE);

        // The loading view is tied to the chapter being requested and gets the weak page listener
        // for reload and retry.
        pageView.setChapterId(book.getCurrentChapterIndex());
        LOG.I("GZGZ_Cartoon", "mIVRefresh loadChapter =" + book.getCurrentChapterIndex());
        pageView.setPageListener(mPageListener);
        requestPaintDownload(book.getCurrentChapterIndex(), 11);
    }

    public static boolean isAdEnabled() {
        // Returns the static flag set by setCartoonScreenFlag and by the purchase results.
        return isFirstOpen;
    }

    private void refreshReadMore(boolean isEnable) {
        // Refreshes the settings panel's layout only when it is the current window and is shown.
        if (currentWindow != null && currentWindow instanceof WindowCartoonReadMore && currentWindow.isShown()) {
            ((WindowCartoonReadMore) currentWindow).setNeedRefresh(isEnable);
            ((WindowCartoonReadMore) currentWindow).refreshLayout();
        }
    }

    private Bitmap captureCurrentPage() {
        // Finds the visible page view for the reader's current chapter and page and returns its
        // bitmap. Returns null when that page is off screen or there is no container.
        ViewGroup container = getPageContainer();
        if (container != null) {
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                CartoonPageView page = (CartoonPageView) container.getChildAt(i);
                CartoonPaintHead.Page pageBean = (CartoonPaintHead.Page) page.getTag(R.id.tag_key);
                if (pageBean != null && pageBean.pageIndex == book.getTotalChapters() && pageBean.paintHead.mChapID == book.getCurrentChapterIndex()) {
                    return page.getBitmap();
                }
            }
        }
        return null;
    }

    /**
     * Updates the read menu's padding and add-to-shelf icon only while the menu is shown.
     */
    private void refreshReadWindow(boolean isAddBookshelfVisible) {
        if (readWindow != null && readWindow.isShown()) {
            readWindow.setNeedAdjustPadding(isAddBookshelfVisible);
            readWindow.updateIvAddBookshelf();
        }
    }

    private ViewGroup getPageContainer() {
        // The view group holding the visible page views, chosen by the same rule as
        // getCurrentAdapter.
        return CartoonHelper.isPagerMode(chapterIndex, pageIndex, isScreenPortrait()) ? cartoonPager : listView;
    }

    private void checkLocalAsset(final String bookId) {
        // Sets bookVip from the local asset store at once, then from the server reply. A positive
        // reply is also saved locally; a negative one only changes the field; a failed load keeps
        // the local answer.
        bookVip = (commentHelper.containsBookAsset(bookId));
        LOG.I("漫画横屏", "本地资产:" + bookVip);
        new ReadFeeLoader().loadReadFee(bookId, "", new ReadFeeLoader.ReadFeeCallback() {
            @Override
            public void onLoadSuccess(ReadUiBean readUiBean) {
                bookVip = readUiBean.isAsset;
                LOG.I("漫画横屏", "服务端返回:" + bookVip);
                if (bookVip) {
                    LOG.I("漫画横屏", "存本地:" + bookVip);
                    commentHelper.addBookAsset(bookId);
                }
            }

            @Override
            public void onLoadFail() {
            }

            @Override
            public void onLoadGoldTask(GoldTask goldTask) {
            }

            @Override
            public void onLoadFirstReadTask(BookRewardTask bookRewardTask) {
            }
        });
    }

    /**
     * 获取当前屏幕旋转角度
     */
    private int getDisplayRotation() {
        // Display rotation as a Surface.ROTATION_ value, or -1 when there is no display. The
        // display is looked up once and cached.
        if (display == null) {
            display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        return display != null ? display.getRotation() : -1;
    }

    private void requestChapterFee(final String bookId, final int chapterId) {
        // Requests chapter access after a rewarded video. The first argument is the video setting
        // id passed in from onVideoClick.
        new WatchRewardRequester().requestWatchReward(WatchRewardRequester.buildParams(bookId,
                book.getBookId(),
                chapterId,
                0,
                book.getBookItem() == null ? 0 : book.getBookItem().mType), new RewardCallback(this, chapterId));
    }

    /**
     * 获取阅读时长（毫秒）
     * lastUptimeMillis为0时，表示不在计时，直接返回baseReadSeconds；
     * 不为0时，表示正在计时，返回baseReadSeconds加上SystemClock.uptimeMillis()-lastUptimeMillis
     */
    private int getReadSeconds() {
        return lastUptimeMillis == 0 ? baseReadSeconds
                : (int) (SystemClock.uptimeMillis() - lastUptimeMillis) + baseReadSeconds;
    }

    //更新方向传感器
    private void updateSensorOrientation() {
        // In landscape only: requests sensor landscape when CartoonHelper enables the sensor,
        // allowing either landscape side, and fixed landscape otherwise. The request is made only
        // when it differs from the current one.
        if (isScreenPortrait()) {
            return;
        }
        int orientation;
        if (CartoonHelper.isSensorEnable()) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;  //横屏
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        if (orientation != getRequestedOrientation()) {
            setRequestedOrientation(orientation);
            APP.isScreenPortrait = false;
        }
    }

    private void sendGoldClickEvent(String button_type) {
        // Reports a gold-button click; the extra map is sent as its toString text.
        if (book != null && book.getBookItem() != null) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", book.getBookItem().mName);
            map.put("page_key", String.valueOf(book.getBookId()));
            map.put("cli_res_type", "gold");
            ArrayMap<String, String> objectObjectArrayMap = new ArrayMap<>();
            objectObjectArrayMap.put("button_type", button_type);
            map.put("ext", objectObjectArrayMap.toString());
            BEvent.clickEvent(map, false, null);
        }
    }

    private void resetSystemBars() {
        // Runs only while a window is open. It reopens the navigation bar and lets mControl redo
        // its layout for multi-window. It shows system bars again when the read menu is open, the
        // config hides the bars, and the app is not flagged as the bottom multi-window.
        WindowControl mControl = this.mControl;
        if (mControl != null && mControl.hasShowWindow()) {
            SystemBarUtil.openNavigationBar(this);
            this.mControl.resetByMultiWindow(isEnableImmersive());
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && readWindow != null && !APP.isInMultiWindowBottom) {
                SystemBarUtil.setSystemBarEnabled(tintManager, true);
                showSystemStatusBar();
            }
        }
    }

    private void showDrmErrorDialog(Message message) {
        // Handles message 412, but only for the current chapter (arg1); it is skipped while
        // finishing or while a purchase is already pending. If auto-order is on for the book, the
        // chapter is queued and requested again without a dialog. Otherwise a dialog shows the
        // message text, or a default text when it is empty.
        if (isFinishing()) {
            return;
        }
        if (isBuyPending) {
            return;
        }
        final int chapterId = message.arg1;
        CartoonReader reader = book;
        // A DRM message for a chapter the reader has already left is dropped.
        if (reader.getCurrentChapterIndex() != chapterId) {
            return;
        }
        isBuyPending = true;
        // Auto-order books skip the dialog: the chapter id goes into pendingIds and the chapter is
        // requested again at once.
        if (SubscribeManager.isAutoOrder(reader.getBookItem().mBookID)) {
            CartoonHeadManager.getInstance().pendingIds.add(chapterId);
            requestPaintDownload(chapterId, 11);
            return;
        }
        Object obj = message.obj;
        String neutralText = "";
        String errorText;
        if (obj != null) {
            errorText = obj.toString();
        } else {
            errorText = "";
        }
        String content = StringUtil.isEmpty(errorText) ? getString(R.string.tip_openbook_fail_drm_usr_invalid) : errorText;
        final int drmCode = message.arg2;
        // Answer types: 1 and 12 only clear isBuyPending. 13 opens the VIP page and leaves the
        // flag set. 11 in the two-button form buys and requests the chapter again, also leaving
        // the flag set. 11 in the single-button form, and every other type, report the click,
        // clear the flag and request again.
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int type, Object data) {
                // Every answer first sets the page manager's hide delay to 5 s.
                adTimer.setHideDelay(5000L);
                if (type != 1 && type != 12) {
                    if (type == 13) {
                        Map<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_key", book.getBookId());
                        eventMap.put("cli_res_type", "buy_vip");
                        eventMap.put("cli_res_name", "drm\u5f39\u7a97");
                        BEvent.clickEvent(eventMap, true, null);
                        isVipPageOpened = true;
                        String url = Util.pinUrlParam(URL.appendURLParamNoSign(MineUrls.VIP_URL), "pk=CLI_my_vip&pca=reading");
                        EntranceHelper.openUrl(ActivityCartoon.this, url, false, false);
                        return;
                    }
                    boolean isConfirm = type == 11;
                    if (isConfirm && !isDrmSingleButton) {
                        Map<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_key", book.getBookId());
                        eventMap.put("cli_res_type", "buy");
                        eventMap.put("cli_res_name", "drm\u5f39\u7a97");
                        BEvent.clickEvent(eventMap, true, null);
                        CartoonHeadManager.getInstance().pendingIds.add(chapterId);
                        requestPaintDownload(chapterId, 11);
                    } else {
                        if (isConfirm && isDrmSingleButton) {
                            Map<String, String> eventMap = new ArrayMap<>();
                            eventMap.put("page_type", "reading");
                            eventMap.put("page_key", book.getBookId());
                            if (book.getBookItem() != null && !StringUtil.isEmpty(book.getBookItem().mName)) {
                                eventMap.put("page_name", book.getBookItem().mName);
                            }
                            eventMap.put("cli_res_type", "know");
                            eventMap.put("cli_res_id", String.valueOf(drmCode));
                            eventMap.put("cli_res_name", "drm\u5f39\u7a97");
                            BEvent.clickEvent(eventMap, true, null);
                        } else {
                            Map<String, String> eventMap = new ArrayMap<>();
                            eventMap.put("page_type", "reading");
                            eventMap.put("page_key", book.getBookId());
                            eventMap.put("cli_res_type", "cancel");
                            eventMap.put("cli_res_name", "drm\u5f39\u7a97");
                            BEvent.clickEvent(eventMap, true, null);
                        }
                        isBuyPending = false;
                        CartoonHeadManager.getInstance().pendingIds.add(chapterId);
                        requestPaintDownload(chapterId, 11);
                    }
                    return;
                }
                isBuyPending = false;
            }
        });
        String cancelText = getString(R.string.btn_cancel);
        String positiveText = getString(R.string.drm_error_dialog_positive);
        int drmStatus = 0;
        isDrmSingleButton = false;
        // KEY_DRM_STATUS picks the dialog layout. 1 adds a neutral button; 3 leaves a single
        // button with its own text. Any other value keeps cancel and confirm.
        if (message.getData() != null) {
            drmStatus = message.getData().getInt("KEY_DRM_STATUS");
        }
        if (1 == drmStatus) {
            neutralText = getString(R.string.drm_error_dialog_neutral);
        } else if (3 == drmStatus) {
            positiveText = getString(R.string.drm_error_dialog_single_btn);
            isDrmSingleButton = true;
            cancelText = "";
            neutralText = "";
        }
        Map<String, String> map = new ArrayMap<>();
        map.put("page_type", "reading");
        map.put("page_key", String.valueOf(book.getBookId()));
        if (book.getBookItem() != null && !StringUtil.isEmpty(book.getBookItem().mName)) {
            map.put("page_name", String.valueOf(book.getBookItem().mName));
        }
        map.put("cli_res_type", "expose");
        map.put("cli_res_name", "drm\u5f39\u7a97");
        BEvent.showEvent(map, true, null);
        // Set just before the dialog is shown, so the next fee message passes it to
        // refreshPageViews.
        isBuyRequested = true;
        getAlertDialogController()
                .showDialog(this, content, getString(R.string.ask_tital), cancelText, neutralText, positiveText, true, false);
    }

    private void refreshLoadingPage() {
        // Points the loading view at the current page of the current chapter and redraws it.
        // Nothing happens until that chapter's head is cached.
        if (book != null && paintHeads != null) {
            CartoonPaintHead paintHead = paintHeads.get(book.getCurrentChapterIndex());
            if (paintHead == null) {
                return;
            }
            CartoonPaintHead.Page pageBean = paintHead.getPage(book.getTotalChapters() - 1);
            if (pageBean == null) {
                return;
            }
            pageView.setTag(R.id.tag_key, pageBean);
            pageView.refresh();
        }
    }

    private void showDanmuSuccess() {
        // Danmaku was posted: hides the progress dialog, shows a toast and closes the editor.
        APP.hideProgressDialog();
        APP.showToast(R.string.publish_danmu_success);
        if (editorView != null) {
            editorView.disapear();
        }
    }

    private void reportPayEvent(String action, String value) {
        if (book == null) {
            return;
        }
        BehaviorLogger.logEvent("cartoon_pay", "\u6f2b\u753b\u4ed8\u8d39\u9875",
                "" + book.getBookId(), action, value);
    }

    // 非会员且无本地资产时，延迟弹出会员引导
    private boolean checkLandscapeVip() {
        // Returns true when the user is VIP or privileged, or owns the book. When it returns
        // false, the unlock page opens 300 ms later and switchOrientation stays in portrait.
        boolean allowed = TtsFreeDurationManager.getInstance().isVipOrPrivileged(false);
        if (!allowed) {
            allowed = bookVip;
        }
        if (!allowed) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("event_source_detail", "book_transverse");
                    TtsFreeDurationManager.getInstance().openUnlockPage(0, false, -1, bundle);
                }
            }, 300L);
        }
        return allowed;
    }

    private void bindFeePage(CartoonPageView view) {
        // Shows fee info on a page view. It updates page info from the view's tag, applies the
        // orientation for the fee chapter's read type, and remembers the view for later refresh.
        if (view == null) {
            return;
        }
        updatePageInfo((CartoonPaintHead.Page) view.getTag(R.id.tag_key));
        view.bindFeeInfo(cartoonHelper, this);
        boolean portrait = CartoonHelper.isPortraitType(cartoonHelper.mReadType);
        applyOrientation(portrait);
        view.updateOrientation(portrait, cartoonHelper);
        nextPageView = view;
    }

    private int adTimeSeconds;

    private void saveReadProgress() {
        // Stores the current read time per user and book. loadAdView creates the row with 0 when
        // none exists yet.
        if (book != null)
            CommonDbAdapter.getInstance().updateIntByTxt1(Account.getInstance().getUserName(), book.getBookId(), getReadSeconds());
    }

    @Override
    public void hideSoftInput() {
        // Errors from the input method service are printed and ignored.
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (im.isActive()) {
                View view = getWindow().getDecorView();
                im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportScreenRotation() {
        // Saves the current open types and read type for this book and screen mode (1 portrait, 2
        // landscape); handleChapterResult and switchOrientation look this record up later. The
        // rotation event carries tg 0 for portrait and 1 for landscape.
        CartoonOpenMode exts = new CartoonOpenMode();
        exts.bookId = book.getBookId();
        exts.initialOpenType = mPrevPaintType;
        exts.customOpenType = chapterIndex;
        exts.readType = pageIndex;
        boolean isPortrait = isScreenPortrait();
        exts.screenMode = isPortrait ? 1 : 2;

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("tg", isPortrait ? "0" : "1");
        BEvent.event("bkmu_Screen_Rotation", map);
        CartoonRecordStore.getInstance().record(exts);
    }

    private void applySystemBarState() {
        // Leaves the window flags alone while a menu is open. Otherwise it applies fullscreen or
        // not-fullscreen according to the config, and in fullscreen tints the status bar with the
        // menu title colour.
        if (mControl.hasShowMenu()) return;
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            tintManager = SystemBarUtil.getSystemBar(this, false);
            if (tintManager != null) {
                tintManager.setStatusBarTintColor(WindowCartoonRead.getTitleBackgroundColor());
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(this);
        }
    }

    /**
     * 上报阅读过的漫画
     */
    private void reportReadNovel() {
        // Sent on each chapter change after the first. Exceptions while building the JSON are
        // swallowed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "book");
            if (book != null) {
                jsonObject.put("item_id", book.getBookId());
                jsonObject.put("chapters_id", book.getCurrentChapterIndex());
                jsonObject.put("read_progress", book.getTotalChapters());
            }
            jsonObject.put("added_to_bookstore", !shouldShowTip());
            SensorsDataHelper.trackWithPageCheck("read_novel", jsonObject);
        } catch (Exception e) {
        }
    }

    private void initAdProxy() {
        // Creates the ad proxy once, using a plain AdProxy when the factory gives none, then loads
        // the ad view.
        if (adProxy == null) {
            adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy == null) {
                adProxy = new AdProxy();
            }
        }
        loadAdView();
    }

    /**
     * 上报退出阅读
     */
    private void reportQuitReading() {
        // Quit report. The chapter counter and the accumulated time are taken and reset here, so a
        // later report counts only what follows.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "book");
            if (book != null) {
                jsonObject.put("item_id", book.getBookId());
                jsonObject.put("chapters_id", book.getCurrentChapterIndex());
                jsonObject.put("read_progress", book.getTotalChapters());
                jsonObject.put("is_last_chapter", book.isLastChapter());
            }
            jsonObject.put("read_chapters", chapterChangeCount);
            chapterChangeCount = 0;
            jsonObject.put("is_real_read", isChapterLoaded);
            jsonObject.put("read_time", takeReadSeconds());
            jsonObject.put("is_first_read", firstRead);
            jsonObject.put("added_to_bookstore", !shouldShowTip());
            SensorsDataHelper.trackWithPageCheck("quit_reading", jsonObject);
        } catch (Exception e) {
        }
    }

    private void syncBookmarkState() {
        // Applies the stored auto-order choice to the book item through setAutoOrder, which writes
        // only when the value changes.
        if (book != null && book.getBookItem() != null) {
            int bookId = book.getBookItem().mBookID;
            if (ReadUiManager.getInstance().hasAutoOrderRecord(bookId)) {
                if (ReadUiManager.getInstance().isAutoOrder(bookId)) {
                    setAutoOrder(1);
                } else {
                    setAutoOrder(0);
                }
            }
        }
    }

    private void reportStartReading() {
        // Start report, including the read source and billboard captured in
        // initReadSourceAndStart. Exceptions are swallowed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "book");
            if (book != null) {
                jsonObject.put("item_id", book.getBookId());
                jsonObject.put("chapters_id", book.getCurrentChapterIndex());
                jsonObject.put("read_progress", book.getTotalChapters());
                jsonObject.put("is_first_read", firstRead);
            }
            jsonObject.put("read_source", readSource);
            jsonObject.put("forward_billboard", billboardSource);
            jsonObject.put("added_to_bookstore", !shouldShowTip());
            SensorsDataHelper.trackWithPageCheck("start_read_novel", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * 注册时间和电量广播
     */
    private void registerSystemReceiver() {
        // Registered in onResume and removed in onPause. Each minute tick adds one read-time
        // record for the book and updates the clock. Battery broadcasts pass level and scale
        // (defaults 0 and 100) to the info bar. Battery-changed is a sticky broadcast, so the
        // current level arrives as soon as the receiver is registered.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_TIME_TICK.equals(action)) {
                    BookItem bookItem = book.getBookItem();
                    if (bookItem != null) {
                        ReadTimeManager.getInstance().addReadRecord(bookItem.mName, bookItem.mFile, bookItem.mBookID, 1);
                    }
                    infoView.updateTime();
                } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    infoView.updateBattery(level, scale);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    public static void setCartoonScreenFlag(boolean open) {
        isFirstOpen = open;
    }

    private void loadAdView() {
        // Fetches the full-video ad view once and tags it with the book id and name. It then loads
        // the saved read time for this book; a negative value means there is no row, so 0 is used
        // and a row is inserted.
        if (adView != null) return;
        adView = adProxy.getAdView(this, getHandler(), "CARTOON_FULL_VIDEO");
        if (adView == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("book_id", book.getBookId());
        bundle.putString("book_name", book.getBookItem().mName);
        adView.setExtras(bundle);
        adTimeSeconds = CommonDbAdapter.getInstance().getIntByTxt1(book.getBookId());
        if (adTimeSeconds < 0) {
            adTimeSeconds = 0;
            CommonDbAdapter.getInstance().insertTxtTxt1IntRecord(Account.getInstance().getUserName(), book.getBookId(), 0L);
        }
    }

    private void applyOrientation(boolean isPortrait) {
        // Saves the chosen orientation per read type and sets APP.isScreenPortrait before
        // adjustLayoutPadding reads it. It then requests portrait, or sensor or fixed landscape as
        // CartoonHelper allows. Exceptions from the request are ignored.
        int newOrientation;
        if (isPortrait) {
            CartoonHelper.saveScreenPortrait(pageIndex, true);
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            newOrientation = CartoonHelper.isSensorEnable() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            CartoonHelper.saveScreenPortrait(pageIndex, false);
        }
        try {
            APP.isScreenPortrait = isPortrait;
            adjustLayoutPadding();
            super.setRequestedOrientation(newOrientation);
        } catch (Exception e) {
        }
    }

    private void initReadSourceAndStart() {
        // The launch source and billboard are global one-shot values, consumed and cleared here.
        // With a book, first-read status is fetched from the server, falling back to the local
        // value on failure. The start report is sent 5 s later, giving the reply that long to set
        // firstRead. Without a book, the local value is reported at once.
        readSource = APP.mCurOpenReadFrom;
        billboardSource = APP.mCurOpenReadBillboard;
        APP.mCurOpenReadFrom = null;
        APP.mCurOpenReadBillboard = null;

        if (book != null) {
            new ReadStatusFetcher().fetchFirstRead(book.getBookId(), new ReadStatusFetcher.FirstReadCallback() {
                @Override
                public void onSuccess(boolean isFirstRead) {
                    firstRead = isFirstRead;
                }

                @Override
                public void onFail() {
                    firstRead = CartoonHelper.isFirstRead();
                }
            });
            nightShadowLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportStartReading();
                }
            }, 5000L);
        } else {
            firstRead = CartoonHelper.isFirstRead();
            reportStartReading();
        }
    }

    private void saveReadState(long keyId) {
        // In the new app mode, records that the reader is open (state 2), along with the book's
        // saved time and the current time. The previous state is kept unless it was already 2, so
        // reopening does not overwrite it.
        if (AppModeConfig.isNewMode()) {
            if (LaunchStateManager.getState() != 2) {
                LaunchStateManager.setPreviousState(LaunchStateManager.getState());
            }
            LaunchStateManager.setState(2);
            LOG.E("ZYStateRecover", hashCode() + "漫画阅读页--setReadState之前是: " + LaunchStateManager.getPreviousState());
            SPHelperTemp.getInstance().setLong("state_recover_key_id", keyId);
            SPHelperTemp.getInstance().setLong("state_recover_time", System.currentTimeMillis());
        } else {
            LOG.E("ZYStateRecover", "漫画阅读页--老版模式: ");
        }
    }

    private void changePageTurnMode(boolean horizontal) {
        // Switches between the pager types (1 portrait, 4 landscape) and the list types (2
        // portrait, 8 landscape). A switch happens only when the current layout is the other kind
        // and CartoonHelper allows the target type for this read type; the choice is saved per
        // orientation. The event is reported even when nothing changed.
        boolean isSelectCurPortrait = isScreenPortrait();
        if (horizontal) {
            if (!CartoonHelper.isHorizontalTurn(chapterIndex, pageIndex, isScreenPortrait())) {
                int seOrId = isSelectCurPortrait ? 1 : 4;
                if (CartoonHelper.canSwitchPageTurn(pageIndex, seOrId)) {
                    chapterIndex = 1;
                    switchContentMode(seOrId);
                    CartoonHelper.savePageTurnMode(isSelectCurPortrait, pageIndex, seOrId);
                }
            }
        } else {
            if (CartoonHelper.isHorizontalTurn(chapterIndex, pageIndex, isScreenPortrait())) {
                int seId = isSelectCurPortrait ? 2 : 8;
                if (CartoonHelper.canSwitchPageTurn(pageIndex, seId)) {
                    chapterIndex = 1;
                    switchContentMode(seId);
                    CartoonHelper.savePageTurnMode(isSelectCurPortrait, pageIndex, seId);
                }
            }
        }

        TaskMgr.getInstance().addFeatureTask(12);
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("set", String.valueOf(horizontal ? 2 : 1));
        map.put("tg", String.valueOf(mPrevPaintType == 0 ? 2 : 1));
        map.put("type", String.valueOf(pageIndex == 0 ? 1 : 2));
        BEvent.event("pageTurn_mode", map);
    }

    /**
     * 开启护眼提醒
     */
    private void scheduleRestReminder() {
        // Reschedules the rest reminder: the pending one is removed and a new one is sent after
        // the configured minutes (for example 30 gives 1,800,000 ms); 0 or less schedules nothing.
        // It also reads the screen-off timeout and calls restScreenOn.
        getHandler().removeMessages(451);
        long restTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (restTime > 0) {
            getHandler().sendEmptyMessageDelayed(451, restTime * 60 * 1000);
        }
        try {
            orientation = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            restScreenOn();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the ad view whether a page ad is due for this page, shows it if so, and returns whether
     * one was shown.
     */
    private boolean showReadPageAdIfNeeded(CartoonPaintHead.Page item) {
        Bundle bundle = buildAdBundle(item);
        Bundle reply = AdUtil.isShowReadPageAd(adView, bundle);
        boolean withAds = AdUtil.isShowReadPageAd(reply);
        if (withAds) {
            AdUtil.showReadPageAd(adView, null);
            return true;
        } else {
            return false;
        }
    }

    private void initGoldView() {
        // Floating gold entry. A tap reports the click and opens the read menu; rapid repeats are
        // ignored.
        goldFloatView = new GoldFloatView(this);
        goldFloatView.setColors(0xE5FFFFFF, 0xE5FFFFFF, 0x33333333, 0x33333333);
        goldFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("position", "阅读器顶部菜单入口");
                    jsonObject.put("content", "阅读器顶部菜单入口");
                    jsonObject.put("button", "阅读器顶部菜单入口");
                    if (book != null) {
                        jsonObject.put("item_id", book.getBookId());
                        jsonObject.put("chapters_id", book.getCurrentChapterIndex());
                    }
                    SensorsDataHelper.trackWithPageCheck("click_Item", jsonObject);
                } catch (Exception e) {
                }
                openReadMenu();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initView() {
        // Finds the fixed views, creates the page manager, reads the danmaku setting and builds
        // the top-right row. On API 20 and up it records window insets into Config_Read for layout
        // code.
        nightShadowLayout = findViewById(R.id.layout_cartoon_browser);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            nightShadowLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    boolean padRefresh = false;
                    if (insets != null) {
                        // The read menu's padding refreshes only when both the left and the right
                        // insets changed. The stored values update either way, and null insets
                        // reset them to 0.
                        if (Config_Read.mSystemWindowInsetRight != insets.getSystemWindowInsetRight() && Config_Read.mSystemWindowInsetLeft != insets.getSystemWindowInsetLeft()) {
                            padRefresh = true;
                        }
                        Config_Read.mSystemWindowInsetRight = insets.getSystemWindowInsetRight();
                        Config_Read.mSystemWindowInsetLeft = insets.getSystemWindowInsetLeft();
                        Config_Read.mSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    } else {
                        Config_Read.mSystemWindowInsetRight = 0;
                        Config_Read.mSystemWindowInsetLeft = 0;
                        Config_Read.mSystemWindowInsetBottom = 0;
                    }
                    if (readWindow != null) {
                        if (padRefresh) {
                            readWindow.adjustPadding();
                        }
                    }
                    return insets;
                }
            });
        }
        infoView = findViewById(R.id.cartoon_bottom_info_layout);
        pageView = findViewById(R.id.cartoon_loading_error_view);
        bottomLayout2 = findViewById(R.id.fl_bottom_view);

        adTimer = new CartoonPageManager();
        danmakuEnabled = ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened();
        initTopRightLayout();
        initListener();
    }

    private void initReadWindow(final WindowCartoonRead window) {
        // Wires the read menu's slider and chapter buttons. The read position at this moment is
        // kept as positionKey, so Reset returns to where the menu was opened. Slider values are
        // 100 per page: cur 550 of max 2000 means page 5 of 20.
        final String positionKey = book.getReadPosition();
        final CartoonPaintHead paint = paintHeads.get(book.getCurrentChapterIndex());
        if (paint == null) {
            window.initWindowReadProgress(1, 1, 1, 1);
        } else {
            window.initWindowReadProgress(paint.getPageSize(), 1, book.getTotalChapters(), 1);
        }
        window.setListenerSeek(new ListenerSeek() {
            @Override
            public void onSeek(View v, int cur, int max) {
                if (paintHeads == null || paintHeads.size() < 1) return;
                window.setPagePercent(cur / 100, max / 100);
                // Dragging jumps straight to that page of the current chapter, and enables Reset
                // when the new page differs from the opening position.
                onChapterUpdate(1, book.getCurrentChapterIndex(), cur / 100, 0);
                int[] progressArr = CartoonUtil.parseReadPosition(positionKey);
                window.setResetButtonStatus(book.getCurrentChapterIndex() != progressArr[0] || book.getTotalChapters() != progressArr[1]);
                if (book != null && book.getBookItem() != null) {
                    BehaviorLogger.logAction("reading", book.getBookItem().mName, "" + book.getBookItem().mBookID, "slide", "", "", "", null);
                    SensorsDataHelper.trackReaderOperation(book.getBookId(), "book", "阅读器操作", "拖动章节");
                }
            }

            @Override
            public void adjust(View v, int cur, int max) {
                if (paintHeads == null || paintHeads.size() < 1) return;
                if (cur >= 0 && max > 0) {
                    CartoonPaintHead head = paintHeads.get(book.getCurrentChapterIndex());
                    if (head != null) {
                        window.setRemindVisible(View.VISIBLE);
                        window.setChapName(head.mChapName);
                        window.setPagePercent(cur / 100, max / 100);
                    }
                }
            }
        });

        readWindow.setAddBkVisible(shouldShowTip() && isScreenPortrait());
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String tag = (String) v.getTag();
                // Reset does nothing when no head is cached or when the position already matches.
                if (tag.equalsIgnoreCase("Reset")) {
                    if (paintHeads == null || paintHeads.size() < 1) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    int[] arr = CartoonUtil.parseReadPosition(positionKey);
                    if (book.getCurrentChapterIndex() != arr[0] || book.getTotalChapters() != arr[1]) {
                        onChapterUpdate(1, arr[0], arr[1], 0);
                    }
                } else if (tag.equalsIgnoreCase("Pre")) {
                    chapterSwitching = true;
                    PageDataSource adapter = ActivityCartoon.this.getCurrentAdapter();
                    if (adapter != null) {
                        CartoonPaintHead.Page item = adapter.get(adapter.findPosition(book.getCurrentChapterIndex(), book.getTotalChapters()));
                        updateReadWindow(item);
                    }

                    // Previous chapter: jumps to its page 1 when its head is cached, and otherwise
                    // requests it; chapterSwitching stays set meanwhile.
                    int chapterIndex = book.getCurrentChapterIndex() - 1;
                    if (ActivityCartoon.this.paintHeads.indexOfKey(chapterIndex) >= 0) {
                        onChapterUpdate(1, chapterIndex, 1, 0);
                    } else {
                        // 请求上个章节的数据
                        requestPaintDownload(chapterIndex, 11);
                    }
                    if (book != null)
                        SensorsDataHelper.trackReaderOperation(book.getBookId(), "book", "阅读器操作", "上一章");
                } else if (tag.equalsIgnoreCase("Next")) {
                    chapterSwitching = true;
                    PageDataSource adapter = ActivityCartoon.this.getCurrentAdapter();
                    if (adapter != null) {
                        CartoonPaintHead.Page item = adapter.get(adapter.findPosition(book.getCurrentChapterIndex(), book.getTotalChapters()));
                        updateReadWindow(item);
                    }

                    // Next chapter works the same way, one id up, and also records the
                    // chapter-switch pay source.
                    int chapterIndex = book.getCurrentChapterIndex() + 1;
                    if (ActivityCartoon.this.paintHeads.indexOfKey(chapterIndex) >= 0) {
                        onChapterUpdate(1, chapterIndex, 1, 0);
                    } else {
                        // 请求下个章节的数据
                        requestPaintDownload(chapterIndex, 11);
                    }
                    SubscribeManager.getInstance().setPayParams("CLI_chapter_switch", "ReadMenu");
                    if (book != null)
                        SensorsDataHelper.trackReaderOperation(book.getBookId(), "book", "阅读器操作", "下一章");
                }
                int[] arr = CartoonUtil.parseReadPosition(positionKey);
                window.setResetButtonStatus(book.getCurrentChapterIndex() != arr[0] || book.getTotalChapters() != arr[1]);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private static long lastEndTipTime = -1;

    private void setupBrightWindow(final WindowReadBright window) {
        // Configures a brightness window. Closing it closes the navigation bar, and the slider
        // starts from the current mode's values. The system switch toggles auto brightness for
        // that mode, and a manual change turns it off. A tap toggles eye protection, and a long
        // press opens the eye-protection settings.
        window.isImmersive = isEnableImmersive();
        window.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int mode) {
            }

            @Override
            public void onClosed(int mode) {
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }

        });
        boolean enabel;
        float bright;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            enabel = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            bright = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            enabel = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            bright = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        window.init(100, 10, (int) (bright * 100), 1, enabel);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        } else {
            TaskMgr.getInstance().addFeatureTask(9);
        }
        window.setListenerBright(new ListenerBright() {
            @Override
            public void onSwitchProtectEyes(boolean isClosed) {
            }

            @Override
            public void onSeekBright(float bright) {
            }

            @Override
            public void onSwitchNight(boolean mode) {
            }

            @Override
            public void onSwitchSys(boolean isChecked) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.enableNeightAutoBrightness(isChecked);
                } else {
                    configChanger.enableAutoBrightness(isChecked);
                }
                if (isChecked) {
                    setBrightnessToSystem();
                } else {
                    setBrightnessToConfig();
                }
            }

            @Override
            public void onChangeBright(float bright) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    configChanger.neightBrightnessTo(bright / 100);
                    configChanger.enableNeightAutoBrightness(false);
                } else {
                    configChanger.brightnessTo(bright / 100);
                    configChanger.enableAutoBrightness(false);
                }
                window.setEnableSysBright(false);
                setBrightnessToConfig();
                isBrightnessDirty = true;
            }

        });
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg",ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
                map.put("bid", book.getBookId());
                BEvent.event("eyeProtec_open", map);
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);

                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    TaskMgr.getInstance().addFeatureTask(4);
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#999999");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        window.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mControl.dissmiss(window.getId());
                APP.startActivity(new Intent(ActivityCartoon.this,
                        ActivitySettingProtectEyes.class));
                Util.overridePendingTransition(ActivityCartoon.this, R.anim.push_left_in, R.anim.push_left_out);
                return false;
            }
        });
    }

    private boolean isChapterLocked(CartoonPaintHead.Page page) {
        // Treats missing data as locked: no page, head, reader or paint. getPaint is given mChapID
        // - 1, so chapter 1 reads paint 0. A chapter counts as locked unless its paint is free.
        if (page == null || page.paintHead == null) {
            return true;
        }
        if (book == null) {
            return true;
        }
        CartoonPaint paint = book.getPaint(page.paintHead.mChapID - 1);
        if (paint == null) {
            return true;
        }
        return !paint.isFree;
    }

    private void showNetAlertDialog() {
        // Dialog that can turn off mobile-network alerts. The checkbox flips its own selected
        // state and disables the alert while it is selected. Answer 11 turns read tips on; 1 and
        // every other answer turn them off.
        ViewGroup root = (ViewGroup) LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.cartoon_window_net_alert, (ViewGroup) null);
        Util.applyAlertDialogCenterMargin(root);

        TextView message = (TextView) root.findViewById(R.id.delete_source_show);
        message.setText(R.string.chapter_net_not_remind);
        CheckBox checkBox = (CheckBox) root.findViewById(R.id.delete_source_checkbox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                boolean checked = !v.isSelected();
                v.setSelected(checked);
                CartoonHelper.setNetAlertEnabled(!checked);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object obj) {
                adTimer.setHideDelay(5000L);
                if (which == 1) {
                    CartoonHelper.setReadTipEnabled(false);
                    ArrayMap<String, String> args = new ArrayMap<>();
                    args.put("set", "2");
                    BEvent.event("readTip_click", args);
                    return;
                }
                boolean enableTip = which == 11;
                if (enableTip) {
                    CartoonHelper.setReadTipEnabled(true);
                } else {
                    CartoonHelper.setReadTipEnabled(false);
                }
                ArrayMap<String, String> args = new ArrayMap<>();
                args.put("set", enableTip ? "1" : "2");
                BEvent.event("readTip_click", args);

            }
        });
        getAlertDialogController().showDialog(this, root, "", R.array.cartoon_net_alert, true, false);
    }

    private boolean shouldShowTip() {
        // True only when the book is not on the shelf, the network is available and mobile, no
        // subscription refresh was seen, and alerts are not disabled. It drives the exit prompt,
        // and its inverse is reported as added_to_bookstore.
        return !addedToShelf
                && CartoonHelper.isNetworkAvailable() && CartoonHelper.isMobileNetwork()
                && !dataLoaded && !CartoonHelper.isNetAlertDisabled();
    }

    private boolean isBookFinished() {
        // A missing book or book item counts as finished.
        if (book == null || book.getBookItem() == null) {
            return true;
        }
        return book.getBookItem().mBookOverStatus == 1;
    }

    private void refreshPageViews(boolean foreground) {
        // Binds fee info to a page view. In foreground mode it uses the pager's primary view or a
        // list child, falling back to the loading view. Otherwise it scans the children from the
        // last for a placeholder of the fee chapter, updating page info for each view it visits.
        // With no children it uses the loading view.
        ViewGroup parent = getPageContainer();
        if (parent != null) {
            if (foreground) {
                if (parent instanceof CartoonViewPager) {
                    CartoonPageView pageView = pagerAdapter.getPrimaryView();
                    bindFeePage(pageView);
                } else if (parent instanceof CartoonListView) {
                    CartoonPageView first = (CartoonPageView) listView.getChildAt(listView.getFirstVisiblePosition());
                    if (first != null) {
                        bindFeePage(first);
                    } else {
                        bindFeePage(pageView);
                    }
                }
            } else {
                int count = parent.getChildCount();
                if (count > 0) {
                    for (int i = count - 1; i >= 0; i--) {
                        CartoonPageView pageView = (CartoonPageView) parent.getChildAt(i);
                        CartoonPaintHead.Page page = (CartoonPaintHead.Page) pageView.getTag(R.id.tag_key);
                        updatePageInfo(page);
                        if (!foreground && CartoonUtil.isPageIndexInvalid(page) && pageView.getChapterId() == cartoonHelper.chapterId) {
                            pageView.bindFeeInfo(cartoonHelper, this);
                            boolean isPortrait = CartoonHelper.isPortraitMode(cartoonHelper.displayMode);
                            applyOrientation(isPortrait);
                            pageView.applyOrientation(isPortrait, cartoonHelper);
                            nextPageView = pageView;
                            break;
                        }
                    }
                } else {
                    bindFeePage(pageView);
                }
            }
        } else {
            bindFeePage(pageView);
        }
    }

    private boolean isDirectionAvailable(boolean next) {
        // true checks the list types 2/8 and false checks the pager types 1/4, for the current
        // orientation and read type.
        boolean isPortrait = isScreenPortrait();
        if (next) {
            int orientation = isPortrait ? 2 : 8;
            return CartoonHelper.supportsMode(pageIndex, orientation);
        } else {
            int orientation = isPortrait ? 1 : 4;
            return CartoonHelper.supportsMode(pageIndex, orientation);
        }
    }

    private void switchContentMode(int paintType) {
        // Shows the layout for a type: 1 and 4 use the pager, 2 and 8 the list, and any other
        // value changes nothing. The old adapter is taken from whichever view is visible before
        // the switch, so its data and the current position move to the new one.
        if (cartoonPager == null) {
            cartoonPager = findViewById(R.id.cartoon_content_vp);
            cartoonPager.setOnEdgeListener(firstLastChapterListener);
        }
        if (listView == null) {
            listView = findViewById(R.id.cartoon_content_lv);
            listView.setOnEdgeListener(firstLastChapterListener);
            // Touches on the list pause the page manager when a second finger goes down, and
            // resume it when a finger lifts or the gesture is cancelled. Returning false lets the
            // list scroll normally.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
                    switch (actionMasked) {
                        case MotionEvent.ACTION_POINTER_DOWN:
                            adTimer.refresh(false);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_POINTER_UP:
                            adTimer.refresh(true);
                            break;
                    }
                    return false;
                }
            });
        }

        // Before the pager has ever been shown it is not visible, so the list adapter, possibly
        // still null, is taken as the old one.
        PageDataSource oldAdapter = (cartoonPager != null && cartoonPager.getVisibility() == View.VISIBLE)
                ? pagerAdapter : listAdapter;

        switch (paintType) {
            // types 1 and 4 page through a pager
            case 1:
            case 4:
                // Position of the reader's chapter and page in the old adapter, or 0 when there is
                // no old adapter.
                final int position = oldAdapter == null ? 0 : oldAdapter.findPosition(book.getCurrentChapterIndex(), book.getTotalChapters());

                listView.setVisibility(View.GONE);
                listView.setOnScrollListener(null);

                cartoonPager.setVisibility(View.VISIBLE);
                adTimer.attachContainer(cartoonPager);

                if (pagerAdapter == null) {
                    pagerAdapter = new CartoonPagerAdaper(getApplicationContext(), book, mPageListener);
                    pagerAdapter.setObserver(changeNotifier);
                    cartoonPager.setAdapter(pagerAdapter);
                }
                // A new page-change listener is set on every switch to the pager; switching to the
                // list removes it.
                cartoonPager.setPageChangeListener(new PageChangeListener());

                // The pages are handed over from the old adapter, or null when there is none.
                pagerAdapter.setData(oldAdapter == null ? null : oldAdapter.getData());
                pagerAdapter.notifyDataSetChanged();

                cartoonPager.setCurrentItem(position, false);

                adTimer.attachContainer(cartoonPager);
                break;

            // types 2 and 8 scroll through a list
            case 2:
            case 8:
                final int position2 = oldAdapter == null ? 0 : oldAdapter.findPosition(book.getCurrentChapterIndex(), book.getTotalChapters());

                cartoonPager.setVisibility(View.GONE);
                cartoonPager.setPageChangeListener(null);

                listView.setVisibility(View.VISIBLE);
                adTimer.attachContainer(listView);

                if (listAdapter == null) {
                    listAdapter = new ChapterPageAdapter(getApplicationContext(), book, mPageListener);
                    listAdapter.setObservable(changeNotifier);
                    listView.setAdapter(listAdapter);
                }
                listView.setOnScrollListener(new ListScrollListener());

                listAdapter.setData(oldAdapter == null ? null : oldAdapter.getData());
                listAdapter.notifyDataSetChanged();

                listView.setSelection(position2);
                // The list is attached to the page manager again after layout, once its children
                // exist.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        adTimer.attachContainer(listView);
                    }
                });
                break;
        }
    }

    /**
     * Repositions after a change. 1 jumps to the given chapter and page and saves that as the read
     * position. 2 keeps the current page after pages were inserted before it, by moving offset
     * items. 3 only refreshes, since appended pages do not move the current one. Other values do
     * nothing.
     */
    private void onChapterUpdate(int from, int chapterId, int pageIndex, int offset) {
        PageDataSource oldAdapter;
        switch (from) {
            case 1:
                oldAdapter = getCurrentAdapter();
                final int position = oldAdapter.findPosition(chapterId, pageIndex);
                if (CartoonHelper.isPagerMode(chapterIndex, this.pageIndex, isScreenPortrait())) {
                    // When the target is already the current item, the pager is first moved to the
                    // saved read position and only then to the target.
                    if (position == cartoonPager.getCurrentItem()) {
                        String cartoonKey = book.getReadPosition();
                        int currentRealPosition = oldAdapter.findPosition(book.parseChapterIndex(cartoonKey), book.parsePageIndex(cartoonKey));
                        pagerAdapter.notifyDataSetChanged();
                        cartoonPager.setCurrentItem(currentRealPosition, false);
                    }

                    pagerAdapter.notifyDataSetChanged();

                    cartoonPager.setCurrentItem(position, false);
                    // The primary view is bound explicitly, guarded against positions outside the
                    // data.
                    if (pagerAdapter.getData() != null && position < pagerAdapter.getData().size() && position >= 0) {
                        pagerAdapter.bindPageView(pagerAdapter.getData().get(position), pagerAdapter.getPrimaryView());
                    }
                } else {
                    listAdapter.notifyDataSetChanged();

                    listView.setSelection(position);
                    // After 700 ms the page manager is reset to mode 0 and told how many children
                    // are visible.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adTimer.setMode(0);
                            adTimer.updateVisiblePages(listView.getChildCount());
                        }
                    }, 700);
                }
                book.setReadPosition(chapterId, pageIndex);
                CartoonPaintHead.Page page = oldAdapter.get(position);
                updateReadWindow(page);
                break;
            case 2:
                if (CartoonHelper.isPagerMode(chapterIndex, this.pageIndex, isScreenPortrait())) {
                    int currentRealItem = cartoonPager.getCurrentItem();
                    // An item of 0 is treated as the start of a freshly filled pager and replaced
                    // by the reader's page minus 1; for example page 5 gives 4, before offset is
                    // added.
                    if (currentRealItem == 0) {
                        currentRealItem = book.getTotalChapters() - 1;
                    }
                    pagerAdapter.notifyDataSetChanged();
                    cartoonPager.setCurrentItem(currentRealItem + offset, false);

                    if (pagerAdapter.getData() != null && currentRealItem + offset < pagerAdapter.getData().size() && currentRealItem + offset >= 0) {
                        pagerAdapter.bindPageView(pagerAdapter.getData().get(currentRealItem + offset), pagerAdapter.getPrimaryView());
                    }
                } else {
                    int currentRealPosition = listView.getFirstVisiblePosition();

                    if (currentRealPosition == 0) {
                        currentRealPosition = book.getTotalChapters() - 1;
                    }
                    listAdapter.notifyDataSetChanged();
                    listView.setSelection(currentRealPosition + offset);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adTimer.setMode(0);
                            adTimer.updateVisiblePages(listView.getChildCount());
                        }
                    }, 700);
                }
                break;
            case 3:
                if (CartoonHelper.isPagerMode(chapterIndex, this.pageIndex, isScreenPortrait())) {
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;

        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered. The exception is printed, and
     * the field keeps its value in that case.
     */
    private void unregisterReceiverSafely() {
        try {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPaintDownload(int chapterId, int freeType) {
        // Requests a chapter by id from the reader, using its local storage path.
        // SubscribeManager's pending cartoon download is removed first.
        String path = PATH.getPaintPath(book.getBookId(), String.valueOf(chapterId));
        SubscribeManager.getInstance().removeCartoonDownload();
        book.openPaint(path, chapterId, 1, freeType);
    }

    /**
     * Cancels the pending rest-reminder message 451.
     */
    private void removeRefreshMessage() {
        getHandler().removeMessages(451);
    }

    private void onChapterChanged(CartoonPaintHead.Page page) {
        // Stops the gold timer before the page change is handled.
        if (goldTaskHelper != null) {
            goldTaskHelper.stop();
        }
        onPageChanged(page);
    }

    private void setAutoOrder(int paymode) {
        // Writes the value and refreshes the book's search info only when the value changes.
        if (book.getBookItem().mAutoOrder != paymode) {
            book.getBookItem().mAutoOrder = paymode;
            CartoonUtil.refreshBookSearchInfo(book.getBookItem());
        }
    }

    private void onPageChanged(CartoonPaintHead.Page page) {
        // Reached through refreshPage before updatePageInfo replaces currentPage, so currentPage
        // here is still the previous page. The turn is forward when the page number rises within a
        // chapter, or when the chapter id rises. With no previous page both old values are -1, so
        // the first real page counts as a forward chapter change.
        if (page == null || page.paintHead == null) {
            return;
        }
        final int nextChapterId = page.paintHead.mChapID;
        final int nextPageIndex = page.pageIndex;

        int prevChapterId = -1;
        int prevPageIndex = -1;

        if (currentPage != null) {
            prevChapterId = currentPage.paintHead == null ? 0 : currentPage.paintHead.mChapID;
            prevPageIndex = currentPage.pageIndex;
        }
        if (prevChapterId != nextChapterId || prevPageIndex != nextPageIndex) {
            boolean right = false;
            if (prevChapterId == nextChapterId) {
                // 同一章节翻页
                right = nextPageIndex > prevPageIndex;
            } else {
                // 切换章节
                right = nextChapterId > prevChapterId;
                // 通知章节切换
                onPageShown(page);
            }

            notifyPageChanged(right, nextChapterId, nextPageIndex, prevChapterId, prevPageIndex, page);
        }
    }

    /**
     * Central page-change step. refreshPage and updateChapterTracking compare against the old page
     * before currentPage is replaced. The title becomes "chapter name (page/total)", e.g. "(4/20)"
     * after the name. With no page head it is the fee info name, or empty.
     */
    private void updatePageInfo(CartoonPaintHead.Page page) {
        refreshPage(page);

        updateChapterTracking(page);
        currentPage = page;

        adTimer.setCurrentItem(page);

        clearPaintHeadListener(page);

        if (page == null || page.paintHead == null) {
            if (cartoonHelper != null && !TextUtils.isEmpty(cartoonHelper.name)) {
                String title = cartoonHelper.name;
                infoView.setTitle(title);
            } else {
                infoView.setTitle("");
            }
        } else {
            String title = page.paintHead.mChapName + " (" + page.pageIndex + "/" + page.paintHead.getPageSize() + ")";
            infoView.setTitle(title);
        }
    }

    /**
     * Blocked in multi-window mode, and going to landscape requires checkLandscapeVip. The saved
     * record for the new orientation restores the open types, CartoonHelper derives the layout
     * type, and the new choice is recorded.
     */
    private void switchOrientation() {
        if (APP.isInMultiWindowMode) {//禁止在分屏模式下切换屏幕
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            return;
        }
        boolean success = !isScreenPortrait() || checkLandscapeVip();
        if (!success) {
            return;
        }
        boolean screenPortrait = !isScreenPortrait();
        applyOrientation(screenPortrait);

        CartoonOpenMode r = CartoonRecordStore.getInstance().findRecord(book.getBookId(), screenPortrait);
        if (r == null) {
            chapterIndex = mPrevPaintType;
        } else {
            mPrevPaintType = r.initialOpenType;
            chapterIndex = r.customOpenType;
        }
        int paintType = CartoonHelper.getPaintType(pageIndex, chapterIndex, screenPortrait);

        switchContentMode(paintType);
        reportScreenRotation();
    }

    /**
     * A chapter stored offline shows the offline tip. Otherwise the network name is shown, with a
     * null name replaced by empty text.
     */
    private void updateOfflineTip() {
        if (book == null) {
            return;
        }
        String path = PATH.getPaintPath(String.valueOf(book.getBookId()), String.valueOf(book.getCurrentChapterIndex()));
        if (FILE.isExist(path)) {
            infoView.setTipText(APP.getString(R.string.chapter_read_offline));
        } else {
            if (StringUtil.isEmpty(cartoonKey)) {
                cartoonKey = "";
            }
            if (infoView!=null){
                infoView.setTipText(cartoonKey);
            }

        }
    }

    /**
     * Event codes from message 910021. A missing code arrives as 0 and matches nothing.
     */
    private void dispatchEventCode(int code) {
        switch (code) {
            case 910022:
                scrollToPage();
                break;
            case 910023:
                openReadMenu();
                break;
            case 910024:
                scrollToNextPage();
                break;
        }
    }

    private void openMoreSettings() {
        // Starts the full settings screen 200 ms later.
        this.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (book != null) {
                    SensorsDataHelper.trackReadSettingClick(book.getBookId(), "book", "阅读设置", "更多阅读设置");
                }
                BEvent.event("moreSetup");
                Intent intent = new Intent(ActivityCartoon.this, ActivityReaderSetting.class);
                intent.putExtra("setting_type", "cartoon");
                startActivity(intent);
                Util.overridePendingTransition(ActivityCartoon.this, R.anim.push_left_in, R.anim.push_left_out);
            }
        }, 200);
    }

    /**
     * 更新阅读金币进度
     */
    private void updateGoldProgress(int progress) {
        if (goldProgressLayout != null) {
            goldProgressLayout.updateProgress(progress);
        }
    }

    /**
     * 功能描述：为当前章节添加书签，失败时提示
     */
    private void addBookmark() {
        // Adds a bookmark labelled with the current chapter's name, or an empty label when its
        // head is not cached. An existing bookmark and a failed add both show the same failure
        // toast.
        TaskMgr.getInstance().addFeatureTask(7);
        //设置概要
        CartoonPaintHead head = paintHeads.get(book.getCurrentChapterIndex());
        String summary = head == null ? "" : head.mChapName;
        if (book.hasBookMark()) {
            APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
        } else if (!book.addBookMark(summary)) {
            APP.showToast(getResources().getString(R.string.toast_read_add_mark_fail));
        }
    }

    /**
     * 功能描述：页码或章节变化时通知切换
     */
    private void refreshPage(CartoonPaintHead.Page page) {
        // Calls onChapterChanged when there is no current page, when the page number differs, or
        // when the chapter id differs and both heads are present. A null page changes nothing.
        if (page == null) {
            return;
        }
        if (currentPage == null) {
            onChapterChanged(page);
        } else if (page.pageIndex != currentPage.pageIndex) {
            onChapterChanged(page);
        } else {
            if (page.paintHead != null && currentPage.paintHead != null
                    && page.paintHead.mChapID != currentPage.paintHead.mChapID) {
                onChapterChanged(page);
            }
        }
    }

    public void hideNavigationIfNeeded() {
        // Closes the navigation bar only when none of windows 900000001, 900000000 and 800000000
        // is showing and the danmaku editor is hidden.
        if (!mControl.isShowing(900000001) && !mControl.isShowing(900000000) && !mControl.isShowing(800000000) && editorView.getVisibility() != View.VISIBLE) {
            SystemBarUtil.closeNavigationBar(this);
        }
    }

    @Override
    protected void onDownloadResult(CartoonDownloadResult result) {
        if (mControl.isShowing(900000000)) {
            if (readWindow != null) {
                if (book != null) {
                    readWindow.changeDownloadNum(CartoonDownloadManager.getInstance().getDownloadingCount(book.getBookId()));
                }
            }
        }
    }

    /**
     * 功能描述：根据横竖屏调整信息栏边距并刷新菜单
     */
    private void adjustLayoutPadding() {
        // Only for notch screens. In portrait the info bar loses its padding, except on devices
        // picked by a Util check, where the padding is set after layout depending on whether there
        // is a navigation bar. In landscape the info bar gets 12 dp of left padding.
        if (!ScreenUtil.isNotchScreen) {
            return;
        }
        if (infoView != null) {
            if (APP.isScreenPortrait) {
                infoView.setPadding(0, 0, 0, 0);
                if (!Util.isVivoPhone()) {
                    return;
                }
                infoView.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) infoView.getLayoutParams();
                        if (!phoneHasNav()) {
                            infoView.setPadding(Util.dipToPixel2(12), 0, 0, 0);
                        } else {
                            infoView.setPadding(0, 0, 0, 0);
                        }
                        infoView.setLayoutParams(param);
                    }
                });
            } else {
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) infoView.getLayoutParams();
                infoView.setLayoutParams(param);
                infoView.setPadding(Util.dipToPixel2(12), 0, 0, 0);
            }
        }
        // When lastOrientation is still unknown it is derived from the display: ROTATION_90 gives
        // 1 and ROTATION_270 gives 2. The read menu then gets extra padding only for 2.
        if (lastOrientation == -1) {
            if (getDisplayRotation() == 1) {
                lastOrientation = 1;
            } else if (getDisplayRotation() == 3) {
                lastOrientation = 2;
            }
        }
        switch (lastOrientation) {
            case 1:
                refreshReadWindow(false);
                refreshReadMore(true);
                break;
            case 2:
                refreshReadWindow(true);
                refreshReadMore(true);
                break;
        }
    }

    /**
     * 功能描述：重新加载指定模式下尚未加载的页面
     */
    private void refreshPageViews(int newOrientation) {
        // Loads the placeholder page views of the given view mode that are not loaded yet. With no
        // children, or with no container and no cached head, the loading view is loaded instead.
        ViewGroup pageContainer = getPageContainer();
        if (pageContainer != null) {
            int childCount = pageContainer.getChildCount();
            if (childCount > 0) {
                for (int i = childCount - 1; i >= 0; i--) {
                    CartoonPageView view = (CartoonPageView) pageContainer.getChildAt(i);
                    if (CartoonUtil.isPageIndexInvalid((CartoonPaintHead.Page) view.getTag(R.id.tag_key))
                            && view.getViewMode() == newOrientation && !view.isLoaded()) {
                        view.load();
                    }
                }
            } else if (!pageView.isLoaded()) {
                pageView.load();
            }
        } else {
            if (paintHeads != null && paintHeads.size() < 1) {
                if (!pageView.isLoaded()) {
                    pageView.load();
                }
            }
        }
    }

    /**
     * 功能描述：菜单显示时刷新章节名与阅读进度
     */
    private void updateReadWindow(CartoonPaintHead.Page currentPage) {
        // The slider is set up again from the page's own head: its page count and the page's
        // position.
        boolean visible = mControl.isShowing(900000000);
        if (visible && currentPage != null && currentPage.paintHead != null) {
            if (readWindow != null) {
                readWindow.setRemindVisible(View.VISIBLE);
                readWindow.initWindowReadProgress(currentPage.paintHead.getPageSize(), 1, currentPage.pageIndex, 1);
                readWindow.setChapName(currentPage.paintHead.mChapName);
                readWindow.setPagePercent(currentPage.pageIndex, currentPage.paintHead.getPageSize());
            }
        }
    }

    /**
     * 功能描述：弹出云端阅读进度同步对话框
     */
    private void showSyncDialog(final BookNoteData bookNode) {
        // Posted to the handler. It gives up when another view sits beside the reader in its
        // parent, when a window is open, or when the cloud entry has no valid position. The
        // message names the chapter at index chapter-1 (clamped at 0) with its page, plus the sync
        // day (or today), time and device. Confirming (11) reloads the book at that chapter and
        // page.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int viewGroupCount = 1;
                View parent = (View) nightShadowLayout.getParent();
                View decor = getWindow().getDecorView();
                if (decor != null && decor instanceof ViewGroup) {
                    viewGroupCount = ((ViewGroup) decor).getChildCount();
                }
                int parentChildCount = 1;
                if (parent != null && parent instanceof ViewGroup) {
                    parentChildCount = ((ViewGroup) parent).getChildCount();
                }

                if (parentChildCount > 1 || (mControl != null && mControl.hasShowWindow())) {
                    return;
                }
                if (bookNode == null) {
                    return;
                }

                String noBookFmt = getString(ConfigMgr.getInstance()
                        .getGeneralConfig().mEnableNight ? R.string.cloud_load_book_sys_night
                        : R.string.cloud_load_book_sys);
                String syncDate = Util.compareToday(bookNode.updateTime, System.currentTimeMillis()) ?
                        getString(R.string.today) : Util.getyyyy_MM_dd(bookNode.updateTime);
                if (StringUtil.isEmpty(bookNode.readPosition)) {
                    return;
                }
                final int[] pageProgressArr = CartoonUtil.parseReadPosition(bookNode.readPosition);
                if (!book.isValidPosition(bookNode.readPosition)) {
                    return;
                }
                String strPage = String.format(getString(R.string.cartoon_read_bookmark_page), pageProgressArr[1]);
                int chapterMarkIndex = pageProgressArr[0] - 1;
                if (chapterMarkIndex < 0) {
                    chapterMarkIndex = 0;
                }
                String chapName = book.getPaintName(chapterMarkIndex);
                chapName += strPage;
                String summary = StringUtil.isEmpty(chapName) ? APP.getString(R.string.chap_name_none) : chapName;
                Spanned spanned = Html.fromHtml(String.format(
                        noBookFmt,
                        syncDate,
                        Util.getHH_mm(bookNode.updateTime),
                        StringUtil.isEmpty(bookNode.deviceName) ? getString(R.string.device_none) : bookNode.deviceName,
                        summary));
                getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object msg) {
                        adTimer.setHideDelay(5000L);
                        if (which == 1) {
                            return;
                        }
                        boolean flagIndex = which == 11;
                        if (flagIndex && book != null) {
                            loadBook(book.getBookId(), pageProgressArr[0], pageProgressArr[1]);
                        }
                    }
                });
                ViewGroup viewGroup = DefaultView.getDefaultContent("",
                        new SpannableStringBuilder(spanned));
                getAlertDialogController().showDialog(ActivityCartoon.this,
                        viewGroup, APP.getString(R.string.syc_read_progress), false, false);
            }
        });
    }

    /**
     * 功能描述：切换弹幕开关
     */
    private void toggleDanmu() {
        // Flips danmaku, saves it, updates the visible pages and the menu check, and shows the
        // matching toast.
        danmakuEnabled = !danmakuEnabled;
        ConfigMgr.getInstance().getReadConfig().changeCartoonDanmu(danmakuEnabled);
        adTimer.refreshVisibleDanmu(danmakuEnabled);
        if (readWindow != null && readWindow.isShown()) {
            readWindow.setCartoonDanmuCheck(danmakuEnabled);
        }
        APP.showToast(danmakuEnabled ? R.string.menu_setting_cartoon_danmu_open : R.string.menu_setting_cartoon_danmu_close);
    }

    /**
     * 功能描述：记录页码与章节的切换
     */
    private void updateChapterTracking(CartoonPaintHead.Page page) {
        // A page or chapter change after the first page marks a real read. Each new chapter id,
        // the first included, adds to chapterChangeCount, and from the second one on a read report
        // is sent. Example: opening at chapter 3 gives count 1 and no report; moving to chapter 4
        // gives count 2 and a report.
        if (page != null) {
            if (page.pageIndex != lastChapterIndex) {
                if (lastChapterIndex >= 0) {
                    isChapterLoaded = true;
                }
                lastChapterIndex = page.pageIndex;
            }
            if (page.paintHead != null && lastChapterId != page.paintHead.mChapID) {
                if (lastChapterId>0) {
                    isChapterLoaded = true;
                    reportReadNovel();
                }
                lastChapterId = page.paintHead.mChapID;
                chapterChangeCount++;
            }
        }
    }

    /**
     * 功能描述：打开漫画阅读结束页
     */
    private void openReadEndFragment() {
        // End-of-book page, given the book id, the name and whether the book is over.
        Bundle bundle = new Bundle();
        bundle.putString("bookId", book.getBookId());
        bundle.putString("bookName", book.getBookItem().mName);
        bundle.putBoolean("bookFinished", book.isBookOver());
        PageRouter.startPageInternal(true, this, "plugin://pluginwebdiff_djbookstore/CartoonReadEndFragment", bundle, -1, true);
    }

    /**
     * 功能描述：切换模式并立即生效
     * 实现思路：根据当前模式设置控件状态
     */
    private void toggleNightMode() {
        // Flips the local night flag, applies it through configChanger, animates the shadow layer
        // and updates the menu. The analytics events read the mode back from the config
        // afterwards.
        nightMode = !nightMode;
        configChanger.enableNightMode(nightMode, false);
        if (readWindow != null) {
            readWindow.refreshWhenNightChanged();
        }
        TaskMgr.getInstance().addFeatureTask(9);
        nightShadowLayout.startNightAnim(nightMode);
        if (readWindow != null) {
            readWindow.setNightCheck(nightMode);
        }
        if (book != null) {
            SensorsDataHelper.trackBookEvent(book.getBookId(), "book", "阅读器操作",
                    ConfigMgr.getInstance().getReadConfig().isNightMode() ? "夜间" : "日间");
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setNavigationBarColor(getWindow(), ReadMenuAdapter.getCartoonNavigationBarColor());
        }
        //神策埋点
        Map<String, String> param = new ArrayMap<>();
        param.put("bar", "mutil");
        param.put("page_type", "reading");
        param.put("cli_res_type", "switch_day_and_night");
        param.put("mode", (ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode"));
        param.put("book_type", "cartoon");
        BEvent.clickEvent(param, true, null);
    }

    /**
     * 功能描述：提示已是第一章，首次时回退一页
     */
    private void showFirstChapterTip() {
        // Handles message 910020. The first time, the leading placeholder is removed and the view
        // steps back one item, because every index dropped by one; an item at 0 stays at 0. Later
        // calls only show the toast.
        APP.showToast(R.string.tip_already_first_chapter);
        if (!isFirstChapter) {
            PageDataSource window = getCurrentAdapter();
            if (window != null) {
                // nothing comes before chapter 1, so its head sentinel goes
                window.removeHeadSentinel();
                boolean porExp = CartoonHelper.isPagerMode(chapterIndex, pageIndex,
                        isScreenPortrait());
                if (porExp) {
                    int position = cartoonPager.getCurrentItem() - 1;
                    if (position < 0) {
                        position = 0;
                    }
                    pagerAdapter.notifyDataSetChanged();
                    cartoonPager.setCurrentItem(position);
                } else {
                    int position = listView.getFirstVisiblePosition() - 1;
                    if (position < 0) {
                        position = 0;
                    }
                    listAdapter.notifyDataSetChanged();
                    listView.setSelection(position);
                }
            }
            isFirstChapter = true;
        }
    }

    /**
     * 功能描述：切换护眼模式
     */
    private void toggleEyeProtect(WindowCartoonReadMore morePanel) {
        // Reports the state being switched to (tg 1 for on) and toggles eye protection. Its
        // callback sets isGoldShowing so onResume reapplies the setting; then the panel's eye
        // state refreshes.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
        map.put("bid", book.getBookId());
        BEvent.event("eyeProtec_open", map);
        if (book != null) {
            SensorsDataHelper.trackBookEvent(book.getBookId(), "book", "阅读设置",
                    ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "护眼关闭" : "护眼开启");
        }
        Util.changeProtectEyesMIUILocal(null,
                !ConfigMgr.getInstance().getReadConfig().mProtectEyes, new Runnable() {
                    @Override
                    public void run() {
                        isGoldShowing = true;
                    }
                }, null);
        // 护眼模式任务
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            TaskMgr.getInstance().addFeatureTask(4);
        }
        morePanel.updateEyeStatus();
    }

    /**
     * 功能描述：创建金币进度控件
     */
    public void initGoldProgress() {
        // Gold-progress button, hidden until the gold countdown shows it. Taps inside the
        // quick-click window are ignored; other taps push an empty task, pull the config and open
        // the gold page.
        goldProgressLayout = new ReadGoldProgressLayout(this);
        goldProgressLayout.updateLoginStatus(true);
        goldProgressLayout.updateColorResource(-436207617, -436207617,
                R.drawable.bg_cartoon_gold_progress, R.drawable.bg_cartoon_gold_progress, "赚金币");
        goldProgressLayout.setAnimFontColor(-28659, -28659);
        goldProgressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                GoldHelper.getInstance().pushTask(null);
                GoldHelper.getInstance().pullCfgAndSave();
                MineRely.jumpGoldH5(ActivityCartoon.this);
                sendGoldClickEvent("2");
                if (book != null) {
                    SensorsDataHelper.trackBookEvent(book.getBookId(), "book", "阅读页面操作", "金币按钮");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
        goldProgressLayout.setLayoutParams(p);
        goldProgressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 功能描述：隐藏金币进度控件
     */
    public void hideGoldProgress() {
        if (goldProgressLayout != null) {
            goldProgressLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 功能描述：初始化数据与监听
     * 实现思路：创建依赖并设置回调
     */
    public void initTaskProgress() {
        // Called from initView inside onCreate before readTask exists, so the tracker passed here
        // is null at first. onCreate supplies the real one later through setReadTaskDuration.
        readProgressManager = new ReadTaskProgressManager(this);
        readProgressManager.setReadTaskReadDuration(readTask);
        readProgressManager.setDefaultStyleType(3);
        readProgressManager.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                readProgressManager.jumpGoldH5(ActivityCartoon.this, false);
                readProgressManager.hidePop();
                if (book != null) {
                    SensorsDataHelper.trackBookEvent(book.getBookId(), "book", "阅读页面操作", "金币按钮");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 功能描述：设置阅读任务时长
     */
    public void setReadTaskDuration(ReadDurationTracker readDurationTracker) {
        if (readProgressManager != null) {
            readProgressManager.setReadTaskReadDuration(readDurationTracker);
        }
    }

    /**
     * 功能描述：拉取当前书籍的阅读任务
     */
    public void fetchReadTask() {
        // Fetches read tasks for the numeric book id, or for 0 when the book item is missing.
        int bid = 0;
        if (book != null && book.getBookItem() != null) {
            bid = book.getBookItem().mBookID;
        }
        if (readProgressManager != null) {
            readProgressManager.fetcherTask(bid, 1006);
        }
    }

    /**
     * Any key press keeps the screen on. With the read menu open in immersive mode, Back closes it
     * without animation and finishes 100 ms later. Other keys go to mControl before the default
     * handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
            restScreenOn();
        }
        if (mControl.isShowing(900000000) && isEnableImmersive()) {
            if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mControl.dismissWithoutAnimation(900000000);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
                return true;
            }
        }
        if (mControl.dispathKey(ev)) {
            return true;
        }
        return super.dispatchKeyEvent(ev);
    }

    /**
     * 功能描述：处理触摸事件并更新状态
     * 实现思路：根据手势类型触发对应逻辑
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down first tries to show a pending page ad and swallows the touch if one is
        // shown; if none is due, the flag clears. Lifting or cancelling re-enables list touch,
        // which message 200101 disables.
        final int action = ev.getAction();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            restScreenOn();
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (adPending) {
                    if (showReadPageAdIfNeeded(currentPage)) {
                        AdUtil.showReadPageAd(adView, null);
                        return true;
                    } else {
                        adPending = false;
                    }
                }
                CartoonPageManager.scheduleLongPressTasks();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                CartoonPageManager.postImmediateTasks();
                if(listView!=null){
                    listView.setTouchDisabled(false);

                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Leaving may first ask about the shelf. While shouldShowTip holds, the first call shows a
     * bottom dialog and returns, and a second call cancels the add and leaves. Without the prompt,
     * a temporarily inserted book reports its shelf task, plus a not-joined event unless it was
     * added, before leaving.
     */
    @Override
    public void finish()
    {
        if (shouldShowTip())
        {
            if (exitConfirmShown && book != null)
            {
                final CartoonReader b = book;
                b.cancelAddToShelf();
                releaseAndFinish();
                return;
            }
            exitConfirmShown = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);

            final NightShadowLinearLayout contentView = (NightShadowLinearLayout) View.inflate(this, R.layout.exit_read_confirm_addshelf_layout, null);
            contentView.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);
            builder.setView(contentView);
            final AlertDialog alertDialog = builder.create();
            TextView tv = contentView.findViewById(R.id.Id_left_btn);
            tv.setBackground(BookshelfDrawables.createRoundRect(Util.dipToPixel2(20), 0x0D333333));
            // 左边按钮
            tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v)
                {
                    if (Util.inQuickClick())
                    {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (alertDialog != null)
                    {
                        alertDialog.dismiss();
                    }
                    if (book != null)
                    {
                        final CartoonReader b = book;
                        b.cancelAddToShelf();
                    }
                    releaseAndFinish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // 右边按钮
            TextView tv_right_btn = contentView.findViewById(R.id.Id_right_btn);
            tv_right_btn.setBackground(BookshelfDrawables.createRoundRect(Util.dipToPixel2(20), 0xFFFFD76E));
            tv_right_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v)
                {
                    if (Util.inQuickClick())
                    {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (alertDialog != null)
                    {
                        alertDialog.dismiss();
                    }
                    if (book != null)
                    {
                        SensorsDataHelper.trackJoinBookshelf(book.getBookId(), true, "阅读页退出弹窗");
                        if (book.getBookItem() != null)
                            DBAdapter.getInstance().resetTmpInsertBookIdAndPath(book.getBookItem().mBookID, book.getBookItem().mFile);
                    }
                    AddBookShelfTaskReporter.reportAddBookShelfTask();
                    addedToShelf = true;

                    releaseAndFinish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            ImageView backView = contentView.findViewById(R.id.exit_read_confirm_addshelf_back);
            backView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v)
                {
                    if (alertDialog != null)
                    {
                        alertDialog.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            alertDialog.setCanceledOnTouchOutside(true); // 点击弹窗外部可取消
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
                    GlobalFieldRely.isShowingGlobalDialog = false;
                }
            });
            Window window = alertDialog.getWindow(); // 得到对话框窗口
            SystemBarUtil.dialogWindowFocusNotAle(window);
            alertDialog.show();
            SystemBarUtil.dialogWindowHideNavigationBar(window);
            SystemBarUtil.dialogWindowClearFocusNotAle(window);
            // 以下必须放到show方法调用下面才有效
            WindowManager.LayoutParams params = window.getAttributes(); // 获取window的属性
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.animation_default_dialog_buttom); // 添加动画
            // Set after the dialog is shown and cleared by its dismiss listener.
            GlobalFieldRely.isShowingGlobalDialog = true;
        } else
        {
            if (CartoonHelper.isTempInsertBook())
            {
                AddBookShelfTaskReporter.reportAddBookShelfTask();
                boolean isAddShelf = (this.addedToShelf == false);
                if (isAddShelf)
                    SensorsDataHelper.trackJoinBookshelf(book.getBookId(), false, null);//阅读弹窗取消埋点
            }

            releaseAndFinish();
        }
    }

    public void shareApk()
    {
        Share.getInstance().shareAPk(getResources().getString(R.string.share_apk_title), getResources().getString(R.string.share_apk_content), URL.getShareAPkUrl());
    }

    @Override
    protected String getActScreenName()
    {
        return APP.getString(R.string.cartoon_read_page);
    }

    /**
     * 获取页面名称
     */
    @Override
    protected String getActTitle()
    {
        // The book id serves as the activity title when a book is open.
        if (book != null)
            return book.getBookId();
        return super.getActTitle();
    }

    /**
     * Bottom views of the open read menu and current window, plus the bottom frame; null when
     * there are none.
     */
    public ArrayList<View> getBottomView()
    {
        ArrayList<View> array = new ArrayList<View>(2);
        if (readWindow != null && readWindow.getBottomView() != null)
            array.add(readWindow.getBottomView());
        if (currentWindow != null && currentWindow.getBottomView() != null)
            array.add(currentWindow.getBottomView());
        if (bottomLayout2 != null)
            array.add(bottomLayout2);
        if (array.size() == 0)
            return null;
        return array;
    }

    @Override
    protected IntentFilter getIntentFilter()
    {
        // Privilege broadcasts reach handlerReceive, which re-runs onPageShown so timing follows
        // the new privilege state.
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.privilegeBroadCast");
    }

    /**
     * Builds the row at the top right of the reader, 30 dp from the top and 8 dp from the right.
     * It holds the task-progress view, gold progress and gold float view, each added only when
     * present.
     */
    public void initTopRightLayout()
    {
        bottomLayout = new LinearLayout(this);
        bottomLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        initTaskProgress();
        initGoldView();

        if (readProgressManager != null && readProgressManager.getReadTaskProgressLayout() != null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = Util.dipToPixel2(12);
            params.leftMargin = Util.dipToPixel2(12);
            bottomLayout.addView(readProgressManager.getReadTaskProgressLayout(), params);
        }
        if (goldProgressLayout != null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dipToPixel2(46), Util.dipToPixel2(20));
            params.rightMargin = Util.dipToPixel2(12);
            bottomLayout.addView(goldProgressLayout, params);
        }
        if (goldFloatView != null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dipToPixel2(36), Util.dipToPixel2(20));
            params.rightMargin = Util.dipToPixel2(12);
            bottomLayout.addView(goldFloatView, params);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = Util.dipToPixel2(30);
        params.rightMargin = Util.dipToPixel2(8);
        params.gravity = Gravity.RIGHT;
        bottomLayout.setLayoutParams(params);
        nightShadowLayout.addView(bottomLayout);
    }

    /**
     * Central message switch; codes it does not handle go to the superclass.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        boolean isHandled = false;
        switch (msg.what)
        {
            case 412:
                showDrmErrorDialog(msg);
                isHandled = true;
                break;
            case 451:
            {
                // Opens the rest reminder and schedules the next one after the configured minutes.
                Intent intent = new Intent();
                intent.setClass(this, Activity_RestMinder.class);
                startActivity(intent);
                getHandler().removeMessages(451);
                // 休息提醒间隔以分钟为单位
                long restMindTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                if (restMindTime > 0L)
                {
                    getHandler().sendEmptyMessageDelayed(451, restMindTime * 60000L);
                }
                isHandled = true;
                break;
            }
            case 600:
                // Fee message. With no pending purchase, no menu chapter switch and the in-page
                // fee view enabled, the fee info is fetched and shown in place, or the load-failed
                // view when there is none. Otherwise the fee activity opens for request 4096.
                if (!isBuyPending && !chapterSwitching && autoFeeEnabled)
                {
                    APP.hideProgressDialog();
                    cartoonHelper = SubscribeManager.getInstance().getCurrentCartoonInfo();
                    if (cartoonHelper != null)
                    {
                        refreshPageViews(isBuyRequested);
                    } else if (pageView != null)
                    {
                        pageView.showLoadFailed();
                    }
                    if (isBuyRequested)
                        isBuyRequested = false;
                } else
                {
                    Intent monthIntent = new Intent(this, ActivityFee.class);
                    startActivityForResult(monthIntent, 4096);
                    if (chapterSwitching)
                        chapterSwitching = false;
                }
                isHandled = true;
                break;
            case 90061:
                APP.showToast(R.string.book_parse_error);
                this.hideProgressDialog();
                this.finish();
                isHandled = true;
                break;
            case 200101:
                // 200101 cancels the pending ad, freezes list scrolling and closes the read menu;
                // 200102 lifts the freeze.
                adPending = false;
                if (listView != null)
                {
                    listView.setTouchDisabled(true);
                    listView.stopScroll();
                }
                if (mControl != null && mControl.canCloseMenu())
                {
                    mControl.dissmiss(900000000);
                }
                isHandled = true;
                break;
            case 200102:
                if (listView != null)
                {
                    listView.setTouchDisabled(false);
                }

                isHandled = true;
                break;
            case 200103:
                resetReadTimer();
                isHandled = true;
                break;
            case 200104:
                adPending = true;
                isHandled = true;
                break;
            case 910008:
            case 910011:
                // 910008 and 910011 restart read timing and may show a page ad; the first 910008
                // also checks cloud progress.
                if (book != null)
                {
                    onPageShown(currentPage);
                    showReadPageAdIfNeeded(currentPage);
                    if (910008 == msg.what && !isBookChanged)
                    {
                        isBookChanged = true;
                        loadCloudChapter();
                    }
                }
                isHandled = true;
                break;
            case 910009:
                AppToast.show(R.string.chapterlist_update_fail);
                isHandled = true;
                break;
            case 910012:
            case 910017:
            case 910018:
            {
                // Head results: the static ad flag is set, the loading dialog hidden and the head
                // merged. For 910017 and 910018 with a purchase pending, the flags clear. When the
                // head has at least that many pages, all PaintCache entries are closed and the
                // page at getCurrentChapterIndex() - 1 is queued.
                setCartoonScreenFlag(true);
                hideProgressDialog();
                CartoonHeadResult result = (CartoonHeadResult) msg.obj;
                handleChapterResult(result);
                ContinueReadHelper.onRealReadStateChanged(true);//阅读首屏加载成功
                if (910012 != msg.what && isBuyPending)
                {
                    isBuyPending = false;
                    isBuyRequested = false;
                    if (result != null && result.mHead != null && result.mHead.mPages != null && result.mHead.mPages.size() >= book.getCurrentChapterIndex())
                    {
                        CartoonReader.PaintCache.closeAll();
                        book.enqueuePage(result.mHead.mPages.get(book.getCurrentChapterIndex() - 1), 11);
                    }
                }
                isHandled = true;
                break;
            }
            case 910015:
                handleDownloadResult((CartoonDownloadResult) msg.obj);
                isHandled = true;
                break;
            case 910016:
                if (isShowing && !isBuyPending)
                {
                    APP.showToast(R.string.chapter_page_load_error);
                    isShowing = false;
                }
                handleDownloadResult((CartoonDownloadResult) msg.obj);
                isHandled = true;
                break;
            case 910019:
                // past the last chapter; the flag is whether the comic is finished
                markReadOver((Boolean) msg.obj);
                isHandled = true;
                break;
            case 910020:
                // before the first chapter
                showFirstChapterTip();
                isHandled = true;
                break;
            case 910021:
            {
                Object obj = msg.obj;
                dispatchEventCode(obj == null ? 0 : ((Integer) obj).intValue());
                isHandled = true;
                break;
            }
            case 910025:
                // the page downloader waits for the mobile-network answer
                showNetAlertDialog();
                isHandled = true;
                break;
            case 910026:
                // network type changed (ConnectivityChangeReceiver)
                updateOfflineTip();
                isHandled = true;
                break;
            case 920008:
                hideNavigationIfNeeded();
                isHandled = true;
                break;
            case 920014:
                showDanmuSuccess();
                // 继续刷新弹幕
            case 920015:
                clearPaintHeadListener(adTimer.getCurrentItem());
                adTimer.bindView(this, nightShadowLayout, 1);
                isHandled = true;
                break;
            case 920027:
            {
                // Danmaku closed by long press: hides the danmaku, resumes the page manager and
                // reports the click.
                adTimer.setDanmuVisibility(View.GONE);
                adTimer.resume();
                EventMapData m = new EventMapData();
                BookItem item = book.getBookItem();
                m.page_type = "reading";
                m.page_name = (item != null && book != null) ? book.getBookItem().mName : "";
                m.page_key = (item != null && book != null) ? book.getBookId() : "";
                m.cli_res_type = "close_barrage";
                m.cli_res_name = "长按关闭弹幕";
                Util.clickEvent(m);
                isHandled = true;
                break;
            }
            case 920028:
                adTimer.setDanmuVisibility(View.VISIBLE);
                isHandled = true;
                break;
            case 920029:
                adTimer.setMode(0);
                isHandled = true;
                break;
            case 920030:
                adTimer.setZoomLevel(0);
                isHandled = true;
                break;
            case 920031:
                if (!isShowDialog())
                {
                    adTimer.resume();
                }
                isHandled = true;
                break;
            case 920037:
                // Waits in 500 ms steps until this activity is on top, keeping only the newest
                // request. The bound page view then jumps to page arg1 of the current chapter,
                // which also becomes the read position.
                if (!Util.isTopActivity("com.torbedor.iReader.cartoon.ui.ActivityCartoon"))
                {
                    // 页面不在前台时延迟重试
                    getHandler().removeMessages(920037);
                    Message scrollMsg = Message.obtain();
                    scrollMsg.arg1 = msg.arg1;
                    scrollMsg.what = 920037;
                    getHandler().sendMessageDelayed(scrollMsg, 500);
                    isHandled = true;
                    break;
                }
                getHandler().removeMessages(920037);
                if (nextPageView != null)
                {
                    int jumpIndex = msg.arg1;
                    book.setReadPosition(book.getCurrentChapterIndex(), jumpIndex);
                    nextPageView.setCurrentIndex(jumpIndex);
                    nextPageView.refreshContent();
                }
                isHandled = true;
                break;
            default:
                break;
        }
        return isHandled || super.handleMessage(msg);
    }

    @Override
    protected void handlerReceive(Context context, Intent onIntent)
    {
        super.handlerReceive(context, onIntent);

        if (onIntent != null && !TextUtils.isEmpty(onIntent.getAction()))
        {
            if ("com.torbedor.iReader.dj.privilegeBroadCast".equals(onIntent.getAction()))
            {
                onPageShown(currentPage);
            }
        }

    }

    public void refreshGoldVisibility()
    {
        if (goldProgressLayout != null)
            goldProgressLayout.setVisibility(AppModeConfig.isGoldTaskEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Rewarded video for a locked chapter; it needs a network and a login. The chapter id is
     * captured before the video plays, so the reward applies to that chapter. Replies that are not
     * reward callbacks are ignored; a reward requests chapter access with the video's setting id.
     */
    @Override
    public void onVideoClick()
    {
        if (Device.getNetType() == -1)
        {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }

        if (PluginRely.isLoginSuccess())
        {
            final int paintId = cartoonHelper.chapterId;
            LOG.I("gzgz_cartoon", "激励视频paintId=" + paintId);

            Proxy adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (adProxy != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", "show_video");
                if (DeviceUtil.isLimited()) {
                    bundle.putString("reward_video_position", "VIDEOFREE");
                } else {
                    bundle.putString("reward_video_position", "VIDEOFREE");
                }
                bundle.putString("param_video_tactic_pos", "VIDEOCARTOON");
                bundle.putString("param_video_bookid", book.getBookId());
                bundle.putInt("param_fee_unit", cartoonHelper.feeUnit);

                adProxy.transact(bundle, new Callback()
                {
                    @Override
                    public void onReply(Bundle bundle, Object... objects)
                    {
                        if (!VideoAdHelper.isRewardCallback(bundle))
                        {
                            return;
                        }

                        boolean isRewarded = false;
                        if (bundle != null)
                            isRewarded = bundle.getBoolean("reward_video_result");
                        String settingId = bundle != null ? bundle.getString("param_video_setting_id") : "";
                        if (isRewarded)
                        {
                            LOG.I("GZGZ_Video", " onSaleOne  isRewarded = true");
                            requestChapterFee(settingId, paintId);
                        } else
                        {
                            LOG.I("GZGZ_Video", " onSaleOne  isRewarded = false");
                        }
                    }
                });
            }
        } else
        {
            PluginRely.login(this);
        }
    }

    @Override
    public void refresh()
    {
        hideNavigationIfNeeded();
    }

    /**
     * Push-permission dialog. Answer 12 reports a cancel; 11 opens settings for request 36866,
     * after which onActivityResult reloads the book. The exposure is reported right after the
     * dialog is shown.
     */
    public void showPushPermissionDialog()
    {
        AlertDialogController controller = new AlertDialogController();
        String msg = getString(R.string.warn_push_permission);
        controller.setListenerResult(new IDefaultFooterListener()
        {
            @Override
            public void onEvent(int identifier, Object obj)
            {
                if (identifier == 12)
                {
                    if (book == null)
                        return;
                    ArrayMap<String, String> arrayMap = new ArrayMap<>();
                    arrayMap.put("page_type", "reading");
                    arrayMap.put("page_name", book.getBookItem().mName);
                    arrayMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
                    arrayMap.put("cli_res_type", "cancel");
                    arrayMap.put("block_type", "window");
                    arrayMap.put("block_name", "禁用提示弹窗");
                    arrayMap.put("block_id", "");
                    arrayMap.put("block_pos", "");
                    PluginRely.clickEvent(arrayMap, true, null);
                } else if (identifier == 11)
                {

                    Intent intent = new Intent(ActivityCartoon.this, ActivityMySetting.class);
                    startActivityForResult(intent, 36866);
                    PluginRely.overridePendingTransition();

                    ArrayMap<String, String> arrayMap = new ArrayMap<>();
                    arrayMap.put("page_type", "reading");
                    arrayMap.put("page_name", book.getBookItem().mName);
                    arrayMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
                    arrayMap.put("cli_res_type", "set");
                    arrayMap.put("block_type", "window");
                    arrayMap.put("block_name", "禁用提示弹窗");
                    arrayMap.put("block_id", "");
                    arrayMap.put("block_pos", "");
                    PluginRely.clickEvent(arrayMap, true, null);
                }
            }
        });
        controller.showDialog(this, msg, "", getString(R.string.op_no), getString(R.string.op_go_to_settings), true, true);

        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "reading");
        arrayMap.put("page_name", book.getBookItem().mName);
        arrayMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
        arrayMap.put("cli_res_type", "expose");
        arrayMap.put("block_type", "window");
        arrayMap.put("block_name", "禁用提示弹窗");
        arrayMap.put("block_id", "");
        arrayMap.put("block_pos", "");
        PluginRely.showEvent(arrayMap, true, null);
    }

    /**
     * Set by onPriceClick and cleared in onResume; while it is set, the list's idle handler
     * returns early.
     */
    private boolean isAutoOrder = false;
    /**
     * Set after a successful result for request 4096.
     */
    boolean needRefreshBookDetail = false;

    /**
     * Needs a network. Fee type 10 is reported as buy_all with no price, and other types as buy
     * with the price; the fee activity then opens for request 4096.
     */
    @Override
    public void onPriceClick() {

        if (Device.getNetType() == -1) {
            APP.showToast(R.string.booklist_nonet_toast);
            return;
        }

        if (cartoonHelper != null) {
            boolean bookAll = cartoonHelper.feeType == 10;
            reportPayEvent(bookAll ? "buy_all" : "buy", bookAll ? "" : cartoonHelper.price + "");
        }
        isAutoOrder = true;
        Intent intent = new Intent(this, ActivityFee.class);
        startActivityForResult(intent, 4096);
    }

    /**
     * 4096: on success the bound page view refreshes for the current chapter; on cancel with the
     * in-page fee view enabled, the loading view refreshes; every non-success result clears the
     * purchase flags. 8451 and 28672 clear the flags and the head cache, and on success clear the
     * static ad flag and refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4096:
                if (RESULT_OK == resultCode) {
                    PluginRely.mRefreshBookDetail = true;
                    needRefreshBookDetail = true;
                    if (nextPageView != null) {
                        nextPageView.setChapterId(getChapterId());
                        nextPageView.refreshView();
                    }
                } else {
                    if (resultCode == RESULT_CANCELED && autoFeeEnabled) {
                        pageView.setChapterId(getChapterId());
                        pageView.refreshView();
                    }

                    isBuyPending = false;
                    isBuyRequested = false;
                }
                break;
            case 8451:
            case 28672:
                isBuyPending = false;
                isBuyRequested = false;
                CartoonHeadManager.getInstance().clearHeadCache();
                if (RESULT_OK == resultCode) {
                    isFirstOpen = false;
                    pageView.setChapterId(getChapterId());
                    pageView.refreshView();
                }
                break;
            case 36866:
                if (RESULT_OK == resultCode && book != null) {
                    book.reload();
                }
                break;
            case 12296:
                if (readProgressManager != null) {
                    readProgressManager.getGoldStatus();
                }
                break;
        }
    }

    @Override
    public boolean onAfterAccountChange(String userName, String userCode) {
        // Re-fetches read tasks for the new account.
        fetchReadTask();
        return false;
    }

    @Override
    public boolean onBeforeAccountChange(String userName, String userCode) {
        return false;
    }

    /**
     * Back closes the danmaku editor when it is visible; otherwise the normal back handling runs,
     * which calls finish.
     */
    @Override
    public void onBackPressed() {
        if (adTimer != null) {
            adTimer.dismissLoading();
        }
        if (editorView.getVisibility() == View.VISIBLE) {
            editorView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The orientation listener runs only in landscape. Without cached heads nothing else happens.
     * Otherwise portrait closes the navigation bar, the page manager posts a page update and the
     * editor adapts to the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isHPage = isScreenPortrait();
        if (nextPageView != null) {
            nextPageView.updateOrientation(isHPage, cartoonHelper);
        }
        adjustLayoutPadding();
        if (orientationListener != null) {
            if (isHPage) {
                orientationListener.disable();
            } else {
                orientationListener.enable();
            }
        }

        if (paintHeads == null || paintHeads.size() == 0) {
            return;
        }


        if (isHPage) {
            SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
        }
        adTimer.postPageUpdate();
        if (editorView != null) {
            editorView.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Setup order: window and content, then the editor, cleared static result caches, the head
     * cache and views, and finally the intent. Missing extras or a missing book id finish at once.
     * The reader is opened, and loadBook then reloads it at the intent's position. Trackers, gold
     * timing, the orientation listener, the account callback, ads and start reporting follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onCreate", true);
        ScreenUtil.initWindow(getWindow());
        super.onCreate(savedInstanceState);
        setGuestureEnable(false);
        commentHelper = new BookAssetStore();

        autoFeeEnabled = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        hideSoftInput();
        setContentView(R.layout.browser_cartoon);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        editorView = (ZyEditorView) findViewById(R.id.cartoon_page_editor);
        editorView.initControlBar(3, 30, new ZyEditorHelper.IInteractListener() {
            @Override
            public void insertImg(ZyEditorView editor) {

            }

            @Override
            public void insertBook(ZyEditorView editor, String content) {

            }

            @Override
            public void submit(ZyEditorView editor, String content) {
                adTimer.updateItemTitle(content);
            }
        });
        editorView.updateEditTextHint("", getString(R.string.editor_danmu_hint));
        editorView.setUIListener(new ZyEditorHelper.IUIListener() {
            @Override
            public void show(int w, int h) {

            }

            @Override
            public void hide() {
                hideNavigationIfNeeded();
            }
        });
        editorView.setVisibility(View.INVISIBLE);
        restScreenOn();
        // Results saved while no reader was in front are dropped, so onResume only applies results
        // from this activity.
        CartoonHelper.setHeadResult(null);
        CartoonHelper.clearDownloadResults();
        dataLoaded = false;
        audioExposed = false;
        paintHeads = new SparseArray<>();
        isBookChanged = false;
        configChanger = new ConfigChanger();
        initView();
        //初始化数据
        Bundle bundle = getIntent().getExtras();


        if (bundle == null) {
            this.finish();
            ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onCreate", false);
            return;
        }

        CartoonHeadManager.getInstance().pendingIds.clear();

        String cartoonId = bundle.getString("cartoonId");
        int paintId = bundle.getInt("paintId");
        int pageId = bundle.getInt("pageId");


        if (StringUtil.isEmpty(cartoonId)) {
            APP.showToast(R.string.book_open_error);
            this.finish();
            ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onCreate", false);
            return;
        }

        checkLocalAsset(cartoonId);

        book = new CartoonReader(cartoonId, paintId, pageId);

        //数据初始化
        book.open();

        loadBook(cartoonId, paintId, pageId);

        APP.mNeedRefreshReadTime = true;
        mStartOpenBookTime = System.currentTimeMillis();

        if (book.getBookItem() != null) {
            saveReadState(book.getSavedTime());
            editorView.initBEvent(cartoonId, book.getBookItem().mName, 3);
            FileDownloadManager.getInstance().removeRecommedDb(book.getBookItem().mFile, book.getBookItem().mType, book.getBookItem().mBookID);
        }

        // The tracker is created here, after initView, and handed to the task progress view by
        // setReadTaskDuration.
        readTask = ReadDurationTracker.create();
        readTask.setReadType("read")
                .setBookId(book.getBookId())
                .setSource(book.getBookSource())
                .setBookType("epub")
                .setTimeSlotListener(timeSlotListener);
        setReadTaskDuration(readTask);
        //启动倒计时
        goldTaskHelper = BookBrowserGoldTiming.obtain("1");
        if (book.getBookItem() != null) {
            goldTaskHelper.setBookId(book.getBookItem().mBookID);
        }
        goldTaskHelper.setProgressListener(new BookBrowserITimingProgress() {
            //倒计时启动
            @Override
            public void onStartTiming() {
                // When the countdown starts, the gold button is shown only if gold tasks are
                // enabled.
                refreshGoldVisibility();
            }

            //开始每一的倒计时
            @Override
            public void onStartSingleTask(int tipCount) {
                if (goldProgressLayout != null) {
                    goldProgressLayout.setCurTipCount(tipCount);
                    goldProgressLayout.setVisibility(AppModeConfig.isVisible() ? View.VISIBLE : View.GONE);
                }
            }

            //某个时间进度改变
            @Override
            public void onProgressChange(int progressValue) {
                updateGoldProgress(progressValue);
            }

            //完成所有倒计时的回调
            @Override
            public void onCompleteAllTiming() {
                // After all countdowns finish, the ring is drawn full (360) once the completion
                // animation's duration has passed.
                if (goldProgressLayout != null) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (goldProgressLayout != null) {
                                goldProgressLayout.updateProgress(360);
                                goldProgressLayout.updateRightCountTv();
                            }
                        }
                    }, goldProgressLayout.getAnimDuration());
                }

            }

            //当前某个倒计时完全后回调
            @Override
            public void onCompleteSingleTiming(String tip, int rightCount) {
                if (goldProgressLayout != null) {
                    goldProgressLayout.setAnimTipStr(tip);
                    goldProgressLayout.startCompleteSingleTaskAnim();
                }
            }


        });

        if (ScreenUtil.orientationSensorEnabled) {
            // Rotation in degrees. Readings from 261 to 314, with the display at ROTATION_90, are
            // recorded as portrait; readings from 81 to 134, with the display at ROTATION_270, as
            // landscape. Each applies only when coming from the other state or from unknown; e.g.
            // 290 at ROTATION_90 sets portrait and redoes the padding.
            orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_GAME) {
                @Override
                public void onOrientationChanged(int rotation) {
                    rotation = rotation % 360;
                    if (rotation > 260 && rotation < 315) { //往右转 竖屏
                        if ((lastOrientation == Configuration.ORIENTATION_LANDSCAPE || lastOrientation == -1) && getDisplayRotation() == Surface.ROTATION_90) {
                            lastOrientation = Configuration.ORIENTATION_PORTRAIT;
                            adjustLayoutPadding();
                        }
                    } else if (rotation > 80 && rotation < 135) { //往左转 横屏
                        if ((lastOrientation == Configuration.ORIENTATION_PORTRAIT || lastOrientation == -1) && getDisplayRotation() == Surface.ROTATION_270) {
                            lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
                            adjustLayoutPadding();
                        }
                    }
                }
            };
            orientationListener.enable();
        }


        Account.getInstance().addCallback(this);

        initAdProxy();
        initReadSourceAndStart();
        fetchReadTask();
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onCreate", false);
    }

    private void initListener() {
    }

    private long mStartOpenBookTime;

    private void showSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    private void hideSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Back from another window or from multi-window: the bars follow the config again, the navigation bar stays hidden. */
    private void restoreSystemBar() {
        applySystemBarState();
        if (!mControl.hasShowMenu()) {
            SystemBarUtil.closeNavigationBar(this);
        }
    }

    /** The shelf shows read time; it is read again once the reader closes. */
    private void dealWithRefreshReadTime() {
        APP.mNeedRefreshReadTime = true;
    }

    private void clearPaintHeadListener(CartoonPaintHead.Page page) {

    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    public boolean isReadingPage() {
        return true;
    }

    @Override
    public void onCustomMultiWindowChanged(boolean inMulti) {
        super.onCustomMultiWindowChanged(inMulti);
        restoreSystemBar();
        if(editorView != null){
            editorView.onMultiWindowModeChanged(inMulti);
        }
    }

    @Override
    protected void onDestroy() {

        // System brightness is restored first, then pay params are cleared and the shelf is told
        // to refresh read time.
        setBrightnessToSystem();
        SubscribeManager.getInstance().clearPayParams();
        dealWithRefreshReadTime();
        getHandler().removeMessages(920037);
        // Pages are stopped and the adapters released before the timers and listeners are torn
        // down. adTimer must be set by initView, because there is no null check here.
        adTimer.refresh(false);
        adTimer.releaseData(listAdapter, pagerAdapter);

        orientationListener = null;


        if (goldTaskHelper != null) {
            goldTaskHelper.cancel();
            goldTaskHelper.release();
        }

        if (goldProgressLayout != null) {
            goldProgressLayout.onDestroy();
            goldProgressLayout = null;
        }

        if (readProgressManager != null) {
            readProgressManager.release();
            readProgressManager = null;
        }

        GoldHelper.getInstance().pushTask(null);


        // Removes the account callback registered in onCreate.
        Account.getInstance().removeCallback(this);

        // Read time is saved before the ad view is destroyed.
        saveReadProgress();

        if (adView != null) {
            adView.onDestroy();
        }

        AlertDialogController alertDialog = getAlertDialogController();
        if (alertDialog != null) {
            alertDialog.setDismissListener(null);
        }

        super.onDestroy();
    }

    /**
     * Volume keys turn pages when the config enables it, the adapter has pages and no window is
     * open: down goes forward, up goes back. With a window open they return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        PageDataSource adapter;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mControl.hasShowWindow() )
                return false;
            adapter = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0) {
                scrollToNextPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mControl.hasShowWindow() )
                return false;
            adapter = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0) {
                scrollToPage();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * The menu key opens the read menu. Matching volume key-ups are consumed under the same
     * conditions that let the key-down turn a page.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openReadMenu();
            return true;
        }

        PageDataSource adapter;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mControl.hasShowWindow() ) {
                return super.onKeyUp(keyCode, event);
            }
            adapter = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mControl.hasShowWindow() ) {
                return super.onKeyUp(keyCode, event);
            }
            adapter = getCurrentAdapter();
            if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && adapter != null && adapter.getSize() > 0) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reuses the screen for a new intent: pay params are cleared, the book is loaded at the new
     * position, and assets are checked. Missing extras finish the screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setCurrAcvitity();

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        String cartoonId = bundle.getString("cartoonId");
        int paintId = bundle.getInt("paintId");
        int pageId = bundle.getInt("pageId");

        SubscribeManager.getInstance().clearPayParams();
        loadBook(cartoonId, paintId, pageId);

        checkLocalAsset(cartoonId);
    }

    /**
     * isAdShowing is set so onResume sends a new start report. The quit report is skipped when
     * finishing, because releaseAndFinish sends it. Timing freezes, the receiver and rest reminder
     * are removed, and the reader, editor, page manager, orientation listener and trackers pause.
     */
    @Override
    protected void onPause() {

        isAdShowing = true;
        if(!isFinishing()){
            reportQuitReading();
        }
        changeNotifier.notifyObservers(false);
        super.onPause();

        resetReadTimer();
        unregisterReceiverSafely();
        removeRefreshMessage();

        if (book != null) {
            book.pause();
            if (ExperienceOpenBookManager.getInstance().isOpened()) {
                ExperienceOpenBookManager.getInstance().closeBook(Account.getInstance().getUserName(), book.getBookItem(), hasFeeChecked);
            }
        }

        editorView.onPause();

        adTimer.refresh(false);

        if (orientationListener != null) {
            orientationListener.disable();
        }

        // The trackers pause last, after the quit report above has taken the session time.
        readTask.pause();
        goldTaskHelper.pause();
        adTimer.hideAfterDelay(true);

        if (readProgressManager != null) {
            readProgressManager.pauseReadTask();
        }
    }

    /**
     * Restarts timing, and applies the chapter head and the matching page download saved while the
     * activity was away. It re-registers the receiver and reminder, reapplies bars, brightness and
     * eye protection, and restarts the trackers.
     */
    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onResume", true);
        isAutoOrder = false;

        onPageShown(currentPage);
        adjustLayoutPadding();
        changeNotifier.notifyObservers(true);
        super.onResume();
        if (isAdShowing) {
            reportStartReading();
        }
        if (isGoldShowing) {
            Util.forceChangeProtectEyesMIUILocal();
            if (currentWindow != null && currentWindow instanceof WindowCartoonReadMore) {
                ((WindowCartoonReadMore) currentWindow).updateEyeStatus();
            }
            isGoldShowing = false;
        }
        if (currentWindow != null && currentWindow instanceof WindowCartoonReadMore) {
            if (ConfigMgr.getInstance().getReadConfig().mProtectEyes && !Util.hasOverlayPermission()) {
                ConfigMgr.getInstance().getReadConfig().changeProtectEyes(false);
                ((WindowCartoonReadMore) currentWindow).updateEyeStatus();
            }
        }
        isAdShowing = false;
        cartoonKey = CartoonUtil.getNetworkTypeName();
        updateOfflineTip();

        registerSystemReceiver();
        scheduleRestReminder();
        applySystemBarState();
        hideNavigationIfNeeded();

        // A subscription refresh counts as data loaded and calls resetTmpInsertBookIdAndPath for
        // the book.
        if (SubscribeManager.getInstance().isNeedsRefresh()) {
            dataLoaded = true;
            if (book != null && book.getBookItem() != null) {
                DBAdapter.getInstance().resetTmpInsertBookIdAndPath(book.getBookItem().mBookID, book.getBookItem().mFile);
            }
        }

        syncBookmarkState();


        if (book != null) {
            ExperienceOpenBookManager.getInstance().openBook(book.getBookItem());
        }

        updateSensorOrientation();
        setBrightnessToConfig();

        CartoonHeadResult headResult = CartoonHelper.getHeadResult();
        if (headResult != null) {
            handleChapterResult(headResult);
            CartoonHelper.setHeadResult(null);
        }
        // Only the download for the current chapter and page is applied; the whole list is cleared
        // afterwards.
        List<CartoonDownloadResult> downloadResults = CartoonHelper.getDownloadResults();
        if (downloadResults != null && downloadResults.size() > 0) {
            for (CartoonDownloadResult result : downloadResults) {
                if (result != null && result.mPaintId == book.getCurrentChapterIndex() && result.mPageId == book.getTotalChapters()) {
                    handleDownloadResult(result);
                    break;
                }
            }
            CartoonHelper.clearDownloadResults();
        }

        if (isMenuShowing) {
            isBuyPending = false;
            isBuyRequested = false;
            refreshPageViews(true);
            isMenuShowing = false;
        }


        // Set again on each resume, so a book loaded by onNewIntent is tracked under its own id.
        readTask.setReadType("read")
                .setBookId(book.getBookId())
                .setSource(book.getBookSource())
                .setBookType("epub");
        readTask.start();

        goldTaskHelper.start();

        if (readProgressManager != null) {
            readProgressManager.startReadTask();
        }
        editorView.onResume();
        book.resume();
        adTimer.refresh(true);

        if (orientationListener != null && ScreenUtil.orientationSensorEnabled && !isScreenPortrait()) {
            orientationListener.enable();
        }

        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onResume", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        readTask.endSession(false);
    }

    /**
     * Gaining focus restores the bar state; losing focus pauses the reader.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            restoreSystemBar();
        }

        if (book != null && !hasFocus) {
            book.pause();
        }
    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return false;
    }

    @Override
    public void onNightChanged() {
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.cartoon.ui.ActivityCartoon", "onStart", false);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Pager callbacks. Scroll states 0 and 1 notify the adapters with true and state 2 with false,
     * and every state goes to the page manager. Selecting a page saves it as the read position and
     * updates the page info.
     */
    private class PageChangeListener implements CartoonViewPager.CartoonPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case 0:
                case 1:
                    changeNotifier.notifyObservers(true);
                    break;
                case 2:
                    changeNotifier.notifyObservers(false);
                    break;
            }
            adTimer.setMode(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            CartoonPaintHead.Page page = pagerAdapter.get(position);
            if (page == null) {
                return;
            }

            if (page.paintHead != null) {
                book.setReadPosition(page.paintHead.mChapID, page.pageIndex);
                updatePageInfo(page);
                updateOfflineTip();
            }

            // Placeholder pages before the first / after the last loaded chapter
            if (page.pageIndex == Integer.MIN_VALUE) {
                requestPaintDownload(pagerAdapter.getFirstChapterId() - 1, 11);

            } else if (page.pageIndex == Integer.MAX_VALUE) {
                requestPaintDownload(pagerAdapter.getLastChapterId() + 1, 11);
            }

        }


    }

    /**
     * List callbacks. The current page is the first visible item, or the next item once the first
     * item's bottom has passed above the middle of the list.
     */
    private class ListScrollListener implements CartoonListView.OnScrollListener {
        @Override
        public void onScroll(AdapterView absListView, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            int pos;
            CartoonPageView pageView = (CartoonPageView) absListView
                    .getChildAt(0);
            // Example: a list 1600 px high whose first child ends at 700 (above 800) selects
            // firstVisibleItem + 1.
            if (pageView != null
                    && pageView.getBottom() < absListView.getHeight() / 2) {
                pos = firstVisibleItem + 1;
            } else {
                pos = firstVisibleItem;
            }

            CartoonPaintHead.Page reqPage = (CartoonPaintHead.Page) listAdapter.getItem(pos);

            // Danmaku data of a page two items back is released.
            int prevInvisiblePage = firstVisibleItem - 2;

            if (prevInvisiblePage >= 0
                    && listAdapter.getItem(prevInvisiblePage) != null) {
                CartoonPaintHead.Page page = (CartoonPaintHead.Page) listAdapter
                        .getItem(pos - 2);
                if (page != null) {
                    page.recycleDanmuInfo();
                }

            }

            // The read position and page info change only when the page differs from the reader's
            // saved one.
            if (reqPage != null && reqPage.paintHead != null
                    && (book.readPaintIndex != reqPage.paintHead.mChapID
                    || book.readPageIndex != reqPage.pageIndex)) {
                book.setReadPosition(reqPage.paintHead.mChapID,
                        reqPage.pageIndex);
                updatePageInfo(reqPage);

            }

            if (adTimer.getMode() == 0) {
                adTimer.setMode(-1);
            }

        }

        @Override
        public void onScrollStateChanged(AdapterView absListView, int scrollState) {
            pendingGoldCount = scrollState;

            adTimer.setMode(scrollState);

            switch (scrollState) {
                case 0:

                    // While onPriceClick's fee activity is pending, idle scroll states are
                    // ignored.
                    if (isAutoOrder) {
                        return;
                    }

                    changeNotifier.notifyObservers(true);

                    final int start = listView.getFirstVisiblePosition();
                    int visibleCnt = listView.getChildCount();
                    int totalCnt = listAdapter.getCount();
                    final int end = start + visibleCnt - 1;
                    int pageNum = book.getCurrentChapterIndex();

                    updateOfflineTip();

                    // Runs only when the first and last visible items both lie within the adapter.
                    if (start >= 0 && start < totalCnt && end >= 0
                            && end < totalCnt) {
                        CartoonPaintHead.Page startPage = (CartoonPaintHead.Page) listAdapter
                                .getItem(start);
                        CartoonPaintHead.Page endPage = (CartoonPaintHead.Page) listAdapter
                                .getItem(end);
                        if (startPage != null && endPage != null) {

                            adTimer.updateVisiblePages(visibleCnt);

                            int pos;
                            CartoonPageView pageView = (CartoonPageView) absListView
                                    .getChildAt(0);
                            if (pageView != null
                                    && pageView.getBottom() < absListView.getHeight() / 2) {
                                pos = start + 1;
                            } else {
                                pos = start;
                            }

                            CartoonPaintHead.Page reqPage = (CartoonPaintHead.Page) listAdapter
                                    .getItem(pos);

                            if (reqPage != null && reqPage.paintHead != null) {
                                updatePageInfo(reqPage);
                                book.setReadPosition(reqPage.paintHead.mChapID,
                                        reqPage.pageIndex);
                            }
                            boolean canDown = startPage == null
                                    || startPage.paintHead == null
                                    || startPage.paintHead.getPageSize() == startPage.pageIndex;
                            // A leading placeholder requests the previous chapter. A trailing
                            // placeholder requests the next chapter when the last child's top is
                            // inside the list, or when there are no children. Both require
                            // canDown.
                            if (startPage.pageIndex == Integer.MIN_VALUE
                                    && canDown) {
                                requestPaintDownload(pageNum - 1, 11);
                            } else if (endPage.pageIndex == Integer.MAX_VALUE
                                    && canDown) {
                                if (absListView.getChildCount() > 0) {
                                    pageView = (CartoonPageView) absListView
                                            .getChildAt(absListView
                                                    .getChildCount() - 1);
                                    if (pageView != null
                                            && pageView.getTop() < absListView
                                            .getHeight()) {
                                        requestPaintDownload(pageNum + 1, 11);
                                    }
                                } else {
                                    requestPaintDownload(pageNum + 1, 11);
                                }
                            }
                        }
                    }

                    break;
                case 1:
                    changeNotifier.notifyObservers(true);

                    break;

                case 2:
                    changeNotifier.notifyObservers(false);
                    break;

            }

        }
    }
}
