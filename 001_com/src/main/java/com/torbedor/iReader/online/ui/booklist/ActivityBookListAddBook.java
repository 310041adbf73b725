/*
 * Lets the user add books from their cloud bookshelf to a book list, or, when launched in pick
 * mode, return a single chosen book to the caller. onCreate reads the list ID, list name, current
 * book count and launch source from the intent. init then wires a paged ListView whose pages come
 * from CloudSync and are appended through the activity's handler, and the next page loads when
 * scrolling stops on the last row. Taps toggle book IDs in selectedBookIds and adjust bookCount,
 * but nothing is sent until submitSelectedBooks passes the IDs to BookListRepository, whose result
 * returns through BookSubmitCallback on the main looper. Exits go through the overridden finish,
 * where isExiting and fromSource decide whether the book list screen opens afterwards.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import app.booklist.BookListRepository;
import app.cloud.CloudSync;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cloud3.vo.BookListCallback;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.RoundRectDrawable;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.util.ArrayList;
import java.util.List;

import app.voice.AudioPlayEntryUtils;

/**
 * 书单加书-添加云书架书籍
 *
 */
public class ActivityBookListAddBook extends ActivityBase {
    /**
     * 书单ID
     */
    public static final String EXTRA_BOOK_LIST_ID = "BOOK_LIST_ID";
    /**
     * Intent keys; onSaveInstanceState writes the list ID and name back under the same keys so
     * onCreate can read them from the saved bundle.
     */
    public static final String EXTRA_BOOK_LIST_NAME = "BOOK_LIST_NAME";
    /**
     * Read into bookCount with a default of 0; a nonzero value is also passed to the search view.
     */
    public static final String EXTRA_BOOK_LIST_BOOK_COUNT = "BOOK_LIST_BOOK_COUNT";

    /**
     * Launch source, compared against SOURCE_PICK, SOURCE_READING and SOURCE_SHELF; any other
     * value, including DEFAULT_FROM_SOURCE when the extra is absent, matches none of them, and an
     * exit then submits and opens the book list screen.
     */
    public static final String EXTRA_FROM_SOURCE = "FROM_SOURCE";
    private static final int DEFAULT_FROM_SOURCE = -1;

    /**
     * 来源：选择书籍
     */
    public static final int SOURCE_PICK = 1;
    /**
     * 来源：阅读
     */
    public static final int SOURCE_READING = 2;
    /**
     * 来源：书架
     */
    public static final int SOURCE_SHELF = 3;

    /**
     * Result extras written by returnBookResult in pick mode and sent with RESULT_FIRST_USER.
     */
    public static final String EXTRA_BOOK_NAME = "bookName";
    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_BOOK_AUTHOR = "bookAuthor";
    public static final String EXTRA_COVER_URL = "coverUrl";

    public static final String EXTRA_BUNDLE = "bundle";

    /**
     * Shown by default; the search view and the empty view take its place when search is opened.
     */
    private View cloudView;
    private BookListSearchBookFrameLayout searchView;
    private ListView bookListView;
    private View emptyView;
    /**
     * Footer holding the loading row (R.id.loadMore) and retryView; showLoading and showLoadError
     * switch between the two.
     */
    private LinearLayout footerView;
    private TextView countText;
    private LinearLayout retryView;
    /**
     * A value of 0 after reading the intent and saved state makes onCreate call finish.
     */
    private int bookListId;
    private String bookListName = "";
    /**
     * Page number to request next; onCreate sets it to 1 and appendBooks increments it after each
     * page is added.
     */
    private int currentPage;


    /**
     * Set only by the scroll trigger and cleared by both load callbacks, so a second
     * scroll-triggered load can't start while one is pending.
     */
    private boolean isLoadingMore = false;
    /**
     * Becomes true only in showSearchView, after the cloud shelf turns out empty; back then exits
     * instead of returning to the cloud list.
     */
    private boolean isSearchMode = false;
    /**
     * Set by the back action and after a successful menu submit; with no matching source it makes
     * finish submit and open BookListEntrance.
     */
    private boolean isExiting = false;

