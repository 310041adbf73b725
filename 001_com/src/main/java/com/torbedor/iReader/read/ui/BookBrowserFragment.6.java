package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ReadBookDbImpl;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.task.AddBookShelfTaskReporter;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.net.HttpChannel;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.idea.ServerIdeaDao;
import app.idea.ServerIdeaNumDao;
import app.ads.ChapterAdCache;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
		GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    public float brightness;
    private boolean hasSurfaceSize;
    private boolean adEnabled;

    private ReadDurationHandler readDurationHandler;

    public static boolean configChanged;
    public BookView bookView;
    private BookHighLight highLight;

    private BookEndView bookEndView2;
    boolean hasAddedToShelf = false;// 是否加入书架
    private ReadDurationTracker readTimer;
	private NightShadowBookBrowserFrameLayout nightShadowLayout;
    private FrameLayout rootLayout;
    private Searcher searcher;
    private FrameLayout mAdContainer;
    private IAdView bottomAdView;
    private FrameLayout bottomLayout;// 用于设置bottomMargin
    private SparseArray<WeakReference<IOrderView>> viewCache;// 付费页面缓存
    private AlertDialog alertDialog;// 弹窗
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;// 配置修改器
    private boolean isPreTTSReadFlag;
    private boolean isPreActiveFlag;

    private int surfaceWidth = -1;
    private int chapterIndex2;
    private int surfaceHeight = -1;
    private int currentPageIndex;
    private int readEndStatus = -1; // 书结束广告状态管理量

    public static String adReadEndLogTag = "ad_read_end_view_main";

    private String bookFormat;
    String bookId;
    private MotionEvent lastMotionEvent = null;
    public BaseBook book;


	private void releaseBookData() {
		// 未加入书架的书，退出时清除本地数据
		if (!hasAddedToShelf && isValidValue(getBookKey())) {
			BookItem bookItem = book == null ? null : book.getBookItem();
			BaseBook.deleteBookAsync(bookItem, true);
			if (bookItem != null) {
				ServerIdeaDao.getInstance().delete(bookItem.mBookID);
				ServerIdeaNumDao.getInstance().delete(bookItem.mBookID);
			}
		}
		// The fee order cache is static and is cleared on every exit, whether or not the book is
		// on the shelf.
		if (BookBrowserPresenter.FEE_ORDER_CACHE != null) {
			BookBrowserPresenter.FEE_ORDER_CACHE.clear();
		}

		// New books always report the shelf task. The join event with false is sent only when the
		// book was not added.
		if (book != null && book.isNewBook()) {
			AddBookShelfTaskReporter.reportAddBookShelfTask();
			if (!hasAddedToShelf) {
				SensorsDataHelper.trackJoinBookshelf(getBookKey(), false, null);
			}
		}
		// This runs last, after the book data and caches have been handled.
		exitReader();
	}

    /**
     * 获取ReadOrderView
     * 按adDataSourceType复用缓存的ReadOrderView，横竖屏方向改变时重新生成
     */
    private ReadOrderView getReadOrderView(final JNIAdItem item, ReadOrder payH5Info) {
        ReadOrderView view = null;
        // The cache is keyed by adDataSourceType, and an entry of another view type is ignored so
        // a new view is created.
        View cacheView = getCachedView(item.adDataSourceType);
        if (cacheView != null) {
            if (cacheView instanceof ReadOrderView) {
                view = (ReadOrderView) cacheView;
            }
        }
        int modeCurrent = getReadOrderViewType();
        if (view == null) {
            view = createReadOrderView(modeCurrent);
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取orderView: 新建view： " + item.adDataSourceType + "--当前章节是：" + chapterIndex2);
            }
        } else {
            // A view built for another orientation mode is dropped from the cache rather than
            // reused.
            if (view.getMode() != modeCurrent) {
                // 注意，这里如果发生了横竖屏改变的话，不应该复用缓存的view
                viewCache.remove(item.adDataSourceType);
                view = createReadOrderView(modeCurrent);
                if (PluginRely.isDebuggable()) {
                    LOG.D("GZGZ_FEE", "获取orderView: 方向变化 新建view ： " + item.adDataSourceType + "--当前章节是：" + chapterIndex2);
                }
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.D("GZGZ_FEE", "获取orderView: 复用view ： " + item.adDataSourceType + "--当前章节是：" + chapterIndex2);
                }
            }
        }
        // 更新数据
        view.bindOrder(payH5Info);
        // Cached views for other chapters are rebound but not reported. Exposure is counted only
        // when adDataSourceType matches the current chapter index.
        if (chapterIndex2 == item.adDataSourceType) {
            view.onExpose(getBookIdInt(), chapterIndex2);
        }
        view.updateTheme(getThemeColorTag(configChanger.getRenderConfig().getBgColor(),
                configChanger.getRenderConfig().isUseBgImgPath2(),
                configChanger.getRenderConfig().getBgImgPath()));
        // 从父视图移除
        ViewParent parentView = view.getParent();
        if (parentView != null) {
            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).removeView(view);
            }
        }

        return view;
    }

    private void initBookView() {
        bookView = rootLayout.findViewById(R.id.bookview);
        // The core is created once and reused on later calls. Its handler reads
        // readDurationHandler each time it is asked, so replacing that field affects later
        // callbacks.
        if (layoutCore == null) {
            layoutCore = new LayoutCore(new JNIHandler() {
                @Override
                public Handler getHandler() {
                    return readDurationHandler;
                }
            });
            layoutCore.setEventCallback(this);
            layoutCore.setTokenLoader(this);
            layoutCore.enableDeJian();
            MainView mainView = createMainView(layoutCore);
            if (mainView != null) {
                bookView.addView(mainView);
            }
            applyConfigToCore(layoutCore);
        }
        // This is set on every call, including when the core is reused.
        layoutCore.setFineBook(book.isFineBook());
        if (searcher == null) {
            searcher = new Searcher(layoutCore);
            setSearchListener();
        }
        // 是否使用系统字体
        if (book.isFineBook()) {
            layoutCore.setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        } else {
            layoutCore.setIsMainTextUseSystemFont(true);
        }
        bookView.setDrawCallback(null);
        bookView.setSurfaceEvent(new BookView.SurfaceEvent() {

            @Override
            public void onSurfaceCreated() {
                layoutCore.onSurfaceCreate();
            }

            @Override
            public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Highlight mode is exited on every surface change, including sizes that are then
                // ignored.
                exitHighlightMode(false);
                // Zero sizes and repeats of the current size are ignored. Because surfaceWidth and
                // surfaceHeight start at -1, the first positive size always gets through.
                if (width <= 0 || height <= 0 || (surfaceWidth == width && surfaceHeight == height)) {
                    return;
                }
                surfaceWidth = width;
                surfaceHeight = height;
                applyConfigToCore(layoutCore);
                updateSystemBar();
                updateFullscreenBackground();
                layoutCore.onSurfaceChange(width, height);
                configChanged = false;
                // This becomes true only after the first valid size has been applied.
                hasSurfaceSize = true;
            }

            @Override
            public void onSurfaceDestroyed() {
            }
        });

        // 书籍纹理渲染
        if (!bookView.hasRenderer()) {
            bookView.setRenderer(new GLSurfaceView.Renderer() {

                @Override
                public void onDrawFrame(GL10 gl) {
                    // configChanged is static and is cleared only after the config has been
                    // reapplied and the core resized. A change flagged from elsewhere therefore
                    // takes effect on the next frame, before that frame is drawn.
                    if (layoutCore != null && configChanged) {
                        applyConfigToCore(layoutCore);
                        layoutCore.onSurfaceChange(surfaceWidth, surfaceHeight);
                        configChanged = false;
                    }
                    layoutCore.onSurfaceDrawFrame();
                    bookView.onFrameDrawn();
                }


                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    // This is the same guard as the SurfaceEvent callback. Whichever callback sees
                    // a new size first applies it, and the other then finds the sizes equal and
                    // skips it.
                    if (width > 0 && height > 0 && (surfaceWidth != width || surfaceHeight != height)) {
                        surfaceWidth = width;
                        surfaceHeight = height;
                        applyConfigToCore(layoutCore);
                        updateFullscreenBackground();
                        layoutCore.onSurfaceChange(width, height);
                        configChanged = false;
                        hasSurfaceSize = true;
                    }
                }


                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    layoutCore.onSurfaceCreate();
                }
            });
        }
    }

    final boolean isBookFinished() {
        // Missing book data, fine books, an over status of 1 and a book ID of 0 all count as
        // finished.
        return book == null || book.getBookItem() == null || book.isFineBook() ||
                book.getBookItem().mBookOverStatus == 1 || book.getBookItem().mBookID == 0;
    }


    private final void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    /**
     * v3_finish_reading 埋点
     */
    private void trackFinishReading() {
        try {
            JSONObject jsonObject = new JSONObject();
            putMainProgressInfo(jsonObject);
            jsonObject.put("added_to_bookstore", isAddedToBookstore());
            jsonObject.put("main_status", isBookFinished() ? "已完结" : "连载中");
            MineRely.sensorsTrack("v3_finish_reading", jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * 展示正文间广告
     */
    private void showReadPageAd(IAdView view, int id, boolean replaceCurtPage, int viewId) {
        Bundle bundle = getDefaultAdBundle();
        bundle.putInt("param_jni_ad_item_id", id);
        bundle.putInt("param_jni_ad_item_show_view_id", viewId);
        bundle.putBoolean("is_insert_ad_item_in_curt_page", replaceCurtPage);
        AdUtil.showReadPageAd(view, bundle);
    }

    /**
     * 弹出语音朗读引导
     */
    private void showReadAloudGuide() {
        if (bookEndView2 == null) {
            bookEndView2 = new BookEndView(getActivity());
            bookEndView2.setCallback(new BookEndCallback() {

                @Override
                public void onClose() {
                    // Repeated taps within the quick-click window are dropped.
                    if (Util.inQuickClick()) {
                        return;
                    }
                    if (isShowing()) {
                        Util.removeView(bookEndView2);
                        // Clearing the field makes the next call build a fresh view with its own
                        // callback.
                        bookEndView2 = null;
                        SensorsDataHelper.trackPageButton("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", "开启语音朗读", "TTS使用引导2");
                    }
                }
            });
        }
        // The view is detached first so that adding it again does not fail when it is still
        // attached.
        if (nightShadowLayout!=null){
            Util.removeView(bookEndView2);
            bookEndView2.show();
            nightShadowLayout.addView(bookEndView2);
            SensorsDataHelper.trackPageButton("get_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", null, "TTS使用引导1");
        }
    }

    /**
     * 请求服务端指令
     */
    private void requestApiCommand(String url, int acIndex, boolean saveAutoOrder) {
        HttpChannel h = new HttpChannel();
        // Cancelling the progress dialog cancels the request.
        APP.showProgressDialog("加载中...", new APP.ProgressCancelListener() {
            @Override
            public void onCancel(Object dialog) {
                h.cancel();
            }
        });
        h.setOnHttpEventListener(new OrderQueryListener(this, saveAutoOrder, acIndex));
        HttpChannel ht = h;
        ht.getUrlString(URL.appendURLParam(url));
    }

    /**
     * 处理指令
     *
     * @return 不需要其他的命令处理了
     */
    private boolean handleCommand(String command, int acIndex) {
        // 关闭自动订阅
        if (command.equals("auto_buy_check_on")) {
            // The key is bookId followed by the text of acIndex: bookId "123" and acIndex 4 give
            // "1234". True is returned even when no order is cached.
            String key = bookId + acIndex;
            ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
            if (readOrder != null && readOrder.mFeePreInfo != null) {
                readOrder.mFeePreInfo.mAutoBuySwitch = false;
                refreshFeeHtml(acIndex);
            }
            return true;
        }
        // 打开自动订阅
        if (command.equals("auto_buy_check_off")) {
            // This is the same key as above. The switch is turned back on only if an order with
            // fee info is cached.
            String key = bookId + acIndex;
            ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
            if (readOrder != null && readOrder.mFeePreInfo != null) {
                readOrder.mFeePreInfo.mAutoBuySwitch = true;
                refreshFeeHtml(acIndex);
            }
            return true;
        }

        if (command.startsWith("api_command")) {
            String[] commands = command.split("@@");
            // An api_command without a URL after "@@" falls through to the final return false.
            if (commands.length > 1 && !TextUtils.isEmpty(commands[1])) {
                requestApiCommand(commands[1], acIndex, false);
                return true;
            }
        } else if (command.startsWith("api_pop")) {
            // Returning false leaves api_pop to the caller's own handling.
            return false;
        } else if (command.startsWith("half_h5")) {
            String[] commands = command.split("@@");
            if (commands.length > 1 && !TextUtils.isEmpty(commands[1])) {
                String feeUrl = commands[1];
                int i = 0;
                try {
                    // If bookId is not numeric, i stays 0 and the auto-order check runs with 0.
                    i = Integer.parseInt(bookId);
                } catch (Exception e) {
                    LOG.e(e);
                }

                String key = bookId + acIndex;
                ReadOrder readOrder = BookBrowserPresenter.FEE_ORDER_CACHE.get(key);
                // save_assets=1 is appended when the book is set to auto-order, or when the cached
                // order has its auto-buy switch on. The "&" assumes feeUrl already carries a query
                // string.
                if (SubscribeManager.isAutoOrder(i)) {
                    feeUrl = feeUrl + "&save_assets=1";
                } else {
                    if (readOrder != null && readOrder.mFeePreInfo != null) {
                        if (readOrder.mFeePreInfo.mAutoBuySwitch) {
                            feeUrl = feeUrl + "&save_assets=1";
                        }
                    }
                }

                Intent intent = new Intent(getActivity(), ActivityFee.class);
                intent.putExtra("FullScreen", false);
                intent.putExtra("feeUrl", feeUrl);
                intent.putExtra("start_from", 1);
                startActivityForResult(intent, 0x1000);

                Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
            }

            // True is returned even when no URL followed "@@", so the command counts as handled
            // either way.
            return true;
        } else if (command.startsWith("full_h5")) {
            String[] commands = command.split("@@");
            if (commands.length > 1 && !TextUtils.isEmpty(commands[1])) {
                PageRouter.startPageInternal(true, getActivity(), commands[1], null,
                        -1, true);
            }
            return true;
        } else if (command.startsWith("video_ad")) {
            // The reward video needs a valid user with a usable token. Otherwise it plays after
            // login succeeds.
            if (Account.getInstance().isUserValid() && Account.getInstance().isTokenAvailable()) {
                showRewardVideo();
            } else {
                AccountHelper.loginThenRun(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        showRewardVideo();
                    }
                });
            }
            return true;
        } else if (command.startsWith("get_mb")) {
            String[] commands = command.split("@@");
            if (commands.length > 1 && !TextUtils.isEmpty(commands[1])) {
                if (PluginRely.isLoginSuccess()) {
                    gotoChapter(acIndex, commands[1]);
                } else {
                    AccountHelper.loginThenRun(getActivity(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    gotoChapter(acIndex, commands[1]);
                                }
                            });
                }
            }
            // The click is tracked even when the URL part is missing.
            SensorsDataHelper.trackItemIdType("reading_page_mobao_click", getBookIdString(), "book");
            return true;
        }

        return false;
    }

    private Bundle getDefaultAdBundle() {
        // Every position argument gets -100 when no page context is known.
        return buildReadPageAdBundle(-100, -100, -100, -100, -100);
    }

    /**
     * 埋点
     *
     * @param button 按钮名称
     */
    private void trackWindowClick(String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "window");
            jsonObject.put("position", "加入书架拦截弹窗");
            jsonObject.put("button", button);
            jsonObject.put("item_id", getBookIdInt());
            jsonObject.put("chapters_id", getCurrentChapterIndex());
            MineRely.sensorsTrack("click_Window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	private final void saveReadState(){
		if (book != null) {
			book.setCore(layoutCore);
			// Listeners are set up here only when the book is already open.
			if (!book.isBookOpened()) {
				book.openBookIfClosed();
			}
			else {
				initTouchListener();
				initVolumeKeyListener();
			}

		}

		// This binds the patch callback to the same core that was just set on the book.
		if (book instanceof ReadBookDbImpl && (((ReadBookDbImpl)book).getPatchCallback() != null)){
			((ReadBookDbImpl)book).getPatchCallback().bindCore(layoutCore);
		}
	}

    final void trackItemClick(String position, String item_name) {
        try {
            JSONObject jsonObject = new JSONObject();
            putMainProgressInfo(jsonObject);
            jsonObject.put("position", position);
            jsonObject.put("item_id", getBookIdString());
            jsonObject.put("item_type", "button");
            jsonObject.put("item_name", item_name);
            MineRely.sensorsTrack("v3_click_Item", jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * 展示书结束广告
     */
    private void showReadEndAd() {
        if (PluginRely.isDebuggable()) {
            StringBuilder sb = new StringBuilder();
            sb.append("showAdReadEnd");
            sb.append(",statusAdReadEnd:").append(readEndStatus);
            sb.append(",currentPageIndex:").append(currentPageIndex);
            if (readEndStatus == 1) {
                sb.append(",已经展示无需处理:");
            } else if (readEndStatus == -1) {
                sb.append(",初始化状态设置显示:");
            } else {
                if (currentPageIndex == 0) {
                    sb.append(",隐藏状态并且是章首设置显示:");
                } else {
                    sb.append(",隐藏状态不是是章首不做修改:");
                }
            }
            LOG.I(adReadEndLogTag, sb.toString());
        }
        // 已展示时不处理；初始状态或隐藏状态下处于章首时展示
        boolean allowShow = readEndStatus != 1
                && (readEndStatus == -1 || currentPageIndex == 0);
        if (!allowShow) {
            return;
        }
        // 底部距离变更
        if (bottomLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
            if (params != null) {
                params.bottomMargin = (int) getResources().getDimension(R.dimen.read_end_ad_height);
            }
            bottomLayout.setLayoutParams(params);
            // The helper gets the same margin that was applied to bottomLayout.
            getHelper().updateBottomMargin(params.bottomMargin);
        }
        mAdContainer.setVisibility(View.VISIBLE);
        if (bottomAdView != null) {
            // This runs before readEndStatus is set to 1, so the ad view receives the old status
            // and the new one.
            AdUtil.readEndShowStatusChange(bottomAdView, readEndStatus, 1);
        }
        readEndStatus = 1;
    }

    /**
     * 展示在线转码朗读
     */
    private void showTtsOnlineTips() {
        ActivityBase activityBase = (ActivityBase) getActivity();
        // Nothing is shown once the activity is gone or finishing.
        if (activityBase == null || activityBase.isFinishing()) {
            return;
        }
        activityBase.getAlertDialogController().showDialog(activityBase,
                APP.getString(R.string.tts_online_tips), APP.getString(R.string.ask_tital),
                "", "", APP.getString(R.string.dialog_i_know), true, false
        );
        // The flag is set after the dialog is requested.
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    private boolean isPageTurnEnabled() {
        // Turning is allowed only at the book start, when not auto-scrolling, with effect mode
        // other than 3 and screen direction 0.
        return isAtBookStart() &&
        		!layoutCore.mIsAutoScrolling &&
                ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 &&
                ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0;
    }


    private Bundle buildReadPageAdBundle(int readChapterId, int readPagePosition, int readChapterCount, int readOnlineOffset, int lastReadChapterId) {
        boolean isMoboGuide = isGuideShowing();
        boolean isLocalOpenMobaoShow = isCurrentBookLocked();
        boolean isPrivilegeUser = isPrivileged();
        boolean isBookEnd = isAtBookEnd();
        String sBookId = getBookKey();
        String sBookName = getBookName();
        boolean isAutoScrolling = layoutCore.mIsAutoScrolling;
        boolean mIsUseVolumeFlip = ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
        long sessionTotalReadTime = readTimer.getSessionTodayDuration();
        long curBookReadTime = readTimer.getCurBookTodayDuration();
        // The chapter lookups below use readChapterId + 1. With the -100 defaults from
        // getDefaultAdBundle, they query chapter -99.
        boolean isNotAdChapter = ChapterAdCache.getInstance().isNoAdChapter(readChapterId + 1);
        boolean feeEnable = mPresenter.isLockedOrder(getBookIdString(), readChapterId + 1);
        Long taskTime = ReadTaskManager.getInstance().getTaskTime(getBookIdInt());
        float ratio = mPresenter.getChapterRatio(readChapterId + 1);
        boolean isShowChapterEndAd = isFeeLocked();

        return AdUtil.getReadPageAdBundle(isLocalOpenMobaoShow, isPrivilegeUser, isBookEnd,
                sBookId, sBookName, readChapterId, readPagePosition, readChapterCount, readOnlineOffset, lastReadChapterId,
                isAutoScrolling, mIsUseVolumeFlip, isMoboGuide, sessionTotalReadTime, curBookReadTime,
                isNotAdChapter, adEnabled, feeEnable, taskTime, brightness, ratio, isShowChapterEndAd, isCurrentBookInTts(), isBookFinishing(), isTtsPageHidden());
    }
}
