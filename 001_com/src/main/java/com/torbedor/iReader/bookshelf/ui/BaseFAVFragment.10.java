package com.torbedor.iReader.bookshelf.ui;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.read.ReadTaskProgressNotifier;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.voice.entity.ChapterBean;

import anim.AnimationHelper;
import app.lifecycle.FrameTouchListener;
import app.lifecycle.LifecycleListener;
import app.lifecycle.LoginTipProvider;
import app.lifecycle.ScrollStateListener;
import presenter.BaseShelfPagePresenter;
import readtask.ReadTaskHelper;
import app.signin.SignInfo;
import app.signin.SignStateListener;
import startup.StartupHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.guide.GuideController;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.sign.ShelfSignHelper;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.gold.task.BookBrowserGoldTiming;
import com.torbedor.iReader.task.gold.task.GoldTaskParam;
import com.torbedor.iReader.ui.view.bookCityWindow.BookshelfRecommendWindow;
import com.torbedor.iReader.voice.media.WeightedPlayerObserver;
import com.torbedor.iReader.widget.LoginGuideController;

public class BaseFAVFragment extends BaseFragment<BaseShelfPagePresenter> implements SignStateListener, LoginTipProvider, ITTSStatusListener
{

    protected WindowControl windowControl;
    
    EditShelfBottomLayout editBottomLayout;
    

    private View emptyView;

    private LoginGuideController mPopWindow;

    private TextView cancelText;

    private BookshelfRecommendWindow bookCityWindow;

    private GuideController guideHelper;

    private ProgressDialogHelper progressDialog;

    private OpenBookView openBookView;

    private ColdOpenBookPopView coldOpenPopView;

    private ReadTaskHelper dataLoader;

    protected ZYDialog dialog;

    private IAdView adWallFloatView;

    private boolean guideAllowed;

    /**
     * 动画持续的时间
     */
    private long animDuration = 250L;
    private long animDurationShort = 150L;
    IAdView bannerAdView;
    private int columnCount;
    protected BookshelfAdapter adapter;
    private FrameLayout adContainer;
    ViewGroup container;
    private int headerHeight;
    private ViewShelfHeadParent shelfHeadParent;
    private LinearLayout emptyLayout;
    protected AdapterRecyclerList recyclerAdapter;//RecyclerView的适配器
    private View bottomBarView;
    LinearLayout folderLayout;
    private TextView mMoveFolderView;

    private LinearLayout mTipView;
    protected ViewGridBookShelf gridBookShelf;
    private BookShelfFrameLayout shelfFrame;
    private BookShelfFrameLayout editFrame;
    private RelativeLayout folderOnlyRoot;

    private View bgView;
    

    private boolean dataLoaded;
    
    public ShelfMode shelfMode = ShelfMode.Normal;

    private boolean backLocked = false;
    private boolean backConsumedByDefault = false;
    
    private int animDuration2 = 0;
    
    /**
     * Routes a touch on one of the two overlay frames to the matching close action: the shelf
     * frame closes the open folder and the edit frame dismisses the float window. Any other view
     * is ignored.
     */
    private FrameTouchListener dragListener=new FrameTouchListener() {
        
        @Override
        public void onFrameTouch(View view) {
            if(view==shelfFrame)
            {
                handleBackOnFolder();
            }else if(view==editFrame)
            {
                dismissFloatWindow();
            }
        }
    };

