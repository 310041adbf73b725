package com.torbedor.iReader.bookshelf.ui;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import app.lifecycle.LifecycleListener;
import app.lifecycle.LoginTipProvider;
import app.lifecycle.ScrollStateListener;
import app.lifecycle.ShelfChangeListener;
import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.ad.help.VideoBookShelfMgr;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.item.SortInfo;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.manager.ShelfStatsReporter;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.util.TaskStatusLayoutManager;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.sign.ShelfTitleBar;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.helper.BookshelfMoreHelper;

import app.ixbebex.FeeDispatcher;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.eyecare.PermissionUtils;
import app.bookshelf.presenter.ShelfBannerPresenter;
import readtask.ReadTaskHelper;
import app.signin.SignStateListener;

public class BaseFAVFragment extends BaseFragment<ShelfBannerPresenter> implements SignStateListener, LoginTipProvider, ITTSStatusListener {
    private static final int SPACE_8DP = Util.dipToPixel2(APP.getAppContext(), 8);
    private static final int MSG_RECOVER_HEAD_RECOMMEND = 70100;

    private ViewShelfHeadParent shelfHeadParent;
    private ScrollStateListener mShelfListener;
    protected ViewGridBookShelf gridBookShelf;
    private BaseShelfTitleBar shelfTitleBar;
    private ShelfTopSignBar topSignBar;
    private FolderViewPager folderPager;
    private Bitmap blurBitmap;
    private OpenBookView openBookView;
    private BookshelfMoreHelper moreHelper;
    protected AdapterRecyclerList recyclerAdapter;
    ViewGroup container;
    private RecyclerViewBookSelf recyclerBookSelf;
    private SmartRefreshLayout refreshLayout;
    private TextView folderNameView;
    private TextView cancelText;
    private TaskStatusLayoutManager taskStatusManager;
    private ReadTaskHelper dataLoader;
    private View bottomBarView;
    protected BookshelfAdapter adapter;
    private SortInfo folderInfo;
    private String currentFolderName;
    private Point dragPoint;
    private FrameLayout adContainer;
    EditShelfBottomLayout editBottomLayout;
    private LinearLayout folderContentLayout;
    private int columnCount;
    private IAdView adWallFloatView;
    private LinearLayout emptyLayout;
    private RelativeLayout folderOnlyRoot;
    IAdView bannerAdView;
    private BookShelfFrameLayout shelfFrame;
    private BookShelfFrameLayout editFrame;
    private TextView hintView;

    private long animDuration = 250L;

    private BookShelfBook selectedItem = null; // 选中的书籍
    private boolean headRecommendShowing = false;

    private boolean editMode = false;
    private boolean menuPending = false;
    boolean isLoading = false;
    private int animDuration2 = 0;

    private ViewGridBookShelf.DrawCallback bookShelfCallback = new ViewGridBookShelf.DrawCallback() {

        @Override
        public void onDrawn() {
            gridBookShelf.setDrawCallback(null);
        }

    };

    private ShelfItemManager.CountChangeListener bookSortListener = new ShelfItemManager.CountChangeListener() {
        @Override
        public void onCountChanged(int size) {
            refreshCountState();
        }
    };

