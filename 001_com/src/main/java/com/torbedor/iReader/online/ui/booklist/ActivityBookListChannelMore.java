/*
 * Shows a paged, endless-scrolling list of book lists, selected either by an in-app category
 * (intent extra booklist_type 1, with booklist_class_id) or by a tag (booklist_tag_str). onCreate
 * builds the views and calls requestPage, which posts a signed request for the window given by
 * pageStart and pageSize. A status-5 reply goes to parseResponse, which appends unseen items to
 * bookLists, then on the handler advances pageStart, updates the footer and gives the adapter a
 * copy of the list. Scrolling to the bottom or tapping the footer calls loadNextPage, gated by the
 * shared loading flag. A tapped row's position is kept so onActivityResult can write the returned
 * favourite and like counts back into that item.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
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
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.net.AbsHttpsChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;
import app.voice.AudioPlayEntryUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

//书单频道二级页
public class ActivityBookListChannelMore extends ActivityBase {
    /**
     * The footer view holds the load-more spinner and text, and doubles as a retry button after a
     * failed request.
     */
    private ListView        listView;
    private BookListAdapter adapter;
    private View            footerView, noNetView, loadMoreProgress;
    private TextView        loadMoreText;
    private PlayTrendsView  playTrendsView;

    /**
     * The 1-based index of the first item of the next page to request; parseResponse adds pageSize
     * to it after each successful page.
     */
    private int pageStart   = 1;
    private int pageSize    = 10;
    /**
     * The total item count reported by the server, compared with pageStart to decide whether more
     * pages remain.
     */
    private int totalCount;
    /**
     * An adapter position, which matches an index in bookLists because the adapter holds a copy of
     * that list.
     */
    private int clickedPosition; // 点击进入详情页的position

    /**
     * True means another page may be requested. loadNextPage clears it before requesting, so
     * repeated scroll callbacks send only one request.
     */
    private boolean loading = false;

    /**
     * Filled only from type-1 responses; when it is non-empty it replaces the toolbar title.
     */
    private String className    = "";

    private ArrayList<BookListItem> bookLists = new ArrayList<>();
    /**
     * Ids already added to bookLists. Items repeated across pages, for example when server data
     * shifts between requests, are dropped.
     */
    private HashSet<String> seenIds = new HashSet<>();

    private static class ViewHolder {
        private BookListItem   item;
        private ImageView      coverImage;
        private BookListChannelIconView iconView;
        /**
         * The cache key derived from the cover URL. The image callback compares it with the
         * response key, because a recycled row may have been rebound to another item by the time
         * the image arrives.
         */
        private String         tagsText;
        private TextView       titleName, titleMore;
        private View           titleLayout;
        private BookListItemTextView itemTextView;
    }

    private class BookListAdapter extends BaseAdapter {
        private ArrayList<BookListItem> items = new ArrayList<BookListItem>();

        public void setData(ArrayList<BookListItem> items) {
            if (items == null)
                return;
            // set adapter data
            this.items = (ArrayList<BookListItem>) items.clone();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            final ViewHolder holder;
            BookListItem item = items.get(position);
            View view = convertView;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(ActivityBookListChannelMore.this,
                        R.layout.booklist_channel_item, null);
                holder.coverImage = (ImageView) view.findViewById(R.id.booklist_pic_bg);
                holder.titleLayout = view.findViewById(R.id.booklist_title_ll);
                holder.titleName = (TextView) view.findViewById(R.id.booklist_title_name);
                holder.titleMore = (TextView) view.findViewById(R.id.booklist_title_more);
                holder.iconView = (BookListChannelIconView) view.findViewById(R.id.booklist_pic);
                holder.itemTextView = (BookListItemTextView) view.findViewById(R.id.booklist_item_textview);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.item = item;
            holder.titleLayout.setVisibility(View.GONE);
            // The background placeholder is chosen by position through ActivityBookListChannel, so
            // rows vary in colour even before a cover loads.
            holder.coverImage.setImageResource(ActivityBookListChannel.getIconBackground(position));
            holder.tagsText = FileDownloadConfig.getDownloadFullIconPathHashCode(item.cover);

            int width = ActivityBookListChannel.ICON_WIDTH;
            int height = ActivityBookListChannel.ICON_HEIGHT;
            // The bitmap is looked up in the cache at the fixed icon size first. Only a miss or an
            // invalid bitmap starts a network load.
            Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(holder.tagsText, width, height);

            if (BitmapUtil.isInvalidBitmap(bitmap)) {
                holder.iconView.showDefaultCover();
                VolleyLoader.getInstance().get(item.cover,
                        holder.tagsText, new ImageListener() {
                            @Override
                            public void onErrorResponse(ErrorVolley error) {
                            }

                            @Override
                            public void onResponse(
                                    ImageContainer response, boolean isImmediate) {

                                if (BitmapUtil.isInvalidBitmap(response.mBitmap)) {
                                    return;
                                }
                                String cacheKey = holder.tagsText;
                                // This check skips covers that arrive for a row whose holder now
                                // shows a different item.
                                if (response.mCacheKey.equals(cacheKey)) {
                                    holder.iconView.setLoadedCover(response.mBitmap);
                                    holder.iconView.postInvalidate();
                                }
                            }
                        }, width, height
                );
            } else {
                holder.iconView.setCover(bitmap);
            }

            // item.tags is already joined with '、' by parseResponse, so here it only gets the
            // label prefix.
            String tagsTextContent = "标签：" + item.tags;
            // Counts are passed as display strings. The book count gets the suffix 本 and the user
            // level the prefix LV.
            holder.itemTextView.setTexts(item.name, item.userNick, tagsTextContent, item.description,
                    item.count + "本", "LV" + item.userLevel,
                    String.valueOf(item.favNum), String.valueOf(item.like));

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        // The position is recorded before opening the detail page, so
                        // onActivityResult knows which item to update. Exceptions from the launch
                        // are swallowed.
                        clickedPosition = position;
                        BookListEntrance.openBookListDetail(ActivityBookListChannelMore.this, holder.item.id);
                    } catch (Exception e) {
                    }

                }
            });

            return view;
        }

    }

    /**
     * Parses one page reply according to the list type in the intent and appends new items to
     * bookLists. The state changes that depend on the page are posted to the handler. Any parse
     * failure, such as a missing body or book_lists, is only printed, so the list and pageStart
     * stay as they were.
     */
    private void parseResponse(String json) {
        JSONObject response;
        try {
            response = new JSONObject(json);
            // Type 1 replies nest the total and the list under body.booklist_info and carry
            // class_name. Type 2 replies put total and book_lists directly under body.
            if (getIntent().getIntExtra("booklist_type", 0) == 1) {
                // app内分类标签
                JSONObject body = response.optJSONObject("body");
                className = body.optString("class_name");
                JSONObject booklistInfo = body.optJSONObject("booklist_info");
                totalCount = booklistInfo.optInt("total");
                JSONArray bookListArray = booklistInfo.optJSONArray("book_lists");
                for (int i = 0; i < bookListArray.length(); i++) {
                    JSONObject bookItem = bookListArray.optJSONObject(i);
                    BookListItem item = new BookListItem();
                    item.description = bookItem.optString("description"); // 书单描述
                    item.commentNum = bookItem.optInt("comment_num");
                    item.createTime = bookItem.optString("create_time");
                    item.userNick = bookItem.optString("user_nick");
                    item.id = bookItem.optString("id");
                    item.name = bookItem.optString("name");
                    item.count = bookItem.optInt("count");
                    item.like = bookItem.optInt("like");
                    item.cover = bookItem.optString("cover");
                    item.userLevel = bookItem.optInt("user_level");
                    item.type = bookItem.optString("type");
                    item.favNum = bookItem.optInt("fav_num");
                    JSONArray tagsArray = bookItem.optJSONArray("tags");
                    // Each tag is appended followed by '、', and then the final character is cut
                    // off. For tags ["a","b"] the loop adds "a、b、" and the substring drops the
                    // trailing '、'.
                    for (int j = 0; j < tagsArray.length(); j++) {
                        // 简单粗暴拼接这个标签
                        item.tags += tagsArray.optString(j) + "、";
                    }
                    if (tagsArray.length() > 0) {
                        // 有就去掉最后一个'、'
                        item.tags = item.tags.substring(0, item.tags.length() - 1);
                    }
                    if (!seenIds.contains(item.id)) {
                        seenIds.add(item.id);
                        bookLists.add(item);
                    }
                }

            } else if (getIntent().getIntExtra("booklist_type", 0) == 2) {
                // 书单标签
                JSONObject body = response.optJSONObject("body");
                // Type 2 sets no class name, so the toolbar keeps the tag title set in
                // requestPage.
                totalCount = body.optInt("total");
                JSONArray bookListArray = body.optJSONArray("book_lists");
                for (int i = 0; i < bookListArray.length(); i++) {
                    JSONObject bookItem = bookListArray.optJSONObject(i);
                    BookListItem item = new BookListItem();
                    item.description = bookItem.optString("description"); // 书单描述
                    item.commentNum = bookItem.optInt("comment_num");
                    item.createTime = bookItem.optString("create_time");
                    item.userNick = bookItem.optString("user_nick");
                    item.id = bookItem.optString("id");
                    item.name = bookItem.optString("name");
                    item.count = bookItem.optInt("count");
                    item.like = bookItem.optInt("like");
                    item.cover = bookItem.optString("cover");
                    item.userLevel = bookItem.optInt("user_level");
                    item.type = bookItem.optString("type");
                    item.favNum = bookItem.optInt("fav_num");
                    JSONArray tagsArray = bookItem.optJSONArray("tags");
                    for (int j = 0; j < tagsArray.length(); j++) {
                        // 简单粗暴拼接这个标签
                        item.tags += tagsArray.optString(j) + "、";
                    }
                    if (tagsArray.length() > 0) {
                        // 有就去掉最后一个'、'
                        item.tags = item.tags.substring(0, item.tags.length() - 1);
                    }

                    if (!seenIds.contains(item.id)) {
                        seenIds.add(item.id);
                        bookLists.add(item);
                    }
                }
            }

            getHandler().post(new Runnable() {

                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    // With pageStart 1, pageSize 10 and total 25, pageStart becomes 11, then 21,
                    // both at most 25, so more pages load. After the third page it is 31, which
                    // ends loading and shows END.
                    pageStart += pageSize;
                    if (pageStart <= totalCount) {
                        loading = true;
                        loadMoreText.setText(getResources().getString(R.string.dealing_tip));
                        loadMoreProgress.setVisibility(View.VISIBLE);
                    } else {
                        loading = false;
                        loadMoreText.setText("END");
                        loadMoreProgress.setVisibility(View.GONE);
                        // When everything fits in one page, the footer is removed entirely rather
                        // than left showing END.
                        if (totalCount <= pageSize) {
                            listView.removeFooterView(footerView);
                        }
                    }

                    if (!TextUtils.isEmpty(className)) {
                        mToolbar.setTitle(className);
                    }

                    // The adapter gets a fresh copy of the whole accumulated list each time, not
                    // just the new page.
                    if (adapter != null) {
                        adapter.setData(bookLists);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Wires the no-network retry view, the footer and the scroll trigger, and attaches the
     * adapter. It must run before requestPage, which touches noNetView, listView and the footer
     * views.
     */
    private void initView() {
        noNetView = findViewById(R.id.booklist_channel_no_net);
        noNetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A network type of -1 is treated as no connection here, the same test requestPage
                // uses.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.booklist_nonet_toast);
                } else {
                    requestPage();
                }
            }
        });

        listView = (ListView) findViewById(R.id.booklist_channel_more_listview);

        footerView = View.inflate(this, R.layout.booklist_channel_footerview,
                null);
        loadMoreProgress = footerView.findViewById(R.id.load_more_progress);
        ((AnimationDrawable) (loadMoreProgress).getBackground()).start();
        loadMoreText = (TextView) footerView.findViewById(R.id.load_more_text);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A footer tap retries after an error. It disables the footer again and sets
                // loading true, so that the loadNextPage call actually sends the request.
                footerView.setEnabled(false);
                loadMoreProgress.setVisibility(View.VISIBLE);
                loadMoreText.setText(getResources().getString(R.string.dealing_tip));
                loading = true;
                loadNextPage();
            }
        });

        // The footer starts disabled and is enabled only by the error path, so tapping it before
        // then does nothing.
        footerView.setEnabled(false);
        listView.addFooterView(footerView);

        adapter = new BookListAdapter();
        listView.setAdapter(adapter);

        APP.setPauseOnScrollListener(listView, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The count includes the footer, so this fires once the footer is visible. It can
                // fire on every scroll event, and loadNextPage's flag limits that to one request.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // 滚动到底就加载下一页
                    loadNextPage();
                }
            }

        });
    }

    /**
     * Sends the request for the page starting at pageStart, using parameters that depend on the
     * list type. Only the first page checks connectivity up front. Later pages rely on the
     * status-0 callback to show the error and the footer retry.
     */
    public void requestPage() {
        if (pageStart == 1) {
            if (Device.getNetType() == -1) {
                noNetView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                return;
            } else {
                noNetView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }

        AbsHttpsChannel channel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int stat, Object response) {
                switch (stat) {
                    // Status 0 is handled as a failure. The footer becomes tappable and loading is
                    // false, so scrolling alone will not retry.
                    case 0:
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                footerView.setEnabled(true);
                                loading = false;
                                loadMoreProgress.setVisibility(View.GONE);
                                loadMoreText.setText(getResources().getString(R.string.cloud_note_error));
                            }
                        });
                        break;

                    // Status 5 carries the reply body as a String. A null body is ignored, which
                    // leaves the footer spinner as it is.
                    case 5:
                        if (response == null)
                            return;
                        String json = (String) response;
                        parseResponse(json);
                        break;
                    default:
                        break;
                }

            }
        });
        // Any type other than 1 is sent as a tag request, although parseResponse only reads types
        // 1 and 2.
        if (getIntent().getIntExtra("booklist_type", 0) == 1) {
            // app内分类标签
            String urlTemplate = URL.URL_BOOKLIST_CHANNEL_MORE;
            String classId = getIntent().getStringExtra("booklist_class_id");
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("user_name", Account.getInstance().getUserName());
            map.put("class_id", classId);
            // start and size come from the current paging state, so pageStart must not be advanced
            // until the reply for the current page is parsed.
            map.put("start", String.valueOf(pageStart));
            map.put("size", String.valueOf(pageSize));
            // The parameters are signed in place, so every entry has to be in the map before this
            // call.
            BaseAccountHandler.signParams(map);
            channel.onPost(URL.appendURLParamNoSign(urlTemplate), map);
        } else {
            // 书单标签
            String urlTemplate = URL.URL_BOOKLIST_TAG_MORE;
            String tag = getIntent().getStringExtra("booklist_tag_str");
            // 标题设为所点击的标签
            if (!TextUtils.isEmpty(tag)) {
                mToolbar.setTitle(tag);
            }

            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("user_name", Account.getInstance().getUserName());
            map.put("tag", tag);
            map.put("start", String.valueOf(pageStart));
            map.put("size", String.valueOf(pageSize));
            BaseAccountHandler.signParams(map);
            channel.onPost(URL.appendURLParamNoSign(urlTemplate), map);
        }

    }

    /**
     * Acts only when a further page is allowed. Clearing the flag first stops duplicate requests
     * while one is in flight, and parseResponse sets it again if more pages remain.
     */
    public void loadNextPage() {
        if (loading) {
            loading = false;
            requestPage();
        }
    }

    //点击书单某项跳转,将收藏数和点赞数返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 4353 that carry data are applied. A value of -1 means the
        // extra was absent, and that count is left unchanged.
        if (requestCode == 4353 && data != null) {
            int favNum = data.getIntExtra("collect", -1);
            int likeNum = data.getIntExtra("doLike", -1);
            if (bookLists != null) {
                // clickedPosition indexes bookLists directly, which holds as long as the adapter's
                // copy and bookLists are in the same order.
                BookListItem item = bookLists.get(clickedPosition);
                if (item != null) {
                    if (adapter == null) return;
                    if (favNum != -1) {
                        item.favNum = favNum;
                    }
                    if (likeNum != -1) {
                        item.like = likeNum;
                    }
                    // The adapter copy is replaced so the row shows the updated counts.
                    adapter.setData(bookLists);
                }
            }
        }
    }

    @Override
    public void assembleToolbar() {
        // Builds an audio play indicator sized from dimension resources and coloured from the
        // theme, then adds it to the toolbar's end.
        playTrendsView = new PlayTrendsView(ActivityBookListChannelMore.this);
        playTrendsView.setViewCustom(
                this.getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
                this.getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
                this.getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));

        playTrendsView.setApplyTheme(false);
        playTrendsView.setAnimColor(this.getResources().getColor(R.color.color_dark_text_secondary));
        playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));

        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        playTrendsView.setPadding(padding, padding, padding, padding);

        mToolbar.addEndView(playTrendsView);
        // The indicator is added and then hidden at once through AudioPlayEntryUtils.
        AudioPlayEntryUtils.hideTrendsView(playTrendsView);
    }
    @Override
    public void finish() {
        super.finish();
        // A slide-right transition is applied after finishing.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booklist_channel_more);

        initView();

        // The first page is requested right after the views exist. pageStart is still 1 here, so
        // the connectivity check runs.
        requestPage();
    }
}
