/*
 * Runs the editor's emoticon panel as a FrameLayout with three stacked children: a blank
 * placeholder, an error area with a spinner and a retry view, and the content. The content holds
 * the emoticon pager, its indicator, a horizontal pack list and a delete button. showEmptyView,
 * showContent and the pack listener stored in EmotPackManager.listenerRef switch which child
 * shows, and refreshAdapters rebuilds both adapters from ZyEditorHelper.getLstEmot(emotType).
 * Tapping a pack moves the pager to that pack's first page, and a page change selects the matching
 * pack. Either path can pass the pack to EmotInserter through the enclosing ZyEditorView.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;
import com.torbedor.iReader.ui.view.widget.CirclePageIndicator;
import com.torbedor.iReader.ui.view.widget.editor.EmotInserter;
import com.torbedor.iReader.ui.view.widget.editor.EmotPackManager;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.lang.ref.SoftReference;
import java.util.List;

public class ZyEditorEmotView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private View errorContainer;
    private MaterialProgressBar loadingBar;
    private View retryView;
    private View emptyView;
    private View contentView;
    private String entryFrom;
    private String entryPage;
    private int emotType;
    private String bookId;
    private String chapterId;
    private ViewPager emotPager;
    private CirclePageIndicator indicator;
    private RecyclerView packList;
    private View delButton;
    private View packShadow;
    private ZyEditorEmotPageAdapter PageAdapter;
    private ZyEditorEmotPackAdapter PackAdapter;
    private List<EmotPackInfo> packInfos;
    private Context context;
    /**
     * True until the first adapter build, since showContent and showEmptyView clear it after
     * calling refreshAdapters.
     */
    private boolean firstLoad;

    public ZyEditorEmotView(Context context) {
        super(context);
        initViews(context);
    }

    public ZyEditorEmotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ZyEditorEmotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZyEditorEmotView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Compares the raw event coordinates with the view's rectangle from getLocationInWindow. A
     * point on an edge counts as outside, and a null event gives false.
     */
    private boolean isTouchInside(MotionEvent event, View target) {
        if (event != null) {
            int[] slot = new int[2];
            target.getLocationInWindow(slot);
            int l = slot[0];
            int r = target.getWidth() + slot[0];
            int t = slot[1];
            int b = target.getHeight() + slot[1];

            return (event.getRawX() > l && event.getRawX() < r &&
                    event.getRawY() > t && event.getRawY() < b);
        }
        return false;
    }

    private EmotPackManager.PackListener emotListener;

    /**
     * Created once and kept in a field, so the SoftReference in EmotPackManager.listenerRef stays
     * strongly reachable while this view lives.
     */
    private EmotPackManager.PackListener getEmotListener() {
        if (emotListener == null) {
            emotListener = new EmotPackManager.PackListener() {
                @Override
                public void update(boolean requesting) {
                    // A true flag rebuilds the adapters at once. The swap below acts only while
                    // the error area is visible: true moves to the content, false stops the
                    // spinner and offers retry.
                    if (requesting) {
                        refreshAdapters();
                    }
                    if (errorContainer.getVisibility() == VISIBLE) {
                        if (requesting) {
                            showContent();
                        } else {
                            loadingBar.stopProgressAnim();
                            loadingBar.setVisibility(INVISIBLE);
                            retryView.setVisibility(VISIBLE);
                        }
                    }
                }

                @Override
                public void onPacksLoaded(List<EmotPackInfo> packs) {
                    // Both adapters can still be null if this arrives before the first
                    // refreshAdapters, hence the checks here and in onPackOwned.
                    if (PackAdapter != null) {
                        PackAdapter.updateOwnership(packs);
                    }
                    if (PageAdapter != null) {
                        PageAdapter.recycleViews();
                    }
                }

                @Override
                public void onPackOwned(int position) {
                    if (PackAdapter != null) {
                        PackAdapter.markOwned(position);
                    }
                    if (PageAdapter != null) {
                        PageAdapter.recycleViews();
                    }
                }
            };
        }
        return emotListener;
    }

    private ZyEditorEmotPackAdapter.OnItemClickListener packClickListener;

    private ZyEditorEmotPackAdapter.OnItemClickListener getPackClickListener() {
        if (packClickListener == null) {
            packClickListener = new ZyEditorEmotPackAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    indicator.setCurrentItem(PageAdapter.getFirstPageIndex(position));
                    insertEmotPack(position);
                }
            };
        }
        return packClickListener;
    }

    /**
     * Walks up the parent chain to the nearest ZyEditorView and gives null outside one. Insertion
     * and deletion then do nothing, and the multi-window check reports false.
     */
    private ZyEditorView findEditorView() {
        ZyEditorView result = null;
        ViewParent parent = this.getParent();
        while (parent != null) {
            if (parent instanceof ZyEditorView) {
                result = (ZyEditorView) parent;
                break;
            }
            parent = parent.getParent();
        }
        return result;

    }

    private void insertEmotPack(int position) {
        if (PackAdapter == null || PackAdapter.getPackList() == null || PackAdapter.getPackList().size() <= position) {
            return;
        }
        ZyEditorView parentInstance = findEditorView();
        if (parentInstance == null) {
            return;
        }
        // EmotInserter gets the current emotType, whether the editor reports an idea in a book,
        // and the chosen pack.
        EmotPackInfo packInfo = PackAdapter.getPackList().get(position);
        EmotInserter.onPackSelected(emotType, parentInstance.isIdeaInBook(), packInfo);

    }

    private void deleteEmot() {
        ZyEditorView parentInstance = findEditorView();
        if (parentInstance != null) {
            parentInstance.delEmot();
        }
    }

    private void initViews(final Context context) {
        this.context = context;
        firstLoad = true;
        setBackgroundColor(getResources().getColor(R.color.color_fffcfcfc));
        errorContainer = LayoutInflater.from(this.context).inflate(R.layout.zyeditor_emot_error_layout, null);
        errorContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        retryView = errorContainer.findViewById(R.id.error_layout);
        loadingBar = (MaterialProgressBar) errorContainer.findViewById(R.id.loading_progress);
        emptyView = new View(this.context);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView = LayoutInflater.from(this.context).inflate(R.layout.zyeditor_emot_layout, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emotPager = (ViewPager) contentView.findViewById(R.id.zyeditor_emot_viewpager);
        indicator = (CirclePageIndicator) contentView.findViewById(R.id.zyeditor_emot_indicator);
        packList = (RecyclerView) contentView.findViewById(R.id.zyeditor_emot_pack_lst);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        packList.setLayoutManager(linearLayoutManager);
        delButton = contentView.findViewById(R.id.zyeditor_emot_del);
        packShadow = contentView.findViewById(R.id.zyeditor_pack_shadow);


        // Children stack in the order added, so the content lies on top. Only the blank
        // placeholder starts visible.
        errorContainer.setVisibility(View.GONE);
        addView(errorContainer);
        emptyView.setVisibility(View.VISIBLE);
        addView(emptyView);
        contentView.setVisibility(View.GONE);
        addView(contentView);

        // listenerRef is one shared slot, so the most recently built panel replaces any earlier
        // listener. onDetachedFromWindow sets it to null.
        EmotPackManager.listenerRef = new SoftReference<>(getEmotListener());
        retryView.setOnClickListener(this);
        indicator.setOnPageChangeListener(this);
        delButton.setOnClickListener(this);
        // This default holds until setEmotType, setEntrance, init or setEntry replaces it. None of
        // those rebuild the adapters, so a new type takes effect at the next refreshAdapters.
        emotType = 3;
    }

    private boolean isInMultiWindow() {
        ZyEditorView parentInstance = findEditorView();
        return parentInstance != null ? parentInstance.isInMultiWindowMode() : false;
    }

    // 处于多窗口模式，或模式为全屏且处于横屏
    private boolean isFullScreenLandscape() {
        boolean result = isInMultiWindow();
        if (!result) {
            ZyEditorView parentInstance = findEditorView();
            if (parentInstance != null) {
                if (parentInstance.isModeFullScreen() && ZyEditorHelper.isLandscape()) {
                    return true;
                }
            }
        }
        return result;
    }

    public void setEmotType(int emotType) {
        this.emotType = emotType;
    }

    public void showContent() {

        // The list is reloaded for emotType only when none is held or it is empty, so an earlier
        // non-empty list is reused.
        if (packInfos == null || packInfos.size() == 0) {
            packInfos = ZyEditorHelper.getLstEmot(emotType);
        }
        if (packInfos.size() > 0) {
            if (errorContainer.getVisibility() != GONE) {
                loadingBar.stopProgressAnim();
                errorContainer.setVisibility(GONE);
            }
            emptyView.setVisibility(INVISIBLE);
            contentView.setVisibility(VISIBLE);
            // After the first build the adapters are kept unless the page adapter is missing or
            // has no pages.
            if (!firstLoad && PageAdapter != null && PageAdapter.getCount() != 0)
                return;
            refreshAdapters();
            firstLoad = false;
        } else {
            emptyView.setVisibility(INVISIBLE);
            contentView.setVisibility(INVISIBLE);
            errorContainer.setVisibility(VISIBLE);
            // With no packs, the error area shows the spinner while EmotPackManager.requesting is
            // true, and otherwise shows the retry view.
            if (EmotPackManager.requesting) {
                loadingBar.setVisibility(VISIBLE);
                loadingBar.startProgressAnim();
                retryView.setVisibility(INVISIBLE);
            } else {
                loadingBar.setVisibility(INVISIBLE);
                loadingBar.stopProgressAnim();
                retryView.setVisibility(VISIBLE);
            }
        }

    }

    public void showEmptyView() {

        errorContainer.setVisibility(INVISIBLE);
        contentView.setVisibility(INVISIBLE);
        emptyView.setVisibility(VISIBLE);
        // The first call builds the adapters even though only the placeholder shows, so the pages
        // exist when showContent reveals them.
        if (firstLoad) {
            refreshAdapters();
            firstLoad = false;
        }
    }

    public void refreshAdapters() {

        // Each call reloads the list and replaces both adapters. The page adapter gets the
        // full-screen-landscape flag and a multi-window-in-landscape flag, and the indicator is
        // rebound to the new page count.
        packInfos = ZyEditorHelper.getLstEmot(emotType);
        PageAdapter = new ZyEditorEmotPageAdapter(context, packInfos, isFullScreenLandscape(), isInMultiWindow() &&
                ZyEditorHelper.isLandscape());
        emotPager.setAdapter(PageAdapter);
        indicator.setViewPager(emotPager);
        indicator.setPageCount(PageAdapter.getPageCounts());
        PackAdapter = new ZyEditorEmotPackAdapter(context, packInfos);
        PackAdapter.setOnItemClickListener(getPackClickListener());
        packList.setAdapter(PackAdapter);
        indicator.setPadding(0, 0, 0, EmotGridCalculator.getIndicatorPadding());
        // Runs after layout so widths are known: the first item's width times the pack count is
        // compared with the list width. For example, 10 items of 120 px give 1200 > 1080, so the
        // shadow shows. With no laid-out items the shadow is left as it was.
        post(new Runnable() {
            @Override
            public void run() {
                int totalWidth = packList.getWidth();
                LinearLayoutManager manager = (LinearLayoutManager) packList.getLayoutManager();
                if (manager.getChildCount() > 0) {
                    int realWidth = manager.getChildAt(0).getWidth() * packInfos.size();
                    packShadow.setVisibility(realWidth > totalWidth ? VISIBLE : GONE);
                }

            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps the page to its pack, and inserts and scrolls only when setSelectedPosition returns
        // true. The list also scrolls when the pack sits exactly at the first or last visible
        // position.
        int realIndex = PageAdapter.getPackIndexForPage(position);
        if (PackAdapter.setSelectedPosition(realIndex)) {
            insertEmotPack(realIndex);
            LinearLayoutManager lm = (LinearLayoutManager) packList.getLayoutManager();
            if (realIndex <= lm.findFirstVisibleItemPosition() || realIndex >= lm.findLastVisibleItemPosition()) {
                packList.scrollToPosition(realIndex);
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.error_layout) {
            // A tap inside the quick-click window is tracked and otherwise ignored.
            if (Util.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            //表情请求失败，手动重新拉取接口
            loadingBar.setVisibility(VISIBLE);
            loadingBar.startProgressAnim();
            retryView.setVisibility(INVISIBLE);
            // The spinner stays until the pack listener's update fires while the error area is
            // visible, or until showContent hides the area.
            EmotPackManager.refreshPacks();

        } else if (i == R.id.zyeditor_emot_del) {
            deleteEmot();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the shared slot, even if a panel built later had replaced this panel's listener.
        EmotPackManager.listenerRef = null;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The indicator sees every event that passes through here. Returning the superclass result
        // leaves normal dispatch to the children.
        indicator.handleTouch(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Host gestures are turned off on press; dispatchTouchEvent turns them back on at
                // the end of the touch.
                PluginRely.enableGesture(false);
                if (isTouchInside(ev, delButton)) {
                    // A press on the delete button starts repeated deletion after 500 ms. Lifting,
                    // cancelling or moving outside removes the pending run.
                    postDelayed(deleteRepeater, 500);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                removeCallbacks(deleteRepeater);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gestures are re-enabled only after super dispatch, so the children handle the closing
        // event while host gestures are still off.
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                PluginRely.enableGesture(true);
                break;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                PluginRely.enableGesture(true);
                break;
        }
        return super.onTouchEvent(event);
    }

    // 长按删除键时连续删除
    private Runnable deleteRepeater = new Runnable() {
        @Override
        public void run() {
            deleteEmot();
            // Reschedules itself every 100 ms until removeCallbacks stops it. A hold released at
            // 1050 ms deletes at 500, 600 … 1000 ms, six times.
            postDelayed(this, 100);
        }
    };

    /** The editor's entrance (ZyEditorHelper.ENTRANCE_*) decides which packs are offered. */
    public void setEntrance(int entrance) {
        setEmotType(entrance);
    }

    /** Book and chapter the editor writes for, and its entrance. */
    public void init(String bookId, String chapterId, int entrance) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        setEmotType(entrance);
    }

    /**
     * The keyboard is up (input mode "emot" of the editor): the panel area is covered, so only
     * the blank placeholder is shown.
     */
    public void showPanel() {
        showEmptyView();
    }

    /** The keyboard went down and the panel is in view: show the packs. */
    public void hidePanel() {
        showContent();
    }

    /** The panel's size changed: rebuild the pages when they are showing. */
    public void refreshPanelLayout() {
        // While the content is hidden, nothing is rebuilt here.
        if (contentView != null && contentView.getVisibility() == VISIBLE) {
            refreshAdapters();
        }
    }

    public void setEntry(String from, String page, int type) {
        // Sets emotType directly, as setEmotType does, without rebuilding the adapters.
        this.entryFrom = from;
        this.entryPage = page;
        this.emotType = type;
    }

    public boolean isEmptyViewVisible() {
        // Only VISIBLE counts; INVISIBLE, GONE or a null placeholder give false.
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE;
    }
}
