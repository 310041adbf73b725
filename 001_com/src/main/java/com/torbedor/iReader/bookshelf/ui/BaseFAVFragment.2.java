package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.item.ShelfItemInfo;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.manager.BookSourceManager;
import com.torbedor.iReader.bookshelf.manager.ShelfManager;
import com.torbedor.iReader.bookshelf.search.BookshelfSearchManager;
import com.torbedor.iReader.bookshelf.ui.view.CoverImageView;
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.office.OfficeReaderHelper;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginPageLauncher;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fetcher.ImageFetchInfo;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import animation.AnimationHelper;
import bookopen.BookOpenGuard;
import app.lifecycle.FolderChangeListener;
import app.lifecycle.LifecycleListener;
import app.lifecycle.LoginTipProvider;
import app.bookshelf.presenter.ShelfBannerPresenter;
import app.signin.SignStateListener;
import java.util.HashMap;
import java.util.Map;

public class BaseFAVFragment extends BaseFragment<ShelfBannerPresenter> implements SignStateListener, LoginTipProvider, ITTSStatusListener {
    /**
     * 登录提示框
     */
    private com.torbedor.iReader.widget.LoginGuideController mPopWindow;
    private RelativeLayout folderOnlyRoot;
    private BookShelfFrameLayout shelfFrame;
    private BookShelfFrameLayout editFrame;
    LinearLayout folderLayout;
    private FrameLayout adContainer;
    private FrameLayout adContainer2;
    private LinearLayout emptyLayout;
    private LinearLayout bookContainer;
    private TextView emptyContentView;
    private OpenBookView openBookView;
    private View bgView;
    private View bottomBarView;
    private View maskView;
    private ShelfItemInfo folderInfo;
    private BaseShelfTitleBar shelfTitleBar;
    EditShelfBottomLayout editBottomLayout;
    private ViewShelfHeadParent shelfHeadParent;
    protected ViewGridBookShelf gridBookShelf;
    private long animDuration = 250;
    private long animDurationShort = 150;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private BookShelfBook selectedItem = null;
    private boolean isOpenAnimRunning = false;
    private ProgressDialogHelper progressDialog;
    boolean isLoading = false;

    private boolean isSorting = false;
    boolean ignoreClick = false;
    private Point dragPoint;
    private boolean isFloatViewShowing;
    private boolean isSwitchingMode;
    private boolean isFolderDialogShowing;
    private String currentFolderName;
    private BookImageView animCoverView;
    private FolderChangeListener folderNameListener = new FolderChangeListener() {
        @Override
        public void onFolderNameChanged(String folderName) {
            refreshFolder(folderName);
        }
    };
    public BaseFAVFragment() {
        setPresenter(new ShelfBannerPresenter(this));
    }

    private void showAddFolderDialog(Activity activity) {
        BookshelfDialogs.showNewFolderCenterDialog(activity, APP.getString(R.string.add_new_folder_name), folderDialogListener);

    }

