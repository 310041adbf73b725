/*
 * Shows a channel of book lists grouped into server-defined blocks, with a tag browser, and
 * fetches further pages of the last block as the user scrolls. onCreate builds the views and calls
 * loadChannel, whose signed request is parsed by parseBookListPage into the shared bookLists list;
 * the first item of each block carries that block's header data. loadMore reuses the classId and
 * startIndex taken from the last block to fetch pages through parseMoreBookLists, with the
 * loadingMore flag gating requests and bookListIds dropping repeated ids. loadSearchTags, run from
 * the search retry view, fills tagMap through parseTags, and addTagViews turns each category into
 * a grid of tappable tags. Network callbacks hand view changes to getHandler(), and the adapter
 * renders a copy of bookLists taken at each setItems call.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Entrance.BookListEntrance;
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
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.LimitGridView;
import com.torbedor.iReader.ui.general.RoundRectDrawable;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.net.AbsHttpsChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;
import app.voice.AudioPlayEntryUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen activity built on ActivityBase, which supplies getHandler(), mToolbar and the
 * assembleToolbar hook used below.
 */
public class ActivityBookListChannel extends ActivityBase {
    // 书单大类的ID
    public static final String EXTRA_CLASS_ID = "booklist_class_id";
    // 标签名
    public static final String EXTRA_TAG_STR = "booklist_tag_str";
    /**
     * Carries TYPE_TAG or TYPE_CLASS to ActivityBookListChannelMore; here tag taps send TYPE_CLASS
     * with EXTRA_TAG_STR, while block "more" links send TYPE_TAG with EXTRA_CLASS_ID.
     */
    public static final String EXTRA_TYPE = "booklist_type";

    public static final int TYPE_TAG = 1;
    public static final int TYPE_CLASS = 2;
    /**
     * Default entry type read by onCreate when the intent has no EXTRA_ENTRY_TYPE.
     */
    public static final int ENTRY_NORMAL = 1;

    // 入口类型
    public static final String EXTRA_ENTRY_TYPE = "entry_type";
    /**
     * With this entry type onCreate toggles channelLayout 300 ms after creation.
     */
    public static final int ENTRY_SHORTCUT = 2;

    /**
     * Five placeholder cover backgrounds, cycled by row position through getIconBackground.
     */
    public static final Integer[] ICON_BG_RES = new Integer[]{
            R.drawable.booklist_channel_item_icon_bg1,
            R.drawable.booklist_channel_item_icon_bg2,
            R.drawable.booklist_channel_item_icon_bg3,
            R.drawable.booklist_channel_item_icon_bg4,
            R.drawable.booklist_channel_item_icon_bg5
    };
    /**
     * Pixel sizes are computed once, when the class initialises, from the application context; the
     * same width and height are passed to both the cache lookup and the download in getView.
     */
    public static final int ICON_WIDTH = Util.dipToPixel(APP.getAppContext(),90);
    public static final int ICON_HEIGHT = Util.dipToPixel(APP.getAppContext(),120);

    private BookListChannelLayout channelLayout;
    private View channelNoNetView;
    private ListView listView;
    private BookListAdapter adapter;
    private View footerView;
    private TextView footerText;
    private View footerProgress;
    /**
     * Set from the last block of the channel response and sent as class_id by loadMore.
     */
    private String classId; // 类目id(加载更多使用)
    /**
     * Copied from the last block's has_more; only the exact string "yes" is treated as true.
     */
    private String hasMore; // 该类目是否还有更多
    private LinearLayout tagsContainer;
    private View searchNoNetView;
    /**
     * One-based index of the next list to request; parseBookListPage sets it to the last block's
     * size plus one and parseMoreBookLists advances it by pageSize.
     */
    private int startIndex = 1; // 当前页第一个书单的编号
    private int pageSize = 10; // 每页请求的数量
    /**
     * Total from the latest more-lists response, compared with startIndex to decide whether
     * another page exists.
     */
    private int totalCount; // 服务器返回的书单总数
    /**
     * Row last tapped, kept so onActivityResult can update the matching entry of bookLists.
     */
    private int clickedPosition; // 点击列表项的位置
    /**
     * Gate for loadMore: a call proceeds only while this is true, and loadMore clears it before
     * sending so scroll events cannot start overlapping requests.
     */
    private boolean loadingMore = false;

