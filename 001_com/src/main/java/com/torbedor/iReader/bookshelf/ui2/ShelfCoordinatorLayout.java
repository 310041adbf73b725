/*
 * Hosts the bookshelf screen. A collapsing app bar holds the sign bar, the shelf grid or list, and
 * an "all books" count row, with a recommendation list below. bindShelf must run first because it
 * creates the layout managers, adapters and empty UI that later calls use. Exposure reporting is
 * debounced: a finger lift, the recommendation list going idle, a data refresh and new
 * recommendation data all schedule exposeVisibleItems 600 ms later. That method walks the visible
 * item views and calls onDone on leaf views that implement SimpleCallback. The app bar offset,
 * kept in verticalOffset, decides whether the shelf area counts as visible and when the
 * back-to-top button shows.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.google.android.material.appbar.AppBarLayout;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui2.adapter.ShelfRVAdapter;
import com.torbedor.iReader.bookshelf.ui2.adapter.ShelfRecommendAdapter;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.ui.GridSpaceItemDecoration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.bookshelf.listener.SimpleCallback;

import app.bookshelf.model.ShelfRecommendBean;

import app.signin.SignInfo;

public class ShelfCoordinatorLayout extends CoordinatorLayout
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * Static, so it is shared by every instance. It is -1 until the first bindShelf computes it.
     */
    public static int itemWidth = -1;

    private RecyclerView topRecyclerView;
    private RecyclerView recommendRecyclerView;
    private AppBarLayout appBarLayout;
    private com.torbedor.iReader.bookshelf.ui.ShelfTopSignBar topSignBar;
    private ExposeTextView allBookCountView;
    private TextView todayRecommendTitle;
    //回到顶部
    private ImageView backToTopView;

    private LinearLayout allBookCountLayout;
    /**
     * Last offset reported by the app bar. It is 0 when fully expanded and grows negative as the
     * bar collapses.
     */
    private int verticalOffset;

    private BookShelfFragment fragment;

    private ShelfRVAdapter shelfAdapter;
    private ShelfRecommendAdapter recommendAdapter;

    private EmptyUI emptyUi;
    private GridSpaceItemDecoration gridSpaceDecoration;

    private boolean useListLayout;
    private ShelfRecommendBean sourceData;

    public ShelfCoordinatorLayout(@NonNull Context context) {
        this(context, null);
    }

    public ShelfCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Depth-first walk of the tree. Only non-ViewGroup leaves are checked for SimpleCallback, so a
     * container that implements it is never notified itself.
     */
    private void exposeViewTree(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                exposeViewTree(viewGroup.getChildAt(i));
            }
        } else if (view instanceof SimpleCallback) {
            SimpleCallback simpleCallback = (SimpleCallback) view;
            simpleCallback.onDone();
        }
    }


    /**
     * A single shared instance, so that removeCallbacks can cancel a pending report before a new
     * one is posted.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            exposeVisibleItems();
        }
    };

    //停止滚动后延迟上报
    private void scheduleScrollExpose() {
        // Each call cancels the pending run, so a burst of triggers within 600 ms yields one
        // report, 600 ms after the last trigger.
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, 600);
    }


    private void initView(Context context) {
        inflate(context, R.layout.shelf_coordinator_layout, this);
        appBarLayout = findViewById(R.id.Id_shelf_appbarLayout);
        topSignBar = findViewById(R.id.Id_shelf_top_signBar);
        topRecyclerView = findViewById(R.id.Id_shelf_top_rv);

        allBookCountView = findViewById(R.id.Id_shelf_all_book_count);
        allBookCountLayout = findViewById(R.id.Id_shelf_all_book_count_layout);
        todayRecommendTitle = findViewById(R.id.Id_shelf_today_recommend_title);
        recommendRecyclerView = findViewById(R.id.Id_shelf_recommend_rv);

        backToTopView = findViewById(R.id.Id_shelf_back_top);

        int spacing = APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_horizontalSpacing_new);
        gridSpaceDecoration = new GridSpaceItemDecoration(spacing);

        allBookCountLayout.setBackground(Util.getShapeRoundBg(
                Color.TRANSPARENT, Color.TRANSPARENT, Util.dipToPixel2(6), 0x0D333333));

        appBarLayout.addOnOffsetChangedListener(this);
        backToTopView.setOnClickListener(this);
        allBookCountLayout.setOnClickListener(this);
    }

    /**
     * A total scroll range of 0 never counts as collapsed. With a range of 300, an offset of -300
     * is collapsed but -299 is not.
     */
    private boolean isFullyCollapsed() {
        return appBarLayout.getTotalScrollRange() > 0 &&
                Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange();
    }

    /**
     * Changes the scroll flags of the app bar's first child. true lets it scroll away until
     * collapsed; false pins it.
     */
    private void setToolbarScrollable(boolean scrolled) {
        View child = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) child.getLayoutParams();
        if (scrolled) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            child.setLayoutParams(params);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        }
    }

    private void exposeAllBookCount() {
        if (allBookCountLayout != null && allBookCountLayout.getVisibility() == VISIBLE) {
            allBookCountView.expose();
        }
    }

    private void exposeVisibleItems() {
        // When the app bar is fully collapsed, the shelf and the count row are off screen, so only
        // the recommendations are reported.
        if (!isFullyCollapsed()) {
            //上面完全没有出来时不需要上报
            exposeRecyclerViewItems(topRecyclerView);
            exposeAllBookCount();
        }
        exposeRecyclerViewItems(recommendRecyclerView);
    }

    private void exposeRecyclerViewItems(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // The cast needs a LinearLayoutManager or a subclass of it. GridLayoutManager qualifies,
        // and updateLayoutManager and bindShelf only install those.
        RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) recyclerView.getLayoutManager();
        // 获取第一个可见视图的位置
        int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        // 获取最后一个可见视图的位置
        int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            View itemView = recyclerView.getLayoutManager().findViewByPosition(i);
            // A missing item view ends the whole loop, not just this position.
            if (itemView == null) {
                return;
            }
            // Shelf items are reported whenever they are within the visible positions.
            // Recommendation items also get a vertical check against this layout.
            if (recyclerView == topRecyclerView) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("shelf_event", "tryExposeRecyclerViewItem 书架: " + i);
                }
                exposeViewTree(itemView);
            } else if (recyclerView == recommendRecyclerView) {
                // Estimates the item's top within this layout: the title's bottom, plus the
                // negative app bar offset, plus the item's y inside its list. For example, 800 +
                // (-200) + 500 = 1100 is reported only if this layout's bottom is at least 1100.
                float y = todayRecommendTitle.getBottom() + verticalOffset + itemView.getY();
                if (PluginRely.isDebuggable()) {
                    LOG.D("shelf_event", "tryExposeRecyclerViewItem 推书: " + y
                            + "---bottom: " + getBottom()
                            + "--tv.Bottom" + todayRecommendTitle.getBottom() + "--offsetChange: " + verticalOffset);
                }
                //itemView是在显示框中的
                if (y <= getBottom()) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("shelf_event", "tryExposeRecyclerViewItem 推书: " + i);
                    }
                    exposeViewTree(itemView);
                }
            }
        }
    }

    /**
     * Acts only on a real change, so the back-to-top exposure event fires once each time the
     * button turns visible.
     */
    private void setBackToTopVisibility(int visibility) {
        if (backToTopView != null && backToTopView.getVisibility() != visibility) {
            backToTopView.setVisibility(visibility);
            if (visibility == View.VISIBLE && fragment != null) {
                fragment.trackShelfEvent("get_Item", "书架推荐区", "回到顶部");
            }
        }
    }

    /**
     * Both managers refuse vertical scrolling, so the coordinator scrolls the whole panel instead
     * of the shelf list. List mode drops the grid spacing and uses 20dp side padding. Grid mode
     * adds the spacing and the dimension-based padding.
     */
    private void updateLayoutManager() {
        if (topRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager;
            if (useListLayout) {
                layoutManager = new LinearLayoutManager(getContext()) {
                    @Override
                    public boolean canScrollVertically() {
                        // 主面板滚动
                        return false;
                    }
                };
                ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
                topRecyclerView.removeItemDecoration(gridSpaceDecoration);
                topRecyclerView.setPadding(Util.dipToPixel2(20), getPaddingTop(),
                        Util.dipToPixel2(20), getPaddingBottom());
            } else {
                // Starts at three columns. notifyDataChanged later switches to one column when the
                // shelf holds exactly one item.
                layoutManager = new GridLayoutManager(getContext(), 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                //垂直
                ((GridLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
                int padding = getContext().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_padding_new);
                topRecyclerView.addItemDecoration(gridSpaceDecoration);
                topRecyclerView.setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            }
            topRecyclerView.setLayoutManager(layoutManager);
        }
    }


    private void setRecommendTitle(String title) {
        if (todayRecommendTitle != null && !TextUtils.isEmpty(title)) {
            todayRecommendTitle.setText(title);
        }
    }

    /**
     * The count text is always rewritten. Visibility is applied to both views only when the
     * layout's current visibility differs.
     */
    private void updateAllBookCount(int count, int visibility) {
        if (allBookCountLayout == null || allBookCountView == null) {
            return;
        }
        String text = String.format(APP.getString(R.string.shelf_all_counts_tips), count);
        allBookCountView.setText(text);
        if (allBookCountLayout.getVisibility() != visibility) {
            allBookCountView.setVisibility(visibility);
            allBookCountLayout.setVisibility(visibility);
        }
    }

    public void refreshSignBar() {
        if (topSignBar != null) {
            topSignBar.refreshReadTime();
        }
    }

    /**
     * Returns 0 before bindShelf has attached an adapter.
     */
    public int getShelfItemCount() {
        if (topRecyclerView != null && topRecyclerView.getAdapter() != null) {
            return topRecyclerView.getAdapter().getItemCount();
        }
        return 0;
    }

    public RecyclerView getTopRecyclerView() {
        return topRecyclerView;
    }

    /**
     * The fragment must be non-null because its listeners are read here. updateLayoutManager runs
     * first because the width math below reads the padding it sets.
     */
    public void bindShelf(boolean useListLayout, BookShelfFragment fragment) {
        this.useListLayout = useListLayout;
        this.fragment = fragment;

        updateLayoutManager();
        shelfAdapter = new ShelfRVAdapter(this.useListLayout);
        shelfAdapter.setHolderCallbacks(fragment.longPressListener, fragment.folderItemListener);
        topRecyclerView.setAdapter(shelfAdapter);


        int spacing = APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_horizontalSpacing_new);
        int contentWidth = PluginRely.getDisplayWidth() -
                topRecyclerView.getPaddingLeft() - topRecyclerView.getPaddingRight();
        // Fits as many item-plus-gap slots as possible. With a content width of 1000, spacing of
        // 20 and item width of 300, (1000 + 20) / 320 gives 3 columns.
        int columnCount = (contentWidth + spacing) /
                (APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_width_new) + spacing);
        if (columnCount <= 0) {
            columnCount = 3;
        }
        // Spreads the leftover width across the columns. Continuing the example, (1000 - 2 * 20) /
        // 3 = 320 pixels per item.
        itemWidth = (contentWidth - (columnCount - 1) * spacing) / columnCount;

        recommendRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recommendAdapter = new ShelfRecommendAdapter(fragment.recommendItemClickListener);
        recommendRecyclerView.setAdapter(recommendAdapter);

        // Reports once the recommendation list stops scrolling, through the same 600 ms debounce.
        recommendRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (PluginRely.isDebuggable()) {
                    LOG.D("shelf_recommendRV", "onScrollStateChanged：" + newState);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滚动停止后补充上报
                    scheduleScrollExpose();
                }
            }
        });

        // The count row carries a fixed button-type exposure event, sent by exposeAllBookCount
        // while the row is visible.
        BookEvent event = new BookEvent();
        event.setShowLocation("书架工具区");
        event.setItemType("button");
        event.setResStyle("查看全部书籍");
        allBookCountView.setExposeEvent(event);

        // The empty UI is optional. Without a registered factory, showLoading and
        // bindRecommendData skip the loading view.
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory != null) {
            emptyUi = factory.create(((ViewGroup) findViewById(R.id.Id_empty_root)));
        }
        // Starts each bind as fully expanded and in the loading state until bindRecommendData
        // arrives.
        verticalOffset = 0;
        showLoading();
    }

    /**
     * True only when the app bar is fully expanded.
     */
    public boolean isAtTop() {
        return verticalOffset == 0;
    }

    public void scrollToTop() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
        if (recommendRecyclerView != null) {
            recommendRecyclerView.scrollToPosition(0);
        }
    }

    public void notifyDataChanged() {
        if (PluginRely.isDebuggable()) {
            LOG.E("shelf_appbar", "notifyDataSetChanged: --滚动距离：" + Math.abs(verticalOffset)
                    + "-----最大可滑动距离：" + appBarLayout.getTotalScrollRange());
        }
        // The collapsed state is captured before the adapter refresh and count changes, so it can
        // be restored afterwards.
        boolean isFullCollapsed = isFullyCollapsed();
        if (shelfAdapter != null) shelfAdapter.notifyDataSetChanged();

        int allBookCount = BookshelfSyncManager.getInstance().getAllBooks().size();
        int visible;
        // Grid mode uses the shelf size. It uses one column for a single item and three otherwise,
        // and shows the count row above 6 items. List mode shows the row from 3 books of the full
        // collection.
        if (!useListLayout) {
            int itemCount = BookshelfSyncManager.getInstance().getShelfSize();
            int gridColumn = itemCount == 1 ? 1 : 3;
            RecyclerView.LayoutManager layoutManager = topRecyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(gridColumn);
            }
            visible = itemCount > 6 ? View.VISIBLE : View.GONE;
        } else {
            visible = allBookCount >= 3 ? View.VISIBLE : View.GONE;
        }

        updateAllBookCount(allBookCount, visible);
        // Collapses again without animation, so a refresh made while fully collapsed keeps the bar
        // collapsed.
        if (isFullCollapsed) {
            //由完全折叠状态刷新后恢复折叠状态
            appBarLayout.setExpanded(false, false);
        }
        //滚动事件上报
        scheduleScrollExpose();
    }

    public void setSignBarListener(com.torbedor.iReader.bookshelf.ui.ShelfTopSignBar.SignBarClickListener listener) {
        if (topSignBar != null) {
            topSignBar.setClickListener(listener);
        }
    }

    /**
     * Pins the toolbar and hides the recommendation list until bindRecommendData shows them again.
     */
    public void showLoading() {
        setToolbarScrollable(false);
        if (emptyUi != null) {
            emptyUi.onLoading();
        }
        if (recommendRecyclerView != null) {
            recommendRecyclerView.setVisibility(GONE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click within the quick-click window is only tracked, not handled.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == backToTopView) {
            scrollToTop();
            if (fragment != null) {
                fragment.trackShelfEvent("click_Item", "书架推荐区", "回到顶部");
            }
        } else if (v == allBookCountLayout) {
            //查看全部书籍
            if (fragment != null) {
                fragment.trackShelfEvent("click_Item", "书架工具区", "查看全部书籍");
                fragment.openToolsShelfManager(false);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        this.verticalOffset = verticalOffset;
        if (PluginRely.isDebuggable()) {
            LOG.D("shelf_appbar", "onOffsetChanged:" + verticalOffset);
        }
        // The back-to-top button shows only when the app bar is fully collapsed. At 0 or any
        // partial offset it is invisible.
        if (verticalOffset == 0) {
            //可见性
            setBackToTopVisibility(INVISIBLE);
        } else {
            if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                setBackToTopVisibility(VISIBLE);
            } else {
                setBackToTopVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (PluginRely.isDebuggable()) {
            LOG.D("shelf_coordiantor", "onTouchEvent：" + ev.getAction());
        }
        // A finger lift schedules a report, so views brought on screen by the drag are counted
        // once they settle.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            //滚动事件上报
            scheduleScrollExpose();
        }
        return super.onTouchEvent(ev);
    }

    public void updateSignBar() {
        if (topSignBar != null) {
            topSignBar.refresh();
        }
    }

    /**
     * The data and its shelfConfig must be non-null. The loading UI is always dismissed, but the
     * list is rebound only when the new data's hashCode differs from the bound one.
     */
    public void bindRecommendData(ShelfRecommendBean data) {
        if (emptyUi != null) {
            emptyUi.pauseLoading();
            emptyUi.hide();
        }
        setToolbarScrollable(true);
        findViewById(R.id.Id_empty_root).setVisibility(GONE);

        if (sourceData == null || sourceData.hashCode() != data.hashCode()) {
            sourceData = data;
            recommendRecyclerView.setVisibility(VISIBLE);
            recommendAdapter.setItems(data.recommendBooks, sourceData.shelfConfig.showStyle);
            setRecommendTitle(data.shelfConfig.title);
            //滚动事件上报
            scheduleScrollExpose();
        }
    }

    /**
     * Does nothing if the mode is unchanged. It needs bindShelf first, because shelfAdapter is
     * used.
     */
    public void setToolsMode(boolean listMode) {
        if (useListLayout != listMode) {
            useListLayout = listMode;
            updateLayoutManager();
            shelfAdapter.setListMode(useListLayout);
        }
    }

    public void setSignInfo(SignInfo signInfo) {
        if (topSignBar != null) {
            topSignBar.updateDigest(signInfo);
        }
    }


}
