/*
 * Shows one book list's detail screen: a header with up to four book covers, a blurred cover
 * background, counts for collect, like, comment and share, the owner's edit entry or everyone
 * else's replenish entry, then the list's books page by page, followed by a footer of
 * supplementary books once every page is in. onCreate reads bookListId from the arguments, and
 * onCreateView builds the views, restores any saved detail and calls checkNetAndLoad, which asks
 * bookListApi for the detail with a BookListLoadCallback. loadDetail turns detailJson into the
 * shared BeanDetail through parseDetail, and bindDetail then fills the views on the UI thread.
 * Scrolling to the end fires loadMoreListener, which fetches the next page, and appendBooks and
 * onBooksLoaded advance pageIndex and loadedCount until totalBookCount is reached. Screens opened
 * from here come back through onActivityResult, which resets the paging state through reload and
 * fetches again.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import app.voice.AudioPlayEntryUtils;
import reader.statusbar.StatusBarUtil;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.Entrance.CommentEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareCallback;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.online.ui.booklist.ActivityMyBookList;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;
import com.torbedor.iReader.ui.extension.view.BookShelfMenuView;
import com.torbedor.iReader.ui.extension.view.CircleImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.general.ListLayoutView;
import com.torbedor.iReader.ui.presenter.BookListDetailPresenter;
import com.torbedor.iReader.ui.view.CustomListView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.TitleBarLayout;
import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书单详情
 */
public class BookListDetailFragment extends BaseFragment<BookListDetailPresenter> implements CustomListView.ScrollFadeListener {
    /**
     * Wires a presenter to this fragment at construction; newInstance passes another presenter to
     * setPresenter after this one.
     */
    public BookListDetailFragment() {
        super();
        setPresenter(new BookListDetailPresenter(this));
    }

    private TextView titleTextView;
    /**
     * STATE_LOADING is 1 and STATE_LOADED is derived from it as 2; STATE_EMPTY takes the same
     * value 1 as STATE_LOADING.
     */
    public final static int STATE_LOADING = 1;
    /**
     * checkBookLimit compares the list's total book count with this cap, so a list holding 300 or
     * more books cannot open the add-book screen.
     */
    public static final int MAX_BOOKS_PER_LIST = 300;
    public final static int STATE_LOADED = STATE_LOADING + 1;
    public final static int STATE_EMPTY = STATE_LOADING;
    /**
     * Extra name read in onActivityResult for request 4361; its value is stored in mIsPublic,
     * which shareBookList compares with "public" before allowing a share.
     */
    protected final static String CAN_SHARE_KEY = "canShare";

    /**
     * The replenish fields below all live in replenishView, a footer inflated in initViews that
     * only updateReplenish attaches to listView.
     */
    protected ReplenishBookAdapter replenishAdapter;
    protected View replenishView;
    protected ListLayoutView replenishList;
    private View replenishDivider;
    private LinearLayout replenishTitleLayout;
    protected TextView replenishTitleTv;
    protected TextView replenishCountTv;
    protected TextView hotTv;//网络书单才显示的热门
    protected ViewCenterDrawableTV replenishEmptyView;

    protected View headView;

    /**
     * Shown by checkNetAndLoad when there is no network; a click on it goes through handleClick
     * and retries the load once a network exists.
     */
    protected View noNetView;
    protected ViewCenterDrawableTV headEmptyView;
    protected ViewLoadMore listView;
    private View introduceLayout;
    private TextView introduceDeployTv;

    /**
     * Page requested by the next load-more call. It starts at 1, and bindDetail raises it to 2
     * because the detail response already carries the first page. appendBooks then adds one for
     * each page it appends, and reload puts it back to 1.
     */
    protected int pageIndex = 1;
    /**
     * Cleared when a page comes back empty or when loadedCount reaches totalBookCount, after which
     * load-more requests stop and the replenish footer is shown.
     */
    protected boolean hasMore = true;//书籍分页
    /**
     * Running sum of books from the detail response and every appended page. For example, with
     * totalBookCount 45, a first page of 20 and a second of 20 give 40, which keeps hasMore true;
     * a third page of 5 gives 45 and ends paging.
     */
    protected int loadedCount = 0;   //已加载数量
    /**
     * Read from the "total" field of addition_books in parseDetail and carried through saved
     * instance state.
     */
    protected int totalAddBooks;//书单详情里总共补充的书籍数

    private TitleBarLayout titleBar;
    private PlayTrendsView trendsView;
    protected BeanDetail detail;
    private ViewHeadDetail headDetailView;
    private ViewReplenishContainer replenishContainer;
    private CircleImageView avatarView;

    protected String bookListId;
    protected BookListRequest bookListApi;

    /**
     * Set by applyCover once one cover has been blurred into the background. resetBlur clears it
     * before each reload so the new first cover can rebuild the background.
     */
    private boolean blurApplied = false;
    /**
     * Starts at 130dp and is replaced in initViews by the header image's maxHeight minus 50dp.
     */
    private int collapsedHeight = Util.dipToPixel(APP.getAppContext(), 130);
    /**
     * onCreate sets this to false before onCreateView reads it, so the window background branch
     * there is skipped in the shown flow.
     */
    private boolean shouldSetBackground = true;
    /**
     * Guards load-more so that only one page request runs at a time. It is set before the request
     * and cleared on the UI thread when the request ends.
     */
    protected boolean isLoading;

    private LinearLayout menuLayout;
    private BookShelfMenuView menuView;
    private float density;
    private TextView introduceHideTv;
    private LinearLayout editContainer;
    private Button editButton;
    private LinearLayout editAddBookLayout;
    protected int totalBookCount;//书单总共书籍数
    /**
     * Static, so it is shared by every instance. Requests 4359 and 4354 set it in
     * onActivityResult, and onCreate clears it.
     */
    public static boolean needsRefresh;//是否需要刷新书单详情
    private View rootView;

    // 详情接口返回的原始 JSON
    String detailJson;
    /**
     * True only while onCreateView runs with saved state. It makes loadBookListDetail bind the
     * restored detail instead of calling the network, and it makes checkNetAndLoad skip the
     * no-network check.
     */
    private boolean isRestoring;
    /**
     * Divider set on listView by bindDetail when the list has books; the empty case sets the
     * divider to null instead.
     */
    private Drawable dividerDrawable;
    private int dividerHeight;


