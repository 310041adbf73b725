package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.header.MaterialHeader;
import com.zalmevel.BitmapFactoryReplace;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.ad.help.VideoBookShelfMgr;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.history.ui.SpaceItemDecoration;
import com.torbedor.iReader.read.util.TaskStatusLayoutManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.ImageFetchInfo;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.widget.ImageBlur;

import dialog.GlobalDialogManager;
import app.gold.ContinueReadCoinManager;
import app.lifecycle.FrameTouchListener;
import app.lifecycle.LoginTipProvider;
import lifecycle.RootViewProvider;
import app.bookshelf.presenter.ShelfBannerPresenter;
import app.signin.SignStateListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 书架首页
 */
public class BaseFAVFragment extends BaseFragment<ShelfBannerPresenter> implements SignStateListener, LoginTipProvider, ITTSStatusListener {
    public ShelfMode shelfMode = ShelfMode.Normal;
    protected ViewGridBookShelf gridBookShelf;
    protected AdapterRecyclerList recyclerAdapter;
    IAdView bannerAdView;
    private BookShelfFrameLayout shelfFrame;
    private LinearLayout folderContentLayout;
    private ViewShelfHeadParent shelfHeadParent;
    private ShelfTopSignBar topSignBar;
    private LinearLayout emptyLayout;
    private TextView folderNameView;
    private EditText folderNameEdit;
    private View clearSearchView;
    private TextView deleteCountText;
    private ProgressDialogHelper progressDialog;
    private com.torbedor.iReader.guide.GuideView2 guideHelper;
    private boolean editMode = false;
    private FrameTouchListener dragListener = new FrameTouchListener() {

        @Override
        public void onTouchOutside(View v) {
            // An outside touch on the folder frame backs out of the folder. An outside touch on
            // the edit frame closes the book menu panel.
            if (v == BaseFAVFragment.this.shelfFrame) {
                BaseFAVFragment.this.handleBackOnFolder();
            } else if (v == BaseFAVFragment.this.editFrame) {
                BaseFAVFragment.this.dismissFloatWindow();
            }
        }
    };
    private int headerHeight;
    private IAdView bannerAd;
    private int columnCount;
    private RecyclerViewBookSelf recyclerBookSelf;
    private LinearLayoutManager gridLayoutManager;
    private LinearLayout bookContainer;
    private boolean floatWindowAdded;
    private BookShelfFrameLayout editFrame;
    private TextView hintView;
    private Point dragPoint;
    private String currentFolderId;
    private String currentFolderName;
    private FrameLayout adContainer;
    EditShelfBottomLayout editBottomLayout;
    private boolean sorting = false;
    private ArrayList<String> folderNames;
    private RootViewProvider rootContainer;
    private SmartRefreshLayout refreshLayout;
    private FrameLayout floatContainer;
    private boolean dataLoaded;
    private TaskStatusLayoutManager taskStatusManager;
    private Bitmap blurBitmap;
    private FolderViewPager folderPager;

    private void reorderBooksInFolders(final int sortType) {
        String sqlFolder = "";
        String sqlBook = "";
        switch (sortType) {
            // Case 1 falls through to case 2, so sorting by name and by type both reorder folder
            // contents by ext_txt3, then by most recent read.
            case 1:

            case 2:
                sqlFolder = "select id , name , ext_txt3 from booklist where class == ?  order by ext_txt3 , readlasttime desc ";

                break;
            case 3:
                sqlFolder = "select id , name , readlasttime from booklist where class == ?  order by readlasttime desc  , ext_txt3";

                break;
            case 4:
                sqlFolder = "select id , name , bookid from booklist where class == ?  and bookid == 0  and type != 13 order by ext_txt3";
                sqlBook = "select id , name , bookid from booklist where class == ?  and bookid != 0  order by ext_txt3";
                break;
        }

        ArrayList<String> clsNames = DBAdapter.getInstance().queryShelfItemAllClass();
        if (clsNames == null || clsNames.isEmpty()) {
            return;
        }
        for (String cls : clsNames) {
            // Folder rows in each class get fresh order values starting at 1000000, increasing by
            // one per row in the query's sort order.
            int resultFolder = updateFolderBookOrder(sqlFolder, cls, 1000000);
            // Only mode 4 orders books after folders, so only it runs the second query, continuing
            // from the value the folder pass ended at. Other modes skip it.
            if (sortType != 4) continue;
            // The book pass starts where the folder pass stopped: if a class has 3 folders, they
            // take 1000000..1000002 and its first book takes 1000003.
            updateFolderBookOrder(sqlBook, cls, resultFolder);
        }
    }