    private View searchLoadingView;
    private View searchLoadingIcon;
    /**
     * Insertion order keeps tag categories in the order the server listed them when addTagViews
     * iterates.
     */
    private LinkedHashMap<String, ArrayList<String>> tagMap = new LinkedHashMap<>();
    private PlayTrendsView trendsView;

    /**
     * Picks a placeholder by cycling through the five backgrounds; for example position 7 gives 7
     * % 5 = 2, the third drawable.
     */
    public static int getIconBackground(int position) {
        return ICON_BG_RES[position % 5];
    }

    /**
     * Appends one inflated block per tag category to tagsContainer; it runs after parseTags has
     * refilled tagMap.
     */
    private void addTagViews() {
        for(Map.Entry<String,ArrayList<String>> entry: tagMap.entrySet()) {
            String name = entry.getKey();
            final ArrayList<String> tags = entry.getValue();
            View view = View.inflate(this, R.layout.booklist_channel_tag_item, null);
            TextView nameView = view.findViewById(R.id.booklist_tags_name);
            nameView.setText(name);
            LimitGridView gridView = view.findViewById(R.id.booklist_tags_limit);
            // Four tags per row; the row cap is tags.size()/4 + 1, so 9 tags allow 3 rows and 8
            // tags also allow 3.
            gridView.setGridViewMode(1);
            gridView.setFixedLineCount(4);
            gridView.setMaxRowCount(tags.size()/4 + 1);
            gridView.setMinSpacingX(Util.dipToPixel(this, 7.5f));
            gridView.setMinSpacingY(Util.dipToPixel(this, 7.5f));
            // The listener captures this category's final tags list, so the tapped position
            // indexes straight into it.
            gridView.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ActivityBookListChannel.this, ActivityBookListChannelMore.class);
                    intent.putExtra(EXTRA_TAG_STR, tags.get(position));
                    intent.putExtra(EXTRA_TYPE, TYPE_CLASS);
                    startActivity(intent);
                    Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);

