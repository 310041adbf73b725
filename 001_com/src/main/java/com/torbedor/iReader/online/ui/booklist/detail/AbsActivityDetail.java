/*
 * Shared base for the book list detail screens. It builds the views, checks the network, pages the
 * list's books into a load-more list view and, once every book is loaded, appends a footer section
 * of supplementary books. initViews runs bindLayout, findViews, bindNoNetClick and checkNetwork in
 * that order. Subclasses supply the layout, the first load through loadData, the extra id for page
 * requests and all click handling through onItemClick. The load-more listener, appendBooks and
 * addLoadedCount share the paging state (pageIndex, hasMore, loadedCount, totalCount, loading),
 * which resetAndReload clears before rebuilding; detailBean is read and updated here but never
 * assigned.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.ListLayoutView;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书单详情页可复用的方法封装
 */
public abstract class AbsActivityDetail extends ActivityBase {

    public static final int MODE_VIEW = 1;

    public static final int MODE_EDIT = 2;

    //书单最多添加的图书数量
    public static final int MAX_BOOK_COUNT = 300;

    protected static final String CAN_SHARE_KEY = "canShare";
    protected TextView nameTv;
    protected TextView descTv;
    protected TextView commentCountTv;
    protected TextView tagTv;
    protected TextView authorTv;
    protected TextView timeTv;
    protected TextView likeCountTv;
    protected TextView ownerTv;
    protected TextView updateTimeTv;
    protected TextView shareCountTv;
    protected TextView bookCountTv;
    protected TextView titleTv;
    protected ViewCenterDrawableTV loadingTv;
    protected RelativeLayout loadMoreView;

    /**
     * Used by the load-more listener for every page request; it is not created in this class, so
     * it has to be set before the first onLoadMore call.
     */
    protected BookListRequest bookListRequest;

    protected View headerView;

    protected ViewLoadMore listView;     //包含补充书籍的listview

    protected ListLayoutView replenishListView;      //补充书籍

    protected BookListDetailAdapter adapter;     //书单包含的书籍

    protected ReplenishBookAdapter replenishAdapter;    //补充书籍

    protected String bookListId;

    /**
     * Detail data for the list. refreshReplenish, share and startAddBook check it for null, while
     * isBookCountFull expects it to be present.
     */
    protected BeanDetail detailBean;

    protected View replenishView;

    protected int source;

    /**
     * Next page to request, starting at 1; appendBooks increments it after each page is added to
     * the adapter.
     */
    protected int pageIndex = 1;

    /**
     * Cleared once loadedCount reaches totalCount or a page comes back empty; while false,
     * onLoadMore and addLoadedCount return at once.
     */
    protected boolean hasMore = true;

    /**
     * Running total of books appended so far; addLoadedCount adds each page's size.
     */
    protected int loadedCount = 0;

    /**
     * Expected number of books in the list; addLoadedCount compares loadedCount with it to decide
     * when paging ends.
     */
    protected int totalCount;

    /**
     * Blocks overlapping page requests: set before a request and cleared on the UI thread after a
     * failure (event 0) or a result (event 5).
     */
    protected boolean loading;

    protected View noNetView;

    protected ViewCenterDrawableTV emptyTv;

    protected TextView rightContentTv;

    protected TextView hotTv;
    private LinearLayout titleLayout;

    private View divideLine;

    private TextView placeholderTv;

