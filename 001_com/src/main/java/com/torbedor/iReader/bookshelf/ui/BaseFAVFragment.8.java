package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncTask;
import com.torbedor.iReader.bookshelf.manager.ShelfAuthorManager;
import com.torbedor.iReader.guide.GuidePopupWindow;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.util.TaskStatusLayoutManager;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.sign.SignDataManager;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.DeviceUtil2;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.ImageFetchInfo;
import com.torbedor.iReader.ui.fetcher.ImageFetcher;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookshelfRecommendWindow;
import com.torbedor.iReader.widget.LoginGuideController;

import app.lifecycle.LoginTipProvider;
import app.bookshelf.presenter.ShelfBannerPresenter;
import readtask.ReadTaskHelper;
import app.signin.SignInfo;
import app.signin.SignStateListener;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class BaseFAVFragment extends BaseFragment<ShelfBannerPresenter> implements ITTSStatusListener, SignStateListener, LoginTipProvider {

    private FrameLayout adContainer;
    private FrameLayout coldOpenContainer; /* 冷开弹窗布局 */
    private FolderViewPager folderPager;
    private TextView mMoveFolderView;
    private TextView hintView;
    private LinearLayout emptyLayout;
    private LoginGuideController mPopWindow;

    private ViewShelfHeadParent shelfHeadParent;
    private BaseShelfTitleBar shelfTitleBar;

    private View bottomBarView;
    protected ViewGridBookShelf gridBookShelf;
    private GuidePopupWindow guideHelper2;
    private ShelfTopSignBar topSignBar;

    private TaskStatusLayoutManager taskStatusManager;


    private BookshelfRecommendWindow bookCityWindow;


    private ColdOpenBookPopView coldOpenPopView;

    protected boolean isVisibleToUser;

    private BookShelfFrameLayout shelfFrame; /* 文件夹详情布局 */
    protected AdapterRecyclerList recyclerAdapter;

    // 底部弹出view
    EditShelfBottomLayout editBottomLayout;

    private long animDuration = 250L;

    private boolean isLocked = false;

    private boolean editMode = false;

    private boolean isPending = false;
    private int menuIndex = 0;
    protected BookshelfAdapter adapter;
    LinearLayout folderLayout;
    IAdView bannerAdView;


    private ReadTaskHelper dataLoader;

    public ShelfMode shelfMode = ShelfMode.Normal;

    protected boolean needsShelfRefresh() {
        return BookshelfSyncManager.getInstance().needsShelfRefresh();
    }

    private AdProxy adProxy;


    public void refreshShelfHead() {
        gridBookShelf.loadThemeDrawables();
        shelfHeadParent.refreshTheme();
        if (ThemeManager.getInstance().getBoolean(R.bool.has_shelf_decoration)) {
            // A new decoration view is only built when none is attached, so repeated theme
            // refreshes do not stack copies inside adContainer.
            if (bottomBarView == null || bottomBarView.getParent() == null) {
                bottomBarView = new View(getContext());
                bottomBarView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.theme_shelf_header_decoration));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_width), ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_height));
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.leftMargin = Util.dipToPixel(getResources(), 100);
                // Under a transparent status bar the container starts at the screen top, so the
                // decoration is shifted down by the status bar height.
                if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                    layoutParams.topMargin = Util.getStatusBarHeight();
                }
                adContainer.addView(bottomBarView, layoutParams);
                if (gridBookShelf != null) {
                    int pos = gridBookShelf.getFirstVisiblePosition();
                    int viewTop = (getFirstShelfItem() == null) ? 0 : getFirstShelfItem().getTop();

                    // Offset of the shelf top in pixels: rows scrolled past times item height,
                    // plus the header, minus how far the first visible item sits below the top.
                    // For example, pos 2, sItemHeight 300, header 100 and viewTop -50 give 50 +
                    // 600 + 100 = 750, and the decoration moves up by 750.
                    int height = -viewTop + pos * BookImageView.sItemHeight + gridBookShelf.getHeaderHeight();

                    // When the first item is still below its resting position the sum goes
                    // negative, so it is clamped to 0 and the decoration is never pushed down.
                    if (height < 0) {
                        height = 0;
                    }

                    bottomBarView.setTranslationY(-height);
                }
            }
        } else {
            // The view is dropped only if it is attached; clearing the field lets the next
            // decorated theme build a fresh one.
            if (bottomBarView != null && bottomBarView.getParent() != null) {
                adContainer.removeView(bottomBarView);
                bottomBarView = null;
            }
        }
    }

    /**
     * 把已经加入书架的书籍所处的顺序更新当前
     */
    protected int updateShelfOrderInDb() {
        // Order values start at 1000000 and rise by one per row, following ext_txt3 order. The
        // return value is the next unused value, so 1000000 comes back unchanged when no row
        // matches.
        int count = 1000000;
        // Joins shelf items of type 1 to their booklist rows and keeps only those with bookid 0,
        // sorted by ext_txt3.
        String sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3 from " + " (select * from shelfitem where shelfItemType == 1 ) " + " a " + " left join " + "booklist b " + " on shelfItemId == id " + "where bookid == 0 order by ext_txt3";
        Cursor cu = DBAdapter.getInstance().execRawQuery(sql);
        if (cu != null && cu.getCount() > 0) {
            int shelfItemIdIndex = -1;
            while (cu.moveToNext()) {
                // The column index is looked up once, on the first row, and reused for the rest.
                if (shelfItemIdIndex == -1) {
                    shelfItemIdIndex = cu.getColumnIndex("shelfItemId");
                }
                int shelfItemId = cu.getInt(shelfItemIdIndex);
                DBAdapter.getInstance().updateShelfOrderById(shelfItemId, count);
                count++;
            }
        }
        // The cursor is closed on every path, including a null or empty result.
        Util.close(cu);
        return count;
    }


    /**
     * 加载并展示浮窗
     */
    protected void loadFloatWindow() {
        // isVisibleToUser works as a one-shot guard against loading twice. It is set before the
        // fetch starts and reset only on failure, so a later call can retry.
        if (isVisibleToUser) {
            return;
        }
        isVisibleToUser = true;

        ImageFetcher.getInstance().fetch(new ImageFetcher.Callback() {
            @Override
            public void onSuccess(ImageFetchInfo info) {

                // The callback may arrive off the main thread, so view work is posted to the main
                // handler.
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // 成功请求数据
                        if (info == null) {
                            // 数据为空，走广告逻辑
                            initAdProxy();
                            loadFloatAd2();
                            loadBannerAd();

                        } else {
                            View floatView = createFloatView(info);
                            addFloatWindow(floatView);
                            reportFloatWindowExpose();
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                isVisibleToUser = false;
            }
        });
    }



    public void showLoginGuideIfNeeded() {
        if (mPopWindow == null) {
            return;
        }

        if (PluginRely.isLoginSuccess()) {
            LOG.I("login_guide", "不显示：已登录");

            // A guide that is already open is closed once the user has logged in.
            if (isLoginGuideShowing()) {
                this.dismissPopWindow();
            }

            return;
        }

        // The login guide is shown at most once per day, counted under "sp_key_login_guide". The
        // count is raised only after the guide is actually shown.
        int todayCount = AdUtil.getTodayCount("sp_key_login_guide");
        if (todayCount >= 1) {
            LOG.I("login_guide", "不显示：显示次数：" + todayCount);
            return;
        }

        if (isLoginGuideShowing()) {
            LOG.I("login_guide", "不显示：正在显示：显示次数：" + todayCount);
            return;
        }

        // The cold-open popup and the float ad are hidden first so they do not overlap the login
        // guide.
        hideColdOpenPop();
        LOG.I("login_guide", "显示：显示次数：" + todayCount);

        hideFloatAdLayout();
        mPopWindow.showLoginGuide();
        AdUtil.setTodayCount("sp_key_login_guide");
    }

    public void refreshShelfViews() {
        reloadAds();
        hideTopSignBar();
        onDataRefreshed();
        // 刷新阅读时长
        if (ABTestUtil.isFeatureGEnabled()) {
            scheduleReadTimeRefresh();
        }
    }

    public void setDataLoader(ReadTaskHelper dataLoader) {
        this.dataLoader = dataLoader;
    }


    protected void showSubscribeGuide() {
        if (shelfTitleBar == null) {
            return;
        }

        if (guideHelper2 != null && guideHelper2.isShowing()) {
            return;
        }

        // The subscribe guide appears at most once ever. The flag is written before the delayed
        // show, so it stays spent even if showing later fails.
        boolean hasShow = SPHelper.getInstance().getBoolean("bookshelf_subscribe_guide_show", false);
        if (hasShow) {
            return;
        }

        // The guide is skipped on the day the version was first started.
        if (Util.isToday(SPHelper.getInstance().getLong("dejian_version_first_start_time", 0L))) {
            return;
        }

        boolean hasPendingBook = BookshelfSyncManager.getInstance().hasPendingBook();

        if (!hasPendingBook) {
            return;
        }

        SPHelper.getInstance().setBoolean("bookshelf_subscribe_guide_show", true);
        // The popup is built 100 ms later and anchored to the title bar's more-menu view. The
        // activity is checked again because it may be finishing by then.
        adContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity context = getActivity();
                if (context == null || context.isFinishing()) {
                    return;
                }
                FrameLayout contentView = new FrameLayout(context);
                TextView textView = new TextView(context);
                textView.setText("支持设置追更提醒啦～");
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                textView.setCompoundDrawablePadding(Util.dipToPixel2(4));
                textView.setCompoundDrawablesWithIntrinsicBounds(PluginRely.getDrawable(R.drawable.ic_smile), null, null, null);
                textView.setBackgroundResource(R.drawable.bg_shelf_subscribe_guide);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (guideHelper2 != null && guideHelper2.isShowing()) {
                            guideHelper2.dismiss();
                        }
                        showBookShelfMenu(true);

                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("action", "气泡点击");
                            SensorsDataHelper.trackWithPageCheck("update_reminder_guide_show", jsonObject);
                        } catch (Exception e) {
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });


                // -2 is WRAP_CONTENT.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                layoutParams.rightMargin = Util.dipToPixel2(3);
                contentView.addView(textView, layoutParams);


                GuidePopupWindow popup = new GuidePopupWindow(contentView);
                popup.setWidth(-2);
                popup.setHeight(-2);
                // The transparent background, together with focusable and outside-touchable, lets
                // a tap outside dismiss the popup.
                popup.setBackgroundDrawable(new ColorDrawable(0));
                popup.setFocusable(true);
                popup.setOutsideTouchable(true);

                popup.setTouchable(true);
                // Clearing guideHelper2 on dismiss lets the isShowing checks above see that the
                // popup is gone.
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        guideHelper2 = null;
                    }
                });
                try {
                    popup.showAsDropDown(shelfTitleBar.getMoreMenuView(), 0, 0);
                    // The popup is stored only after showAsDropDown succeeds. If showing throws,
                    // the field stays null.
                    BaseFAVFragment.this.guideHelper2 = popup;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", "气泡曝光");
                    SensorsDataHelper.trackWithPageCheck("update_reminder_guide_show", jsonObject);
                } catch (Exception ignored) {

                }
            }
        }, 100L);
    }

    public boolean isPopupShowing() {
        if (gridBookShelf != null) {
            if (gridBookShelf.floatingImageView != null && gridBookShelf.floatingImageView.isShown()) {
                return true;
            }
        }
        ViewGridFolder folder = getCurrentFolder();
        if (folder != null) {
            if (folder.floatingImageView != null && folder.floatingImageView.isShown()) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmptyLayoutShown() {
        if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;

    }


    /**
     * This check has a side effect: a head held at full pull distance is scrolled back to 0, and
     * false is returned for that call.
     */
    public boolean isHeadAtTop() {
        if (shelfHeadParent.getScrollY() == -ViewShelfHeadParent.sMaxPullDistance) {
            shelfHeadParent.scrollToY(0);
            return false;
        }
        if (shelfHeadParent.getScrollY() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFolderGridShowing() {
        ViewGridFolder folder = getCurrentFolder();
        if (folder != null) {
            if (folder.floatingImageView != null && folder.floatingImageView.isShown()) {
                return true;
            }
        }
        return false;
    }

    public void closeOpenPanels() {
        if (editBottomLayout != null && (editBottomLayout.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)) {
            closeDialogOrPanel(null, false);
            return;
        }

        if (folderLayout != null && (folderLayout.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)) {
            closeDialogOrPanel(null, false);
            return;
        }
    }




    public boolean isShelfFrameShown() {
        if (shelfFrame != null && shelfFrame.isShown()) {
            return true;
        }
        return false;
    }

    public void showBookDragPanel(BookShelfBook book, BookDragView bookDragView) {
        showBookDragPanelInternal(book, bookDragView, true);
    }

    protected boolean isGroupMode() {
        return SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", true);
    }

    /**
     * A negative scroll means the head is pulled down. A pull that stops short of sMaxPullDistance
     * counts as the cloud popup showing.
     */
    public boolean isCloudPopShowing() {
        int scroll = shelfHeadParent.getScrollY();
        if (scroll < 0 && scroll != -ViewShelfHeadParent.sMaxPullDistance) {
            return true;
        }
        return false;
    }

    public boolean isBookshelfAdShown() {
        if (AdUtil.isShowAd(adProxy, "BOOKSHELFBOOK")) {
            return true;
        }
        return false;
    }


    /**
     * 本地无效作者头像数据重新请求，并通知列表刷新
     */
    public void loadShelfCover() {
        ArrayList<String> ids = DBAdapter.getInstance().queryShelfItemWithOutAuthor();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            // Ids equal to "0" are skipped and the rest are joined with commas. The request is
            // sent only if at least one id remains.
            if (!ids.get(i).equals("0")) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(ids.get(i));
            }
        }
        LOG.E("shelf_cover", stringBuilder.toString());
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            ShelfAuthorManager.getInstance().requestAuthors(stringBuilder.toString(), new ShelfAuthorManager.Callback() {
                @Override
                public void onComplete() {
                    // Completion may come off the UI thread, so the adapter refresh is posted, as
                    // notifyAdapterChanged requires.
                    if (getHandler() != null) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                notifyAdapterChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    protected void registerLoaders() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "书架");
            MineRely.sensorsTrack("enter_Page", jsonObject);
        } catch (Exception ignored) {
        }
    }




    public void onAddMoreBooksClick() {
        SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "添加更多书籍按钮");
        ((MainTabFragment) getCoverFragmentManager().getFragmentByIndex(0)).selectTab(1);
    }

    public void refreshEditState() {
        if (editBottomLayout == null) {
            return;
        }
        if (isShelfFrameShown()) {
            BookFolderAdapter folderAdapter = getFolderAdapter();
            int selectCount = folderAdapter == null ? 0 : folderAdapter.getSelectedCount();
            // Edit mode follows whether every item is selected, which is what the select-all
            // toggle reads.
            setEditMode(selectCount == BookshelfSyncManager.getInstance().getShelfCount());
            updateSelectedTitle(selectCount);
            editBottomLayout.setSelectedCount(selectCount);
            // Moving to a folder is hidden in group mode or when the shelf cannot be edited.
            // INVISIBLE keeps the view's space in the layout.
            if (isGroupMode() || !isShelfEditable()) {
                mMoveFolderView.setVisibility(View.INVISIBLE);
            } else {
                mMoveFolderView.setVisibility(View.VISIBLE);
            }
            updateCountText(selectCount);
            if (folderAdapter != null) {
                if (folderAdapter.isAllSelected()) {
                    editBottomLayout.setAllSelected(true);
                } else {
                    editBottomLayout.setAllSelected(false);
                }
            }

        } else {
            // Outside a folder, the selection count is the size of ShelfItemManager.
            int selectCount = ShelfItemManager.getInstance().getSize();
            setEditMode(selectCount == BookshelfSyncManager.getInstance().getItemCount(isShelfEditable()));
            updateSelectedTitle(selectCount);
            editBottomLayout.setSelectedCount(selectCount);
            if (isGroupMode() || !isShelfEditable()) {
                mMoveFolderView.setVisibility(View.INVISIBLE);
            } else {
                mMoveFolderView.setVisibility(View.VISIBLE);
            }
            updateCountText(selectCount);
            editBottomLayout.setSelectAllEnabled(BookshelfSyncManager.getInstance().getItemCount(isShelfEditable()) > 0);
        }
    }

    public void goToTabIndexTwo() {
        ((MainTabFragment) getCoverFragmentManager().getFragmentByIndex(0)).selectTab(2);
    }

    public BookshelfAdapter createAdapter() {
        return new BookshelfAdapter(this.getActivity(), this);
    }

    public void reloadAds() {
        // -1 from getNetType is treated as no network, and ads are not reloaded.
        if (PluginRely.getNetType() == -1) {
            return;
        }
        // The list mode decides which ad views are reloaded: the banner ad in grid mode, or the
        // recycler's top and fifth ad views in group mode.
        if (!isGroupMode()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            AdUtil.loadAdForce(bannerAdView);
        } else {
            if (recyclerAdapter != null) {
                AdUtil.loadAdForce(recyclerAdapter.getTopAdView());
                AdUtil.loadAdForce(recyclerAdapter.getFifthAdView());
            }
        }
    }

    public void refreshDeviceInfo() {
        DeviceUtil2.refresh();
    }

    /**
     * 必须在UI线程
     */
    public void notifyAdapterChanged() {
        if (!isGroupMode()) {
            adapter.notifyDataSetChanged();
        } else {
            if (recyclerAdapter != null) {
                recyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    protected String getDeleteBookDialogText() {
        return APP.getString(R.string.bookshelf_dialog_delete_book);
    }

    protected String getRemoveBookText() {
        return APP.getString(R.string.remove_book);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.tab_bookshelf);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tab_bookshelf);
    }

    @Override
    public void onSignChanged(SignInfo info) {

        // info is dereferenced here, so the later null check on info is only reached with a
        // non-null value.
        SignDataManager.getInstance().updateSignData(info.signData);
        if (topSignBar != null) {
            topSignBar.updateDigest(info);
        }

        if (isShelfEditable() && taskStatusManager != null) {
            setPageVisible(false);
            if (info != null && taskStatusManager.getTaskStatusLayout() != null && taskStatusManager.getTaskStatusLayout().getVisibility() == View.GONE) {
                updateGridLayoutParams();
            }
        }
    }

    protected BookshelfSyncTask createSyncTask(boolean showAlert) {
        return new BookshelfSyncTask(getHandler(), showAlert, true);
    }

    @Override
    public boolean isBookSelectable() {
        return isLoginGuideShowing();
    }

    public int getScrollOffset() {
        int firstVisibleIndex = gridBookShelf.getFirstVisiblePosition();
        int numColumns = gridBookShelf.getNumColumns();
        View firstVisibleChild = gridBookShelf.getChildAt(0);
        int offset = 0 - (firstVisibleChild != null ? firstVisibleChild.getTop() : 0);
        // The pixel scroll is whole rows above the first visible item, times the row height, minus
        // the first child's top, plus the top padding. For example, index 7, 3 columns, sRowHeight
        // 400, child top -30 and padding 20 give 30 + 800 + 20 = 850.
        offset += ((firstVisibleIndex / numColumns) * BookImageView.sRowHeight);
        offset += gridBookShelf.getPaddingTop();
        return offset;

    }

    public void toggleSelectAll() {
        if (isPopupShowing()) {
            return;
        }

        if (isCloudPopShowing()) {
            return;
        }

        // Toggling is refused while the shelf is locked or while a drag popup or cloud popup is
        // up.
        if (isLocked) {
            return;
        }
        if (isShelfFrameShown()) {
            selectAllInFolder();
        } else {
            // Select-all applies only in Edit_Normal mode.
            if (shelfMode == ShelfMode.Edit_Normal) {
                BookshelfSyncManager manager = BookshelfSyncManager.getInstance();
                menuIndex = 0;
                SensorsDataHelper.trackClickPage("bookshelf_click", "书架", editMode ? "取消全选" : "全选");
                // editMode means everything is already selected, so this branch deselects all.
                // menuIndex counts every book touched, including books inside folders.
                if (editMode) {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "0");
                    BEvent.event("mu0201", map);
                    for (int i = 0; i < manager.getListSize(isShelfEditable()); i++) {
                        BookshelfSyncManager.ShelfEntry et = manager.getItemAt(i, isShelfEditable());
                        // Entries of type 1 or 7 with a book are single books. Folder entries are
                        // expanded through their folder books.
                        if (et != null && et.info != null && et.book != null && (et.info.type == 1 || et.info.type == 7)) {
                            menuIndex++;
                            removeBookItem(et.book);
                        } else {
                            if (BookshelfSyncManager.isFolder(et)) {
                                CopyOnWriteArrayList<BookShelfBook> books = BookshelfSyncManager.getInstance().getFolderBooks(et.info.folderName);
                                int size = books == null ? 0 : books.size();
                                for (int index = 0; index < size; index++) {
                                    removeBookItem(books.get(index));
                                }
                                menuIndex = menuIndex + size;
                            }
                        }
                    }
                    setEditMode(false);
                } else {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("tg", "1");
                    BEvent.event("mu0201", map);
                    for (int i = 0; i < manager.getListSize(isShelfEditable()); i++) {
                        BookshelfSyncManager.ShelfEntry entry = manager.getItemAt(i, isShelfEditable());
                        if (entry != null && entry.info != null && entry.book != null && (entry.info.type == 1 || entry.info.type == 7)) {
                            menuIndex++;
                            addBookToCollection(entry.book);
                        } else {
                            if (BookshelfSyncManager.isFolder(entry)) {
                                CopyOnWriteArrayList<BookShelfBook> books = BookshelfSyncManager.getInstance().getFolderBooks(entry.info.folderName);
                                int size = books == null ? 0 : books.size();
                                for (int index = 0; index < size; index++) {
                                    addBookToCollection(books.get(index));
                                }
                                menuIndex = menuIndex + size;
                            }
                        }
                    }
                    setEditMode(true);
                }
                // The adapter for the current list mode is redrawn so selection marks update.
                if (!isGroupMode()) {
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    public boolean isBookCityWindowShowing() {
        if (bookCityWindow != null && bookCityWindow.isPopupShown()) {
            return true;
        }
        return false;
    }

    public int getHeadOffset() {
        return shelfHeadParent.getOffset();
    }

    public void hideColdOpenPop() {
        if (coldOpenPopView != null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "继续阅读 setColdPopGone");
            }
            // Both the container and the popup view are hidden, so the container leaves no empty
            // area behind.
            coldOpenContainer.setVisibility(View.GONE);
            coldOpenPopView.setVisibility(View.GONE);
        }
    }

    @Override
    public View findViewById(int id) {
        // View lookups are scoped to adContainer, not the fragment's whole view.
        return adContainer.findViewById(id);
    }

    protected String getFoldSelectedText(int selectCount) {
        String text = getResources().getString(R.string.shelf_fold_selected_num, selectCount);
        return text;
    }
}
