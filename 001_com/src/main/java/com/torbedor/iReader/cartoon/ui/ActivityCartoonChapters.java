/*
 * Shows one cartoon's chapter list and its saved bookmarks as two pages of a pager. onCreate reads
 * the intent extras, builds both pages and starts a CartoonLoadTask. The task's listener posts its
 * result as an app message, and handleMessage passes it to onPaintsLoaded, which fills the chapter
 * list or shows an error with a retry button. Bookmarks are read from the local database. Deleting
 * one bookmark, or clearing them all, also queues cloud-sync keys built from the cartoon id and
 * each bookmark position. cartoonId and readingChapterId are set by loadArguments and must be in
 * place before initViews runs.
 */
package com.torbedor.iReader.cartoon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.cloud.CloudBookHelper;
import app.cloud.CloudSync;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonLoadListener;
import com.torbedor.iReader.cartoon.CartoonLoadTask;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.cartoon.download.CartoonDownloadHelper;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.point.UIPointFrameLayout;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sort item in the toolbar flips a per-cartoon reverse-order flag kept by CartoonHelper. The
 * same flag is applied again whenever chapters are loaded, so the order persists across visits.
 */
public class ActivityCartoonChapters extends CartoonBaseActivity {
    private View headerView;
    private SlidingTabStrip tabStrip;
    private ZYViewPager viewPager;
    private ChapterPagerAdapter pagerAdapter;

    private FrameLayout chapterContainer;
    private FrameLayout bookmarkContainer;
    private ListView chapterListView;

    /**
     * Index 0 is the chapter page and index 1 is the bookmark page, matching the titles returned
     * by ChapterPagerAdapter.getPageTitle.
     */
    private ArrayList<View> pageViews;
    /**
     * A single overlay on the chapter page, switched between spinner mode by showLoading and
     * error-with-retry mode by showLoadError.
     */
    private View loadingView;

    /**
     * Comes from the "readingChapterId" extra and is 0 when the bundle lacks it. It is compared
     * against CartoonPaint.mPaintId to pick the highlighted and scrolled-to row.
     */
    private int readingChapterId;
    private String cartoonId;
    private String bookName;

    private ListView bookmarkListView;
    private CartoonChapterAdapter chapterAdapter;
    private FrameLayout downloadIconLayout;
    private UIPointFrameLayout downloadIconPoint;
    private int edgeMargin;
    private int pendingSelection;
    private BookMarkAdapter bookmarkAdapter;
    /**
     * Null when the cartoon has no book row in the database. It is replaced after every single
     * delete and cleared in place after a successful clear-all.
     */
    private List<BookMark> bookMarks;
    /**
     * Updated by the pager's page-change listener. onDownloadResult refreshes chapter rows only
     * while this is 0.
     */
    private int currentPage;

    /**
     * Views are not touched here; results are handed on as app messages for handleMessage. For
     * types 2 and 4 the download helper is told loading finished for this cartoon before the
     * message is posted. Any other type is dropped.
     */
    private CartoonLoadListener paintListener = new CartoonLoadListener() {
        @Override
        public void onLoadFinish(int type, ParserPaints paints, String msg) {
            switch (type) {
                case 1:
                    APP.sendMessage(910010, paints);
                    break;
                case 2:
                    CartoonDownloadHelper.getInstance().finishLoad(cartoonId);
                    APP.sendMessage(910009, paints);
                    break;
                case 4:
                    CartoonDownloadHelper.getInstance().finishLoad(cartoonId);
                    APP.sendMessage(910008, paints);
                    break;
            }
        }
    };

