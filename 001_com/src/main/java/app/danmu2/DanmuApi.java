/*
 * Builds bullet-comment (danmu) requests on HttpChannel and parses their JSON replies.
 * fetchDanmuCount, fetchDanmuPage and publishDanmu each create a fresh gzip-enabled channel and
 * send the reply to the caller's listener, and the caller then passes the reply text to the
 * matching parse method. Only fetchDanmuCount keeps state: the last book and chapter it requested,
 * so it can skip a repeat request. The parse methods catch every Throwable and return null or a
 * partial result instead of throwing.
 */
package app.danmu2;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.danmu.model.Danmu;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpCacheAvailableListener;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description : 弹幕接口
 */

public class DanmuApi {
    /**
     * Last book and chapter sent by fetchDanmuCount. They start as null and 0, so the first call
     * with a non-null bookId always goes out.
     */
    private String bookId;
    private int chapterId;

    public DanmuApi() {

    }

    /**
     * 获取弹幕总数以及对应章节信息
     */
    public void fetchDanmuCount(String bookId, int chapterId,
                                int delay, OnHttpEventListener callback, OnHttpCacheAvailableListener saveCallback) {

        // bookId must be non-null here or this throws. A repeat call for the pair last requested
        // returns with no request and no callback, e.g. ("b1", 5) twice sends once. A different
        // chapter replaces the stored pair.
        if (bookId.equals(this.bookId) && chapterId == this.chapterId) {
            return;
        }

        this.bookId = bookId;
        this.chapterId = chapterId;

        //请求弹幕信息
        HttpChannel hc = new HttpChannel();
        hc.enableGZip();
        hc.setOnHttpEventListener(callback);
        hc.setOnHttpCacheAvailableListener(saveCallback);
        // Values are appended as they are. fetchData=0 and step=0 are fixed, and the user name
        // comes from the current account.
        String postFlow = "usr=" + Account.getInstance().getUserName() + "&bookId=" + bookId + "&startChapterId=" + String.valueOf(chapterId) + "&fetchData=0&step=0";
        hc.getUrlString(URL.appendURLParam(URL.URL_CARTOON_DANMU_COUNT + "?" + postFlow), delay, 1);

    }


    /**
     * 获取具体某一页的弹幕信息
     */
    public void fetchDanmuPage(String bookId, int chapterId, int bulletPage,
                               int delay, OnHttpEventListener callback, OnHttpCacheAvailableListener saveCallback) {

        // Every call sends a request and keeps no state. Parameters are joined to the URL constant
        // with "&" directly, and no "?" is added here.
        HttpChannel hc = new HttpChannel();
        hc.enableGZip();
        hc.setOnHttpEventListener(callback);
        hc.setOnHttpCacheAvailableListener(saveCallback);

        hc.getUrlString(URL.appendURLParam(URL.URL_CARTOON_DANMU + "&bookId=" + bookId + "&chapterId=" + chapterId + "&page=" + bulletPage), delay, 1);

    }

    /**
     * 解析 获取具体某一页的弹幕信息
     */
    public Danmu parseDanmu(String data) {
        // Returns null when msg is not "Success" or when parsing fails. Only the non-Success case
        // shows the server's msg to the user.
        Danmu chapterCount = null;
        try {
            JSONObject json = new JSONObject(data);
            final String msg = json.optString("msg");
            if ("Success".equals(msg)) {
                JSONObject body = json.optJSONObject("body");
                JSONObject bulletData = body.optJSONObject("bulletData");
                // A missing body or bulletData throws a NullPointerException here, which the catch
                // turns into a null result.
                chapterCount = JSON.parseObject(bulletData.toString(), Danmu.class);
            } else {
                //获取弹幕列表失败
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        APP.showToast(msg);
                        APP.hideProgressDialog();
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return chapterCount;
    }

    /**
     * 解析 弹幕总数以及对应章节信息
     */
    public HashMap<Integer, HashMap<Integer, Integer>> parseChapterCounts(String data) {
        // Returns null when code is not 0 or parsing fails. Returns an empty map when the
        // chapter_counts text holds no nested object.
        HashMap<Integer, HashMap<Integer, Integer>> chapterCounts = null;
        String result = "";
        try {
            JSONObject json = new JSONObject(data);
            int code = json.optInt("code");
            if (code == 0) {
                JSONObject body = json.optJSONObject("body");
                result = body.optString("chapter_counts");
                //不含非空的章节计数时不解析，直接返回空表
                if (result.contains(":{")) {
                    chapterCounts = JSON.parseObject(result, new ChapterCountType());
                } else {
                    chapterCounts = new HashMap<Integer, HashMap<Integer, Integer>>();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return chapterCounts;
    }

    /**
     * 解析弹幕请求返回的结果列表
     */
    public ArrayList<Danmu> parseDanmuList(String data) {
        // The result depends on where parsing stops. If the root or body is missing, null comes
        // back. If only data is missing, the list has already been created, so an empty list is
        // returned.
        ArrayList<Danmu> datas = null;
        try {
            JSONObject rootObject = new JSONObject(data);
            JSONObject body = rootObject.optJSONObject("body");
            JSONArray array = body.optJSONArray("data");
            datas = new ArrayList<Danmu>();
            datas.addAll(JSON.parseArray(array.toString(), Danmu.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 发布弹幕
     */
    public HttpChannel publishDanmu(String content, String bookId, int chapterId, int pageNo, OnHttpEventListener callback) {

        HttpChannel hc = new HttpChannel();
        hc.enableGZip();
        hc.setOnHttpEventListener(callback);

        //发弹幕
        ArrayMap<String, String> param = new ArrayMap<String, String>();
        param.put("content", content);
        String postFlow = "";
        try {
            postFlow = Util.getSortedParamStr(param);
            hc.getUrlString(URL.appendURLParam(URL.URL_CARTOON_DANMU_PUBLISH + "&bookId=" + bookId + "&chapterId=" + chapterId + "&bookPage=" + pageNo), postFlow.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The channel is returned even when encoding failed, and in that case no request was sent.
        return hc;
    }

    /**
     * Subclassing TypeReference keeps the generic type argument available at runtime. This lets
     * fastjson build nested HashMaps with Integer keys instead of plain JSON objects.
     */
    class ParseType<T> extends TypeReference<T> {
    }

    /**
     * Fixes the target type for parseChapterCounts: a map from integer to a map from integer to
     * integer.
     */
    private class ChapterCountType extends ParseType<HashMap<Integer, HashMap<Integer, Integer>>> {

    }
}
