package reader.chapter;

import android.app.Activity;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.ADConst;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.ChapterPatchView;
import com.torbedor.iReader.ui.view.SpecialPageView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.push.UrlBuilder;

/**
 * The comments at the end of each chapter of one book (the chapter's circle), keyed by the
 * one-based chapter number: how many there are and the newest topics, fetched a few chapters at a
 * time from the chapter comment board (URL_BOOK_BBS with the chapter ids), and the reader's like
 * of each chapter (the chapter reaction counts of URL_EMOJI_NUM_CHAPTER, a like sent to
 * URL_PRAISE_IDEA). Published and deleted comments are applied locally. The block views of the
 * chapters are kept here and refreshed when their chapter changes.
 */
public class ChapterCommentManager {

    private final String bookId;

    /**
     * Keyed by the one-based chapter number. An entry's presence marks the chapter as loaded, so
     * pending skips it.
     */
    private final ConcurrentHashMap<Integer, ChapterComments> comments = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, ChapterLike> likes = new ConcurrentHashMap<>();
    /** Chapters whose request is on its way, so that a prefetch does not ask twice. */
    private final Set<Integer> loadingComments = ConcurrentHashMap.newKeySet();
    private final Set<Integer> loadingLikes = ConcurrentHashMap.newKeySet();
    /**
     * A view is held until bindView receives null for its chapter.
     */
    private final ConcurrentHashMap<Integer, ChapterPatchView> views = new ConcurrentHashMap<>();

    /** The comments of one chapter: the server's total and the topics known here, newest first. */
    private static class ChapterComments {
        int total;
        final List<TopicInfo> topics = new ArrayList<>();
    }

    private static class ChapterLike {
        int likeNum;
        boolean liked;
    }

    public ChapterCommentManager(String bookId) {
        this.bookId = bookId;
    }

    /** Number of comments of the chapter; 0 while it is not loaded. */
    public int getTotal(int chapterId) {
        ChapterComments chapter = comments.get(chapterId);
        return chapter == null ? 0 : chapter.total;
    }

