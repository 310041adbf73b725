package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

import reader.chapter.TopicInfo;

/**
 * The chapter-end comment block laid on a reading page (the chapter's circle): a title with the
 * number of comments and the first few comments (name and text). A tap tells the circle callback
 * which chapter's comments to open (the tap is reported with the page, book and chapter). Its colors follow the day or night mode (refreshTheme).
 */
public class SpecialPageView extends FrameLayout {

    /** Height of the block on the page, in pixels. */
    public static final int LAYOUT_HEIGHT = (int) (200 * Resources.getSystem().getDisplayMetrics().density);

    /** The most comments the block lists. */
    private static final int MAX_SHOWN = 3;

    /** Told when the block is tapped, with the chapter whose comments to open. */
    public interface CircleCallback {
        void onCircleClick(int chapterId);
    }

    /**
     * The title view is always child 0 of mContent. bindTopics and refreshTheme treat every later
     * child as a comment row.
     */
    private final int mChapterId;
    private final LinearLayout mContent;
    private final TextView mTitleView;
    /**
     * Holds only non-null topics, copied from the caller's list.
     */
    private final List<TopicInfo> mTopics = new ArrayList<>();
    private CircleCallback mCircleCallback;
    private String mScreenName;
    private String mFromPage;
    private int mBookId;

    public SpecialPageView(Context context, int chapterId) {
        super(context);
        mChapterId = chapterId;
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(20);
        mContent.setPadding(padding, dp(12), padding, dp(12));
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mContent.addView(mTitleView);
        // The content wraps its height inside the block, so few comments leave space below.
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unset screen name or source page is sent as an empty string, and an unset
                // book id as 0. The event is sent even when no callback is set.
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("page_type", "reading");
                map.put("page_name", mScreenName == null ? "" : mScreenName);
                map.put("page_key", String.valueOf(mBookId));
                map.put("cid", String.valueOf(mChapterId));
                map.put("from_page", mFromPage == null ? "" : mFromPage);
                map.put("block_type", "chapter_comment");
                BEvent.clickEvent(map, true, null);
                if (mCircleCallback != null) {
                    mCircleCallback.onCircleClick(mChapterId);
                }
            }
        });
        // Binds once at construction, so the title shows, without a count, before any topics
        // arrive.
        bindTopics();
    }

    public int getChapterId() {
        return mChapterId;
    }

    public void setCircleCallback(CircleCallback callback) {
        mCircleCallback = callback;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void setFromPage(String fromPage) {
        mFromPage = fromPage;
    }

    public void setBookId(int bookId) {
        mBookId = bookId;
    }

    /** The chapter's comments, newest first; the block shows the count and the first few. */
    public void setTopics(List<TopicInfo> topics) {
        // The caller's list is copied, not kept. Null entries are dropped, and a null list clears
        // the block.
        mTopics.clear();
        if (topics != null) {
            for (TopicInfo topic : topics) {
                if (topic != null) {
                    mTopics.add(topic);
                }
            }
        }
        bindTopics();
    }

    private void bindTopics() {
        // Removes the old rows but keeps the title at index 0, so repeated binds do not pile up
        // rows.
        while (mContent.getChildCount() > 1) {
            mContent.removeViewAt(1);
        }
        // With no topics the title has no count. With 5 topics it reads "本章点评（5）" while only 3
        // rows show.
        mTitleView.setText(mTopics.isEmpty() ? "本章点评" : "本章点评（" + mTopics.size() + "）");
        int count = Math.min(MAX_SHOWN, mTopics.size());
        for (int i = 0; i < count; i++) {
            TopicInfo topic = mTopics.get(i);
            TextView row = new TextView(getContext());
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            row.setMaxLines(2);
            row.setEllipsize(TextUtils.TruncateAt.END);
            // A null or empty nickname drops the name and its colon. Null content shows as
            // nothing.
            String name = TextUtils.isEmpty(topic.nickName) ? "" : topic.nickName + "：";
            row.setText(name + (topic.content == null ? "" : topic.content));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(8);
            mContent.addView(row, params);
        }
        // New rows start with default colors, so the theme is applied again after each bind.
        refreshTheme();
    }

    /** Colors for the current day or night mode. */
    public void refreshTheme() {
        boolean night = PluginRely.getEnableNight();
        mTitleView.setTextColor(night ? 0xFF8A8A8A : 0xFF222222);
        // Starts at 1 to skip the title, which gets its own color above.
        for (int i = 1; i < mContent.getChildCount(); i++) {
            View child = mContent.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(night ? 0xFF5F5F5F : 0xFF666666);
            }
        }
    }

    /** Takes the block off the page. */
    public void dismiss() {
        // Does nothing when the block is not attached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private int dp(int value) {
        // Truncates: at density 2.75, dp(12) is 33 and dp(20) is 55.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
