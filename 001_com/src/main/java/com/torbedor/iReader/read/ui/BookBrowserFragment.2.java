package com.torbedor.iReader.read.ui;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.SerialEpubBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.torbedor.iReader.ui.view.SpecialPageView;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.voice.entity.Relation;

import app.idea.PercentIdeaDao;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import app.eyecare.PermissionUtils;
import screenshot.ScreenshotObserver;
import unlock.ChapterUnlockManager;
import vip.VipPageLauncher;
import app.voice.RelationHandler;

/**
 * Reader fragment that takes native layout events and token loads. Every ad, unlock, fee,
 * web-window and idea callback is created in the constructor and captures this instance.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {
    private BookHighLight highLight;
    private String bookUrl;
    SystemBarTintManager systemBarTint;
    private BookshelfPopup bookshelfPopup;
    private boolean isTouchMoving;
    private boolean hasUrl;
    private String bookTitle;
    String bookId;
    private DownloadIconDrawable goldView;
    boolean needLogin;
    private boolean hasRelation;
    private IAdView adView;
    private ReadTaskProgressManager readTaskProgressManager;
    private IAdView adViewPageAlt;
    public LayoutCore layoutCore;
    private IAdView adViewTop;
    private Relation relation;
    private IAdView videoAdView;
    private JNIAdItem videoAdItem;
    private AlertDialog alertDialog;
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    private SpecialPageView selectedPageView;
    private boolean needReloadPage;
    private boolean needReloadChapter;
    private String bookName;
    private String bookAuthor;
    private String bookFormat;
    private String readSource;
    private CommonWindow commonWindow;
    public String fromPage;
    private String bookKey;
    private WindowWebView webWindow;
    private WindowBase windowBase;
    private int totalCoin;
    private boolean activeFlag;
    private FrameLayout rootLayout;
    private boolean adRemovePatch;
    private Rect pageRect;
    public BaseBook book;
    private int lastPageIndex = -1;
    private Time time = new Time();
    private MotionEvent lastMotionEvent = null;
    private boolean canSend = true;
    private final int delayMs;
    private final int maxDelayMs;
    private com.torbedor.iReader.task.ReadStateListener readTaskHolder;
    private TtsCallback ttsCallback;
    private boolean autoReadStarting;
    private boolean isRecordBookShown;
    private boolean isAutoScroll;
    private boolean isDrawing;
    private boolean isSelecting;
    private boolean isDownloadRewarded;
    private ChapterUnlockManager chapterUnlockManager;
    private int newChapterCount;
    private String fromSource;
    private String chargingType;
    boolean isBookReady;
    private boolean autoStartListenRead;
    private boolean isAdShowing;
    private boolean hasShownGuide;
    boolean isPageRefreshing;
    private Rect adPadding;
    private boolean isPageAdLoaded;
    boolean isBookOpened;
    boolean isExiting;
    private SparseArray<SpecialPageView> chapterAdViews;
    private List<Integer> pageIndexes;
    private final ScreenshotObserver.ShareCallback observer;
    private com.torbedor.iReader.read.task.ReadTaskListener adTaskListener;
    private SparseArray<RedEnvelopesTask> redEnvelopeTasks;
    boolean isRedEnvelopeShowing;
    private BookIdRunnable bookIdRunnable;
    private int countdownSeconds;
    private Runnable countdownRunnable;
    private ColdBook coldBook;
    public DelayedIndexRunnable pageIndexRunnable;
    private Runnable refreshRunnable;
    private Runnable hideAdRunnable;
    private Runnable delayedRunnable;
    boolean delayPosted;
    Runnable hideBarRunnable;
    private BookshelfPopup.Callback bookshelfPopupCallback;
    private Runnable openLocalImageRunnable;
    private PermissionUtils.PermissionCallback collectionCallback;
    private JNIAdItemCallback adItemCallback;
    private com.torbedor.iReader.ui.view.bookCityWindow.BookCityPanel bookCityCallback;
    private com.torbedor.iReader.ui.view.bookCityWindow.AnimationStateListener circleAnimCallback;
    private com.torbedor.iReader.ui.view.bookCityWindow.JsCallCallback jsCallCallback;
    private com.torbedor.iReader.ui.view.bookCityWindow.WebStateListener webViewListener;
    private RelationHandler.RelationCallback relationCallback;
    private ActionObservable.ActionReceiver ideaActionReceiver;
    private boolean isAdVideoPlaying;
    private int lastAdPageIndex;
    private boolean isPaused;
    private boolean isLoading;
    private int lastChapterIndex;
    boolean isCurrPageByAuto;
    boolean autoTurnAfterAd;
    private final PageView.AdPageVideoBitmapCallback videoBitmapCallback;
    private PageAdDialog.Listener adDialogListener;
    private RatingBar2.OnRatingListener ratingListener;
    private UnlockListener unlockListener;
    private SparseArray<WeakReference<ReadOrderHolder>> orderHolders;
    private ReadOrderView.OnFeeButtonClickListener feeButtonListener;
    private SpecialPageView.OnActionListener specialPageListener;
    private int readMode;
    public float brightness;
    private int lastOrderChapter;

    /**
     * One instance is reused. Calling setIndex again before run replaces the pending index, so
     * only the last value is removed.
     */
    public class DelayedIndexRunnable implements Runnable {
        private int pendingValue;

        public void setIndex(int pendingValue) {
            this.pendingValue = pendingValue;
        }

        @Override
        public void run() {
            BookBrowserFragment.this.removePatchPageAt(pendingValue);
        }
    }

    /**
     * setBookIndex must be called before this runs, because run unboxes the stored Integer to
     * query the book id.
     */
    public static class BookIdRunnable implements Runnable {
        private Integer shelfId;

        public Integer getBookIndex() {
            return shelfId;
        }

        public void setBookIndex(Integer bookIndex) {
            this.shelfId = bookIndex;
        }

        @Override
        public void run() {
            com.torbedor.iReader.Entrance.BookOpener.openBook(DBAdapter.getInstance().queryBookID(getBookIndex().intValue()));
        }
    }

    public BookBrowserFragment() {
        super();
        // 10000 ms is 10 s.
        delayMs = 10000;
        // 300000 ms is 5 minutes.
        maxDelayMs = 300000;
        readTaskHolder = new ReadTimerCallback(this);
        ttsCallback = new TtsCallback(this);
        autoReadStarting = false;
        isRecordBookShown = false;
        isAutoScroll = true;
        isDrawing = false;
        isSelecting = false;
        isDownloadRewarded = false;
        chapterUnlockManager = ChapterUnlockManager.getInstance();
        newChapterCount = -1;
        fromSource = null;
        chargingType = null;
        isBookReady = false;
        autoStartListenRead = false;
        isAdShowing = false;
        hasShownGuide = false;
        isPageRefreshing = false;
        adPadding = new Rect();
        isPageAdLoaded = false;
        isBookOpened = false;
        isExiting = false;
        chapterAdViews = new SparseArray<SpecialPageView>();
        pageIndexes = new ArrayList<Integer>();
        // A screenshot share is ignored in multi-package builds, while a global dialog shows, for
        // books without a positive id, on a patch page, when the fragment is not resumed, or
        // before layoutCore exists.
        observer = new ScreenshotObserver.ShareCallback() {
            @Override
            public void onShare(String string) {
                if (MineRely.isMultiPackage()) {
                    return;
                }
                if (GlobalFieldRely.isShowingGlobalDialog) {
                    return;
                }
                if (getCurrentBookId() <= 0) {
                    return;
                }
                if (isPatchPageCurrent()) {
                    return;
                }
                if (!mIsOnResume) {
                    return;
                }
                if (layoutCore == null) {
                    return;
                }
                String curPageStr = layoutCore.getCurtPageContentNoImage();
                sharePageText(curPageStr);
                // Tracking runs after the share. A JSON failure is swallowed and does not undo the
                // share.
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("from_page", fromPage);
                    dataJson.put("page", getFragmentScreenName());
                    dataJson.put("block", "item");
                    dataJson.put("position", "\u622a\u56fe\u5206\u4eab");
                    dataJson.put("content", "\u5206\u4eab");
                    dataJson.put("item_id", getBookIdString());
                    MineRely.sensorsTrack("click_Item", dataJson);
                } catch (JSONException e) {
                }
            }
        };
        adTaskListener = new com.torbedor.iReader.read.task.ReadTaskListener() {
            @Override
            public void showTaskPopup(final ReadGoldTask task) {
                // The popup is shown only while the presenter still has its view attached.
                if (((BookBrowserPresenter) mPresenter).isViewAttached()) {
                    showReadGoldDialog(task);
                }
            }

            @Override
            public void updateFloatConfig(com.torbedor.iReader.read.task.BookTaskConfig floatConfig) {
                getReadTaskHelper().updateFloatConfig(floatConfig);
            }

            @Override
            public void updateGoldNum(int goldNum) {
                // This is a static field, so the gold count is shared by every instance.
                com.torbedor.iReader.task.gold.view.GoldDisplayView.goldNum = goldNum;
                if (readTaskProgressManager != null) {
                    readTaskProgressManager.getTaskByOpenBookConfig();
                    LOG.I("\u52a8\u8c03\u5f39\u7a97", "\u5f00\u4e66\u65f6\u68c0\u67e5\u662f\u5426\u5c55\u793a\u7ffb\u500d\u6c14\u6ce1");
                    if (readTaskProgressManager.isInMultipleStatus()) {
                        LOG.I("\u52a8\u8c03\u5f39\u7a97", "\u5f00\u4e66\u65f6\u68c0\u67e5\u662f\u5426\u5c55\u793a\u7ffb\u500d\u6c14\u6ce1\uff0c\u76ee\u524d\u6b63\u5728\u7ffb\u500d\u4e2d\uff0c\u5c55\u793a\u7ffb\u500d\u6c14\u6ce1");
                        readTaskProgressManager.showPopText();
                    }
                }
                if (goldView != null) {
                    goldView.refresh();
                }
            }

            @Override
            public void updateNewUserGoldDialogConfig(com.torbedor.iReader.read.task.ChapterTaskConfig newUserConfig) {
                getNewUserGoldHelper().updateNewUserGoldDialogConfig(newUserConfig);
            }

            @Override
            public void updateTotalCoin(int totalCoin) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("gold_recon", "\u5f00\u4e66\u540e\u5f53\u524d\u8d26\u53f7\u91d1\u5e01\u6570\uff1a" + totalCoin);
                }
                BookBrowserFragment.this.totalCoin = totalCoin;
            }

            @Override
            public void showNewUserPopup(ConfigItem configItem) {
            }

            @Override
            public void updateHalfWelfareUrl(String halfWelfareUrl) {
            }
        };
        redEnvelopeTasks = new SparseArray<RedEnvelopesTask>();
        isRedEnvelopeShowing = false;
        bookIdRunnable = new BookIdRunnable();
        countdownSeconds = 8;
        // Each run decrements first and reposts itself every 1000 ms while the count is above
        // zero. Starting from 8, the first run shows 7 and the eighth run reaches 0, about 7 s
        // later, and dismisses the dialog. The count keeps falling whether or not the dialog is
        // showing. Once it goes below zero, further runs do nothing, and nothing here resets it to
        // 8.
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                if (countdownSeconds >= 0) {
                    if (countdownSeconds > 0) {
                        getHandler().postDelayed(countdownRunnable, 1000L);
                    }
                    if (alertDialog != null && alertDialog.isShowing()) {
                        TextView countdownText = (TextView) alertDialog.findViewById(R.id.countdown_textView);
                        countdownText.setText(String.valueOf(countdownSeconds));
                        if (countdownSeconds == 0) {
                            alertDialog.dismiss();
                        }
                    }
                }
            }
        };
        coldBook = new ColdBook();
        pageIndexRunnable = new DelayedIndexRunnable();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                hideCurtPatchPage();
            }
        };
        hideAdRunnable = new Runnable() {
            @Override
            public void run() {
                reloadCurrentPage();
            }
        };
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                // layoutCore is read once into a local so the null check and the call use the same
                // object.
                UICore uiCore = layoutCore;
                if (uiCore != null) {
                    // delayPosted is cleared only when layoutCore exists; with no core the flag
                    // stays true.
                    uiCore.onRefreshPage(true);
                    delayPosted = false;
                }
            }
        };
        delayPosted = false;
        hideBarRunnable = new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.setSystemBarEnabled(systemBarTint, false);
            }
        };
        bookshelfPopupCallback = new BookshelfPopup.Callback() {
            @Override
            public void onDismiss() {
                APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
            }

            @Override
            public void onLeftClick() {
                if (bookshelfPopup != null) {
                    bookshelfPopup.dismiss();
                }
            }

            @Override
            public void onRightClick() {
                NotificationRemindManager.gotoSet(getContext());
            }
        };
        openLocalImageRunnable = new Runnable() {
            @Override
            public void run() {
                restoreSystemStatusBar();
                Intent gotoLocalManager = new Intent(getActivity(), ActivityLocalImage.class);
                // Opens the local image screen with an empty BookPath. Its result returns with
                // request code 9.
                gotoLocalManager.putExtra("BookPath", "");
                startActivityForResult(gotoLocalManager, 9);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
            }
        };
        collectionCallback = new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean hasPermission) {
                // The announce view is removed whether or not permission was granted, and then the
                // result is tracked.
                PermissionUtils.removeParentAnnounceView();
                com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker.trackCollectionResult(hasPermission);
            }
        };
        // Only onDestory acts. The other callbacks just log the item and the adRemovePatch flag.
        adItemCallback = new JNIAdItemCallback() {
            private void logAdEvent(String method, JNIAdItem jniAdItem) {
                StringBuilder buffer = new StringBuilder();
                buffer.append(method);
                buffer.append(":");
                if (jniAdItem == null) {
                    buffer.append(",null:");
                } else {
                    buffer.append(",jniAdItem:");
                    buffer.append(jniAdItem.toString());
                    int adType = jniAdItem.adDataSourceType;
                    buffer.append(",adViewId:");
                    buffer.append(adType);
                }
                LOG.I("JNIAdItemCallback", buffer.toString() + ",adRemovePatch:" + adRemovePatch);
            }

            @Override
            public void onDestory(JNIAdItem jniAdItem) {
                logAdEvent("onDestory", jniAdItem);
                if (jniAdItem == null) {
                    return;
                }
                // The pending page is removed before the activity check, so it is dropped even
                // when the activity is finishing or rootLayout is null.
                removePendingPage(jniAdItem.adId);
                if (getActivity() != null && !getActivity().isFinishing() && rootLayout != null) {
                    final int adId = jniAdItem.adId;
                    final int adType = jniAdItem.adDataSourceType;
                    // Ad id 1006 is torn down in a Runnable posted to rootLayout, so it runs after
                    // this callback returns. Id 1008 is never destroyed here, 1017 uses adViewTop,
                    // and every other id falls through to adView.
                    if (adId == 1006) {
                        rootLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                destroyJNIAdItem(adViewPageAlt, adId, adType);
                            }
                        });
                    } else if (adId != 1008) {
                        if (adId == 1017) {
                            destroyJNIAdItem(adViewTop, adId, adType);
                        } else {
                            destroyJNIAdItem(adView, adId, adType);
                        }
                    }
                }
            }

            @Override
            public void onHide(JNIAdItem jniAdItem) {
                logAdEvent("onHide", jniAdItem);
            }

            @Override
            public void onManageDetailPage() {
                logAdEvent("onManageDetailPage", null);
            }

            @Override
            public void onShow(JNIAdItem jniAdItem) {
                logAdEvent("onShow", jniAdItem);
            }
        };
        bookCityCallback = new com.torbedor.iReader.ui.view.bookCityWindow.BookCityPanel() {
            @Override
            public void onPanelConfig(String panelConfig) {
                try {
                    JSONObject obj = new JSONObject(panelConfig);
                    bookUrl = obj.optString("url", "");
                    // A missing or empty url turns off both canSend and hasUrl. canSend is never
                    // set back to true here. A parse failure leaves both flags as they were.
                    if (TextUtils.isEmpty(bookUrl)) {
                        canSend = false;
                        hasUrl = false;
                        return;
                    }
                    hasUrl = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        circleAnimCallback = new com.torbedor.iReader.ui.view.bookCityWindow.AnimationStateListener() {
            @Override
            public void onAnimationState(int state) {
                if (commonWindow == null) {
                    return;
                }
                switch (state) {
                    case 1: {
                        commonWindow.setVisibility(View.VISIBLE);
                        commonWindow.setShown(true);
                        // State 1 reads webWindow's top, so webWindow must already exist when the
                        // animation starts.
                        commonWindow.setTopOffset(webWindow.getTop());
                    }
                    break;
                    case 2: {
                        if (commonWindow.isTransparentMode()) {
                            commonWindow.setBackgroundColor(APP.getResources().getColor(R.color.search_harf_transparent_bg));
                        }
                    }
                    break;
                    case 3: {
                        if (commonWindow != null && commonWindow.isTransparentMode()) {
                            commonWindow.setBackgroundColor(APP.getResources().getColor(R.color.transparent));
                        }
                    }
                    break;
                    case 4: {
                        // Removal is posted to the main handler so it runs after this animation
                        // callback has returned.
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                removeCityWindow();
                            }
                        });
                        break;
                    }
                }
            }
        };
        jsCallCallback = new com.torbedor.iReader.ui.view.bookCityWindow.JsCallCallback() {
            @Override
            public void onJsCall(final String vobject) {
                if (APP.getCurrActivity() == null) {
                    return;
                }
                APP.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (commonWindow == null || webWindow == null) {
                            return;
                        }
                        JSONObject json;
                        try {
                            json = new JSONObject(vobject);
                            // Everything runs on the current activity's UI thread. It returns
                            // early when there is no current activity, or when the window or web
                            // view is gone by the time it runs.
                            String callbackJS = json.optString("callback", null);
                            String data = json.optString("data", "");
                            String beforeCloseCallbackJS = json.optString("before_close", "");
                            String location = json.optString("location", "");
                            // The before_close script runs before the window closes. It is called
                            // with data as its argument when data is present, otherwise with none.
                            // For example, before_close "done" with data {"a":1} loads
                            // javascript:done({"a":1}).
                            if (!StringUtil.isEmpty(beforeCloseCallbackJS) && !StringUtil.isEmpty(data)) {
                                String url = "javascript:" + beforeCloseCallbackJS + "(" + data + ")";
                                webWindow.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webWindow, url);
                            } else if (!StringUtil.isEmpty(beforeCloseCallbackJS)) {
                                String url = "javascript:" + beforeCloseCallbackJS + "()";
                                webWindow.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webWindow, url);
                            }
                            com.torbedor.iReader.ui.view.bookCityWindow.BookCityManager.getInstance().closeWindow(4, commonWindow);
                            // After closing, a non-empty location wins over the callback script.
                            // The callback follows the same data-or-no-argument rule.
                            if (!StringUtil.isEmpty(location)) {
                                webWindow.loadUrl(location);
                                SensorsDataAutoTrackHelper.loadUrl2(webWindow, location);
                            } else if (!StringUtil.isEmpty(callbackJS) && !StringUtil.isEmpty(data)) {
                                String url = "javascript:" + callbackJS + "(" + data + ")";
                                webWindow.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webWindow, url);
                            } else if (!StringUtil.isEmpty(callbackJS)) {
                                String url = "javascript:" + callbackJS + "()";
                                webWindow.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webWindow, url);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        webViewListener = new com.torbedor.iReader.ui.view.bookCityWindow.WebStateListener() {
            @Override
            public void onWebState(WindowWebView webView, int state, final Object data) {
                switch (state) {
                    // Only state 2 is handled, and its data must be a String.
                    case 2: {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (commonWindow != null) {
                                    commonWindow.showContent(true, (String) data);
                                }
                            }
                        });
                        break;
                    }
                }
            }
        };
        relationCallback = new RelationHandler.RelationCallback() {
            @Override
            public void onRelation(Relation relation) {
                BookBrowserFragment.this.relation = relation;
                hasRelation = true;
            }
        };
        ideaActionReceiver = new ActionObservable.ActionReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                Bundle extras = paramIntent == null ? null : paramIntent.getExtras();
                if (extras == null) {
                    return;
                }
                final int bookId = extras.getInt("bookid");
                // Intents for other books are ignored. A matching one is aborted, and its idea is
                // loaded from the highlight table by book and key when "type" is true, or by key
                // alone otherwise.
                if (bookId == BookBrowserFragment.this.book.getBookItem().mBookID) {
                    ideaActionReceiver.abortBroadcastImp();
                    final String uniqueKey = extras.getString("uniquechek");
                    final boolean isHighlight = extras.getBoolean("type");
                    // The lookup and addIdea run in a post to the handler rather than inside
                    // onReceive.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            LocalIdeaBean localIdeaBean = isHighlight
                                    ? DBAdapter.getInstance().queryHighLightByUnique(bookId, uniqueKey)
                                    : PercentIdeaDao.getInstance().query(uniqueKey);
                            book.addIdea(localIdeaBean);
                            postDelayedTask();
                        }
                    });
                }
            }
        };
        isAdVideoPlaying = false;
        lastAdPageIndex = -1;
        isPaused = false;
        isLoading = false;
        lastChapterIndex = -1;
        isCurrPageByAuto = false;
        autoTurnAfterAd = false;
        videoBitmapCallback = new PageView.AdPageVideoBitmapCallback() {
            @Override
            public boolean drawVideoBitmap(Canvas canvas, int pageIndex) {
                if (videoAdView != null && videoAdItem != null) {
                    int adId = videoAdItem.adId;
                    int adDataSourceType = videoAdItem.adDataSourceType;
                    return AdUtil.drawVideoBitmap(canvas, videoAdView, adId, adDataSourceType);
                }
                return false;
            }

            @Override
            public boolean isNeedDrawVideoBitmap(int pageIndex) {
                if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 1) {
                    UICore uiCore = layoutCore;
                    if (uiCore != null && uiCore.getPageAdList(pageIndex) != null
                            && layoutCore.getPageAdList(pageIndex).length > 0) {
                        for (JNIAdItem item : layoutCore.getPageAdList(pageIndex)) {
                            if (item != null && item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                                int adId = item.adId;
                                int adDataSourceType = item.adDataSourceType;
                                IAdView view = null;
                                if (1006 == adId) {
                                    view = adViewPageAlt;
                                } else if (1000 == adId || 1020 == adId || 1021 == adId || 1023 == adId || 1022 == adId
                                        || 1019 == adId || 1027 == adId || 1028 == adId || 1029 == adId || 1036 == adId) {
                                    // When the effect mode is 1 this scans the page's between-page
                                    // ads and caches the first video ad it finds in videoAdView
                                    // and videoAdItem, which drawVideoBitmap then paints. Ad id
                                    // 1006 maps to adViewPageAlt, the listed ids map to adView,
                                    // and any other id leaves view null. The cached pair is not
                                    // cleared when this returns false.
                                    view = adView;
                                }
                                // remember the video ad so drawVideoBitmap can paint it
                                if (AdUtil.isVideoAd(view, adId, adDataSourceType)) {
                                    videoAdView = view;
                                    videoAdItem = item;
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        };
        adDialogListener = new PageAdDialog.Listener() {
            @Override
            public void onOpenVip() {
                Bundle bundle = new Bundle();
                bundle.putString("event_source_detail", "page_ad");
                VipPageLauncher.getInstance().open(0, false, -1, bundle);
            }

            @Override
            public void onCloseClick(Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFinish(boolean success, boolean resumeAutoScroll, final Dialog dialog) {
                UICore uiCore = layoutCore;
                if (uiCore != null && resumeAutoScroll) {
                    uiCore.onResumeAutoScroll();
                }
                if (dialog != null && getHandler() != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onDismiss() {
                // Closing the ad dialog always clears autoReadStarting.
                autoReadStarting = false;
            }
        };
        ratingListener = new RatingBar2.OnRatingListener() {
            @Override
            public void onRating(RatingBar2 bar, int rating) {
                // Quick repeated taps and offline taps never reach the presenter.
                if (Util.inQuickClick()) {
                    return;
                }
                if (NetworkUtil.isNetworkUnavailable()) {
                    APP.showToast(R.string.no_net_tip);
                    return;
                }
                ((BookBrowserPresenter) mPresenter).submitBookRating(rating);
            }
        };
        unlockListener = new UnlockListener() {
            @Override
            public void onGoldUnlock(LockInfo info) {
                if (info == null) {
                    return;
                }
                // Chapter numbers passed to unlock and tracking are one-based: chapter index 0
                // becomes chapter 1.
                int chapter = book.getChapIndex() + 1;
                if (interceptUnlock(chapter, "\u91d1\u5e01\u89e3\u9501")) {
                    return;
                }
                int unlockState = ChapterUnlockManager.getInstance().getUnlockState(chapter);
                // Unlocks only when the balance covers the price. When the unlock state is 1, the
                // first-unlock flag is consumed before the unlock request is sent.
                if (info.amount >= info.goldNum) {
                    if (unlockState == 1) {
                        ChapterUnlockManager.getInstance().markFirstUnlockUsed();
                    }
                    unlockChapter(chapter, info.orderId, 20);
                    com.torbedor.iReader.adThird.AdEventTracker.trackUnlock("\u91d1\u5e01\u89e3\u9501", getBookIdString(), chapter,
                            unlockState, "");
                } else {
                    com.torbedor.iReader.adThird.AdEventTracker.trackUnlock("\u91d1\u5e01\u89e3\u9501\u4f59\u989d\u4e0d\u8db3",
                            getBookIdString(), chapter, unlockState, "");
                    APP.showToast("\u91d1\u5e01\u4f59\u989d\u4e0d\u8db3\uff0c\u798f\u5229\u9875\u53ef\u8d5a\u53d6\u66f4\u591a\u91d1\u5e01");
                }
            }

            @Override
            public void onVideoUnlock(final View orderView, final ReadOrder order, Bundle bundle) {
                if (bundle != null) {
                    // With a bundle the ad wall handles the unlock. A reward count above zero
                    // clears the whole shared order cache, not just this chapter's entry, and
                    // reloads the order for the current zero-based chapter index. A reward reply
                    // with a zero count only refreshes the order view.
                    AdUtil.startAdWall("VIDEOUNLOCKAND_GGQ", bundle, new com.torbedor.iReader.module.idriver.Callback() {
                        @Override
                        public void onReply(Bundle bundle1, Object... os) {
                            boolean isRewardCommand = bundle1 != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count"
                                    .equals(bundle1.getString("listen_ad_wall_gain_ad_wall_reward_command_2"));
                            if (isRewardCommand
                                    && bundle1.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0) {
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HashMap<String, ReadOrder> orderCache = BookBrowserPresenter.readOrderCache;
                                        if (orderCache != null) {
                                            orderCache.clear();
                                        }
                                        int chapterIndex = book.getChapIndex();
                                        ((BookBrowserPresenter) mPresenter)
                                                .loadChapterOrder(String.valueOf(book.getBookItem().mBookID), chapterIndex);
                                    }
                                });
                            } else if (isRewardCommand) {
                                if (orderView instanceof UnlockOrderView) {
                                    ((UnlockOrderView) orderView).refreshOrder(order);
                                }
                            }
                        }
                    });
                } else if (order != null) {
                    LockInfo lockInfo = order.lockInfo;
                    if (lockInfo != null) {
                        onWatchAdUnlock(lockInfo);
                    }
                }
            }

            @Override
            public void onGoldAdWallUnlock(final View orderView, final ReadOrder order, Bundle bundle) {
                if (bundle != null) {
                    AdUtil.startAdWall("GGQGOLDUNLOCK", bundle, new com.torbedor.iReader.module.idriver.Callback() {
                        @Override
                        public void onReply(Bundle bundle1, Object... os) {
                            boolean isRewardCommand = bundle1 != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count"
                                    .equals(bundle1.getString("listen_ad_wall_gain_ad_wall_reward_command_2"));
                            if (isRewardCommand
                                    && bundle1.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0) {
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HashMap<String, ReadOrder> orderCache = BookBrowserPresenter.readOrderCache;
                                        if (orderCache != null) {
                                            orderCache.clear();
                                        }
                                        int chapterIndex = book.getChapIndex();
                                        ((BookBrowserPresenter) mPresenter)
                                                .loadChapterOrder(String.valueOf(book.getBookItem().mBookID), chapterIndex);
                                    }
                                });
                            } else if (isRewardCommand) {
                                if (orderView instanceof UnlockOrderView) {
                                    ((UnlockOrderView) orderView).refreshOrder(order);
                                }
                            }
                        }
                    });
                } else if (order != null) {
                    LockInfo lockInfo = order.lockInfo;
                    if (lockInfo != null) {
                        onGoldUnlock(lockInfo);
                    }
                }
            }

            @Override
            public void clickOpenVip() {
                int chapter = book.getChapIndex() + 1;
                com.torbedor.iReader.adThird.AdEventTracker.trackUnlock("\u8d2d\u4e70\u4f1a\u5458\u89e3\u9501",
                        getBookIdString(), chapter, ChapterUnlockManager.getInstance().getUnlockState(chapter), "");
                Bundle bundle = new Bundle();
                bundle.putString("bundle_page_source", "book_content_unlock");
                bundle.putString("event_source_detail", "lock_ad");
                VipPageLauncher.getInstance().open(0, false, -1, bundle);
            }

            @Override
            public void onGiftUnlock(LockInfo info) {
                int chapter = book.getChapIndex() + 1;
                // Gift unlock runs only when the order id is non-empty. It tracks with the bookId
                // field, where the other unlock paths use getBookIdString().
                if (!TextUtils.isEmpty(info.orderId)) {
                    com.torbedor.iReader.adThird.AdEventTracker.trackUnlock("\u8d60\u9001\u89e3\u9501", bookId, chapter,
                            ChapterUnlockManager.getInstance().getUnlockState(chapter), "");
                    unlockChapter(chapter, info.orderId, 30);
                }
            }

            @Override
            public void onWatchAdUnlock(LockInfo info) {
                if (info == null) {
                    return;
                }
                int chapter = book.getChapIndex() + 1;
                if (interceptUnlock(chapter, "\u89c2\u770b\u5e7f\u544a\u89e3\u9501")) {
                    return;
                }
                int unlockState = ChapterUnlockManager.getInstance().getUnlockState(chapter);
                // The first-unlock flag is consumed before the video starts, not after it
                // completes.
                if (unlockState == 1) {
                    ChapterUnlockManager.getInstance().markFirstUnlockUsed();
                }
                com.torbedor.iReader.adThird.AdEventTracker.trackUnlock("\u89c2\u770b\u5e7f\u544a\u89e3\u9501",
                        getBookIdString(), chapter, unlockState, "");
                startVideoUnlock(chapter, info.orderId, String.valueOf(info.unLockCountVideo), unlockState);
            }

            @Override
            public void onOpenSmallVip() {
                if (NetworkUtil.isNetworkUnavailable()) {
                    APP.showToast(APP.getString(R.string.online_net_error_tip));
                    return;
                }
                int chapter = book.getChapIndex() + 1;
                // The cache key is bookId and chapter joined as strings: bookId "123" with chapter
                // 4 gives "1234".
                String orderKey = bookId + chapter;
                ReadOrder order = BookBrowserPresenter.readOrderCache.get(orderKey);
                if (order != null) {
                    LockInfo lockInfo = order.lockInfo;
                    if (lockInfo != null && lockInfo.isValid() && !Util.isEmpty(order.lockInfo.mVipOrderList)) {
                        // Uses the first VIP order and the currently selected recharge type.
                        // Nothing happens when no recharge type is selected.
                        final VipOrderExt vipOrder = order.lockInfo.mVipOrderList.get(0);
                        final VipOrderRechargeBean rechargeBean = order.lockInfo.getCurSelectedRechargeType();
                        if (rechargeBean == null) {
                            return;
                        }
                        com.torbedor.iReader.adThird.AdEventTracker.trackUnlock("\u5185\u5bb9\u89e3\u9501\u5c0f\u4f1a\u5458",
                                bookId, chapter, ChapterUnlockManager.getInstance().getUnlockState(chapter), "");
                        if (PluginRely.isLoginSuccess()) {
                            reportVipOrder(vipOrder, rechargeBean.type);
                            openVipOrder(vipOrder.cmdUrl, rechargeBean.type, vipOrder.isContinue());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("loginTriggerPosition", "\u5f00\u901a\u4f1a\u5458");
                            // When not logged in, the same report and open steps run from the
                            // login callback.
                            AccountHelper.loginWithBundle(APP.getCurrActivity(), bundle, new Runnable() {
                                @Override
                                public void run() {
                                    reportVipOrder(vipOrder, rechargeBean.type);
                                    openVipOrder(vipOrder.cmdUrl, rechargeBean.type, vipOrder.isContinue());
                                }
                            }, 500);
                        }
                    }
                }
            }

            @Override
            public void onSelectRechargeType(boolean selectFirst) {
                int chapter = book.getChapIndex() + 1;
                String orderKey = bookId + chapter;
                ReadOrder order = BookBrowserPresenter.readOrderCache.get(orderKey);
                if (order != null) {
                    LockInfo lockInfo = order.lockInfo;
                    if (lockInfo != null) {
                        ArrayList<VipOrderRechargeBean> mRechargeTypeList = lockInfo.mRechargeTypeList;
                        if (mRechargeTypeList != null) {
                            // selectFirst picks index 0, otherwise index 1. An already selected
                            // entry is left alone; otherwise all selections are reset before this
                            // one is marked, so at most one stays selected.
                            VipOrderRechargeBean bean = mRechargeTypeList.get(!selectFirst ? 1 : 0);
                            if (bean.isSelected()) {
                                return;
                            }
                            order.lockInfo.resetRechargeTypeSelectedStatus();
                            bean.setSelectedStatus(1);
                        }
                    }
                }
            }
        };
        orderHolders = new SparseArray<WeakReference<ReadOrderHolder>>();
        feeButtonListener = new ReadOrderView.OnFeeButtonClickListener() {
            @Override
            public void onFeeButtonClick(final FeeButton button) {
                if (button != null) {
                    BaseBook currentBook = book;
                    if (currentBook != null) {
                        final int chapter = currentBook.getChapIndex() + 1;
                        String mType = button.mType;
                        switch (mType) {
                            case "go_similar_book": {
                                com.torbedor.iReader.plugin.dync.DyncLauncher.startUrl(true, getActivity(),
                                        button.mUrl, null, -1, true);
                                trackOrderButton("\u53bb\u770b\u540c\u7c7b\u514d\u8d39\u597d\u4e66");
                                break;
                            }
                            case "get_mb":
                                if (PluginRely.isLoginSuccess()) {
                                    claimMoBao(chapter, button.mUrl);
                                } else {
                                    AccountHelper.checkLogin(getActivity(), new Runnable() {
                                        @Override
                                        public void run() {
                                            claimMoBao(chapter, button.mUrl);
                                        }
                                    });
                                }
                                // The click is tracked at once, before any login finishes.
                                com.torbedor.iReader.adThird.AdEventTracker.trackButtonClick("reading_page_mobao_click",
                                        getBookIdString(), "book");
                                break;
                            case "api_command":
                                // The flag is true only for the subscribe detail type, which is
                                // also the only type tracked.
                                executeOrderCommand(button.mUrl, chapter, "subscribe".equals(button.detailType));
                                if ("subscribe".equals(button.detailType)) {
                                    trackOrderButton("\u4e00\u952e\u8d2d\u4e70\u672c\u7ae0");
                                }
                                break;
                            case "full_h5": {
                                com.torbedor.iReader.plugin.dync.DyncLauncher.startUrl(true, getActivity(),
                                        button.mUrl, null, -1, true);
                                break;
                            }
                            case "half_h5": {
                                if ("recharge".equals(button.detailType)) {
                                    trackOrderButton("\u5145\u503c\u8d2d\u4e70\u672c\u7ae0");
                                }
                                String orderKey = bookId + chapter;
                                ReadOrder order = BookBrowserPresenter.readOrderCache.get(orderKey);
                                StringBuilder builder = new StringBuilder(button.mUrl);
                                // save_assets=1 is appended when auto-buy is on for the book, or
                                // else when the cached order's pre-info has its auto-buy switch
                                // set. It is joined with "&", so "…?a=1" becomes
                                // "…?a=1&save_assets=1".
                                if (com.torbedor.iReader.core.fee.FeeHelper.isAutoBuyOpen(getCurrentBookId())) {
                                    builder.append("&save_assets=1");
                                } else if (order != null) {
                                    FeePreInfo mFeePreInfo = order.mFeePreInfo;
                                    if (mFeePreInfo != null && mFeePreInfo.mAutoBuySwitch) {
                                        builder.append("&save_assets=1");
                                    }
                                }
                                Intent intent = new Intent(getActivity(), ActivityFee.class);
                                intent.putExtra("FullScreen", false);
                                intent.putExtra("feeUrl", builder.toString());
                                intent.putExtra("start_from", 1);
                                startActivityForResult(intent, 4096);
                                Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                                break;
                            }
                            case "video_ad":
                                // A logged-in user sees the ad at once. Otherwise it is shown from
                                // the login callback.
                                if (PluginRely.isLoginSuccess()) {
                                    showVideoUnlockAd();
                                    break;
                                }
                                AccountHelper.checkLogin(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        showVideoUnlockAd();
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            @Override
            public void onAutoBuyChanged(boolean autoBuy) {
                // Only switching auto-buy on is tracked.
                if (autoBuy) {
                    trackOrderButton("\u81ea\u52a8\u8d2d\u4e70\u4e0b\u4e00\u7ae0");
                }
            }
        };
        specialPageListener = new SpecialPageView.OnActionListener() {
            @Override
            public void onAction(SpecialPageView pageView, int action) {
                // The page is remembered before the network check, so it is updated even when the
                // action is rejected offline.
                selectedPageView = pageView;
                if (NetworkUtil.isNetworkUnavailable()) {
                    APP.showToast(R.string.no_net_tip);
                    return;
                }
                // Action 0 handles the current chapter and action 2 retries it. Other action
                // values only record the page.
                if (action == 0) {
                    handleChapterAction(getCurChapterIndex(), 0);
                }
                if (2 == action) {
                    handleChapterRetry(getCurChapterIndex());
                }
                // Actions 3 and 4 follow and unfollow the page's data. They apply only to a
                // SerialEpubBook that has a follow helper.
                if (3 == action) {
                    BaseBook currentBook = book;
                    if (currentBook instanceof SerialEpubBook
                            && ((SerialEpubBook) currentBook).getFollowHelper() != null) {
                        ((SerialEpubBook) book).getFollowHelper()
                                .setFollowed(selectedPageView.getPageData(), true);
                    }
                }
                if (4 == action) {
                    BaseBook currentBook = book;
                    if (currentBook instanceof SerialEpubBook
                            && ((SerialEpubBook) currentBook).getFollowHelper() != null) {
                        ((SerialEpubBook) book).getFollowHelper()
                                .setFollowed(selectedPageView.getPageData(), false);
                    }
                }
            }
        };
        readMode = 1;
        brightness = -1.0F;
        lastOrderChapter = -1;
        // The presenter is attached last, after every field and callback above has been assigned.
        setPresenter(new BookBrowserPresenter(this));
    }
}
