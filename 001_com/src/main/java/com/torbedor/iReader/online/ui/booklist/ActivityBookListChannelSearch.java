/*
 * Runs a keyword search over book lists, showing search history while the input is empty and
 * history matches plus fetched suggestions while the user types. Submitting a keyword resets the
 * paging state and asks BookListRepository for page 1. Each response is posted to a main-looper
 * handler and applied only if its keyword and page still match the current search. Applied items
 * are de-duplicated by id and appended to searchResults, which backs the result list. setViewState
 * switches between the result, suggestion, empty and error panels, and a scroll listener requests
 * the next page once the end of the list is visible.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import app.booklist.BookListRepository;
import app.booklist.PageResult;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.online.data.ResourceItem;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.RoundRectDrawable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

public class ActivityBookListChannelSearch extends ActivityBase {
    /**
     * View-state codes read only by setViewState; STATE_CLEARED and STATE_SUGGEST change just some
     * views and leave the rest as they were.
     */
    private static final int STATE_HISTORY = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_RESULT = 2;
    private static final int STATE_EMPTY = 3;
    private static final int STATE_SUGGEST = 4;
    private static final int STATE_CLEARED = 5;
    /**
     * Items requested per page; pages are 1-based, so each request asks for currentPage + 1.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Keyword of the search in progress; every result callback compares its own keyword with this
     * field so responses for an earlier search are dropped.
     */
    private String keyword = "";

    /**
     * Created on the main looper in onCreate; every repository callback posts through it before
     * touching views.
     */
    private Handler handler = null;
    private View searchTitleView;
    private ListView resultList;
    /**
     * Footer of resultList, holding the loading animation, the loadMore row and the reconnect row,
     * toggled by showLoadingMore and showLoadError.
     */
    private View loadMoreFooterView = null;
    private AnimationDrawable loadingAnimation = null;
    private LinearLayout reconnectView;
    private EditText inputView = null;
    private View clearInputView;

    private View resultRootView;
    private View errorView;
    private ListView suggestList;
    private View emptyView;
    private TextView clearHistoryView;
    private View errorRefreshView;

    /**
     * Results gathered over all loaded pages, in arrival order; seenBookIds holds the ids already
     * added so a repeated item is skipped.
     */
    private ArrayList<BookListItem> searchResults = new ArrayList<BookListItem>();
    private HashSet<String> seenBookIds = new HashSet<String>();
    /**
     * Last page number reported by the server; 0 means no page has loaded yet, which the callbacks
     * use to choose between full-screen and footer feedback.
     */
    private int currentPage = 0;
    private boolean hasMorePages = true;
    /**
     * Set before each request and cleared by the matching callback; while it is true the scroll
     * listener starts no further request.
     */
    private boolean isLoading = false;
    /**
     * Replaced by a new instance in onCreate before initViews binds it to resultList.
     */
    private BaseAdapter resultAdapter = new SearchResultAdapter();
    /**
     * Index of the result last opened, read in onActivityResult to update that item's counts.
     */
    private int clickedPosition;

    /**
     * Type passed to the repository with the keyword: 0 for typed searches and history entries,
     * the ResourceItem type when a suggestion is picked.
     */
    private int searchType = 0;

    private final SearchHistoryAdapter historyAdapter = new SearchHistoryAdapter();
    private SearchSuggestAdapter suggestAdapter;
    /**
     * Holds the list returned by the repository; it is fetched again after each clear or removal
     * so the history adapter reads the current entries.
     */
    private LinkedList<String> searchHistory = new LinkedList<String>();
    /**
     * Analytics source value; each entry point sets it just before calling startSearch, which
     * sends it with the keyword.
     */
    private String searchSource = "sousuoci";

    /**
     * Shows the panels for one view state; each case sets visibility directly, so the panels it
     * does not mention keep whatever state earlier calls left.
     */
    private void setViewState(int state) {
        switch (state) {
            // With results present the suggestion list is hidden; with none it keeps its
            // visibility, so the history list stays shown after the input is cleared.
            case STATE_CLEARED:
                resultRootView.setVisibility(View.VISIBLE);
                if (searchResults != null && searchResults.size() > 0) {
                    suggestList.setVisibility(View.GONE);
                }
                break;
            case STATE_HISTORY:
                UiUtil.hideVirtualKeyboard(this, inputView);
                resultRootView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                searchTitleView.setVisibility(View.GONE);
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
            // Used when the first page fails: only the error panel is shown, and its refresh
            // button reruns startSearch.
            case STATE_LOADING:
                resultRootView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.VISIBLE);
                searchTitleView.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                suggestList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case STATE_RESULT:
                resultRootView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                searchTitleView.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.VISIBLE);
                suggestList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            // Hides the whole result area and shows the suggestion list; the panels inside the
            // result area keep their visibility for when it returns.
            case STATE_SUGGEST:
                resultRootView.setVisibility(View.GONE);
                suggestList.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void exitPage() {
        finish();
    }

    /**
     * Requests page currentPage + 1 for the current keyword and type; isLoading is set before the
     * call so scrolling cannot start a second request.
     */
    private void loadSearchPage() {
        isLoading = true;
        BookListRepository.getInstance().fetchBookListPage(keyword, searchType, currentPage + 1, PAGE_SIZE, new BookListRepository.SearchResultListener() {
            @Override
            public void onPageSuccess(final String keyword, final int page, final PageResult<BookListItem[]> result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback's keyword parameter shadows the field, hence the qualified
                        // access. Example: the user searches "a", then "b" before page 1 of "a"
                        // returns; the "a" response fails the check and is ignored. A second
                        // response for page 2 after page 2 was applied also fails, since
                        // currentPage + 1 is then 3.
                        if (ActivityBookListChannelSearch.this.keyword.equals(keyword) && currentPage + 1 == page) {
                            isLoading = false;
                            loadingAnimation.stop();
                            if (result != null && result.data.length != 0) {
                                ((TextView) searchTitleView.findViewById(R.id.common_right_content_tv)).setText(String.format(getString(R.string.booklist_search_title_count), result.totalRecord));
                                setViewState(STATE_RESULT);
                                // The page number comes from the server's answer instead of being
                                // incremented locally.
                                currentPage = result.currentPage;
                                // Example: currentPage 3 with totalPage 3 gives false, so the
                                // footer is hidden and scrolling stops requesting.
                                hasMorePages = result.currentPage >= result.totalPage ? false : true;
                                for (BookListItem r : result.data) {
                                    // Skips items whose id was already added, so overlapping pages
                                    // add no duplicate rows.
                                    if (!seenBookIds.contains(r.id)) {
                                        seenBookIds.add(r.id);
                                        searchResults.add(r);
                                    }
                                }
                                if (!hasMorePages)
                                    loadMoreFooterView.setVisibility(View.GONE);
                                resultAdapter.notifyDataSetChanged();
                            } else {
                                // A null or empty page on the first request shows a count of 0 and
                                // the empty panel; on a later page it shows the reconnect row in
                                // the footer instead.
                                if (currentPage == 0) {
                                    ((TextView) searchTitleView.findViewById(R.id.common_right_content_tv)).setText(String.format(getString(R.string.booklist_search_title_count), 0));
                                    setViewState(STATE_EMPTY);
                                } else {
                                    showLoadError();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onPageError(final String keyword, final int page) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same staleness check as the success path, so an error for an older
                        // search or page changes nothing.
                        if (ActivityBookListChannelSearch.this.keyword.equals(keyword) && currentPage + 1 == page) {
                            isLoading = false;
                            showLoadError();
                            // When no page has loaded yet the whole result area switches to the
                            // error panel rather than relying on the footer alone.
                            if (currentPage == 0) {
                                setViewState(STATE_LOADING);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Finds and wires every view; it needs setContentView, the handler and both adapters from
     * onCreate to have run first.
     */
    @SuppressLint("InflateParams")
    private void initViews() {

        clearInputView = findViewById(R.id.book_list__search_book_result_view__clear_view);
        clearInputView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Setting empty text fires inputWatcher, which switches the screen back to the
                // history list.
                inputView.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Inflated without a parent because resultList adds it as a footer; its animation is the
        // background drawable of the prompt image.
        loadMoreFooterView = LayoutInflater.from(this).inflate(R.layout.online_loading_prompt_view, null);
        loadingAnimation = (AnimationDrawable) loadMoreFooterView.findViewById(R.id.online_loading_prompt_view__image).getBackground();
        reconnectView = (LinearLayout) loadMoreFooterView.findViewById(R.id.reConnection);

        // Reconnect taps go through clickListener, which retries the next page.
        reconnectView.setOnClickListener(clickListener);

        inputView = (EditText) findViewById(R.id.book_list__search_book_result_view__input_view);
        inputView.addTextChangedListener(inputWatcher);

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false leaves other
                // actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKeyword(inputView.getText().toString());
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.book_list__search_book_result_view__search_view).setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String inputKeyword = inputView.getText().toString();
                searchKeyword(inputKeyword);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        searchTitleView = findViewById(R.id.book_list__search_book_result_view__search_title);
        ((TextView) searchTitleView.findViewById(R.id.common_left_title_tv)).setText(R.string.book_list__search_book__result_title);

        resultRootView = findViewById(R.id.book_list__search_book_result_view__result_root);

        resultList = (ListView) findViewById(R.id.book_list__search_book_result_view__list);
        APP.setPauseOnScrollListener(resultList, scrollListener);
        // The footer is added before setAdapter, an order that older platform versions require for
        // ListView footers.
        resultList.addFooterView(loadMoreFooterView);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= resultList.getAdapter().getCount()) {
                } else {
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });


        // History is loaded before suggestList is given historyAdapter, which reads searchHistory
        // for its count and rows.
        searchHistory = BookListRepository.getInstance().getHistory();
        suggestList = (ListView) findViewById(R.id.book_list__search_book_result_view__suggest_list);
        suggestList.setAdapter(historyAdapter);
        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view's tag carries its keyword; SearchHistoryAdapter sets it to the
                // history entry when binding.
                String keyword = (String) view.getTag();
                if (!TextUtils.isEmpty(keyword)) {
                    int type = 0;
                    searchSource = "lishici";
                    // Type 0 and the history source are the defaults; only when the suggestion
                    // adapter is attached and the item is a ResourceItem are its type and the
                    // suggestion source used.
                    if (suggestList.getAdapter() == suggestAdapter) {
                        Object obj = suggestAdapter.getItem(position);
                        if (obj instanceof ResourceItem) {
                            type = ((ResourceItem) obj).type;
                            searchSource = "houxuanci";
                        }
                    }
                    // setText fires inputWatcher before startSearch runs, and startSearch's own
                    // setViewState then replaces whatever state the watcher chose.
                    inputView.setText(keyword);
                    inputView.setSelection(keyword.length());
                    startSearch((String) view.getTag(), type);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        clearHistoryView = (TextView) findViewById(R.id.searching_view__clear_history_view);
        // Two framed drawables, one for normal and one for pressed, combined into a state drawable
        // for the clear-history button.
        RoundRectDrawable drawable1 = new RoundRectDrawable(0);
        drawable1.setHasFrame(true);
        drawable1.setFrameColor(getResources().getColor(R.color.color_common_text_accent));
        RoundRectDrawable drawable2 = new RoundRectDrawable(0);
        drawable2.setHasFrame(true);
        drawable2.setFrameColor(getResources().getColor(R.color.color_common_text_accent_pressed));
        clearHistoryView.setBackgroundDrawable(UiUtil.getPressedStatesDrawable(drawable1, drawable2));
        clearHistoryView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // After clearing, the history is read back from the repository; the button hides
                // and the event is sent only when the list really is empty.
                BookListRepository.getInstance().clearHistory();
                searchHistory = BookListRepository.getInstance().getHistory();
                historyAdapter.notifyDataSetChanged();
                if (searchHistory.size() > 0) {
                    clearHistoryView.setVisibility(View.VISIBLE);
                } else {
                    clearHistoryView.setVisibility(View.GONE);
                    BEvent.event("bklist_historyClear");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Initial visibility of the clear-history button follows whether any history exists.
        if (searchHistory.size() > 0) {
            clearHistoryView.setVisibility(View.VISIBLE);
        } else {
            clearHistoryView.setVisibility(View.GONE);
        }

        errorView = findViewById(R.id.book_list__search_book_result_view__error);
        errorRefreshView = errorView.findViewById(R.id.online_general_error_view__refresh);
        errorRefreshView.setOnClickListener(new View.OnClickListener() {


            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Retries the current keyword and type from page 1, since startSearch resets all
                // paging state.
                startSearch(keyword, searchType);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        emptyView = findViewById(R.id.book_list__search_book_result_view__empty);

    }

    /**
     * Posted through the handler, so when called from a callback that is already running on the
     * main thread the footer change happens on a later message.
     */
    private void showLoadError() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                loadingAnimation.stop();
                loadMoreFooterView.findViewById(R.id.loadMore).setVisibility(View.GONE);
                reconnectView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs immediately on the calling thread, unlike showLoadError, and restores the loading row
     * while hiding reconnect.
     */
    private void showLoadingMore() {
        loadingAnimation.start();
        loadMoreFooterView.findViewById(R.id.loadMore).setVisibility(View.VISIBLE);
        reconnectView.setVisibility(View.GONE);
    }

    /**
     * Clears accumulated results and ids and returns paging to "nothing loaded", so the next
     * request asks for page 1.
     */
    private void resetSearchState() {
        searchResults.clear();
        seenBookIds.clear();
        currentPage = 0;
        hasMorePages = true;
        isLoading = false;
    }

    /**
     * Shows the footer spinner, then requests currentPage + 1.
     */
    private void loadNextPage() {
        showLoadingMore();
        loadSearchPage();
    }


    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount includes the footer. Example: 20 results plus footer make 21 rows;
            // with firstVisibleItem 15 and 6 visible, 15 + 6 = 21 and a load is considered.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                // A visible reconnect row blocks automatic loading, so after a failed page the
                // user must tap reconnect to retry.
                boolean canGetMoreData = hasMorePages && !isLoading && reconnectView.getVisibility() == View.GONE;
                if (canGetMoreData) {
                    resultList.setSelection(resultList.getLastVisiblePosition());
                    loadNextPage();
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // Only the footer's reconnect row is handled; it retries the page that failed, since
            // currentPage did not advance.
            if (view == reconnectView) {
                loadNextPage();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Returns early when clearInputView has not been assigned.
            if (clearInputView == null) {
                return;
            }
            // Old suggestions are dropped on every edit before the new text is handled.
            if (suggestAdapter != null) {
                suggestAdapter.clear();
            }
            // Empty input swaps the history adapter back into suggestList and hides the
            // clear-input button.
            if (editable.length() == 0) {
                suggestList.setAdapter(historyAdapter);
                historyAdapter.notifyDataSetChanged();
                clearInputView.setVisibility(View.INVISIBLE);
                setViewState(STATE_CLEARED);
                // isShown is true only if the list and all its ancestors are visible, so the
                // clear-history button appears only when the history list can actually be seen.
                if (suggestList.isShown()) {
                    clearHistoryView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    clearHistoryView.setVisibility(View.GONE);
                }
            } else {
                clearHistoryView.setVisibility(View.GONE);
                suggestList.setAdapter(suggestAdapter);
                // The suggestion adapter is first seeded with history entries matching the text,
                // before any fetched suggestions arrive.
                suggestAdapter.setHistory(inputView.getText().toString(), BookListRepository.getInstance().filterHistory(editable.toString()));
                // Suggestions are fetched and shown only while the input has focus.
                if (inputView.isFocused()) {
                    setViewState(STATE_SUGGEST);
                    BookListRepository.getInstance().fetchBooks(editable.toString(), new BookListRepository.SearchSuggestListener() {
                        @Override
                        public void onBooksSuccess(final String keyword, final ResourceItem[] suggestions) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Case-insensitive match against the current text drops late
                                    // replies: typing "ab" then "abc" discards the reply for "ab".
                                    if (keyword.equalsIgnoreCase(inputView.getText().toString())) {
                                        suggestAdapter.setSuggestions(keyword, suggestions);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onBooksError(int status, String result) {
                        }
                    });
                }
                clearInputView.setVisibility(View.VISIBLE);
            }
        }
    };

    private void searchKeyword(String inputKeyword) {
        // Typed searches always use type 0 and the typed-search source.
        searchSource = "sousuoci";
        startSearch(inputKeyword, 0);
    }

    /**
     * Validates the keyword, resets paging, stores the new keyword and type, shows the list with a
     * loading footer, requests page 1, then records history and analytics.
     */
    private void startSearch(String inputKeyword, int type) {
        if (inputKeyword == null) {
            APP.showToast(getString(R.string.book_list_general__input_null));
            return;
        }
        // Whitespace-only input trims to empty and gets the same toast as null, so no request is
        // made.
        inputKeyword = inputKeyword.trim();
        if (TextUtils.isEmpty(inputKeyword)) {
            APP.showToast(getString(R.string.book_list_general__input_null));
            return;
        }

        // State is reset before the new keyword is stored, and any late response for the old
        // keyword then fails the callbacks' check.
        resetSearchState();
        this.keyword = inputKeyword;
        this.searchType = type;
        loadMoreFooterView.setVisibility(View.VISIBLE);
        // STATE_HISTORY hides the keyboard and shows the now empty result list with its loading
        // footer.
        setViewState(STATE_HISTORY);
        resultAdapter.notifyDataSetChanged();
        showLoadingMore();
        loadSearchPage();

        // Stores the trimmed keyword; the analytics event carries the source set by whichever
        // entry point called startSearch.
        BookListRepository.getInstance().addHistory(keyword);

        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("src", searchSource);
        map.put("word", keyword);
        BEvent.event("bklist_searchSrc", map);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.book_list_channel_search_title);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen without a transition.
        Util.overridePendingTransition(this, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 4353 are handled; each extra defaults to -1 when absent,
        // and -1 leaves that field unchanged.
        if (requestCode == 4353) {
            if (data != null) {
                int newCollect = data.getIntExtra("collect", -1);
                int doLike = data.getIntExtra("doLike", -1);
                // The size check guards against a new search having shrunk the list since the item
                // was opened.
                if (searchResults != null && searchResults.size() > clickedPosition) {
                    BookListItem item = searchResults.get(clickedPosition);
                    if (item != null && resultAdapter != null) {
                        if (newCollect != -1) {
                            item.favNum = newCollect;
                        }
                        if (doLike != -1) {
                            item.like = doLike;
                        }
                        resultAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListChannelSearch", "onCreate", true);
        super.onCreate(savedInstanceState);

        // Must exist before initViews and before any request, since all callbacks and
        // showLoadError post through it.
        handler = new Handler(Looper.getMainLooper());
        // Replaces the adapter from the field initializer; initViews then binds this instance to
        // resultList.
        resultAdapter = new SearchResultAdapter();
        suggestAdapter = new SearchSuggestAdapter(this);

        setContentView(R.layout.book_list_channel_search_view);

        // Sets the window background on the decor view's first child; any failure is ignored and
        // the screen keeps its default background.
        try {
            ((ViewGroup) getWindow().getDecorView()).getChildAt(0).setBackgroundResource(R.drawable.drawable_common_window_background);
        } catch (Throwable e) {
        }

        initViews();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListChannelSearch", "onCreate", false);
    }


    @Override
    public void onNavigationClick(View v) {
        exitPage();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListChannelSearch", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListChannelSearch", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListChannelSearch", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListChannelSearch", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListChannelSearch", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListChannelSearch", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListChannelSearch", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Holds a result row's views and the item it shows; coverKey is the cache key of the cover
     * requested for the current binding.
     */
    private static class ResultViewHolder {
        private BookListItem item;
        private String coverKey;
        private ImageView coverIcon;
        private BookListChannelIconView coverView;
        private TextView titleMore;
        private TextView titleName;
        private View titleLayout;
        private BookListItemTextView infoView;
    }

    private class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchResults.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions past the results, such as the footer's position.
            return (position >= searchResults.size()) ? null : searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is given; otherwise inflates it and stores a new
            // holder in its tag.
            final BookListItem item = searchResults.get(position);
            ResultViewHolder holder;
            View view;

            if (convertView == null) {
                holder = new ResultViewHolder();

                view = View.inflate(ActivityBookListChannelSearch.this, R.layout.booklist_channel_item, null);
                holder.coverIcon = (ImageView) view.findViewById(R.id.booklist_pic_bg);
                holder.titleLayout = view.findViewById(R.id.booklist_title_ll);
                holder.titleName = (TextView) view.findViewById(R.id.booklist_title_name);
                holder.titleMore = (TextView) view.findViewById(R.id.booklist_title_more);
                holder.coverView = (BookListChannelIconView) view.findViewById(R.id.booklist_pic);
                holder.infoView = (BookListItemTextView) view.findViewById(R.id.booklist_item_textview);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ResultViewHolder) view.getTag();
            }

            // hide title view
            holder.item = item;
            // The title area is hidden for every search result row.
            holder.titleLayout.setVisibility(View.GONE);

            // set cover view
            holder.coverIcon.setImageResource(ActivityBookListChannel.getIconBackground(position));

            // The cache key is derived from the cover URL and saved in the holder so a late image
            // can be matched to its row.
            holder.coverKey = FileDownloadConfig.getDownloadFullIconPathHashCode(item.cover);
            VolleyLoader mVolley = VolleyLoader.getInstance();
            Bitmap cacheBitmap = mVolley.getCachedBitmap(holder.coverKey, ActivityBookListChannel.ICON_WIDTH, ActivityBookListChannel.ICON_HEIGHT);
            // On a cache miss the default cover shows while the image loads; on a hit the cached
            // bitmap is set at once.
            if (BitmapUtil.isInvalid(cacheBitmap)) {
                holder.coverView.showDefaultCover();
                // A final copy of the holder for the listener, whose coverKey may change if the
                // row is rebound before the image arrives.
                final ResultViewHolder boundHolder = holder;
                mVolley.get(item.cover, holder.coverKey, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer container, boolean isImmediate) {
                        if (BitmapUtil.isInvalid(container.mBitmap)) {
                            return;
                        }
                        // If the row was recycled for another item in the meantime, the keys
                        // differ and the image is discarded rather than drawn on the wrong row.
                        if (container.mCacheKey.equals(boundHolder.coverKey)) {
                            boundHolder.coverView.setLoadedCover(container.mBitmap);
                            boundHolder.coverView.postInvalidate();
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }
                }, ActivityBookListChannel.ICON_WIDTH, ActivityBookListChannel.ICON_HEIGHT);
            } else {
                holder.coverView.setCover(cacheBitmap);
            }

            // set description view
            StringBuilder sb = new StringBuilder();
            // Tags get a fixed label prefix; the count gets a fixed suffix, the level an "LV"
            // prefix, and the favourite and like counts are turned into strings.
            sb.append("标签：").append(item.tags);
            holder.infoView.setTexts(item.name, item.userName, sb.toString(), item.description,
                    item.count + "本", "LV" + item.userLevel, item.favNum + "", item.like + "");

            // A new listener is set on each bind so it captures the current position; the item
            // itself is read from the holder in the view's tag.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    ResultViewHolder holder = (ResultViewHolder) v.getTag();
                    try {
                        // Stored before opening the detail screen so onActivityResult can find the
                        // item to update; any exception here is swallowed.
                        clickedPosition = position;
                        BookListEntrance.openBookListDetail(ActivityBookListChannelSearch.this, holder.item.id);
                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("pos", String.valueOf(position));
                        map.put("bklist", holder.item.id);
                        BEvent.event("searchresult_view", map);
                    } catch (Exception e) {
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            return view;
        }
    }

    /**
     * Lists searchHistory rows, each with a delete icon that removes its own entry.
     */
    private class SearchHistoryAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return searchHistory.size();
        }

        @Override
        public Object getItem(int position) {

            return searchHistory.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(ActivityBookListChannelSearch.this, R.layout.searching_view__content_item_view, null);
            }
            TextView textview = (TextView) view.findViewById(R.id.searching_view__content_item_view__title);
            textview.setText(searchHistory.get(position));
            textview.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.searching_view__content_item_view__history_icon), null, null, null);
            ImageView iconDelect = (ImageView) view.findViewById(R.id.searching_view__content_item_view__delete);
            iconDelect.setVisibility(View.VISIBLE);
            // The position at bind time is kept in the delete icon's tag and read back on click.
            iconDelect.setTag(position);
            iconDelect.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    // Removes the entry by index in the repository, rereads the history, updates
                    // the clear-history button and redraws the list.
                    BookListRepository.getInstance().removeHistory(index);
                    searchHistory = BookListRepository.getInstance().getHistory();
                    if (searchHistory.size() > 0) {
                        clearHistoryView.setVisibility(View.VISIBLE);
                    } else {
                        clearHistoryView.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The row tag is the keyword itself, which suggestList's item click reads to start a
            // search.
            view.setTag(searchHistory.get(position));
            return view;
        }
    }
}
