/*
 * Caches emoji reaction counts for each paragraph of one book and keeps them in step with the
 * server. chapterExpressions maps a chapter ID to a SparseArray of ParagraphExpression keyed by
 * paragraph ID. prefetchChapters requests counts for a chapter and the next one,
 * fetchParagraphEmojiNum refreshes a single paragraph, and selectEmoji reports a user's choice.
 * While a chapter request is in flight, that chapter's slot holds the shared empty array
 * expressions, which marks it as pending so it is not requested twice. putExpression swaps that
 * marker for a real array before storing anything, and failed chapter requests remove the slot so
 * a later prefetch retries it.
 */
package com.torbedor.iReader.idea;

import android.util.SparseArray;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.push.UrlBuilder;

public class ParagraphExpressionManager{
    private static final String TAG = "ParagraphExpressionManager";

    /**
     * Shared pending marker: it is stored for every chapter being fetched and compared by identity
     * in putExpression, so it must never receive entries.
     */
    private final SparseArray<ParagraphExpression> expressions =
            new SparseArray<>(0);

    /**
     * The outer key is the chapter ID and the inner key is the paragraph ID. A chapter is absent
     * (never fetched or failed), mapped to expressions (request pending), or mapped to its own
     * array (counts loaded).
     */
    private final SparseArray<SparseArray<ParagraphExpression>> chapterExpressions =
            new SparseArray<>();


    private final BookItem bookItem;

    /**
     * Told once for each chapter whose counts were parsed; it is called from the HTTP listener
     * without switching threads.
     */
    private ChapterEmojiListener chapterListener;