    /**
     * Clears isLoading on the UI thread so the next load-more call can go out. If the fragment has
     * no activity, it returns at once and isLoading keeps its value.
     */
    private void resetLoading() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
            }
        });

    }

    /**
     * Fills the supplementary-book footer once paging is over. With supplementary books present,
     * it builds a fresh adapter, stops load-more with setLoadEnd(true) and attaches the footer.
     * Without them, the edit screen shows the footer with its empty view, and other hosts only
     * show the no-more state.
     */
    protected void updateReplenish() {
        if (detail == null) {
            return;
        }
        if (detail.mReplenishBookList != null && detail.mReplenishBookList.size() > 0) {
            replenishAdapter = new ReplenishBookAdapter(getActivity(), detail.mReplenishBookList, bookListId, detail.mBeanUpdate.mName, detail.mBeanUpdate.mCanAdd);
            replenishList.setAdapter(replenishAdapter);
            replenishAdapter.notifyDataSetChanged();
            int totalReplaceCount = detail.mBeanUpdate.mTotalRepNum;
            // Drops the entry from an earlier run, so that repeated calls after reload or a late
            // page don't stack several load-more rows.
            if (addBookEntry != null) {
                replenishList.removeView(addBookEntry);
            }
            // The entry is added only when more than three supplementary books exist, so a total
            // of 5 adds it and a total of 3 does not.
            if (totalReplaceCount > 3) {
                addBookEntry = addLoadMoreFooter(replenishList, totalReplaceCount);
            }
            listView.hideLoadMore();
            replenishEmptyView.setVisibility(View.GONE);
            // Removing before adding keeps a single copy of the footer when this method runs more
            // than once.
            listView.removeFooterView(replenishView);
            listView.addFooterView(replenishView);
            listView.setLoadEnd(true);
        } else {//空补充行重置状态
            if (getActivity() instanceof ActivityDetailEdit) {//编辑页面
                listView.hideLoadMore();
                replenishEmptyView.setVisibility(View.VISIBLE);
                listView.removeFooterView(replenishView);
                listView.addFooterView(replenishView);
            } else {
                listView.showNoMore();
            }
        }
    }

    /**
     * Inflates a 45dp row whose text is the load-more string formatted with totalCount and appends
     * it to the given group. Its clicks go through clickListener to handleClick, which opens the
     * replenish screen when the view equals addBookEntry. The cast on return needs the layout's
     * root to be a RelativeLayout.
     */
    protected RelativeLayout addLoadMoreFooter(ViewGroup listView, int totalCount) {
        View loadMoreView = View.inflate(IreaderApplication.getInstance(), R.layout.booklist_detail_item_load_more, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(getActivity(), 45));
        TextView countTv = (TextView) loadMoreView.findViewById(R.id.click_load_more_tv);
        countTv.setText(IMenu.file2ShelfHTML(APP.getString(R.string.booklist_detail_load_more), totalCount));
        listView.addView(loadMoreView, lp);
        loadMoreView.setOnClickListener(clickListener);
        return (RelativeLayout) loadMoreView;
    }

    /**
     * Adds the list to favourites when mFavAble is "true" and removes it otherwise, ignoring taps
     * that come within 800 ms of each other. A list whose status is "check" only gets a prompt.
     */
    private void toggleCollect() {
        if (detail == null || BookDetailOpener.shouldBlock() || Util.doubleClickFilter(800)) {
            return;
        }
        if (detail != null) {
            if ("check".equalsIgnoreCase(detail.mStatus)) {
                APP.showToast(R.string.booklist_detail_collect_prompt);
                return;
            }
        }
        if ("true".equalsIgnoreCase(detail.mFavAble)) {//未收藏>>收藏
            new BookListRequest().addFavorite(bookListId, new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int id, Object data) {
                    // Only event id 5 with non-null data is parsed here; other ids are ignored.
                    // View updates are posted to the UI thread because they touch widgets.
                    if (id == 5 && data != null) {
                        try {
                            JSONObject json = new JSONObject((String) data);
                            int errorCode = json.getInt("code");
                            if (errorCode == 0) {//添加
                                // The local count and flag are changed only after the server
                                // returns code 0, so a failed request leaves the header as it was.
                                // ActivityMyBookList.sNeedRefresh is raised so that screen
                                // refreshes too.
                                detail.mFavNum += 1;
                                detail.mFavAble = "false";
                                ActivityMyBookList.sNeedRefresh = true;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        collectCountTv.setText(APP.getString(R.string.booklist_detail_collect) + " " + detail.mFavNum);
                                        setTopDrawable(collectCountTv, R.drawable.booklist_collect_press);
                                        APP.showToast(R.string.booklist_detail_add_collect_sucess);
                                    }
                                });
                            } else {
                                // Codes 31201 and 31202 are dropped silently, and any other
                                // non-zero code shows the server's msg as a toast.
                                if (errorCode == 31201 || errorCode == 31202) {
                                    // 这两种错误不提示
                                } else {
                                    APP.showToast(json.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // 取消收藏 收藏数-1
            new BookListRequest().removeFavorite(bookListId, new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int id, Object data) {
                    if (id == 5 && data != null) {
                        try {
                            JSONObject json = new JSONObject((String) data);
                            int errorCode = json.getInt("code");
                            if (errorCode == 0) {//已取消收藏
                                // Mirrors the add branch: code 0 lowers the count by one, sets
                                // mFavAble back to "true" and swaps the icon to the normal
                                // drawable.
                                detail.mFavNum -= 1;
                                detail.mFavAble = "true";
                                ActivityMyBookList.sNeedRefresh = true;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        collectCountTv.setText(APP.getString(R.string.booklist_detail_collect) + " " + detail.mFavNum);
                                        setTopDrawable(collectCountTv, R.drawable.booklist_collect_normal);
                                        APP.showToast(R.string.booklist_detail_cancle_collect_sucess);
                                    }
                                });
                            } else {
                                if (errorCode == 31201 || errorCode == 31202) {
                                    // 这两种错误不提示
                                } else {
                                    APP.showToast(json.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Logs the share event first, so it is recorded even when a later check stops the share. A
     * list in "check" status or one that is not "public" gets a toast, and a list without books
     * cannot be shared. Otherwise the first book's cover becomes the share image.
     */
    protected void shareBookList() {
        // 埋点 书单详情-分享
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", bookListId);
        params.put("pos", "bklist");
        BEvent.event("share", params);

        if (BookDetailOpener.shouldBlock()) {
            return;
        }
        if (detail != null) {
            if ("check".equalsIgnoreCase(detail.mStatus)) {
                APP.showToast(R.string.booklist_detail_share_prompt);
                return;
            }
        }
        if (detail != null) {//从接口取 是否公开分享
            if (!"public".equalsIgnoreCase(detail.mBeanUpdate.mIsPublic)) {
                APP.showToast(R.string.booklist_share_not_support);
                return;
            }
        }
        if (detail != null && detail.mDetailBookList != null && detail.mDetailBookList.size() > 0) {
            BeanDetailBook oneBook = (com.torbedor.iReader.online.ui.booklist.detail.BeanDetailBook) detail.mDetailBookList.get(0);
            if (oneBook != null) {
                String url = URL.URL_BOOKLIST_SHARE;

                // For list id "123" the link becomes URL_BOOKLIST_SHARE + "123&id=123&act=share",
                // and appendURLParam then adds its parameters.
                String detailUrl = url + detail.mBeanUpdate.mId + "&id=" + detail.mBeanUpdate.mId
                        + "&act=share";
                JSONObject obj = BookDetailOpener.buildShareJson(detail.mBeanUpdate.mName,//title
                        detail.mBeanUpdate.mDescription, URL.appendURLParam(detailUrl), oneBook.mBookCoverUrl);
                Share.getInstance().shareWeb(getActivity(), obj, new ShareCallback());
            } else {
                APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
            }
        } else if (detail != null && (detail.mDetailBookList == null || detail.mDetailBookList.size() == 0)) {
            APP.showToast(APP.getString(R.string.booklist_detail_can_not_share));
        }
    }

    /**
     * Likes the list when mLikeAble is "true". There is no unlike branch, so once the server
     * accepts a like the button does nothing more.
     */
    private void toggleLike() {
        if (detail == null || BookDetailOpener.shouldBlock()) {
            return;
        }
        if ("true".equalsIgnoreCase(detail.mLikeAble)) {
            new BookListRequest().like(bookListId, new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int id, Object data) {
                    if (id == 5 && data != null) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject((String) data);
                            int errorCode = json.getInt("code");
                            // A successful like sets mLikeAble to "false", raises mLikeNum and
                            // swaps the pressed icon. Any non-zero code shows the server's msg.
                            if (errorCode == 0) {//点赞成功
                                detail.mLikeAble = "false";//只能赞一次
                                detail.mLikeNum += 1;
                                ActivityMyBookList.sNeedRefresh = true;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setTopDrawable(likeCountTv, R.drawable.booklist_like_press);
                                        likeCountTv.setText(APP.getString(R.string.booklist_detail_dolike) + " " + detail.mLikeNum);
                                    }
                                });
                            } else {
                                APP.showToast(json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    /**
     * 加载头部的封面图片
     *
     * @param bookIndex 封面位置
     */
    private void loadBookCover(final int bookIndex/*0, 1, 2, 3*/) {
        if (detail != null && detail.mDetailBookList != null && bookIndex < detail.mDetailBookList.size()) {
            BeanDetailBook bookBean = (com.torbedor.iReader.online.ui.booklist.detail.BeanDetailBook) detail.mDetailBookList.get(bookIndex);
            final String coverImgFilePath = FileDownloadConfig.getDownloadFullIconPathHashCode(bookBean.mBookCoverUrl);
            headDetailView.setCoverKey(bookIndex, coverImgFilePath);
            Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(coverImgFilePath);
            // 缓存不可用时从网络加载
            if (BitmapUtil.isInvalid(bitmap)) {
                VolleyLoader.getInstance().get(bookBean.mBookCoverUrl, coverImgFilePath, new ImageListener() {

                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }

                    @Override
                    public void onResponse(ImageContainer container, boolean isImmediate) {
                        // A response is applied only if its cache key still matches the slot's
                        // key, so an answer that arrives after a reload has put a different book
                        // in that slot is dropped.
                        if (!BitmapUtil.isInvalid(container.mBitmap) && container.mCacheKey.equals(headDetailView.getCoverKey(bookIndex))) {
                            applyCover(bookIndex, container.mBitmap, container.mCacheKey);
                        }
                    }
                });
            } else {
                applyCover(bookIndex, bitmap, coverImgFilePath);
            }
        }
    }

    /**
     * 应用封面图到视图
     *
     * @param bookIndex 封面位置
     * @param bitmap 封面图
     * @param coverImgFilePath 封面缓存路径
     */
    private void applyCover(int bookIndex, Bitmap bitmap, String coverImgFilePath) {
        headDetailView.setCoverDrawable(bookIndex, new BitmapDrawable(bitmap));
        headDetailView.invalidate();
        // 只用第一张成功模糊的封面作背景
        if (!blurApplied) {
            // The blur reads from the cover's cache path with radius 13. Any Throwable is caught,
            // and blurApplied stays false on failure so the next cover to arrive tries again.
            try {
                Bitmap blurbitmap = ImageBlur.doBlurJniBitMapPath(getActivity(), coverImgFilePath, 13);
                if (blurbitmap != null) {
                    headDetailView.setCoverDrawable(4, new BitmapDrawable(blurbitmap));
                    blurApplied = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a view that is currently VISIBLE is changed: hideLayout true gives GONE, which frees
     * its space, and false gives INVISIBLE, which keeps it.
     */
    final void hideView(View view, boolean hideLayout) {
        if (view == null) return;

        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(hideLayout ? View.GONE : View.INVISIBLE);
        }
    }

    /**
     * The owner test is a case-insensitive match of the list's mUserName against the signed-in
     * account's user name; a null mUserName means not the owner.
     */
    private boolean isOwner() {
        if (detail != null && detail.mUserName != null) {
            if (detail.mUserName.equalsIgnoreCase(Account.getInstance().getUserName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 测量字符串宽度 px
     *
     * @param tv 文本控件
     * @return 文本宽度
     */
    public static float measureTextWidth(TextView tv) {
        Paint paint = new Paint();
        paint.setTextSize(tv.getTextSize());
        return paint.measureText(tv.getText().toString());
    }

    /**
     * @param bookListId bookList's id :整型数字的字符串
     */
    @Deprecated
    public static BookListDetailFragment newInstance(String bookListId) {
        BookListDetailFragment fragment = new BookListDetailFragment();
        fragment.setPresenter(new BookListDetailPresenter(fragment));
        Bundle bundle = new Bundle();
        bundle.putString("bookListId", bookListId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * detail is replaced with an empty BeanDetail before parsing. If msg is not "OK", it stays
     * that empty bean; if the parser returns null, detail becomes null. The main books are parsed
     * before addition_books, so a missing or broken supplementary block still leaves them in
     * place.
     */
    private void parseDetail(String json) {
        detail = new BeanDetail();

        try {
            JSONObject jsonObject = new JSONObject(json);
            String msgResult = jsonObject.getString("msg");
            if ("OK".equalsIgnoreCase(msgResult)) {
                JSONObject body = jsonObject.getJSONObject("body");

                detail = BooklistJsonParser.parseBooklistDetail(body);
                if (detail == null) {
                    return;
                }
                // parseDetail is the only place in this fragment that sets totalBookCount apart
                // from state restore and reload; onBooksLoaded compares loadedCount against it.
                totalBookCount = detail.mBeanUpdate.mTotalBookCount;// 书基本情况

                //数组; -- 正篇
                JSONArray bookArray = body.getJSONArray("books");
                detail.mDetailBookList = BooklistJsonParser.parseDetailBooks(bookArray);

                //补充 加载更多
                JSONObject jsonObj = body.getJSONObject("addition_books");
                // mTotalRepNum uses optInt, which yields 0 when "total" is absent, while
                // totalAddBooks uses getInt, which throws in that case; the JSONException is
                // caught below.
                detail.mBeanUpdate.mTotalRepNum = jsonObj.optInt("total");//补充总数
                JSONArray replenishArray = jsonObj.getJSONArray("addition_books");
                totalAddBooks = jsonObj.getInt("total");//补充总数
                detail.mReplenishBookList = BooklistJsonParser.parseReplenishBookList(replenishArray);
                //end 补充
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 书单主人显示编辑入口，其他人显示补充入口
     */
    private void showEditEntry() {
        if (detail == null || TextUtils.isEmpty(detail.mUserName) || !isOwner()) {//非主人显示补充入口
            replenishContainer.setVisibility(View.VISIBLE);
        } else {
            editContainer = (LinearLayout) rootView.findViewById(R.id.detail_edit_container);
            editButton = (Button) rootView.findViewById(R.id.booklist_edit_bt);
            editAddBookLayout = (LinearLayout) rootView.findViewById(R.id.detail_edit_add_book);
            editContainer.setVisibility(View.VISIBLE);
            replenishContainer.setVisibility(View.GONE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // The edit screen opens only when the list name is non-empty, and it receives
                    // the list id and that name.
                    if (detail != null && !TextUtils.isEmpty(detail.mBeanUpdate.mName)) {
                        //埋点 编辑按钮
                        ArrayMap<String, String> para = new ArrayMap<>();
                        para.put("bklist", bookListId);
                        BEvent.event("bklist_edit", para);

                        BookListEntrance.openEdit(getActivity(),
                                bookListId, detail.mBeanUpdate.mName);//书单ID, 书单名
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            editAddBookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // 进入添加书籍页
                    startAddBook(3, 4359);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    private void resetBlur() {
        blurApplied = false;
    }

    /**
     * Sets VISIBLE only when the view is not already visible; a null view is ignored.
     */
    private void showView(View view) {
        if (view == null) return;

        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }


    }

    BallProgressBar loadingBar;

    // 解析并展示详情数据
    final void loadDetail(boolean loadFromNet) {
        if (!isRestoring) {
            if (!loadFromNet) {
                hideView(loadingBar, true);
            }
            if (!StringUtil.isEmpty(detailJson)) {
                parseDetail(detailJson);
            } else
                return;
        }
        bindDetail();
    }

    /**
     * onAnimation runs a deferred loadDetail with pendingFromNet when an animation ends and this
     * flag is set, then clears both fields.
     */
    boolean hasPendingLoad = false;
    boolean pendingFromNet = false;


    /**
     * Must run before bindClickListeners, which reads many of the views found here. The replenish
     * footer is inflated but not attached, and the header is added to listView before bindDetail
     * sets any adapter.
     */
    protected void initViews() {
        listView = (ViewLoadMore) rootView.findViewById(R.id.listView_lv);

        replenishView = View.inflate(IreaderApplication.getInstance(), R.layout.booklist_detail_replenish_part, null);
        replenishCountTv = (TextView) replenishView.findViewById(R.id.common_right_content_tv);
        replenishTitleLayout = (LinearLayout) replenishView.findViewById(R.id.replenish_title_ll);
        replenishList = (ListLayoutView) replenishView.findViewById(R.id.booklist_replenish_book_lv);
        replenishTitleTv = (TextView) replenishView.findViewById(R.id.common_left_title_tv);
        hotTv = (TextView) replenishView.findViewById(R.id.hot_tv);
        replenishDivider = replenishView.findViewById(R.id.divide_line);
        replenishEmptyView = (ViewCenterDrawableTV) replenishView.findViewById(R.id.replenish_default_tv);

        replenishTitleTv.setText(APP.getString(R.string.booklist_detail_repenish));
        noNetView = rootView.findViewById(R.id.booklist_channel_no_net);

        // On the edit screen the replenish title loses its padding and shows its divider.
        if (getActivity() instanceof ActivityDetailEdit) {
            replenishTitleLayout.setPadding(0, 0, 0, 0);
            replenishDivider.setVisibility(View.VISIBLE);
        }
        if (getActivity() instanceof ActivityOnline) {
            hotTv.setVisibility(View.VISIBLE);
        }

        headView = View.inflate(IreaderApplication.getInstance(), R.layout.booklist_detail_head, null);

        shareCountTv = (TextView) headView.findViewById(R.id.booklist_share_num_tv);
        collectCountTv = (TextView) headView.findViewById(R.id.booklist_collect_num_tv);
        commentCountTv = (TextView) headView.findViewById(R.id.booklist_comment_num_tv);
        likeCountTv = (TextView) headView.findViewById(R.id.booklist_like_num_tv);
        tagTv = (TextView) headView.findViewById(R.id.booklist_tag_tv);
        userNameTv = (TextView) headView.findViewById(R.id.booklist_username_tv);
        userLevelTv = (TextView) headView.findViewById(R.id.booklist_user_level_tv);
        introduceTv = (TextView) headView.findViewById(R.id.booklist_intruduce_tv);
        introduceDeployTv = (TextView) headView.findViewById(R.id.booklist_intruduce_deploy);
        askTv = (TextView) headView.findViewById(R.id.ask_booklist_tv);
        headDivider = headView.findViewById(R.id.self_default_divide_h_line);
        avatarView = (CircleImageView) headView.findViewById(R.id.avatar_iv);
        menuView = (BookShelfMenuView) headView.findViewById(R.id.intuduce_iv);
        menuView.setData(Util.dipToPixel(getActivity(), 75), Util.dipToPixel(getActivity(), 10),
                VolleyLoader.getInstance().get(getActivity(), R.drawable.booklist_intuduce_iv));
        menuLayout = (LinearLayout) headView.findViewById(R.id.head_intruduce_ll);
        headDetailView = (ViewHeadDetail) headView.findViewById(R.id.head_view_iv);//封面图 背景图
        introduceHideTv = (TextView) headView.findViewById(R.id.booklist_intrudcue_hide_tv);
        headEmptyView = (ViewCenterDrawableTV) headView.findViewById(R.id.replenish_default_tv);

        listView.addHeaderView(headView);

        introduceLayout = headView.findViewById(R.id.booklist_intruduce_ll);

        // For example, a maxHeight of 600 px with 50dp at density 2 (100 px) gives a
        // collapsedHeight of 500 px.
        collapsedHeight = (int) (headDetailView.maxHeight - Util.dipToPixel(getActivity(), 50));
        titleBar = (TitleBarLayout) rootView.findViewById(R.id.detail_title_bar);
        emptyTv = (TextView) rootView.findViewById(R.id.tv_empty);
        titleBar.getToolbar().setNavigationIcon(R.drawable.titlebar_navi_back_icon);
        titleBar.getToolbar().setTitleTextColor(Color.BLACK);
        titleBar.getToolbar().tintIcons(Color.BLACK);
        titleBar.getToolbar().setStatusBarEnabled(getIsImmersive());

        titleBar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        titleBar.setFadeEnabled(true);
        titleBar.getToolbar().setStatusBarEnabled(getIsImmersive());
        trendsView = new PlayTrendsView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        trendsView.setLayoutParams(params);
        trendsView.setDefaultPadding();
        trendsView.setApplyTheme(false);
        titleBar.getToolbar().addEndView(trendsView);
        // The trends view is hidden here, and onDestroy resets it.
        AudioPlayEntryUtils.hideTrendsView(trendsView);
        replenishContainer = (ViewReplenishContainer) rootView.findViewById(R.id.replenish_container_ll);
        replenishContainer.setFragment(this);
        replenishContainer.setVisibility(View.GONE);


        loadingBar = (BallProgressBar) rootView.findViewById(R.id.loading_progressBar);

        statusBarView = rootView.findViewById(R.id.status);
        statusBarView.setBackgroundColor(StatusBarUtil.getStatusBarColor());

        //设置状态栏背景颜色

        View headContianer = headView.findViewById(R.id.head_fl);//半透明位移
        int statusBarHeight = 0;
        // In immersive mode the header image grows by the status bar height. For example, a 300 px
        // image with a 72 px bar becomes 372 px, so the covers sit below the bar, and the status
        // view is sized to match.
        if (isTranslucentStatus()) {//沉浸式时加上状态栏高度
            statusBarHeight = Util.getStatusBarHeight();
            ViewHeadDetail imageView =
                    ((ViewHeadDetail) headContianer.findViewById(R.id.head_view_iv));
            ViewGroup.LayoutParams headerImageParams = imageView.getLayoutParams();
            headerImageParams.height += statusBarHeight;
            imageView.setStatusBarHeight(statusBarHeight);
            statusBarView.setVisibility(View.VISIBLE);
            statusBarView.getLayoutParams().height = statusBarHeight;
        } else {
            statusBarView.setVisibility(View.GONE);
        }

        // The list fades the toolbar and title as it scrolls, using the header container as
        // reference, and reports scroll changes back through ScrollFadeListener.
        listView.bindToolbar(titleBar.getToolbar(), titleBar.getTitleView());
        listView.setHeaderView(headContianer);
        listView.setScrollOffset(statusBarHeight > 0 ? 0 : statusBarHeight);
        listView.setScrollListener(this);
    }

    private View statusBarView;

    public BeanDetail getDetail() {
        return detail;
    }

    protected TextView collectCountTv;
    protected TextView commentCountTv;
    protected TextView likeCountTv;
    protected TextView shareCountTv;

    protected TextView tagTv;
    protected TextView userNameTv;
    protected TextView userLevelTv;
    protected TextView extraTv;
    protected TextView introduceTv;
    protected TextView extraCountTv;
    protected TextView askTv;
    protected RelativeLayout addBookEntry;
    protected TextView emptyTv;
    private View headDivider;

    protected BookListDetailAdapter bookAdapter;
    // 书籍分页加载
    protected ViewLoadMore.LoadMoreListener loadMoreListener = new ViewLoadMore.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!hasMore) {
                return;
            }
            if (isLoading) {
                return;
            }
            isLoading = true;
            bookListApi.requestBookListPage(bookListId, pageIndex, getFilterParam(), new OnHttpsEventListener() {

                @Override
                public void onHttpEvent(int id, final Object data) {
                    if (id != 0) {
                        if (id != 5) {
                            return;
                        }
                        if (data == null)
                            resetLoading();

                        else {
                            String responseText = (String) data;
                            JSONObject json = null;
                            JSONArray bookArray = null;
                            try {
                                json = new JSONObject(responseText);
                                bookArray = new JSONArray();
                                String msg = json.getString("msg");
                                if ("OK".equalsIgnoreCase(msg)) {
                                    bookArray = json.getJSONArray("body");
                                    if (bookArray != null) {
                                        if (bookArray.length() == 0) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hasMore = false;
                                                    updateReplenish();
                                                    isLoading = false;
                                                }
                                            });
                                        } else {
                                            // appendBooks posts through getHandler() while
                                            // onBooksLoaded runs through runOnUiThread, so both
                                            // reach the main thread.
                                            final ArrayList detailBooks = BooklistJsonParser.parseDetailBooks(bookArray);
                                            if (detailBooks != null && detailBooks.size() > 0) {
                                                appendBooks(detailBooks);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        onBooksLoaded(detailBooks.size());
                                                        isLoading = false;
                                                    }
                                                });
                                            } else {//eg bookArray[0]={}
                                                resetLoading();
                                            }
                                        }
                                    } else {
                                        resetLoading();
                                    }
                                } else {
                                    resetLoading();
                                }
                            } catch (Exception e) {
                                resetLoading();
                            }
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.showLoadError();
                                isLoading = false;
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Once hasMore is false, further counts are ignored, so updateReplenish runs at most once per
     * paging cycle. For example, with a total of 20 and a first page of 20, loadedCount reaches
     * 20, paging ends here and the footer appears without any load-more call.
     */
    protected void onBooksLoaded(int count) {
        if (!hasMore) {
            return;
        }
        loadedCount += count;
        if (loadedCount < totalBookCount) {
            hasMore = true;
        } else {
            hasMore = false;
            updateReplenish();
        }
    }

    /**
     * The limit uses the list's total from mBeanUpdate rather than loadedCount, so unloaded pages
     * count too. detail must be non-null here, since it is dereferenced without a check.
     */
    protected boolean checkBookLimit() {
        if (detail.mDetailBookList != null && detail.mBeanUpdate.getTotalBookCount() >= MAX_BOOKS_PER_LIST) {
            APP.showToast(R.string.booklist_most_add_book_numbers);
            return true;
        }
        return false;
    }

    /**
     * A net type of -1 is treated as no network and shows noNetView instead of loading. A restore
     * skips this check, so saved content is shown even offline.
     */
    protected void checkNetAndLoad() {
        if (!isRestoring && DeviceInfor.getNetType(getActivity()) == -1) {
            showView(noNetView);
            hideView(loadingBar, false);
            return;
        }
        loadBookListDetail(false);
    }

    // 追加分页加载的书籍
    protected void appendBooks(final ArrayList books) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (bookAdapter == null) {
                    return;
                }
                bookAdapter.addData(books);
                bookAdapter.notifyDataSetChanged();
                pageIndex++;
            }
        });
    }

    /**
     * A bookListId that fails to parse as an integer is sent as 0. The list's name and current
     * total go along with it, and the slide transition is applied to APP.getCurrActivity().
     */
    protected void startAddBook(int fromSource, int requestCode) {
        if (BookDetailOpener.shouldBlock()) {
            return;
        }
        if (checkBookLimit()) return;
        Intent intent = new Intent(getActivity(), ActivityBookListAddBook.class);
        int id = 0;
        try {
            id = Integer.parseInt(bookListId);
        } catch (Exception e) {
        }
        intent.putExtra("BOOK_LIST_ID", id);
        intent.putExtra("FROM_SOURCE", fromSource);
        intent.putExtra("BOOK_LIST_NAME", detail.mBeanUpdate.mName);
        intent.putExtra("BOOK_LIST_BOOK_COUNT", detail.mBeanUpdate.getTotalBookCount());//书单的书籍数量
        startActivityForResult(intent, requestCode);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Every click listener in this fragment ends here, and the view is matched by identity. The
     * menu tag cycles null to "true" (expand), "true" to "false" (collapse) and "false" back to
     * "true".
     */
    protected void handleClick(View v) {
        if (v == collectCountTv) {
            toggleCollect();
        } else if (v == shareCountTv) {
            shareBookList();
        } else if (v == commentCountTv) {
            if (detail == null || TextUtils.isEmpty(bookListId) || TextUtils.isEmpty(detail.mBeanUpdate.mName))
                return;
            CommentEntrance.openComment(getActivity(), bookListId, detail.mBeanUpdate.mName, detail.mBeanUpdate.mCanAdd);
        } else if (v == likeCountTv) {
            toggleLike();
        } else if (v == addBookEntry) {
            if (detail == null || TextUtils.isEmpty(bookListId) || TextUtils.isEmpty(detail.mBeanUpdate.mName))
                return;
            BookListEntrance.openReplenish(APP.getCurrActivity(), detail.mBeanUpdate.mTotalRepNum, bookListId,
                    detail.mBeanUpdate.mName, detail.mBeanUpdate.mCanAdd);
        } else if (v == noNetView) {
            if (DeviceInfor.getNetType(getActivity()) == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            } else {
                loadBookListDetail(false);
            }
        } else if (v == headDetailView) {
            Object tag = menuView.getTag();
            if (tag == null) {
                //埋点 书单详情展开
                ArrayMap<String, String> param = new ArrayMap<>();
                param.put("tg", "1");
                BEvent.event("bklistDetail_click", param);

                // The first tap always expands the menu, because a view without a tag has never
                // been opened.
                menuView.setTag("true");
                menuLayout.setVisibility(View.VISIBLE);
                menuView.startAnim();
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_bookshelf_menu_enter);
                OvershootInterpolator interpolator = new OvershootInterpolator(1.5f);
                anim.setInterpolator(interpolator);
                anim.setDuration(250);
                menuLayout.startAnimation(anim);
            } else {
                if ("true".equalsIgnoreCase((String) tag)) {
                    //埋点 书单详情收起
                    ArrayMap<String, String> param = new ArrayMap<>();
                    param.put("tg", "0");
                    BEvent.event("bklistDetail_click", param);

                    // Collapsing the menu also folds the introduction and resets its tag, so the
                    // next introduction tap expands it again.
                    menuView.setTag("false");
                    menuView.endAnim();
                    introduceDeployTv.setText(APP.getString(R.string.booklist_detail_deploy));
                    introduceLayout.setTag("false");
                    introduceHideTv.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.options_panel_exit);
                    OvershootInterpolator interpolator = new OvershootInterpolator(1.5f);
                    anim.setInterpolator(interpolator);
                    anim.setDuration(250);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The layout is hidden only after the exit animation ends, and the
                            // change is posted through the handler, so the animation can finish
                            // playing before the view disappears.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    menuLayout.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    menuLayout.startAnimation(anim);
                } else {
                    //埋点 书单详情展开
                    ArrayMap<String, String> param = new ArrayMap<>();
                    param.put("tg", "1");
                    BEvent.event("bklistDetail_click", param);
                    menuView.setTag("true");
                    menuLayout.setVisibility(View.VISIBLE);
                    menuView.startAnim();
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_bookshelf_menu_enter);
                    OvershootInterpolator interpolator = new OvershootInterpolator(1.5f);
                    anim.setInterpolator(interpolator);
                    anim.setDuration(250);
                    menuLayout.startAnimation(anim);
                }
            }
        } else if (v == introduceLayout) {
            // Introduction tag cycle: null or "false" expands and copies the current description
            // into introduceHideTv, while "true" collapses. detail must be non-null when this
            // listener fires.
            Object tag = introduceLayout.getTag();
            if (tag == null) {
                introduceDeployTv.setText(APP.getString(R.string.booklist_detail_up));
                introduceLayout.setTag("true");
                introduceHideTv.setVisibility(View.VISIBLE);
                introduceHideTv.setText(detail.mBeanUpdate.mDescription);
            } else {
                if ("true".equalsIgnoreCase((String) tag)) {
                    introduceDeployTv.setText(APP.getString(R.string.booklist_detail_deploy));
                    introduceLayout.setTag("false");
                    introduceHideTv.setVisibility(View.GONE);
                } else {
                    introduceDeployTv.setText(APP.getString(R.string.booklist_detail_up));
                    introduceLayout.setTag("true");
                    introduceHideTv.setVisibility(View.VISIBLE);
                    introduceHideTv.setText(detail.mBeanUpdate.mDescription);
                }
            }
        }
    }

    /**
     * setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
     * intrinsic size first; the left, right and bottom drawables are cleared.
     */
    protected void setTopDrawable(TextView textView, int resId) {
        Drawable topDrawable = getResources().getDrawable(resId);
        topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, topDrawable, null, null);
    }

    /**
     * Every reload here needs a network, and resetBlur runs first so the background is rebuilt
     * from the new first cover.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the book picked for the input bar, which only forwards the data.
        // 28672 ends the add-book flow, which reloads afterwards. 4355 returns a new comment
        // count, and the remaining codes reload when a network is available.
        switch (requestCode) {
            case 1:
                replenishContainer.onAddBookResult(data);
                break;
            case 28672:
                replenishContainer.onReplenishFinished(resultCode == Activity.RESULT_OK);
                if (DeviceInfor.getNetType(getActivity()) != -1) {
                    resetBlur();
                    reload();
                }
                break;
            case 4355:
                // The new comment count comes from the "commentCount" extra, keeping the old count
                // when the extra is missing. ActivityOnline shows it with its label, while
                // ActivityDetailEdit shows the bare number.
                if (data != null && detail != null) {
                    detail.mCommentNum = data.getIntExtra("commentCount", detail.mCommentNum);
                    //修改评论条数
                    if (getActivity() instanceof ActivityOnline) {
                        if (commentCountTv != null) {
                            commentCountTv.setText(APP.getString(R.string.booklist_detail_comment_reduce) + " " + detail.mCommentNum);
                        }
                    } else if (getActivity() instanceof ActivityDetailEdit) {
                        if (commentCountTv != null) {
                            commentCountTv.setText("" + detail.mCommentNum);
                        }
                    }
                }
                if (DeviceInfor.getNetType(getActivity()) != -1) {
                    resetBlur();
                    reload();
                }
                break;
            case 4359:
                needsRefresh = true;
                if (DeviceInfor.getNetType(getActivity()) != -1) {
                    resetBlur();
                    reload();
                }
                break;
            // default sits before cases 4354 and 4361 in the source, but a Java switch selects by
            // value, so those codes still reach their own branches.
            default:
                if (DeviceInfor.getNetType(getActivity()) != -1) {
                    resetBlur();
                    reload();
                }
                break;
            case 4354:
                needsRefresh = true;
                if (DeviceInfor.getNetType(getActivity()) != -1) {
                    resetBlur();
                    reload();
                }
                break;
            case 4361:
                // The returned share setting is written to mIsPublic before the reload, so
                // shareBookList sees it even if the reload fails.
                if (detail != null && data != null) {
                    detail.mBeanUpdate.mIsPublic = data.getStringExtra(CAN_SHARE_KEY);
                }
                if (DeviceInfor.getNetType(getActivity()) != -1) {
                    resetBlur();
                    reload();
                }
                break;
        }
    }

    @Override
    public boolean isTranslucentStatus() {
        return getIsImmersive();
    }

    /**
     * System windows are fitted only when the status bar is not translucent, the inverse of
     * isTranslucentStatus.
     */
    @Override
    public boolean needsetFitsSystemWindows() {
        return !isTranslucentStatus();
    }

    @Override
    public void onAnimation(boolean isAnimationOn) {
        // Nothing runs when an animation starts. When it ends, a load deferred through
        // hasPendingLoad is carried out.
        if (isAnimationOn) {
        } else {
            if (hasPendingLoad) {
                loadDetail(pendingFromNet);
                hasPendingLoad = false;
                pendingFromNet = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pending-load and restore flags are cleared before super.onCreate, and needsRefresh
        // is cleared after it.
        hasPendingLoad = false;
        pendingFromNet = false;
        isRestoring = false;
        super.onCreate(savedInstanceState);
        needsRefresh = false;

        Bundle arguments = getArguments();
        // With no arguments, the host activity is asked to finish and the rest of setup is
        // skipped, so bookListId stays null.
        if (arguments == null) {
            getActivity().finish();
            return;
        }
        // If the arguments bundle is null, finish() is requested and the rest of the setup is
        // skipped.
        bookListId = arguments.getString("bookListId");

        shouldSetBackground = false;

        density = getActivity().getResources().getDisplayMetrics().density;
        dividerDrawable = getActivity().getResources().getDrawable(R.drawable.booklist_edit_default);
        // The 10dp divider height pairs with dividerDrawable for the book rows set up in
        // bindDetail.
        dividerHeight = Util.dipToPixel(getActivity(), 10);

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Steps run in a set order: inflate, restore, initViews, bindClickListeners, then
        // checkNetAndLoad. isRestoring is true only across this call chain, so loadBookListDetail
        // binds the restored detail synchronously and the flag is cleared before returning.
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            if (shouldSetBackground) {
                ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
                // Any failure while recolouring the window background is swallowed, so inflation
                // continues.
                decor.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.color_common_theme_background));
            }
        } catch (Throwable t) {
            // do nothing
        }

        rootView = inflater.inflate(R.layout.booklist_detail, null);
        // The keys read here match those written in onSaveInstanceState; if a key is missing, the
        // current field value is kept.
        if (savedInstanceState != null) {
            isRestoring = true;
            detail = (BeanDetail) savedInstanceState.getSerializable("data");
            totalAddBooks = savedInstanceState.getInt("mTotalAddBooks", totalAddBooks);
            totalBookCount = savedInstanceState.getInt("mTotalCount", totalBookCount);
        }

        initViews();
        bindClickListeners();
        checkNetAndLoad();
        isRestoring = false;

        return rootView;
    }

    @Override
    public void onDestroy() {
        AudioPlayEntryUtils.resetTrendsView(trendsView);
        super.onDestroy();
        // Status bar mode is set back to true as the fragment goes away, whatever the toolbar
        // state was.
        getCoverFragmentManager().setStatusBarMode(true);
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        super.onMultiWindowModeChanged(inMultiWindowMode);
        if (replenishContainer != null) {
            replenishContainer.onMultiWindowChanged(inMultiWindowMode);
        }
    }

    @Override
    public void onNightChanged() {
        listView.onThemeChanged();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (replenishContainer != null) {
            replenishContainer.onPause();
        }
    }

    /**
     * The toolbar's last visibility, kept so that onResume can reapply the matching status bar
     * mode.
     */
    private boolean statusBarVisible = true;

    @Override
    public void onToolbarVisibilityChanged(boolean visibility) {
        statusBarVisible = visibility;
        getCoverFragmentManager().setStatusBarMode(visibility);
    }

    @Override
    public void onResume() {
        super.onResume();
        getCoverFragmentManager().setStatusBarMode(statusBarVisible);
        if (replenishContainer != null) {
            replenishContainer.onResume();
        }
    }


    /**
     * detail is stored with putSerializable, so BeanDetail and its contents must be Serializable.
     * The first visible row's top falls back to 0 when the list has no children.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", detail);
        outState.putInt("mTotalAddBooks", totalAddBooks);
        outState.putInt("mTotalCount", totalBookCount);
        outState.putInt("firstItemPosition", listView.getFirstVisiblePosition());
        outState.putFloat("progress", listView.getProgress());
        outState.putInt("firstItemTop", listView.getChildAt(0) != null ? listView.getChildAt(0).getTop() : 0);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A fresh start has no saved state to put back.
        if (savedInstanceState == null) {
            return;
        }
        final int position = savedInstanceState.getInt("firstItemPosition", 0);
        final int top = savedInstanceState.getInt("firstItemTop", 0);
        final float progress = savedInstanceState.getFloat("progress", 0.0f);
        // On API 21 and above the scroll position is set at once and again after the next layout
        // pass. The header progress is applied after a 100 ms delay.
        if (Build.VERSION.SDK_INT >= 21) {
            listView.setSelectionFromTop(position, top);

            listView.post(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    listView.setSelectionFromTop(position, top);
                }
            });
        }
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.setProgress(progress);
            }
        }, 100);
    }

    /**
     * Resets every paging field before fetching. totalBookCount stays 0 until parseDetail reads it
     * again, and isPull true keeps the loading bar hidden.
     */
    protected void reload() {
        pageIndex = 1;
        hasMore = true;
        loadedCount = 0;
        totalBookCount = 0;
        isLoading = false;
        bindClickListeners();
        loadBookListDetail(true);
    }

    @SuppressLint("SetTextI18n")
    protected void bindDetail() {
        // All view work runs on the UI thread, and a null detail binds nothing. Covers are loaded
        // for up to four books; for four or more, the first four load without calling
        // setCoverCount.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (detail == null) return;

                noNetView.setVisibility(View.GONE);
                showEditEntry();//显示编辑或补充入口

                int numberOfCovers = 0;
                if (detail.mDetailBookList != null) {
                    numberOfCovers = detail.mDetailBookList.size();
                    headDetailView.resetCovers();
                }
                if (numberOfCovers == 0) {

                } else if (numberOfCovers == 1) {
                    loadBookCover(0);
                    headDetailView.setCoverCount(1);
                } else if (numberOfCovers == 2) {
                    loadBookCover(0);
                    loadBookCover(1);
                    headDetailView.setCoverCount(2);
                } else if (numberOfCovers == 3) {
                    loadBookCover(0);
                    loadBookCover(1);
                    loadBookCover(2);
                    headDetailView.setCoverCount(3);
                } else if (numberOfCovers >= 4) {
                    loadBookCover(0);
                    loadBookCover(1);
                    loadBookCover(2);
                    loadBookCover(3);
                }

                // The add entry shows only when mCanAdd is "yes", compared without regard to case.
                if ("yes".equalsIgnoreCase(detail.mBeanUpdate.mCanAdd)) {
                    replenishContainer.setAddEntryVisibility(View.VISIBLE);
                } else {
                    replenishContainer.setAddEntryVisibility(View.GONE);
                }

                replenishContainer.setBookList(bookListId, detail.mBeanUpdate.mName);//设置书单ID
                int type = detail.mType;
                // The detail response already held page 1, so the first load-more asks for page 2.
                pageIndex++;


                if (detail.mDetailBookList != null && detail.mDetailBookList.size() > 0) {
                    emptyTv.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setDivider(dividerDrawable);
                    listView.setDividerHeight(dividerHeight);
                    bookAdapter = new BookListDetailAdapter(getCoverFragmentManager(), detail.mDetailBookList, getActivity(), false, bookListId);
                    listView.setAdapter(bookAdapter);
                    listView.setLoadMoreListener(loadMoreListener);
                    // Counts the first page; if it already covers totalBookCount, paging ends here
                    // and the replenish footer appears.
                    onBooksLoaded(detail.mDetailBookList.size());
                    bookAdapter.setBookListType(detail.mType);
                    bookAdapter.notifyDataSetChanged();
                } else {
                    emptyTv.setVisibility(View.VISIBLE);
                    listView.setAdapter(null);
                    // An empty list counts zero books, so hasMore stays true while totalBookCount
                    // is above 0 and the footer is added only when the total is 0.
                    onBooksLoaded(0);
                    listView.onEmpty();
                    listView.setDivider(null);
                    headDivider.setVisibility(View.VISIBLE);
                }

                userNameTv.setText(detail.mUserNick);
                userLevelTv.setText(" / LV" + detail.mUserLevel);
                tagTv.setText(APP.getString(R.string.booklist_detail_tag) + detail.mTag);// 标签
                commentCountTv.setText(APP.getString(R.string.booklist_detail_comment_reduce) + " " + detail.mCommentNum);
                titleBar.getToolbar().setTitle(detail.mBeanUpdate.mName);
                //收藏文案显示
                if (!"true".equalsIgnoreCase(detail.mFavAble)) {//已收藏
                    setTopDrawable(collectCountTv, R.drawable.booklist_collect_press);
                }
                if (!"true".equalsIgnoreCase(detail.mLikeAble)) {//已点赞 只可赞一次
                    setTopDrawable(likeCountTv, R.drawable.booklist_like_press);
                }

                collectCountTv.setText(APP.getString(R.string.booklist_detail_collect) + " " + detail.mFavNum);
                likeCountTv.setText(APP.getString(R.string.booklist_detail_dolike) + " " + detail.mLikeNum);

                if (TextUtils.isEmpty(detail.mBeanUpdate.mDescription)) {
                    introduceTv.setText(APP.getString(R.string.booklist_detail_default_tag));
                } else {
                    introduceTv.setText(detail.mBeanUpdate.mDescription);
                }

                // The expand toggle appears when the one-line width exceeds the screen width minus
                // 75dp. For example, a 1080 px screen at density 3 gives a threshold of 855 px.
                if (measureTextWidth(introduceTv) > DeviceInfor.DisplayWidth() - Util.dipToPixel(getActivity(), 75)) {
                    introduceDeployTv.setVisibility(View.VISIBLE);
                    introduceDeployTv.setText(APP.getString(R.string.booklist_detail_deploy));
                    introduceLayout.setOnClickListener(clickListener);
                } else {
                    introduceDeployTv.setVisibility(View.GONE);
                }
                avatarView.setImageResource(R.drawable.profile_default_avatar);//头像
                final String usrHeadPicPath = PATH.getUsrHeadPicPath(detail.mAvatarUrl);
                // The avatar's cache path is stored as a tag, and a response is applied only if
                // its key still matches, so a late reply from an earlier bind cannot overwrite a
                // newer avatar.
                avatarView.setTag(R.id.bitmap_str_key, usrHeadPicPath);
                VolleyLoader.getInstance().get(detail.mAvatarUrl, usrHeadPicPath, new ImageListener() {

                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }

                    @Override
                    public void onResponse(final ImageContainer imageContainer, boolean isImmediate) {
                        if (!BitmapUtil.isInvalid(imageContainer.mBitmap) && imageContainer.mCacheKey.equals
                                (avatarView.getTag(R.id.bitmap_str_key))) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    avatarView.setImageBitmap(imageContainer.mBitmap);
                                }
                            });
                        }
                    }
                });
            }


        });

    }

    /**
     * Filter value passed with each page request; it is protected so a subclass can send a
     * different value.
     */
    protected String getFilterParam() {
        return "false";
    }

    /**
     * Runs at creation and on each reload. The introduction row's listener is set separately in
     * bindDetail, and only when its text overflows.
     */
    protected void bindClickListeners() {
        noNetView.setOnClickListener(clickListener);
        collectCountTv.setOnClickListener(clickListener);
        commentCountTv.setOnClickListener(clickListener);
        likeCountTv.setOnClickListener(clickListener);
        shareCountTv.setOnClickListener(clickListener);
        headDetailView.setOnClickListener(clickListener);
        rootView.findViewById(R.id.head_intruduce_ll).setOnClickListener(clickListener);
        titleBar.setOnClickListener(clickListener);
    }

    // 页面内各控件的点击
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            handleClick(v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The request object is created once and reused. The loading bar shows only when isPull is
     * false, and a restore binds saved data without calling the network.
     */
    protected void loadBookListDetail(boolean isPull) {
        if (bookListApi == null) {
            bookListApi = new BookListRequest();
        }
        hideView(noNetView, true);
        if (isRestoring) {
            loadDetail(false);
        } else {
            if (!isPull) {
                showView(loadingBar);
            }

            bookListApi.loadDetail(bookListId, "false", new BookListLoadCallback(this, isPull));
        }

    }

    // 推荐评论的 JSON 字段名
    class CommentKeys {
        static final String NICK_NAME = "nick_name";
        static final String CMNT_ID = "cmnt_id";
        static final String NAME = "name";
        static final String BOOK_ID = "book_id";
        static final String AUTHOR = "author";
        static final String LIKE_NUM = "like_num";
    }

    // 书籍的 JSON 字段名
    class BookKeys {
        static final String LIKABLE = "likable";
        static final String DESCRIPTION = "description";
        static final String COVER = "cover";
        static final String IS_ISBN = "is_isbn";
        static final String BOOK_TYPE = "book_type";
        static final String FEE_UNIT = "fee_unit";
        static final String NAME = "name";
        static final String LIKE = "like";
        static final String COPYRIGHT = "copyright";
        static final String AUTHOR = "author";
        static final String READABLE = "readable";
        static final String ID = "id";
        static final String IS_REMOVED = "is_removed";
        static final String CAN_ADD_BOOKSHELF = "can_add_bookshelf";
    }

    // 书单详情的 JSON 字段名
    class DetailKeys {
        static final String UPDATE_TIME = "update_time";
        static final String DESCRIPTION = "description";
        static final String COMMENT_NUM = "comment_num";
        static final String TOTAL = "total";
        static final String USER_NICK = "user_nick";
        static final String CAN_ADD = "can_add";
        static final String CREATE_TIME = "create_time";
        static final String NAME = "name";
        static final String IS_PUBLIC = "is_public";
        static final String ID = "id";
        static final String COUNT = "count";
        static final String LIKE = "like";
        static final String USER_LEVEL = "user_level";
        static final String ADDITION_BOOKS = "addition_books";
        static final String ADDITION_TOTAL = "total";
        static final String BOOKS = "books";
        static final String USER_NAME = "user_name";
        static final String FAV_NUM = "fav_num";
        static final String TAGS = "tags";
        static final String TYPE = "type";
        static final String LIKABLE = "likable";
        static final String FAVORITE_ABLE = "favorite_able";
        static final String AVATAR = "avatar";
        static final String STATUS = "status";
    }
}