    /**
     * The sort item's title is chosen from the stored reverse flag, so it matches the order
     * onPaintsLoaded will apply.
     */
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(StringUtil.formatTitle(bookName));
        String menuTitle = APP.getString(R.string.cartoon_chapter_sort);
        if (CartoonHelper.isReverseOrder(cartoonId)) {
            menuTitle = APP.getString(R.string.cartoon_chapter_sort_r);
        }
        mToolbar.inflateMenu(R.menu.menu_cartoon_chap);
        mToolbar.getMenu().findItem(R.id.menu_cartoon_sort_id).setTitle(menuTitle);
    }

    @Override
    protected String getActScreenName() {
        return APP.getString(R.string.cartoon_chapter_list);
    }

    @Override
    protected String getActTitle() {
        return cartoonId;
    }

    /**
     * The two codes posted for types 2 and 4 both reach onPaintsLoaded. The code posted for type 1
     * is consumed without action, so it never reaches super. Every other code goes to super.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean stop = false;
        switch (msg.what) {
            case 910008:
            case 910009:
                stop = true;
                onPaintsLoaded((ParserPaints) msg.obj);
                break;
            case 910010:
                stop = true;
                break;
        }
        if (stop) {
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartoon_chapter_layout);
        headerView = findViewById(R.id.ll_header);
        headerView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        tabStrip = (SlidingTabStrip) findViewById(R.id.sliding_cartoon_chapter_tab);
        viewPager = (ZYViewPager) findViewById(R.id.cart_down_view_pager);
        edgeMargin = Util.dipToPixel2(getApplicationContext(), 15);
        // The tab strip stays hidden, but initPager still wires it to the pager so its page-change
        // callback keeps currentPage and the sort item up to date.
        tabStrip.setVisibility(View.GONE);

        loadArguments(getIntent());

        initViews();
        initPager();

        showLoading();

        CartoonLoadTask.LoadParams mLoadParams = new CartoonLoadTask.LoadParams(
                true, false, cartoonId);
        CartoonLoadTask mCartoonLoadTaskTask = new CartoonLoadTask(mLoadParams);
        mCartoonLoadTaskTask.setListener(paintListener);
        mCartoonLoadTaskTask.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadArguments(intent);
        chapterAdapter.setReadingChapterId(readingChapterId);
        chapterAdapter.notifyDataSetChanged();
        selectReadingChapter(chapterAdapter.getPaints());
    }

    /**
     * Scrolls to the reading chapter's row. If the reading chapter is not in the list, the list
     * opens at the top. The offset puts the row a third of the way down: for example, a list 900
     * px tall places it 300 px from the top.
     */
    private void selectReadingChapter(List<CartoonPaint> paints) {
        int pos = 0;
        int size = paints == null ? 0 : paints.size();
        for (int i = 0; i < size; i++) {
            if (readingChapterId == paints.get(i).mPaintId) {
                pos = i;
                break;
            }
        }
        // getMeasuredHeight is 0 before the list has been measured, so an early call puts the row
        // at the very top.
        chapterListView.setSelectionFromTop(pos, chapterListView.getMeasuredHeight() / 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        chapterAdapter.notifyDataSetChanged();
        if (downloadIconPoint != null)
            downloadIconPoint.setPointCount(
                    CartoonDownloadManager.getInstance().getDownloadingCount(cartoonId));
    }

    @Override
    public void onThemeChanged(boolean isNightModel) {
        super.onThemeChanged(isNightModel);
        headerView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem menuItem) {
        List<CartoonPaint> paints = chapterAdapter == null ? null : chapterAdapter.getPaints();
        if (paints != null && paints.size() > 0) {

            boolean isReverse = CartoonHelper.isReverseOrder(cartoonId);

            CartoonHelper.setReverseOrder(cartoonId, !isReverse);
            if (!isReverse) {
                menuItem.setTitle(R.string.cartoon_chapter_sort_r);
            } else {
                menuItem.setTitle(R.string.cartoon_chapter_sort);
            }

            //神策统计漫画章节的排序操作
            SensorsDataHelper.trackBookEvent(cartoonId, "book", "目录操作", isReverse ? "正序" : "倒序");

            //户籍统计漫画章节的排序操作
            BehaviorLogger.logEvent("read_note", "阅读页目录想法", cartoonId, "order", "正倒序", "catalog", "目录", null);

            if (paints != null && paints.size() > 0) {
                // The adapter's own list is reversed in place and handed back through setPaints,
                // so no copy is made and the same list object stays in use.
                Collections.reverse(chapterAdapter.getPaints());
                chapterAdapter.setPaints(chapterAdapter.getPaints());
            }
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void showClearMarksConfirm(String message) {
        // Runs the clear-all only when the footer reports button index 11; any other index closes
        // the dialog without changes. This dialog is reachable only from the bookmark long-press
        // menu, which exists only when initViews created bookmarkAdapter.
        APP.showDialog_custom(APP.getString(R.string.mark_clear),
                message,
                R.array.alert_btn_d,
                new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int pFtrBtnIndex, Object pViewData) {
                        if (pFtrBtnIndex == 11) {
                            // Cloud keys are gathered before the delete, while the bookmarks still
                            // exist in the database. The returned id is 0 when the book row is
                            // missing.
                            long bookId = syncBookmarks(ActivityCartoonChapters.this.cartoonId);
                            if (DBAdapter.getInstance().deleteBookMarkByBookId(bookId)) {
                                bookMarks.clear();
                                showEmptyBookmarks();
                            }
                            // Runs whether or not the delete succeeded. After a failure the
                            // adapter gets the unchanged list again.
                            bookmarkAdapter.setBookmarks(bookMarks);
                        }
                    }
                },
                true,
                null);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void loadArguments(Intent intent) {
        // A missing intent or bundle leaves every field as it was. A missing string extra gives
        // null and a missing int gives 0.
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle != null) {
            cartoonId = bundle.getString("cartoonId");
            bookName = bundle.getString("bookName");
            readingChapterId = bundle.getInt("readingChapterId");
        }
    }

    @SuppressLint({"InflateParams", "RtlHardcoded"})
    @SuppressWarnings("ConstantConditions")
    private void initViews() {

        pagerAdapter = new ChapterPagerAdapter();

        pageViews = new ArrayList<>();

        chapterContainer = new FrameLayout(getApplicationContext());
        chapterListView = new ListView(getApplicationContext());
        loadingView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.loading_anim_layout, null);

        chapterListView.setCacheColorHint(0);
        chapterListView.setSelector(new ColorDrawable(0));
        chapterListView.setCacheColorHint(0);
        chapterListView.setSelector(new ColorDrawable(0));

        chapterListView.setVerticalScrollBarEnabled(false);
        chapterListView.setDivider(new ColorDrawable(getResources().getColor(
                R.color.color_common_divider_line)));
        chapterListView.setDividerHeight(1);
        chapterListView.setVerticalScrollBarEnabled(false);
        chapterListView.setHorizontalScrollBarEnabled(false);
        chapterListView.setScrollingCacheEnabled(false);
        chapterListView.setFadingEdgeLength(0);
        chapterListView.setScrollbarFadingEnabled(false);
        chapterListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Opens the reader at the tapped chapter's cartoon and paint id, then finishes
                // this screen so back returns to the reader flow and not to this list.
                CartoonPaint paint = chapterAdapter.getItem(pos);
                CartoonUtil.openCartoonDefault(Integer.parseInt(paint.mCartoonId),
                        paint.mPaintId,
                        1);

                //  神策埋点
                SubscribeManager.getInstance().setPayParams("CLI_chapter_click", "chapList");

                finish();
                SensorsDataAutoTrackHelper.trackListView(parent, view, pos);
            }
        });

        // readingChapterId must already be loaded here; onNewIntent updates it later through
        // setReadingChapterId.
        chapterAdapter = new CartoonChapterAdapter(getApplicationContext(), readingChapterId);
        chapterListView.setAdapter(chapterAdapter);

        downloadIconLayout = (FrameLayout) View.inflate(
                getApplicationContext(), R.layout.cartoon_chapter_download_icon, null);
        downloadIconPoint = (UIPointFrameLayout) downloadIconLayout.findViewById(R.id.point_down_num);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        downloadIconLayout.setLayoutParams(layoutParams);

        downloadIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                CartoonUtil.showSelectionsFragment(cartoonId, "", 0);

                //户籍云统计下载入口点击--dwnMenu_click
                BEvent.event("dwnMenu_click");

                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        // Stays hidden until onPaintsLoaded receives a non-empty chapter list.
        downloadIconLayout.setVisibility(View.GONE);

        chapterContainer.addView(chapterListView);
        chapterContainer.addView(loadingView);
        chapterContainer.addView(downloadIconLayout);

        pageViews.add(chapterContainer);

        // Integer.parseInt throws NumberFormatException when cartoonId is null or not numeric, so
        // the "cartoonId" extra must hold digits.
        BookItem curBook = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        bookMarks = curBook == null ? null : DBAdapter.getInstance().queryBookMarksA(curBook.mID);

        bookmarkContainer = new FrameLayout(getApplicationContext());
        if (bookMarks != null && bookMarks.size() > 0) {
            bookmarkListView = new ListView(getApplicationContext());

            bookmarkListView.setCacheColorHint(0);
            bookmarkListView.setSelector(new ColorDrawable(0));
            bookmarkListView.setVerticalScrollBarEnabled(false);
            bookmarkListView.setDivider(new ColorDrawable(getResources().getColor(
                    R.color.color_common_divider_line)));
            bookmarkListView.setDividerHeight(1);
            bookmarkListView.setVerticalScrollBarEnabled(false);
            bookmarkListView.setHorizontalScrollBarEnabled(false);
            bookmarkListView.setScrollingCacheEnabled(false);
            bookmarkListView.setFadingEdgeLength(0);
            bookmarkListView.setScrollbarFadingEnabled(false);
            bookmarkListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            bookmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The bookmark is read from the row view's tag, not looked up by position. A
                    // row without that tag is ignored apart from the analytics call.
                    BookMark bookmark = (BookMark) view.getTag(R.id.tag_key);
                    if (bookmark != null) {
                        // The bookmark's stored position string is parsed into numbers. Its first
                        // two values are passed to openCartoonDefault in the slots the chapter
                        // list fills with paint id and 1.
                        int progress[] = CartoonUtil.parseReadPosition(bookmark.mPositon);
                        CartoonUtil.openCartoonDefault(Integer.parseInt(cartoonId),
                                progress[0],
                                progress[1]);
                        finish();
                    }
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });

            bookmarkListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    BookMark bookmark = (BookMark) view.getTag(R.id.tag_key);
                    if (bookmark != null) {
                        showBookmarkMenu(bookmark);
                    }
                    return true;
                }
            });

            bookmarkAdapter = new BookMarkAdapter(getApplicationContext(), cartoonId);
            bookmarkListView.setAdapter(bookmarkAdapter);
            bookmarkAdapter.setBookmarks(bookMarks);

            bookmarkContainer.addView(bookmarkListView);
        } else {
            showEmptyBookmarks();
        }
        pageViews.add(bookmarkContainer);

        pagerAdapter.changeDataAndNotifyChanged(pageViews);
    }

    /**
     * Tab clicks move the pager. Page changes record currentPage and show or hide the sort item,
     * which applies only to the chapter page.
     */
    private void initPager() {
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnTabClickListener(new SlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                updateSortMenuVisibility(currentPage);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void onPaintsLoaded(ParserPaints paints) {

        hideLoadingView();

        if (paints != null && paints.mCartoonName != null) {
            mToolbar.setTitle(StringUtil.formatTitle(paints.mCartoonName));
        }

        List<CartoonPaint> paintList = paints == null ? null : paints.getPaints();
        if (paintList != null && paintList.size() > 0) {

            if (CartoonHelper.isReverseOrder(cartoonId)) {
                Collections.reverse(paintList);
            }

            chapterAdapter.setPaints(paintList);

            selectReadingChapter(paintList);

            downloadIconLayout.setVisibility(View.VISIBLE);

            downloadIconPoint.setPointCount(
                    CartoonDownloadManager.getInstance().getDownloadingCount(cartoonId));
        } else {
            showLoadError();
        }
    }

    /**
     * Turns the loading overlay into an error panel. Retry restarts exactly the load done in
     * onCreate, with the same parameters and listener, so a later success goes through
     * onPaintsLoaded again.
     */
    private void showLoadError() {
        loadingView.findViewById(R.id.layout_loading_container).setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.material_progressbar).setVisibility(View.GONE);

        ImageView loadingErrorImage = (ImageView) loadingView.findViewById(R.id.loading_anim_image);
        TextView loadingErrorMsg = (TextView) loadingView.findViewById(R.id.loading_anim_txt);
        TextView loadingTry = (TextView) loadingView.findViewById(R.id.default_submit);

        loadingErrorImage.setImageResource(R.drawable.icon_network_error);
        loadingErrorImage.setVisibility(View.VISIBLE);

        loadingErrorMsg.setText(getResources().getString(R.string.net_error_retry_tips));
        loadingErrorMsg.setVisibility(View.VISIBLE);

        loadingTry.setText(getResources().getString(R.string.net_error_retry_txt));
        loadingTry.setVisibility(View.VISIBLE);
        loadingTry.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showLoading();

                CartoonLoadTask.LoadParams mLoadParams = new CartoonLoadTask.LoadParams(
                        true, false, cartoonId);
                CartoonLoadTask mCartoonLoadTaskTask = new CartoonLoadTask(mLoadParams);
                mCartoonLoadTaskTask.setListener(paintListener);
                mCartoonLoadTaskTask.start();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        loadingView.setVisibility(View.VISIBLE);

    }

    /**
     * The reverse of showLoadError: the spinner is shown and the error container is hidden, so a
     * retry does not show both at once.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.layout_loading_container).setVisibility(View.GONE);
        loadingView.findViewById(R.id.material_progressbar).setVisibility(View.VISIBLE);
    }

    @SuppressLint("InflateParams")
    private void showEmptyBookmarks() {// 空ui显示
        ViewGroup emptyView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.loading_anim_layout, null);
        emptyView.findViewById(R.id.material_progressbar).setVisibility(View.GONE);
        emptyView.findViewById(R.id.layout_loading_container).setVisibility(View.VISIBLE);

        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.loading_anim_image);
        TextView emptyTxt = (TextView) emptyView.findViewById(R.id.loading_anim_txt);

        TextView loadingTry = (TextView) loadingView.findViewById(R.id.default_submit);
        loadingTry.setVisibility(View.INVISIBLE);

        emptyImage.setImageResource(R.drawable.bookmarks_empty_icon);
        emptyTxt.setText(R.string.tip_book_no_mark);

        bookmarkContainer.removeAllViews();
        bookmarkContainer.addView(emptyView);

    }

    /**
     * Queues one cloud key per stored bookmark, built from cartoonId and the bookmark position,
     * then returns the book's database id. It returns 0 without queuing anything when cartoonId is
     * empty or no book row exists. A book with no bookmarks still queues an empty key list.
     */
    private long syncBookmarks(String cartoonId) {
        if (StringUtil.isEmpty(cartoonId)) {
            return 0;
        }

        BookItem item2 = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (item2 == null) {
            return 0;
        }

        ArrayList<BookMark> bookMarks;
        ArrayList<String> keyList = new ArrayList<String>();
        bookMarks = DBAdapter.getInstance().queryBookMarksA(item2.mID);
        int size = bookMarks == null ? 0 : bookMarks.size();
        for (int i = 0; i < size; i++) {
            String key = CloudBookHelper.buildKey(cartoonId, bookMarks.get(i).mPositon);
            keyList.add(key);
        }

        CloudSync.getInstance().cacheListIfAutoCloud(cartoonId,
                1,
                keyList);

        return item2.mID;
    }

    /**
     * Single-bookmark counterpart of syncBookmarks. It queues one key built the same way, so this
     * must run before the bookmark row is deleted. Nothing is queued when cartoonId is empty.
     */
    private void removeBookmarkRemote(String cartoonId, BookMark mark) {
        if (StringUtil.isEmpty(cartoonId)) {
            return;
        }
        String key = CloudBookHelper.buildKey(cartoonId, mark.mPositon);
        ArrayList<String> keys = new ArrayList<String>();
        keys.add(key);

        CloudSync.getInstance().cacheIfAutoCloud(1,
                cartoonId,
                keys);
    }

    /**
     * Serves a fixed list of prebuilt views. instantiateItem adds the stored view and returns it
     * as the page key, so isViewFromObject compares by identity. Page 0 is titled chapters, page 1
     * bookmarks, and any other index gets an empty title.
     */
    class ChapterPagerAdapter extends PagerAdapter {

        private List<View> views;

        /**
         * Replaces the whole view list and notifies the pager. The list is kept by reference, so
         * later changes to pageViews are seen on the next pager pass.
         */
        public void changeDataAndNotifyChanged(List<View> views) {
            this.views = views;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The bounds check keeps removal from throwing when the list is shorter than the
            // position being destroyed.
            if (position < views.size())
                container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.read_chap);
                case 1:
                    return getResources().getString(R.string.read_mark);
            }
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDownloadResult(CartoonDownloadResult result) {
        if (result != null && currentPage == 0) {
            int childCount = chapterListView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View childV = chapterListView.getChildAt(i);
                CartoonPaint paint = (CartoonPaint) childV.getTag(R.id.tag_key);
                if (result.mPaintId == paint.mPaintId
                        && paint.mCartoonId.equals(result.mCartoonId)) {
                    chapterAdapter.updateDownloadStatus(childV, paint, result.mDOWNLOAD_INFO);
                    break;
                }
            }

        }

        if (downloadIconPoint != null)
            downloadIconPoint.setPointCount(
                    CartoonDownloadManager.getInstance().getDownloadingCount(cartoonId));
    }

    /**
     * LinkedHashMap keeps insertion order, so delete is listed above clear-all.
     */
    public void showBookmarkMenu(final BookMark bookMark) {
        if (bookMark == null) {
            return;
        }
        Map<Integer, String> menuItem = new LinkedHashMap<Integer, String>();
        menuItem.put(1, APP.getResources().getString(R.string.mark_delete));
        menuItem.put(2, APP.getResources().getString(R.string.mark_clear));
        mListDialogHelper = new ListDialogHelper(this, menuItem);
        OnZYItemClickListener onItemClickListener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                mListDialogHelper.updateView(position);
                switch ((int) id) {
                    // The remote key is queued before the local row is deleted, and the list is
                    // then reloaded from the database. When it comes back null or empty, the page
                    // switches to the empty state before the adapter receives the new list.
                    case 1:
                        removeBookmarkRemote(cartoonId, bookMark);
                        DBAdapter.getInstance().deleteBookMark(bookMark.mID);
                        BookItem curBook = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
                        bookMarks = DBAdapter.getInstance().queryBookMarksA(curBook.mID);
                        if (bookMarks == null || bookMarks.size() < 1) {
                            showEmptyBookmarks();
                        }
                        bookmarkAdapter.setBookmarks(bookMarks);
                        break;
                    case 2:
                        // Clear-all goes through a confirmation dialog; nothing is deleted from
                        // this menu directly.
                        showClearMarksConfirm(APP.getString(R.string.tanks_tip_all_delete_mark));
                        break;
                    default:
                        break;
                }
            }
        };
        mListDialogHelper.buildDialogSys(this, onItemClickListener).show();
    }

    /**
     * Position 0 makes the sort item visible and enabled and logs a catalog view. Any other
     * position disables and hides it at once and logs a bookmark-page view.
     */
    public void updateSortMenuVisibility(int position) {
        final MenuItem sortMenu = mToolbar.getMenu().findItem(R.id.menu_cartoon_sort_id);
        if (position == 0) {  //目录
            sortMenu.setVisible(true);
            sortMenu.setEnabled(true);

            TranslateAnimation mShowAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            mShowAction.setDuration(300);
            mShowAction.setFillAfter(true);

            //目录想法
            BehaviorLogger.logEvent("read_note", "阅读页目录想法", cartoonId, "catalog", "目录", "catalog", "目录", null);
        } else {    //书签
            TranslateAnimation mHiddenAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            mHiddenAction.setDuration(300);
            mHiddenAction.setFillAfter(true);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    sortMenu.setVisible(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            sortMenu.setEnabled(false);
            sortMenu.setVisible(false);

            //户籍统计漫画书签页面浏览数
            BEvent.event("bookmark_view");
        }
    }
}