    private void reportFloatWindowExpose() {
        FrameLayout overlay = floatContainer;
        // Exposure is reported only when the float layer is visible and its cover image has fetch
        // info.
        if (overlay == null || overlay.getVisibility() != View.VISIBLE) {
            return;
        }

        com.torbedor.iReader.bookshelf.ui.view.CoverImageView coverImageView = floatContainer.findViewById(R.id.id_operate_float);
        if (coverImageView == null) {
            return;
        }
        ImageFetchInfo fetchInfo = coverImageView.getFetchInfo();
        if (fetchInfo == null) {
            return;
        }
        final Map<String, String> map = new HashMap<>();
        map.put("page_type", "float_window");
        map.put("page_key", "BookShelf");
        map.put("cli_res_type", "expose");
        map.put("cli_res_name", fetchInfo.getResName());
        map.put("cli_res_id", String.valueOf(fetchInfo.getResId()));
        map.put("block_type", "float_window");
        map.put("block_name", fetchInfo.getBlockName());
        map.put("block_id", String.valueOf(fetchInfo.getBlockId()));
        BEvent.showEvent(map, false, null);

        SensorsDataHelper.trackGetAdFloat("书架浮层", String.valueOf(fetchInfo.getResId()), String.valueOf(fetchInfo.getBlockId()));

    }

    private void refreshOpenFolder() {
        ViewGridFolder fr = getCurrentFolder();
        if (fr == null) return;
        // The folder is refreshed only while it is actually on screen. The shelf is refreshed
        // first so the folder view lookup by name finds up-to-date data.
        if (fr != null && fr.isShown()) {
            refreshShelfView();
            if (gridBookShelf != null) {
                BookImageView bookImageView = gridBookShelf.findFolderView(fr.getFolderName());
                if (bookImageView != null) {
                    updateSelectedCount(bookImageView.unreadCount);
                }
            }
            refreshFolder(fr.getFolderName());
        }
    }

    private void addFloatWindow(final View view) {

        // The float view starts out invisible. The exposure report below returns early until it is
        // made visible.
        floatWindowAdded = true;
        FragmentActivity activity = getActivity();
        floatContainer = new FrameLayout(activity);
        floatContainer.setVisibility(View.INVISIBLE);
        floatContainer.addView(view, -1, -1);

        int floatWidth = Util.dipToPixel2(100);
        int floatHeight = Util.dipToPixel2(100);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(floatWidth, floatHeight);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.bottomMargin = Util.dipToPixel2(104);
        lp.rightMargin = Util.dipToPixel2(2);
        adContainer.addView(floatContainer, lp);
        showGuideContainer();
    }

    private void handleBackOnFolder() {
        // When the rename row is visible, an outside touch only closes that menu and leaves the
        // folder open.
        if (emptyLayout.getVisibility() == View.VISIBLE) {
            closeMenuLayout();
            return;
        }
        if (shelfFrame != null && shelfFrame.isShown()) {
            showBookDragPanel(null, null);
        }
    }


    private void refreshShelfView() {
        refreshShelfContent();
    }

    /**
     * 设置书架编辑模式
     *
     * @param isEdit true 编辑模式, false 正常模式
     */
    private void setEditMode(boolean isEdit) {
        editMode = isEdit;
        if (editBottomLayout != null) editBottomLayout.setEditState(isEdit);
    }