    public ParagraphExpressionManager(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    /**
     * Marks every requested chapter as pending before sending, then asks for all of them in one
     * request. The IDs are joined with commas, so {12, 13} becomes "12,13".
     */
    private void fetchEmojiNums(final int... chapterIds) {
        if (chapterIds.length == 0) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        final int length = chapterIds.length;

        for (int i = 0; i < length; i++) {
            int chapId = chapterIds[i];
            // 先占位，避免重复请求
            chapterExpressions.put(chapId, expressions);
            stringBuilder.append(chapId)
                    .append(i < length - 1 ? "," : "");
        }

        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("bookId", String.valueOf(bookItem.mBookID));
        keyValue.put("chapterIds", stringBuilder.toString());
        keyValue.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(keyValue);

        StringBuilder builder = new StringBuilder(URL.URL_EMOJI_NUM_CHAPTER).append(UrlBuilder.buildQuery(keyValue, "usr"));
        String url = PluginRely.appendURLParam(PluginRely.appendURLParam(builder.toString()));
        PluginRely.getUrlString(false, url,
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public void onHttpEvent(int msgType, Object resp, Object... message) {
                        switch (msgType) {
                            case 0: {
                                // On a transport failure, all requested chapters become absent
                                // again so the next prefetch retries them.
                                removeChapterCache("网络错误", chapterIds);
                                break;
                            }

                            case 5: {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(String.valueOf(resp));

                                } catch (JSONException e) {
                                    removeChapterCache("章节表情数量解析失败", chapterIds);
                                    return;
                                }

                                // A non-zero code is handled like a parse failure: every requested
                                // chapter is released for retry.
                                int code = jsonObject.optInt("code");
                                if (code != 0) {
                                    removeChapterCache("章节表情数量返回码错误，Code:" + code, chapterIds);
                                    return;
                                }


                                JSONObject body = jsonObject.optJSONObject("body");
                                if (body == null) {
                                    removeChapterCache("章节表情数量解析失败，body == null", chapterIds);
                                    return;
                                }

                                JSONObject jsonChapters = body.optJSONObject("chapters");
                                if (jsonChapters == null) {
                                    removeChapterCache("章节表情数量解析失败，chapters == null", chapterIds);
                                    return;
                                }

                                // Only chapters the server left out are removed for retry. A
                                // chapter that is present but has no usable paragraph entries
                                // keeps the pending marker and is not requested again until
                                // clear().
                                for (int chapId : chapterIds) {
                                    JSONObject jsonChapter = jsonChapters.optJSONObject(String.valueOf(chapId));
                                    if (jsonChapter == null) {
                                        removeChapterCache("未获取到该章节的表情数量", chapId);
                                        continue;

                                    }

                                    Iterator<String> keysIt = jsonChapter.keys();
                                    while (keysIt.hasNext()) {
                                        String key = keysIt.next();
                                        JSONObject jsonParagraph = jsonChapter.optJSONObject(key);
                                        if (jsonParagraph == null) {
                                            continue;
                                        }

                                        try {
                                            // Keys are paragraph IDs; a non-numeric key throws and
                                            // is skipped by the catch below.
                                            int pid = Integer.parseInt(key);

                                            // Each paragraph entry carries one emoji: its id, its
                                            // click count num and its isSet flag. That emoji
                                            // becomes the active one whatever isSet holds, unlike
                                            // in fetchParagraphEmojiNum.
                                            ParagraphExpression expression = getOrCreateExpression(chapId, pid, true);
                                            int emojiId = jsonParagraph.optInt("id");
                                            ParagraphExpression.EmojiNum en = expression.getEmojiNum(emojiId);

                                            en.clickNum = jsonParagraph.optInt("num");
                                            en.userNum = jsonParagraph.optInt("isSet");

                                            expression.mActiveEmojiId = emojiId;

                                        } catch (Exception ignore) {
                                        }
                                    }

                                    // Fired even when no paragraph of the chapter could be stored.
                                    if (chapterListener != null) {
                                        chapterListener.onChapterLoaded(chapId);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }, null);
    }

    private void removeChapterCache(String why, int...chapterIds) {
        for (int chapId : chapterIds) {
            chapterExpressions.remove(chapId);
        }
    }

    public void prefetchChapters(int beginChapId) {
        // Nothing is fetched when no emoji list is available.
        if (Util.isEmpty(ParagraphEmoji.getEmojiList())) {
            return;
        }

        List<Integer> hasCached = new ArrayList<>();
        // Checks only beginChapId and beginChapId + 1, and skips chapters that are already pending
        // or loaded. With begin 7, chapter 7 loaded and chapter 8 absent, only 8 is requested; if
        // both are present the array is empty and fetchEmojiNums returns at once.
        for (int chapId = beginChapId; chapId < beginChapId + 2; chapId++) {
            int idx = chapterExpressions.indexOfKey(chapId);
            if (idx < 0) {
                hasCached.add(chapId);
            }
        }

        int ids[] = new int[hasCached.size()];

        for (int i = 0, len = ids.length; i < len; i++) {
            ids[i] = hasCached.get(i);
        }

        fetchEmojiNums(ids);
    }

    public ParagraphExpression.EmojiNum getActiveEmojiNum(int chapId, int pId) {
        // Returns null when the idea switch is off or the paragraph has no cached expression; this
        // lookup never creates one.
        if (!SPHelper.getInstance().isIdeaSwitchOn()) {
            return null;
        }

        ParagraphExpression expression = getOrCreateExpression(chapId, pId, false);
        if (expression == null) {
            return null;
        }

        return expression.getActiveEmojiNum();
    }

    public synchronized ParagraphExpression getExpression(int chapId, int pId) {
        return getOrCreateExpression(chapId, pId, false);
    }

    /**
     * With create false, a pending or missing chapter yields null. With create true, a missing
     * paragraph gets a new ParagraphExpression stamped with the book, chapter and paragraph IDs
     * and stored through putExpression, which also replaces a pending marker. The local sp made
     * for a missing chapter is not stored itself.
     */
    public synchronized ParagraphExpression getOrCreateExpression(int chapId, int pId, boolean create) {
        SparseArray<ParagraphExpression> sp = chapterExpressions.get(chapId);
        if (sp == null) {
            if (create) {
                sp = new SparseArray<>();
            } else {
                return null;
            }
        }

        ParagraphExpression pe = sp.get(pId);
        if (create && pe == null) {
            pe = new ParagraphExpression();
            pe.mBookId = bookItem.mBookID;
            pe.mChapId = chapId;
            pe.mParagraphId = pId;
            putExpression(chapId, pId, pe);
        }

        return pe;
    }

    /**
     * Drops loaded and pending chapters alike, so the next prefetch requests them again. A chapter
     * request still in flight stores its chapters again when it succeeds.
     */
    public void clear() {
        chapterExpressions.clear();
    }

    /**
     * Sends the choice and ignores the response. The cached expression is not updated here, and
     * emoji must be non-null.
     */
    public void selectEmoji(ParagraphExpression expression, ParagraphEmoji emoji) {
        if (expression == null) {
            return;
        }

        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("bookId", String.valueOf(expression.mBookId));
        keyValue.put("chapterId", String.valueOf(expression.mChapId));
        keyValue.put("value", String.valueOf(expression.mParagraphId));
        keyValue.put("id", String.valueOf(emoji.id));
        keyValue.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(keyValue);

        StringBuilder builder =
                new StringBuilder(URL.URL_EMOJI_SELECTED)
                        .append(UrlBuilder.buildQuery(keyValue, "usr"));
        String url = builder.toString();
        url = PluginRely.appendURLParam(PluginRely.appendURLParam(url));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object resp, Object... message) {
                // nothing to do.
            }
        }, null);
    }

    /**
     * Any failure (transport, parse, non-zero code, missing body or missing emojiData) returns
     * silently without calling the callback.
     */
    public void fetchParagraphEmojiNum(final int chapId, final int pId, final ExpressionCallback callback) {
        if (Util.isEmpty(ParagraphEmoji.getEmojiList())) {
            return;
        }

        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("bookId", String.valueOf(bookItem.mBookID));
        keyValue.put("chapterId", String.valueOf(chapId));
        keyValue.put("value", String.valueOf(pId));
        keyValue.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(keyValue);

        StringBuilder builder =
                new StringBuilder(URL.URL_EMOJI_NUM_PARAGRAPH)
                        .append(UrlBuilder.buildQuery(keyValue, "usr"));
        String url = builder.toString();
        url = PluginRely.appendURLParam(PluginRely.appendURLParam(url));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int msgType, Object resp, Object... message) {
                switch (msgType) {
                    case 0: {

                        break;
                    }

                    case 5: {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(String.valueOf(resp));

                        } catch (JSONException e) {
                            return;
                        }

                        int code = jsonObject.optInt("code");

                        if (code != 0) {
                            return;
                        }

                        JSONObject body = jsonObject.optJSONObject("body");
                        if (body == null) {
                            return;
                        }

                        JSONArray chapters = body.optJSONArray("emojiData");
                        if (chapters == null) {
                            return;
                        }

                        // The expression is created even when emojiData is empty, so on success
                        // the callback always receives a non-null object.
                        final ParagraphExpression pe = getOrCreateExpression(chapId, pId, true);
                        int len = chapters.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonParagraph = chapters.optJSONObject(i);
                            if (jsonParagraph == null) {
                                continue;
                            }

                            try {
                                int eid = jsonParagraph.optInt("id");
                                ParagraphExpression.EmojiNum en = pe.getEmojiNum(eid);
                                en.clickNum = jsonParagraph.optInt("num");
                                en.userNum = jsonParagraph.optInt("isSet");

                                // Only an emoji the user has set (isSet > 0) becomes active. If
                                // several are set, the last one in the array wins; if none are,
                                // the previous active ID is kept.
                                if (en.userNum > 0) {
                                    pe.mActiveEmojiId = eid;
                                }

                            } catch (Exception ignore) {
                            }
                        }

                        // This callback runs on the UI thread, unlike ChapterEmojiListener.
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onExpressionLoaded(pe);
                                }
                            }
                        });
                        break;
                    }
                }
            }
        }, null);
    }

    /**
     * Receives the refreshed expression from fetchParagraphEmojiNum on the UI thread.
     */
    public interface ExpressionCallback {
        void onExpressionLoaded(ParagraphExpression expression);
    }

    public void setChapterListener(ChapterEmojiListener chapterListener) {
        this.chapterListener = chapterListener;
    }

    public interface ChapterEmojiListener {
        void onChapterLoaded(int chapId);
    }

    public interface EmojiClickListener {
        void onEmojiClick(View view, ParagraphExpression expression, ParagraphEmoji emoji);
    }

    public void recycle() {

    }

    /**
     * Replaces any expression already stored for the same paragraph.
     */
    public synchronized void putExpression(int chapId, int pId, ParagraphExpression expression) {
        SparseArray<ParagraphExpression> sp = chapterExpressions.get(chapId);
        // 共享的占位数组只表示请求中，不能存放表情
        if (sp == null || sp == expressions) {
            sp = new SparseArray<>();
            chapterExpressions.put(chapId, sp);
        }

        sp.put(pId, expression);
    }
}
