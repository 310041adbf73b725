/*
 * Runs a book search panel where the user picks books to add to a list. Typing fetches suggestions
 * from BookListRepository. Submitting by the keyboard search action, the search button or a tapped
 * suggestion resets paging and requests page 1. Each result page arrives through a callback that
 * is posted to a main-looper handler, and it is kept only if its keyword and page number still
 * match the current query; kept pages are appended to books and rendered by BookAdapter. Reaching
 * the list bottom or tapping the retry footer asks for the next page, and init must run first to
 * create the handler, adapters and views.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.online.data.SearchIsbnBook;
import com.torbedor.iReader.online.data.SearchBook;
import com.torbedor.iReader.online.data.SearchStoreBook;
import com.torbedor.iReader.online.data.ResourceItem;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.general.RoundRectDrawable;

import java.util.ArrayList;

import app.booklist.BookListRepository;
import app.booklist.PageResult;

public class BookListSearchBookFrameLayout extends FrameLayout
{
    /**
     * These state codes are read only by showState. IDLE and RESULT share one branch, while
     * LOADING and SUGGEST only toggle the result root and the suggestion list, so the other panels
     * keep whatever visibility they had before.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_RESULT = 2;
    private static final int STATE_EMPTY = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_SUGGEST = 5;

    /**
     * Sent as the page size with every fetchSearchBooks request.
     */
    private static final int PAGE_SIZE = 20;

    private int entrance;

    /**
     * Holds the trimmed query of the current search. Result callbacks compare against it to drop
     * replies for older queries, and the scroll listener loads no more pages while it is empty, so
     * nothing pages before the first search.
     */
    private String keyword = "";
    /**
     * Sent along with keyword on each page request. search() passes 0, a tapped suggestion passes
     * its ResourceItem type, and the error refresh reuses the last value.
     */
    private int channelId = 0;

    /**
     * Created in init on the main looper; every repository callback in this class posts its UI
     * work through it.
     */
    private Handler handler = null;

    private View footerView = null;// footerView(加载更多view)
    private EditText inputView = null;// 输入框
    private LinearLayout reConnectionView;// 重试布局

    private AnimationDrawable loadingAnimation = null;// 加载动画

    private ArrayList<SearchBook> books = new ArrayList<>();//搜索添加的结果列表数据
    /**
     * The last page accepted, where 0 means none yet. The next request asks for pageIndex + 1, and
     * a reply is accepted only if its pageNo equals that number; after that this field takes the
     * server's currentPage.
     */
    private int pageIndex = 0;
    private boolean hasMore = true;// true:还有更多页没加载；false:不用再加载更多
    /**
     * Stops the scroll listener from firing duplicate requests. A matching reply clears it, and so
     * does resetSearchState when a new search starts.
     */
    private boolean loadingMore = false;// true:正在加载；false:没加载
    private ActivityBookListAddBook addBookActivity;

    private View clearView;
    private View searchTitleView;
    private View resultRootView;
    private ListView resultList;
    private ListView suggestList;
    private SearchSuggestAdapter suggestAdapter;
    private View errorView;
    private View refreshView;
    private View emptyView;

    /**
     * Replaced by a fresh BookAdapter in init before initViews runs, so the list is bound to the
     * instance created there.
     */
    private BaseAdapter resultAdapter = new BookAdapter();
    /**
     * Number of books currently selected. setAddedCount seeds it, and row taps raise or lower it
     * to enforce the 300-book limit in the click handler.
     */
    private int addedCount = 0;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last visible index reaches the total, which counts the footer row.
            // For example, 20 books plus the footer make 21 items, so with item 9 first and 12
            // rows visible, 9 + 12 = 21 and page 2 loads. While the retry row shows, scrolling
            // does not retry; the user has to tap it.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0 && !TextUtils.isEmpty(keyword) && hasMore && !loadingMore &&
                    reConnectionView.getVisibility() == View.GONE) // 是否滚动到底部、是否还有没加载完的数据、是否正在加载中
            {
                // Selects the last visible row, normally the footer, just before the next page
                // request goes out.
                resultList.setSelection(resultList.getLastVisiblePosition());
                loadMore();
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // Only the retry row starts a reload, but every click is still tracked.
            if (view == reConnectionView) {
                loadMore();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Returns early if initViews has not yet assigned the views this watcher touches.
            if (clearView == null) {
                return;
            }
            // Old suggestions are cleared on every edit, so none remain on screen while a new
            // fetch for the changed text is pending.
            if (suggestAdapter != null) {
                suggestAdapter.clear();
            }
            // Empty text hides the clear button and uses STATE_SUGGEST to hide the suggestion list
            // and bring back the result area.
            if (s.length() == 0) {
                clearView.setVisibility(View.INVISIBLE);
                showState(STATE_SUGGEST);
            }
            else {
                // A suggestion fetch starts only while the input has focus; text set when focus is
                // elsewhere still shows the clear button.
                if (inputView.isFocused()) {
                    // STATE_LOADING hides the result area and shows the suggestion list that the
                    // fetch will fill.
                    showState(STATE_LOADING);
                    BookListRepository.getInstance().fetchBooks(s.toString(), new BookListRepository.SearchSuggestListener() {
                        @Override
                        public void onBooksSuccess(final String keyword, final ResourceItem[] items) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Suggestions are applied only if their keyword still equals
                                    // the input, ignoring case. For example, if the user types
                                    // "ab" and then "abc", a late reply for "ab" is dropped.
                                    if (keyword.equalsIgnoreCase(inputView.getText().toString())) {
                                        suggestAdapter.setSuggestions(keyword, items);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onBooksError(int errorCode, String msg) {
                        }
                    });
                }
                clearView.setVisibility(View.VISIBLE);
            }
        }
    };

    public BookListSearchBookFrameLayout(Context context) {
        super(context);
    }

    public BookListSearchBookFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookListSearchBookFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Switches which panels are visible. Error, result, idle and empty each set all five views,
     * and LOADING and SUGGEST touch only two, so the order of calls decides the final layout.
     */
    private void showState(int state) {
        switch (state) {
        case STATE_ERROR:
            resultRootView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
            searchTitleView.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
            suggestList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            break;
        case STATE_RESULT:
        case STATE_IDLE:
            resultRootView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            searchTitleView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.VISIBLE);
            suggestList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            break;
        case STATE_EMPTY:
            resultRootView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            searchTitleView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            suggestList.setVisibility(View.GONE);
            break;
        case STATE_LOADING:
            resultRootView.setVisibility(View.GONE);
            suggestList.setVisibility(View.VISIBLE);
            break;
        case STATE_SUGGEST:
            resultRootView.setVisibility(View.VISIBLE);
            suggestList.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Marks a load in progress and requests page pageIndex + 1 for the current keyword and
     * channel. The reply is handled on the main looper through handler.
     */
    private void loadNextPage() {
        loadingMore = true;
        BookListRepository.getInstance().fetchSearchBooks(keyword, channelId, pageIndex + 1, PAGE_SIZE, new BookListRepository.BookSearchCallback() {
            @Override
            public void onSearchSuccess(final String keyword, final int pageNo, final PageResult<SearchBook[]> result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stale replies are ignored. If the user searches "a" and then "b" before
                        // page 1 of "a" returns, that reply fails this case-sensitive check and
                        // leaves loadingMore and the list untouched.
                        if (BookListSearchBookFrameLayout.this.keyword.equals(keyword)
                                && pageIndex + 1 == pageNo) {
                            loadingMore = false;
                            loadingAnimation.stop();
                            // A null or empty page on the first request shows a count of 0 and the
                            // empty state. On a later page it shows the retry footer instead, and
                            // hasMore stays true, so tapping retry asks for the same page again.
                            if (result == null || result.data.length == 0) {
                                if (pageIndex == 0) {
                                    TextView tv = (TextView) searchTitleView.findViewById(R.id.common_right_content_tv);
                                    tv.setText(String.format(getContext().getString(R.string.book_list__general_title__book_count), 0));
                                    showState(STATE_EMPTY);
                                }
                                else {
                                    showReconnect();
                                }
                                return;
                            }
                            TextView tv = (TextView) searchTitleView.findViewById(R.id.common_right_content_tv);
                            tv.setText(String.format(getContext().getString(R.string.book_list__general_title__book_count), result.totalRecord));

                            showState(STATE_RESULT);
                            // Paging follows the server's currentPage rather than a local counter.
                            // With currentPage 2 and totalPage 3, hasMore is true; at page 3 it
                            // becomes false and the footer is hidden.
                            pageIndex = result.currentPage;
                            hasMore = result.currentPage < result.totalPage;
                            for (SearchBook item : result.data) {
                                books.add(item);
                            }

                            if (!hasMore) {
                                footerView.setVisibility(View.GONE);
                            }

                            resultAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onSearchError(final String keyword, final int pageNo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure turns the footer into a retry row. On the first page the
                        // full error view is also shown, and its refresh button reruns the whole
                        // search.
                        if (BookListSearchBookFrameLayout.this.keyword.equals(keyword)
                                && pageIndex + 1 == pageNo) {
                            loadingMore = false;
                            showReconnect();
                            if (pageIndex == 0) {
                                showState(STATE_ERROR);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds one row. The key used for selection is the book id as text, or "ISBN:" plus the isbn
     * for SearchIsbnBook, and it must match the key built in the item click handler or the add and
     * delete buttons will show the wrong state.
     */
    private void bindBookItem(View convertView, SearchBook item, int position) {
        View bookRoot = convertView.findViewById(R.id.book_list__book_item_view__book_root);
        bookRoot.setVisibility(View.VISIBLE);

        ImageView bookIcon = (ImageView) convertView.findViewById(R.id.book_list__book_item_view__book_icon);
        String imgUrl = item.cover;
        String bookName = item.name;
        String author = "";
        // The book id as text is the default selection key; for ISBN books it is replaced by
        // "ISBN:" plus the isbn below.
        String isbn = Integer.toString(item.id); // 默认使用书籍id作为唯一标示
        PlatForm platForm = new PlatForm();
        // The image view's current drawable is passed to getCoverDrawable together with the
        // placeholder resource and the URL, and the result is set back on the same view.
        Drawable cacheDrawable = bookIcon.getDrawable();
        Context context = getContext();
        Drawable drawable = platForm.getCoverDrawable(context, R.drawable.booklist_channel_cover, bookName, "", imgUrl, cacheDrawable, bookIcon);
        bookIcon.setImageDrawable(drawable);

        TextView name = (TextView) bookRoot.findViewById(R.id.book_list__book_item_view__book_name);
        name.setText(PATH.getBookNameNoQuotation(bookName));

        String desc = "";
        // Author and description are filled only for these two subclasses; any other SearchBook
        // shows blank author and description text.
        if (item instanceof SearchStoreBook) {
            SearchStoreBook bookItem = (SearchStoreBook) item;
            author = bookItem.author;
            desc = bookItem.description;
        }
        else if (item instanceof SearchIsbnBook) {
            SearchIsbnBook isbnBook = (SearchIsbnBook) item;
            author = isbnBook.author;
            isbn = "ISBN:" + isbnBook.isbn;
            desc = isbnBook.description;
        }

        TextView authorTV = (TextView) bookRoot.findViewById(R.id.book_list__book_item_view__author);
        authorTV.setText(author);

        TextView addTV = (TextView) bookRoot.findViewById(R.id.book_list__book_item_view__add);
        TextView deleteTV = (TextView) bookRoot.findViewById(R.id.book_list__book_item_view__delete);
        // In source-pick mode both the add and delete buttons are hidden, so a row tap goes to
        // tryPickBook instead.
        if (addBookActivity.isSourcePick()) {
            addTV.setVisibility(View.GONE);
            deleteTV.setVisibility(View.GONE);
        }
        else {
            // The add button gets a pressed-state background that switches between two frame
            // colours; the delete button gets a single grey frame.
            RoundRectDrawable drawable1 = new RoundRectDrawable(0);
            drawable1.setFrameColor(Color.rgb(0xE8, 0x55, 0x4D));
            drawable1.setHasFrame(true);

            RoundRectDrawable drawable2 = new RoundRectDrawable(0);
            drawable2.setFrameColor(Color.rgb(0xC2, 0x44, 0x3E));
            drawable2.setHasFrame(true);

            addTV.setBackgroundDrawable(UiUtil.getPressedStatesDrawable(drawable1, drawable2));
            RoundRectDrawable drawable3 = new RoundRectDrawable(0);
            drawable3.setFrameColor(Color.rgb(0x99, 0x99, 0x99));
            drawable3.setHasFrame(true);
            deleteTV.setBackgroundDrawable(drawable3);
            // The add or delete button is chosen from the activity's selection on each bind, so
            // recycled rows show the right state after scrolling.
            if (addBookActivity.isSelected(isbn)) {
                addTV.setVisibility(View.GONE);
                deleteTV.setVisibility(View.VISIBLE);
            }
            else {
                addTV.setVisibility(View.VISIBLE);
                deleteTV.setVisibility(View.GONE);
            }
        }

        TextView description = (TextView) bookRoot.findViewById(R.id.book_list__book_item_view__description);
        // The description is rendered as HTML markup, not plain text.
        description.setText(Html.fromHtml(desc));
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        OnClickListener onClickListener;
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching and then added by hand, so the layout's root params are
        // resolved against this FrameLayout.
        View view = inflater.inflate(R.layout.book_list__search_book_result_view, this, false);
        addView(view);

        // footerView(加载底部)
        footerView = LayoutInflater.from(context).inflate(R.layout.online_loading_prompt_view, null);
        View loadingImage = footerView.findViewById(R.id.online_loading_prompt_view__image);
        // The loading animation is the background of the footer image, which this cast requires to
        // be an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

        // 数据重试布局
        reConnectionView = (LinearLayout) footerView.findViewById(R.id.reConnection);
        reConnectionView.setOnClickListener(clickListener);

        // 清除文字
        clearView = findViewById(R.id.book_list__search_book_result_view__clear_view);
        clearView.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View v) {
                inputView.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //搜索
        inputView = (EditText) findViewById(R.id.book_list__search_book_result_view__input_view);
        inputView.addTextChangedListener(textWatcher);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(inputView.getText().toString());
                    return true;
                }
                return false;
            }
        });
        view = findViewById(R.id.book_list__search_book_result_view__search_view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                search(inputView.getText().toString());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //搜索结果头
        searchTitleView = findViewById(R.id.book_list__search_book_result_view__search_title);
        TextView titleText = (TextView) searchTitleView.findViewById(R.id.common_left_title_tv);
        titleText.setText(R.string.book_list__search_book__result_title);
        //搜索结果列表
        resultRootView = findViewById(R.id.book_list__search_book_result_view__result_root);
        resultList = (ListView) findViewById(R.id.book_list__search_book_result_view__list);
        // scrollListener is installed through APP.setPauseOnScrollListener rather than set
        // directly on the list.
        APP.setPauseOnScrollListener(resultList, scrollListener);
        // The footer is added before setAdapter, which older Android versions require.
        resultList.addFooterView(footerView);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps beyond the adapter range, or on the footer (whose item is null), are only
                // tracked.
                if (position >= resultList.getAdapter().getCount()) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                View addTV = view.findViewById(R.id.book_list__book_item_view__add);
                View deleteTV = view.findViewById(R.id.book_list__book_item_view__delete);
                SearchBook item = (SearchBook) resultList.getAdapter().getItem(position);
                if (item == null) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                // This key must be built exactly as in bindBookItem, or the selection check and
                // the buttons will disagree.
                String id3 = Integer.toString(item.id);
                String desc = "";
                if (item instanceof SearchStoreBook) {
                    SearchStoreBook storeBook = (SearchStoreBook) item;
                    desc = storeBook.author;
                }
                else if (item instanceof SearchIsbnBook) {
                    SearchIsbnBook chapterItem = (SearchIsbnBook) item;
                    id3 = "ISBN:" + chapterItem.isbn;
                    desc = chapterItem.author;
                }
                // When the activity takes the tap as a pick, nothing here is toggled.
                if (addBookActivity.tryPickBook(item.name, id3, desc, item.cover)) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }

                // The 300 limit applies only to adding; a selected book can always be removed.
                if (!addBookActivity.isSelected(id3) && addedCount >= 300) {
                    APP.showToast(APP.getString(R.string.booklist_most_add_book_numbers));
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                // Toggles the selection, logs tg "0" for a removal or "1" for an add, and updates
                // the tapped row's buttons directly instead of rebinding the list.
                if (addBookActivity.isSelected(id3)) {
                    ArrayMap<String, String> actionMap = new ArrayMap<>();
                    actionMap.put("tg", "0");
                    actionMap.put("page", "1");
                    BEvent.event("bookPlus_search", actionMap);
                    addBookActivity.removeBook(id3);
                    addedCount--;
                    addTV.setVisibility(View.VISIBLE);
                    deleteTV.setVisibility(View.GONE);
                }
                else {
                    ArrayMap<String, String> actionMap = new ArrayMap<>();
                    actionMap.put("tg", "1");
                    actionMap.put("page", "1");
                    BEvent.event("bookPlus_search", actionMap);
                    addBookActivity.addSelectedBook(id3);
                    addedCount++;
                    addTV.setVisibility(View.GONE);
                    deleteTV.setVisibility(View.VISIBLE);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        //输入联想词列表
        suggestList = (ListView) findViewById(R.id.book_list__search_book_result_view__suggest_list);
        suggestList.setAdapter(suggestAdapter);
        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The suggestion row's tag holds the keyword to search, and the item's
                // ResourceItem type becomes the channelId.
                String searchKeyword = (String) view.getTag();
                if (!TextUtils.isEmpty(searchKeyword)) {
                    int tag = 0;
                    Object item = suggestAdapter.getItem(position);
                    if (item instanceof ResourceItem) {
                        tag = ((ResourceItem) item).type;
                    }
                    // setText runs the text watcher, which clears suggestions and may start a
                    // fetch. searchKeyword then switches to STATE_IDLE, which hides the suggestion
                    // list.
                    inputView.setText(searchKeyword);
                    inputView.setSelection(searchKeyword.length());
                    searchKeyword((String) view.getTag(), tag);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        //错误视图
        errorView = findViewById(R.id.book_list__search_book_result_view__error);
        refreshView = errorView.findViewById(R.id.online_general_error_view__refresh);
        onClickListener = new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Retries with the last keyword and channel; searchKeyword resets paging, so page
                // 1 is requested again.
                searchKeyword(keyword, channelId);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        refreshView.setOnClickListener(onClickListener);
        //结果为空视图
        emptyView = findViewById(R.id.book_list__search_book_result_view__empty);
    }

    /**
     * The footer change is posted to handler, replacing the loading row with the retry row and
     * stopping the animation.
     */
    private void showReconnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.stop();
                footerView.findViewById(R.id.loadMore).setVisibility(View.GONE);
                reConnectionView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the loading row with its running animation and hides the retry row; loadMore and
     * searchKeyword call it just before loadNextPage.
     */
    private void showLoadingMore() {
        loadingAnimation.start();
        footerView.findViewById(R.id.loadMore).setVisibility(View.VISIBLE);
        reConnectionView.setVisibility(View.GONE);
    }

    /**
     * Clears the results and paging flags but does not refresh the adapter; searchKeyword does
     * that after setting the new keyword.
     */
    private void resetSearchState() {
        books.clear();
        pageIndex = 0;
        hasMore = true;
        loadingMore = false;
    }

    private void loadMore() {
        showLoadingMore();
        loadNextPage();
    }

    private void search(String keyword) {
        searchKeyword(keyword, 0);
    }

    /**
     * A null or whitespace-only query shows a toast and changes nothing, so "  x " becomes "x".
     * The reset comes before the new keyword so that pageIndex 0 leads to a page 1 request. The
     * footer is shown again because an earlier search may have hidden it after its last page.
     */
    private void searchKeyword(String keyword, int channelId) {
        if (keyword == null) {
            APP.showToast(getContext().getString(R.string.book_list_general__input_null));
            return;
        }
        String keyword2 = keyword.trim();// 去除输入的空字符串（首尾的空字符串），再判断是否为空
        if (TextUtils.isEmpty(keyword2)) {
            APP.showToast(getContext().getString(R.string.book_list_general__input_null));
            return;
        }
        resetSearchState();
        this.keyword = keyword2;
        this.channelId = channelId;
        // 隐藏软件盘
        UiUtil.hideVirtualKeyboard(getContext(), inputView);
        footerView.setVisibility(View.VISIBLE);
        showState(STATE_IDLE);
        resultAdapter.notifyDataSetChanged();//刷新搜索结果列表
        showLoadingMore();
        loadNextPage();
    }

    public EditText getInputView() {
        return inputView;
    }

    /**
     * Must be called before the view is used: it creates the main-looper handler and both
     * adapters, then inflates and wires the views that depend on them.
     */
    public void init(int entrance, ActivityBookListAddBook activity) {
        this.addBookActivity = activity;
        this.entrance = entrance;
        handler = new Handler(Looper.getMainLooper());
        resultAdapter = new BookAdapter();
        suggestAdapter = new SearchSuggestAdapter(getContext());
        initViews();
    }

    /**
     * Seeds the counter that the row click handler checks against the 300-book limit.
     */
    public void setAddedCount(int addedCount) {
        this.addedCount = addedCount;
    }

    /**
     * Reads the outer books list directly, so notifyDataSetChanged is needed after every change to
     * it. getItemId is always 0, and getItem returns null past the end.
     */
    private class BookAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (position >= books.size()) {
                return null;
            }
            return books.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // books.get is not bounds-checked here; the list only asks for positions below
            // getCount.
            SearchBook book = books.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.book_list__book_item_view, parent, false);
            }
            bindBookItem(convertView, book, position);
            return convertView;
        }
    }
}
