/*
 * Shows a bottom-sheet window listing books recommended for one video, fetched page by page over
 * HTTP. `build` creates the views: a tap-to-close strip, a close button, and a weighted container
 * holding a `SuperRecyclerView` with a load-more footer and an optional `EmptyUI`. `onOpen` starts
 * `loadData(false)` for page 1. `loadData` cancels any running request and parses the JSON reply
 * into a `RecBookList` whose items mix `RecBookItem` rows with one list of `TagItem`.
 * `onLoadSuccess` and `onLoadFailed` then merge pages into `adapter.bookList` on the UI thread and
 * pick the empty, loading, no-more or error state. `build` must run before any load, since loading
 * uses `recyclerView` and `adapter`.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.dj.api.component.ui.EmptyUI;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.VideoRecBookLayout;
import com.torbedor.iReader.ui.view.LoadMoreFooterView;
import com.torbedor.iReader.ui.view.TagsView;
import com.torbedor.iReader.ui.view.widget.SuperRecyclerView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loadmore.LoadMoreStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import app.push.UrlBuilder;

public class WindowVideoRecBookList extends WindowBottomSheet {

    private static final String RECBOOK_LIST_TAG = "video_rec_bookList";

    /**
     * Sent as the "id" query parameter, passed to every book row's `bindItem`, and reported in
     * both analytics events.
     */
    private final int videoId;

    private LoadMoreStatus loadMoreView;
    private EmptyUI emptyUI;
    private FrameLayout listContainer;
    private SuperRecyclerView recyclerView;
    private LinearLayout contentLayout;
    /**
     * The request in flight, or null. `loadData` cancels it before starting another, and the
     * listener clears it when a failure or response arrives.
     */
    private HttpChannel httpChannel;
    /**
     * Holds the merged book list; its `bookList` field is the shared state every load reads and
     * replaces.
     */
    private MyAdapter adapter;

    public WindowVideoRecBookList(Context context, int videoId) {
        super(context);
        this.videoId = videoId;
    }


    @Override
    protected void addBottomBackground() {
        // Dims the window behind the sheet with semi-transparent black. It uses `contentLayout`,
        // which `build` assigns before calling `super.build`, so this must not run before that
        // assignment.
        setBackgroundColor(0x80000000);
        contentLayout.setBackgroundResource(R.drawable.top_corner_bg);
    }

    @Override
    public void build(int style) {
        Context context = getContext();
        // 48dp is the height of the close-button row; 58dp plus the status bar height sizes the
        // blank strip above the content.
        int height1 = Util.dipToPixel(getResources(), 48);
        int height2 = Util.dipToPixel(getResources(), 58);

        enableAnimation();
        LinearLayout contentLayout = new NightShadowLinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addButtom(contentLayout); // Add the content layout first, then super build.
        this.contentLayout = contentLayout;
        super.build(style);

        View blankLayout = new View(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height2 + PluginRely.getStatusBarHeight());
        // Inserted at index 0 so the strip sits above the content; tapping anywhere in it closes
        // the window.
        mButtomLayout.addView(blankLayout, 0, params);
        blankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        ImageView closeWindowView = new ImageView(context);
        closeWindowView.setScaleType(ImageView.ScaleType.CENTER);
        closeWindowView.setImageResource(R.drawable.ic_close_window2);
        contentLayout.addView(closeWindowView, LayoutParams.MATCH_PARENT, height1);
        closeWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        FrameLayout listContainer = new FrameLayout(context);
        // Zero height with weight 1 lets the list take all vertical space left under the close
        // row.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        listParams.weight = 1;
        contentLayout.addView(listContainer, listParams);
        this.listContainer = listContainer;

        SuperRecyclerView recyclerView = new SuperRecyclerView(getContext());
        recyclerView.setAutoLoadMore(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new MyAdapter());
        listContainer.addView(recyclerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.recyclerView = recyclerView;
        // Starts with loading off and no-more on, so auto load-more cannot fire before page 1
        // arrives; `onLoadSuccess` clears no-more when a page has items.
        this.recyclerView.setLoadingMore(false);
        this.recyclerView.setNoMore(true);
        this.recyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener2() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
        final LoadMoreFooterView loadMoreView = new LoadMoreFooterView(context);
        recyclerView.addFooterView(loadMoreView.getView());
        this.loadMoreView = loadMoreView;
        // Tapping the footer after a load-more error requests the next page again, the same as
        // scrolling to the end.
        loadMoreView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });

        // Without a registered factory `emptyUI` stays null; the `show*View` methods then skip the
        // full-screen states but still toggle load-more.
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory != null) {
            final EmptyUI emptyUI = factory.create(this.listContainer);
            // Retrying from the full-screen error reloads from page 1.
            emptyUI.onErrorClick((notUse) -> {
                loadData(false);
                return null;
            });
            this.emptyUI = emptyUI;
        }
    }


    @Override
    protected void init(Context context) {
        super.init(context);
        // The cast requires the bottom layout's params to be margin params; the height is forced
        // to fill the window.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mButtomLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mButtomLayout.setLayoutParams(params);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void onAddShelfFinish(int id) {
        if (adapter != null && adapter.bookList != null) {
            boolean found = false;
            for (Object obj : adapter.bookList.items) {
                if (obj instanceof RecBookItem) {
                    if (((RecBookItem) obj).id == id) {
                        found = true;
                        break;
                    }
                }
            }
            if (found && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onOpen() {
        super.onOpen();
        loadData(false);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page","视频推书书单页");
            jsonObject.put("block","page");
            jsonObject.put("position","视频推书书单");
            jsonObject.put("content","视频事件");
            jsonObject.put("video_id",videoId);
            MineRely.sensorsTrack("enter_Page", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void onResume() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void onLoadFailed() {
        // Posted to the UI thread because it is called from the HTTP listener. With no rows it
        // shows the full-screen error; otherwise it shows the footer error so loaded rows stay
        // visible.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdapterEmpty()) {
                    showEmptyErrorView();
                } else {
                    showLoadMoreErrorView();
                }
                // Clearing the loading flag lets a later scroll or retry start another request.
                recyclerView.setLoadingMore(false);
            }
        });
    }

    private void onLoadSuccess(final RecBookList bookList) {
        PluginRely.runOnUiThread(new Runnable() {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void run() {
                // Page 1 replaces the adapter's list, top books and tags included. Later pages
                // append their items and advance `page`; for example, after pages 1 and 2, `page`
                // is 2 and the next load-more asks for 3.
                if (bookList.page == 1) {
                    adapter.bookList = bookList;
                } else {
                    adapter.bookList.page = bookList.page;
                    adapter.bookList.items.addAll(bookList.items);
                }
                if (recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

                if (isAdapterEmpty()) {
                    showEmptyNoneView();
                } else {
                    // Need't Empty.
                    hideEmptyView();
                    // `hasMore` is checked on the page just received, not the merged list. If page
                    // 3 returns an empty `listBottom`, no-more is shown while the earlier rows
                    // stay, because the adapter is not empty.
                    if (bookList.hasMore()) {
                        // Has more.
                        showLoadingMoreView();
                        setEnableLoadMore(true);
                        recyclerView.setNoMore(false);
                    } else {
                        // Has not more.
                        showNoMoreView();
                        recyclerView.setNoMore(true);
                    }
                }
                // Reset on every outcome so the next load-more can trigger.
                recyclerView.setLoadingMore(false);
            }
        });
    }

    private boolean isAdapterEmpty() {
        return adapter.getItemCount() == 0;
    }

    private void loadData(boolean loadMore) {
        // With `loadMore` false the full-screen loading appears only when nothing is shown, so a
        // reload over existing rows keeps them visible until the reply.
        if (!loadMore) {
            if (isAdapterEmpty()) {
                showEmptyLoadingView();
            }
        }
        if (loadMore) {
            if (!isAdapterEmpty()) {
                showLoadingMoreView();
            }
        }
        // Dropping the old request keeps two replies from racing into the adapter with different
        // page numbers.
        if (httpChannel != null) {
            httpChannel.cancel();
            httpChannel = null;
        }
        recyclerView.setLoadingMore(loadMore);

        final RecBookList bookList = adapter.bookList;
        final int page;
        // A load-more with no data yet still starts at page 1; otherwise the next page is the last
        // loaded page plus one.
        if (!loadMore || bookList == null) {
            page = 1;
        } else {
            page = bookList.page + 1;
        }

        final HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel abstractChannel, int msgId, Object obj) {
                // `msgId` 0 is handled as a failure and 5 as a reply whose `obj` is parsed as JSON
                // text; other ids are ignored and leave `httpChannel` set.
                switch (msgId) {
                    case 0:
                        httpChannel = null;
                        onLoadFailed();
                        break;
                    case 5:
                        httpChannel = null;
                        try {
                            JSONObject jo = new JSONObject(obj.toString());
                            // A missing "code" becomes -1, so it also fails through the exception
                            // below and reaches `onLoadFailed`.
                            int code = jo.optInt("code", -1);
                            if (code != 0) {
                                throw new JSONCodeException(code, jo.optString("msg"));
                            }
                            RecBookList bookList = new RecBookList();
                            // The page number comes from the request, captured when the request
                            // was built, not from the reply.
                            bookList.page = page;
                            JSONObject data = jo.optJSONObject("body");
                            // Top books and tags are read only for page 1. The tags go in as a
                            // single `List<TagItem>` entry after the top books: 2 top books, 3
                            // tags and 5 bottom books give 8 entries, with the tag list at index
                            // 2.
                            if (page == 1) {
                                JSONArray topJA = data.optJSONArray("listTop");
                                if (topJA != null && topJA.length() > 0) {
                                    for (int i = 0, len = topJA.length(); i < len; i++) {
                                        bookList.items.add(RecBookItem.parse(topJA.optJSONObject(i)));
                                    }
                                }
                                JSONArray tagsJA = data.optJSONArray("tag");
                                if (tagsJA != null && tagsJA.length() > 0) {
                                    List<TagItem> items = new ArrayList<>();
                                    for (int i = 0, len = tagsJA.length(); i < len; i++) {
                                        items.add(TagItem.parse(tagsJA.optJSONObject(i)));
                                    }
                                    bookList.items.add(items);
                                }
                            }
                            JSONArray booksJA = data.optJSONArray("listBottom");
                            if (booksJA != null && booksJA.length() > 0) {
                                for (int i = 0, len = booksJA.length(); i < len; i++) {
                                    bookList.items.add(RecBookItem.parse(booksJA.optJSONObject(i)));
                                }
                            }
                            onLoadSuccess(bookList);
                        } catch (Throwable e) {
                            onLoadFailed();
                        }
                        break;
                }
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        params.put("id", "" + videoId);
        params.put("page", "" + page);
        String url = PluginRely.appendURLParam(URL.URL_VIDEO_REC_BOOK_LIST + UrlBuilder.buildQuery(params, "usr"));
        channel.getUrlString(url);
        // Stored after the request starts so a later `loadData` or a retry can cancel it.
        httpChannel = channel;
    }

    protected void setEnableLoadMore(boolean enable) {
        // Guards against state changes arriving before `build` creates the list.
        if (recyclerView != null) {
            recyclerView.setLoadMoreEnabled(enable);
        }
    }

    protected void hideRecycleView() {

    }

    protected void showEmptyErrorView() {
        if (emptyUI != null) {
            emptyUI.onError();
            hideRecycleView();
        }
        // Load-more is disabled while the full-screen state shows, so scrolling cannot request
        // pages; recovery goes through the error click, which reloads page 1.
        setEnableLoadMore(false);
    }

    protected void showLoadMoreErrorView() {
        if (loadMoreView != null) {
            // The footer error keeps loaded rows and offers its own retry for the same next page.
            loadMoreView.onError();
        }
    }


    protected void showEmptyLoadingView() {
        if (emptyUI != null) {
            emptyUI.onLoading();
            hideRecycleView();
        }
        setEnableLoadMore(false);
    }

    protected void showLoadingMoreView() {
        if (loadMoreView != null) {
            loadMoreView.onLoading();
        }
    }

    protected void showEmptyNoneView() {
        if (emptyUI != null) {
            emptyUI.onNone();
            hideRecycleView();
        }
        setEnableLoadMore(false);
    }

    protected void showNoMoreView() {
        if (loadMoreView != null) {
            loadMoreView.onNoMore();
        }
    }

    protected void hideEmptyView() {
        if (emptyUI != null) {
            emptyUI.hide();
            // The list is shown again only when `emptyUI` exists, matching the show methods that
            // hide it only in that case.
            Util.showViews(recyclerView);
        }
    }

    /**
     * View type 10 is used for `RecBookItem` entries and 20 for anything else. Items must
     * therefore be only book items or tag lists, or the casts in `onBindViewHolder` fail.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private RecBookList bookList;

        @Override
        public int getItemCount() {
            // A null list counts as empty, so `isAdapterEmpty` is true before the first reply.
            return bookList == null ? 0 : bookList.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return bookList.items.get(position) instanceof RecBookItem ? 10 : 20;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 10) {
                VideoRecBookLayout layout = (VideoRecBookLayout) holder.itemView;
                RecBookItem item = (RecBookItem) bookList.items.get(position);
                layout.bindItem(videoId, item);

                // The flag lives on the item, so rebinding after `notifyDataSetChanged` does not
                // report it again. A page-1 reload makes new item objects, which report once more.
                if (!item.isExposed) {
                    // Report the exposure once per item.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("page", "视频推书书单页");
                        jsonObject.put("block", "item");
                        jsonObject.put("position", "视频推书书单");
                        jsonObject.put("content", "视频事件");
                        jsonObject.put("video_id", videoId);
                        jsonObject.put("item_id", item.id);
                        MineRely.sensorsTrack("get_Item", jsonObject);
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                    // Set even when building the event threw, so a failing item is not retried on
                    // every bind.
                    item.isExposed = true;
                }
            } else if (holder.getItemViewType() == 20) {
                TagsView layout = (TagsView) holder.itemView;
                // Unchecked cast; type 20 holds the tag list built in `loadData`.
                List<TagItem> tagItems = (List<TagItem>) bookList.items.get(position);
                layout.bindTags(tagItems);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any type other than 10 gets the tags holder.
            if (viewType == 10) {
                return new BookViewHolder(parent.getContext());
            }
            return new TagsViewHolder(parent.getContext());
        }
    }

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        public BookViewHolder(@NonNull Context context) {
            super(new VideoRecBookLayout(context));
        }
    }

    public static class TagsViewHolder extends RecyclerView.ViewHolder {

        public TagsViewHolder(@NonNull Context context) {
            super(new TagsView(context));
        }
    }

    /**
     * Holds one page as parsed, or the merged list in the adapter, where `page` is the last page
     * loaded.
     */
    public static class RecBookList {

        public int page;

        private final List<Object> items = new ArrayList<>();

        public boolean hasMore() {
            // True whenever this page has any entry, so a page 1 with only tags still counts as
            // having more.
            return !items.isEmpty();
        }
    }

    public static class RecBookItem {
        public int id;
        public String name;
        public String pic;
        public String desc;
        public String url;
        public String wordCount;
        public String author;
        public String tag;
        /**
         * Not parsed; starts false and is set after the first exposure report in
         * `onBindViewHolder`.
         */
        public boolean isExposed;

        /**
         * Missing keys become 0 or an empty string through `optInt` and `optString`; a null `jo`
         * throws, which `loadData` turns into a load failure.
         */
        public static RecBookItem parse(JSONObject jo) {
            RecBookItem item = new RecBookItem();
            item.id = jo.optInt("id");
            item.name = jo.optString("name");
            item.pic = jo.optString("pic");
            item.desc = jo.optString("desc");
            item.url = jo.optString("url");
            item.wordCount = jo.optString("wordCount");
            item.author = jo.optString("author");
            item.tag = jo.optString("tag");
            return item;
        }
    }

    public static class TagItem {
        public int id;
        public String name;
        public String url;
        public boolean isExposed;

        /**
         * Missing keys become 0 or an empty string; a null `jo` throws and fails the whole load.
         */
        public static TagItem parse(JSONObject jo) {
            TagItem item = new TagItem();
            item.id = jo.optInt("id");
            item.name = jo.optString("name");
            item.url = jo.optString("url");
            return item;
        }
    }
}
