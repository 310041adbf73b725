package com.torbedor.iReader.bookshelf.ui;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookDownloadInfo;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.ebk3.ChapDownload_Block;
import com.torbedor.iReader.core.ebk3.ChapDownloadListener;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowHelper;
import com.torbedor.iReader.ui.view.bookCityWindow.BookshelfRecommendWindow;
import com.torbedor.iReader.widget.LoginGuideController;
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.adThird.SensorsDataHelper;

import app.privilege.TtsFreeDurationManager;
import app.bookshelf.presenter.ShelfBannerPresenter;
import app.signin.SignStateListener;
import app.lifecycle.LifecycleListener;
import app.lifecycle.LoginTipProvider;
import animation.AnimationHelper;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bookshelf screen logic: opening books, folder open and close animations, sorting, saving order
 * and refreshing download state of visible covers.
 */
public class BaseFAVFragment extends BaseFragment<ShelfBannerPresenter> implements SignStateListener, LoginTipProvider, ITTSStatusListener {

    protected ViewGridBookShelf gridBookShelf;
    private ProgressDialogHelper progressDialog;
    private EditText folderNameEdit;
    private TextView folderNameView;
    private View bgView;
    private View maskView;
    private LinearLayout folderContentLayout;
    private OpenBookView openBookView;
    private LoginGuideController mPopWindow;
    private BookshelfRecommendWindow bookCityWindow;
    private String currentFolderName;
    private Point dragPoint;
    private boolean isDragging;
    private boolean isFolderDialogShowing;
    EditShelfBottomLayout editBottomLayout;
    private IAdView adWallFloatView;
    private long animDuration = 250L;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private BookShelfFrameLayout editFrame;
    private BookShelfFrameLayout shelfFrame;
    private LinearLayout emptyLayout;
    private RelativeLayout folderOnlyRoot;
    private BookShelfBook selectedItem = null;
    private BookShelfBook downloadingBook;
    private boolean adViewAttached;
    private boolean needRefresh = false;
    private boolean isSorting = false;

    /**
     * Returns true, after showing the "name exists" toast, when the name is a folder-type shelf
     * name, equals the "without category" label, or matches an existing category exactly
     * (case-sensitive). Returns false with no toast otherwise.
     */
    private boolean isFolderNameExist(String name) {
        boolean flag = false;
        String displayable = getResources().getString(R.string.bookshelf__general__without_category);
        String displayable2 = getResources().getString(R.string.bookshelf__general__file_name_exist);
        boolean isFolderType = DBAdapter.isFolderTypeBookShelf(name);
        if (isFolderType || name.equals(displayable)) {
            APP.showToast(displayable2);
            flag = true;
            return flag;
        } else {
            LinkedList<String> allClassify = DBAdapter.getInstance().queryAllClassfy();
            int i = 0;
            while (true) {
                if (i >= allClassify.size()) {
                    break;
                } else if (name.equals(allClassify.get(i))) {
                    APP.showToast(displayable2);
                    flag = true;
                    break;
                } else {
                    i++;
                }
            }
            return flag;
        }
    } 

    // 多窗口模式或特定类型的书籍不使用打开动画
    private void openBook(final BookShelfBook book, View view, OpenMode mode) {
        if (APP.isInMultiWindowMode) {
            mode = OpenMode.NONE;
        } else if (book != null) {
            int i = book.bookType;
            if (i == 26 || i == 27) {
                mode = OpenMode.NONE;
            }
        }
        APP.mCurOpenReadFrom = "书架";
        APP.mCurOpenReadBillboard = null;
        switch (mode) {
            case NONE:
                // The NONE path still sets a start point for openBookView. x comes from the second
                // grid child when there are at least two children, otherwise it stays 0. y is the
                // grid's top offset.
                this.dragPoint = new Point();
                if (gridBookShelf != null && gridBookShelf.getChildCount() > 1) {
                    dragPoint.x = getItemOffsetX(gridBookShelf.getChildAt(1));
                }
                this.dragPoint.y = getGridTopOffset();
                if (openBookView != null) {
                    openBookView.setFirstPoint(dragPoint);
                }
                openCurrentBook(false);
                return;
            case Animation:
                openBookWithAnim(book, view);
                return;
            default:
                return;
        }
    } // end openBook