    private void bindFolderView() {
        com.torbedor.iReader.bookshelf.ui.ViewGridFolder folderView = getCurrentFolder();
        if (folderView != null) {
            currentFolderName = folderView.getFolderName();
            folderView.setFolderChangeListener(folderNameListener);
            folderView.setDragCallback(dragCallback);
            folderView.setDragStartListener(dragStartListener);
            folderView.setItemClickListener(itemClickListener);

            BookFolderAdapter adapter = (BookFolderAdapter) folderView.getAdapter();
            // Only Edit_Normal forces a refresh of the adapter, so items redraw with their edit
            // state.
            if (ShelfItemManager.getInstance().getMode() == ShelfMode.Edit_Normal) {
                folderView.setEditMode(true);
                adapter.notifyDataSetChanged();
            } else
                folderView.setEditMode(false);
        }

        refreshShelfView();
    }
    private void showDeleteBookDialog(final String bookID, String bookPath, final int storeId) {
        final String okText = APP.getString(storeId > 0 ? R.string.dialog_bookshelf_del_redownload : R.string.btn_ok);
        BookshelfDialogs.showCheckDeleteDialog(getActivity(), APP.getString(R.string.clear_book_byBookshelf), APP.getString(R.string.clear_other_book), APP.getString(R.string.btn_cancel), okText, new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventCode, Object event) {

                // Code 1 is cancel. Past the null check, only code 11 (box checked) goes on, and
                // event must then be a Boolean for the re-download cast.
                if (eventCode == 1) {
                    return;
                }

                if (event == null)
                    return;

                final boolean isChecked = eventCode == 11;

                if (!isChecked)
                    return;

                boolean isReDownLoad = (Boolean) event;
                // A positive store id also opens the online detail page, whichever way the delete
                // then goes.
                if (storeId > 0) {
                    String url = URL.URL_BOOK_ONLINE_DETAIL + storeId;
                    PluginPageLauncher.launch(getActivity(), url, null);
                }

                if (isReDownLoad) {
                    removeInvalidBooks();
                } else {

                    // The folder id is read before deleteBook so the folder can be removed
                    // afterwards if it is left empty.
                    String boolListID = DBAdapter.getInstance().queryBookListClassById(bookID);

                    DBAdapter.getInstance().deleteBook(bookID);
                    BookshelfSearchManager.getInstance().removeBook(bookID);
                    if (!TextUtils.isEmpty(boolListID))
                        DBAdapter.getInstance().deleteFolderIfIsEmpty(boolListID);

                    // Switches the shelf back to normal mode after a single deletion.
                    onShelfItemClick(ShelfMode.Normal, null, null);
                }
            }
        });
    }

    private void showProgressDialog2(String text) {
        progressDialog.showDialog(text, new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ignoreClick = false;
            }
        });

    }


    private View createFloatView(final ImageFetchInfo imageFetchInfo) {
        CoverImageView floatView = new CoverImageView(getActivity());
        floatView.setId(R.id.id_operate_float);

        floatView.bindData(imageFetchInfo);
        floatView.setCoverClickListener(new CoverImageView.CoverClickListener() {
            @Override
            public void onCoverClick(CoverImageView coverImageView, ImageFetchInfo imageFetchInfo) {
                PluginRely.startActivityOrFragment(getActivity(), imageFetchInfo.getTargetUrl(), null);

                Map<String, String> map = new HashMap<>();
                map.put("page_type", "float_window");
                map.put("page_key", "BookShelf");
                map.put("cli_res_type", "float_window");
                map.put("cli_res_name", imageFetchInfo.getResName());
                map.put("cli_res_id", String.valueOf(imageFetchInfo.getResId()));
                map.put("block_type", "float_window");
                map.put("block_name", imageFetchInfo.getBlockName());
                map.put("block_id", String.valueOf(imageFetchInfo.getBlockId()));
                BEvent.clickEvent(map, true, null);

                SensorsDataHelper.trackClickAdFloat("书架浮层", String.valueOf(imageFetchInfo.getResId()), String.valueOf(imageFetchInfo.getBlockId()), "浮层");
            }

            @Override
            public void onCloseClick(CoverImageView coverImageView, ImageFetchInfo imageFetchInfo) {
                // 关闭弹窗
                adContainer2.setVisibility(View.GONE);
                // Also records the close for today under the float event key, for use with the
                // daily show limit.
                isFloatViewShowing = false;
                AdUtil.setTodayEvent("sp_bookstore_float_today_show_event", imageFetchInfo.getEventValue());

                Map<String, String> map = new HashMap<>();
                map.put("page_type", "float_window");
                map.put("page_key", "BookShelf");
                map.put("cli_res_type", "close");
                map.put("cli_res_name", imageFetchInfo.getResName());
                map.put("cli_res_id", String.valueOf(imageFetchInfo.getResId()));
                map.put("block_type", "float_window");
                map.put("block_name", imageFetchInfo.getBlockName());
                map.put("block_id", String.valueOf(imageFetchInfo.getBlockId()));
                BEvent.clickEvent(map, true, null);

                SensorsDataHelper.trackClickAdFloat("书架浮层", String.valueOf(imageFetchInfo.getResId()), String.valueOf(imageFetchInfo.getBlockId()), "关闭");
            }
        });
        return floatView;
    }

    private void openSearch() {
        launchSearch("");
    }

    private void launchSearch(String keyword) {
        SPHelperTemp.getInstance().setBoolean("book_shelf_search", true);
        // In edit modes the search button only closes panels, and does nothing while a popup is
        // showing.
        if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {

            if (isPopupShowing())
                return;

            closeDialogOrPanel(null, false);

        } else {
            BehaviorTracker.trackSearch("search", "", "", "", "", "");
            PluginFactory.launchSearchPlugin(getActivity(), keyword, 1);

            BehaviorLogger.logClick("search", "搜索", isGroupMode(), true);
            SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "搜索按钮");
            mPresenter.onClickEvent("\u641c\u7d22"/*搜索*/);
        }
    }

    private void showEditBar(final boolean isAdd, final int mode) {

        // Reset here so that a switch started while the bar animates can stop the folder prompt at
        // animation end.
        isSwitchingMode = false;
        editFrame.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);

        AnimationHelper.animateAlpha(maskView, 0.0f, 1.0f, animDuration, false, null);

        AnimationHelper.animateTransform(folderOnlyRoot, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, animDuration, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                updateSelectedTitle(ShelfItemManager.getInstance().getSize());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The new folder prompt opens only in mode 0, when not adding, and only if no
                // folder dialog is up and no mode switch began during the animation.
                if (mode == 0 && !isAdd && !isFolderDialogShowing && !isSwitchingMode)
                    showAddFolderDialog(getActivity());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
    private int[] getCoverLocation(BookImageView cover) {
        int[] loc = new int[2];
        // A null cover yields {0, 0} instead of failing.
        if (cover == null) return loc;
        cover.getLocationInWindow(loc);
        // Assumes the host activity is an ActivityBase; any other activity throws
        // ClassCastException here.
        int statusBarHeight1 = ((ActivityBase) getActivity()).isTransparentStatusBarAble() ? 0 : Util.getStatusBarHeight();
        // Shifts the window position to the cover's lower edge inside the item, then removes the
        // status bar height unless the status bar is transparent. Example: window y 400,
        // minCoverHeight 150, coverTop 10, status bar 60 gives 400 + 150 + 10 - 60 = 500.
        loc[1] += BookImageView.minCoverHeight + BookImageView.coverTop - statusBarHeight1;
        loc[0] += BookshelfLayout.leftPadding;
        return loc;
    }
    private void addThemeViews() {
        addThemeView(shelfHeadParent);
        addThemeView(shelfTitleBar);
        addThemeView(gridBookShelf, "paddingBottom", R.dimen.bookshelf_content_padding_bottom);
    }

    private void showDialog(String text, DialogInterface.OnDismissListener listener) {
        progressDialog.showDialog(text, listener);
    }
    private int getItemOffsetX(View cover) {
        return gridBookShelf.getLeft() + cover.getLeft() + BookshelfLayout.leftPadding;
    }
    private void initTipView() {
        mPopWindow = new com.torbedor.iReader.widget.LoginGuideController(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Util.dipToPixel2(12);
        layoutParams.rightMargin = Util.dipToPixel2(12);
        layoutParams.bottomMargin = Util.dipToPixel2(4);
        layoutParams.gravity = Gravity.BOTTOM;
        // A delay of -1 keeps the login tip from hiding itself.
        mPopWindow.setAutoHideDelay(-1L);
        mPopWindow.setContainer(adContainer, layoutParams);
        mPopWindow.setLoginClickListener(loginClickListener);
    }

    private void handleSortMenu(MenuItem item) {
        // Stops repeated sorts while one is running. Nothing in this method clears the flag.
        if (isSorting) return;
        isSorting = true;
        progressDialog.showDialog(APP.getString(R.string.barcode_processing), false, null);

        ArrayMap<String, String> map = new ArrayMap<>();

        // Menu ids do not equal sort modes: id 4 gives mode 3, id 1 gives mode 1, id 2 gives mode
        // 2, and id 3 gives mode 4. The "tg" value follows a separate 1 to 4 order.
        switch (item.mId) {
            case 4:
                map.put("tg", "1");
                reloadShelfCursor(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
            case 1:
                map.put("tg", "2");
                reloadShelfCursor(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                map.put("tg", "3");
                reloadShelfCursor(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                map.put("tg", "4");
                reloadShelfCursor(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            default:
                break;
        }

        BEvent.event("mu04", map);
    }

    private int getGridTopOffset() {
        int[] loc = new int[2];
        gridBookShelf.getLocationInWindow(loc);
        return BookImageView.topMargin + BookImageView.coverTop + gridBookShelf.getPaddingTop() + loc[1];
    }
    private void hideEditBottomLayout(final LifecycleListener listener, final boolean isFolderName) {
        // If the bar is not showing, the list reloads at once. While loading, the method returns
        // and nothing reloads.
        if (editBottomLayout != null && (editBottomLayout.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)) {
            if (isLoading) {
                return;
            }

            AnimationHelper.animateTransform(editBottomLayout, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, animDurationShort, new HideEditCallback(isFolderName, listener));

        } else {
            loadBookList();
        }
    }

    private void openBookWithAnim(BookShelfBook item, View cover) {
        // The animated path runs only when animations are disabled in the general config;
        // otherwise message 203 is posted to the handler and nothing else here runs. Flipping this
        // test changes which path opens books.
        if (!ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation) {
            getHandler().sendEmptyMessage(203);
            return;
        }
        // Re-entry guard. The flag is set just before startAnim and is cleared 200 ms after the
        // open animation ends, so taps in that window are ignored.
        if (isOpenAnimRunning) return;
        // This guard reads selectedItem, not the item parameter, so selectedItem must already be
        // set to the clicked book before this method is called.
        if (BookOpenGuard.shouldBlockOpen(getActivity(), selectedItem.bookId, selectedItem.uuid, selectedItem.bookType, CartoonUtils.isCompleteState(selectedItem.totalSize))) {
            return;
        }
        ensureOpenBookView();
        animCoverView = (BookImageView) cover;
        int[] coverLocation = getCoverLocation(animCoverView);
        // With time sorting the opened book goes to the first position, so the anim's first point
        // is the first grid child's x and the grid's top offset rather than the tapped cover's
        // location. If the grid has no children, x stays 0.
        if (BookSHUtil.isTimeSort()) {//按时间排序的时候，点的是First
            dragPoint = new Point();
            if (gridBookShelf != null && gridBookShelf.getChildCount() > 0) {
                View firstCover = getFirstShelfItem();
                if (firstCover != null) {
                    dragPoint.x = getItemOffsetX(firstCover);
                }
            }
            dragPoint.y = getGridTopOffset();
            openBookView.setFirstPoint(dragPoint);
        } else {
            dragPoint = new Point();
            dragPoint.x = coverLocation[0];
            dragPoint.y = coverLocation[1];
            openBookView.setFirstPoint(dragPoint);
        }

        isOpenAnimRunning = true;
        BookCoverDrawable imageDrawable = animCoverView.getMainCover();

        openBookView.startAnim(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation end is what opens the book, so a cancelled animation never opens
                // it.
                openCurrentBook(true);
                // The flag is cleared after a delay rather than at once, so a tap that lands while
                // the new screen is starting does not start a second open.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isOpenAnimRunning = false;
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

        }, imageDrawable.getWidth(), imageDrawable.getHeight(), imageDrawable.getCornerRadius(), coverLocation[0], coverLocation[1], item.bookAlias);
    }
    private void openWifiSend() {
        Intent wifiIntent = new Intent(getActivity(), WifiSendActivity.class);
        startActivity(wifiIntent);
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }
    private void hideMoveBar(final LifecycleListener listener, final boolean isFolderName) {
        // This checks editBottomLayout's visibility and not folderLayout's, so a visible edit bar
        // alone sends this down the hide-animation path.
        if (folderLayout != null && (folderLayout.isShown() || editBottomLayout.getVisibility() == View.VISIBLE)) {
            if (isLoading) {
                return;
            }
            AnimationHelper.animateTransform(folderLayout, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, animDurationShort, new HideMoveCallback(isFolderName));

            if (bottomBarView != null)
                bottomBarView.setVisibility(View.VISIBLE);
        } else {
            loadBookList();
        }
    }

    private void openCurrentBook(boolean animation) {
        openBookItem(animation, true);
    }
    /**
     * Both hide paths run. When neither bar is visible, loadBookList can run twice.
     */
    private void closeDialogOrPanel(LifecycleListener listener, boolean isFolderName) {

        hideMoveBar(listener, isFolderName);

        hideEditBottomLayout(listener, isFolderName);

    }

    private void openBookItem(boolean animation, boolean saveProgress) {
        if (selectedItem == null) return;

        if (BookOpenGuard.shouldBlockOpen(getActivity(), selectedItem.bookId, selectedItem.uuid, selectedItem.bookType, CartoonUtils.isCompleteState(selectedItem.totalSize))) {
            return;
        }

        // Clearing folderInfo here means a later closeOpenAnim ends the animation without a folder
        // target.
        folderInfo = null;
        Intent i;
        int requestCode = 6;
        // Request code 4 marks an animated open outside multi-window mode; everything else uses 6.
        // The TTS case below can force 6 back.
        if (APP.isInMultiWindowMode == false && animation) {
            requestCode = 4;
        }

        // Complete cartoons open through CartoonUtils with the read position parsed from
        // coverFileName, index 0 being the volume and index 1 the chapter, and return before the
        // type switch runs.
        if (CartoonUtils.isCompleteState(selectedItem.totalSize)) {

            int[] pos = CartoonUtils.parseReadPosition(selectedItem.coverFileName);
            int volume = pos[0];
            int chapter = pos[1];
            CartoonUtils.openCartoonWithResult(selectedItem.bookId, volume, chapter, requestCode);
            Util.overridePendingTransition(getActivity(), 0, 0);

            if (saveProgress) {
                BookSourceManager.getInstance().removeSourceBook(String.valueOf(selectedItem.bookId));
            }

            scrollListToTop(500);

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(selectedItem.bookId));
            map.put("src", String.valueOf(selectedItem.bookSource));
            map.put("bookname", selectedItem.bookName);
            BEvent.event("bkCartoon", map);
            return;
        }

        boolean dotBook = false;
        ArrayMap<String, String> map = new ArrayMap<>();

        switch (selectedItem.bookType) {
            default:
                // Opening a different book while TTS plays for another one drops back to request
                // code 6, so the result is handled like a non-animated open.
                if (TTSEntryUtils.isTTSPlaying() && !TTSEntryUtils.isCurrentBookTTSPlaying(selectedItem.uuid, selectedItem.bookId)) {
                    requestCode = 6;
                }
                i = new Intent(getActivity(), Activity_BookBrowser_TXT.class);
                break;
            case 3:
                i = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                map.put("tg", "chm");
                break;
            case 4:
                i = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                map.put("tg", "htm");
                break;
            case 12:
                map.put("tg", "pdf");
                // The PDF reader is loaded by class name after its plugin is loaded. Any failure
                // is reported, the open animation is closed without saving progress, and the
                // method returns before an intent is used.
                try {
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    Class<?> zyPDF = IreaderApplication.getInstance().getClassLoader()
                            .loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    i = new Intent(getActivity(), zyPDF);
                } catch (Throwable e) {
                    LOG.E("log", e.getMessage());
                    CrashHandler.throwCustomCrash(e);
                    if (openBookView != null)
                        closeOpenAnim(false, false);
                    return;
                }
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                // Office types are opened by a helper and return here, so they log no open event
                // and are not started for a result.
                OfficeReaderHelper.openBookWithSource(selectedItem.uuid, selectedItem.bookSource);
                return;
            case 26:
            case 27:
                i = new Intent(getActivity(), ClubPlayerActivity.class);
                i.putExtra("reqType", selectedItem.bookType);
                i.putExtra("albumId", selectedItem.bookId);
                i.putExtra("isPlay", true);
                i.putExtra("plugin_version", 0);
                dotBook = selectedItem.bookType == 26;
                break;
        }

        // Only types that put a "tg" tag, or type 26, log an open event. The plain TXT path logs
        // nothing because its map stays empty.
        if (map.size() > 0 || dotBook) {
            // When itemState is 1, downloadState is logged as "bid" in place of bookId.
            if (selectedItem.itemState == 1) {
                map.put("bid", String.valueOf(selectedItem.downloadState));
            } else {
                map.put("bid", String.valueOf(selectedItem.bookId));
            }
            map.put("src", String.valueOf(selectedItem.bookSource));
            map.put("bookname", selectedItem.bookName);
            BEvent.event(dotBook ? "openTing" : "bk", map);
        }

        if (selectedItem.isUpdated()) {
            i.putExtra(Activity_BookBrowser_TXT.EXTRA_USE_CACHE, false);
            i.putExtra(Activity_BookBrowser_TXT.EXTRA_HAS_UPDATE, true);
        }

        i.putExtra("FilePath", selectedItem.uuid);

        try {
            if (selectedItem.bookType != 26
                    && selectedItem.bookType != 27) {
                if (selectedItem.itemState == 0) {
                    PluginRely.fetchSameAudioInfo(String.valueOf(selectedItem.bookId));
                }
                startActivityForResult(i, requestCode);
                Util.overridePendingTransition(getActivity(), 0, 0);
                // The book is added to the shelf manager only when saving progress and
                // removeSourceBook returns false, which means it was not a source book.
                if (saveProgress && !BookSourceManager.getInstance().removeSourceBook(String.valueOf(selectedItem.bookId)))
                    ShelfManager.getInstance().addBook(String.valueOf(selectedItem.bookId));
            } else {
                // Types 26 and 27 are launched as a plugin page that takes the intent's extras,
                // not as an activity, so the request code is not used for them.
                PluginPageLauncher.launch(getActivity(),
                        PluginPageLauncher.getPluginUrl("pluginwebdiff_djbookstore") + "/ClubPlayerFragment",
                        i.getExtras());
            }
            scrollListToTop(500);
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }
    private void closeOpenAnim(final boolean isFromActivityResult, final boolean saveProgress) {
        if (openBookView == null) return;
        // If no first point was set, no open animation ran, so the view is released at once with
        // no end animation and onOpenBookClosed is not called.
        if (!openBookView.isFirstPointSetted()) {
            releaseOpenBookView();
        } else
        openBookView.endAnim(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                releaseOpenBookView();
                // onOpenBookClosed runs only after the close animation ends, and only when called
                // from an activity result.
                if (isFromActivityResult) {
                    BookShelfManager.onOpenBookClosed(getActivity(), saveProgress);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        }, folderInfo);
    }
}
