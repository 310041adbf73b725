package com.torbedor.iReader.bookshelf.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.LaunchStateManager;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.bean.ShelfBean;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfStatusBarHelper;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.guide.ShelfGuide;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.GuideDialogBase;
import com.torbedor.iReader.read.util.TaskStatusLayoutManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DeviceUtil2;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RequestResultHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.thirdplatform.push.PushManager2;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;

import order.TaskOrder;
import app.bookshelf.presenter.ShelfBannerPresenter;
import app.privilege.TtsFreeDurationManager;
import app.lifecycle.LoginTipProvider;
import shelfcontract.ShelfHost;
import app.signin.SignStateListener;
import java.util.ArrayList;

public class BaseFAVFragment extends BaseFragment<ShelfBannerPresenter> implements SignStateListener, LoginTipProvider, ITTSStatusListener {

    // =========================================================================
    // Constants / Keys
    // =========================================================================

    private static final String AD_ZONE_BOOKSHELF_BOOK =
            "BOOKSHELFBOOK";

    // =========================================================================
    // UI Components
    // =========================================================================

    protected ViewGridBookShelf gridBookShelf;
    private ShelfHost rootContainer;
    private ShelfTopSignBar topSignBar;
    private FolderViewPager folderPager;
    private OpenBookView openBookView;
    private ProgressDialogHelper progressDialog;
    protected AdapterRecyclerList recyclerAdapter;
    private SmartRefreshLayout refreshLayout;
    private TextView folderNameView;
    private TextView hintView;
    private TaskStatusLayoutManager taskStatusManager;
    private View bgView;
    protected WindowControl windowControl;
    FolderPagerAdapter folderPagerAdapter;
    protected BookshelfAdapter adapter;
    private LinearLayout bookContainer;
    private BookShelfFrameLayout bookshelfLayout;
    private TextView moveFolderView;
    private ShelfGuide guideHelper;

    // =========================================================================
    // Core Data Fields
    // =========================================================================

    private BookShelfBook downloadingBook;
    private ArrayList<String> folderNames;
    private ShelfItem bookItem;
    private String currentFolderName;
    private int pendingCursor;
    private int savedIndex;
    private int openFailCode;
    private boolean optionSelected;
    private String openFailMessage;
    private BookShelfBook selectedItem = null;
    private boolean playingCloseAnim = false;
    private boolean countApplied = false;
    private int animDuration = 0;

    // =========================================================================
    // Ad Fields
    // =========================================================================

    private AdProxy adProxy;
    IAdView bannerAdView;

