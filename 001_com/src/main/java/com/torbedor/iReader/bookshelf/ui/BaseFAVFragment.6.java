package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.CloudLoginEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.ad.help.VideoBookShelfMgr;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.manager.ShelfTask;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookshelfRecommendWindow;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.media.VoiceNotificationManager;
import com.torbedor.iReader.widget.ShortcutHelper;

import app.lifecycle.ButtonClickListener;
import app.lifecycle.LoginTipProvider;
import lifecycle.RootContainer;
import app.eyecare.PermissionUtils;
import app.bookshelf.presenter.ShelfBannerPresenter;
import app.signin.SignStateListener;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseFAVFragment extends BaseFragment<ShelfBannerPresenter> implements SignStateListener, LoginTipProvider, ITTSStatusListener {
    // Tag that identifies the import progress dialog when it is cancelled
    private static final Object LOCK = new Object();
    private ViewShelfHeadParent shelfHeadParent;
    protected ViewGridBookShelf gridBookShelf;
    private RootContainer rootContainer;
    private ShelfTopSignBar topSignBar;
    private FolderViewPager folderPager;
    private OpenBookView openBookView;
    private ProgressDialogHelper progressDialog;
    protected AdapterRecyclerList recyclerAdapter;
    private RecyclerViewBookSelf recyclerBookSelf;
    private boolean guideAllowed;
    private View coverView;
    private ColdOpenBookPopView coldOpenPopView;
    private BookShelfMenuHelper menuHelper;
    protected WindowControl windowControl;
    protected ZYDialog dialog;
    private BookshelfRecommendWindow bookCityWindow;
    private View tipView;
    protected BookshelfAdapter adapter;
    private ShelfTask pendingTask;
    private FrameLayout adContainer;
    private int pendingCursor;
    private AdProxy adProxy;
    private LinearLayout menuLayout;
    private int columnCount;
    private IAdView bannerAd;
    LinearLayout editLayout;
    private IAdView adWallFloatView;
    private FrameLayout adContainer2;
    private RelativeLayout folderOnlyRoot;
    private TextView titleView;
    private TextView countView;
    private boolean dataLoaded;
    private long animDuration = 250L;
    public ShelfMode shelfMode = ShelfMode.Normal;
    private boolean bookOpening = false;
    private boolean autoRefreshing = false;

    private void refreshFolderBooks(String folderName, boolean closeIfEmpty) {
        // Nothing happens when no folder adapter is available.
        BookFolderAdapter folderAdapter = getFolderAdapter();
        if (folderAdapter != null) {
            CopyOnWriteArrayList<BookShelfBook> list = BookshelfSyncManager.getInstance().getFolderBooks(folderName);
            // With closeIfEmpty, a null or empty folder closes the panel instead of showing an
            // empty list; otherwise the list, even empty or null, is handed to the adapter.
            if (closeIfEmpty && (list == null || list.size() == 0)) {
                showBookDragPanel(null, null);
                return;
            }
            folderAdapter.setBookList(list);
        }
    }

    private void dismissDialogThen(Runnable runnable) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // A null runnable only dismisses the dialog, as for menu entries with no follow-up action.
        if (runnable != null) {
            runnable.run();
        }
    }

    private void releaseOpenBookView() {
        // The flag is cleared at once so a new open can start, while the view itself is removed
        // later by the posted runnable.
        bookOpening = false;
        if (openBookView != null) {
            openBookView.clearCache();
        }
        // Removal from the parent is posted to the main handler, so the view is detached on the UI
        // thread after the current frame, not while it may still be drawing.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // openBookView is read when the runnable runs, not when it is posted, so a view
                // created by ensureOpenBookView in between would be the one removed.
                BookSHUtil.removeFromParent(openBookView);
                openBookView = null;
            }
        });
    }

    private void setShelfMode(ShelfMode shelfMode2) {
        // The field and the shared item manager are updated together so both always report the
        // same mode.
        shelfMode = shelfMode2;
        ShelfItemManager.getInstance().setMode(shelfMode);
    }

    private void closeMenuLayout() {
        resetEditViews();
        renameFolder();
        if (shelfMode != ShelfMode.Edit_Normal) {
            ShelfMode mode = ShelfMode.Eidt_Drag;
        }
        loadBookList();
    }

    private void hideFloatAdLayout() {
        if (adContainer2 != null && adContainer2.getVisibility() == View.VISIBLE) {
            adContainer2.setVisibility(View.INVISIBLE);
        }
    }

    private void showOkDialog(String title, String msg, IDefaultFooterListener listener) {
        // The progress dialog is closed first so the OK dialog is not shown behind it.
        progressDialog.dismissDialog();
        APP.showDialog_OK_new(title, msg, listener, true);
    }

    private void refreshEditButtons() {
        // Head and sign bar are enabled only in Normal mode; every edit mode disables them.
        if (shelfMode != ShelfMode.Normal) {
            shelfHeadParent.setHeadEnabled(false);
            if (topSignBar != null) {
                topSignBar.setSignEnabled(false);
            }
        } else {
            shelfHeadParent.setHeadEnabled(true);
            if (topSignBar != null) {
                topSignBar.setSignEnabled(true);
            }
        }
    }

    private void startImport(boolean z) {
        // The missing-storage dialog is shown only when the import is asked to use external
        // storage (z true); an import with z false proceeds without it.
        if (!StorageUtil.hasSdcard() && z) {
            showOkDialog(APP.getString(R.string.no_sdcard), APP.getString(R.string.tip_sdcard_file_not_can), null);
            return;
        }
        // Voice playback is released before importing when nothing is selected or when the book
        // being played sits on the shelf.
        if (ShelfItemManager.getInstance().isSelectionEmpty() || ShelfItemManager.getInstance().isPlayingBookInShelf()) {
            VoiceNotificationManager.getInstance().release();
        }
        progressDialog.setDialogListener(new APP.DialogCancelListener() {
            @Override
            public void onCancel(Object obj) {
                // The cancel listener fires for any cancelled dialog; only the tag registered
                // below (LOCK) may cancel the import task, and the reference is dropped either
                // way.
                if (obj.equals(LOCK) && pendingTask != null) {
                    pendingTask.cancel();
                }
                pendingTask = null;
            }
        }, LOCK);
        // The listener is registered before the task starts, so a cancel that arrives as soon as
        // the task runs still reaches it.
        pendingTask = createImportTask(z);
        pendingTask.start();
        // Progress is shown only after start(), so the dialog never appears for a task that failed
        // to be created.
        showImportProgress(z);
    }

    private void reloadShelfCursor(int cursorPosition) {
        try {
            updateSelectAllState();
            sortShelfItems(cursorPosition);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    private void initAdProxy() {
        // A factory result of null is replaced by a plain AdProxy, so adProxy is never null after
        // this call.
        if (adProxy == null && (adProxy = ProxyFactory.createProxy(AdProxy.class)) == null) {
            adProxy = new AdProxy();
        }
    }

    /**
     * Clicks are handled only in Edit_Normal; books of type 13 or 30 and empty slots are ignored.
     */
    private void onEditItemClick(int cursor, BookImageView bookImageView) {
        if (ShelfItemManager.getInstance().getMode() != ShelfMode.Edit_Normal) {
            return;
        }
        BookShelfBook book = bookImageView.getBook(0);
        if (book != null && !(book.bookType == 13 || book.bookType == 30)) {
            // isEditMode on the view marks a folder; tapping one opens it, guarded against quick
            // repeated clicks.
            boolean isEditMode = bookImageView.isEditMode;
            if (isEditMode) {
                if (Util.inQuickClick()) {
                    return;
                }
                openFolderView(bookImageView);
                SensorsDataHelper.trackClick("bookshelf_click", "\u4e66\u67b6", "\u9009\u62e9\u6587\u4ef6\u5939");
            } else {
                // This branch runs only when isEditMode is false, so selectAllInFolder is never
                // reached here.
                if (isEditMode) {
                    selectAllInFolder();
                } else {
                    BookImageView.ImageStatus status = bookImageView.getImageStatus();
                    if (status == BookImageView.ImageStatus.Selected) {
                        ArrayMap<String, String> arrayMap = new ArrayMap<>();
                        // For items with itemState 1 the event logs downloadState in the "bid"
                        // field instead of bookId.
                        if (book.itemState == 1) {
                            arrayMap.put("bid", String.valueOf(book.downloadState));
                        } else {
                            arrayMap.put("bid", String.valueOf(book.bookId));
                        }
                        // tg is 0 when a selected book is deselected and 1 when a book becomes
                        // selected.
                        arrayMap.put("tg", String.valueOf(0));
                        BEvent.event("mu020101", arrayMap);
                        bookImageView.setImageStatus(BookImageView.ImageStatus.Edit);
                        bookImageView.startBounceAnimation(0.0f, 1.0f, 0.0f, 1.0f, 255.0f, 255.0f, null);
                        removeBookItem(bookImageView.getBook(0));
                    } else if (status == BookImageView.ImageStatus.Edit) {
                        ArrayMap<String, String> arrayMap2 = new ArrayMap<>();
                        if (book.itemState == 1) {
                            arrayMap2.put("bid", String.valueOf(book.downloadState));
                        } else {
                            arrayMap2.put("bid", String.valueOf(book.bookId));
                        }
                        arrayMap2.put("tg", String.valueOf(1));
                        BEvent.event("mu020101", arrayMap2);
                        bookImageView.setImageStatus(BookImageView.ImageStatus.Selected);
                        bookImageView.startBounceAnimation(0.0f, 1.0f, 0.0f, 1.0f, 255.0f, 255.0f, null);
                        addBookToCollection(bookImageView.getBook(0));
                        SensorsDataHelper.trackClick("bookshelf_click", "\u4e66\u67b6", "\u9009\u62e9\u4e66\u7c4d");
                    }
                }
                updateEditState();
                // Cursor 1 means the click came from inside a folder: the folder tile's count
                // follows the new status and the shelf is redrawn.
                if (cursor == 1) {
                    BookImageView findFolderView = gridBookShelf.findFolderView(bookImageView.getItemKey());
                    if (findFolderView != null) {
                        if (bookImageView.getImageStatus() == BookImageView.ImageStatus.Edit) {
                            findFolderView.decrementUnreadCount();
                        } else {
                            findFolderView.incrementUnreadCount();
                        }
                        findFolderView.invalidate();
                        updateSelectedCount(findFolderView.unreadCount);
                    }
                    refreshShelfView();
                }
                // Cursor 0 is the main shelf, where only the select-all state needs refreshing.
                if (cursor == 0) {
                    updateSelectAllState();
                }
            }
        }
    }

    private void applyTopMargin() {
        if (folderOnlyRoot != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) folderOnlyRoot.getLayoutParams();
            // The top margin is taken from columnCount.
            layoutParams.topMargin = columnCount;
            folderOnlyRoot.setLayoutParams(layoutParams);
        }
    }

    private void releaseResources() {
        // The new-user event is logged at most once: only when not logged in and the preference
        // flag is still unset, and the flag is then set.
        if (!Account.getInstance().isLoginSuccessful() && !SPHelper.getInstance().getBoolean("newuser_first_loadshelf", false)) {
            BEvent.event("newuser_bkshelf");
            SPHelper.getInstance().setBoolean("newuser_first_loadshelf", true);
        }
    }

    private void loadFloatAd2() {
        if (bannerAd == null) {
            // The float ad is built only once; a failed check or a null view leaves bannerAd null
            // so a later call retries.
            if (!AdUtil.isShowAd(adProxy, "BOOKSHELFFLOAT")) {
                return;
            }
            if ((bannerAd = adProxy.getAdView(getActivity(), getHandler(), "BOOKSHELFFLOAT")) != null) {
                Bundle bundle = new Bundle();
                // The ad view receives its key through a transact bundle before it is added to the
                // window.
                bundle.putString("transact_command", "set_ad_key");
                bundle.putString("param_ad_key", "book_shelf");
                bannerAd.transact(bundle, null);
                addFloatWindow((View) bannerAd);
            }
        }
    }

    private void enterDragMode() {
        setShelfMode(ShelfMode.Eidt_Drag);
    }

    private void showAdWallFloat() {
        // Show the ad-wall float only when it exists and is not yet visible; the show event is
        // tracked in every case.
        if (!(adWallFloatView == null || ((View) adWallFloatView).getVisibility() == View.VISIBLE)) {
            ((View) adWallFloatView).setVisibility(View.VISIBLE);
        }
        SensorsDataHelper.trackShow("\u4e66\u67b6", "item", "\u6d6e\u5c42\u5e7f\u544a\u5899", "\u5e7f\u544a\u5899", "\u5165\u53e3");
        // The ad-wall float and the other float container are not meant to be visible together.
        hideFloatAdLayout();
    }

    private void onItemCountChanged(int cursorPosition) {
        // While a record download is in progress the cursor is stored and handling is deferred;
        // pendingCursor is reset to 0 once handled.
        if (ShelfRecordManager.getInstance().isDownloading()) {
            pendingCursor = cursorPosition;
            return;
        }
        pendingCursor = 0;
        // A pending auto refresh wins over the cursor check and is consumed here; without a top
        // bar the cursor rule applies instead.
        if (autoRefreshing && topSignBar != null) {
            resetHeadRecommend();
            autoRefreshing = false;
        } else if (cursorPosition > 0) {
            resetHeadRecommend();
        }
    }

    private void loadAdWallFloat() {
        // Loaded once; a null result is not cached, so the next call tries again.
        if (adWallFloatView == null) {
            adWallFloatView = adProxy.getAdView(getActivity(), getHandler(), "AD_WALL_SHELF_FLOAT");
            if (adWallFloatView != null) {
                adContainer.addView((View) adWallFloatView);
            }
        }
    }

    private void selectBookInNormalMode(BookImageView bookImageView) {
        if (bookImageView != null) {
            setShelfMode(ShelfMode.Eidt_Drag);
            selectBookOrFolder(bookImageView);
            enterShelfPage();
        }
    }

    private void openShelfMenu() {
        showBookShelfMenu(false);
    }

    private void showColdOpenGuide(boolean isForce) {
        // The guide is shown only if continue-read has not shown yet, no guide is up, the user is
        // logged in or the login guide has shown today, and either forced or allowed.
        if (!APP.isContinueReadHasShow) {
            if (!isGuideShowing()) {
                if (PluginRely.isLoginSuccess() || AdUtil.getTodayCount("sp_key_login_guide") >= 1) {
                    if (isForce || guideAllowed) {
                        if (getActivity() instanceof ActivityBookShelf) {
                            coldOpenPopView.setShelf((ActivityBookShelf) getActivity());
                        }
                        coldOpenPopView.refreshContinueRead();
                    }
                }
            }
        }
    }

    private void onViewReady() {
        if (isShelfEditable()) {
            initTipView();
            bindTopSignBar();
            ShortcutHelper.fetchDesktopMenu();
            loadAdWallFloat();
            initColdOpenPop();
        }
    }

    @SuppressLint({"RtlHardcoded"})
    private void showBookShelfMenu(boolean stayed) {
        int bookCount = BookshelfSyncManager.getInstance().getAllBooks().size();
        menuHelper = new BookShelfMenuHelper(getActivity(), isGroupMode(), bookCount);
        menuHelper.setIBottomClickListener(new ButtonClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // A quick repeat click is still reported to analytics but performs nothing.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                Runnable runnable = null;
                // Each menu button carries its action id as an Integer tag; an unknown id leaves
                // runnable null, so the menu only closes.
                switch (((Integer) view.getTag()).intValue()) {
                    case 8:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (PermissionUtils.checkStoragePermission(getActivity())) {
                                    SensorsDataHelper.trackClick("bookshelf_click", "\u4e66\u67b6\u83dc\u5355", "WIFI\u4f20\u4e66");
                                    openWifiSend();
                                }
                            }
                        };
                        break;
                    case 9:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                PluginRely.checkPermissionIfNotRequest(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, "\u9700\u8981\u4f7f\u7528\u6587\u4ef6\u5b58\u50a8\u6743\u9650\u624d\u80fd\u4f7f\u7528\u672c\u673a\u5bfc\u5165\u529f\u80fd\uff0c\u662f\u5426\u73b0\u5728\u8bbe\u7f6e?", new Runnable() {
                                    @Override
                                    public void run() {
                                        SensorsDataHelper.trackClick("bookshelf_click", "\u4e66\u67b6\u83dc\u5355", "\u672c\u5730\u4f20\u4e66");
                                        openLocalBookFragment();
                                    }
                                }, null, new Runnable() {
                                    @Override
                                    public void run() {
                                        PermissionUtils.openAppDetailsSettings(APP.getCurrActivity(), APP.getPackageName());
                                    }
                                }, null);
                            }
                        };
                        break;
                    case 13:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Switching to grid: swap the recycler out for the grid in the
                                // head parent and persist the choice so it is restored next time.
                                gridBookShelf.applyPadding();
                                shelfHeadParent.removeView(recyclerBookSelf);
                                shelfHeadParent.addView(gridBookShelf);
                                BehaviorLogger.updateDisplayType(isGroupMode());
                                adapter.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
                                BehaviorLogger.logClick("squared_style");
                                SensorsDataHelper.setProperty("bookstore_display_type", "0");
                                SensorsDataHelper.trackClick("bookshelf_click", "\u4e66\u67b6\u83dc\u5355", "\u4e66\u5c01\u6837\u5f0f");
                                VideoBookShelfMgr.resetAndReportEntrance();
                            }
                        };
                        break;
                    case 14:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                onShelfItemClick(ShelfMode.Edit_Normal, new BookImageView(getContext()), null);
                                BehaviorLogger.logClick("batch_manage");
                                SensorsDataHelper.trackClick("bookshelf_click", "\u4e66\u67b6\u83dc\u5355", "\u6279\u91cf\u7ba1\u7406");
                            }
                        };
                        break;
                    case 15:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                BehaviorLogger.logClick("cloud_ bookshelf");
                                SensorsDataHelper.trackClick("bookshelf_click", "\u4e66\u67b6\u83dc\u5355", "\u4e91\u4e66\u67b6");
                                CloudLoginEntrance.open(getActivity());
                            }
                        };
                        break;
                    case 17:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Switching to list is skipped entirely when the shelf is not
                                // editable.
                                if (!isShelfEditable()) {
                                    return;
                                }
                                recyclerBookSelf.resetScroll();
                                shelfHeadParent.removeView(gridBookShelf);
                                shelfHeadParent.addView(recyclerBookSelf);
                                BehaviorLogger.updateDisplayType(isGroupMode());
                                recyclerAdapter.notifyDataSetChanged();
                                SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", true);
                                SensorsDataHelper.setProperty("bookstore_display_type", "1");
                                BehaviorLogger.logClick("list_style");
                                SensorsDataHelper.trackClick("bookshelf_click", "\u4e66\u67b6\u83dc\u5355", "\u5217\u8868\u6837\u5f0f");
                                VideoBookShelfMgr.resetAndReportEntrance();
                            }
                        };
                        break;
                    case 18:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Sort type 1 is by name, 4 by time.
                                changeSortType(1);
                                SensorsDataHelper.trackClick("bookshelf_click", "\u4e66\u67b6\u83dc\u5355", "\u540d\u79f0\u6392\u5e8f");
                            }
                        };
                        break;
                    case 19:
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                changeSortType(4);
                                SensorsDataHelper.trackClick("bookshelf_click", "\u4e66\u67b6\u83dc\u5355", "\u65f6\u95f4\u6392\u5e8f");
                            }
                        };
                        break;
                    case 21:
                        SensorsDataHelper.trackClick("bookshelf_click", "\u4e66\u67b6\u83dc\u5355", "\u8ffd\u66f4\u63d0\u9192\u7ba1\u7406");
                        // This entry acts at once instead of through a runnable, so the fragment
                        // starts before the menu is dismissed.
                        getCoverFragmentManager().startFragment(SubscribeMgrFragment.newInstance());
                        break;
                }
                dismissDialogThen(runnable);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The dialog is built only once and reused until dismissed; dismissal clears both dialog
        // and menuHelper so the next call builds fresh ones.
        if (dialog == null) {
            // Gravity 53 is Gravity.TOP | Gravity.END, width -2 is WRAP_CONTENT and format -3 is
            // PixelFormat.TRANSLUCENT, so the menu drops from the top-right corner.
            dialog = ZYDialog.newDialog(getActivity()).setTheme(R.style.dialog_no_bg).setWindowFormat(-3).setAnimationId(R.style.Animation_bookshelfAddAnim).setGravity(53).setTransparent(true).setDimAmount(0.45f).setWindowWidth(-2).setRootView(menuHelper.getRootView()).setOffsetX(Util.dipToPixel2(getActivity(), 2)).setOffsetY(Util.dipToPixel2(getActivity(), 33)).setOnZYKeyCallbackListener(new OnZYKeyListener() {
                @Override
                public boolean onKeyCallback(ZYDialog zYDialog, int i, KeyEvent keyEvent) {
                    // Only the MENU key's ACTION_UP closes the open menu; every other key goes on
                    // to default handling.
                    if (dialog == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_MENU || KeyEvent.ACTION_UP != keyEvent.getAction()) {
                        return false;
                    }
                    dialog.dismiss();
                    return true;
                }
            }).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    BaseFAVFragment.this.menuHelper = null;
                    dialog = null;
                }
            });
        }
        if (stayed) {
            menuHelper.highLightSubscribeMgr();
        }
        dialog.show();
        BehaviorLogger.logEvent("button", "\u529f\u80fd\u533a", isGroupMode(), true);
        SensorsDataHelper.trackClick("bookshelf_click", "\u4e66\u67b6", "\u66f4\u591a\u6309\u94ae");
        mPresenter.onClickEvent("更多按钮");
    }

    private void ensureOpenBookView() {
        // A single overlay is reused: it is created and attached only once, and later calls only
        // make it visible again.
        if (openBookView == null) {
            openBookView = new OpenBookView(APP.getAppContext());
            // Prefer the root container's view; fall back to the window's decor view when there is
            // no container or it has no root.
            ViewGroup rootView = rootContainer == null ? null : rootContainer.getRootView();
            if (rootView == null) {
                rootView = (ViewGroup) getActivity().getWindow().getDecorView();
            }
            // -1, -1 is MATCH_PARENT for both sides, so the overlay covers the whole root.
            rootView.addView(openBookView, new FrameLayout.LayoutParams(-1, -1));
        } else if (openBookView.getVisibility() != View.VISIBLE) {
            openBookView.setVisibility(View.VISIBLE);
        }
    }

    private void toggleBookCityWindow(int type) {
        bookCityWindow = new BookshelfRecommendWindow(this);
        bookCityWindow.setDismissListener(bookCityListener);
        switch (type) {
            case 0:
                bookCityWindow.loadOldUserPopup();
                return;
            case 1:
                bookCityWindow.loadAndShow();
                return;
            default:
                return;
        }
    }

    private void enterEditMode(BookImageView bookImageView) {
        // From Normal a view is required; with none nothing changes. Outside group mode the tapped
        // item is selected first.
        if (shelfMode == ShelfMode.Normal) {
            if (bookImageView != null) {
                setShelfMode(ShelfMode.Edit_Normal);
                if (!isGroupMode()) {
                    selectBookOrFolder(bookImageView);
                }
                enterShelfPage();
            } else {
                return;
            }
        } else if (shelfMode == ShelfMode.Eidt_Drag) {
            setShelfMode(ShelfMode.Edit_Normal);
        }
        gridBookShelf.setEditing(true);
        // The folder page's current view is also set to editing, but only when the pager is
        // visible and that page exists.
        if (folderPager != null && folderPager.getVisibility() == View.VISIBLE && folderPager.findViewById(folderPager.getCurrentItem()) != null) {
            ((ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem())).setEditing(true);
        }
    }
}
