/*
 * Fetches chapter-end recommendation data for one book over HTTP and turns the JSON reply into a
 * ChapterEndTagBean. fetch refuses to start while the loading flag is set, and stops for good once
 * failCount reaches 3. Otherwise it builds the request URL and leaves parsing to an HTTP listener.
 * Every reported outcome, success or failure, goes through notifyResult, which clears loading and
 * posts the callback to the main thread. The fail count lives on the instance, so repeated calls
 * on the same fetcher share it.
 */
package app.reading.net;

import android.text.TextUtils;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.ChapterEndTagBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterTagFetcher {

    private static final String TAG = "chap_comment_tag BookTagInfoFetcher";
    /**
     * Set at the start of a fetch and cleared by notifyResult; while it is true, further fetch
     * calls return without touching the callback.
     */
    private boolean loading;
    /**
     * Counts failures across every fetch on this instance. Nothing in the class resets it, so
     * after the third failure every later fetch returns at once and the callback is never invoked.
     */
    private int failCount = 0;

    public ChapterTagFetcher() {
    }

    /**
     * Clears loading on the calling thread right away, so a new fetch may begin before this
     * callback has run. The callback then runs on the main thread: onLoaded for a non-null result,
     * onLoadFail for null, and nothing at all when callback is null.
     */
    private void notifyResult(final ChapterEndTagBean result, final ChapterTagCallback callback) {
        loading = false;
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (result != null) {
                        callback.onLoaded(result);
                    } else {
                        callback.onLoadFail();
                    }
                }
            }
        });
    }

    /**
     * Returns with no callback when three failures are recorded or a request is already running;
     * otherwise the result arrives later through the callback.
     */
    public void fetch(String bookId, final ChapterTagCallback callback) {

        if (failCount >= 3) {
            if(PluginRely.isDebuggable()){
                LOG.I("chap_comment_tag", "请求失败次数达到3次，本书不再请求");
            }
            return;
        }

        if (loading) {
            return;
        }
        loading = true;
        if (Device.getNetType() == -1) {
            // 无网络不请求
            loading = false;
            // The failure is counted and reported only when a callback was passed; with a null
            // callback this path leaves failCount unchanged.
            if (callback != null) {
                failCount++;
                notifyResult(null, callback);
            }
            return;
        }

        // bookId is appended as given, with no encoding. For bookId 123 the query gains
        // &bid=123&source=read after whatever appendURLParam added.
        StringBuilder url = new StringBuilder(URL.appendURLParam(URL.URL_BOOK_DETAIL_TAG_INFO));
        url.append("&bid=").append(bookId);
        url.append("&source=read");

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object data) {
                // Only events 0 and 5 are handled; any other event leaves loading unchanged and
                // calls nothing.
                switch (event) {
                    // Event 0 counts as a failure and reports null.
                    case 0:
                        failCount++;
                        notifyResult(null, callback);
                        break;
                    case 5:
                        // Event 5 carries the reply. Any exception while parsing falls to the
                        // catch below and is counted as a failure, including a null entry from
                        // optJSONObject whose optString call then throws.
                        try {
                            // A null, non-String or empty payload fails before any JSON parsing.
                            if (data == null || !(data instanceof String) || TextUtils.isEmpty(data.toString())) {
                                failCount++;
                                notifyResult(null, callback);
                                return;
                            }
                            JSONObject root = new JSONObject(data.toString());
                            // optInt yields 0 when "code" is absent, so a reply without a code is
                            // treated like code 0 and parsed.
                            int code = root.optInt("code");
                            if (code != 0) {
                                failCount++;
                                notifyResult(null, callback);
                                return;
                            }
                            JSONObject body = root.optJSONObject("body");
                            if (body == null) {
                                failCount++;
                                notifyResult(null, callback);
                                return;
                            }
                            ChapterEndTagBean tagBean = new ChapterEndTagBean();
                            //广告
                            JSONArray adArray = body.optJSONArray("ad");
                            // Each list is set on the bean only when its array is present and
                            // non-empty, so a missing or empty array leaves that list unset. Ad
                            // entries also copy pid and showUserType, which no other list reads.
                            if (adArray != null && adArray.length() > 0) {
                                ArrayList<ChapterEndTagBean.TagItem> tags = new ArrayList<>();
                                for (int i = 0; i < adArray.length(); i++) {
                                    JSONObject adItem = adArray.optJSONObject(i);
                                    ChapterEndTagBean.TagItem ad = new ChapterEndTagBean.TagItem();
                                    ad.setId(adItem.optString("id"));
                                    ad.setName(adItem.optString("name"));
                                    ad.setUrl(adItem.optString("url"));
                                    ad.setPid(adItem.optString("pid"));
                                    ad.setShowUserType(adItem.optString("showUserType"));
                                    ad.setType(ChapterEndTagBean.TagType.ad);
                                    tags.add(ad);
                                }
                                tagBean.setAdList(tags);
                            }

                            //tag 标签书的标签推荐

                            JSONArray tagInfoArray = body.optJSONArray("tagInfo");


                            // tagInfo and hotTag map the same id, name and url fields, both as
                            // TagType.tag; they differ only in which bean list they fill.
                            if (tagInfoArray != null && tagInfoArray.length() > 0) {
                                ArrayList<ChapterEndTagBean.TagItem> tags = new ArrayList<>();
                                for (int i = 0; i < tagInfoArray.length(); i++) {
                                    JSONObject adItem = tagInfoArray.optJSONObject(i);
                                    ChapterEndTagBean.TagItem ad = new ChapterEndTagBean.TagItem();
                                    String id = adItem.optString("id");
                                    ad.setId(id);
                                    ad.setName(adItem.optString("name"));
                                    ad.setUrl(adItem.optString("url"));
                                    ad.setType(ChapterEndTagBean.TagType.tag);
                                    tags.add(ad);
                                }
                                tagBean.setTagList(tags);
                            }

                            JSONArray hotTagArray = body.optJSONArray("hotTag");
                            if (hotTagArray != null && hotTagArray.length() > 0) {
                                ArrayList<ChapterEndTagBean.TagItem> tags = new ArrayList<>();
                                for (int i = 0; i < hotTagArray.length(); i++) {
                                    JSONObject adItem = hotTagArray.optJSONObject(i);
                                    ChapterEndTagBean.TagItem ad = new ChapterEndTagBean.TagItem();
                                    ad.setId(adItem.optString("id"));
                                    ad.setName(adItem.optString("name"));
                                    ad.setUrl(adItem.optString("url"));
                                    ad.setType(ChapterEndTagBean.TagType.tag);
                                    tags.add(ad);
                                }
                                tagBean.setHotTagList(tags);
                            }


                            //书推荐
                            JSONArray bookArray = body.optJSONArray("books");
                            // Book entries take their name from bookName rather than name.
                            if (bookArray != null && bookArray.length() > 0) {
                                ArrayList<ChapterEndTagBean.TagItem> tags = new ArrayList<>();
                                for (int i = 0; i < bookArray.length(); i++) {
                                    JSONObject bookItem = bookArray.optJSONObject(i);
                                    ChapterEndTagBean.TagItem book = new ChapterEndTagBean.TagItem();
                                    book.setId(bookItem.optString("id"));
                                    book.setName(bookItem.optString("bookName"));
                                    book.setUrl(bookItem.optString("url"));
                                    book.setType(ChapterEndTagBean.TagType.book);
                                    tags.add(book);
                                }
                                tagBean.setBookList(tags);
                            }

                            JSONArray rankInfoArray = body.optJSONArray("rankInfo");
                            // Rank entries map desc to the name and rankId to the id.
                            if (rankInfoArray != null && rankInfoArray.length() > 0) {
                                ArrayList<ChapterEndTagBean.TagItem> tags = new ArrayList<>();
                                for (int i = 0; i < rankInfoArray.length(); i++) {
                                    JSONObject bookItem = rankInfoArray.optJSONObject(i);
                                    ChapterEndTagBean.TagItem book = new ChapterEndTagBean.TagItem();
                                    book.setUrl(bookItem.optString("url"));
                                    book.setName(bookItem.optString("desc"));
                                    book.setId(bookItem.optString("rankId"));
                                    book.setType(ChapterEndTagBean.TagType.rank);
                                    tags.add(book);
                                }
                                tagBean.setRankList(tags);
                            }
                            JSONObject deepConfig = body.optJSONObject("deepConfig");

                            // Unlike the opt calls above, getInt and getString throw when a key is
                            // missing or cannot be converted. A deepConfig lacking any of its five
                            // fields therefore fails the whole reply, discarding the lists already
                            // parsed.
                            if (deepConfig != null) {

                                ChapterEndTagBean.DeepConfig deep = new ChapterEndTagBean.DeepConfig();
                                deep.setFlag(deepConfig.getInt("flag"));
                                deep.setTotalTime(deepConfig.getInt("totalTime"));
                                deep.setDeepTime(deepConfig.getInt("deepTime"));
                                deep.setName(deepConfig.getString("name"));
                                deep.setUrl(deepConfig.getString("url"));


                                tagBean.setDeepConfig(deep);
                            }

                            // Reached only when code is 0 and body exists; the bean can still have
                            // every list unset if body held none of the arrays.
                            notifyResult(tagBean, callback);
                        } catch (Exception e) {
                            failCount++;
                            notifyResult(null, callback);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Only starts the request; the listener above receives the reply, so fetch returns before
        // any callback runs.
        channel.getUrlString(url.toString());
    }

    /**
     * Each notifyResult produces one call here, on the main thread: onLoaded with a bean, or
     * onLoadFail.
     */
    public interface ChapterTagCallback {
        void onLoaded(ChapterEndTagBean bean);
        void onLoadFail();
    }
}