    // 分页加载书单内书籍，全部加载完后显示补充书籍
    protected ViewLoadMore.OnLoadMoreListener loadMoreListener = new ViewLoadMore.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Returns at once when paging has finished or a request is already in flight, so
            // repeated scroll callbacks send at most one request at a time.
            if (!hasMore) {
                return;
            }
            if (loading) {
                return;
            }
            loading = true;
            // The callback may arrive off the UI thread, so every change to views or paging flags
            // below goes through runOnUiThread or the handler post in appendBooks.
            bookListRequest.requestBookListPage(bookListId, pageIndex, getBookListId(), new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int event, Object data) {
                    // Event 0 is handled as a failure: the list shows its failed state and loading
                    // is cleared so a later onLoadMore can retry the same page.
                    if (event == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.showLoadFailed();
                                loading = false;
                            }
                        });
                    } else if (event == 5) {
                        // Event 5 carries the response string; a null payload only clears loading
                        // and leaves hasMore and pageIndex as they were.
                        if (data == null) {
                            finishLoading();
                            return;
                        }
                        String result = (String) data;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray books = new JSONArray();
                            // Only a msg of OK, in any case, is read further; any other msg, a
                            // null body or a JSON error ends in finishLoading, and because
                            // pageIndex is unchanged the same page is requested on the next
                            // load-more.
                            if ("OK".equalsIgnoreCase(jsonObject.getString("msg"))) {
                                books = jsonObject.getJSONArray("body");
                                if (books != null) {
                                    // An empty page means there are no more books, so paging stops
                                    // and the supplementary section is shown even if loadedCount
                                    // never reached totalCount.
                                    if (books.length() == 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hasMore = false;
                                                refreshReplenish();
                                                loading = false;
                                            }
                                        });
                                    } else {
                                        // For a non-empty page the books are appended, which
                                        // advances pageIndex, and their count is added to
                                        // loadedCount; a page that parses to nothing only clears
                                        // loading.
                                        final ArrayList list = BooklistJsonParser.parseDetailBooks(books);
                                        if (list != null && list.size() > 0) {
                                            appendBooks(list);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    addLoadedCount(list.size());
                                                    loading = false;
                                                }
                                            });
                                        } else {
                                            finishLoading();
                                        }
                                    }
                                } else {
                                    finishLoading();
                                }
                            } else {
                                finishLoading();
                            }
                        } catch (Exception e) {
                            finishLoading();
                        }
                    }
                }
            });
        }
    };

    /**
     * Clears loading on the UI thread without touching hasMore, pageIndex or the list, so the next
     * onLoadMore repeats the same page.
     */
    private void finishLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        });
    }

    /**
     * For request code 4355 with result data, the comment count comes from the commentCount extra
     * and falls back to the stored count when the extra is absent. The stored count is updated
     * whenever detailBean exists, but the text view is refreshed only on the edit screen.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4355 && data != null) {
            if (detailBean != null) {
                int count = data.getIntExtra("commentCount", detailBean.mCommentNum);
                detailBean.mCommentNum = count;
                if (this instanceof ActivityDetailEdit) {
                    if (commentCountTv != null) {
                        commentCountTv.setText(count + "");
                    }
                }
            }
        }
    }

    /**
     * Must set the content view, because it runs first in initViews, before findViews looks up
     * listView and the no-network view.
     */
    protected abstract void bindLayout();

    /**
     * All view setup and the first load happen in initViews, straight after the base activity is
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Adds the slide-out-to-the-right transition when the screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Looks up the list and the no-network view in the content view, and inflates the
     * supplementary-books section as a separate view that refreshReplenish later adds as a list
     * footer. Each call inflates a new section, so resetAndReload gets fresh views. On the edit
     * screen the section title loses its padding and shows a divider line.
     */
    protected void findViews() {
        listView = (ViewLoadMore) findViewById(R.id.listView_lv);
        replenishView = View.inflate(getApplicationContext(), R.layout.booklist_detail_replenish_part, null);
        rightContentTv = (TextView) replenishView.findViewById(R.id.common_right_content_tv);
        titleLayout = (LinearLayout) replenishView.findViewById(R.id.replenish_title_ll);
        replenishListView = (ListLayoutView) replenishView.findViewById(R.id.booklist_replenish_book_lv);
        titleTv = (TextView) replenishView.findViewById(R.id.common_left_title_tv);
        hotTv = (TextView) replenishView.findViewById(R.id.hot_tv);
        divideLine = replenishView.findViewById(R.id.divide_line);
        emptyTv = (ViewCenterDrawableTV) replenishView.findViewById(R.id.replenish_default_tv);
        titleTv.setText(APP.getString(R.string.booklist_detail_repenish));
        noNetView = findViewById(R.id.booklist_channel_no_net);
        if (this instanceof ActivityDetailEdit) {
            titleLayout.setPadding(0, 0, 0, 0);
            divideLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one page's size to loadedCount and ends paging when the total is reached. E.g.
     * totalCount 45 with pages of 20: 20 and 40 keep hasMore true, and 45 sets it false and shows
     * the supplementary books. Because hasMore is cleared before refreshReplenish and checked on
     * entry, this path calls refreshReplenish at most once.
     */
    protected void addLoadedCount(int count) {
        if (!hasMore) {
            return;
        }
        loadedCount += count;
        if (loadedCount < totalCount) {
            hasMore = true;
        } else {
            hasMore = false;
            refreshReplenish();
        }
    }

    /**
     * Sends taps on the no-network view to onItemClick through clickListener, so each subclass
     * decides what that tap does.
     */
    protected void bindNoNetClick() {
        noNetView.setOnClickListener(clickListener);
    }

    /**
     * A net type of -1 is taken as offline: the no-network view is shown and the showNoNetView
     * hook runs. Otherwise the subclass's loadData starts the first load.
     */
    protected void checkNetwork() {
        if (DeviceInfor.getNetType(APP.getAppContext()) == -1) {
            noNetView.setVisibility(View.VISIBLE);
            showNoNetView();
        } else {
            loadData();
        }
    }

    /**
     * Starts the first load; checkNetwork calls it only when a network type other than -1 is
     * reported.
     */
    protected abstract void loadData();

    /**
     * Passed with bookListId and pageIndex to every page request made by the load-more listener.
     */
    protected abstract String getBookListId();

    /**
     * @description 无网络时调用
     */
    protected void showNoNetView() {
    }

    /**
     * @description 刷新补充书籍
     */
    protected void refreshReplenish() {
        // Does nothing until detailBean exists. With supplementary books present, a new adapter is
        // built from them, the bean's list name and its add flag, and the section replaces the
        // loading footer.
        if (detailBean != null) {
            if (detailBean.mReplenishBookList != null && detailBean.mReplenishBookList.size() > 0) {
                replenishAdapter = new ReplenishBookAdapter(this, detailBean.mReplenishBookList,
                        bookListId, detailBean.mBeanUpdate.mName,detailBean.mBeanUpdate.mCanAdd);
                replenishListView.setAdapter(replenishAdapter);
                replenishAdapter.notifyDataSetChanged();
                int replenishCount = detailBean.mBeanUpdate.mTotalRepNum;
                // The load-more row is added only when the total supplementary count is above 3: a
                // total of 10 adds a row showing 10, while a total of 3 adds none.
                if (replenishCount > 3) {
                    loadMoreView = addLoadMoreItem(replenishListView, replenishCount);
                }
                listView.removeLoadingFooter();
                emptyTv.setVisibility(View.GONE);
                listView.addFooterView(replenishView);
                // Marks the list as complete, so the list view treats paging as done once the
                // supplementary section is in place.
                listView.setLoadComplete(true);
            } else {
                // With no supplementary books, only the edit screen adds the section, with its
                // empty placeholder visible.
                if (this instanceof ActivityDetailEdit) {
                    listView.removeLoadingFooter();
                    emptyTv.setVisibility(View.VISIBLE);
                    listView.addFooterView(replenishView);
                }
            }
        }
    }

    /**
     * @description 添加查看更多项
     */
    protected RelativeLayout addLoadMoreItem(ViewGroup container, int size) {
        // Inflates a 45dp-high row whose label has size inserted into the load-more text, adds it
        // to container and routes its clicks to onItemClick; refreshReplenish keeps the returned
        // row in loadMoreView.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.booklist_detail_item_load_more, null);
        TextView moreTv = (TextView) view.findViewById(R.id.click_load_more_tv);
        moreTv.setText(IMenu.file2ShelfHTML(APP.getString(R.string.booklist_detail_load_more), size));
        container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                Util.dipToPixel2(APP.getAppContext(), 45)));
        view.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Order matters: bindLayout sets the content view that findViews searches, findViews finds the
     * no-network view that bindNoNetClick wires up, and checkNetwork then starts loading. The
     * method is final, so subclasses cannot change this order.
     */
    protected final void initViews() {
        bindLayout();
        findViews();
        bindNoNetClick();
        checkNetwork();
    }

    /**
     * Puts the paging state back to its start values before rebuilding through initViews; a
     * hasMore or loading value left over from the earlier load would otherwise make onLoadMore
     * return at once.
     */
    protected void resetAndReload() {
        pageIndex = 1;
        hasMore = true;
        loadedCount = 0;
        totalCount = 0;
        loading = false;
        initViews();
    }

    /**
     * Shared by the no-network view and the load-more rows; each click goes to onItemClick first
     * and is then reported to the analytics tracker.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            onItemClick(view);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * 点击事件交由子类处理
     */
    protected abstract void onItemClick(View view);

    /**
     * @description 书籍数已超过上限
     */
    protected boolean isBookCountFull() {
        // Returns true, after a toast, when the list has book details and the total book count is
        // at least MAX_BOOK_COUNT (300). With a null book list it returns false whatever the
        // count.
        if (detailBean.mDetailBookList != null && detailBean.mBeanUpdate.getTotalBookCount() >= MAX_BOOK_COUNT) {
            APP.showToast(R.string.booklist_most_add_book_numbers);
            return true;
        }
        return false;
    }

    protected void share() {
        // The share event is logged before the double-click check, so rapid repeated taps are
        // still counted.
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("id", bookListId);
        param.put("pos", "bklist");
        BEvent.event("share", param);
        if (BookDetailOpener.isFastDoubleClick()) {
            return;
        }
        // Lists under review (status check) or not public cannot be shared, and each case shows
        // its own toast.
        if (detailBean != null && "check".equalsIgnoreCase(detailBean.mStatus)) {   //书单正在审核
            APP.showToast(R.string.booklist_detail_share_prompt);
            return;
        }

        if (detailBean != null && !"public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
            APP.showToast(R.string.booklist_share_not_support);     //书单非公共时提示不能分享。
            return;
        }
        boolean shareSuccess = false;
        //分享的封面取书单内第一本书的封面
        if (detailBean != null && detailBean.mDetailBookList != null && detailBean.mDetailBookList.size() > 0) {
            BeanDetailBook shareBook = (BeanDetailBook) detailBean.mDetailBookList.get(0);
            if (shareBook != null) {
                // The list id appears twice in the link: once appended straight after the base
                // share URL and once as the id parameter.
                String shareUrl = URL.URL_BOOKLIST_SHARE + detailBean.mBeanUpdate.mId
                        + "&id=" + detailBean.mBeanUpdate.mId + "&act=share";
                JSONObject obj = BookDetailOpener.buildShareJson(APP.getString(R.string.my_booklist_my) + ":" + detailBean.mBeanUpdate.mName,
                        detailBean.mBeanUpdate.mDescription,
                        URL.appendURLParam(shareUrl),
                        shareBook.mBookCoverUrl);
                Share.getInstance().shareWeb(this, obj, new ShareCallback());
                shareSuccess = true;
            } else {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
                return;
            }
        }
        // Reached without sharing only when detailBean is null, which shows the network error
        // toast, or when its book list is null or empty, which shows the cannot-share toast.
        if (!shareSuccess) {
            if (detailBean == null) {
                APP.showToast(R.string.tip_net_error);
            } else if (detailBean.mDetailBookList == null || detailBean.mDetailBookList.size() == 0) {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            }
        }
    }

    /**
     * @description 添加书籍，编辑自己的书单
     */
    protected void startAddBook(int source, int requestCode) {
        // Ignores fast double taps, needs detailBean and refuses when the list is already full,
        // showing a toast in the last two cases.
        if (BookDetailOpener.isFastDoubleClick()) {
            return;
        }
        if (detailBean == null) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        if (isBookCountFull()) {
            return;
        }

        Intent intent = new Intent(this, ActivityBookListAddBook.class);
        int listId = 0;
        // A bookListId that does not parse as an int leaves the id extra at 0 instead of stopping
        // the launch.
        try {
            listId = Integer.parseInt(bookListId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("BOOK_LIST_ID", listId);
        intent.putExtra("FROM_SOURCE", source);
        intent.putExtra("BOOK_LIST_NAME", detailBean.mBeanUpdate.mName);
        // The add-book screen receives the list's id, name, current book total and the caller's
        // source value.
        intent.putExtra("BOOK_LIST_BOOK_COUNT", detailBean.mBeanUpdate.getTotalBookCount());
        startActivityForResult(intent, requestCode);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void appendBooks(final ArrayList<AbsBeanDetail> books) {
        // The adapter update and pageIndex++ run inside a getHandler() post. pageIndex advances
        // only when an adapter exists, so without one the same page is requested again.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.addData(books);
                    adapter.notifyDataSetChanged();
                    pageIndex++;
                }
            }
        });
    }

    /**
     * Field-name strings for a book list; TOTAL and ADDITION_TOTAL both hold "total".
     */
    class BookListFields {
        final static String USER_NICK = "user_nick";
        final static String UPDATE_TIME = "update_time";
        final static String CREATE_TIME = "create_time";
        final static String DESCRIPTION = "description";
        final static String AVATAR = "avatar";
        final static String NAME = "name";
        final static String LIKABLE = "likable";
        final static String FAVORITE_ABLE = "favorite_able";
        final static String ID = "id";
        final static String IS_PUBLIC = "is_public";
        final static String USER_NAME = "user_name";
        final static String COMMENT_NUM = "comment_num";
        final static String TOTAL = "total";
        final static String COUNT = "count";
        final static String LIKE = "like";
        final static String FAV_NUM = "fav_num";
        final static String TAGS = "tags";
        final static String TYPE = "type";
        final static String USER_LEVEL = "user_level";
        final static String CAN_ADD = "can_add";
        final static String ADDITION_BOOKS = "addition_books";
        final static String ADDITION_TOTAL = "total";
        final static String BOOKS = "books";
        final static String STATUS = "status";
    }

    /**
     * Field-name strings for a single book entry.
     */
    class BookFields {
        final static String AUTHOR = "author";
        final static String NAME = "name";
        final static String COVER = "cover";
        final static String DESCRIPTION = "description";
        final static String ID = "id";
        final static String IS_ISBN = "is_isbn";
        final static String LIKABLE = "likable";
        final static String LIKE = "like";
        final static String READABLE = "readable";
        final static String FEE_UNIT = "fee_unit";
        final static String BOOK_TYPE = "book_type";
        final static String COPYRIGHT = "copyright";
        final static String IS_REMOVED = "is_removed";
        final static String CAN_ADD_BOOKSHELF = "can_add_bookshelf";
    }

    /**
     * Field-name strings for a comment entry.
     */
    class CommentFields {
        final static String AUTHOR = "author";
        final static String NICK_NAME = "nick_name";
        final static String NAME = "name";
        final static String LIKE_NUM = "like_num";
        final static String CMNT_ID = "cmnt_id";
        final static String BOOK_ID = "book_id";
    }
}