    /**
     * Releases TTS only when z is true and the saved TTS book path is still an item on the shelf.
     * A missing bean or empty path does nothing. Any exception is logged and swallowed.
     */
    private void checkReleaseTts(boolean z) {
        try {
            TTSSaveBean tTSSaveBean = UtilTools.getTTSBeanFromSp();
            if (tTSSaveBean == null || TextUtils.isEmpty(tTSSaveBean.getFilePath())) {
                return;
            }
            String filePath = tTSSaveBean.getFilePath();
            if (!isBookOnShelf(filePath)) {
                return;
            }
            if (z) {
                TTSEntryUtils.releaseWhenSpecialStatusIsOccured();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void hideFolderNameEdit() {
        // Only acts while the rename area is visible, so repeated calls are harmless.
        if (emptyLayout == null || emptyLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        folderContentLayout.setOnClickListener(null);
        // The watcher is removed before hiding so that closing the edit area fires no name-change
        // handling.
        folderNameEdit.removeTextChangedListener(this.searchTextWatcher);
        folderNameView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
        AnimationHelper.scaleAnimation(emptyLayout, 1.0F, 0.0F, 1.0F, 1.0F, 200L, Boolean.FALSE, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The keyboard is hidden in a post after the shrink animation, once the edit view
                // has settled.
                folderNameEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.hideVirtualKeyboard(getActivity(), folderNameEdit);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void checkAndOpenBook(final BookShelfBook book, final View view, final OpenMode openMode) {
        if (book == null) {
            return;
        }
        // Types 9 and 10 whose last open left a fail-marker file get a repair-or-open dialog
        // first. All other books open directly.
        if ((book.bookType == 9 || book.bookType == 10)
                && FILE.isExist(PATH.getBookNameCheckOpenFail(book.uuid))) {
            APP.showDialog(getString(R.string.title_fix_lastopen),
                    getString(R.string.tips_lastopen_fail),
                    R.array.alert_btn_fix_openfail,
                    new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int Button_ID, Object arg) {
                            // Button 11 is "fix". Any other button opens the book anyway.
                            if (Button_ID == 11) {
                                // Net type -1 means no network, and repairing needs a download, so
                                // it stops here.
                                if (Device.getNetType() == -1) {
                                    APP.showToast(R.string.tips_cannot_fix_net_invalid);
                                    return;
                                }
                                // Deletes the cached copy and the book file, then downloads
                                // chapter 1 again. This only happens when the DB has a positive
                                // book id, otherwise a "cannot fix" toast is shown.
                                FILE.delete(PATH.getBookCachePathNamePostfix(book.uuid));
                                FILE.delete(book.uuid);
                                BookItem item = DBAdapter.getInstance().queryBook(book.uuid);
                                if (item != null && item.mBookID > 0) {
                                    String bookPath = PATH.getChapPathName(item.mBookID, 1);
                                    String url = Util.getBookChapTmpDownloadURL(item.mBookID, 1);
                                    url = URL.appendURLParam(url);
                                    final ChapDownload_Block downloader = new ChapDownload_Block(url, book.uuid, bookPath, item.mBookID, 1);
                                    APP.DialogCancelListener cancelListener = new APP.DialogCancelListener() {
                                        @Override
                                        public void onCancel(Object tag) {
                                            downloader.cancel();
                                        }
                                    };
                                    downloader.setListener(new ChapDownloadListener() {
                                        @Override
                                        public void onSuccess() {
                                            APP.hideProgressDialog();
                                            // The fail marker is removed only after a successful
                                            // download, so a failed repair offers the dialog again
                                            // next time.
                                            FILE.delete(PATH.getBookNameCheckOpenFail(book.uuid));
                                            APP.showToast(R.string.tips_fix_success);
                                        }

                                        @Override
                                        public void onStart() {
                                            APP.showProgressDialog("", cancelListener, downloader);
                                        }

                                        @Override
                                        public void onFail() {
                                            APP.hideProgressDialog();
                                            APP.showToast(R.string.tips_fix_fail);
                                        }
                                    });
                                    downloader.start();
                                    return;
                                }
                                APP.showToast(R.string.tips_cannot_fix);
                            } else {
                                openBook(book, view, openMode);
                            }
                        }
                    }, null);
        } else {
            openBook(book, view, openMode);
        }
    }

    private void sortShelf(int mode) {
        // Re-entry guard. isSorting is set here and is not cleared in this method.
        if (isSorting) return;
        isSorting = true;
        progressDialog.showDialog(APP.getString(R.string.barcode_processing), false, null);

        ArrayMap<String, String> map = new ArrayMap<>();
        // The menu position, the "tg" report value and the stored sort mode differ. 1→tg 2/mode 1,
        // 2→tg 3/mode 2, 3→tg 4/mode 4, 4→tg 1/mode 3. Any other value changes nothing but still
        // reports an event with an empty map.
        switch (mode) {
            case 1:
                map.put("tg", "2");
                changeSortMode(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                map.put("tg", "3");
                changeSortMode(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                map.put("tg", "4");
                changeSortMode(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            case 4:
                map.put("tg", "1");
                changeSortMode(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
            default:
                break;
        }
        BEvent.event("mu04", map);
    }

    /**
     * Returns true only when the book can be opened now. It records item as selectedItem and
     * clears downloadingBook. When it starts or resumes a download for a book with a positive id,
     * that book is remembered so onBookDownloadFinish can open it.
     */
    private boolean checkBookOpenable(BookShelfBook item) {
        this.selectedItem = item;
        this.downloadingBook = null;
        // A non-zero download status means the book is still downloading. The tap toggles the
        // download instead of opening it.
        if (item != null && item.extraInfo.downloadStatus != 0) {
            // 图书下载中
            FeeDownloadManager.getInstance().changeStatus(selectedItem.uuid);
            refreshBookState(selectedItem.uuid, false);
            if (item.bookId > 0) {
                downloadingBook = item;
            }
            return false;
        }
        // 已经被删除
        if (null != item && !TextUtils.isEmpty(item.uuid) &&
                !new File(selectedItem.uuid).exists() &&
                !CartoonUtils.isCartoon(selectedItem.totalSize)) {
            if (selectedItem.bookType != 26 && selectedItem.bookType != 27) {
                // Books with a server id, or of type 29, are fetched again. A purely local book
                // asks to be removed from the shelf.
                if (item.bookId != 0 || selectedItem.bookType == 29) {
                    mPresenter.updateItem(item);
                    refreshBookState(item.uuid, false);
                    if (item.bookId > 0) {
                        downloadingBook = item;
                    }
                } else {
                    showBookDeletedDialog(selectedItem.uuid, selectedItem.bookName, selectedItem.bookId);
                }
                return false;
            }
        }
        // 未安装pdf插件
        if (selectedItem != null && selectedItem.bookType == 12) {
            boolean isInstalled = PluginManager.isInstall("pluginwebdiff_pdf");
            if (!isInstalled) {
                ShelfPushRouter.showPdfPluginDialog();
                return false;
            }
        }

        if (selectedItem != null && FileItem.isOffice(selectedItem.bookType)) {
            boolean isInstalled = PluginFactory.createPlugin("plugin_office").isInstall(0.0, false);
            if (!isInstalled) {
                ShelfPushRouter.showOfficePluginDialog();
                return false;
            }
        }
        return true;
    }

    private void showDeleteDialog(Activity activity, final boolean importFile, int dialogType) {
        boolean alert = BookshelfDialogs.showDeleteDialog(activity, getDeleteDialogTitle(), getDeleteDialogContent(), new IDefaultFooterListener() {
            @Override
            public void onEvent(int buttonId, Object deleteLocalFile) {
                // Button 11 confirms. For an import delete, the listener's argument is the Boolean
                // "also delete local file" choice.
                boolean deleteSuccess = buttonId == 11;
                // 删除并导入
                if (deleteSuccess && deleteLocalFile != null && importFile) {
                    startImport((Boolean) deleteLocalFile);
                }

                reportDeleteClick(buttonId);
            }

        });

        // The popup report is sent only outside edit mode and only when the dialog was actually
        // shown.
        if (!isShelfEditable() && alert) //数据上报
        {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("window_name", "书架短剧删除");
                SensorsDataHelper.trackEvent("pop_window", jsonObject);
            } catch (Exception e) {
                LOG.e(e);
            }

        }
    }

    /**
     * Does nothing unless the folder frame is visible. The dragged book is dropped into the folder
     * before the close animation starts.
     */
    private void closeFolder(final BookShelfBook book, BookDragView source, final boolean deleteReturned) {
        if (this.shelfFrame != null && this.shelfFrame.getVisibility() == View.VISIBLE) {
            hideFolderNameEdit();

            this.bgView.setVisibility(View.INVISIBLE);
            dropItemToFolder(book, source);
            AnimationHelper.alphaAnimation(bgView, 1.0F, 0.0F, animDuration, Boolean.FALSE, null);
            AnimationHelper.translateAnimation(folderContentLayout, 1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F, animDuration, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    shelfFrame.setVisibility(View.INVISIBLE);
                    // isDragging stays true for the whole close animation. It is cleared only at
                    // the end, after which an emptied folder is deleted.
                    isDragging = false;
                    deleteEmptyFolder(book);
                    resetHeadRecommend();
                    // Refresh and release are posted rather than run inside the animation
                    // callback. Refresh is posted first, so it runs before release.
                    IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshShelf();
                        }
                    });
                    if (deleteReturned)
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                releaseFolderView();
                            }
                        });

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    isDragging = true;
                    ShelfItemManager.getInstance().setMode(shelfMode);
                }
            });

        }
    }// end closeFolder

    private boolean handleAddBookItem(BookShelfBook book) {
        // The "Net_Book_Path" uuid marks the add-books tile. It goes to the store and reports the
        // tap, and is never opened as a book.
        if (book != null && book.uuid != null && book.uuid.equals("Net_Book_Path")) {
            BehaviorLogger.logEvent("add_book", "书架页添加书籍", false);
            mPresenter.onClickEvent("更多书籍");
            gotoBookStore();
            return true;
        }
        return false;
    }

    private void refreshFolderOnTimeSort() {

        // With time sort, folder contents can reorder, so an open folder pager is rebuilt.
        if (BookSHUtil.isTimeSort()) {
            if (shelfFrame != null && shelfFrame.getVisibility() == View.VISIBLE) {
                initFolderPager(null);
            }
        }
    }

    private void hideFolderOnlyFrame(boolean isBookOpen, final LifecycleListener lifecycleListener) {
        // Returns unless the edit frame is on screen, and lifecycleListener is not called in that
        // case.
        if (editFrame == null || !editFrame.isShown()) {
            return;
        }

        this.maskView.setVisibility(View.INVISIBLE);
        AnimationHelper.alphaAnimation(this.maskView, 1.0F, 0.0F, animDuration, Boolean.FALSE, null);
        AnimationHelper.translateAnimation(folderOnlyRoot, 1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F, animDuration, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                isFolderDialogShowing = false;
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Hiding and clearing the frame are posted after the slide-out, and the
                        // listener runs only after the frame is cleared.
                        editFrame.setVisibility(View.INVISIBLE);
                        BookSHUtil.clearFrame(editFrame);
                        if (null != lifecycleListener) {
                            lifecycleListener.onComplete();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                isFolderDialogShowing = true;
            }
        });
    }

    private boolean shouldShowEditAd() {
        // The edit ad shows only in edit mode, when ads are allowed and the user is neither VIP
        // nor privileged.
        boolean showAd = AdUtil.isShowAd(adWallFloatView, null) && !TtsFreeDurationManager.getInstance().isVipOrPrivileged(false);
        return isShelfEditable() && showAd;
    }

    private void onBookClick(final BookShelfBook item) {
        if (handleAddBookItem(item)) {
            return;
        }

        if (checkBookOpenable(item)) {
            // An openable PDF that needs a plugin update asks first. Button 1 cancels, button 11
            // starts the update, and any other button opens the book as it is.
            if (item != null && item.bookType == 12 && SlideManager.getInstance().isPdfUpdateRequired()) {
                String text = APP.getString(R.string.tip_confirm_update_pdf);
                APP.showDialog(APP.getString(R.string.ask_tital), text, R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int Button_ID, Object obj) {
                        if (Button_ID == 1) {
                            return;
                        }
                        if (Button_ID == 11) {
                            Plugin.startPluginPDF(APP.getCurrActivity());
                        } else {
                            checkAndOpenBook(item, null, OpenMode.NONE);
                        }
                    }
                }, null);
            } else {
                checkAndOpenBook(item, null, OpenMode.NONE);
            }
        }
    }

    final void dismissProgressDialog() {
        // Dismissal is posted to the fragment handler, so it can be called from any thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismissDialog();
            }
        });
    }

    private void dismissBookCityWindow() {
        if (bookCityWindow != null && BookCityWindowHelper.isEnabled()) {
            bookCityWindow.dismiss();
        }
    }

    /**
     * Gives the rows of shelfSql consecutive order values starting at seq. For example, seq 5 and
     * three rows give 5, 6, 7. A type-1 row updates one book by id, and a type-2 row updates every
     * book of that folder class. Rows of other types still use up a number.
     */
    private void updateShelfOrder(String shelfSql, int seq) {
        Cursor cr = DBAdapter.getInstance().execRawQuery(shelfSql);
        int SHELF_ITEM_ID = -1;
        int SHELF_ITEM_TYPE= -1;
        int SHELF_ITEMCLASS =-1;
        if (cr != null && cr.getCount() > 0) {
            while (cr.moveToNext()) {
                // Column indexes are looked up once, on the first row.
                if (SHELF_ITEM_ID ==-1)
                    SHELF_ITEM_ID = cr.getColumnIndex("shelfItemId");
                if (SHELF_ITEM_TYPE ==-1)
                    SHELF_ITEM_TYPE = cr.getColumnIndex("shelfItemType");
                if (SHELF_ITEMCLASS ==-1)
                    SHELF_ITEMCLASS = cr.getColumnIndex("shelfItemClass");

                int shelfID = cr.getInt(SHELF_ITEM_ID);
                int type = cr.getInt(SHELF_ITEM_TYPE);
                String bookFolder = cr.getString(SHELF_ITEMCLASS);
                switch (type) {
                    case 1: //book
                        DBAdapter.getInstance().updateShelfOrderById(shelfID, seq);
                        break;
                    case 2://folder
                        DBAdapter.getInstance().updateShelfOrderByClass(bookFolder, seq);
                        break;
                }

                seq++;

            }
        }
        // Closes the cursor on every path, including when it is null or empty.
        Util.close(cr);
    } // end updateShelfOrder

    private void onBookDownloadFinish(final Message msg) {
        if (msg.getData() != null) {
            String tmp = null;
            // When the message carries a temporary cloud path, that download is finished before
            // the book itself is handled.
            if ((tmp = msg.getData().getString("cloudBookPathTmp")) != null) {
                Download download = FeeDownloadManager.getInstance().getDownload(tmp);
                if (download != null) {
                    download.finish();
                }
            }
        }

        String path = (String) msg.obj;
        // An empty path ends handling here, so a pending downloadingBook is kept for a later
        // message.
        if (StringUtil.isEmpty(path)) {
            return;
        }


        resetHeadRecommend();

        if (isClassifyMode()) {
            loadGroupBooks(currentFolderName, true);
        }

        // The match is either the exact path or a path containing the book id. For example, id 123
        // matches any path containing "123".
        if (downloadingBook != null && (TextUtils.equals(downloadingBook.uuid, path) ||
                path.contains(String.valueOf(downloadingBook.bookId)))) {
            // The book opens only while the fragment is resumed. Either way the pending book is
            // cleared, so it is never opened later.
            if (mIsOnResume) {
                // The new path is copied only when the pending book is the same object as the last
                // tapped item.
                if (downloadingBook == selectedItem) {
                    downloadingBook.uuid = path;
                }
                checkAndOpenBook(downloadingBook, null, OpenMode.NONE);
            }
            downloadingBook = null;
        }
    } // end onBookDownloadFinish

    private void refreshBookState(String selectedPath, boolean readBookExist) {
        // A null or empty path would match nothing, so it returns early.
        if (selectedPath == null || selectedPath.equals(""))
            return;

        if (gridBookShelf != null && gridBookShelf.isShown()) {
            int start = gridBookShelf.getFirstVisiblePosition();
            int end = gridBookShelf.getLastVisiblePosition();
            BookImageView bk = null;
            // Indexes are child positions within the visible range, from 0 to end - start. Skip
            // and ad positions are not treated as covers.
            for (int i = 0; i <= end - start; i++) {
                if (BookSHUtil.isSkipPosition(i))
                    continue;

                if (BookSHUtil.isAdPosition(i)) {
                    if (gridBookShelf.getChildAt(i) instanceof IAdView) continue;
                } else if (gridBookShelf.getChildAt(i) instanceof BookImageView) {
                    bk = (BookImageView) gridBookShelf.getChildAt(i);
                }

                // Stops at the first cover holding the path, since one refresh is enough.
                if (refreshBookImageView(bk, selectedPath, readBookExist))
                    break;
            }

        }

        // An open folder is searched too, so a book is refreshed whether it shows on the shelf or
        // inside the folder.
        if (shelfFrame != null && shelfFrame.isShown()) {
            GridView gridFv = getCurrentFolder();
            if (gridFv == null)
                return;
            int start = gridFv.getFirstVisiblePosition();
            int end = gridFv.getLastVisiblePosition();
            BookImageView bk;
            for (int i = 0; i <= end - start; i++) {
                bk = (BookImageView) gridFv.getChildAt(i);
                if (refreshBookImageView(bk, selectedPath, readBookExist))
                    break;
            }
        }
    }

    private void finishEdit() {
        // Acts only in the two edit modes, and not while a popup is showing.
        if (shelfMode != ShelfMode.Edit_Normal && shelfMode != ShelfMode.Eidt_Drag) {
            return;
        }
        if(isPopupShowing()){
            return;
        }
        SensorsDataHelper.trackClick("bookshelf_click", "书架", "完成");

        BEvent.event("edit_finish");
        closeDialogOrPanel(null, false);
    } // end finishEdit

    private boolean isPopWindowShowing() {
        return mPopWindow != null && mPopWindow.isShowing();
    }

    private boolean refreshBookImageView(BookImageView bk, String selectedPath, boolean readBookExist) {
        if (bk == null)
            return false;
        // A single cover checks only index 0. A folder checks up to its first 4 books, for example
        // 4 of 7.
        if (!bk.isEditMode) {
            if (refreshBookAt(bk, selectedPath, readBookExist, 0))
                return true;
        } else {
            // 文件夹最多检查前4本书
            int len = bk.getBookCount() > 4 ? 4 : bk.getBookCount();
            for (int j = 0; j < len; j++) {
                if (refreshBookAt(bk, selectedPath, readBookExist, j)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any shelf item's uuid equals filePath exactly. It iterates a copy of the item map.
     */
    private boolean isBookOnShelf(String filePath) {
        boolean deleteTtsBookNow = false;
        for (Map.Entry<Long, BookShelfBook> entry : ShelfItemManager.getInstance().copyItemMap().entrySet()) {
            if (filePath.equals(entry.getValue().uuid)) {
                deleteTtsBookNow = true;
            }
        }
        return deleteTtsBookNow;
    } // end isBookOnShelf

    private boolean refreshBookAt(BookImageView bk, String selectedPath, boolean readBookExist, int index) {
        BookShelfBook book = bk.getBook(index);
        if (book == null || TextUtils.isEmpty(book.uuid))
            return false;
        if (book.uuid.equals(selectedPath)) {
            // The download progress and status are reloaded from the DB for the matching book
            // only.
            BookDownloadInfo info = DBAdapter.getInstance().initState(book.uuid);
            book.extraInfo.downloadProgress = info.downloadProgress;
            book.extraInfo.downloadStatus = info.downloadStatus;


            BookCoverDrawable d = null;
            // When the slot has no cover of its own, the drawable at index 10 is used instead.
            if ((d = bk.getCoverAt(index)) == null) {
                d = bk.getCoverAt(10);
            }
            if (d != null && readBookExist) {
                d.setReadBookExist(true);
            }
            // postInvalidate lets this redraw be requested off the UI thread.
            bk.postInvalidate();
            return true;
        }
        return false;

    }
}
