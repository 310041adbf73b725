/*
 * Shows one book-list comment with its paged replies and lets the user reply, like, add a book or
 * delete the comment. The comment id and book-list context arrive as intent extras in onCreate,
 * requestPage fetches reply pages for that comment, and onHttpResult parses a comment-with-replies
 * JSON response, binds the header through bindCommentDetail and hands the replies to the adapter.
 * commentData, set by onHttpResult, is shared by the like, long-press delete, reply-count and
 * finish paths, and each of them skips its work on it while it is null. ReplyState records whether
 * the input answers the comment itself or a single reply, and replenishContainer holds the input
 * and the add-book entry.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookListEntrance;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.online.ui.booklist.detail.AbsActivityDetailLoadMore;
import com.torbedor.iReader.online.ui.booklist.detail.BeanReplenishBook;
import com.torbedor.iReader.online.ui.booklist.detail.ViewReplenishContainer;
import com.torbedor.iReader.online.ui.booklist.detail.BooklistJsonParser;
import com.torbedor.iReader.online.ui.booklist.detail.BookListRequest;
import com.torbedor.iReader.online.ui.booklist.detail.BookDetailOpener;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.uploadicon.AvatartFrameView;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCommentDetail extends AbsActivityDetailLoadMore
{

    /**
     * Shown after the from label and given to the container; cleared to an empty string once the
     * comment is found missing or is deleted.
     */
    private String bookListName;
    /**
     * Id of the comment on screen, read from the intent; used for reply page requests and likes,
     * and as the default reply target that ReplyState.reset returns to.
     */
    private String commentId;
    /**
     * Compared case-insensitively with "true". The intent value replaces this default, and a
     * missing extra (null) hides the from-book-list line just as "false" does.
     */
    private String isShowTitle = "false";
    private AvatartFrameView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private TextView commentNumView;
    private TextView likeNumView;
    private TextView fromBookListNameView;
    private LinearLayout commentItemLayout;
    private LinearLayout headTopLayout;
    /**
     * Last comment parsed by onHttpResult; null before the first response and again after a
     * response with no parsable comment. Its counts are changed locally by likes and
     * decreaseCommentCount and are returned from finish.
     */
    private CommentItem commentData;
    private ReplyState replyState;
    /**
     * Null until initViews runs, which is why the lifecycle callbacks below check it before use.
     */
    private ViewReplenishContainer replenishContainer;
    private TextView defaultView;

    /**
     * Only "yes", in any case, shows the add entry; any other value, including a missing extra,
     * hides it.
     */
    private String canAdd;
    /**
     * Becomes "true" after a successful delete and is returned as a string in the finish result.
     */
    private String isDeleted = "false";

    /**
     * Put into bookListId when the comment is missing or deleted, and handed to the container, so
     * later requests that send bookListId carry this value instead of the real list id.
     */
    public static final String INVALID_LIST_ID = "invalidate";

    /**
     * Points the input back at the comment itself: the reply state returns to commentId with
     * TYPE_COMMENT, the typed text is cleared and the hint reverts to the comment prompt. Unlike
     * prepareCommentInput, it does not open the input.
     */
    private void resetToComment()
    {
        replyState.reset();
        replenishContainer.setInputText("");
        replenishContainer.setInputHint(APP.getString(R.string.booklist_detail_input_comment));
    }

    /**
     * Opens the input aimed at the comment; the target id is set on replyState and mirrored to the
     * container so both agree on what the text will answer.
     */
    private void prepareCommentInput()
    {
        replenishContainer.showInput(true, true);
        replyState.targetId = commentId;
        replenishContainer.setReplyTargetId(replyState.targetId);
        replyState.type = ReplyState.TYPE_COMMENT;
    }

    /**
     * Looks up the header views and the input container. It reads bookListId, bookListName and
     * canAdd, so the intent extras must be stored before the layout is built.
     */
    private void initViews()
    {
        avatarView = (AvatartFrameView) findViewById(R.id.comment_avatar_iv);
        avatarView.setImageResource(R.drawable.profile_default_avatar);
        nameView = (TextView) findViewById(R.id.comment_name_tv);
        timeView = (TextView) findViewById(R.id.comment_time_tv);
        contentView = (TextView) findViewById(R.id.comment_content_tv);
        commentNumView = (TextView) findViewById(R.id.comment_num_tv);
        likeNumView = (TextView) findViewById(R.id.comment_like_num_tv);
        fromBookListNameView = (TextView) findViewById(R.id.from_booklist_name_tv);
        // extraView and listView are inherited; extraView is the block revealed together with
        // defaultView in the empty state.
        extraView = findViewById(R.id.booklist_channel_no_net);
        defaultView = (TextView) findViewById(R.id.default_tv);
        commentItemLayout = (LinearLayout) findViewById(R.id.booklist_comment_detail_item);
        headTopLayout = (LinearLayout) findViewById(R.id.comment_detail_head_top_ll);

        replenishContainer = (ViewReplenishContainer) findViewById(R.id.replenish_container_ll);
        replenishContainer.setBookList(bookListId, bookListName);

        if ("yes".equalsIgnoreCase(canAdd))
        {
            replenishContainer.setAddEntryVisibility(View.VISIBLE);
        }
        else
        {
            replenishContainer.setAddEntryVisibility(View.GONE);
        }
        commentItemLayout.setBackgroundColor(APP.getResources().getColor(R.color.color_common_window_background));
    }

    /**
     * Fills the header from a parsed comment on the UI thread, since onHttpResult calls it without
     * switching threads; runOnUiThread runs the body at once when already on that thread. A null
     * item leaves the header untouched.
     */
    private void bindCommentDetail(final CommentItem item)
    {
        runOnUiThread(new Runnable()
        {
            @SuppressLint("SetTextI18n")
            @Override
            public void run()
            {
                if (item != null)
                {
                    // The from line and its click-through to the book list appear only when the
                    // caller asked for them; otherwise the view keeps its layout visibility.
                    if ("true".equalsIgnoreCase(isShowTitle))
                    {
                        fromBookListNameView.setVisibility(View.VISIBLE);
                        fromBookListNameView.setText(APP.getString(R.string.booklist_detail_from) + ":" + bookListName);
                        fromBookListNameView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v)
                            {
                                BookListEntrance.openBookListDetail(ActivityCommentDetail.this, bookListId);
                                // Each click is also reported to the analytics helper after the
                                // action runs.
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }

                    nameView.setText(item.nickname);
                    timeView.setText(BookDetailOpener.formatTime(item.createTime));
                    contentView.setText(item.getContent());
                    // Concatenating with "" turns the int counts into strings, so setText treats
                    // them as text rather than as resource ids.
                    commentNumView.setText(item.replyCount + "");
                    likeNumView.setText(item.likeCount + "");

                    // The local cache path is the image directory plus the avatar URL. It is
                    // stored as the view's tag so the response callback can check that the image
                    // still belongs to what this view shows.
                    String fileName = PATH.getImageSaveDir() + item.avatarUrl;
                    avatarView.setTag(R.id.bitmap_str_key, fileName);
                    VolleyLoader.getInstance().get(item.avatarUrl, fileName, new ImageListener()
                    {
                        // Load errors are ignored, so the default avatar set in initViews stays in
                        // place.
                        @Override
                        public void onErrorResponse(ErrorVolley error)
                        {

                        }

                        @Override
                        public void onResponse(ImageContainer response, boolean isImmediate)
                        {
                            // A bitmap is applied only when it is not recycled and its cache key
                            // equals the view's current tag; a response whose key differs from
                            // that tag is dropped.
                            if (!BitmapUtil.isRecycled(response.mBitmap))
                            {
                                if (response.mCacheKey.equals(avatarView.getTag(R.id.bitmap_str_key)))
                                {
                                    avatarView.setImageBitmap(response.mBitmap);
                                }
                            }
                        }
                    });
                    // The frame is set right away and does not wait for the bitmap to arrive.
                    avatarView.setFrame(item.avatarFrame);
                }

            }
        });
    }

    /**
     * Builds a one-entry list dialog whose delete entry has key 1. The helper is kept in the
     * inherited mListDialogHelper because the click listener uses it to update the selected row.
     */
    protected void showDeleteMenu(final CommentItem item)
    {
        Map<Integer, String> items = new ArrayMap<>();
        items.put(1, APP.getString(R.string.local_item_delete));
        mListDialogHelper = new ListDialogHelper(this, items);
        OnZYItemClickListener listener = new OnZYItemClickListener()
        {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> adapterView, View view, int which, long id)
            {
                mListDialogHelper.updateView(which);
                // Id 1 runs deleteComment with the item captured when the menu opened; any other
                // id does nothing.
                switch ((int) id)
                {
                    case 1:
                        deleteComment(item);
                        break;

                    default:
                        break;
                }
            }
        };
        ZYDialog d = mListDialogHelper.buildDialogSys(this, listener);
        d.show();
    }

    /**
     * Creates the reply adapter and also stores it in the inherited adapter field, which
     * onHttpResult later casts back to CommentDetailAdapter to set the parent reply.
     */
    @Override
    protected com.torbedor.iReader.online.ui.booklist.detail.BaseBeanAdapter createAdapter()
    {
        adapter = new CommentDetailAdapter(this, null, "", bookListId);
        return adapter;
    }

    /**
     * Expects a JSON string whose msg is "OK" in any case; any other msg changes nothing. The
     * comment comes from body.cmnt and the replies from body.reply_list.
     */
    @Override
    protected void onHttpResult(Object data)
    {
        if (data != null)
        {
            String json = (String) data;
            try
            {
                JSONObject jsonObject = new JSONObject(json);
                String msg = jsonObject.getString("msg");
                if ("OK".equalsIgnoreCase(msg))
                {
                    final JSONObject bodyJson = jsonObject.optJSONObject("body");
                    final CommentItem item = BooklistJsonParser.parseComment(bodyJson.optJSONObject("cmnt"));
                    // Assigned before the null check, so a response without a parsable comment
                    // also clears commentData, which turns off the like count update, long-press
                    // delete and the finish result.
                    commentData = item;
                    if (item == null)
                    {
                        // No comment: the list id is invalidated, the header and list are torn
                        // down, the empty text is shown, and the container gets the invalid id and
                        // a blank name.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                bookListId = INVALID_LIST_ID;
                                bookListName = "";
                                commentItemLayout.removeAllViews();
                                listView.setAdapter(null);
                                listView.setVisibility(View.GONE);
                                defaultView.setText(APP.getString(R.string.booklist_detail_has_no_comment));
                                extraView.setVisibility(View.VISIBLE);
                                replenishContainer.setBookList(bookListId, bookListName);
                            }
                        });
                    }
                    else
                    {
                        // The inherited totalCount takes the comment's reply count, not the size
                        // of the returned list.
                        totalCount = item.replyCount;

                        bindCommentDetail(item);
                        JSONArray jsonArray = bodyJson.optJSONArray("reply_list");
                        // A missing reply_list changes nothing further, while an empty one marks
                        // the end of the list.
                        if (jsonArray != null)
                        {
                            if (jsonArray.length() == 0)
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        showEnd();
                                    }
                                });
                            }
                            else
                            {
                                // Replies are parsed from the whole body, and the parent comment
                                // goes to the adapter before the rows are set; updateLoaded then
                                // gets the number of replies in this page.
                                BeanCommentReplies commentReplies = BooklistJsonParser.parseCommentWithReplies(bodyJson);
                                ArrayList<BeanCommentReplies> itemList = commentReplies.replies;
                                ((CommentDetailAdapter) adapter).setParentReply(commentReplies);
                                if (itemList != null)
                                {
                                    setData(itemList);

                                    updateLoaded(itemList.size());
                                }

                            }
                        }

                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Asks the server for the given page of replies to commentId; the response goes to the
     * listener passed in.
     */
    @Override
    protected void requestPage(int page, OnHttpsEventListener listener)
    {
        new BookListRequest().requestCommentReplies(commentId, page, listener);
    }

    @Override
    protected void setLayout()
    {
        setContentView(R.layout.booklist_comment_detail);
        initViews();
    }

    /**
     * Besides the inherited scroll handling, attaches the header actions. It needs initViews to
     * have run, because every view used here is null before that.
     */
    @Override
    protected void setScrollListener()
    {
        super.setScrollListener();

        // Tapping the reply count or the header top both open the input aimed at the comment.
        commentNumView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                prepareCommentInput();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        headTopLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                prepareCommentInput();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        likeNumView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                // The like request sends bookListId, which is INVALID_LIST_ID once the comment was
                // found missing or deleted.
                new BookListRequest().likeComment(bookListId, commentId, new OnHttpsEventListener()
                {
                    @Override
                    public void onHttpEvent(int what, Object data)
                    {
                        // Only event 5 with non-null data is handled; every other event is
                        // ignored.
                        if (what == 5)
                        {
                            if (data != null)
                            {
                                String json = (String) data;
                                try
                                {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String msg = jsonObject.getString("msg");
                                    // On OK the toast shows at once and the count change is posted
                                    // to likeNumView, so it runs on the UI thread.
                                    if ("OK".equalsIgnoreCase(msg))
                                    {
                                        APP.showToast(APP.getString(R.string.booklist_detail_do_like_sucess));
                                        likeNumView.post(new Runnable()
                                        {
                                            @SuppressLint("SetTextI18n")
                                            @Override
                                            public void run()
                                            {
                                                if (commentData != null)
                                                {
                                                    // The net effect is likeCount plus one, e.g. 4
                                                    // becomes 5; nothing changes when commentData is
                                                    // null.
                                                    commentData.likeCount = ++commentData.likeCount;
                                                    likeNumView.setText(commentData.likeCount + "");
                                                }
                                            }
                                        });

                                    }
                                    else
                                    {
                                        // Otherwise only code "31201" gets a toast; other failure
                                        // codes are silent.
                                        if (jsonObject.getString("code").equalsIgnoreCase("31201"))
                                        {
                                            APP.showToast(APP.getString(R.string.booklist_detail_has_do_like));
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    // A body that fails to parse, or lacks msg or code, also shows
                                    // the booklist_detail_has_do_like toast.
                                    APP.showToast(APP.getString(R.string.booklist_detail_has_do_like));
                                }
                            }
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Long-press offers delete only when the comment's author matches the signed-in user. It
        // always returns true, so the press is consumed even when no menu opens.
        headTopLayout.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (commentData == null)
                    return true;
                if (BookDetailOpener.isSameUser(commentData.userId, Account.getInstance().getUserName()))
                {
                    showDeleteMenu(commentData);
                }
                return true;
            }
        });
    }

    @Override
    public void assembleToolbar()
    {
        mToolbar.setTitle(APP.getString(R.string.booklist_detail_comment));
    }

    /**
     * When a comment was loaded, reports its reply count, like count, id and delete flag to the
     * caller with RESULT_OK; without one no result is set. The counts include local changes from
     * likes and decreaseCommentCount.
     */
    @Override
    public void finish()
    {
        if (commentData != null)
        {
            Intent i = new Intent();
            i.putExtra("commentCount", commentData.replyCount);
            i.putExtra("doLike", commentData.likeCount);
            i.putExtra("commentId", commentData.id);
            i.putExtra("isDelete", isDeleted);
            setResult(Activity.RESULT_OK, i);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result code of 1 passes the returned intent to the container's add-book handler,
        // whatever the request code.
        if (resultCode == 1)
        {
            replenishContainer.onAddBookResult(data);
        }
        // Request 28672 ends the add-book flow; the container only needs to know whether it went
        // through.
        if (requestCode == 28672)
        {
            replenishContainer.onReplenishFinished(resultCode == Activity.RESULT_OK);
        }
        // The base class sees the result after the container has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Extras are stored before super.onCreate so the fields initViews reads are set whenever the
     * layout is built, and replenishContainer must exist by the time the lines after
     * super.onCreate run. Missing extras leave those fields null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Trace calls with true and false bracket the work of each traced lifecycle method.
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail", "onCreate", true);
        Intent i = getIntent();
        commentId = i.getStringExtra("commentId");
        bookListName = i.getStringExtra("bookListName");
        bookListId = i.getStringExtra("bookListId");
        canAdd = i.getStringExtra("canAdd");
        isShowTitle = i.getStringExtra("isShowTitle");

        super.onCreate(savedInstanceState);

        // The reply target starts as the comment and is mirrored to the container, as
        // prepareCommentInput does.
        replyState = new ReplyState();
        replyState.targetId = commentId;
        replenishContainer.setReplyTargetId(replyState.targetId);
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail", "onCreate", false);
    }

    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindow)
    {
        super.onCustomMultiWindowChanged(isInMultiWindow);
        if (replenishContainer != null)
        {
            // Multi-window changes reach the container only once it exists.
            replenishContainer.onMultiWindowChanged(isInMultiWindow);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (replenishContainer != null)
        {
            // The container follows the activity's pause; the null check covers calls made before
            // the layout exists.
            replenishContainer.onPause();
        }
    }

    @Override
    protected void onResume()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail", "onResume", true);
        super.onResume();
        if (replenishContainer != null)
        {
            // The container resumes after the base class, with the same null check as onPause.
            replenishContainer.onResume();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail", "onResume", false);
    }

    /**
     * Deletes by removing the first replenish book of the comment from the book list; a null item
     * or a null or empty book list sends no request. Event 0 shows the failure toast, and event 5
     * parses code, where 0 means success and any other code shows the server's msg.
     */
    protected void deleteComment(CommentItem item)
    {
        if (item != null)
        {
            if (item.replenishBooks != null)
            {
                if (item.replenishBooks.size() > 0)
                {
                    String bookId = item.replenishBooks.get(0).mBookId;
                    new BookListRequest().deleteReplenishBook(bookListId, bookId, new OnHttpsEventListener()
                    {
                        @Override
                        public void onHttpEvent(int what, Object data)
                        {
                            switch (what)
                            {
                                case 0:
                                    APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                                    return;
                                case 5:
                                    if (data != null)
                                    {
                                        String json = (String) data;
                                        try
                                        {
                                            JSONObject jsonObject = new JSONObject(json);
                                            int code = jsonObject.getInt("code");
                                            if (code == 0)
                                            {
                                                APP.showToast(APP.getString(R.string.booklist_detail_delete_sucess));
                                                // Set before the UI reset is posted, so finish
                                                // reports the deletion even if it runs before the
                                                // posted reset does.
                                                isDeleted = "true";
                                                // Same empty-state reset as for a missing comment in
                                                // onHttpResult, run through the app's current
                                                // handler.
                                                APP.getCurrHandler().post(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        bookListId = INVALID_LIST_ID;
                                                        bookListName = "";
                                                        commentItemLayout.removeAllViews();
                                                        listView.setAdapter(null);
                                                        listView.setVisibility(View.GONE);
                                                        defaultView.setText(APP.getString(R.string.booklist_detail_has_no_comment));
                                                        extraView.setVisibility(View.VISIBLE);
                                                        replenishContainer.setBookList(bookListId, bookListName);
                                                    }
                                                });

                                            }
                                            else
                                            {
                                                APP.showToast(jsonObject.getString("msg"));
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                            APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                                        }
                                    }
                                    else
                                    {
                                        APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Lowers the shown reply count by one on the UI thread, never below zero: 3 becomes 2, and 0
     * stays 0 because 0 - 1 is negative. Nothing happens before a comment has loaded.
     */
    public void decreaseCommentCount()
    {
        runOnUiThread(new Runnable()
        {
            @SuppressLint("SetTextI18n")
            @Override
            public void run()
            {
                if (commentData != null)
                {
                    commentData.replyCount = commentData.replyCount - 1 < 0 ? 0 : commentData.replyCount - 1;
                    commentNumView.setText(commentData.replyCount + "");
                }
            }
        });
    }

    /**
     * Aims the input at one reply: the target is the reply's id, the type is TYPE_REPLY, position
     * is its row, and the hint names the reply's author. resetToComment returns the state to the
     * comment.
     */
    public void prepareReply(BeanCommentReplies item, int position)
    {
        replyState.targetId = item.id;
        replyState.type = ReplyState.TYPE_REPLY;
        replyState.position = position;

        replenishContainer.setReplyTargetId(replyState.targetId);
        replenishContainer.setInputHint(APP.getString(R.string.booklist_detail_comment_reply) + " " + item.nickname);
        replenishContainer.showInput(true, true);
    }

    /**
     * Key names for comment fields in the book-list JSON.
     */
    public class CommentJsonKeys
    {
        public static final String CMNT_ID = "cmnt_id";
        public static final String NICK_NAME = "nick_name";
        public static final String BOOK_NAME = "book_name";
        public static final String AUTHOR = "author";
        public static final String BOOK_ID = "book_id";
    }

    /**
     * Holds what the next submitted text answers. As an inner class it reads the activity's
     * commentId, so reset returns to the comment currently shown.
     */
    class ReplyState
    {
        static final int TYPE_COMMENT = 1;
        static final int TYPE_REPLY = 2;

        // id of the comment or reply being answered
        String targetId;

        /**
         * Row of the reply being answered; reset sets it to 0 when answering the comment.
         */
        int position;

        int type = TYPE_COMMENT;

        void reset()
        {
            position = 0;
            targetId = commentId;
            type = TYPE_COMMENT;
        }
    }

    /**
     * The trace-only lifecycle overrides below add nothing beyond their trace calls and the super
     * call.
     */
    @Override
    public void onRestart()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail", "onRestart", false);
    }

    @Override
    public void onStart()
    {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityCommentDetail", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