    @SuppressLint("InflateParams")
    private void createFolderView() {
        if (getActivity() == null) {
            return;
        }
        // The provided root view is used when there is one. Otherwise the folder is attached to
        // the window decor view.
        ViewGroup container = rootContainer != null ? rootContainer.getRootView() : null;
        if (container == null) {
            container = (ViewGroup) getActivity().getWindow().getDecorView();
        }

        // 创建文件夹
        {
            shelfFrame = (BookShelfFrameLayout) LayoutInflater.from(APP.getAppContext())
                    .inflate(R.layout.bookshelf_folder_layout, null);
            shelfFrame.setClipToPadding(false);
            shelfFrame.findViewById(R.id.Id_close_folder).setOnClickListener(toolbarClickListener);

            folderNameView = (TextView) shelfFrame.findViewById(R.id.tv_folder_name);
            folderNameView.setOnClickListener(this.clickListener);

            folderNameEdit = (EditText) shelfFrame.findViewById(R.id.etv_folder_name);
            folderNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

            emptyLayout = (LinearLayout) shelfFrame.findViewById(R.id.ll_folder_name);
            clearSearchView = shelfFrame.findViewById(R.id.iv_folder_name);

            shelfFrame.setTouchListener(dragListener);

            deleteCountText = (TextView) shelfFrame.findViewById(R.id.title_selected_books);

            folderContentLayout = (LinearLayout) shelfFrame.findViewById(R.id.bookshelf_folder_ll);
            folderContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // 空区域禁止点击
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            relayoutShelf();

        }


        int rootIndex = 0;

        // The last child that contains the shelf root view wins. If none contains it, the index
        // stays 0.
        for (int index = 0; index < container.getChildCount(); index++) {
            View v = container.getChildAt(index);
            if (v.findViewById(R.id.id_shelf_root_view) != null) {
                rootIndex = index;
            }
        }

        // Outside normal mode, the folder is inserted just above the shelf root, so views added
        // later stay on top of it. In normal mode it is added at the end.
        if (shelfMode != ShelfMode.Normal) {
            container.addView(shelfFrame, rootIndex + 1);
        } else {
            container.addView(shelfFrame);
        }
        refreshShelfView();

    }

    private void dismissFloatWindow() {
        if (editFrame != null && editFrame.isShown()) {
            closeBookMenuPanel(false, null);
        }
    }


