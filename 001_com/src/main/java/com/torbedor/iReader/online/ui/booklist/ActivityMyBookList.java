/*
 * Shows the account's created and collected book lists as two swipeable tabs. Each tab is a paged
 * ListView with pull-to-refresh, a tap-to-retry footer and an empty view. Each tab keeps its own
 * cursor, total, hasMore and canLoad state. requestBookList posts a signed request;
 * BookListHttpListener reopens canLoad and hands the body to parseBookList, which fills the
 * backing list and posts the view updates to the handler. Reaching the bottom or tapping the
 * footer goes through loadMoreIfNeeded, while pull-to-refresh and onResume reset the cursor to 1.
 * Long-press deletes or uncollects a list, tap opens its detail, and onActivityResult patches the
 * tapped row from the counts that come back.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;
import com.torbedor.net.AbsHttpsChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.voice.AudioPlayEntryUtils;

public class ActivityMyBookList extends ActivityBase
    implements ViewPager.OnPageChangeListener, SlidingTabStrip.OnTabClickListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Type codes for the two lists. BookListHttpListener checks the values 1 and 2 as literals,
     * and reportClickEvent maps a type to a tab index by subtracting 1, so they must stay in step
     * with the page order built in initView.
     */
    private static final int    MY_TYPE = 1;
    private static final int    COLLECT_TYPE = 2;

    private SlidingTabStrip     tabStrip;             // tab
    private ZYViewPager         viewPager;            // 内容区域
    private View                titleBarView;

    ArrayList<BookListItem>     collectItems = new ArrayList<>();  // 已收藏书单数据
    ArrayList<BookListItem>     myItems = new ArrayList<>();          // 已创建书单数据


    /************************************已收藏页面元素开始********************************************/
    SwipeRefreshLayout          collectRefreshLayout; // 已收藏刷新控件
    private ListView            collectListView;      // 已收藏列表
    private BookListAdapter     collectAdapter;       // 已收藏适配器
    /**
     * Set by the row click handler just before the detail screen opens. onActivityResult uses it
     * to index into whichever list is current, and skips the update if that list is no longer
     * longer than this index.
     */
    private int                 clickedPosition;      // 点击条目 -- 用于收藏/赞回传时局部刷新

    /**
     * Not a page number but the start offset sent to the server. It begins at 1 and parseBookList
     * adds collectPageSize after each load, giving 1, 11, 21 for size 10. A successful delete
     * subtracts 1 from it.
     */
    private int                 collectPage = 1;      // 已收藏-页数
    private int                 collectPageSize = 10; // 已收藏-页数大小
    private int                 collectTotal = 0;     // 已收藏-总数
    boolean                     collectHasMore = false;// 已收藏是否有更多
    View                        collectNoNetView;     // 已收藏无网络view
    View                        collectEmptyView;     // 已收藏列表为空view
    View                        collectFooterView;    // 已收藏列表底部加载view
    TextView                    collectLoadMoreText;  // 已收藏底部加载文案
    View                        collectLoadingView;   // 已收藏加载中view
    /************************************已收藏页面元素结束********************************************/


    /************************************已创建页面元素开始********************************************/
    SwipeRefreshLayout          myRefreshLayout;      // 已创建刷新控件
    private ListView            myListView;           // 已创建列表
    private BookListAdapter     myAdapter;            // 已创建适配器

    /**
     * Same start-offset scheme as collectPage, for the created list.
     */
    private int                 myPage = 1;         // 已创建-页数
    private int                 myPageSize = 10;      // 已创建-页数大小
    private int                 myTotal = 0;          // 已创建-总数
    boolean                     myHasMore = false;  // 已创建是否有更多
    View                        myNoNetView;          // 已创建无网络view
    View                        myEmptyView;          // 已创建列表为空view
    View                        myFooterView;         // 已创建列表底部加载view
    TextView                    myLoadMoreText;       // 已创建底部加载文案
    View                        myLoadingView;        // 已创建加载中view
    /************************************已创建页面元素结束********************************************/


    private PlayTrendsView playTrendsView;
    private ViewPagerAdapter pagerAdapter;
    public static boolean sNeedRefresh;
    /**
     * Set when the create screen is opened or a detail or edit screen reports a change. onResume
     * reads it and reloads both lists.
     */
    private boolean needRefresh = false;
    /**
     * Set only by onActivityResult, and only when a returned favourite count differs from the
     * row's.
     */
    private boolean dataChanged = false; //已编辑或已收藏书单的收藏数是否有变化
    /**
     * Prevents overlapping requests. requestBookList clears it when it sends, and
     * BookListHttpListener sets it back on any response, so a second request for the same list is
     * dropped while one is pending.
     */
    boolean                     myCanLoad = true; // 已创建是否可以加载
    boolean                     collectCanLoad = true;// 已收藏是否可以加载

    /**
     * Traffic-source value sent with the collected-tab entry event; setCurrentTab puts it back to
     * 2 after every tab change.
     */
    private int tabSource = 2;

    /**
     * Follows the ViewPager selection through setCurrentTab. onActivityResult and reportClickEvent
     * use it to decide which list a result or click belongs to.
     */
    private int currentTabType = MY_TYPE; // 当前tab类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityMyBookList", "onCreate", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_booklist);

        // initView builds both pages, and each page constructor issues its first request, so both
        // lists start loading as soon as the activity is created.
        initView();

        BEvent.event("myBklist_entry");
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityMyBookList", "onCreate", false);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.my_booklist_title);
        mToolbar.inflateMenu(R.menu.menu_booklist_create);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Marks the lists stale so onResume reloads both from the start when the user
                // comes back from the create screen.
                needRefresh = true;
                Intent intent = new Intent(ActivityMyBookList.this, ActivityBookListCreater.class);
                intent.putExtra("CreateType", 0);
                // The result returns under request code 4360, which onActivityResult does not act
                // on, so the reload depends on needRefresh.
                startActivityForResult(intent, 4360);
                Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("page_type", "booklist");
                map.put("cli_res_type", "add");
                BEvent.clickEvent(map, true, null);

                SensorsDataAutoTrackHelper.trackMenuItem(menuItem);
                return true;
            }
        });
        // Audio trend indicator added at the end of the toolbar; it is sized, padded and tinted
        // here and then passed to AudioPlayEntryUtils.hideTrendsView.
        playTrendsView = new PlayTrendsView(this);
        playTrendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad), getResources()
                        .getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        playTrendsView.setApplyTheme(false);
        playTrendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int p = (int) getResources().getDimension(R.dimen.play_icon_padding);
        playTrendsView.setPadding(p, p, p, p);
        mToolbar.addEndView(playTrendsView);
        AudioPlayEntryUtils.hideTrendsView(playTrendsView);
    }

    /**
     * Outcome hooks for deleteBookList: onSuccess on an OK reply, onFailure on a connection error
     * or any other parsed reply.
     */
    interface DeleteCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * 打点
     * @param elementres
     * @param resourceid
     * @param resourcename
     * @param pos
     */
    private void reportClickEvent(String elementres, String resourceid, String resourcename, int pos, String type) {
        // Builds a click record for the book list page, tagged with the current tab's title.
        // currentTabType minus 1 gives the tab index, so MY_TYPE (1) maps to 0 and COLLECT_TYPE
        // (2) maps to 1.
        EventMapData mapData = new EventMapData();
        mapData.page_type = "booklist";
        mapData.cli_res_type = elementres;
        mapData.cli_res_id = resourceid;
        mapData.cli_res_name = resourcename;
        mapData.cli_res_pos = String.valueOf(pos);
        mapData.block_type = "tab";
        mapData.block_name = getTabTitle(currentTabType-1);

        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("type",type);
        mapData.ext = ext;
        Util.clickEvent(mapData);
    }

    /**
     * 初始化view
     */
    private void initView() {
        tabStrip = findViewById(R.id.my_booklist_strip);
        viewPager = findViewById(R.id.my_booklist_view_pager);
        titleBarView = findViewById(R.id.ll_header);

        // Page order fixes the index mapping used elsewhere: index 0 is the created list and index
        // 1 is the collected list. This matches getTabTitle, setCurrentTab and the getCurrentItem
        // check in onRefresh.
        ArrayList<View> views = new ArrayList<>();
        views.add(createMyPage());
        views.add(createCollectPage());
        pagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        tabStrip.setOnTabClickListener(this);
        titleBarView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
    }

    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 4353 that carry data are handled. A missing extra reads as
        // -1 and leaves that field untouched.
        if(requestCode == 4353 && data != null) {
            int favNum = data.getIntExtra("collect", -1);   // -1 表示未回传
            int like = data.getIntExtra("doLike", -1);   // -1 表示未回传

            // The patch goes to the list of the tab that is current now, at the position saved
            // when the row was tapped.
            if(currentTabType == COLLECT_TYPE) {
                if(collectItems != null && collectItems.size() > clickedPosition) {
                    BookListItem item = collectItems.get(clickedPosition);
                    if(item != null && collectAdapter != null) {
                        // The favourite count sets dataChanged only when it actually differs,
                        // whereas the like value is copied whenever present.
                        if(favNum != -1 && item.favNum != favNum) {
                            item.favNum = favNum;
                            dataChanged = true;
                        }
                        if(like != -1) {
                            item.like = like;
                        }
                        // setData clones the backing list again, so the adapter picks up the
                        // edited item and redraws.
                        collectAdapter.setData(collectItems);
                    }
                }
            }

            if(currentTabType == MY_TYPE) {
                if(myItems != null && myItems.size() > clickedPosition) {
                    BookListItem item = myItems.get(clickedPosition);
                    if(item != null && myAdapter != null) {
                        if(favNum != -1 && item.favNum != favNum) {
                            item.favNum = favNum;
                            dataChanged = true;
                        }
                        if(like != -1) {
                            item.like = like;
                        }
                        myAdapter.setData(myItems);
                    }
                }
            }
        }
    }

    /**
     * 构造已创建pager
     */
    private View createMyPage() {
        View root = View.inflate(this, R.layout.my_booklist_item, null);
        myNoNetView = root.findViewById(R.id.booklist_channel_no_net);
        myNoNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Retry from the no-network view. With no connection (net type -1) it only shows a
                // toast; otherwise it requests again from the current cursor.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.booklist_nonet_toast);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                requestBookList(MY_TYPE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        myEmptyView = root.findViewById(R.id.my_booklist_item_no_ll);
        ImageView iv = (ImageView) root.findViewById(R.id.my_booklist_item_no_iv);
        TextView tv = (TextView) root.findViewById(R.id.my_booklist_item_no_tv);
        iv.setImageResource(R.drawable.tip_no_book);
        tv.setText(getResources().getString(R.string.my_booklist_no_book));

        // 书单列表
        myListView = root.findViewById(R.id.my_booklist_listview);
        // 刷新控件
        myRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        myRefreshLayout.setOnRefreshListener(this);
        myRefreshLayout.setColorSchemeResources(R.color.color_common_text_accent);
        // The spinner is shown up front because the first request is issued at the end of this
        // method.
        myRefreshLayout.setRefreshing(true);

        APP.setPauseOnScrollListener(myListView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row, counting the footer, is visible. loadMoreIfNeeded
                // ignores it unless myHasMore is set, so repeated scroll callbacks do not send
                // extra requests.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadMoreIfNeeded(MY_TYPE);
                }
            }
        });

        myAdapter = new BookListAdapter(MY_TYPE);
        myEmptyView.setVisibility(View.GONE);

        myFooterView = View.inflate(this, R.layout.booklist_channel_footerview, null);
        myLoadingView = myFooterView.findViewById(R.id.load_more_progress);
        // The footer's progress animation is started once here and only shown or hidden
        // afterwards.
        AnimationDrawable progressAnim = (AnimationDrawable) myLoadingView.getBackground();
        progressAnim.start();
        myLoadMoreText = (TextView) myFooterView.findViewById(R.id.load_more_text);
        myFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Footer tap is the retry path after a parse error. It forces myHasMore to true so
                // loadMoreIfNeeded sends the request, and disables the footer until another
                // failure enables it again.
                myFooterView.setEnabled(false);
                myLoadingView.setVisibility(View.VISIBLE);
                myLoadMoreText.setText(getResources().getString(R.string.dealing_tip));
                myHasMore = true;
                loadMoreIfNeeded(MY_TYPE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Starts disabled, so tapping does nothing until a failed parse enables it.
        myFooterView.setEnabled(false);
        myListView.addFooterView(myFooterView);
        myListView.setAdapter(myAdapter);
        requestBookList(MY_TYPE);
        return root;
    }

    /**
     * 构造已收藏pager
     */
    private View createCollectPage() {
        View root = View.inflate(this, R.layout.my_booklist_item, null);
        collectNoNetView = root.findViewById(R.id.booklist_channel_no_net);
        collectNoNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.booklist_nonet_toast);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                requestBookList(COLLECT_TYPE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ImageView iv = (ImageView) root.findViewById(R.id.my_booklist_item_no_iv);
        TextView tv = (TextView) root.findViewById(R.id.my_booklist_item_no_tv);
        iv.setImageResource(R.drawable.tip_no_book);
        tv.setText(getResources().getString(R.string.my_booklist_find));

        // 刷新控件
        collectRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        collectRefreshLayout.setOnRefreshListener(this);
        collectRefreshLayout.setColorSchemeResources(R.color.color_common_text_accent);
        collectRefreshLayout.setRefreshing(true);
        // 书单列表
        collectListView = root.findViewById(R.id.my_booklist_listview);
        // Same bottom-reached trigger as the created list, but registered directly on the
        // ListView.
        collectListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadMoreIfNeeded(COLLECT_TYPE);
                }
            }
        });

        collectAdapter = new BookListAdapter(COLLECT_TYPE);
        collectEmptyView = root.findViewById(R.id.my_booklist_item_no_ll);
        collectEmptyView.setVisibility(View.GONE);

        collectFooterView = View.inflate(this, R.layout.booklist_channel_footerview, null);
        collectLoadingView = collectFooterView.findViewById(R.id.load_more_progress);
        AnimationDrawable progressAnim = (AnimationDrawable) collectLoadingView.getBackground();
        progressAnim.start();
        collectLoadMoreText = (TextView) collectFooterView.findViewById(R.id.load_more_text);
        collectFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                collectFooterView.setEnabled(false);
                collectLoadingView.setVisibility(View.VISIBLE);
                collectLoadMoreText.setText(getResources().getString(R.string.dealing_tip));
                collectHasMore = true;
                loadMoreIfNeeded(COLLECT_TYPE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        collectFooterView.setEnabled(false);
        collectListView.addFooterView(collectFooterView);
        collectListView.setAdapter(collectAdapter);
        requestBookList(COLLECT_TYPE);
        return root;
    }

    /**
     * 获取书单列表
     * @param channelType 列表类型
     */
    private void requestBookList(int channelType) {
        // Each call gets a new listener tagged with the list type. That tag routes the response to
        // parseBookList and reopens the matching canLoad flag.
        AbsHttpsChannel httpChannel = new HttpsChannel(new BookListHttpListener(this, channelType));
        ArrayMap<String, String> para = new ArrayMap<String, String>();
        String url = "";
        para.put("user_name", Account.getInstance().getUserName());
        if (channelType == COLLECT_TYPE) {
            // While a request for this list is in flight the call returns here, even when it comes
            // from pull-to-refresh or onResume.
            if (!collectCanLoad) {
                return;
            }
            url = URL.URL_BOOKLIST_COLLECT_LIST;
            para.put("start", String.valueOf(collectPage));
            para.put("size", String.valueOf(collectPageSize));
            collectCanLoad = false;
        } else if(channelType == MY_TYPE) {
            if (!myCanLoad) {
                return;
            }
            url = URL.URL_BOOKLIST_MY_LIST;
            para.put("start", String.valueOf(myPage));
            para.put("size", String.valueOf(myPageSize));
            myCanLoad = false;
        }
        // An unknown type leaves url empty, so nothing is posted, although the channel and
        // listener were already created.
        if (!TextUtils.isEmpty(url)) {
            BaseAccountHandler.signParams(para);
            httpChannel.onPost(URL.appendURLParamNoSign(url), para);
        }
    }

    /**
     * 删除/取消收藏书单
     * @param channelType 列表类型
     */
    private void deleteBookList(int channelType, String bookListId, final DeleteCallback callback) {
        // With no connection it returns before the progress dialog appears, and neither callback
        // fires.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }

        AbsHttpsChannel httpChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object obj) {
                // Only msgType 0 and 5 are acted on; both close the progress dialog before
                // reporting.
                if (msgType == 0) { // 连接出错
                    APP.hideProgressDialog();
                    callback.onFailure();
                } else if (msgType == 5) { // 请求完成
                    APP.hideProgressDialog();
                    // A null body closes the dialog but calls neither callback.
                    if (obj == null) {
                        return;
                    }
                    String result = (String) obj;

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String msg = jsonObject.optString("msg");
                        // Success depends only on a msg field equal to OK, ignoring case. A body
                        // that does not parse as JSON calls neither callback.
                        if (!TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("OK")) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
        // The dialog text follows the list type: delete wording for created lists, uncollect
        // wording for collected ones. Its cancel listener does nothing.
        APP.showProgressDialog(APP.getString((channelType == MY_TYPE)
                ? R.string.booklist_delete_ing : R.string.booklist_collect_cancel_ing),
                new APP.ProgressCancelListener() {
                    @Override
                    public void onCancel(Object obj) {

                    }
                }, null);

        ArrayMap<String, String> para = new ArrayMap<String, String>();
        String url = "";
        para.put("user_name", Account.getInstance().getUserName());
        para.put("booklist_id", bookListId);
        if (channelType == COLLECT_TYPE) {
            url = URL.URL_BOOKLIST_DELETE_COLLECT;
        } else if(channelType == MY_TYPE) {
            url = URL.URL_BOOKLIST_DELETE_MY;
        }
        if (!TextUtils.isEmpty(url)) {
            BaseAccountHandler.signParams(para);
            httpChannel.onPost(URL.appendURLParamNoSign(url), para);
        }
    }

    /**
     * 删除/取消收藏 提示
     */
    private void showDeleteDialog(final int channelType, final String bookListId, final String name,
                                  final int position, final DeleteCallback deleteCallback) {
        APP.showDialog(
                APP.getString((channelType == MY_TYPE) ? R.string.remove_book_list : R.string.booklist_collect_cancel),
                APP.getString((channelType == MY_TYPE) ? R.string.booklist_channel_delete_toast : R.string.booklist_channel_collect_cancel_toast),
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int code, Object message) {
                        // 1: 左侧按钮, 11: 右侧按钮
                        if (code == 1) {
                            return;
                        }
                        // Every code except 1 reaches here and is logged, but only 11 goes on to
                        // delete and report the click.
                        boolean enterPersonalCenter = code == 11;

                        BEvent.event("ps_clouds_bk_select", enterPersonalCenter ? 1 : 0);

                        if (enterPersonalCenter) {
                            deleteBookList(channelType, bookListId, deleteCallback);
                            reportClickEvent("delete", bookListId, name, position, "");
                        }
                    }
                }, null);
    }

    /**
     * Pager over a fixed list of prebuilt page views. instantiateItem adds the stored view and
     * returns that same view as the key, so isViewFromObject is an identity check.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public ViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        public void setViews(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and re-instantiate every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * 解析书单列表
     * @param result 列表结果json
     * @param type 列表类型
     */
    final void parseBookList(final String result, final int type) {
        // Called from the response listener. It fills the backing list first, then posts all view
        // changes to the activity handler. Any exception, including a missing body or book_lists
        // entry, lands in the catch block, which turns the footer into a tap-to-retry error.
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject bodyObject = jsonObject.optJSONObject("body");
            JSONArray jsonArray = bodyObject.optJSONArray("book_lists");
            if (type == COLLECT_TYPE) {
                collectTotal = bodyObject.optInt("total");
                // A first page that comes back empty while total claims more is treated as zero,
                // so the empty view shows. Only the collected list gets this correction.
                if (collectTotal > 0 && collectPage == 1 && jsonArray.length() == 0) {
                    collectTotal = 0;
                }
                // Start offset 1 means a fresh load (first open, refresh or resume), so the old
                // rows are cleared before the new ones are appended.
                if (collectPage == 1) {
                    collectItems.clear();
                }
            } else if (type == MY_TYPE) {
                myTotal = bodyObject.optInt("total");
                if (myPage == 1) {
                    myItems.clear();
                }
            }

            // Missing fields fall back to the opt defaults: 0 for numbers and an empty string for
            // text.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.optJSONObject(i);

                final BookListItem item = new BookListItem();
                item.count = itemObject.optInt("count");
                item.updateTime = itemObject.optString("update_time");
                item.description = itemObject.optString("description");
                item.createBy = itemObject.optString("create_by");
                item.favNum = itemObject.optInt("fav_num");
                item.name = itemObject.optString("name");
                item.id = itemObject.optString("id");
                item.like = itemObject.optInt("like");
                item.commentNum = itemObject.optInt("comment_num");
                item.cover = itemObject.optString("cover");
                item.type = itemObject.optString("type");
                item.createTime = itemObject.optString("create_time");
                item.favoriteTime = itemObject.optString("favorite_time");
                item.isPublic = itemObject.optString("is_public");
                if (type == COLLECT_TYPE) {
                    collectItems.add(item);
                } else if (type == MY_TYPE) {
                    myItems.add(item);
                }
            }

            // The backing list is already updated at this point; only view changes and cursor
            // advances run inside the posted task.
            getHandler().post(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    if (type == COLLECT_TYPE) {
                        collectRefreshLayout.setRefreshing(false);
                        // Advances the cursor by a full page; more remains while the new start is
                        // within total. Example with total 25 and size 10: the starts go 11, 21,
                        // 31, so the third load sets collectHasMore to false and shows END.
                        collectPage += collectPageSize;
                        if (collectTotal <= 0) {
                            collectEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            collectEmptyView.setVisibility(View.GONE);
                        }
                        if (collectPage <= collectTotal) {
                            collectHasMore = true;
                            collectLoadMoreText.setText(getResources().getString(R.string.dealing_tip));
                            collectLoadingView.setVisibility(View.VISIBLE);
                        } else {
                            collectHasMore = false;
                            collectLoadMoreText.setText("END");
                            collectLoadingView.setVisibility(View.GONE);
                            // Clearing the click listener stops taps on the END footer from
                            // requesting more.
                            collectFooterView.setOnClickListener(null);
                            // When everything fits in one page the footer is removed entirely
                            // instead of showing END, for example total 7 with size 10.
                            if (collectTotal <= collectPageSize) {
                                collectListView.removeFooterView(collectFooterView);
                            }
                        }

                        collectNoNetView.setVisibility(View.INVISIBLE);
                        collectRefreshLayout.setVisibility(View.VISIBLE);

                        if (collectAdapter != null) {
                            collectAdapter.setData(collectItems);
                        }
                    } else if (type == MY_TYPE) {
                        myRefreshLayout.setRefreshing(false);
                        myPage += myPageSize;
                        if (myTotal <= 0) {
                            myEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            myEmptyView.setVisibility(View.GONE);
                        }
                        myNoNetView.setVisibility(View.INVISIBLE);
                        myRefreshLayout.setVisibility(View.VISIBLE);

                        if (myPage <= myTotal) {
                            // A further page is expected, so the footer shows the loading text and
                            // spinner until scrolling reaches it.
                            myHasMore = true;
                            myLoadMoreText.setText(getResources().getString(R.string.dealing_tip));
                            myLoadingView.setVisibility(View.VISIBLE);
                        } else {
                            myHasMore = false;
                            myLoadMoreText.setText("END");
                            myLoadingView.setVisibility(View.GONE);
                            myFooterView.setOnClickListener(null);
                            if (myTotal <= myPageSize) {
                                myListView.removeFooterView(myFooterView);
                            }
                        }

                        if (myAdapter != null) {
                            myAdapter.setData(myItems);
                            // The cursor minus one page equals 1 only when the page just loaded
                            // started at 1, so a fresh load scrolls back to the top.
                            if (myPage - myPageSize == 1) {
                                myListView.setSelection(0);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // 解析失败，底部加载布局显示错误并可重新点击
                    if (type == COLLECT_TYPE) {
                        // Enabling the footer lets its click handler retry. hasMore is cleared so
                        // scrolling alone cannot trigger another request.
                        collectFooterView.setEnabled(true);
                        collectHasMore = false;
                        collectLoadingView.setVisibility(View.GONE);
                        collectLoadMoreText.setText(getResources().getString(R.string.cloud_note_error));
                    } else if (type == MY_TYPE) {
                        myFooterView.setEnabled(true);
                        myHasMore = false;
                        myLoadingView.setVisibility(View.GONE);
                        myLoadMoreText.setText(getResources().getString(R.string.cloud_note_error));
                    }
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * 收藏/已创建 列表适配器
     */
    private class BookListAdapter extends BaseAdapter {

        private int channelType;

        private ArrayList<BookListItem> items = new ArrayList<>();

        public BookListAdapter(int channelType) {
            this.channelType = channelType;
        }

        /**
         * Keeps its own shallow copy of the given list, so later edits to collectItems or myItems
         * show only after another setData. A null list is ignored and the old rows stay.
         */
        public void setData(ArrayList<BookListItem> bookListItems) {
            if (bookListItems != null) {
                items = (ArrayList<BookListItem>) bookListItems.clone();
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            final BookListItem item = items.get(position);
            // A new row gets its ViewHolder and a DrawableCover holding the placeholder bitmap.
            // Recycled rows reuse both, so the cover drawable is created once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ActivityMyBookList.this, R.layout.booklist_my_item, null);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.booklist_qiu_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.booklist_name);
                holder.draftText = (TextView) convertView.findViewById(R.id.booklist_draft);
                holder.countText = (TextView) convertView.findViewById(R.id.booklist_count);
                holder.timeText = (TextView) convertView.findViewById(R.id.booklist_time);
                holder.scCountText = (TextView) convertView.findViewById(R.id.booklist_sc_count);
                holder.zanCountText = (TextView) convertView.findViewById(R.id.booklist_zan_count);
                holder.msgCountText = (TextView) convertView.findViewById(R.id.booklist_msg_count);
                holder.coverView = (ImageView) convertView.findViewById(R.id.booklist_pic);
                Bitmap defaultBitmap = VolleyLoader.getInstance().get(ActivityMyBookList.this, R.drawable.notification_cover);
                final DrawableCover cover = new DrawableCover(ActivityMyBookList.this, null, defaultBitmap, null, -1);
                holder.coverView.setImageDrawable(cover);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item = item;

            // Type "2" shows the corner badge; any other value hides it, which also clears a badge
            // left over from a recycled row.
            if ("2".equals(item.type)) {
                holder.typeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }

            // The local path doubles as the cache key. Storing it on the holder lets the async
            // callbacks below tell whether the row still shows the same cover.
            holder.coverPath = FileDownloadConfig.getDownloadFullIconPath(item.cover);
            Bitmap cacheBitmap = VolleyLoader.getInstance().getCachedBitmap(holder.coverPath);
            Drawable drawable = holder.coverView.getDrawable();
            if (drawable != null && drawable instanceof DrawableCover) {
                final DrawableCover coverDrawable = (DrawableCover) drawable;
                // A usable cached bitmap is drawn at once; otherwise the drawable restarts its
                // animation and the cover is fetched asynchronously.
                if (BitmapUtil.isBitmapInvalid(cacheBitmap)) {
                    coverDrawable.resetAnim(holder.coverView);
                    final ViewHolder finalHolder = holder;
                    VolleyLoader.getInstance().get(item.cover, holder.coverPath, new ImageListener() {
                        @Override
                        public void onErrorResponse(ErrorVolley arg0) {
                            // Results are applied only if their cache key still matches the
                            // holder's current path, so a recycled row ignores results for the
                            // item it showed earlier. An error swaps in the default cover.
                            if (arg0 != null && arg0.mCacheKey.equals(finalHolder.coverPath)) {
                                Bitmap defaultBitmap = VolleyLoader.getInstance().get(ActivityMyBookList.this, R.drawable.book_cover_default);
                                coverDrawable.resetDefaultBitmap(defaultBitmap);
                                coverDrawable.invalidateSelf();
                            }
                        }

                        @Override
                        public void onResponse(final ImageContainer response, boolean arg1) {
                            if (!BitmapUtil.isBitmapInvalid(response.mBitmap) && response.mCacheKey.equals(finalHolder.coverPath)) {
                                coverDrawable.setCoverAnim(response.mBitmap, finalHolder.coverView);
                                coverDrawable.invalidateSelf();
                            }
                        }
                    });
                } else {
                    coverDrawable.setCover(cacheBitmap);
                    coverDrawable.invalidateSelf();
                }
            }

            if (channelType == COLLECT_TYPE) {
                holder.timeText.setText("收藏于：" + item.favoriteTime);
            } else if (channelType == MY_TYPE) {
                holder.timeText.setText("编辑于：" + item.createTime);
            }
            holder.nameText.setText(item.name);
            holder.countText.setText(item.count + "本");
            holder.scCountText.setText(String.valueOf(item.favNum));
            holder.zanCountText.setText(String.valueOf(item.like));
            holder.msgCountText.setText(String.valueOf(item.commentNum));

            // Both listeners are set again on every bind. They read the bound item from the view
            // tag, while position is the value captured at bind time.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final ViewHolder tag = (ViewHolder) view.getTag();
                    if (channelType == COLLECT_TYPE) {
                        BEvent.event("bklist_bkDel");
                    }
                    // The delete request is sent only after the user confirms with code 11 in the
                    // dialog; this callback then handles the reply.
                    showDeleteDialog(channelType, tag.item.id, tag.item.name, position, new DeleteCallback() {
                        @Override
                        public void onSuccess() {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The row is removed from both the adapter's copy and the
                                    // backing list. The cursor drops by one because the server
                                    // list shifts down one item: after loading starts 1 to 10, the
                                    // next start becomes 10 instead of 11.
                                    items.remove(tag.item); // 局部删除
                                    if (channelType == COLLECT_TYPE) {
                                        // 根据分页删除数据后对数据进行处理
                                        collectPage -= 1;
                                        collectItems.remove(tag.item);
                                    } else if (channelType == MY_TYPE) {
                                        // 根据分页删除数据后对数据进行处理
                                        myPage -= 1;
                                        myItems.remove(tag.item);
                                    }
                                    APP.showToast((channelType == MY_TYPE) ? APP.getString(R.string.booklist_delete_success) :
                                            APP.getString(R.string.booklist_collect_cancel_success));
                                    // When the last row goes, the list's empty view is shown;
                                    // notifyDataSetChanged then redraws from the adapter's copy.
                                    if (items.size() <= 0) {
                                        if(channelType == COLLECT_TYPE && collectEmptyView != null) {
                                            collectEmptyView.setVisibility(View.VISIBLE);
                                        } else if(channelType == MY_TYPE && myEmptyView != null) {
                                            myEmptyView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            APP.showToast(APP.getString(R.string.booklist_delete_error));
                        }
                    });

                    reportClickEvent("bl",item.id,item.name,position,"press");
                    return true;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    final ViewHolder tag = (ViewHolder) view.getTag();

                    if (channelType == COLLECT_TYPE) {
                        // On the collected tab, private lists and lists with no books only show a
                        // toast and do not open.
                        if ("private".equals(tag.item.isPublic)) {
                            APP.showToast(R.string.booklist_private_toast);
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }

                        if (tag.item.count == 0) {
                            APP.showToast(R.string.booklist_delete_all_toast);
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                    }

                    try {
                        // The position is saved before the detail screen opens so onActivityResult
                        // can patch this row. A failure while opening is swallowed, and the click
                        // is still reported.
                        ActivityMyBookList.this.clickedPosition = position;
                        BookListEntrance.openBookListDetail(ActivityMyBookList.this, tag.item.id);
                    } catch (Exception e) {
                    }
                    reportClickEvent("bl",item.id,item.name,position,"click");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            return convertView;
        }
    }

    /**
     * Item UI 复用类
     */
    private static class ViewHolder {
        private View itemView; // item 整体
        private ImageView coverView; // 封面icon
        private TextView nameText; // 书单名
        private TextView draftText; // 草稿
        private TextView countText; // 多少本书
        private TextView timeText; // 收藏/编辑时间
        private TextView scCountText; // 收藏数
        private TextView zanCountText; // 赞数
        private TextView msgCountText; // 评论数
        private String coverPath; // 封面本地路径
        private ImageView typeIcon; // 类型角标icon
        /**
         * The item currently bound to the row, read back by the click and long-click handlers
         * through the view tag.
         */
        private BookListItem item;
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityMyBookList", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityMyBookList", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityMyBookList", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityMyBookList", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityMyBookList", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onTabClick(int i) {

    }

    private boolean isPageDragging = false;

    /**
     * Tracks whether the current page change began as a drag, so onPageSelected can report a slide
     * rather than a click. Settling leaves the flag unchanged.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch(state) {
            case ViewPager.SCROLL_STATE_IDLE:
                isPageDragging = false;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                isPageDragging = true;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
            default:
                break;
        }
    }

    /**
     * Maps a pager index to a tab title; any index other than 0 or 1 gives an empty string.
     */
    public String getTabTitle(int position) {
        String title = "";
        switch(position) {
            case 0:
                title = "已创建";
                break;
            case 1:
                title = "已收藏";
                break;
        }

        return title;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The tab type is updated before logging, so later clicks and results use the new tab. The
        // logging is wrapped so a failure in it cannot affect the switch.
        setCurrentTab(position);
        try {
            EventMapData mapData = new EventMapData();
            mapData.page_type = "booklist";
            mapData.cli_res_type = "tab";
            mapData.cli_res_name = getTabTitle(position);

            ArrayMap<String, String> ext = new ArrayMap<>();
            ext.put("type",isPageDragging ? "slide" : "click");
            mapData.ext = ext;
            Util.clickEvent(mapData);
        } catch (Throwable e) {
        }
    }

    /**
     * Pull-to-refresh reloads only the visible tab from start 1. If that list already has a
     * request pending, requestBookList drops this one and the spinner stays until the pending
     * reply arrives.
     */
    @Override
    public void onRefresh() {
        // 刷新策略 -- 页面重置为初始页面
        if(viewPager.getCurrentItem() == 0) {
            myPage = 1;
            myRefreshLayout.setRefreshing(true);
            requestBookList(MY_TYPE);
        } else {
            collectPage = 1;
            collectRefreshLayout.setRefreshing(true);
            requestBookList(COLLECT_TYPE);
        }

    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityMyBookList", "onResume", true);
        super.onResume();
        // The flags raised by the detail and edit screens are static, so they are read and cleared
        // here to trigger one reload.
        if(ActivityDetailEdit.dataChanged || BookListDetailFragment.needsRefresh) {
            needRefresh = true;
            ActivityDetailEdit.dataChanged = false;
            BookListDetailFragment.needsRefresh = false;
        }
        // A reload resets both cursors to 1 and requests both lists, which parseBookList then
        // treats as fresh loads that replace the old rows.
        if(needRefresh) {
            needRefresh = false;
            myPage = 1;
            collectPage = 1;
            requestBookList(MY_TYPE);
            requestBookList(COLLECT_TYPE);
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityMyBookList", "onResume", false);
    }

    @Override
    public void onThemeChanged(boolean isChange) {
        super.onThemeChanged(isChange);
        // The title bar background is read again on a theme change because initView set it only
        // once.
        titleBarView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
    }

    /**
     * 加载更多
     */
    public void loadMoreIfNeeded(int channelType) {
        // 加载更多做成滚动触发
        if(channelType == COLLECT_TYPE && collectHasMore) {
            // hasMore is cleared before sending, so further scroll or tap events are ignored until
            // parseBookList decides whether more remains.
            collectHasMore = false;
            requestBookList(channelType);
        } else if(channelType == MY_TYPE && myHasMore) {
            myHasMore = false;
            requestBookList(channelType);
        }
    }

    /**
     * 设置当前tab 类型
     */
    public void setCurrentTab(int index) {
        // Index 0 selects the created list and 1 the collected list, and only the collected list
        // logs the entry event. Any other index also falls to the collected type without logging.
        switch (index) {
            case 0:
                currentTabType = MY_TYPE;
                break;
            case 1:
                currentTabType = COLLECT_TYPE;
                // 进入已收藏页面时带上tg来统计流量来源
                ArrayMap<String, String> extParam = new ArrayMap<>();
                extParam.put("tg", String.valueOf(tabSource));
                BEvent.event("enterMybklist",extParam);
                break;
            default:
                currentTabType = COLLECT_TYPE;
                break;
        }
        // tabSource goes back to 2 after each switch, so any other source value applies to one
        // entry event only.
        tabSource = 2;
    }
}