    private BaseAdapter adapter;
    /**
     * Rows behind the adapter; cleared in init and appended one page at a time by appendBooks.
     */
    private ArrayList<CloudBook> books = new ArrayList<CloudBook>();

    /**
     * Pending book IDs, kept without duplicates by addSelectedId; package-private so ErrorRunnable
     * and SuccessRunnable can clear it.
     */
    ArrayList<String> selectedBookIds = new ArrayList<String>();

    /**
     * Only a click on retryView reloads the page; clicks on other footer views are just tracked.
     */
    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (view == retryView) {
                loadNextPage();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
    private int fromSource = DEFAULT_FROM_SOURCE;
    /**
     * Books in the list plus pending adds minus pending removes; the item click refuses new adds
     * once it reaches 300.
     */
    private int bookCount;
    private PlayTrendsView trendsView;


    /**
     * 添加选择的书籍到本地缓存
     *
     * @param cloudBookId 添加的书籍ID
     */
    private void addSelectedId(String cloudBookId) {
        // Linear scan keeps IDs unique: adding "a" twice leaves a single "a".
        for (String temp : selectedBookIds) {
            if (cloudBookId.equals(temp)) {
                return;
            }
        }
        selectedBookIds.add(cloudBookId);
    }

    /**
     * 提交书籍到接口并更新本地缓存
     *
     * @param callback 结果回调
     */
    private void submitSelectedBooks(BookListRepository.AddBookCallback callback) {
        // With nothing selected, the callback's success runs at once on the calling thread, with
        // no dialog and no request, so exit paths with an empty selection finish immediately.
        if (selectedBookIds == null || selectedBookIds.size() == 0) {
            if (callback != null) {
                callback.onAddBookSuccess();
            }
            return;
        }
        // Copy the pending IDs into the array form that addBooks takes.
        String[] bookIds = new String[selectedBookIds.size()];
        int index = 0;
        for (String id : selectedBookIds) {
            bookIds[index] = id;
            index++;
        }
        // The dialog shown here is hidden by BookSubmitCallback on both success and error.
        APP.showProgressDialog(getResources().getString(R.string.bksh_dialog_processing));
        BookListRepository.getInstance().addBooks(bookListId, bookIds, new BookSubmitCallback(this, callback));
    }

    /**
     * Submits with no callback and finishes at once without waiting; the request's outcome then
     * only clears selectedBookIds through the runnables.
     */
    private void closeActivity() {
        submitSelectedBooks(null);
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @SuppressLint("InflateParams")
    private void addLoadMoreFooter() {
        // The footer is added at most once, even if init runs again.
        if (bookListView.getFooterViewsCount() > 0) {
            return;
        }
        // Inflated without a parent because addFooterView attaches it to the list.
        footerView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.cloud_note_book_footer, null);
        retryView = (LinearLayout) footerView.findViewById(R.id.reConnection);
        bookListView.addFooterView(footerView);
        retryView.setOnClickListener(footerClickListener);
    }


    private void init() {
        addLoadMoreFooter();
        // Adapter reads books directly; getItem returns null past the end, and both getView and
        // the item click check for that.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return books.size();
            }

            @Override
            public Object getItem(int position) {
                if (position >= books.size()) {
                    return null;
                }
                return books.get(position);
            }

            @Override
            public long getItemId(int arg0) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup paramViewGroup) {
                View view;
                // Reuse the recycled row when the list supplies one; every field below is rebound
                // because it may still show another book.
                if (convertView == null) {
                    view = LayoutInflater.from(ActivityBookListAddBook.this).inflate(R.layout.book_list__clound_book_item_view, paramViewGroup, false);
                } else {
                    view = convertView;
                }

                CloudBook book = (CloudBook) getItem(position);
                if (book == null) {
                    return view;
                }
                View book_root = view.findViewById(R.id.book_list__clound_book_item_view__book_root);
                book_root.setVisibility(View.VISIBLE);
                // The book name with quotation marks removed by PATH.getBookNameNoQuotation serves
                // as both the cover file name under the cover directory and the displayed title.
                String filename = PATH.getBookNameNoQuotation(book.getBookName());
                String path = PATH.getCoverDir() + filename + ".jpg";
                ImageView mCover = (ImageView) view.findViewById(R.id.book_list__clound_book_item_view__book_icon);
                // The default cover's size is the target size for both the cache lookup and the
                // download below, so both ask for the same dimensions.
                Bitmap defBmp = VolleyLoader.getInstance().get(ActivityBookListAddBook.this, R.drawable.booklist_channel_cover);
                int width = defBmp.getWidth();
                int height = defBmp.getHeight();
                Bitmap cacheBmp = VolleyLoader.getInstance().getCachedBitmap(path, width, height);

                DrawableCover coverDrawable = null;
                // A recycled row keeps its DrawableCover and reuses it; only a fresh row builds
                // one from the default bitmap and book.type.
                if (mCover.getDrawable() != null && (mCover.getDrawable() instanceof DrawableCover)) {
                    coverDrawable = (DrawableCover) mCover.getDrawable();
                } else {
                    coverDrawable = new DrawableCover(ActivityBookListAddBook.this, null, defBmp, null,
                            book.type);
                    mCover.setImageDrawable(coverDrawable);
                }
                // mCoverPath is reset on every bind; the async callbacks compare their cache key
                // with it, so a late response for a row since rebound to another book is dropped.
                coverDrawable.mCoverPath = path;
                // On a cache miss, restart the placeholder animation and download by book ID; with
                // an empty ID nothing is fetched and the placeholder stays.
                if (BitmapUtil.isEmptyBitmap(cacheBmp)) {
                    coverDrawable.resetAnim(mCover);
                    final DrawableCover target = coverDrawable;
                    String bookId = book.bookId;
                    if (!StringUtil.isEmpty(bookId)) {
                        // Download URL is URL_COVER_DOWNLOAD followed by the book ID, then passed
                        // through URL.appendURLParam; the image is cached under the local cover
                        // path.
                        bookId = URL.URL_COVER_DOWNLOAD + bookId;
                        bookId = URL.appendURLParam(bookId);
                        VolleyLoader.getInstance().get(bookId, coverDrawable.mCoverPath, new ImageListener() {
                            @Override
                            public void onErrorResponse(ErrorVolley error) {
                                if (error != null) {
                                    // On failure the placeholder is swapped for
                                    // book_cover_default, but only while the drawable still
                                    // targets this path.
                                    if (error.mCacheKey.equals(target.mCoverPath)) {
                                        Bitmap bmp = VolleyLoader.getInstance().get(ActivityBookListAddBook.this, R.drawable.book_cover_default);
                                        target.resetDefaultBitmap(bmp);
                                        target.invalidateSelf();
                                    }
                                }
                            }

                            @Override
                            public void onResponse(ImageContainer container, boolean arg1) {
                                // A non-empty bitmap for the still-current path is shown with the
                                // cover animation.
                                if (!BitmapUtil.isEmptyBitmap(container.mBitmap)) {
                                    if (container.mCacheKey.equals(target.mCoverPath)) {
                                        target.setCoverAnim(container.mBitmap, mCover);
                                        target.invalidateSelf();
                                    }
                                }
                            }
                        }, width, height);
                    }
                } else {
                    // Cache hit: set the cover directly, with no request.
                    coverDrawable.setCover(cacheBmp);
                    coverDrawable.invalidateSelf();
                }

                ((TextView) book_root.findViewById(R.id.book_list__clound_book_item_view__book_name)).setText(filename);
                ((TextView) book_root.findViewById(R.id.book_list__clound_book_item_view__author)).setText(book.author);
                View addView = view.findViewById(R.id.book_list__clound_book_item_view__add);
                View delView = view.findViewById(R.id.book_list__clound_book_item_view__delete);

                // Pick mode shows no add or delete buttons, because a tap returns the book instead
                // of toggling it.
                if (isSourcePick()) {
                    addView.setVisibility(View.GONE);
                    delView.setVisibility(View.GONE);
                } else {
                    // Add button gets a red frame with a darker pressed frame; the delete button
                    // gets a plain gray frame with no pressed state.
                    RoundRectDrawable shape = new RoundRectDrawable(0);
                    shape.setFrameColor(Color.rgb(232, 85, 77));
                    shape.setHasFrame(true);
                    RoundRectDrawable pressedShape = new RoundRectDrawable(0);
                    pressedShape.setFrameColor(Color.rgb(194, 68, 62));
                    pressedShape.setHasFrame(true);

                    addView.setBackgroundDrawable(UiUtil.getPressedStatesDrawable(shape, pressedShape));

                    shape = new RoundRectDrawable(0);
                    shape.setFrameColor(Color.rgb(153, 153, 153));
                    shape.setHasFrame(true);
                    delView.setBackgroundDrawable(shape);

                    // Button state is taken from the selection on every bind, so recycled rows
                    // never keep another book's state.
                    if (isSelected(book.bookId)) {
                        addView.setVisibility(View.GONE);
                        delView.setVisibility(View.VISIBLE);
                    } else {
                        addView.setVisibility(View.VISIBLE);
                        delView.setVisibility(View.GONE);
                    }
                }
                return view;
            }
        };
        bookListView.setAdapter(adapter);
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Null when the tap lands past the books, such as on the footer row.
                CloudBook book = (CloudBook) adapter.getItem(position);
                // In pick mode tryPickBook returns the tapped book, with an empty cover URL, and
                // finishes; the toggle below runs only outside pick mode.
                if (book != null && tryPickBook(book.getBookName(), book.bookId, book.author, "")) {
                    SensorsDataAutoTrackHelper.trackListView(arg0, arg1, position);
                    return;
                } else {
                    // Limit check applies only to adds: with bookCount at 300, tapping an
                    // unselected book shows a toast, while tapping a selected one still removes it
                    // and drops the count to 299.
                    if (book != null && !isSelected(book.bookId) && bookCount >= 300) {
                        APP.showToast(APP.getString(R.string.booklist_most_add_book_numbers));
                        SensorsDataAutoTrackHelper.trackListView(arg0, arg1, position);
                        return;
                    }
                    // The tapped row's buttons are switched in place instead of refreshing the
                    // whole adapter.
                    View addView = arg1.findViewById(R.id.book_list__clound_book_item_view__add);
                    View delView = arg1.findViewById(R.id.book_list__clound_book_item_view__delete);
                    ArrayMap map;

                    if (book != null) {
                        // Analytics "tg" is 0 for a removal and 1 for an add, and "page" 2 marks
                        // the cloud list.
                        if (isSelected(book.bookId)) {
                            map = new ArrayMap();
                            map.put("tg", "0");
                            map.put("page", "2");
                            BEvent.event("bookPlus_search", map);
                            removeBook(book.bookId);
                            bookCount--;
                            addView.setVisibility(View.VISIBLE);
                            delView.setVisibility(View.GONE);
                        } else {//添加
                            map = new ArrayMap();
                            map.put("tg", "1");
                            map.put("page", "2");
                            BEvent.event("bookPlus_search", map);
                            addSelectedBook(book.bookId);
                            bookCount++;
                            addView.setVisibility(View.GONE);
                            delView.setVisibility(View.VISIBLE);

                        }
                    }
                    SensorsDataAutoTrackHelper.trackListView(arg0, arg1, position);

                }
            }
        });

        // Clear the rows before the first page is requested, so the list starts empty.
        books.clear();
        loadNextPage();

        APP.setPauseOnScrollListener(bookListView, new AbsListView.OnScrollListener() {
            private int lastVisibleIndex;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                LOG.I("LOG", "onScrollStateChanged:" + scrollState);
                // State 0 is the idle scroll state; a load starts only when scrolling stops with
                // the last book visible and the footer still attached.
                if (scrollState == 0 && lastVisibleIndex == adapter.getCount() - 1 && bookListView.getFooterViewsCount() > 0) {
                    // A visible retryView means the last load failed, and scrolling won't reload
                    // until retry is tapped.
                    if (!isLoadingMore && retryView.getVisibility() == View.GONE) {
                        isLoadingMore = true;
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Subtract one for the zero-based index and one for the footer row counted in
                // visibleItemCount: with 10 books, first 0 and 11 visible rows, the result is 9,
                // equal to getCount() - 1.
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1 - 1;
            }
        });
    }

    /**
     * Used when the first page brings no books; hides the cloud list, shows the empty view and
     * search, and opens the keyboard on the search input.
     */
    private void showSearchView() {
        isSearchMode = true;
        cloudView.setVisibility(View.GONE);
        bookListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        UiUtil.requestVirtualKeyboard(this, searchView.getInputView());
    }

    /**
     * 选择书籍返回
     */
    private void returnBookResult(String bookName, String bookId, String bookAuthor, String coverUrl) {
        // Pick-mode result; the finish call goes through closeActivity because isSourcePick is
        // true.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_AUTHOR, bookAuthor);
        intent.putExtra(EXTRA_COVER_URL, coverUrl);
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    /**
     * Requests currentPage; the page number only advances in appendBooks, so a failed page is
     * requested again on retry.
     */
    private void loadNextPage() {
        showLoading();
        CloudSync.getInstance().startBookListPageSync(new BookListCallback<CloudBook>() {
            @Override
            public void onSuccess(int i, List<CloudBook> cloudBooks, int maxPage, int total) {
                // Both callbacks clear isLoadingMore and hide the progress dialog, whichever way
                // the request ends.
                appendBooks(cloudBooks, maxPage, total);
                isLoadingMore = false;
                APP.hideProgressDialog();
            }

            @Override
            public void onError(String msg) {
                isLoadingMore = false;
                // A failure shows a toast and puts the retry row in the footer.
                APP.showToast(R.string.tip_net_error);
                showLoadError();
                APP.hideProgressDialog();
            }
        }, currentPage);
    }

    private void appendBooks(final List<CloudBook> books_, int maxPage, final int total) {
        // The list update is posted through the activity's handler instead of running on the
        // callback's thread.
        getHandler().post(new Runnable() {
            public void run() {
                // The header shows the server's total, not the number of rows loaded so far.
                countText.setText(String.format(getResources().getString(R.string.book_list__general_title__book_count),
                        total));
                // Only an empty first load switches to search; an empty later page simply adds
                // nothing.
                if ((books_ == null || books_.isEmpty()) && adapter.getCount() == 0) {
                    showSearchView();
                    return;
                }
                int count = books_ == null ? 0 : books_.size();
                String path;
                DOWNLOAD_INFO info;
                CloudBook book;
                for (int i = 0; i < count; i++) {
                    book = books_.get(i);
                    path = book.getFilePath();
                    // Download status: 4 when the file is already on disk, 1 when
                    // FeeDownloadManager holds info with status 1, otherwise unchanged.
                    if (FILE.isExist(path)) {// 本地已有文件，标记为已下载
                        book.mDownStatus = 4;
                    } else {
                        info = FeeDownloadManager.getInstance().getDownloadInfo(path);
                        if (info != null) {
                            if (info.downloadStatus == 1) {
                                book.mDownStatus = 1;
                            }
                        }
                    }
                }
                // Compared before the increment: with maxPage 3, appending page 3 gives 3 >= 3, so
                // the footer goes away and currentPage becomes 4.
                if (currentPage >= maxPage) {
                    removeLoadMoreFooter();
                }
                for (CloudBook b : books_) {
                    books.add(b);
                }
                adapter.notifyDataSetChanged();
                currentPage++;
            }
        });
    }

    private void showLoadError() {
        getHandler().post(new Runnable() {
            public void run() {
                // Hide the loading row and show retry; because this is posted, it runs after any
                // update already queued on the handler.
                footerView.findViewById(R.id.loadMore).setVisibility(View.GONE);
                retryView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showLoading() {
        // Runs on the caller's thread, unlike showLoadError, and hides retry so scroll-triggered
        // loads are allowed again.
        footerView.findViewById(R.id.loadMore).setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
    }

    /**
     * 移除选择的书籍到本地缓存
     *
     * @param cloudBookId 添加的书籍ID
     */
    private void removeSelectedId(String cloudBookId) {
        // The return right after remove matters, because letting the for-each continue after a
        // removal could make its iterator throw ConcurrentModificationException.
        for (String temp : selectedBookIds) {
            if (cloudBookId.equals(temp)) {
                selectedBookIds.remove(temp);
                return;
            }
        }
    }

    private void removeLoadMoreFooter() {
        // Guarded so a list with no footer left is not touched.
        if (bookListView.getFooterViewsCount() != 0) {
            bookListView.removeFooterView(footerView);
        }
    }

    /**
     * Result codes are set only when something was selected and the source is reading or shelf;
     * otherwise the result stays as it was.
     */
    private void setSourceResult(boolean hasSelectedBooks) {
        if (hasSelectedBooks && fromSource == SOURCE_READING) {
            setResult(4358);
        }
        if (hasSelectedBooks && fromSource == SOURCE_SHELF) {
            setResult(4359);
        }
    }

    private void handleBackAction() {
        // A visible search view without isSearchMode was opened from the input box, so back closes
        // it and restores the cloud list; any other back exits.
        if (searchView.getVisibility() == View.VISIBLE && !isSearchMode) {
            UiUtil.hideVirtualKeyboard(this, searchView.getInputView());
            searchView.setVisibility(View.GONE);
            cloudView.setVisibility(View.VISIBLE);
        } else {
            isExiting = true;
            finish();
        }
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(bookListName);

        mToolbar.setTitleTextColor(Color.rgb(230, 86, 78));
        // The submit menu appears only outside pick mode, where there is nothing to submit.
        if (!isSourcePick())
            mToolbar.inflateMenu(R.menu.menu_booklist_addbook);


        // Playback trend view sized from dimension resources and tinted with the theme title
        // color, added to the toolbar end and then passed to AudioPlayEntryUtils.hideTrendsView.
        trendsView = new PlayTrendsView(this);
        trendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long), getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad), getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        trendsView.setApplyTheme(false);
        trendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        trendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int dimension = (int) getResources().getDimension(R.dimen.play_icon_padding);
        trendsView.setPadding(dimension, dimension, dimension, dimension);
        mToolbar.addEndView(trendsView);
        AudioPlayEntryUtils.hideTrendsView(trendsView);

    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return false;
    }

    /**
     * 添加选择的书籍到本地缓存
     *
     * @param cloudBookId 添加的书籍ID
     */
    public void addSelectedBook(String cloudBookId) {
        // Public entry that adds a book ID through addSelectedId, which drops duplicates.
        addSelectedId(cloudBookId);
    }

    @Override
    public void finish() {
        // Without isExiting, or with any known source, submit without waiting and close; for
        // example, a back press with no source sets isExiting, so the else branch submits first
        // and opens the list screen.
        if (!isExiting || isSourcePick() || isSourceReading() || isSourceShelf()) {
            closeActivity();
        } else {
            submitSelectedBooks(new BookListRepository.AddBookCallback() {
                @Override
                public void onAddBookSuccess() {
                    // Both outcomes close this screen and open the book list screen; an error
                    // shows its message first.
                    ActivityBookListAddBook.super.finish();
                    BookListEntrance.start(ActivityBookListAddBook.this, bookListId + "");
                }


                @Override
                public void onAddBookError(int code, String msg) {
                    APP.showToast(msg);
                    ActivityBookListAddBook.super.finish();
                    BookListEntrance.start(ActivityBookListAddBook.this, bookListId + "");
                }
            });
        }
    }

    public boolean tryPickBook(String bookName, String bookId, String bookAuthor, String coverUrl) {
        // Returns false outside pick mode, so the caller goes on to toggle the selection.
        if (isSourcePick()) {
            returnBookResult(bookName, bookId, bookAuthor, coverUrl);
            return true;
        }
        return false;
    }

    public void removeBook(String cloudBookId) {
        removeSelectedId(cloudBookId);
    }

    /**
     * Linear scan over selectedBookIds; the list stays short because it holds only pending IDs.
     */
    public boolean isSelected(String cloudBookId) {
        for (String temp : selectedBookIds) {
            if (cloudBookId.equals(temp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any ID is pending; checks null before size.
     */
    protected boolean hasSelectedBooks() {
        return selectedBookIds != null && selectedBookIds.size() > 0 ? true : false;
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each ActivityAgent.onTrace pair brackets a lifecycle method with a start call (true) and
        // an end call (false).
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook", "onCreate", true);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras give an ID and count of 0 and the default source.
            bookListId = intent.getIntExtra(EXTRA_BOOK_LIST_ID, 0);
            bookListName = intent.getStringExtra(EXTRA_BOOK_LIST_NAME);
            bookCount = intent.getIntExtra(EXTRA_BOOK_LIST_BOOK_COUNT, 0);
            fromSource = intent.getIntExtra(EXTRA_FROM_SOURCE, DEFAULT_FROM_SOURCE);
        }
        // After recreation the ID comes from the saved bundle, while the name is still read from
        // the intent.
        if (savedInstanceState != null) {
            bookListId = savedInstanceState.getInt(EXTRA_BOOK_LIST_ID);
            bookListName = intent.getStringExtra(EXTRA_BOOK_LIST_NAME);
        }
        // An ID of 0 calls finish, which takes the closeActivity branch because isExiting is still
        // false.
        if (bookListId == 0) {
            finish();
        }
        setContentView(R.layout.book_list__add_book_view);
        cloudView = findViewById(R.id.book_list__add_book_view__cloud);
        searchView = (BookListSearchBookFrameLayout) findViewById(R.id.book_list__add_book_view__search);
        // The search view receives the list ID and this activity.
        searchView.init(bookListId, this);
        if (bookCount != 0)
            searchView.setAddedCount(bookCount);
        bookListView = (ListView) findViewById(R.id.book_list__add_book_view__cloud_ralrario_list);
        emptyView = findViewById(R.id.book_list__add_book_view__empty);
        TextView emptyText = (TextView) findViewById(R.id.common_left_title_tv);
        emptyText.setText(R.string.book_list__cloud_ralrario_shelf__title);
        countText = (TextView) findViewById(R.id.common_right_content_tv);
        View inputView = findViewById(R.id.book_list__add_book_view__input_view);
        RoundRectDrawable shap = new RoundRectDrawable(0);
        shap.setFrameColor(Color.rgb(204, 204, 204));
        shap.setHasFrame(true);
        // Opening search from the input box leaves isSearchMode false, so back returns to the
        // cloud list.
        inputView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                searchView.setVisibility(View.VISIBLE);
                cloudView.setVisibility(View.GONE);
                UiUtil.requestVirtualKeyboard(ActivityBookListAddBook.this, searchView.getInputView());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        inputView.setBackgroundDrawable(shap);
        // Must be set before init, because init requests currentPage right away.
        currentPage = 1;
        init();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook", "onCreate", false);
    }

    @Override
    public void onNavigationClick(View v) {
        handleBackAction();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the intent keys that onCreate reads back.
        outState.putInt(EXTRA_BOOK_LIST_ID, bookListId);
        outState.putString(EXTRA_BOOK_LIST_NAME, bookListName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {

        // Analytics: number of pending books, with page 1 when the search view is showing and 2
        // otherwise.
        ArrayMap map = new ArrayMap();
        map.put("num", "" + selectedBookIds.size());
        if (searchView.getVisibility() == View.VISIBLE)
            map.put("page", "1");
        else
            map.put("page", "2");
        BEvent.event("bookPlus_submit", map);
        // Captured before the submit because SuccessRunnable clears selectedBookIds before calling
        // onAddBookSuccess, so hasSelectedBooks() inside the callback would always see an empty
        // selection.
        final boolean hasSelectedBooks = hasSelectedBooks();
        submitSelectedBooks(new BookListRepository.AddBookCallback() {
            @Override
            public void onAddBookSuccess() {
                // With no source, the later finish calls submitSelectedBooks again on the
                // now-empty selection, so its callback runs at once and opens the book list
                // screen.
                setSourceResult(hasSelectedBooks);
                isExiting = true;
                finish();
            }


            @Override
            public void onAddBookError(int code, String msg) {
                // On error only a toast is shown; the selection stays because ErrorRunnable passes
                // the error on instead of clearing it.
                APP.showToast(msg);

            }
        });
        return super.onToolMenuItemClick(item);
    }

    public boolean isSourcePick() {
        return fromSource == SOURCE_PICK;
    }

    public boolean isSourceReading() {
        return fromSource == SOURCE_READING;
    }

    public boolean isSourceShelf() {
        return fromSource == SOURCE_SHELF;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }
}