    @Override
    public boolean onBackPress()
    {
        // A locked back press is swallowed before any other check, so no popup, panel or dialog
        // can react to the key while the lock is held.
        if (backLocked)
        {

            return true;
        }
        // In edit mode the press is reported to the presenter and always consumed, so the popups
        // and panels checked below are not dismissed by this press.
        if(mPresenter.isEditMode())
        {
            mPresenter.reportCldButtonClick();
            return true;
        
        }
        // The checks below run in a fixed priority order: guide, recommend window, popups, folder
        // dialog, edit and drag frames, menus, then the dialog. Only the first match handles the
        // press, so reordering them changes which layer closes first.
        if (guideHelper != null && guideHelper.isShowing())
        {
            guideHelper.dismiss();
            return true;
        }
        if (bookCityWindow != null && bookCityWindow.closeIfShowing())
        {
            return true;
        }
        if (isPopupShowing())
        {
            return true;
        }
        if (isCloudPopShowing())
        {
            return true;
        }
        if (backLocked)
        {
        
            return true;
        }
        if (isFolderDialogShowing) { return true; }

        if (editFrame != null && editFrame.isShown()) {
            closeBookMenuPanel(false, null);
            return true;
        }
        if (emptyLayout != null && emptyLayout.isShown()) {
            closeMenuLayout();
            return true;
        }

        if (shelfFrame != null && shelfFrame.isShown()) {
            showBookDragPanel(null, null);
            return true;
        }

        // The edit bottom bar and the top folder bar are closed together by one call, so either
        // being visible is enough to consume the press.
        if ((editBottomLayout != null && editBottomLayout.isShown()) || (folderLayout != null && folderLayout.isShown()))
        {
            closeDialogOrPanel(null, false);
            return true;
        }

        if (dialog != null && dialog.isShowing())
        {
            dismissDialogThen(null);
            return true;
        }
        // When nothing on the shelf handled the press, the result falls back to this flag, which
        // starts as false so the host can handle back normally.
        return backConsumedByDefault;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialogHelper(getActivity());
        animDuration2=1000;

        initAdProxy();

        StartupHelper.init(null);

        BookshelfManager.getInstance().refresh();
        loadShelfCover();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.time("Fragmetn onCreateView");
        // The selection is cleared and the mode reset to Normal on every view creation, so a
        // recreated view never shows books still marked from an earlier view.
        ShelfItemManager.getInstance().clear();
        ShelfItemManager.getInstance().setMode(ShelfMode.Normal);
        adContainer = new FrameLayout(getActivity());
        adContainer.setId(R.id.id_shelf_root_view);
        // The header height is the base head height, plus the status bar height when the activity
        // draws under a transparent status bar, so content starts below both.
        columnCount = ViewShelfHeadParent.HEAD_HEIGHT;
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble())
        {
            columnCount += Util.getStatusBarHeight();
        }

        initRootLayout();
        // This edit bar height is replaced in showEditTopBar when the status bar is transparent,
        // because the top bar then also needs room for the status bar.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);


        initShelfViews();
        initAdViews();
        initGridView();
        initPopWindows();

        initBottomBar();

        refreshShelfHead();

        registerForContextMenu(gridBookShelf);
        
        initDragViews();
        // This runs after the drag views exist, so item clicks are set up for the current editable
        // state from the first touch.
        FileItemClickListener.update(isShelfEditable(), true);
        // In Normal mode the grid goes back to the top and the pull-down head is enabled and
        // reset. In any edit mode only the head scroll is zeroed, so the current grid position is
        // kept.
        if (shelfMode == ShelfMode.Normal) {
            gridBookShelf.smoothScrollToPosition(0);
            shelfHeadParent.setHeadEnabled(true);
            shelfHeadParent.resetHead();
        }else {
            shelfHeadParent.scrollTo(0, 0);
        }
        
        // Records whether the guide keyed "guide10" was already shown, before initGuide runs.
        dataLoaded=GuideConfig.hasShown("guide10");

        initGuide();

        addThemeViews();

