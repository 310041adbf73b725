/*
 * Builds the end-of-book recommendation panel: a FrameLayout holding an empty/loading container
 * and a content column with a status line, a title with a coin hint, and a scrolling book list.
 * The constructor wires a ReadEndListFetcher through a weakly held listener and starts loading at
 * once. Fetch results are moved onto the UI thread via postData or notifyLoadFailed, then
 * showData, showLoadError or showNoData switch which container is visible. Item exposure events
 * are queued while items are built and only sent when the host calls onShow. Clicks are tracked
 * and then open the book's URL.
 */
package com.torbedor.iReader.read.ui.bookEnd;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.ReadPageScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Only the failure and no-data paths call LoadStateListener.onLoadEnded; a successful showData
 * returns without notifying it.
 */
public class BookEndRecommendBookView extends FrameLayout {
    private static final String TAG = "BookEndRecommendBookView";
    /**
     * The text colors below are applied by initContentViews and applyNightMode.
     */
    public static final int COLOR_TEXT_PRIMARY =0xFF333333;
    public static final int COLOR_TEXT_PRIMARY_ALT = 0xFF333333;
    public static final int COLOR_TEXT_MASK = 0xBF333333;
    public static final int COLOR_TEXT_DARK = 0xFF222222;
    public static final int COLOR_TEXT_LIGHT = 0x80333333;
    public static final int COLOR_TEXT_FAINT = 0xBF222222;

    /**
     * Told when loading ends without content, either after an error or when no books came back.
     */
    private LoadStateListener stateListener;

    private FrameLayout emptyContainer;
    private LinearLayout contentLayout;
    private EmptyUI emptyUI;
    private String bookId;
    /**
     * Set only by onShow and onHide and exposed through isVisible; nothing in this class reads it
     * otherwise.
     */
    private boolean visible;
    /**
     * True after both an error and an empty result, so callers of isLoadFailed cannot tell the two
     * apart.
     */
    private boolean loadFailed = false;

    private TextView titleView;

    private ReadPageScrollView scrollView;
    private LinearLayout bookListLayout;
    private ReadEndListFetcher fetcher;
    /**
     * Every item view built by addItemView, kept so that applyNightMode can restyle them later.
     */
    private List<BookEndItemView> itemViews = new ArrayList<>();

    private TextView completeStateView;
    private TextView hintView;

    /**
     * Exposure events built while items are added, held until onShow sends them so that only items
     * actually shown are reported.
     */
    private final List<JSONObject> pendingTrackEvents = new ArrayList<>();


    /**
     * Shared by every item; a click sends two tracking events before navigation.
     */
    private BookEndItemView.ItemClickListener itemClickListener = new BookEndItemView.ItemClickListener() {
        @Override
        public void onItemClick(View action, ReadEndListData.SectionBook book, int index) {
            if (book != null) {
                // coinNum is above zero only when showData found a new-book task and copied its
                // coin value onto the book.
                trackBookClick(book.id, book.coinNum > 0);
                trackItem(false, book, index);
                String url = book.url;
                // The URL is opened only when a current activity exists; otherwise the click is
                // tracked but nothing opens.
                if (APP.getCurrActivity() != null) {
                    BookOpener.openReadUrl(url, null);
                }
            }
        }
    };

    public interface LoadStateListener {
        void onLoadEnded();
    }


    /**
     * bookId and the fetcher must be set before initView, because initView ends with loadData,
     * which fetches using both.
     */
    public BookEndRecommendBookView(Context context, String bookId, LoadStateListener stateListener) {
        super(context);
        this.bookId = bookId;
        // The fetcher keeps its callback, so the callback holds this view only weakly and a
        // pending request does not keep a discarded view alive.
        WeakFetchListener fetchListener = new WeakFetchListener(this);
        this.stateListener = stateListener;
        this.fetcher = new ReadEndListFetcher(fetchListener);
        initView();
    }

    /**
     * index becomes both the item's position and the position_number of its tracking event, e.g.
     * the third book gets 2.
     */
    private void addItemView(ReadEndListData.SectionBook sectionBook, ViewGroup container, int index) {
        if (sectionBook == null || container == null) {
            return;
        }
        BookEndItemView itemView = new BookEndItemView(getContext());
        itemView.setPosition(index);
        itemView.bindData(sectionBook);
        itemView.setItemClickListener(itemClickListener);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(linearParams);
        container.addView(itemView);
        itemViews.add(itemView);
        // The exposure event is only queued here and is sent on the next onShow.
        trackItem(true, sectionBook, index);
    }