    @Override
    protected IntentFilter getIntentFilter() {
        // One receiver covers all of these actions; handlerReceive must match each string exactly
        // as listed here.
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.todayReadTimeBroadCast",
                "com.torbedor.iReader.dj.signBroadCast",
                "dj.action.preference_sex_change",
                "dj.action.ad_strategy_change",
                "dj.action.ad.wall.destroy",
                "com.torbedor.iReader.dj.privilegeBroadCast",
                "com.torbedor.iReader.dj.unlockprivilegeBroadCast",
                "action_has_real_read");
    }

    // =========================================================================
    // Text Providers
    // =========================================================================

    protected String getNoneSelectedText() {
        return getResources().getString(R.string.shelf_selected_none_book);
    }

    // =========================================================================
    // Adapter / Data Loading
    // =========================================================================

    /**
     * Refresh list adapter, optionally rebuilding shelf data first.
     */
    protected void refreshAdapter(final boolean isLoadData) {
        // The grid view acts as the marker that the shelf UI has been built; before that there is
        // nothing to refresh.
        if (gridBookShelf == null) {
            return;
        }

        if (isGroupMode()) {
            if (isLoadData) {
                BookshelfSyncManager.getInstance().loadShelfData(isShelfEditable());
                // Unlike the idle branch, this call does not null-check recyclerAdapter, so a
                // synchronous reload assumes the group adapter already exists.
                recyclerAdapter.notifyDataSetChanged();
            } else if (isAsyncLoad()) {
                // loadShelfData runs off the main thread here, while notifyDataSetChanged must run
                // on the main thread, hence the post through getHandler.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        BookshelfSyncManager.getInstance().loadShelfData(isShelfEditable());
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            } else if (recyclerAdapter != null) {
                recyclerAdapter.notifyDataSetChanged();
            }
        } else {
            if (isLoadData) {
                BookshelfSyncManager.getInstance().loadShelfData(isShelfEditable());
                // As in group mode, this path assumes adapter is non-null, which only the last
                // branch checks.
                adapter.notifyDataSetChanged();
            } else if (isAsyncLoad()) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        BookshelfSyncManager.getInstance().loadShelfData(isShelfEditable());
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }.start();
            } else if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // =========================================================================
    // Message / Event Handling
    // =========================================================================

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 207:
                loadBookList();
                // The progress dialog is dismissed after the list reload is triggered, which with
                // async loading may be before the data arrives.
                progressDialog.dismissDialog();
                break;
            case 208:
                showDialog((String) msg.obj, null);
                break;
            case 11001:
            case 210002:
                // Continue-read is hidden only while the fragment is resumed, so messages arriving
                // in the background are ignored.
                if (mIsOnResume) {
                    hideContinueRead();
                }
                break;
            case 11002:
                if (mIsOnResume && ContinueReadHelper.canShow()) {
                    showColdOpenGuide(true);
                }
                break;
            case 25:
                handleSyncEvent();
                break;
            case 116:
                countApplied = false;
                // countApplied is cleared before applying the new count. Messages 10113 and 10114
                // later reapply pendingCursor only while countApplied stays false.
                onItemCountChanged(msg.obj instanceof Integer ? ((Integer) msg.obj).intValue() : 0);
                break;
            // The rate dialog consumes the message only if it should be shown for the timestamp in
            // msg.obj and was actually created; otherwise the superclass handles the message.
            case 455:
                if (GuideDialogBase.shouldShowRateDialog((Long) msg.obj)
                        && MineRely.showEvaluationDialog(false, "书架") != null) {
                    break;
                }
                return super.handleMessage(msg);
            case 8005:
            case 10010: {
                FrameLayout shelfLayout = bookshelfLayout;
                // The open folder view is reloaded only while it is on screen; the main list is
                // reloaded either way.
                if (shelfLayout != null && shelfLayout.isShown()) {
                    loadGroupBooks(currentFolderName, true);
                }
                loadBookList();
                break;
            }
            case 70100:
                refreshShelfHeader();
                break;
            case 102001:
                if (mPresenter.isViewAttached() && DeviceUtil2.isAvailable()) {
                    mPresenter.requestSignInfo();
                }
                break;
            case 910030:
                scrollToTop();
                break;
            // Added-to-shelf: the toast and reload are skipped when the added book is the one
            // currently selected.
            case 920006:
                if (selectedItem != null
                        && selectedItem.bookId == msg.arg1) {
                    break;
                }

                /* Popup message */
                if (!TaskOrder.isSilent(msg.arg1)) {
                    APP.showToast(getString(R.string.add_bookshelf_succ));
                }

                loadBookList();
                break;
            case 920024:
            case 124:
                BookshelfSyncManager.getInstance().reloadShelfData();
                refreshShelfView();
                break;
            case 920026:
            case 123: {
                // The && binds tighter than ||, so a silent order skips the toast whatever the
                // selection.
                if (selectedItem != null
                        && selectedItem.bookId == msg.arg1 || TaskOrder.isSilent(msg.arg1)) {
                    break;
                }

                /* Popup message */
                Bundle bookInfo = msg.getData();
                if (bookInfo != null) {
                    String bookName = bookInfo.getString("book_file_name");
                    // With no display name, the file path minus its extension is used in the toast
                    // instead. With no bundle at all, nothing is shown.
                    if (TextUtils.isEmpty(bookName)) {
                        bookName = bookInfo.getString("book_file_path");
                        bookName = FILE.getNameNoPostfix(bookName);
                        APP.showToast(bookName + getResources().getString(R.string.download_complete));
                    } else {
                        APP.showToast(bookName + getResources().getString(R.string.download_complete));
                    }
                }
                break;
            }
            case 1111113:
                SoftUpdateHelper.checkUpdate(this);
                break;
            case 1111115:
                processMessage(msg);
                break;
            case 120:
                // Clears the downloading marker when the named file matches, then still passes the
                // message on to the superclass.
                if (downloadingBook != null
                        && downloadingBook.filePath.contains(FILE.getNameNoPostfix((String) msg.obj))) {
                    downloadingBook = null;
                }
                return super.handleMessage(msg);
            case 121:
            case 920021:
                // Assumes the data bundle always holds a DOWNLOAD_INFO under "downloadInfo"; a
                // missing entry throws here.
                onBookDownloaded(((DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo")).filePathName,
                        false);
                break;
            case 122:
            case 920022:
                handleBookMessage(msg);
                break;
            case 201:// Clear bookshelf
                showDialog(APP.getString(R.string.tip_bookshelf_removeAll_book), null);
                break;
            case 202:
                // Close dialog & exit edit state
                changeShelfMode(ShelfMode.Normal, null, null);
                progressDialog.dismissDialog();
                break;
            case 203:
                checkOfficePluginAndOpen();
                break;
            case 204:
            case 3003:
                break;
            case 3002:
            case 3004:
            case 10110:
            case 10111:
            case 10112:
                loadBookList();
                break;
            case 10113:
                // Any pull-to-refresh still running is finished before reloading, so the spinner
                // stops even if the list did not change.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                loadBookList();
                // Applies a count buffered in pendingCursor only when no newer count message
                // already did so.
                if (!countApplied && pendingCursor > 0) {
                    onItemCountChanged(pendingCursor);
                }
                break;
            case 10114:
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                if (!countApplied && pendingCursor > 0) {
                    onItemCountChanged(pendingCursor);
                }
                break;
            case 920043:
                if (mPresenter.isViewAttached()) {
                    showManageView();
                }
                break;
            case 920044:
                if (mPresenter.isViewAttached()) {
                    showSearch(msg.getData() != null ? msg.getData().getString("searchName", "") : "");
                }
                break;
            case 920045:
                closeOpenAnim(true, false);
                break;
            default:
                return super.handleMessage(msg);
        }

        // Every case that breaks counts as handled; the cases that return use the superclass
        // result instead.
        return true;
    }

    @Override
    protected void handlerReceive(Context context, Intent intent) {
        // Broadcasts with no action are dropped before the string comparisons.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        if ("com.torbedor.iReader.dj.todayReadTimeBroadCast".equals(intent.getAction())) {
            LOG.D("readTimeHelper", "书架收到了阅读时长刷新消息");
            initBottomBar();
        } else if ("com.torbedor.iReader.dj.signBroadCast".equalsIgnoreCase(intent.getAction())) {
            mPresenter.requestSignInfo();
        } else if ("dj.action.ad_strategy_change".equalsIgnoreCase(intent.getAction())) {
            AdUtil.getAdStrategy(ProxyFactory.createProxy(AdProxy.class), "VIDEO");
        } else if ("dj.action.preference_sex_change".equalsIgnoreCase(intent.getAction())) {
            mPresenter.reloadSyncConfig();
            mPresenter.refreshShelfData();
        } else if ("dj.action.ad.wall.destroy".equalsIgnoreCase(intent.getAction())) {
            // Only react when the ad wall was left back to the shelf float
            String backType = intent.getStringExtra("backType");
            if (TextUtils.equals(backType, "shelf_float")) {
                showNewGuideDelayed();
            }
        } else if ("com.torbedor.iReader.dj.privilegeBroadCast".equals(intent.getAction())) {
            TtsFreeDurationManager.getInstance().tryUnlock();
        } else if ("com.torbedor.iReader.dj.unlockprivilegeBroadCast".equals(intent.getAction())) {
            TtsFreeDurationManager.getInstance().tryUnlock();
        } else if ("action_has_real_read".equals(intent.getAction())) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "开书成功，收到信息：关闭继续阅读");
            }

            hideContinueRead();
        }
    }

    // =========================================================================
    // Ads / Banner
    // =========================================================================

    public IAdView getAdView() {
        // Created lazily and cached. Requires adProxy to be set before the first call.
        if (bannerAdView == null) {
            bannerAdView = adProxy.getAdView(getActivity(), getHandler(), AD_ZONE_BOOKSHELF_BOOK);
        }

        return bannerAdView;
    }

    // =========================================================================
    // Folder / Pager Navigation Helpers
    // =========================================================================

    public void openFolder(String folderName) {
        // Re-queries folders from the database on every open, so the pager reflects renames and
        // deletions. A null name opens the first folder; this assumes at least one exists.
        bgView = bookshelfLayout.findViewById(R.id.view_bg);
        gridBookShelf.resetScroll();
        ViewGridBookShelf shelf = gridBookShelf;
        // -1 means no drag in progress; clearing it prevents a drag from the main grid carrying
        // into the folder pager.
        shelf.dragPosition = -1;
        shelf.clearDrag();
        ArrayList<String> list = DBAdapter.getInstance().queryShelfItemAllClass();
        folderNames = list;
        int index = 0;
        if (folderName == null) {
            currentFolderName = list.get(0);
        } else {
            currentFolderName = folderName;
            // If the name is not in the list, indexOf returns -1, which neither triggers the
            // direct bind below nor is a valid page.
            index = list.indexOf(folderName);
        }
        folderNameView.setText(currentFolderName);
        folderPager = (FolderViewPager) bookshelfLayout.findViewById(R.id.folder_view_pager);
        folderPager.attachFragment(this);
        if (folderPagerAdapter == null) {
            folderPagerAdapter = new FolderPagerAdapter(getActivity(), folderNames);
        } else {
            folderPagerAdapter.setFolders(folderNames);
        }
        folderPager.setAdapter(folderPagerAdapter);
        if (index == 0) {
            // Page 0 gets no selection callback, so bind it directly
            bindFolderView();
        }
        folderPager.setCurrentItem(index);
        // The listener is attached after setCurrentItem, so the initial selection does not fire
        // it; that is why page 0 is bound directly above.
        folderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                folderNameView.setText(folderNames.get(position));
                bindFolderView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    }

    // =========================================================================
    // Book List / Cursor
    // =========================================================================

    public void loadBookList() {
        changeCursor(false);
    }

    public ShelfBean getShelfBean() {
        return mPresenter.getShelfBean();
    }

    /**
     * Both steps run inside a catch-all, so a failure while recomputing select-all state or
     * refreshing the adapter is only logged and never reaches the message handler or broadcast
     * receiver that called it.
     */
    public void changeCursor(boolean isLoadData) {
        try {
            updateSelectAllState();
            refreshAdapter(isLoadData);
        } catch (Throwable e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    // =========================================================================
    // UI Helpers
    // =========================================================================

    protected ViewGridBookShelf createShelfView() {
        return new ViewGridBookShelf(getActivity());
    }

    protected int getBottomMargin() {
        int paddingBottom;

        ReadGoldTask task = ReadTaskManager.getInstance().getTaskByKey("reading_task");
        // The taller 124dp inset leaves room for the reading task or a visible task status view,
        // but only in the continue-read test group and while the award status is hidden; every
        // other case uses 80dp.
        if (ABTestUtil.isContinueReadBt1() && !TaskStatusLayoutManager.awardStatus.isShowing()) {
            if (null != task) {
                paddingBottom = Util.dipToPixel2(124);
            } else if (taskStatusManager != null && taskStatusManager.getStatusView() != null && taskStatusManager.getStatusView().getVisibility() == View.VISIBLE) {
                paddingBottom = Util.dipToPixel2(124);
            } else {
                paddingBottom = Util.dipToPixel2(80);
            }
        } else {
            paddingBottom = Util.dipToPixel2(80);
        }

        return paddingBottom;
    }

    // =========================================================================
    // Top Sign Bar
    // =========================================================================

    protected void bindTopSignBar() {
        if (topSignBar != null) {
            // Clicks on the sign bar are reported through sendWelfareClickTrack; before the bar
            // exists this does nothing.
            topSignBar.setOnSignClickListener(this::sendWelfareClickTrack);
        }
    }

    // =========================================================================
    // Lifecycle
    // =========================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        try {
            if (null != openBookView && openBookView.getVisibility() == View.VISIBLE) {
                openBookView.clearAnimation();
                openBookView.setVisibility(View.INVISIBLE);
            }
            boolean isOverStatus = true;
            if (data != null) {
                isOverStatus = data.getBooleanExtra("isOverStatus", true);
            }
            switch (requestCode) {
                // Return from the reader. BookSHUtil.returnReady is read once up front because
                // both branches below may set it to true, and the later onReturnFromBook decision
                // must use the value from before this result was handled.
                case 4: {
                    boolean returnReady = BookSHUtil.returnReady;
                    if (openBookView != null) {
                        // The close animation is played in the else branch only when animations
                        // are disabled in the general config or the opened item shows its cover;
                        // this first branch skips it and just restores the status bar.
                        if (!ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation
                                && (bookItem == null || !bookItem.showCover)) {
                            playingCloseAnim = false;
                            if (data != null) {
                                openFailCode = data.getIntExtra("OpenFailCode", 0);
                            } else {
                                openFailCode = 0;
                                openFailMessage = null;
                            }
                            ShelfStatusBarHelper.apply(getActivity(), isOverStatus);
                        } else {
                            if (data != null) {
                                openFailCode = data.getIntExtra("OpenFailCode", 0);
                                openFailMessage = data.getStringExtra("OpenFailMessage");
                            } else {
                                openFailCode = 0;
                                openFailMessage = null;
                            }
                            // The close animation also needs the main-tab layout, no multi-window
                            // mode, launch state 2 and a ready return. Otherwise the open-book
                            // view is reset at once and returnReady is set so the next return is
                            // treated as ready.
                            if (MainTabConfig.isEnabled() && !APP.isInMultiWindowMode
                                    && LaunchStateManager.getState() == 2 && returnReady) {
                                playingCloseAnim = true;
                                // 850 ms is the close animation length used in both case 4 and
                                // case 6.
                                animDuration = 850;
                                closeOpenAnim(true, isOverStatus);
                            } else {
                                if (MainTabConfig.isEnabled()) {
                                    ShelfStatusBarHelper.apply(getActivity(), isOverStatus);
                                }
                                resetOpenBookView();
                                BookSHUtil.returnReady = true;
                            }
                        }
                    } else {
                        ShelfStatusBarHelper.apply(getActivity(), isOverStatus);
                    }
                    // onReturnFromBook runs only if the return was already ready on entry;
                    // otherwise this return only arms the flag for the next one.
                    if (returnReady) {
                        onReturnFromBook();
                    } else {
                        BookSHUtil.returnReady = true;
                    }
                    scrollToReading();
                    scheduleReadTimeRefresh();
                    break;
                }
                case 6:
                    if (data != null) {
                        openFailCode = data.getIntExtra("OpenFailCode", 0);
                        openFailMessage = data.getStringExtra("OpenFailMessage");
                    } else {
                        openFailCode = 0;
                        openFailMessage = null;
                    }
                    scrollToReading();
                    // Case 6 plays the close animation without the main-tab and launch-state
                    // checks used in case 4, and also shows the drag panel.
                    if (ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation
                            && bookItem != null
                            && bookItem.showCover
                            && !APP.isInMultiWindowMode) {
                        playingCloseAnim = true;
                        animDuration = 850;
                        closeOpenAnim(false, false);
                        showBookDragPanel(null, null);
                    }
                    scheduleReadTimeRefresh();
                    ShelfStatusBarHelper.apply(getActivity(), isOverStatus);
                    break;
                case 16:
                    mPresenter.reloadSyncConfig();
                    mPresenter.refreshShelfData();
                    break;
                case 19:
                    scrollToReading();
                    break;
                case 8448:
                    PushManager2.getInstance().updateState(0);
                    break;
                case 8453:
                    RequestResultHelper.handleResult();
                    break;
                case 8464:
                    ShelfStatusBarHelper.apply(getActivity(), true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            playingCloseAnim = false;
        } finally {
            LaunchStateManager.setState(1);
        }
        // The superclass sees every result, even ones handled above or ones that threw.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that is not a ShelfHost leaves rootContainer null.
        if (activity instanceof ShelfHost) {
            rootContainer = (ShelfHost) activity;
        }

        // Assumes every hosting activity is an ActivityBase; any other activity fails with a
        // ClassCastException.
        windowControl = ((ActivityBase) activity).getWindowControl();
    }
}