                    // Reports the tapped tag text as an analytics event after the new screen is
                    // started.
                    ArrayMap<String,String> map = new ArrayMap<>();
                    map.put("tag", tags.get(position));
                    BEvent.event("tagClick", map);
                }
            });
            // Adapter over the same captured list; getItem returns the tag string and the id is
            // the position.
            gridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return tags.size();
                }

                @Override
                public Object getItem(int position) {
                    return tags.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A fresh view is inflated on every call, with a pressed-state background
                    // combining a lighter framed round rect for pressed and a darker one for the
                    // normal state.
                    View contentView = LayoutInflater.from(ActivityBookListChannel.this)
                            .inflate(R.layout.booklist_channel_general_text_view,parent,false);
                    TextView textView = (TextView) contentView.findViewById(R.id.search_general__text_view_text);
                    RoundRectDrawable pressedDrawable = new RoundRectDrawable(Color.rgb(248,248,248));
                    pressedDrawable.setFrameColor(Color.rgb(238,238,238));
                    pressedDrawable.setHasFrame(true);
                    RoundRectDrawable nonePressedDrawable = new RoundRectDrawable(Color.rgb(240,240,240));
                    nonePressedDrawable.setFrameColor(Color.rgb(230,230,230));
                    nonePressedDrawable.setHasFrame(true);
                    textView.setBackgroundDrawable(UiUtil.getPressedStatesDrawable(pressedDrawable,nonePressedDrawable));
                    textView.setText(tags.get(position));
                    return contentView;
                }
            });

            tagsContainer.addView(view);
        }
    }

    /**
     * 频道页JSON类型解析
     * @param responseData 服务器数据
     */
    private void parseBookListPage(String responseData) {
        // Any failure here, such as malformed JSON or a missing body or booklist_info (the opt
        // calls return null and the following call throws), falls to the catch, which shows the
        // channel no-network view.
        try {
            JSONObject data = new JSONObject(responseData);
            JSONArray body = data.optJSONArray("body");
            // 循环解析body
            for (int j = 0; j < body.length(); j++) {
                JSONObject object = body.optJSONObject(j);
                String has_more = object.optString("has_more"); // 该类目是否还有更多
                String class_name = object.optString("class_name"); // 类目名称
                String id = object.optString("id"); // 类目id(点击更多已使用)
                // Per the server field, the paging position within this block, used below to
                // compute the next start index and by the adapter to decide on the "more" link.
                int size = object.optInt("size"); // 当前页面第一个书单的编号
                JSONObject booklist_info = object.optJSONObject("booklist_info");
                JSONArray book_lists = booklist_info.optJSONArray("book_lists");
                int total = booklist_info.optInt("total"); // 书单总数
                // body中最后一个数据存储分页信息
                if (j == body.length() - 1) {
                    hasMore = has_more;
                    classId = id;
                    startIndex = size + 1;
                }
                // 书单信息
                for (int i = 0; i < book_lists.length(); i++) {
                    object = book_lists.optJSONObject(i);
                    BookListItem item = new BookListItem();
                    /**为每个Block存储信息标识*/
                    if (i == 0) {
                        item.hasMore = has_more; // 该类目是否还有更多
                        item.classId = id; // 类目id(点击更多已使用)
                        item.total = total; // 书单总数
                        item.size = size;   // 当前页面第一个书单的编号
                    }
                    item.className = class_name; // 类目名称
                    item.description = object.optString("description"); // 书单描述
                    item.commentNum = object.optInt("comment_num"); // 评论数
                    item.createTime = object.optString("create_time"); // 创建时间
                    item.userNick = object.optString("user_nick"); // 用户昵称
                    item.id = object.optString("id"); // 书单唯一标识id
                    item.name = object.optString("name"); // 书单名
                    item.count = object.optInt("count"); // 书数量
                    item.like = object.optInt("like"); // 赞
                    item.cover = object.optString("cover"); // 封面
                    item.userLevel = object.optInt("user_level"); // 等级
                    item.type = object.optString("type"); // 类型
                    item.favNum = object.optInt("fav_num"); // 收藏
                    JSONArray tags = object.optJSONArray("tags"); // 标签
                    // Appends each tag followed by 、 and then drops the trailing separator; tags a
                    // and b append a、b.
                    for (int k = 0; k < tags.length(); k++) {
                        item.tags += tags.optString(k) + "、";
                    }
                    item.tags = (tags.length() > 0) ? item.tags.substring(0, item.tags.length() - 1) : item.tags;
                    // body中最后一个数据的booklist需要去重
                    if(j == body.length() - 1) {
                        if(!bookListIds.contains(item.id)) {
                            bookListIds.add(item.id);
                            bookLists.add(item);
                        }
                    } else {
                        bookLists.add(item);
                    }
                }
            }
            // (1)配置更多
            // (2)配置列表adapter
            getHandler().post(new Runnable() {
                // View changes run through getHandler(); this posted block reads the hasMore and
                // bookLists values written above.
                @Override
                public void run() {
                    // When hasMore is "yes" the footer is removed; otherwise loadingMore is armed
                    // so the next scroll to the bottom lets loadMore send a request.
                    if("yes".equals(ActivityBookListChannel.this.hasMore)) {
                        ActivityBookListChannel.this.listView.removeFooterView(ActivityBookListChannel.this.footerView);
                    } else {
                        loadingMore = true;
                        // 滚动到底加载更多时会有用
                    }
                    // A non-empty result replaces the adapter contents; an empty one removes the
                    // footer in a second posted task.
                    if(adapter != null && bookLists != null && bookLists.size() > 0) {
                        adapter.setItems(bookLists);
                        return;
                    } else {
                        getHandler().post(new Runnable() {
                            public void run() {
                                ActivityBookListChannel.this.listView.removeFooterView(ActivityBookListChannel.this.footerView);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Parse failures hide the list and show the tappable no-network view, whose click
            // retries loadChannel.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ActivityBookListChannel.this.channelNoNetView.setVisibility(View.VISIBLE);
                    ActivityBookListChannel.this.listView.setVisibility(View.INVISIBLE);
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Accumulated rows in display order, filled by both parsers; parsing only appends to it.
     */
    private ArrayList<BookListItem> bookLists = new ArrayList<>();
    /**
     * Ids already placed in bookLists from the last block and from more pages, used to drop
     * duplicates.
     */
    private HashSet<String> bookListIds = new HashSet<>();

    /**
     * 更多书单JSON类型解析
     * @param responseData 服务器数据
     */
    private void parseMoreBookLists(String responseData) {
        // Parses one page of further lists for classId; on success it appends unseen items and
        // updates paging and footer state on the handler.
        try {
            JSONObject data = new JSONObject(responseData);
            JSONObject body = data.optJSONObject("body");
            JSONObject book_list_info = body.optJSONObject("booklist_info");
            // Server-side total for this class, used below as the upper bound for startIndex.
            totalCount = book_list_info.optInt("total"); // 服务器返回的全部数量
            JSONArray book_lists = book_list_info.optJSONArray("book_lists");
            // 解析书单信息
            for (int i = 0; i < book_lists.length(); i++) {
                JSONObject object = book_lists.optJSONObject(i);
                BookListItem item = new BookListItem();
                item.description = object.optString("description"); // 书单描述
                item.commentNum = object.optInt("comment_num"); // 评论数
                item.createTime = object.optString("create_time"); // 创建时间
                item.userNick = object.optString("user_nick"); // 用户昵称
                item.id = object.optString("id"); // 书单唯一标识id
                item.name = object.optString("name"); // 书单名
                item.count = object.optInt("count"); // 书数量
                item.like = object.optInt("like"); // 赞
                item.cover = object.optString("cover"); // 封面
                item.userLevel = object.optInt("user_level"); // 等级
                item.type = object.optString("type"); // 类型
                item.favNum = object.optInt("fav_num"); // 收藏
                JSONArray tags = object.optJSONArray("tags"); // 标签
                // Same tag joining as in parseBookListPage: each tag gets a trailing 、 and the
                // last one is trimmed.
                for (int k = 0; k < tags.length(); k++) {
                    item.tags += tags.optString(k) + "、";
                }
                item.tags = (tags.length() > 0) ? item.tags.substring(0, item.tags.length() - 1) : item.tags;
                // Items whose id is already in bookListIds are skipped, so a page overlapping
                // earlier rows adds only new lists.
                if(!bookListIds.contains(item.id)) {
                    bookListIds.add(item.id);
                    bookLists.add(item);
                }
            }
            // 通知adapter数据刷新
            getHandler().post(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    // Advances to the next page; for example startIndex 6 becomes 16, and with a
                    // total of 20 another page is allowed, while with 15 the footer shows END.
                    startIndex += pageSize;
                    // 是否还有下一页
                    if (startIndex <= totalCount) {
                        loadingMore = true;
                        footerText.setText(getResources().getString(R.string.dealing_tip));
                        footerProgress.setVisibility(View.VISIBLE);
                    } else {
                        loadingMore = false;
                        footerText.setText("END");
                        footerProgress.setVisibility(View.GONE);
                    }
                    // Adapter receives a new copy of the whole list, including the appended rows.
                    if (adapter != null) {
                        adapter.setItems(bookLists);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索标签JSON类型解析
     * @param responseData 服务器数据
     */
    private void parseTags(String responseData) {
        try {
            // Cleared first so the map holds only the categories of this response.
            tagMap.clear();
            JSONObject data = new JSONObject(responseData);
            JSONArray body = data.optJSONArray("body");
            // 标签分类
            for(int j = 0; j < body.length(); j++) {
                JSONObject object = body.optJSONObject(j);
                JSONArray values = object.optJSONArray("values");
                String name = object.optString("name"); // 类目名称
                ArrayList<String> tags = new ArrayList<>();
                // 具体标签
                for(int k = 0; k < values.length(); k++) {
                    // Each value is read with getString, so a missing entry throws and sends
                    // control to the catch branch.
                    tags.add(values.getString(k));
                }
                // A repeated category name replaces the earlier tag list but keeps that name's
                // original position in the map.
                tagMap.put(name,tags);
            }
            // On success the loading view is hidden and the category views are built on the
            // handler.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ActivityBookListChannel.this.searchLoadingView.setVisibility(View.GONE);
                    tagsContainer.invalidate();
                    addTagViews();
                }
            });
        } catch (Exception e) {
            // On failure the loading view is hidden and the search retry view is shown; its click
            // runs loadSearchTags again.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ActivityBookListChannel.this.searchLoadingView.setVisibility(View.GONE);
                    tagsContainer.invalidate();
                    searchNoNetView.setVisibility(View.VISIBLE);
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * Binds every view that the load methods and parsers use, so onCreate runs it before
     * loadChannel.
     */
    private void initView() {
        // 界面
        searchLoadingView = findViewById(R.id.booklist_search_loadding);
        searchLoadingIcon = findViewById(R.id.booklist_search_loadding_iv);
        channelNoNetView = findViewById(R.id.booklist_channel_no_net);
        // Retry for the channel: when Device.getNetType() returns -1 only a toast is shown,
        // otherwise loadChannel runs again.
        channelNoNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Device.getNetType() == -1) {
                    APP.showToast(R.string.booklist_nonet_toast);
                    return;
                }
                loadChannel();
            }
        });
        searchNoNetView = findViewById(R.id.booklist_search_no_net);
        searchNoNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Device.getNetType() == -1) {
                    APP.showToast(R.string.booklist_nonet_toast);
                    return;
                }
                loadSearchTags();
            }
        });
        // The search bar opens ActivityBookListChannelSearch with no transition animation and logs
        // an event.
        findViewById(R.id.booklist_channel_search_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityBookListChannel.this, ActivityBookListChannelSearch.class);
                startActivity(intent);
                Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);

                BEvent.event("bklistSearch");
            }
        });
        channelLayout = (BookListChannelLayout) findViewById(R.id.channel_layout);
        tagsContainer = (LinearLayout) findViewById(R.id.booklist_channel_search_tags_ll);
        listView = (ListView) findViewById(R.id.booklist_channel_listview);
        // Footer row for paging; its progress background animation is started once here and then
        // only shown or hidden.
        footerView = View.inflate(this, R.layout.booklist_channel_footerview, null);
        footerProgress = footerView.findViewById(R.id.load_more_progress);
        ((AnimationDrawable) footerProgress.getBackground()).start();
        footerText = (TextView) footerView.findViewById(R.id.load_more_text);
        // Tapping the footer disables it against repeated taps, shows progress and arms
        // loadingMore so that loadMore passes its gate.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 禁用按钮
                footerView.setEnabled(false);
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setText(getResources().getString(R.string.dealing_tip));
                loadingMore = true;
                loadMore();
            }
        });
        // The footer starts disabled; in this file it is only re-enabled by loadMore's failure
        // handler, which turns it into a retry button.
        footerView.setEnabled(false);
        listView.addFooterView(footerView);
        adapter = new BookListAdapter();
        listView.setAdapter(adapter);
        // 滚动加载更多
        APP.setPauseOnScrollListener(listView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    /**
     * Builds the toolbar title and menu, and adds a play-trends view at the end.
     */
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.booklist_channel_title);
        mToolbar.inflateMenu(R.menu.menu_booklist_channel);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if(id == R.id.menu_booklist_channel_search) {
                    // The search item launches the search plugin with a book-list result type; any
                    // exception from the plugin launch is only logged.
                    try {
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("pos","bkchannel");
                        BEvent.event("search",map);
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "searchResult");
                        bundle.putString("data", "{'type':'bkList'}");
                        PluginFactory.launchSearchPlugin(ActivityBookListChannel.this, bundle, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(id == R.id.menu_booklist_channel_my_bklist) {
                    // The other menu item opens the user's own book lists with a left push
                    // animation.
                    Intent intent = new Intent(ActivityBookListChannel.this, ActivityMyBookList.class);
                    startActivity(intent);
                    Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
                }
                return true;
            }
        });
        // The trends view is sized from dimension resources, coloured from the theme, added to the
        // toolbar and then handed to AudioPlayEntryUtils.hideTrendsView.
        trendsView = new PlayTrendsView(this);

        trendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));

        trendsView.setApplyTheme(false);
        trendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        trendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        trendsView.setPadding(padding, padding, padding, padding);
        mToolbar.addEndView(trendsView);
        AudioPlayEntryUtils.hideTrendsView(trendsView);
    }

    /**
     * Requests the channel page. When Device.getNetType() returns -1 it shows the no-network view
     * and sends nothing; otherwise it shows the list and posts a signed request.
     */
    public void loadChannel() {
        if(Device.getNetType() == -1) {
            channelNoNetView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            return;
        } else {
            channelNoNetView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        AbsHttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object attach) {
                // Event 0 shows the no-network view on the handler; event 5 with a non-null attach
                // is parsed as the response string; a null attach leaves the views unchanged.
                if (event == 0) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            channelNoNetView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                        }
                    });
                } else if (event == 5) {
                    if (attach == null) {
                        return;
                    }
                    String responseData = (String) attach;
                    parseBookListPage(responseData);
                }
            }
        });

        String url = URL.URL_BOOKLIST_CHANNEL;
        // Only user_name is sent; signParams adds the signature to the same map, and the common
        // URL parameters are appended without signing.
        Map<String, String> args = new ArrayMap<>();
        args.put("user_name", Account.getInstance().getUserName());
        BaseAccountHandler.signParams(args);
        url = URL.appendURLParamNoSign(url);
        channel.onPost(url, args);
    }

    /**
     * Sends one request for the next page of the last block, starting at startIndex and asking for
     * pageSize lists.
     */
    public void loadMore() {
        if (!loadingMore) {
            return;
        } else {
            // The flag is cleared before the request goes out, so it stays closed until
            // parseMoreBookLists re-arms it or the footer is tapped.
            loadingMore = false;
        }
        AbsHttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object attach) {
                // Event 0 enables the footer as a retry button and shows the error text; event 5
                // with a non-null attach goes to parseMoreBookLists.
                if (event == 0) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            footerView.setEnabled(true);
                            loadingMore = false;
                            footerProgress.setVisibility(View.GONE);
                            footerText.setText(getResources().getString(R.string.cloud_note_error));
                        }
                    });
                } else if (event == 5) {
                    if (null == attach) {
                        return;
                    }
                    final String responseData = (String) attach;
                    parseMoreBookLists(responseData);
                }
            }
        });

        String url = URL.URL_BOOKLIST_CHANNEL_MORE;
        Map<String, String> args = new ArrayMap<>();
        args.put("user_name", Account.getInstance().getUserName());
        // classId and startIndex come from the last block parsed by parseBookListPage, or from
        // earlier pages.
        args.put("class_id", classId);
        args.put("start", String.valueOf(startIndex));
        args.put("size", String.valueOf(pageSize));
        BaseAccountHandler.signParams(args);
        url = URL.appendURLParamNoSign(url);
        channel.onPost(url, args);
    }

    /**
     * Loads the tag categories. When Device.getNetType() returns -1 it shows the retry view and
     * returns; otherwise it shows the loading view and starts its animation.
     */
    public void loadSearchTags() {
        if(Device.getNetType() == -1) {
            searchNoNetView.setVisibility(View.VISIBLE);
            return;
        } else {
            searchNoNetView.setVisibility(View.GONE);
            searchLoadingView.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) searchLoadingIcon.getBackground();
            drawable.start();
        }

        AbsHttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object attach) {
                if (event == 0) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Request failure removes the loading view from tagsContainer and
                            // shows the retry view.
                            tagsContainer.removeView(searchLoadingView);
                            tagsContainer.invalidate();
                            searchNoNetView.setVisibility(View.VISIBLE);
                        }
                    });
                } else if (event == 5) {
                    if (null == attach) {
                        return;
                    }
                    final String responseData = (String) attach;
                    parseTags(responseData);
                }
            }
        });

        String url = URL.URL_BOOKLIST_SEARCH_TAG;
        Map<String, String> args = new ArrayMap<>();
        // This request sends only the signature parameters, with no user name.
        BaseAccountHandler.signParams(args);
        url = URL.appendURLParamNoSign(url);
        channel.onPost(url, args);
    }

    /**
     * Applies the right push animation as the screen closes, pairing with the left push used when
     * it was opened.
     */
    @Override
    public void finish() {
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * For request code 4353, reads the "collect" and "doLike" extras, where the default -1 leaves
     * a field unchanged. clickedPosition indexes bookLists, which matches the adapter's order
     * because the adapter holds a copy of the same list, and setItems then redraws the rows with
     * the new counts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4353) {
            if(data == null) return;
            int num_fav = data.getIntExtra("collect",-1); // 收藏数量
            int num_like = data.getIntExtra("doLike",-1); // 点赞数量
            if(bookLists != null) {
                BookListItem item = bookLists.get(clickedPosition);
                if(item != null && adapter != null) {
                    if (num_fav != -1) {
                        item.favNum = num_fav;
                    }
                    if (num_like != -1) {
                        item.like = num_like;
                    }
                    adapter.setItems(bookLists);
                }
            }
        }
    }

    /**
     * Order matters: the layout must be set before initView looks up views, and initView must run
     * before loadChannel uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booklist_channel);
        BaseAccountHandler.checkAccountState(); // 账户状态检测
        initView();
        loadChannel();
        Intent intent = getIntent();
        int entryType = intent.getIntExtra(EXTRA_ENTRY_TYPE, ENTRY_NORMAL);
        if(entryType == ENTRY_SHORTCUT) {
            // The shortcut toggle is delayed by 300 ms instead of running during onCreate.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelLayout.toggle();
                }
            },300);
        }
    }

    /**
     * When channelLayout.state is 11, Back toggles the layout and consumes the key; otherwise the
     * default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(channelLayout.state == 11) {
                channelLayout.toggle();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * List adapter for book-list rows, holding its own copy of the rows.
     */
    private class BookListAdapter extends BaseAdapter {
        private ArrayList<BookListItem> items = new ArrayList<>();

        /**
         * Takes a shallow clone, so rows appended to bookLists later only appear after the next
         * setItems; the item objects are shared, so field edits show once this notifies the list.
         * A null argument is ignored.
         */
        public void setItems(ArrayList<BookListItem> items) {
            if (items != null) {
                this.items = (ArrayList<BookListItem>) items.clone();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position rather than the item; rows reach their item through the ViewHolder.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or rebinds a row: an optional block header, a cover loaded from the image cache
         * or network, the text fields and a click target that opens the list's details.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView;
            final BookListItem item = items.get(position);
            // New rows inflate the layout and cache their child views in a ViewHolder stored as
            // the row tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                rowView = View.inflate(ActivityBookListChannel.this, R.layout.booklist_channel_item, null);
                holder.itemText = (BookListItemTextView) rowView.findViewById(R.id.booklist_item_textview);
                holder.coverImage = (ImageView) rowView.findViewById(R.id.booklist_pic_bg);
                holder.bottomLayout = rowView.findViewById(R.id.booklist_bottom_ll);
                holder.titleBg = rowView.findViewById(R.id.booklist_channel_title_bg);
                holder.titleLayout = rowView.findViewById(R.id.booklist_title_ll);
                holder.titleName = (TextView) rowView.findViewById(R.id.booklist_title_name);
                holder.titleMore = (TextView) rowView.findViewById(R.id.booklist_title_more);
                holder.iconView = (BookListChannelIconView) rowView.findViewById(R.id.booklist_pic);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                rowView = convertView;
            }
            final ViewHolder viewHolder = holder;
            // Recycled rows may carry state from another item, so the separator is hidden and the
            // holder is re-pointed before each bind.
            holder.titleBg.setVisibility(View.GONE);
            holder.item = item;

            // Rows with a classId start a block and show its header; other rows hide it.
            if(!TextUtils.isEmpty(item.classId)) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                // The "more" link appears only when has_more is "yes" and total exceeds size; for
                // example total 12 with size 6 shows it, total 6 with size 6 hides it.
                if("yes".equals(item.hasMore) && item.total > item.size) {
                    holder.titleMore.setVisibility(View.VISIBLE);
                    holder.titleMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayMap<String,String> map = new ArrayMap<>();
                            map.put("block",viewHolder.item.className);
                            BEvent.event("bklist_more",map);

                            Intent intent = new Intent(ActivityBookListChannel.this, ActivityBookListChannelMore.class);
                            intent.putExtra(EXTRA_CLASS_ID, viewHolder.item.classId);
                            intent.putExtra(EXTRA_TYPE, TYPE_TAG);
                            startActivity(intent);
                            Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                } else {
                    holder.titleMore.setVisibility(View.GONE);
                }
                holder.titleName.setText(item.className);
                // The header separator is shown on every block header except the first row.
                if(position != 0) {
                    holder.titleBg.setVisibility(View.VISIBLE);
                }
            } else {
                holder.titleLayout.setVisibility(View.GONE);
            }

            // 封面
            holder.coverImage.setImageResource(ActivityBookListChannel.getIconBackground(position));
            // The cache key is stored on the holder so the asynchronous callback can tell whether
            // the row still shows this cover.
            holder.coverKey = FileDownloadConfig.getDownloadFullIconPathHashCode(item.cover);
            VolleyLoader volleyLoader = VolleyLoader.getInstance();
            Bitmap bitmap = volleyLoader.getCachedBitmap(holder.coverKey, ICON_WIDTH, ICON_HEIGHT);
            // When the cache lookup gives a recycled or missing bitmap, the default cover is shown
            // and a download starts; the callback sets the image only when the response key still
            // equals the holder's current coverKey, because the row may have been rebound
            // meanwhile.
            if (BitmapUtil.isRecycled(bitmap)) {
                holder.iconView.showDefaultCover();
                VolleyLoader.getInstance().get(item.cover, holder.coverKey, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        if (!BitmapUtil.isRecycled(response.mBitmap) && response.mCacheKey.equals(viewHolder.coverKey)) {
                            viewHolder.iconView.setLoadedCover(response.mBitmap);
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorVolley error) {

                    }
                }, ICON_WIDTH, ICON_HEIGHT);
            } else {
                holder.iconView.setCover(bitmap);
            }
            // 标题、标签、资料
            holder.itemText.setTexts(item.name,item.userNick,"标签："+item.tags,item.description,item.count+"本",
                    "LV"+item.userLevel,String.valueOf(item.favNum),String.valueOf(item.like));
            // 底部点击
            holder.bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position is recorded before opening the details so onActivityResult
                        // can update the matching row.
                        clickedPosition = position;
                        BookListEntrance.startBookListDetail(ActivityBookListChannel.this, viewHolder.item.id);
                        ArrayMap<String,String> map = new ArrayMap<>();
                        // The analytics position combines the block name and the row position, for
                        // example a block named Hot at row 3 gives Hot_3.
                        map.put("rec_pos",viewHolder.item.className+"_"+position);
                        map.put("bklist",viewHolder.item.id);
                        BEvent.event("bkChannel_view",map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return rowView;
        }

    }

    /**
     * Cached child views of one row, plus the item and cover key it is currently bound to.
     */
    private static class ViewHolder {
        private View titleBg;
        private View titleLayout;
        private ImageView coverImage;
        private View bottomLayout;
        private BookListItemTextView itemText;
        private TextView titleName;
        private TextView titleMore;
        private BookListChannelIconView iconView;
        private BookListItem item;
        private String coverKey;
    }

}
