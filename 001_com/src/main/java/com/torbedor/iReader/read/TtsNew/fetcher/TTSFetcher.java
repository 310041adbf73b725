package com.torbedor.iReader.read.TtsNew.fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.listener.TTSNetListener;

import org.json.JSONArray;
import org.json.JSONObject;

/** Loads the similar books shown under the listening player. */
public class TTSFetcher {

    /** Endpoint of the similar books; assumed next to the other TTS endpoints of URL. */
    private static final String PATH_SIMILARITY = "/api/tts/similarity/books";

    public void fetchSimilarityBooks(String bookId,
                                     final TTSNetListener<TTSPlayPage.RecommendBean, TTSPlayPage.OtherInfo> listener) {
        String url = URL.URL_BASE_PHP + PATH_SIMILARITY + "?bookId=" + bookId;
        PluginRely.getUrlString(true, false, PluginRely.appendURLParamAndBoxId(url), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... extras) {
                // 5 is the response, 0 a failure; other events are progress.
                if (event != 5 && event != 0) {
                    return;
                }
                // Without a listener the response is not parsed at all.
                if (listener == null) {
                    return;
                }
                // A transport failure reports code 0 with an empty message.
                if (event == 0 || data == null) {
                    listener.onFail(event, "");
                    return;
                }
                try {
                    JSONObject root = new JSONObject(String.valueOf(data));
                    int code = root.optInt("code", -1);
                    // A server error passes on the server's own code and msg.
                    if (code != 0) {
                        listener.onFail(code, root.optString("msg"));
                        return;
                    }
                    JSONObject body = root.optJSONObject("body");
                    // A missing body is a success with both values null, not a failure; listeners
                    // must accept that.
                    if (body == null) {
                        listener.onSuccess(null, null);
                        return;
                    }
                    TTSPlayPage.OtherInfo otherInfo = new TTSPlayPage.OtherInfo();
                    otherInfo.isFree = body.optBoolean("isFree");
                    // The row can be null (no books) while otherInfo is still set.
                    listener.onSuccess(parseRecommend(body, otherInfo.isFree), otherInfo);
                } catch (Exception e) {
                    // Malformed JSON reaches onFail as -1 with the exception's message.
                    listener.onFail(-1, e.getMessage());
                }
            }
        }, null);
    }

    /** The row, or null when it has no books. */
    private static TTSPlayPage.RecommendBean parseRecommend(JSONObject body, boolean isFree) {
        JSONArray books = body.optJSONArray("books");
        if (books == null || books.length() == 0) {
            return null;
        }
        TTSPlayPage.RecommendBean bean = new TTSPlayPage.RecommendBean();
        bean.title = body.optString("title");
        bean.isFree = isFree;
        for (int i = 0; i < books.length(); i++) {
            JSONObject item = books.optJSONObject(i);
            // Entries that are not objects are skipped, so a non-empty array can still give a row
            // with no books.
            if (item == null) {
                continue;
            }
            TTSPlayPage.RecommendItemBean book = new TTSPlayPage.RecommendItemBean();
            book.id = item.optString("id");
            book.name = item.optString("name");
            book.author = item.optString("author");
            book.picUrl = item.optString("picUrl");
            book.url = item.optString("url");
            book.bookType = item.optInt("bookType");
            bean.books.add(book);
        }
        return bean;
    }
}