    private void sendWelfareClickTrack(String button) {
        // Without a network connection, a toast is shown and the welfare panel stays open. The
        // click is neither tracked nor closes the panel.
        if (NetUtil2.isNetInvalid()) {
            APP.showToast(R.string.net_error_retry_tips);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Item");
            jsonObject.put("content", "福利页快捷按钮");
            jsonObject.put("position", "福利页快捷按钮");
            jsonObject.put("button", button);
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {

        }
        closeWelfarePanel();
    }

    /**
     * 更新选中的书籍数量 (文件夹页顶部)
     *
     * @param total 选中的数量
     */
    private void updateSelectedCount(int total) {
        if (deleteCountText == null) {
            return;
        }

        // Both branches show the count. Only edit mode also pushes the count to the bottom bar.
        if (shelfMode == ShelfMode.Normal) {
            deleteCountText.setVisibility(View.VISIBLE);
        } else {
            deleteCountText.setVisibility(View.VISIBLE);
            editBottomLayout.setSelectedCount(total);
        }
    }

    private void notifyAdapterChanged() {
        if (isFolderShowing()) {
            ViewGridFolder fr = getCurrentFolder();
            if (fr == null) return;
            BookImageView bookImageView = gridBookShelf.findFolderView(fr.getFolderName());
            if (bookImageView != null) {
                updateSelectedCount(bookImageView.unreadCount);
            }
        }
    }

    private void initAdViews() {
        // The list view and its adapter exist only when the shelf is editable. They are added to
        // the header parent only in group mode.
        if (!isShelfEditable()) return;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = getBottomMargin();
        recyclerBookSelf = new RecyclerViewBookSelf(getActivity());
        gridLayoutManager = new LinearLayoutManager(getActivity());
        recyclerBookSelf.setLayoutManager(gridLayoutManager);
        recyclerBookSelf.addItemDecoration(new SpaceItemDecoration(0, 0, 0, Util.dipToPixel2(4)));
        recyclerAdapter = new AdapterRecyclerList(getActivity());
        recyclerBookSelf.setAdapter(recyclerAdapter);
        recyclerBookSelf.setLayoutParams(params);
        recyclerAdapter.setItemClickListener(itemClickListener);
        recyclerAdapter.setFragment(this);
        // The recycler view is handed to the header parent even when it is not added as a child.
        shelfHeadParent.setRecyclerView(recyclerBookSelf);
        if (isGroupMode()) {
            shelfHeadParent.addView(recyclerBookSelf);
            BehaviorLogger.setListMode(isGroupMode());
        }
    }


    private void updateSelectedTitle(int total) {
        if (editFrame != null && editFrame.getVisibility() == View.VISIBLE) {

            if (hintView != null) {
                // A total of zero or less shows the plain "selected" label instead of a count.
                hintView.setText(total <= 0 ? getResources().getString(R.string.selected_book) : getResources().getString(R.string.fold_selected_num, total));
            }
        }
    }

    /**
     * Writes consecutive order values to each row the query returns, from the given start value.
     * Returns the next unused value, which equals the start when the cursor is empty.
     */
    private int updateFolderBookOrder(String sqlFolder, String cls, int order) {
        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(sqlFolder, new String[]{cls});
        int orderIndex = -1;
        while (cursor.moveToNext()) {
            // The column index is looked up once, on the first row, and then reused for every
            // later row.
            if (orderIndex == -1) {
                orderIndex = cursor.getColumnIndex("id");
            }
            int tagId = cursor.getInt(orderIndex);
            DBAdapter.getInstance().updateShelfOrderInFolderById(tagId, order);
            order++;
        }
        // The cursor is only closed after the loop finishes. If an update throws, this line is
        // never reached.
        Util.close(cursor);
        return order;
    }

    private void initRootLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // columnCount is used here as the top margin of the container.
        params.topMargin = columnCount;
        adContainer.setLayoutParams(params);

        shelfHeadParent = new ViewShelfHeadParent(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        shelfHeadParent.setLayoutParams(lp);
        shelfHeadParent.setHeadScrollListener(headScrollListener);
        shelfHeadParent.init(getActivity());

        if (isShelfEditable()) {
            refreshLayout = new SmartRefreshLayout(APP.getAppContext());
            refreshLayout.setRefreshContent(shelfHeadParent);
            refreshLayout.setOnRefreshListener(refreshListener);
            adContainer.addView(refreshLayout, params);
            // The refresh layout is used only when the shelf is editable. Otherwise the header
            // parent goes straight into the container.
            refreshLayout.setHeaderMaxDragRate(Util.dipToPixel2(270));
            MaterialHeader materialHeader = new MaterialHeader(APP.getAppContext());
            refreshLayout.setRefreshHeader(materialHeader);
        } else {
            adContainer.addView(shelfHeadParent, params);
        }
    }


    private void createBlurBackground() {
        int width = adContainer.getMeasuredWidth();
        // Only the top third of the container is captured for the blur.
        int height = adContainer.getMeasuredHeight() / 3;
        // The shelf is paused before the container is drawn into the bitmap.
        onShelfPaused();
        Bitmap bitmap = BitmapFactoryReplace.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        adContainer.draw(canvas);
        blurBitmap = ImageBlur.doBlurJniBitMap(getActivity(), bitmap, 20);
    }

    private void pauseAds() {
        try {
            // Stay time is measured from the last resume and clamped to 0 if the clock went
            // backwards. Tracking failures are ignored.
            long remain = System.currentTimeMillis() - mResumeTime;
            if (remain <= 0) {
                remain = 0L;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stay_time", remain);
            MineRely.sensorsTrack("leave_Page", jsonObject);
        } catch (Exception ex) {

        }
    }

    /**
     * 在子线程中按排序方式重排书架条目及文件夹内书籍
     *
     * @param mode 排序方式
     */
    private void sortShelfItems(final int mode) {

        // Rewriting the order of every shelf item can be slow, so it runs on a separate thread.
        // The UI is updated afterwards through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String sql = "";
                int order = 1000000;

                switch (mode) {
                    case 1: {
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  sortpinyin ";
                    }
                    break;
                    case 2: {
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by shelfItemType desc  ,  sortpinyin ";
                    }
                    break;
                    case 3: {
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , case when shelfItemType = 1 then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  time desc , sortpinyin";
                    }
                    break;
                    case 4: {
                        // Mode 4 starts from the value given by getBookStartOrder instead of
                        // 1000000, and the query only picks books with a nonzero bookid and
                        // folders.
                        order = getBookStartOrder();
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id where  case when shelfItemType = 1 then bookid != 0 else shelfItemType == 2 end  order by  sortpinyin ";
                    }
                    break;

                }

                // Locking on the shared adapter instance keeps other code that locks the same
                // object from running between the top-level reorder and the folder reorder. The
                // transaction makes both passes commit together.
                synchronized (DBAdapter.getInstance()) {
                    DBAdapter.getInstance().beginTransaction();
                    applyShelfSortSql(sql, order);
                    reorderBooksInFolders(mode);
                    DBAdapter.getInstance().setTransactionSuccessful();
                    DBAdapter.getInstance().endTransaction();
                }


                // This runs after the sort commits. It assumes the fragment is still attached: if
                // getActivity returns null here, the call fails on this worker thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetHeadRecommend();
                        progressDialog.dismissDialog();
                        gridBookShelf.smoothScrollToPosition(0);
                        // Sorting is cleared only after the UI work runs, so a new sort cannot
                        // begin while the dialog is still on screen.
                        sorting = false;
                    }
                });
            }
        }).start();

    }


    private void renameFolder() {
        String newName = folderNameEdit.getText().toString().trim();
        // A blank name, or one identical to the current name, leaves everything unchanged. A name
        // already in use is rejected just below.
        if (TextUtils.isEmpty(newName) || newName.equals(currentFolderName)) {
            return;
        }
        if (isFolderNameExists(newName)) {
            return;
        }
        // This assumes the current name is in folderNames. If it were absent, indexOf would return
        // -1 and set would throw.
        int index = folderNames.indexOf(currentFolderName);
        folderNames.set(index, newName);
        folderNameView.setText(newName);
        // Both the shelf item class and the book class are renamed from the old name.
        // currentFolderName has to keep the old value until both updates have run.
        DBAdapter.getInstance().updateShelfClassByClass(currentFolderName, newName);
        DBAdapter.getInstance().updateClass(currentFolderName, newName);
        currentFolderName = newName;
        ViewGridFolder fr = getCurrentFolder();
        fr.setFolderName(currentFolderName);
        refreshFolder(currentFolderName);
    }

    private void initGuide() {
        APP.setPauseOnScrollListener(gridBookShelf, new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // A missing first child counts as top 0, and negative tops are clamped to 0.
                int firstVisibleItemTop = (view.getChildAt(0) == null) ? 0 : view.getChildAt(0).getTop();
                if (firstVisibleItemTop < 0) {
                    firstVisibleItemTop = 0;
                }

                int paddding = gridBookShelf.getPaddingTop() - firstVisibleItemTop;

                // While the header is not pulled down, the header offset follows how far the first
                // row has scrolled. The offset is capped between 0 and columnCount. For example,
                // with headerHeight 200, columnCount 100 and padding 150, max = min(0.75, 0.5) =
                // 0.5, which gives an offset of -100.
                if (shelfHeadParent.getScrollY() >= 0) {
                    if (firstVisibleItem == 0) {
                        float rest = 1.0f * paddding / headerHeight;
                        float max = Math.max(0, Math.min(rest, 1.0f * columnCount / headerHeight));
                        applyScrollFactor(-max * headerHeight);
                    }
                } else {
                    applyScrollFactor(0);
                }
                gridBookShelf.setTopOffset(firstVisibleItemTop);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (GlobalDialogManager.getInstance().isShowing()) {
                        return;
                    }

                    if (!dataLoaded) {
                        return;
                    }

                    if (GuideConfig.needShow("guide10")) {
                        if (shelfMode == ShelfMode.Normal) {
                            // This check stops a zero column count from making the threshold 0
                            // before layout has run.
                            if (gridBookShelf.getNumColumns() > 0) {
                                // The guide is shown only once the user has scrolled past the
                                // first two rows. For example, with 3 columns the first visible
                                // position must be at least 6.
                                if (view.getFirstVisiblePosition() >= gridBookShelf.getNumColumns() * 2) {
                                    if (guideHelper == null) {
                                        guideHelper = new com.torbedor.iReader.guide.GuideView2();
                                    }
                                    guideHelper.show(getActivity(), adContainer, "guide10");
                                }
                            }
                        }
                    }
                }
            }
        });


        if (isShelfEditable()) {
            recyclerBookSelf.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int y = 0;
                    View drawItemView = gridLayoutManager.findViewByPosition(0);
                    if (drawItemView != null && drawItemView.getTop() > 0) {
                        y = drawItemView.getTop();
                    }
                    recyclerBookSelf.setTopOffset(y);
                }
            });
        }
    }


    private View getFirstShelfItem() {
        int childCount = gridBookShelf.getChildCount();
        // When the video shelf entry is shown and dragging is enabled, child 0 is that entry, so
        // the first real shelf item is child 1.
        if (VideoBookShelfMgr.isShowVideoBookShel() && isBookDragEnabled()) {
            if (childCount > 1) {
                return gridBookShelf.getChildAt(1);
            }
        } else {
            if (childCount > 0) {
                return gridBookShelf.getChildAt(0);
            }
        }
        return null;
    }

    private void refreshAfterSync() {
        ContinueReadCoinManager.requestReadConfigs(new ContinueReadCoinManager.ReadCoinCallback() {
            @Override
            public void onSuccess(int coinCount, int duration) {
                if (taskStatusManager != null) {
                    taskStatusManager.refreshView(Boolean.FALSE);
                    updateGridLayoutParams();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    private void addBookToCollection(BookShelfBook item) {
        ShelfItemManager.getInstance().addItem(item);
    }

    private BookFolderAdapter getFolderAdapter() {
        GridView gridView = getCurrentFolder();
        if (gridView != null) {
            return (BookFolderAdapter) gridView.getAdapter();
        }
        return null;
    }


    private void loadFloatAd() {
        if (!isGroupMode() && bannerAdView != null) {
            bannerAdView.loadAd();
        }
    }


    private void scheduleReadTimeRefresh() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // One second after the book is closed, the read time is refreshed. Offline, only
                // the bottom bar is refreshed from local state. Online, the banner is reloaded.
                if (NetUtil2.isNetInvalid()) {
                    LOG.D("readTimeHelper", "关书后刷新阅读时长  NetUtil.isNetInvalid()==true  ");
                    initBottomBar();
                } else {
                    mPresenter.loadBanner();
                }
            }
        }, 1000);
    }


    private void initShelfViews() {
        if (!isShelfEditable()) return;
        topSignBar = new ShelfTopSignBar(getActivity());
        shelfHeadParent.addView(topSignBar);
    }

    private ViewGridFolder getCurrentFolder() {
        if (folderPager != null) {
            // The current pager item is found by using its position as a view id. Each time it is
            // looked up, it is bound back to this fragment.
            ViewGridFolder f = (ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem());
            if (f != null) {
                f.bindFragment(this);
            }
            return f;
        }
        return null;
    }

    private void loadBannerAd() {
        if (bannerAd != null) {
            bannerAd.loadAd();
        }
    }

    private void releaseFolderView() {
        if (shelfFrame != null) {
            BookSHUtil.removeFromParent(shelfFrame);
            // The folder frame is detached and dropped, so the next createFolderView builds a new
            // one.
            shelfFrame = null;
        }
    }

    private void initBottomBar() {
        if (isShelfEditable() && taskStatusManager != null) {
            refreshTaskStatus(false);
        }
        if (topSignBar != null) {
            topSignBar.refresh();
        } else {
            LOG.D("readTimeHelper", "mShelfTitleBarLayout is null  ");
        }
    }
}