        LOG.time("Fragmetn onCreateView End");
        onViewReady();
        return adContainer;
    }

    @Override
    public void onDestroy() {
        // The TTS status listener is removed first so no state callback reaches this fragment
        // while its views and ads are being released.
        TTSEntryUtils.removeStatusListener(this);
        BookshelfManager.getInstance().release();
        if (bannerAdView != null)
            bannerAdView.onDestroy();

        if(adapter!=null)
        {
            adapter.release();
        }
        if (adWallFloatView != null)
        {
            adWallFloatView.onDestroy();
        }
        // The recycler adapter's top and fifth ad views each need their own destroy call. Either
        // may be null, so each is checked separately.
        if (recyclerAdapter != null)
        {
            if (recyclerAdapter.getTopAdView() != null)
            {
                recyclerAdapter.getTopAdView().onDestroy();
            }
            if (recyclerAdapter.getFifthAdView() != null)
            {
                recyclerAdapter.getFifthAdView().onDestroy();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onMenuOpened()
    {
        // While an edit frame, drag frame, edit bar or guide is showing, the menu key is consumed
        // with no action.
        if (editFrame != null && editFrame.isShown()) { return true; }

        if (shelfFrame != null && shelfFrame.isShown()) { return true; }

        if (editBottomLayout != null && editBottomLayout.isShown()) { return true; }

        if (guideHelper != null && guideHelper.isShowing()) { return true; }

        // If the head is pulled to its full distance, it is scrolled back to 0 before the menu
        // opens so the menu is not shown over the pulled head.
        if(shelfHeadParent.getScrollY() == -ViewShelfHeadParent.MAX_PULL_DISTANCE){
            shelfHeadParent.scrollToOffset(0);
        }
        // An open dialog takes the menu press to close itself instead of opening the shelf menu.
        // In every case the press counts as handled.
        if (dialog != null && dialog.isShowing())
        {
            dismissDialogThen(null);
        }
        else
        {
            openShelfMenu();
        }
        return true;
    }

    @Override
    public String getPage()
    {
        return "书架";
    }
    
    @Override
    public String getPageType() {
        return "书架";
    }
    
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode)
    {
        // A multi-window change alters the available size, so the shelf is laid out again and the
        // top margin is reapplied.
        relayoutShelf();
        applyTopMargin();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (dataLoader != null)
            dataLoader.onPause();
        if (bannerAdView != null)
        {
            AdUtil.setLifecycle(bannerAdView, "lifecycle_on_pause");
        }
        if (recyclerAdapter != null)
        {
            AdUtil.setLifecycle(recyclerAdapter.getTopAdView(), "lifecycle_on_pause");
            AdUtil.setLifecycle(recyclerAdapter.getFifthAdView(), "lifecycle_on_pause");
        }
    }

    @Override
    public void onResume()
    {
        // The page fields and resume time are set before super.onResume(), so the base class
        // already sees them when it runs.
        mPageType = getPageType();
        mPage = getPage();
        mResumeTime = System.currentTimeMillis();
        super.onResume();
        registerLoaders();
        // The database is opened before the book list is loaded, because loading reads from it.
        DBAdapter.getInstance().open();
        LOG.time("changeCursor");
        loadBookList();
        LOG.time("changeCursor2");
        refreshShelfData();
        setPageVisible(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    
    
    @Override
    public void onStateChange(TTSStatus nowState, int bookId) {
        this.onTtsStateUpdate(bookId, nowState == TTSStatus.Play);
    }

    @Override
    public void onStop() {
        super.onStop();
        pauseAds();
        // The opening-book animation is cleared and the view hidden on stop, so it does not stay
        // frozen on screen when the user comes back.
        if(openBookView!=null)
        {
            openBookView.clearAnimation();
            openBookView.setVisibility(View.INVISIBLE);
        }
    }
    

    @Override
    public void onThemeChanged(boolean isChange)
    {
        super.onThemeChanged(isChange);
        // The background is reapplied only when the top bar exists. The bar is then set to null,
        // so the next showEditTopBar builds it again with the new theme.
        if(emptyView != null && folderLayout != null)
        {
            emptyView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer));
        }
        folderLayout = null;
        refreshShelfHead();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The guide is allowed only on an editable shelf that has a last-read book. This reads
        // coldOpenPopView, which must already be set by the time the view is created.
        guideAllowed = isShelfEditable() ? coldOpenPopView.hasLastReadBook() : false;
    }

    /**
     * Ties TTS playback states to reading-time tracking and gold-task timing: state 3 starts both,
     * state 4 pauses them, and state 0 stops them and clears the pushed gold task.
     */
    protected class TtsPlayerListener extends WeightedPlayerObserver {

        ReadDurationTracker mReadTimer = ReadDurationTracker.create();

        BookBrowserGoldTiming mGoldTask;




        private void pauseReadTimer(ChapterBean chapterInfo) {
            mReadTimer.endSession(false);

        }

        public void pauseReadProgress() {
            ReadTaskProgressNotifier.getInstance().pauseReadTask();
        }

        public TtsPlayerListener() {

        }


        /**
         * The gold task is obtained once and then reused. Each start gives it a new parameter
         * object and the current book id, and sets it to repeat.
         */
        public void startGoldTask(int bookId) {
            if (mGoldTask == null) {
                mGoldTask = BookBrowserGoldTiming.obtain("2");
            }
            GoldTaskParam param = new GoldTaskParam();
            mGoldTask.setParam(param);
            mGoldTask.setRepeat(true);
            mGoldTask.setBookId(bookId);
            mGoldTask.start();

        }


        @Override
        public void cancel(int bookId, int type) {
            super.cancel(bookId, type);
            onTtsStateUpdate(bookId, false);
        }

        @Override
        public void onPlayerStateChanged(ChapterBean chapterInfo, String id, int playerState) {
            super.onPlayerStateChanged(chapterInfo, id, playerState);
            // Callbacks with no chapter are ignored, because every branch below needs the
            // chapter's book id.
            if (chapterInfo == null) return;
            switch (playerState) {
                case 0:
                    if (mGoldTask != null) {
                        mGoldTask.stop();
                    }
                    GoldHelper.getInstance().pushTask(null);
                    pauseReadTimer(chapterInfo);
                    pauseReadProgress();
                    break;
                case 3://播放
                    startReadTaskForBook(chapterInfo);
                    startGoldTask(chapterInfo.mBookId);
                    resumeReadTask();
                    break;
                case 4://暂停
                    // On pause, the read timer is stopped only when a gold task already exists.
                    if (mGoldTask != null) {
                        mGoldTask.pause();
                        pauseReadTimer(chapterInfo);
                    }
                    break;
            }
            if (chapterInfo == null) return;
            // The shelf's TTS marker shows playing only for state 3. Every other state shows the
            // book as not playing.
            BaseFAVFragment.this.onTtsStateUpdate(chapterInfo.mBookId, playerState == 3);
        }

        public void startReadTaskForBook(ChapterBean chapterInfo) {
            // A book id of 0 is sent as an empty string instead of "0".
            String bookId = chapterInfo.mBookId == 0 ? "" : String.valueOf(chapterInfo.mBookId);
            String chapterId = String.valueOf(chapterInfo.mChapterId);
            // Chapter type 27 is tracked under the "club" scene and every other type under
            // "listen". The content counts as local only if its file exists on disk.
            String scene = chapterInfo.mType == 27 ? "club" : "listen";
            String contentType = FILE.isExist(chapterInfo.mFilePath) ? "local" : "online";
            mReadTimer.setReadType(scene).setBookId(bookId)
                    .setFormat("abk")
                    .setPlayInfo(contentType, chapterId);
            mReadTimer.start();
        }

        public void resumeReadTask() {
            // The notifier must hold the current timer before the task starts, so progress is
            // measured from this playback session.
            ReadTaskProgressNotifier.getInstance().setReadTaskReadDuration(mReadTimer);
            ReadTaskProgressNotifier.getInstance().startReadTask();
        }

        @Override
        public void onMediaError(int bookId, int reason, Exception e) {
            super.onMediaError(bookId, reason, e);
            onTtsStateUpdate(bookId, false);
        }
    }

    public void onShelfItemClick(final ShelfMode type, final BookImageView item,LifecycleListener listener)
    {

        // The click throttle is reset before and after handling, so the next shelf click is not
        // dropped as a quick repeat of this one.
        Util.resetLastClickTime();
        if (type == ShelfMode.Normal) {
            openBookFromShelf(listener);
            
        } else if (type == ShelfMode.Eidt_Drag) {
            setEditModeEnabled(false);
            // For a drag click, the action depends on the current mode: edit mode enters drag
            // mode, and Normal mode selects the tapped book.
            if (shelfMode == ShelfMode.Edit_Normal) {

                enterDragMode();
            } else if (shelfMode == ShelfMode.Normal) {

                selectBookInNormalMode(item);
            }
            refreshEditButtons();
        } else if (type == ShelfMode.Edit_Normal) {
            setEditModeEnabled(false);
            enterEditMode(item);
            // Outside group mode the grid adapters are refreshed. In group mode only the recycler
            // list is refreshed.
            if (!isGroupMode()) {
                if (dataLoader !=null && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                notifyAdapterChanged();
            } else {
                if (recyclerAdapter != null) {
                    recyclerAdapter.notifyDataSetChanged();
                }
            }
            refreshEditButtons();
        }
        Util.resetLastClickTime();
    }

    public void setOnShelfListener(ScrollStateListener l)
    {
        mShelfListener = l;
    }
    
    private ScrollStateListener mShelfListener;

    /** 1: delete the selected books, 2: move them into a group */
    public void onEditBarClick(int type)
    {
        // A click is ignored while a popup is showing or within 100 ms of the last one. An open
        // folder frame takes the click to close itself first.
        if (isPopupShowing())
        {
            return;
        }
        if (Util.inQuickClick(100L))
        {
            return;
        }
        if (shelfFrame != null && shelfFrame.isOpened())
        {
            dragListener.onFrameTouch(shelfFrame);
            return;
        }
        int count = ShelfItemManager.getInstance().getSize();
        // With nothing selected, a prompt is shown and no event is reported.
        if (count == 0)
        {
            APP.showToast(getResources().getString(R.string.bookshelf__toast__request_select_book));
            return;
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        if (type == 1)
        {
            SensorsDataHelper.trackClick("bookshelf_click", "书架", "删除");
            showDeleteBookDialog(getActivity(), true, R.string.bookshelf_dialog_delete_book);
        }
        else if (type == 2)
        {
            // The move event reports the number of selected books.
            map.put("num", String.valueOf(count));
            BEvent.event("ps0601", map);
            SensorsDataHelper.trackClick("bookshelf_click", "书架", "分组至");
            moveSelectedToGroup(count);
        }
    }

    public void closeGuide()
    {
        if (mPresenter != null)
        {
            mPresenter.setGuideShown(true);
        }
        if (guideHelper != null)
        {
            guideHelper.dismiss();
        }
    }

    public void showEditTopBar()
    {
        // The top bar is built and added to the activity only once. Later calls just show it again
        // with the slide-in animation if it was hidden.
        if (folderLayout == null )
        {
            folderLayout = new LinearLayout(APP.getAppContext());
            folderLayout.setOrientation(LinearLayout.VERTICAL);
            container = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.bookshelf_eidt_top_layout, null);
            if (((ActivityBase) getActivity()).isTransparentStatusBarAble())
            {
                // When the status bar is transparent, the bar's height and top padding both grow
                // by the status bar height, so its buttons sit below the status bar.
                headerHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height) + Util.getStatusBarHeight();
                container.setPadding(container.getPaddingLeft(), container.getPaddingTop() + Util.getStatusBarHeight(), container.getPaddingRight(), container.getPaddingBottom());
            }
            container.findViewById(R.id.Id_edit_done).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v)
                {
                    exitEditMode();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // This click listener, which only reports the click, keeps taps on the bar from
            // reaching the views behind it.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v)
                {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            mMoveFolderView = (TextView) container.findViewById(R.id.Id_edit_move_folder);
            // The move-to-group button stays hidden in group mode or when the shelf cannot be
            // edited. INVISIBLE keeps its space in the layout.
            if(isGroupMode() || !isShelfEditable())
            {
                mMoveFolderView.setVisibility(View.INVISIBLE);
            }
            mMoveFolderView.setTag(2);
            mMoveFolderView.setOnClickListener(mPresenter);
            cancelText = (TextView) container.findViewById(R.id.Id_edit_select_num);
            updateCountText(ShelfItemManager.getInstance().getSize());
            folderLayout.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
            getActivity().addContentView(folderLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerHeight));
            // The bar slides down from one full height above its resting place.
            AnimationHelper.startTranslate(folderLayout, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0, animDurationShort, new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }
                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
                @Override
                public void onAnimationEnd(Animation animation)
                {
                }
            });
        }
        else
        {
            if (folderLayout.getVisibility() == View.INVISIBLE)
            {
                folderLayout.setVisibility(View.VISIBLE);
                AnimationHelper.startTranslate(folderLayout, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0, animDurationShort, new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                        
                    }
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                    }
                });
            }
        }
        // The bottom bar is hidden while the edit top bar is shown.
        if(bottomBarView!=null)
        {
            bottomBarView.setVisibility(View.GONE);
        }
    }
    
    private boolean isFolderDialogShowing;

    
    public void dismissPopWindow()
    {
        if (mPopWindow != null && mPopWindow.isShowing())
        {
            mPopWindow.hide();
        }
    }
    
    
    protected boolean isShelfEditable()
    {
        return true;
    }
    
    private void onShelfResumed()
    {
    }

    private void onShelfPaused()
    {
    }

    private void onHeadScroll(float ratio)
    {
    }

    private void refreshTips()
    {
    }


    protected boolean isBookDragEnabled()
    {
        return true;
    }

    private void onEditStateHook(boolean isEdit)
    {
    }



    public void onDataRefreshed()
    {
    }

    @Override
    public boolean showUpdateOnlyForce() {
        return false;
    }

    @Override
    public void onSignPending(SignInfo signInfo) {
        if (signInfo != null) {
            String jumpUrl = signInfo.jumpUrl;
        
            // A missing jump URL falls back to the bookshelf sign page. Common parameters are
            // appended to the URL in both cases.
            if (TextUtils.isEmpty(jumpUrl)) {
                jumpUrl = URL.URL_BASE_PHP + "/zyuc/sign/index?source=bookshelf";
            }
            jumpUrl = URL.appendURLParam(jumpUrl);
            PageRouter.startPage(getActivity(), jumpUrl, null);
            
            ShelfSignHelper.reportSignClick(signInfo.signId);
        }
    }
    
    
    public void onSyncStateChanged(boolean isNeedTip)
    {


    }
}
