package com.torbedor.iReader.bookshelf.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPCartoonStore;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.Platform.msg.channel.TaskBackupStore;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView;
import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.search.BookshelfSearchManager;
import com.torbedor.iReader.cartoon.CartoonManager;
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.core.ebk3.BookCacheManager;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.TtsNew.ui.view.BottomDialogContentView;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.CheckDialogListener;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowConfig;
import com.torbedor.iReader.ui.view.bookCityWindow.BookshelfRecommendWindow;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import anim.AnimationHelper;
import globaldialog.GlobalDialogManager;
import app.lifecycle.FolderChangeListener;
import app.lifecycle.FrameTouchListener;
import app.lifecycle.LifecycleListener;
import app.lifecycle.LoginTipProvider;
import app.eyecare.PermissionUtils;
import app.bookshelf.presenter.ShelfBannerPresenter;
import app.signin.SignStateListener;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseFAVFragment extends BaseFragment<ShelfBannerPresenter> implements SignStateListener, LoginTipProvider, ITTSStatusListener {
    private final static String keyBookCityWindow = "10";
    private final static String keyBookCityWindowODuf = "10oduf";

    protected ViewGridBookShelf gridBookShelf;
    private BookShelfFrameLayout shelfFrame;
    private EditText folderNameEdit;
    private TextView folderNameView;
    private LinearLayout emptyLayout;
    private LinearLayout folderContentLayout;
    private FolderViewPager folderPager;
    ViewGroup container;
    private ColdOpenBookPopView coldOpenPopView;
    private FrameLayout adContainer;
    private FrameLayout adContainer2;

    //文件夹打开时的背景遮罩
    private View bgView;
    private BookImageView animCoverView;
    private String currentFolderName;

    private BookShelfFrameLayout editFrame;
    private SmartRefreshLayout refreshLayout;
    private FrameLayout coldOpenContainer;
    private BookshelfRecommendWindow bookCityWindow;
    private GuideView2 guideHelper;
    private RelativeLayout folderOnlyRoot;
    private TextView mMoveFolderView;
    private View clearSearchView;
    private TextView hintView;
    private TextView cancelText;
    private TextView addButton;
    EditShelfBottomLayout editBottomLayout;
    private TextView deleteCountText;
    private View maskView;

    private boolean floatContainerEnabled;

    private long animDuration = 250;
    private long animDurationShort = 150;

    /**
     * 书架模式
     */
    public ShelfMode shelfMode = ShelfMode.Normal;
    private int pendingCursor;
    private boolean refreshByTabClick = false;
    private boolean autoRefreshing = false;

    private PermissionUtils.PermissionCallback behaviorListener = new PermissionUtils.PermissionCallback() {
        @Override
        public void onResult(boolean granted) {
            //移除权限说明提示
            PermissionUtils.removeParentAnnounceView();
            //神策行为打点：电话权限结果
            BehaviorTracker.reportPermissionResult(granted);
        }
    };

    private FrameTouchListener dragListener = new FrameTouchListener() {
        @Override
        public void onFrameTouch(View v) {
            if (v == shelfFrame) {
                handleBackOnFolder();
            } else if (v == editFrame) {
                dismissFloatWindow();
            }
        }
    };

    private FolderChangeListener folderNameListener = new FolderChangeListener() {
        @Override
        public void onFolderChanged(String folderName) {
            refreshFolder(folderName);
        }
    };

    // 满足条件时显示书城推荐窗口
    private void showBookCityWindowIfNeeded() {
        // Returns early when the shelf is not editable, and also while the new guide is showing,
        // so the window never covers the guide.
        if (!isShelfEditable()) {
            return;
        }
        GuideView2 guide = guideHelper;
        if (guide != null && guide.isShowing()) {
            return;
        }
        // showFlag is read as bit flags: bit 0 set picks the "10oduf" window first and falls back
        // to "10"; otherwise a window is shown only when the flag is 0 or both bits 0 and 1 are
        // set. For example flag 2 shows nothing, flag 3 shows the "10" window.
        int showFlag = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
        if (BookCityWindowConfig.isEnabled()) {
            ShelfMode mode = shelfMode;
            // The window is skipped in both edit modes, so it never opens over a shelf being
            // edited or dragged.
            if (mode != ShelfMode.Edit_Normal && mode != ShelfMode.Eidt_Drag) {
                if ((showFlag & 1) == 1) {
                    // Each branch also needs a stored value under its key and a network type other
                    // than -1; if either is missing, no window is toggled.
                    if (!TextUtils.isEmpty(TaskBackupStore.getInstance().getValue(keyBookCityWindowODuf))
                            && Device.getNetType() != -1) {
                        // Argument 0 goes with the "10oduf" key and 1 with the "10" key; keep the
                        // pairing when adding branches.
                        toggleBookCityWindow(0);
                    } else if (!TextUtils.isEmpty(TaskBackupStore.getInstance().getValue(keyBookCityWindow))
                            && Device.getNetType() != -1) {
                        toggleBookCityWindow(1);
                    }
                } else if ((showFlag == 0 || (showFlag & 3) == 3)
                        && !TextUtils.isEmpty(TaskBackupStore.getInstance().getValue(keyBookCityWindow))
                        && Device.getNetType() != -1) {
                    toggleBookCityWindow(1);
                }
            }
        }
    }

    // 申请电话权限
    private void requestPhoneStatePermission() {
        final String[] permissions = {"android.permission.READ_PHONE_STATE"};
        boolean granted = PermissionUtils.hasPermission("android.permission.READ_PHONE_STATE");
        // The request is made only when the permission is missing, the stored request interval
        // under "disagree_phone_state_time" has passed, privacy terms were agreed and the SDK
        // level is 28 or lower.
        if (!granted && PermissionUtils.isRequestIntervalPassed("disagree_phone_state_time")
                && PrivacyDialogHelper.hasAgreedPrivacy()
                && Build.VERSION.SDK_INT <= 28) {
            BehaviorTracker.reportPermissionRequest();
            // The time is recorded before the request, so the interval counts even when the user
            // leaves the system dialog without answering.
            PermissionUtils.recordRequestTime("disagree_phone_state_time");
            // The announce view is shown before the request; behaviorListener removes it again
            // once a result arrives.
            PermissionUtils.showAnnounceView(adContainer, getString(R.string.request_phone_state_tip));
            PermissionUtils.checkBeforeRequest(permissions, new Runnable() {
                @Override
                public void run() {
                    PermissionUtils.requestPermissions(permissions, 0, behaviorListener);
                }
            });
        } else if (PermissionUtils.announceView != null) {
            PermissionUtils.removeParentAnnounceView();
            BehaviorTracker.reportPermissionResult(granted);
        }
    }

    private void showBottomLayout() {
        boolean show = false;
        // The bottom layout is inflated only once and added straight to the activity content, so
        // it sits above the fragment views; later calls only make it visible again.
        if (editBottomLayout == null) {
            LinearLayout layout = (LinearLayout) ((LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.bookshelf_bottom_linearlayout, null, false);

            editBottomLayout = (EditShelfBottomLayout) layout.findViewById(R.id.bottom_ll);
            editBottomLayout.setPresenter(mPresenter);
            editBottomLayout.setBottomPresenter(mPresenter);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_menu_height), Gravity.BOTTOM);
            getActivity().addContentView(layout, params);
            bindBottomLayoutListeners();
            show = true;
        } else {
            // Only an INVISIBLE layout is animated back in; a VISIBLE one is left alone so the
            // slide-up does not replay.
            if (editBottomLayout.getVisibility() == View.INVISIBLE) {
                show = true;
            }
        }
        if (show) {
            editBottomLayout.setVisibility(View.VISIBLE);
            // Slides in from one full own height below to its resting place over animDurationShort
            // (150 ms).
            AnimationHelper.animateIn(editBottomLayout, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, animDurationShort, null);
        }
    }

    private void refreshFolderState() {
        if (isShelfEditable()) {
            if (isAdWallAllowed()) {
                showAdWallFloat();
            } else {
                hideAdView();
            }
        }
    }

    private void updateSelectAllState() {
        if (shelfMode == ShelfMode.Normal || container == null) return;
        int bookCount = BookshelfSyncManager.getInstance().getShelfCount();
        // Select-all is checked only when the shelf has books and every one of them is selected;
        // an empty shelf always unchecks it.
        if (bookCount != 0 && ShelfItemManager.getInstance().getItemCount() == bookCount) {
            setEditMode(true);
        } else {
            setEditMode(false);
        }
    }

    @SuppressLint("InflateParams")
    private void initFolderOnlyView() {
        // Built once; later calls reuse the existing editFrame.
        if (editFrame != null) return;
        LayoutInflater inflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        editFrame = (BookShelfFrameLayout) inflater.inflate(R.layout.bookshelf_folder_only, null, false);
        folderOnlyRoot = (RelativeLayout) editFrame.findViewById(R.id.bookshelf_folder_only_ll);
        // 消费点击事件
        folderOnlyRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        maskView = editFrame.findViewById(R.id.move_to_folder_view_bg);
        hintView = (TextView) editFrame.findViewById(R.id.title_selected_books);
        editFrame.findViewById(R.id.Id_close_folder_only).setOnClickListener(toolbarClickListener);
        editFrame.setTouchListener(dragListener);
        addButton = (TextView) folderOnlyRoot.findViewById(R.id.tv_folder_create);
        addButton.setOnClickListener(clickListener);
    }

    private void selectAllInFolder() {
        if (isInEditMode()) return;
        BookFolderAdapter adapter = getFolderAdapter();
        CopyOnWriteArrayList<BookShelfBook> books = BookshelfSyncManager.getInstance().getFolderBooks(currentFolderName);
        int unreadCount = 0;

        Map<String, String> map = new ArrayMap<>();
        // The adapter's current state decides the action: when not all books are selected this
        // selects all, otherwise it clears all.
        if (!adapter.isAllSelected()) {
            map.put("tg", "1");
            if (books != null) {
                int bookCount = books.size();
                // Null entries are skipped, yet unreadCount still takes the full list size
                // including them.
                for (int i = 0; i < books.size(); i++) {
                    BookShelfBook book = books.get(i);
                    if (book == null) continue;
                    addBookToCollection(book);
                }
                unreadCount = bookCount;
            }
            BookImageView folderView = gridBookShelf.findFolderView(currentFolderName);
            if (folderView != null) {
                // The folder cover's unreadCount is reused here as the selected count, and that
                // value feeds the selected count text.
                folderView.setUnreadCount(unreadCount);
                folderView.invalidate();
                updateSelectedCount(folderView.unreadCount);
            }
            if (editBottomLayout != null) {
                editBottomLayout.setSelectAllChecked(true);
            }
            SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "文件夹内全选");
        } else {
            map.put("tg", "2");
            if (books != null) {
                for (int i = 0; i < books.size(); i++) {
                    BookShelfBook book = books.get(i);
                    if (book == null) continue;
                    removeBookItem(book);
                }
            }
            BookImageView folderView = gridBookShelf.findFolderView(currentFolderName);
            if (folderView != null) {
                folderView.setUnreadCount(0);
                folderView.invalidate();
                updateSelectedCount(folderView.unreadCount);
            }
            if (editBottomLayout != null) {
                editBottomLayout.setSelectAllChecked(false);
            }
            SensorsDataHelper.trackClickPage("bookshelf_click", "书架", "文件夹内取消全选");
        }
        BEvent.event("selectAll", map);

        // This null check comes after adapter.isAllSelected() has already been called.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 新引导
     */
    private void showNewGuideDelayed() {
        if (adContainer == null) {
            return;
        }
        if (GlobalDialogManager.getInstance().isShowing()) {
            return;
        }
        if (!GuideConfig.shouldShow("guideNew2", 1001)) {
            return;
        }
        // The guide is shown 800 ms later so the shelf grid has been laid out and cover positions
        // can be measured.
        adContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (guideHelper == null) {
                    guideHelper = new GuideView2();
                }
                // Checked again inside the delayed task because a global dialog may have opened
                // during the delay.
                if (GlobalDialogManager.getInstance().isShowing()) {
                    return;
                }
                int[] coverLocation = getCoverLocation(animCoverView);
                // With time sort, the guide's x position follows the first shelf item instead of
                // animCoverView.
                if (BookSHUtil.isTimeSort()) {
                    GridView gridView = gridBookShelf;
                    if (gridView != null && gridView.getChildCount() > 0) {
                        View firstView = getFirstShelfItem();
                        if (firstView != null) {
                            int offsetX = getItemOffsetX(firstView);
                            coverLocation[0] = offsetX;
                        }
                    }
                }
                // The y position always comes from the grid's top offset, whatever the sort.
                coverLocation[1] = getGridTopOffset();
                guideHelper.show(getActivity(), animCoverView, coverLocation, "guideNew2");
            }
        }, 800);
    }

    private void initColdOpenPop() {
        // The container starts GONE and sits 4 dp above the bottom of adContainer with 12 dp side
        // margins; adContainer must be set before this runs.
        coldOpenContainer = new FrameLayout(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = Util.dipToPixel2(4);
        layoutParams.leftMargin = Util.dipToPixel2(12);
        layoutParams.rightMargin = Util.dipToPixel2(12);
        coldOpenContainer.setVisibility(View.GONE);
        adContainer.addView(coldOpenContainer, layoutParams);
        coldOpenPopView = new ColdOpenBookPopView(getActivity());
        coldOpenContainer.addView(coldOpenPopView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void openLocalBookFragment() {
        getCoverFragmentManager().startFragment(new LocalBookFragment());
    }

    private void showFolderNameEdit() {
        if (isInEditMode()) return;
        // The edit field starts with the folder's current name, and the name label turns INVISIBLE
        // rather than GONE so the layout keeps its place.
        final String folderName = folderNameView.getText().toString();
        folderNameEdit.setText(folderName);
        folderNameView.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        AnimationHelper.animateScale(emptyLayout, 0.0F, 1.0F, 1.0F, 1.0F, 200L, Boolean.TRUE, new Animation.AnimationListener() {
            public void onAnimationStart(Animation paramAnonymousAnimation) {
            }

            public void onAnimationRepeat(Animation paramAnonymousAnimation) {
            }

            public void onAnimationEnd(Animation paramAnonymousAnimation) {
                // Focus and keyboard setup wait until the scale animation ends and the edit view
                // has posted a frame, so the keyboard opens for a field that is on screen.
                folderNameEdit.post(new Runnable() {
                    public void run() {
                        folderContentLayout.setOnClickListener(clickListener);
                        folderNameEdit.setFocusableInTouchMode(true);
                        folderNameEdit.requestFocus();
                        String mCurTxt = folderNameEdit.getText() == null ? "" : folderNameEdit.getText().toString();
                        // Names longer than 10 characters are cut to 10 before the same 10
                        // character input limit is applied, so existing text agrees with the
                        // limit.
                        if (mCurTxt.length() > 10) {
                            folderNameEdit.setText(mCurTxt.substring(0, 10));
                        }
                        try {
                            Util.limitInputLength(folderNameEdit, 10);
                            folderNameEdit.setSelection(folderNameEdit.getText().length());
                            folderNameEdit.selectAll();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        folderNameEdit.setHighlightColor(ThemeManager.getInstance().getColor(R.color.shelf_fodler_name_edit_hight));
                        // The keyboard request is posted once more so it runs after focus has been
                        // taken.
                        BaseFAVFragment.this.getHandler().post(new Runnable() {
                            public void run() {
                                UiUtil.requestVirtualKeyboard(getActivity(), folderNameEdit);
                            }
                        });
                    }
                });
            }
        });
    }

    private void showUnsyncedBooksDialog() {
        // The dialog opens only with pending unsynced books, when no other bookshelf dialog is
        // showing and the activity is a live ActivityBase.
        if (ShelfRecordManager.getInstance().getPendingSyncCount() > 0) {
            if (GlobalFieldRely.isShowingDialogOnBookshelf()) return;
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing() || !(activity instanceof ActivityBase)) {
                return;
            }
            final BottomDialogContentView contentView = new BottomDialogContentView(activity);
            String descStr = String.format(APP.getString(R.string.bkshelf_synchronization_tips), ShelfRecordManager.getInstance().getPendingSyncCount());
            contentView.updateDescText(descStr, "暂不操作", "加入书架");
            contentView.updateTitle("发现书籍未同步");
            final Dialog dialog = ZYDialog.newDialog(activity)
                    .setTheme(R.style.tts_bottom_Dialog)
                    .setWindowFormat(-3)
                    .setAnimationId(R.style.animation_default_dialog_buttom)
                    .setGravity(Gravity.BOTTOM)
                    .setTransparent(true)
                    .setDimAmount(0.45F)
                    .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .create();
            contentView.setListener(new CheckDialogListener() {
                @Override
                public void onClickLeftBtn(View view) { // 暂不操作
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onClickRightBtn(View view) { // 加入书架
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // 无网络
                    if (NetUtil2.isNetInvalid()) {
                        // The dialog is already gone at this point, so with no network the user
                        // only sees the toast and the download does not start.
                        APP.showToast(APP.getString(R.string.open_book_drm_no_net));
                        return;
                    }
                    ShelfRecordManager.getInstance().startDownload(true);
                }

                @Override
                public void onClickClose(View view1) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // Every way of closing, any button or a back press, resets the pending count, so the
            // dialog is not offered again for the same books.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    GlobalFieldRely.isShowShelfGuide = false;
                    ShelfRecordManager.getInstance().resetPendingSyncCount();
                }
            });
            dialog.setContentView(contentView);
            dialog.show();
            // Set after show() and cleared in the dismiss listener, marking a shelf dialog as open
            // while this one is up.
            GlobalFieldRely.isShowShelfGuide = true;

        }
    }

    private void showGuideContainer() {
        // The second ad container is shown only when enabled, not dragging and the ad wall is not
        // allowed; an already visible container is left as it is.
        if (!floatContainerEnabled) {
            return;
        }
        if (isDragging()) {
            return;
        }
        if (isAdWallAllowed()) {
            return;
        }
        if (adContainer2 != null && adContainer2.getVisibility() != View.VISIBLE) {
            adContainer2.setVisibility(View.VISIBLE);
        }
    }

    private void openBookFromShelf(final LifecycleListener callback) {
        closeBookMenuPanel(true, callback);
        showBookDragPanel(null, null);
        loadBookList();
        // When nothing is left to list after reloading, the dialog or panel is closed.
        int count = BookshelfSyncManager.getInstance().getListSize(isShelfEditable());
        if (count == 0) {
            closeDialogOrPanel(null, false);
        }
    }

    private void removeInvalidBooks() {
        try {
            Cursor cursor = new BookCursorLoader().queryBooks();
            while (cursor != null && cursor.moveToNext()) {
                // The download state is read from the "downtotalsize" column.
                int loadstate = cursor.getInt(cursor.getColumnIndex("downtotalsize"));
                int bookType = cursor.getInt(cursor.getColumnIndex("type"));
                // Types 26 and 27 and books whose download is complete are kept; only the rest are
                // checked for missing files.
                if (!CartoonUtils.isCompleteState(loadstate) && bookType != 26 && bookType != 27) {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    // A book is removed only when its file is missing, its path is not
                    // "Net_Book_Path", and it has neither a download nor a cache; a null path
                    // would throw here and be caught below.
                    if (!FILE.isExist(path) && !path.equals("Net_Book_Path") && !FeeDownloadManager.getInstance().hasDownload(path)
                            && !BookCacheManager.getInstance().hasCache(path)) {
                        BookshelfSearchManager.getInstance().removeSearchIndex(path);
                        String coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
                        int bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
                        // The database row goes first, then the book, cover and chapter list
                        // files, chapter cache and cartoon records tied to the book id.
                        DBAdapter.getInstance().deleteBook(path);
                        FILE.delete(path);
                        FILE.delete(coverPath);
                        FILE.delete(PATH.getChapListPathName_New(bookId));
                        FILE.clearChapCache(bookId);
                        CartoonManager.getInstance().removeCartoon(String.valueOf(bookId));
                        SPCartoonStore.getInstance().deleteCartoonBook(String.valueOf(bookId));
                    }
                }
            }
            // The shelf returns to Normal mode after the scan; any exception skips this and is
            // only printed.
            onShelfItemClick(ShelfMode.Normal, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private void bindFolderNameListeners() {
        clearSearchView.setOnClickListener(clickListener);
        folderNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus while the rename field is shown hides the keyboard, saves the new
                // name and reloads the list.
                if (!hasFocus && emptyLayout != null && emptyLayout.isShown()) {//去掉键盘！
                    UiUtil.hideVirtualKeyboard(getActivity(), folderNameEdit);
                    renameFolder();
                    loadBookList();
                }
                if (shelfFrame != null) {
                    // The frame's folder flag follows the edit field's focus on every change.
                    shelfFrame.setFolderShowing(hasFocus);
                }
            }
        });

        folderNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go, Done and the Enter key all close the menu; true is returned for every
                // action, so the default editor handling never runs.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    closeMenuLayout();
                }
                return true;
            }
        });
    }

    private void onTabBarClicked() {
        Map<String, String> parms = new ArrayMap<>();
        parms.put("page_type", "tab_bar");
        parms.put("cli_res_type", "fn_tab");
        parms.put("cli_res_id", "0");

        // When the grid is not at the top, or a refresh cannot start or is already running, a tap
        // scrolls to the top; only at the top with no refresh running does it start one.
        if (!gridBookShelf.isAtTop() || refreshLayout == null || refreshLayout.isRefreshing()) {
            gridBookShelf.smoothScrollToPosition(0);
            parms.put("act_type", "top");
        } else {
            SmartRefreshLayout layout = refreshLayout;
            // Both flags are set around autoRefresh() and the cursor reset to 0 so the refresh
            // that follows is known to come from a tab tap.
            autoRefreshing = true;
            layout.autoRefresh();
            refreshByTabClick = true;
            parms.put("act_type", "refresh");
            pendingCursor = 0;
        }
        BEvent.clickEvent(parms, true, null);
    }

    // 从书架进入文件夹时，显示文件夹下的书籍
    private void animateFolderIn() {
        shelfFrame.setVisibility(View.VISIBLE);
        bgView.setVisibility(View.VISIBLE);
        // The mask fades in while the folder content slides up from below its own height, both
        // over animDuration (250 ms).
        AnimationHelper.animateAlpha(bgView, 0, 1.0f, animDuration, false, null);
        AnimationHelper.animateIn(folderContentLayout, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, animDuration, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // refreshShelfView runs both here at animation start and right after the
                        // animation call.
                        refreshShelfView();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The folder page is found by using the current item index as a view id,
                        // so pages must have ids equal to their positions.
                        ViewGridFolder folder = (ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem());
                        if (folder != null) {
                            folder.setFragment(BaseFAVFragment.this);
                            folder.setFolderChangeListener(folderNameListener);
                            folder.setDropListener(dragCallback);
                            folder.setAnimListener(dragStartListener);
                            folder.setItemClickListener(itemClickListener);
                            // Listeners are attached only after the slide-in ends, so drags and
                            // clicks cannot start during the animation; editable only in
                            // Edit_Normal mode.
                            folder.setEditable(ShelfItemManager.getInstance().getMode() == ShelfMode.Edit_Normal);
                            BookFolderAdapter adapter = (BookFolderAdapter) folder.getAdapter();
                            if (gridBookShelf != null) {
                                BookImageView folderView = gridBookShelf.findFolderView(folder.getFolderName());
                                if (folderView != null) {
                                    updateSelectedCount(folderView.unreadCount);
                                }
                            }
                        }
                    }
                });
        refreshShelfView();
    }

}
