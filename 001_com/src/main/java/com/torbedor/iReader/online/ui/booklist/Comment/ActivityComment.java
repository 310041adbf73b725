/*
 * Shows the paged comments of one book list on top of the load-more detail base class. requestPage
 * asks BookListRequest for a page, and onHttpResult parses the JSON reply into CommentItem rows
 * for the adapter. A swap between the list and an empty view tracks whether any comment remains.
 * totalCount is shared state: it is set from the server's count, lowered on deletes and returned
 * to the caller in finish. onCreate reads the intent extras before calling the superclass, so the
 * layout and adapter hooks see them.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.booklist.detail.AbsActivityDetailLoadMore;
import com.torbedor.iReader.online.ui.booklist.detail.BaseBeanAdapter;
import com.torbedor.iReader.online.ui.booklist.detail.BookListRequest;
import com.torbedor.iReader.online.ui.booklist.detail.BooklistJsonParser;
import com.torbedor.iReader.online.ui.booklist.detail.ViewCenterDrawableTV;
import com.torbedor.iReader.online.ui.booklist.detail.ViewReplenishContainer;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.voice.AudioPlayEntryUtils;

public class ActivityComment extends AbsActivityDetailLoadMore {
    /**
     * Created in createAdapter and kept so that onActivityResult can edit its comment list in
     * place.
     */
    private CommentListAdapter commentAdapter;
    private String bookListName;
    private ViewReplenishContainer replenishContainer;
    private ViewCenterDrawableTV emptyView;
    /**
     * Raw "canAdd" extra. Only a case-insensitive "yes" shows the add entry in setLayout, and the
     * same string is handed to the adapter.
     */
    private String canAddComment;

    /**
     * String constants naming the fields of a comment JSON object, such as id, content and time.
     */
    public class CommentKeys {
        public static final String KEY_ID = "id";
        public static final String KEY_CONTENT = "content";
        public static final String KEY_TIME = "time";
        public static final String KEY_AVATAR = "avatar";
        public static final String KEY_AVATAR_FRAME = "avatarFrame";
        public static final String KEY_REPLY = "reply";
        public static final String KEY_REPLY_ALL = "reply_all";
        public static final String KEY_TITLE = "title";
        public static final String KEY_USER_NICK = "user_nick";
        public static final String KEY_USER_NAME = "user_name";
        public static final String KEY_AGREE = "agree";
        public static final String KEY_PARENT = "parent";
        public static final String KEY_ADDITION_BOOKS = "addition_books";
    }

    @Override
    protected BaseBeanAdapter createAdapter() {
        // Passes null as the initial data, along with the values read from the intent in onCreate.
        commentAdapter = new CommentListAdapter(this, null, bookListId, bookListName, canAddComment);
        return commentAdapter;
    }

    /**
     * Parses a reply shaped like {"msg":"OK","body":{"count":N,"list":[...]}}. Any other msg
     * returns before totalCount or the list is touched. A non-null result is cast to the response
     * String.
     */
    @Override
    protected void onHttpResult(Object ret) {
        if (ret == null) {
            return;
        }
        String s = (String) ret;
        try {
            JSONObject json = new JSONObject(s);
            JSONArray list = new JSONArray();
            String msg = json.getString("msg");
            if ("OK".equalsIgnoreCase(msg)) {
                JSONObject body = json.optJSONObject("body");
                // totalCount is the server's total, not this page's size. onCommentDeleted and
                // onActivityResult lower it from here.
                totalCount = body.optInt("count");
                list = body.optJSONArray("list");
            } else {
                return;
            }
            if (list == null) {
                return;
            }

            // An empty page hides the list and shows the empty view. View changes go through
            // runOnUiThread so they run on the main thread whichever thread delivers the result.
            if (list.length() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        showEnd();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                });
                // updateLoaded is given the parsed row count, e.g. 20 for a 20-row page, not the
                // server total.
                ArrayList<CommentItem> items = BooklistJsonParser.parseComments(list);
                if (items != null) {
                    setData(items);
                    updateLoaded(items.size());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void requestPage(int pageIndex, OnHttpsEventListener listener) {
        BookListRequest bookListRequest = new BookListRequest();
        // Only the book list id and the page index shape the request. The listener receives the
        // raw reply.
        bookListRequest.requestCommentList(bookListId, pageIndex, listener);
    }

    @Override
    protected void setLayout() {
        // replenishContainer and emptyView are looked up here, so they stay null until setLayout
        // has run.
        setContentView(R.layout.booklist_comment);
        replenishContainer = findViewById(R.id.replenish_container_ll);
        emptyView = findViewById(R.id.comment_default_tv);
        if ("yes".equalsIgnoreCase(canAddComment)) {
            replenishContainer.setAddEntryVisibility(View.VISIBLE);
        } else {
            replenishContainer.setAddEntryVisibility(View.GONE);
        }
    }

    @Override
    protected void setScrollListener() {
        super.setScrollListener();
    }

    /**
     * Lowers totalCount by one for a removed comment and switches to the empty view once the count
     * reaches zero.
     */
    public void onCommentDeleted() {
        totalCount--;
        updateEmptyState();
    }

    /**
     * Only moves toward the empty state: a positive count changes nothing, and nothing here shows
     * the list again. A count below zero is treated like zero.
     */
    private void updateEmptyState() {
        if (totalCount <= 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            showEnd();
        }
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(APP.getString(R.string.booklist_detail_comment));
        mToolbar.setCenterTitle(true);

        // The play-trends indicator is sized from three dimensions and tinted with the theme title
        // color, with setApplyTheme(false). It is padded evenly, attached at the toolbar end, then
        // passed to AudioPlayEntryUtils.hideTrendsView.
        trendsView = new PlayTrendsView(this);
        //自定义条形的长、间隔、宽度
        trendsView.setViewCustom(this.getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
                this.getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
                this.getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        trendsView.setApplyTheme(false);
        trendsView.setAnimColor(this.getResources().getColor(R.color.color_dark_text_secondary));
        trendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int padding = (int) this.getResources().getDimension(R.dimen.play_icon_padding);
        trendsView.setPadding(padding, padding, padding, padding);
        mToolbar.addEndView(trendsView);
        AudioPlayEntryUtils.hideTrendsView(trendsView);
    }

    @Override
    public void finish() {
        // Every path through finish reports totalCount as the commentCount extra with RESULT_OK,
        // so the caller sees the count after any deletes made here.
        Intent intent = new Intent();
        intent.putExtra("commentCount", totalCount);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 goes to the add-book handler whatever the request code, and the
        // switch below still runs.
        if (resultCode == 1) {
            replenishContainer.onAddBookResult(data);
        }
        switch (requestCode) {
            case 4356:
                if (data != null && data != null) {
                    // Finds the comment by id in the adapter's list. An id that is not present
                    // leaves everything unchanged.
                    String id = data.getStringExtra("commentId");
                    String isDelete = data.getStringExtra("isDelete");
                    ArrayList<BeanComment> comments = commentAdapter.getComments();
                    int index = -1;
                    if (comments != null) {
                        for (int i = 0; i < comments.size(); ++i) {
                            if (id.equals(comments.get(i).id)) {
                                index = i;
                                break;
                            }
                        }

                        if (-1 != index) {
                            // isDelete must be exactly "true" to remove the row and lower
                            // totalCount. Otherwise the returned reply count (commentCount) and
                            // like count (doLike) overwrite the row's values, each defaulting to 0
                            // when absent.
                            if ("true".equals(isDelete)) {
                                totalCount--;
                                comments.remove(index);
                            } else {
                                BeanComment comment = comments.get(index);
                                int count = data.getIntExtra("commentCount", 0);
                                int dolike = data.getIntExtra("doLike", 0);
                                comment.likeCount = dolike;
                                comment.replyCount = count;
                            }
                            if (commentAdapter != null) {
                                commentAdapter.notifyDataSetChanged();
                            }
                            // Runs after both branches, so deleting the last comment, e.g.
                            // totalCount going from 1 to 0, swaps in the empty view.
                            updateEmptyState();
                        }
                    }
                }
                break;
            case 28672:
                // Tells the container whether the result came back as RESULT_OK.
                replenishContainer.onReplenishFinished(resultCode == RESULT_OK ? true : false);
                break;
            default:
                break;
        }
        // Base handling runs after this class's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Assigned before super.onCreate so the layout and adapter hooks that read bookListId,
        // bookListName and canAddComment see them.
        bookListId = intent.getStringExtra("bookListId");
        bookListName = intent.getStringExtra("bookListName");
        canAddComment = intent.getStringExtra("canAdd");
        super.onCreate(savedInstanceState);
        // Relies on replenishContainer having been set by setLayout during super.onCreate.
        replenishContainer.setBookList(bookListId, bookListName);
    }

    @Override
    public void onCustomMultiWindowChanged(boolean multiWindowMode) {
        super.onCustomMultiWindowChanged(multiWindowMode);
        // replenishContainer may still be null if this arrives before setLayout has run, which is
        // why it is checked here and in onPause and onResume.
        if (replenishContainer != null) {
            replenishContainer.onMultiWindowChanged(multiWindowMode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (replenishContainer!=null){
            replenishContainer.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (replenishContainer!=null){
            replenishContainer.onResume();
        }
    }
}