    /**
     * Static click event using the reading-page properties; any exception while building or
     * sending it is silently dropped.
     */
    public static void trackBookClick(String id, boolean hasCoins) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "电子书阅读页");
            jsonObject.put("block", "item");
            jsonObject.put("position", "书尾内容推荐");
            jsonObject.put("item_id", id);
            if (hasCoins) {
                jsonObject.put("reward_type1", "新书阅读时长任务奖励");
            }
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * isExposure picks the event name: exposures are queued in pendingTrackEvents, clicks are sent
     * immediately.
     */
    private void trackItem(boolean isExposure, ReadEndListData.SectionBook sectionBook, int index) {
        if (sectionBook == null) {
            return;
        }
        try {
            String event = isExposure ? "get_Item" : "click_Item";
            String recommendPosition = sectionBook.recommend;
            // A book with an empty recommend field falls back to a fixed default label for
            // position.
            if (TextUtils.isEmpty(recommendPosition)) {
                recommendPosition = "原样式";
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("page", "书尾推荐");
                jsonObject.put("block", "item");
                jsonObject.put("position", recommendPosition);
                jsonObject.put("position_number", index);
                jsonObject.put("content", "书尾推荐");
                jsonObject.put("item_id", sectionBook.id);
                // Unlike trackBookClick, reward_type1 is always present, set to an empty string
                // when the book has no coins.
                jsonObject.put("reward_type1", sectionBook.coinNum > 0 ? "新书阅读时长任务奖励" : "");
                if (isExposure) {
                    pendingTrackEvents.add(jsonObject);
                } else {
                    MineRely.sensorsTrack(event, jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static summary exposure for the whole block; the reward field is added only when a new-book
     * task is available for "pos_bookend".
     */
    public static void trackItemExposure() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "电子书阅读页");
            jsonObject.put("block", "item");
            jsonObject.put("position", "书尾内容推荐");
            if (ReadTaskManager.getInstance().getNewBookTaskIfAvailable("pos_bookend") != null) {
                jsonObject.put("reward_type1", "新书阅读时长任务奖励");
            }
            MineRely.sensorsTrack("get_Item", jsonObject);
        } catch (Exception e) {
        }
    }


    /**
     * Forwards fetch results to the view only while it is still reachable; once the view has been
     * collected, results are dropped.
     */
    private static class WeakFetchListener implements ReadEndListFetcher.FetchCallback {
        private WeakReference<BookEndRecommendBookView> ownerRef;

        @Override
        public void onSuccess(ReadEndListData data) {
            BookEndRecommendBookView view = ownerRef.get();
            if (view != null) {
                view.postData(data);
            }
        }

        @Override
        public void onError() {
            BookEndRecommendBookView view = ownerRef.get();
            if (view != null) {
                view.notifyLoadFailed();
            }
        }

        private WeakFetchListener(BookEndRecommendBookView view) {
            ownerRef = new WeakReference<>(view);
        }
    }

    private void hideEmptyView() {
        if (emptyUI != null) {
            emptyUI.hide();
        }
    }

    /**
     * Order matters: both containers must exist before applyNightMode touches their text views,
     * and loadData runs last so a result can only arrive after the views are built.
     */
    private void initView() {
        int margin = Util.dipToPixel2(20.0F);
        setPadding(margin, 0, margin, 0);
        // The empty container is added first, so the content layout sits above it in the
        // FrameLayout; visibility switching decides which one the user sees.
        initEmptyView();
        initContentViews();
        applyNightMode(PluginRely.getEnableNight());
        loadData();
    }

    private void initContentViews() {
        int margin = Util.dipToPixel2(16.0F);

        {
            final LinearLayout contentLayout = new LinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(params);
            addView(contentLayout);
            this.contentLayout = contentLayout;
        }

        {
            TextView textView = new TextView(getContext());
            textView.setTextColor(COLOR_TEXT_PRIMARY_ALT);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            textView.getPaint().setFakeBoldText(true);
            textView.setIncludeFontPadding(false);
            textView.setCompoundDrawablePadding(margin);
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    PluginRely.getDrawable(R.drawable.ic_bookstatus_left),
                    null,
                    PluginRely.getDrawable(R.drawable.ic_bookstatus_right),
                    null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(layoutParams);
            // INVISIBLE rather than GONE, so the status line keeps its space in the column even
            // when hidden.
            textView.setVisibility(View.INVISIBLE);
            contentLayout.addView(textView);
            completeStateView = textView;
        }

        {

            final LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.BOTTOM);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(linearParams);
            contentLayout.addView(linearLayout);

            TextView titleTextView = new TextView(getContext());
            titleTextView.setTextColor(COLOR_TEXT_PRIMARY_ALT);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleTextView.setMaxLines(1);
            titleTextView.setIncludeFontPadding(false);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleTextView.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams textLinearParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTextView.setLayoutParams(textLinearParams);
            linearLayout.addView(titleTextView);
            this.titleView = titleTextView;

            {
                hintView = new TextView(getContext());
                hintView.setTextColor(0xFF999999);
                hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                hintView.setMaxLines(1);
                hintView.setIncludeFontPadding(false);
                hintView.setEllipsize(TextUtils.TruncateAt.END);
                // Reuses the title's layout params object, so the hint and the title share the
                // same WRAP_CONTENT sizing.
                linearLayout.addView(hintView, textLinearParams);
            }
        }

        {
            // The scroll view's only child is bookListLayout, added below, and addItemView fills
            // that list.
            final ReadPageScrollView scrollView = new ReadPageScrollView(getContext());
            scrollView.setVerticalScrollBarEnabled(false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.topMargin = Util.dipToPixel2(10);
            scrollView.setLayoutParams(layoutParams);
            contentLayout.addView(scrollView);
            this.scrollView = scrollView;
        }

        {
            final LinearLayout bookListLayout = new LinearLayout(getContext());
            bookListLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            bookListLayout.setLayoutParams(layoutParams);
            scrollView.addView(bookListLayout);
            this.bookListLayout = bookListLayout;
        }
    }

    private void initEmptyView() {
        final FrameLayout emptyContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        emptyContainer.setLayoutParams(layoutParams);
        addView(emptyContainer);
        this.emptyContainer = emptyContainer;

        // If no EmptyUI factory is registered, emptyUI stays null; every later use checks for
        // that, and only the container visibility changes.
        EmptyUI.Factory emptyUIFactory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (emptyUIFactory != null) {
            emptyUI = emptyUIFactory.create(emptyContainer);
            emptyUI.setNoneTipText("点击加载更多内容～");
            emptyUI.onLoading();
            // Tapping the error state calls loadData again, which shows loading and repeats the
            // fetch for the same bookId.
            emptyUI.onErrorClick(new Function1<EmptyUI, Unit>() {
                @Override
                public Unit invoke(EmptyUI ui) {
                    loadData();
                    return null;
                }
            });
        }
    }

    /**
     * Can run more than once through the error-click retry; each call starts a new request through
     * the same fetcher.
     */
    private void loadData() {
        if (emptyUI != null) {
            emptyUI.onLoading();
        }
        fetcher.fetch(bookId);
    }


    private void logDebug(String text) {
        LOG.I("BookEndRecommendBookView", text);
    }

    /**
     * Each event is sent once and removed, so a later onShow does not send it again.
     */
    private void flushPendingTrackEvents() {
        if (Util.isEmpty(pendingTrackEvents)) {
            return;
        }
        for (Iterator<JSONObject> iterator = pendingTrackEvents.iterator(); iterator.hasNext(); ) {
            JSONObject obj = iterator.next();
            MineRely.sensorsTrack("get_Item", obj);
            iterator.remove();
        }
        pendingTrackEvents.clear();
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Shares the flag and visibility switch with showNoData; the difference is emptyUI.onError,
     * which offers the tap-to-retry handler from initEmptyView.
     */
    public void showLoadError() {
        if (PluginRely.isDebuggable()) {
            logDebug("onLoadFail");
        }
        loadFailed = true;
        Util.hideView(contentLayout);
        Util.showViews(emptyContainer);
        if (emptyUI != null) {
            emptyUI.onError();
        }
        if (stateListener != null) {
            stateListener.onLoadEnded();
        }
    }

    /**
     * Fetch callbacks come from the HTTP layer, so the view work is moved onto the UI thread.
     */
    public void notifyLoadFailed() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadError();
            }
        });
    }

    /**
     * Only the first section module is read; any further sections are ignored.
     */
    public void showData(ReadEndListData readEndListData) {
        if (PluginRely.isDebuggable()) {
            logDebug("onLoadSuccess");
        }
        loadFailed = false;
        Util.showViews(contentLayout);
        Util.hideView(emptyContainer);
        hideEmptyView();
        if (readEndListData != null) {
            ReadEndListData.BookInfo bookInfo = readEndListData.bookInfo;
            if (bookInfo != null) {
                String stateStr = bookInfo.getCompleteStateStr();
                completeStateView.setText(stateStr);
            }
            ArrayList<ReadEndListData.SectionModule> modules = readEndListData.sections;
            if (modules != null && modules.size() > 0) {
                ReadEndListData.SectionModule sectionModule = readEndListData.sections.get(0);
                if (sectionModule != null) {
                    ReadEndListData.Section section = sectionModule.section;
                    if (section != null) {
                        ArrayList<ReadEndListData.SectionBook> books = section.books;
                        if (books != null && books.size() > 0) {
                            // The same task lookup decides both the coin hint and whether every
                            // listed book gets coinNum set.
                            ReadGoldTask newBookTask = ReadTaskManager.getInstance().getNewBookTaskIfAvailable("pos_bookend");
                            titleView.setText("看过这本书的人还喜欢");
                            if (newBookTask != null) {
                                hintView.setVisibility(View.VISIBLE);
                                // The hint shows the task's single-book coin value in a fixed
                                // template.
                                hintView.setText(String.format("（试读拿%s金币）", newBookTask.getOneBookCoin()));
                            } else {
                                hintView.setVisibility(INVISIBLE);
                            }
                            final ArrayList<ReadEndListData.SectionBook> list = section.books;
                            //记录达标资源ID
                            StringBuilder newBookTaskResourceKeys = new StringBuilder();
                            for (int i = 0; i < list.size(); i++) {
                                ReadEndListData.SectionBook book = list.get(i);
                                if (newBookTask != null) {
                                    if (!TextUtils.isEmpty(newBookTaskResourceKeys)) {
                                        newBookTaskResourceKeys.append(",");
                                    }
                                    newBookTaskResourceKeys.append(book.id);
                                    // Set before addItemView so that bindData and the queued
                                    // exposure event already see the coin value.
                                    book.coinNum = newBookTask.getOneBookCoin();
                                }
                                addItemView(book, bookListLayout, i);
                            }
                            // The keys are non-empty only when books were appended, which requires
                            // newBookTask to be non-null, so the calls on it below do not run on
                            // null.
                            if (!TextUtils.isEmpty(newBookTaskResourceKeys)) {
                                //推送达标资源ID
                                ReadTaskManager.getInstance().pushRecommendBook(
                                        "pos_bookend",
                                        newBookTask.getInCrId(),
                                        newBookTask.getType(),
                                        newBookTaskResourceKeys.toString()
                                );

                            }
                            return;
                        }
                    }
                    // Reason codes for the debug log: 1 when the first module has no section or
                    // its book list is empty, 2 when that module is null, 3 when there are no
                    // sections, 4 when the data is null.
                    showNoData(1);
                } else {
                    showNoData(2);
                }
            } else {
                showNoData(3);
            }
        } else {
            showNoData(4);
        }
    }

    public void postData(ReadEndListData data) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showData(data);
            }
        });
    }

    /**
     * reason is used only in the debug log; the UI outcome is the same for every code.
     */
    public void showNoData(int reason) {
        if (PluginRely.isDebuggable()) {
            logDebug("onNoData:" + reason);
        }
        // Treated like a failure for isLoadFailed, but emptyUI.onNone shows the "none" tip set in
        // initEmptyView instead of the error state.
        loadFailed = true;
        Util.hideView(contentLayout);
        Util.showViews(emptyContainer);
        if (emptyUI != null) {
            emptyUI.onNone();
        }
        if (stateListener != null) {
            stateListener.onLoadEnded();
        }
    }

    public void onHide() {
        visible = false;
    }


    public void onNightModeChanged() {
        boolean isNightModeEnabled = PluginRely.getEnableNight();
        applyNightMode(isNightModeEnabled);
    }

    /**
     * Sends the block-level exposure first and then the per-item exposures queued since the last
     * flush.
     */
    public void onShow() {
        visible = true;
        trackItemExposure();
        flushPendingTrackEvents();
    }

    /**
     * Only the hint's color depends on the mode: it uses COLOR_TEXT_PRIMARY at night and gray by
     * day. The other two text views get the same colors in both branches.
     */
    public void applyNightMode(boolean enable) {
        if (enable) {
            completeStateView.setTextColor(COLOR_TEXT_PRIMARY);
            titleView.setTextColor(COLOR_TEXT_PRIMARY_ALT);
            hintView.setTextColor(COLOR_TEXT_PRIMARY);
        } else {
            completeStateView.setTextColor(COLOR_TEXT_PRIMARY);
            titleView.setTextColor(COLOR_TEXT_PRIMARY_ALT);
            hintView.setTextColor(0xFF999999);
        }
        // Item views added after this call take their night styling from their own binding, not
        // from here.
        if (!Util.isEmpty(itemViews)) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).applyNightMode(enable);
            }
        }
    }
}