    private void initPopWindows() {
        if (!isShelfEditable()) {
            return;
        }
        shelfTitleBar = new ShelfTitleBar(getActivity());
        // The height passed here is columnCount, which is used as a pixel height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,
                columnCount);
        /**
         * adapt immersive status
         * */
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            // With a transparent status bar, the title bar grows by the status bar height so its
            // content sits below the status bar.
            shelfTitleBar.setPadding(shelfTitleBar.getPaddingLeft(),
                    shelfTitleBar.getPaddingTop() + Util.getStatusBarHeight(),
                    shelfTitleBar.getPaddingRight(),
                    shelfTitleBar.getPaddingBottom());
        }
        shelfTitleBar.setPadding(shelfTitleBar.getPaddingLeft(), shelfTitleBar.getPaddingTop(),
                shelfTitleBar.getPaddingRight(), shelfTitleBar.getPaddingBottom());
        shelfTitleBar.setItemClickListener(titleBarListener);

        adContainer.addView(shelfTitleBar, params);
    }

    private void hideTopSignBar() {
        if (topSignBar != null) {
            topSignBar.refresh();
        }
    }

    private void removeBookItem(BookShelfBook bs) {
        ShelfItemManager.getInstance().removeItem(bs);
    }

    private void updateCountText(int size) {
        if (cancelText != null) {
            // The button text switches to the selected count when at least one item is selected,
            // and to the none-selected text at zero or below.
            String strCancel = size > 0 ? getSelectedCountText(size) : getNoneSelectedText();
            cancelText.setText(strCancel);
        }
    }

    private void initTaskStatusLayout() {
        if (!isShelfEditable()) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,
                -2);
        // The task status strip is placed 80dp below the top of the header parent.
        params.topMargin = Util.dipToPixel2(80);
        LinearLayout taskStatusLayout = (LinearLayout) LayoutInflater.from(
                getContext()).inflate(R.layout.layout_top_task_status, null, false);
        taskStatusLayout.setLayoutParams(params);
        taskStatusManager = new TaskStatusLayoutManager(this, taskStatusLayout);
        taskStatusManager.bindView();
        taskStatusManager.setAwardNodeVisible(false);
        shelfHeadParent.addView(taskStatusLayout);
    }

    private void moveSelectedToGroup(int dockPosition) {
        initFolderOnlyView();
        applyTopMargin();
        String selectedBookClass = getCommonFolderType();
        String sql;
        if (TextUtils.isEmpty(selectedBookClass)) {
            // With no common folder (mixed sources or nothing selected) every folder row,
            // shelfItemType 2, is offered in shelf order.
            sql = "select * from shelfitem where shelfItemType == 2 order by shelfItemOrder";
        } else if (DBAdapter.isFolderTypeBookShelf(selectedBookClass)) {
            // The selected books come from a shelf-type folder, so the three built-in shelf
            // classes are left out of the target list and only user folders remain.
            sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '全部分类' and shelfItemClass != '全部图书' and shelfItemClass != '书架' order by shelfItemOrder";
        } else {
            // A single quote in the folder name is doubled so the name stays one SQL string
            // literal; without it a name like "Tom's" would end the literal early and break the
            // query.
            sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '"
                    + selectedBookClass.replace("'", "''") + "' order by shelfItemOrder"; // 选择书籍全部来自同一个文件夹，则移动到文件夹时文件夹列表需要去除本身
        }

        Cursor c = DBAdapter.getInstance().execRawQuery(sql);
        if (c == null) {
            return;
        }
        boolean showBookFiledMoveTo = true;
        ViewGridMoveToFolder moveToFolderView = (ViewGridMoveToFolder) folderOnlyRoot.findViewById(R.id.floder_only_grid_view);
        // When the selection comes from shelf-type folders, the move-to-shelf entry is hidden,
        // which matches the filtered query above.
        if (!TextUtils.isEmpty(selectedBookClass) && DBAdapter.isFolderTypeBookShelf(selectedBookClass)) {
            showBookFiledMoveTo = false;
        }
        FolderOnlyAdapter folderOnlyAdapter = new FolderOnlyAdapter(APP.getAppContext(), moveToFolderView, c, showBookFiledMoveTo);
        moveToFolderView.setAdapter(folderOnlyAdapter);

        // The edit frame is added to the activity content only once; later calls reuse the same
        // attached view.
        if (editFrame.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,
                    -1, Gravity.BOTTOM);
            getActivity().addContentView(editFrame, params);
        }
        moveToFolderView.setOnItemClickListener(itemClickListener2);
        int size = c.getCount();
        showEditBar(showBookFiledMoveTo, size);
    }

    /**
     * The order matters here. The selection count listener is unregistered and the selection
     * cleared before the list reloads, so that clearing does not update edit-bar text that has
     * already been removed.
     */
    final void exitEditMode(LifecycleListener listener) {
        editMode = false;
        setEditMode(false);
        setEditModeEnabled(true);
        ShelfItemManager.getInstance().unregisterCountListener(bookSortListener);
        if (editBottomLayout != null) {
            BookSHUtil.removeFromParent(editBottomLayout);
            editBottomLayout = null;
        }
        releaseFolderView();

        setShelfMode(ShelfMode.Normal);

        gridBookShelf.setEditEnabled(false);
        ShelfItemManager.getInstance().clear();
        loadBookList();

        if (listener != null) {
            listener.onShow();
        }
        refreshEditButtons();

    }

    private void initGridView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                -1, -1);
        layoutParams.topMargin = getBottomMargin();
        gridBookShelf = createShelfView();
        gridBookShelf.setLayoutParams(layoutParams);
        gridBookShelf.setCacheColorHint(0);
        gridBookShelf.setClipChildren(false);
        gridBookShelf.setClipToPadding(false);
        gridBookShelf.setColumnWidth(IreaderApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.bookshelf_gridview_item_with));
        gridBookShelf.setFadingEdgeLength(0);
        gridBookShelf.setHorizontalSpacing(IreaderApplication.getInstance().getResources()
                .getDimensionPixelOffset(R.dimen.bookshelf_gridview_item_horizontalSpacing));
        gridBookShelf.setSelector(R.color.transparent);
        gridBookShelf.setNumColumns(GridView.AUTO_FIT);
        gridBookShelf.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridBookShelf.setFastScrollEnabled(false);
        gridBookShelf.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        gridBookShelf.setFragment(this);
        gridBookShelf.setDrawCallback(bookShelfCallback);
        gridBookShelf.setItemClickListener(itemClickListener);
        gridBookShelf.setBookAnimator(dragStartListener);
        gridBookShelf.setScrollingCacheEnabled(false);
        gridBookShelf.setVerticalScrollBarEnabled(false);
        gridBookShelf.setHorizontalScrollBarEnabled(false);
        shelfHeadParent.attachShelfView(gridBookShelf);
        gridBookShelf.setHeadParent(shelfHeadParent);
        adapter = createShelfAdapter();
        gridBookShelf.setAdapter(adapter);
        gridBookShelf.setChangeListener(new ShelfChangeListener() {
            @Override
            public void onShelfChanged() {
                changeCursor(true);
            }
        });
        // In group mode the grid is not added to the header parent, so the recycler list shows
        // instead.
        if (!isGroupMode()) {
            shelfHeadParent.addView(gridBookShelf, layoutParams);
            BehaviorLogger.setGroupMode(isGroupMode());
        }


    }

    /**
     * Each cover load starts its own new thread, with no pool or cap.
     */
    private void loadCoverAsync(BookImageView view, String path, Runnable defaultRunnable) {
        Thread thread = new Thread(new CoverLoadRunnable(this, path, view, defaultRunnable));
        thread.start();
    }

    private void refreshShelfData() {
        if (!isShelfEditable()) {
            return;
        }
        // A running pull-to-refresh is only ended when no shelf download is in progress, so the
        // spinner keeps showing during a download.
        if (!ShelfRecordManager.getInstance().isDownloading()) {
            if (refreshLayout != null) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
            }
        }
        TTSEntryUtils.addStatusListener(this);
        loadFloatAd();

        if (shelfFrame != null) {
            if (shelfFrame.getVisibility() == View.VISIBLE) {
                loadGroupBooks(currentFolderName, true);
            }
        }
        menuPending = false;
        isLoading = false;
        clearPendingFlags();
        animDuration2 = 0;
        if (dataLoader != null) {
            dataLoader.refreshTask();
        }
        FeeDispatcher.getInstance().setOrderShown(false);

        ShelfStatsReporter.reportShelfShow(getActivity());

        if (shelfTitleBar != null && shelfTitleBar.getVisibility() != View.VISIBLE) {
            shelfTitleBar.setVisibility(View.VISIBLE);
        }

        BookshelfManager.getInstance().refresh();
        refreshShelfHeader();
        loadBannerAd();

        // 上报书架pv事件
        Map<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "bookshelf");
        map.put("page_name", "书架页");
        map.put("cli_res_type", "show");
        BEvent.showEvent(map, true, null);

        if (bannerAdView != null) {
            AdUtil.setLifecycle(bannerAdView, "lifecycle_on_resume");
        }
        if (recyclerAdapter != null) {
            AdUtil.setLifecycle(recyclerAdapter.getTopAdView(), "lifecycle_on_resume");
            AdUtil.setLifecycle(recyclerAdapter.getFifthAdView(), "lifecycle_on_resume");
        }

        updateShelfUi();
        refreshFolderState();
        showGuideContainer();
        reportFloatWindowExpose();
        onShelfShown();
        if (shouldPostRefresh()) {
            APP.sendEmptyMessage(102002);
        }
        // The phone-state permission request is delayed 2 seconds and skipped if the fragment is
        // no longer resumed by then.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsOnResume) {
                    requestPhoneStatePermission();
                }
            }
        }, 2000L);
        if (PermissionUtils.parentAnnounceView != null) {
            PermissionUtils.removeParentAnnounceView();
        }
        VideoBookShelfMgr.resetAndReportEntrance();
        showColdOpenGuide(false);
    }

    /**
     * Returns the one filePath shared by all selected books, or null as soon as two differ.
     * Shelf-type paths count as one group: a set made only of shelf-type paths returns the first
     * path seen, and mixing a shelf-type path with any other path returns null. An empty selection
     * also returns null.
     */
    private String getCommonFolderType() {
        String commonType = null;

        // The first book seeds commonType, and each later book is compared against that first
        // value, not against the book before it.
        for (BookShelfBook book : ShelfItemManager.getInstance().getItemMap().values()) {
            if (commonType == null) {
                commonType = book.filePath;
            } else if (DBAdapter.isFolderTypeBookShelf(commonType)) {
                if (!DBAdapter.isFolderTypeBookShelf(book.filePath)) {
                    return null;
                }
            } else if (DBAdapter.isFolderTypeBookShelf(book.filePath)) {
                return null;
            } else if (!commonType.equals(book.filePath)) {
                return null;
            }
        }

        return commonType;
    }

    private void checkHeadRecommendScroll() {
        int sy = shelfHeadParent.getScrollY();

        // Scroll amounts are in pixels, with SPACE_8DP being 8dp converted for the device. An
        // offset of -5px with SPACE_8DP = 24 snaps straight to 0. An offset of -60px moves back
        // 24px per message, every 10ms: -36, then -12, then it snaps to 0.
        if (sy < 0) { // 偏移在8dp以内直接复位，否则每次回滚8dp
            if (sy >= -SPACE_8DP) {
                shelfHeadParent.scrollTo(0, 0);
                headRecommendShowing = false;
                shelfHeadParent.setHeadRecommendShown(false);
                // This is recorded only when the header is fully back at 0, so the saved flag
                // matches the state on screen.
                SPHelper.getInstance().setBoolean("guideHeadRecommend", true);
            } else {
                shelfHeadParent.scrollBy(0, SPACE_8DP);
                // The recovery repeats itself through the handler until the offset falls within
                // SPACE_8DP. The handler for MSG_RECOVER_HEAD_RECOMMEND is expected to call this
                // method again.
                getHandler().sendEmptyMessageDelayed(MSG_RECOVER_HEAD_RECOMMEND, 10);
            }

        }
    }

    private void setPageVisible(boolean visible) {
        if (!isShelfEditable()) {
            return;
        }
        if (ABTestUtil.isContinueReadBt1()) {
            if (!TaskStatusLayoutManager.awardStatus.isFinished()) {
                if (taskStatusManager == null) {
                    if (visible) {
                        initTaskStatusLayout();
                        updateGridLayoutParams();
                    }
                } else {
                    taskStatusManager.initTaskTop(visible);
                    taskStatusManager.setAwardNodeVisible(false);
                    refreshAfterSync();
                }
            }
        }
        if (!ABTestUtil.isNewLayoutEnabled() || TaskStatusLayoutManager.awardStatus.isFinished()) {
            if (taskStatusManager == null) {
                return;
            } else {
                updateGridLayoutParams();
            }
        }
    }

    private void reportDeleteClick(int action) {
        try {
            JSONObject json = new JSONObject();
            json.put("window_name", "书架短剧删除");
            // Action code 11 is reported as confirm, and any other code as cancel. Tracking
            // failures are swallowed so they never affect the UI.
            json.put("button", action == 11 ? "确定" : "取消");
            SensorsDataHelper.trackWithPageCheck("click_Window", json);
        } catch (Exception e) {
        }
    }

    private void scrollToTop() {
        loadBookList();
        closeBookMenuPanel(true, null);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gridBookShelf.smoothScrollToPosition(0);
            }
        }, 300);
    }

    private void checkOfficePluginAndOpen() {
        // selectedItem is read here before the null check on the next condition, so a null
        // selectedItem throws at this line.
        if (selectedItem.bookType == 12 && !PluginManager.isInstall("pluginwebdiff_pdf")) {
            ShelfPushRouter.showPdfPluginDialog();
            return;
        }
        // Office formats need the office plugin installed before the book opens. If it is missing,
        // the dialog is shown and the book is not opened.
        if (selectedItem != null && FileItem.isOffice(selectedItem.bookType)
                && !PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
            ShelfPushRouter.showOfficePluginDialog();
            return;
        }
        openCurrentBook(true);
    }

    private void onTtsStateUpdate(final int is_play, final boolean flag) {
        if (adapter != null) {
            // TTS status callbacks can arrive off the main thread, so adapter and view updates are
            // posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dataLoader != null) {
                        dataLoader.release();
                        dataLoader = null;
                    }

                    BookshelfSyncManager.getInstance().setCurrentBookFlag(is_play, flag);
                    // Only one of the two adapters is refreshed: the grid adapter in normal mode,
                    // the recycler adapter in group mode. An open folder page is rebuilt as well
                    // so it shows the new playing flag.
                    if (!isGroupMode()) {
                        BaseAdapter shelfAdapter = adapter;
                        if (shelfAdapter != null) {
                            shelfAdapter.notifyDataSetChanged();
                        }

                        if (shelfFrame != null && shelfFrame.getVisibility() == View.VISIBLE) {
                            initFolderPager(currentFolderName);
                        }
                    } else {
                        RecyclerView.Adapter listAdapter = recyclerAdapter;
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    private void resetHeadRecommend() {
        refreshAdapter(false);
    }

    private void enterShelfPage() {

        ShelfItemManager.getInstance().registerCountListener(bookSortListener);
        // Any pending 920046 message is removed before a new one is sent, so only one is queued.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 0, 0);
        APP.sendEmptyMessage(102002);
        showEditTopBar();
        showBottomLayout();
        loadBookList();
        refreshOpenFolder();

    }

    private void deleteEmptyFolder(BookShelfBook bookShelfBook) {
        if (bookShelfBook != null) {
            DBAdapter.getInstance().deleteFolderIfIsEmpty(
                    bookShelfBook.filePath);
            loadBookList();
            ViewTreeObserver vto = gridBookShelf.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // This runs once: the listener removes itself on the first pre-draw after the
                    // reload, then clears the drag flag and reports state 2.
                    vto.removeOnPreDrawListener(this);

                    gridBookShelf.dragging = false;
                    if (mShelfListener != null) {
                        mShelfListener.onStateChanged(2);
                    }
                    return true;
                }
            });
        }
    }

    private void dropItemToFolder(BookShelfBook bookShelfBook,
                                  BookDragView dragView) {
        if (bookShelfBook != null) {

            if (dragView != null) {
                // updateShelftype is given the book's lastReadTime as its key, together with type
                // 4, before the dragged view is added.
                DBAdapter.getInstance().updateShelftype(
                        bookShelfBook.lastReadTime, 4);
                gridBookShelf.addDraggedBook(bookShelfBook, dragView);
                // Marking the drag view as dropped comes after addDraggedBook.
                dragView.dropped = true;
            }
        }
    }

    private void showCloudView() {
        if (isCloudPopShowing()) {
            return;
        }
        if (headRecommendShowing) {
            return;
        }
        BehaviorTracker.trackEvent("add", "", "", "", "", "");
        onMenuOpened();
    }

    private void selectBookOrFolder(BookImageView bookImageView) {
        if (bookImageView != null) {
            if (bookImageView.isEditMode) {
                CopyOnWriteArrayList<BookShelfBook> bookShelfBooks = BookshelfSyncManager.getInstance().getFolderBooks(bookImageView.folderName);
                // A null folder list counts as empty, so no folder books are selected.
                int size = bookShelfBooks == null ? 0 : bookShelfBooks.size();
                for (int i = 0; i < size; i++) {
                    BookShelfBook book = bookShelfBooks.get(i);
                    if (book != null) {
                        ShelfItemManager.getInstance().selectItem(book);
                    }
                }
                SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "选择文件夹");
            } else {
                BookShelfBook book = bookImageView.getBook(0);
                if (book != null) {
                    ShelfItemManager.getInstance().selectItem(book);
                    SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "选择书籍");
                }
            }
        }
    }

    private void reportBookClick(BookEvent event) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "book");
            jsonObject.put("item_id", event.getItemId());
            jsonObject.put("content_number", event.getPosNumber());
            jsonObject.put("content_style", event.getContentStyle());
            jsonObject.put("position", event.getShowLocation());
            jsonObject.put("book_source", event.getBookSource());
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {
        }

    }

    private void setEditModeEnabled(boolean enabled) {
        if (refreshLayout != null) {
            // Any refresh still running is finished before pull-to-refresh is disabled, so the
            // spinner is not left stuck while edit mode is on.
            if (!enabled && refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
            }
            refreshLayout.setEnableRefresh(enabled);
        }
    }

    private void relayoutShelf() {
        if (folderContentLayout != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,
                    -2, Gravity.BOTTOM);
            params.topMargin = columnCount;
            folderContentLayout.setLayoutParams(params);
        }
    }

    private void handleSortMessage(Message msg) {
        folderInfo = (SortInfo) msg.obj;
        ensureOpenBookView();
        // A folder-open point is only worked out for non-time sort with sortType 1 and an enabled
        // SortInfo, and only when the grid has children to measure.
        if (!BookSHUtil.isTimeSort() && folderInfo.sortType == 1 &&
                folderInfo.enabled && gridBookShelf != null && gridBookShelf.getChildCount() > 0) {
            dragPoint = new Point();
            boolean b = false;

            for (int i = 0; i < gridBookShelf.getChildCount(); i++) {
                View v = gridBookShelf.getChildAt(i);
                // Child i is skipped when shouldShowVideoBook reports a video book slot at that
                // index, so only book covers are matched.
                if (BookSHUtil.shouldShowVideoBook(i)) {
                    continue;
                }
                BookImageView item = null;
                if (BookSHUtil.isValidShelfType(i)) {
                    // Ad views can sit among the grid children and are not BookImageView, so they
                    // are skipped before the cast.
                    if (v instanceof IAdView) {
                        continue;
                    }
                    item = (BookImageView) v;
                } else {
                    item = (BookImageView) v;
                }
                ArrayList<BookShelfBook> bookList = item.bookList;
                if (bookList != null && bookList.get(0) != null) {
                    // Without a source id, nothing can match; if no cell matches, the position
                    // falls back to the off-screen logic below, which passes that null id to
                    // compareOrderByBookId.
                    if (folderInfo.sourceBookId == null)
                        continue;
                    // The source book's cover is matched by the UUID of the first book in each
                    // cell. If several cells match, the last match's location wins.
                    if (folderInfo.sourceBookId.equals(item.bookList.get(0).getUuid())) {
                        int[] location = getCoverLocation(item);
                        dragPoint.x = location[0];
                        dragPoint.y = location[1];
                        openBookView.setFirstPoint(dragPoint);
                        b = true;
                    }
                }
            }
            // If the source book is not on screen, it is placed just below the bottom of the
            // display when compareOrderByBookId returns the source id, and otherwise just above
            // the top, centred horizontally. For example, with DisplayWidth 1080 and bookWidth
            // 300, x is (1080 - 300) / 2 = 390.
            if (!b) {
                View firstItem = getFirstShelfItem();
                if (firstItem != null && firstItem instanceof BookImageView) {
                    String compareFromId = DBAdapter.getInstance().compareOrderByBookId(
                            folderInfo.sourceBookId, ((BookImageView) getFirstShelfItem()).bookList.get(0).getUuid());
                    if (!TextUtils.isEmpty(compareFromId)) {
                        if (compareFromId.equals(folderInfo.sourceBookId)) {
                            dragPoint.y = DeviceInfor.DisplayHeight() + BookImageView.measuredHeight;
                        } else {
                            dragPoint.y = -BookImageView.measuredHeight;
                        }
                        dragPoint.x = (DeviceInfor.DisplayWidth() - BookImageView.bookWidth) / 2;
                        openBookView.setFirstPoint(dragPoint);
                    }
                }
            }
        }
    }

    private void scrollListToTop(long time) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main grid and list only scroll to the top under time sort. An open folder
                // grid always scrolls to the top.
                if (BookSHUtil.isTimeSort()) {
                    gridBookShelf.smoothScrollToPosition(0);
                    recyclerBookSelf.smoothScrollToPosition(0);
                }
                GridView viewGridFolder = getCurrentFolder();
                if (viewGridFolder != null) {
                    viewGridFolder.smoothScrollToPosition(0);
                }
            }
        }, time);
    }

    private void refreshFolder(String group) {
        loadGroupBooks(group, false);
    }

    private void hideAdView() {
        if (adWallFloatView != null && ((View) adWallFloatView).getVisibility() == View.VISIBLE) {
            ((View) adWallFloatView).setVisibility(View.INVISIBLE);
        }
        showGuideContainer();
    }

    private void openFolderView(BookImageView bookImageView) {
        if (bookImageView == null) {
            return;
        }

        // The folder view is built once and bound to its listeners. After that, only its layout is
        // updated before the pager is loaded.
        if (shelfFrame == null) {
            createFolderView();
            bindFolderNameListeners();
        } else {
            relayoutShelf();
        }

        initFolderPager(bookImageView.getItemKey());
        animateFolderIn();
    }

    private void updateGridLayoutParams() {
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                -1, -1);
        layoutParams2.topMargin = getBottomMargin();
        gridBookShelf.setLayoutParams(layoutParams2);
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(
                -1, -1);
        layoutParams3.topMargin = getBottomMargin();
        recyclerBookSelf.setLayoutParams(layoutParams3);
    }
}