    /** The chapter's comment block, made on first use and filled with the topics known now. */
    public ChapterPatchView obtainView(int chapterId, Activity activity) {
        ChapterPatchView view = views.get(chapterId);
        if (view == null && activity != null) {
            view = new ChapterPatchView(activity);
            view.addView(new SpecialPageView(activity, chapterId),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SpecialPageView.LAYOUT_HEIGHT));
            // A view is made only when none is kept and an activity is given. Otherwise the kept
            // view, or null, is returned.
            bindView(chapterId, view);
        }
        return view;
    }

    /** A comment was published for the chapter: it goes first and the total grows by one. */
    public void increaseTotal(int chapterId, TopicInfo topic) {
        if (topic == null) {
            return;
        }
        ChapterComments chapter = comments.get(chapterId);
        // Publishing to a chapter that is not loaded creates the entry, which then counts as
        // loaded. prefetchTotals will no longer fetch that chapter.
        if (chapter == null) {
            chapter = new ChapterComments();
            comments.put(chapterId, chapter);
        }
        synchronized (chapter) {
            chapter.topics.add(0, topic);
            chapter.total++;
        }
        refreshView(chapterId);
    }

    /** A comment of the chapter was deleted: it leaves the list and the total drops by one. */
    public void decreaseTotal(int chapterId, String topicId) {
        ChapterComments chapter = comments.get(chapterId);
        if (chapter == null) {
            return;
        }
        synchronized (chapter) {
            // Only the first topic with that id is removed.
            for (int i = 0; i < chapter.topics.size(); i++) {
                if (TextUtils.equals(chapter.topics.get(i).topicId, topicId)) {
                    chapter.topics.remove(i);
                    break;
                }
            }
            // The total never drops below zero, and it still drops when the topic was not in the
            // list.
            if (chapter.total > 0) {
                chapter.total--;
            }
        }
        refreshView(chapterId);
    }

    /** The reader likes the chapter, or takes the like back; the server is told of a change. */
    public void toggleLike(int chapterId, boolean liked) {
        ChapterLike like = likes.get(chapterId);
        // A like on a chapter whose likes are not loaded starts from 0 and marks the chapter as
        // known, so prefetchLikes skips it.
        if (like == null) {
            like = new ChapterLike();
            likes.put(chapterId, like);
        }
        synchronized (like) {
            // When the state is unchanged, nothing is sent, so a repeated tap with the same state
            // is ignored.
            if (like.liked == liked) {
                return;
            }
            like.liked = liked;
            // The count is clamped at 0. For example, unliking a chapter whose count was never
            // loaded gives 0, not -1.
            like.likeNum = Math.max(0, like.likeNum + (liked ? 1 : -1));
        }
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterId", String.valueOf(chapterId));
        params.put("liked", liked ? "1" : "0");
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        HttpChannel channel = new HttpChannel();
        // The answer is not read, and the local state stays as set whatever the server replies.
        channel.getUrlString(URL.appendURLParamNoSign(URL.URL_PRAISE_IDEA), params);
    }

    /** Keeps the view shown for the chapter and fills it with the chapter's topics. */
    public void bindView(int chapterId, ChapterPatchView view) {
        // Passing null forgets the chapter's view, so it is no longer refreshed.
        if (view == null) {
            views.remove(chapterId);
            return;
        }
        views.put(chapterId, view);
        fillView(chapterId, view);
    }

    /** Loads the comments of the chapters from..to (one-based, both included) not known yet. */
    public void prefetchTotals(int fromChapter, int toChapter) {
        // pending marks these ids as loading, so an overlapping call sends nothing for them until
        // this request ends.
        final List<Integer> ids = pending(fromChapter, toChapter, comments, loadingComments);
        if (ids.isEmpty()) {
            return;
        }
        // For example, chapters 3, 4 and 5 give cid=3,4,5.
        String url = URL.appendURLParam(URL.URL_BOOK_BBS + bookId + "&cid=" + join(ids));
        fetchChapters(url, ids, loadingComments, (chapterId, json) -> {
            // The server's answer replaces the entry and drops any topics that were published
            // locally before it arrived.
            comments.put(chapterId, parseComments(json));
            refreshView(chapterId);
        });
    }

    /** Loads the reader's like and the like count of the chapters from..to not known yet. */
    public void prefetchLikes(int fromChapter, int toChapter) {
        final List<Integer> ids = pending(fromChapter, toChapter, likes, loadingLikes);
        if (ids.isEmpty()) {
            return;
        }
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("bookId", bookId);
        keyValue.put("chapterIds", join(ids));
        keyValue.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(keyValue);
        String url = URL.appendURLParam(URL.URL_EMOJI_NUM_CHAPTER + UrlBuilder.buildQuery(keyValue, "usr"));
        // Fetched likes are stored only. No view is refreshed.
        fetchChapters(url, ids, loadingLikes, (chapterId, json) -> likes.put(chapterId, parseLike(json)));
    }

    /** Takes one chapter's entry of a fetched answer. */
    private interface ChapterEntry {
        void take(int chapterId, JSONObject json);
    }

    /**
     * Gets url; on success each of the ids that the answer's chapters hold goes to entry. When the
     * request ends (success or failure) the ids are no longer loading.
     */
    private static void fetchChapters(String url, final List<Integer> ids, final Set<Integer> loading, final ChapterEntry entry) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object data) {
                // 5 is a received response and 0 a failed request.
                if (event == 5) {
                    JSONObject chapters = chaptersOf(data);
                    if (chapters != null) {
                        for (int chapterId : ids) {
                            // Chapters the answer leaves out stay unknown, and a later prefetch
                            // asks for them again.
                            JSONObject json = chapters.optJSONObject(String.valueOf(chapterId));
                            if (json != null) {
                                entry.take(chapterId, json);
                            }
                        }
                    }
                }
                // Any other event leaves the ids marked as loading.
                if (event == 0 || event == 5) {
                    loading.removeAll(ids);
                }
            }
        });
        channel.getUrlString(url);
    }

    /**
     * The item the layout engine reserves at the end of the chapter for its comment block
     * (ADConst.JNI_AD_ITEM_ID_CPT_FOOTER), or null when the block is off or the chapter has no
     * comments. A chapter not loaded yet is fetched, up to the one after the reader's chapter.
     */
    public JNIAdItemLifeCycle createAdItem(int chapterId, int currentChapterId, boolean circleOpen) {
        if (!circleOpen) {
            return null;
        }
        if (!comments.containsKey(chapterId)) {
            // For example, chapter 7 while reading chapter 9 fetches 7..10, and chapter 12 while
            // reading 9 fetches only 12.
            prefetchTotals(chapterId, Math.max(chapterId, currentChapterId + 1));
            // The chapter gets no block until the answer arrives. The item has to be asked for
            // again after that.
            return null;
        }
        if (getTotal(chapterId) <= 0) {
            return null;
        }
        JNIAdItemLifeCycle item = new JNIAdItemLifeCycle();
        item.adId = ADConst.JNI_AD_ITEM_ID_CPT_FOOTER;
        item.adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), SpecialPageView.LAYOUT_HEIGHT);
        item.setChapterIndex(chapterId);
        return item;
    }

    /** The topics known for the chapter, newest first (a copy). */
    public List<TopicInfo> getTopics(int chapterId) {
        ChapterComments chapter = comments.get(chapterId);
        if (chapter == null) {
            return new ArrayList<>();
        }
        synchronized (chapter) {
            // The list is copied under the chapter's lock, so callers can iterate while topics are
            // added or removed.
            return new ArrayList<>(chapter.topics);
        }
    }

    private void refreshView(final int chapterId) {
        final ChapterPatchView view = views.get(chapterId);
        if (view == null) {
            return;
        }
        // Updates can arrive on the network thread, so filling the view is posted to the UI
        // thread.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fillView(chapterId, view);
            }
        });
    }

    private void fillView(int chapterId, ChapterPatchView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof SpecialPageView) {
                ((SpecialPageView) child).setTopics(getTopics(chapterId));
            }
        }
    }

    /** The chapters of from..to that are neither known nor being loaded; they are marked loading. */
    private static List<Integer> pending(int fromChapter, int toChapter, Map<Integer, ?> known, Set<Integer> loading) {
        List<Integer> ids = new ArrayList<>();
        for (int chapterId = fromChapter; chapterId <= toChapter; chapterId++) {
            // loading.add returns false for an id already loading, so checking and marking happen
            // in one step. Chapters 0 and below are skipped.
            if (chapterId > 0 && !known.containsKey(chapterId) && loading.add(chapterId)) {
                ids.add(chapterId);
            }
        }
        return ids;
    }

    private static String join(List<Integer> ids) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(ids.get(i));
        }
        return builder.toString();
    }

    /** The "chapters" object of a {"code": 0, "body": {"chapters": {id: ...}}} answer, else null. */
    private static JSONObject chaptersOf(Object data) {
        if (data == null || TextUtils.isEmpty(data.toString())) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(data.toString());
            // A missing code counts as -1, which is treated as failure.
            if (root.optInt("code", -1) != 0) {
                return null;
            }
            JSONObject body = root.optJSONObject("body");
            return body == null ? null : body.optJSONObject("chapters");
        } catch (Exception e) {
            return null;
        }
    }

    /** {"total": n, "list": [topic, ...]}; without a total the list's length counts. */
    private static ChapterComments parseComments(JSONObject json) {
        ChapterComments chapter = new ChapterComments();
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // Entries that are not objects, or that parse to null, are skipped.
                TopicInfo topic = item == null ? null : TopicInfo.parseBody(item.toString());
                if (topic != null) {
                    chapter.topics.add(topic);
                }
            }
        }
        // For example, 3 parsed topics without a total give a total of 3, while an explicit total
        // of 120 is kept with only 3 topics.
        chapter.total = json.optInt("total", chapter.topics.size());
        return chapter;
    }

    /** The chapter's reactions by paragraph ({pid: {"num", "isSet"}}): their sum, and whether one is the reader's. */
    private static ChapterLike parseLike(JSONObject json) {
        ChapterLike like = new ChapterLike();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            JSONObject paragraph = json.optJSONObject(keys.next());
            if (paragraph == null) {
                continue;
            }
            // The counts of all paragraphs are summed. For example, {"1":{"num":2},"5":{"num":3}}
            // gives 5.
            like.likeNum += paragraph.optInt("num");
            // The chapter counts as liked if any paragraph has isSet above 0.
            if (paragraph.optInt("isSet") > 0) {
                like.liked = true;
            }
        }
        return like;
    }
}
