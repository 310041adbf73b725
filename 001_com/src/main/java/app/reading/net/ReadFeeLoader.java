/*
 * Requests the fee and display state of one chapter of a book, turns the response body into a
 * ReadUiBean and reports it through ReadFeeCallback on the main thread. loadReadFee signs the bid
 * and usr parameters and issues a GET request. On event 5 with code 0 it parses the body, posts
 * onLoadSuccess, and then runs dispatchTasks to post the optional gold-task and first-read-task
 * callbacks. saveVipInfo then stores three vip fields. A non-zero code posts onLoadFail, while an
 * empty response, a parse exception or any other event produces no callback at all.
 */
package app.reading.net;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.bean.ReadUiBean;
import com.torbedor.iReader.task.BookRewardTask;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReadFeeLoader {
    public interface ReadFeeCallback {
        void onLoadSuccess(ReadUiBean readUiBean);

        void onLoadGoldTask(GoldTask goldTask);

        void onLoadFirstReadTask(BookRewardTask task);

        void onLoadFail();
    }

    /**
     * 投递到主线程执行
     */
    private void postToMain(Runnable runnable) {
        // A null runnable is dropped without any error, so callers can pass their runnable without
        // a null check.
        if (runnable == null) {
            return;
        }
        IreaderApplication.getInstance().runOnMainThread(runnable);
    }

    /**
     * Each vip field is written twice, to the A/B result store and to shared preferences under a
     * matching key, so readers of either store see the same value; it runs only after a code-0
     * response.
     */
    private void saveVipInfo(JSONObject body) {
        if (body == null) {
            return;
        }
        String vipEntrance = body.optString("vipEntrance");
        ABTestUtil.putAbResult("vipEntrance", vipEntrance);
        SPHelper.getInstance().setString("sp_key_user_group_vip_entrance", vipEntrance);

        String vipExpire = body.optString("vipExpire");
        ABTestUtil.putAbResult("vipExpire", vipExpire);
        SPHelper.getInstance().setString("sp_key_user_group_vip_expire", vipExpire);

        String vipPage = body.optString("vipPage");
        ABTestUtil.putAbResult("vipPage", vipPage);
        SPHelper.getInstance().setString("sp_key_user_group_vip_page", vipPage);
    }


    /**
     * Runs on the HTTP listener's thread. Each task object is fully built there and only the
     * callback call is posted to the main thread; both posts are queued after the onLoadSuccess
     * post.
     */
    private void dispatchTasks(final String bookId, JSONObject body, final ReadFeeCallback callback) {
        if (body == null) {
            return;
        }
        JSONObject pushBooktiming = body.optJSONObject("bookTask");
        if (pushBooktiming != null) {
            LOG.E("PushBookTiming", pushBooktiming.toString());
            // A gold task is produced only when isJoin is true and an info object is present;
            // otherwise onLoadGoldTask is not called.
            if (pushBooktiming.optBoolean("isJoin")) {
                JSONObject info = pushBooktiming.optJSONObject("info");
                if (info != null) {
                    final GoldTask goldTask = new GoldTask();
                    goldTask.setTaskId(info.optString("taskId"));
                    goldTask.setCoin(info.optInt("coin"));
                    goldTask.setReadTime(info.optInt("readTime"));
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onLoadGoldTask(goldTask);
                            }
                        }
                    });
                }
            }
        }
        // The has check alone is not enough, because a key whose value is not a JSON object makes
        // optJSONObject return null, and that case is skipped below.
        if (body.has("firstReadTask")) {
            JSONObject firstTask = body.optJSONObject("firstReadTask");
            if (firstTask != null) {
                final BookRewardTask task = new BookRewardTask();
                // Response keys map onto differently named fields: incrId becomes taskId, coin
                // becomes score, name becomes bookType, showName becomes source and desc becomes
                // detail; bookId comes from the request, not from the response.
                task.taskId = firstTask.optInt("incrId");
                task.type = firstTask.optInt("type");
                task.score = firstTask.optInt("coin");
                task.bookType = firstTask.optString("name");
                task.source = firstTask.optString("showName");
                task.detail = firstTask.optString("desc");
                task.bookId = bookId;
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoadFirstReadTask(task);
                        }
                    }
                });
            }
        }
    }

    /**
     * An empty bookId (logged) or an invalid network returns with no callback, so callers must not
     * wait on one in those cases.
     */
    public void loadReadFee(final String bookId, String cid, final ReadFeeCallback callback) {
        if (TextUtils.isEmpty(bookId)) {
            LOG.I("gzgz", "书籍id为空");
            return;
        }
        if (NetUtil2.isNetInvalid()) {
            return;
        }
        // chapterId is put straight into the URL string rather than into the signed parameter map.
        String url = URL.URL_READ_FEE_INFO + "&chapterId=" + cid;
        Map<String, String> params = new HashMap<>();
        params.put("bid", bookId);
        params.put("usr", Account.getInstance().getUserName());
        // Signs the map while it holds only bid and usr, before it is serialized into the query
        // below.
        BaseAccountHandler.signParams(params);
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object o) {
                // 5: 请求成功
                if (what == 5) {
                    String result = (String) o;
                    if (!StringUtil.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            JSONObject body = jsonObject.optJSONObject("body");
                            // onLoadSuccess is posted only for code 0; every other code is
                            // reported as onLoadFail.
                            if (code == 0) {
                                final ReadUiBean bean = new ReadUiBean();
                                // Fallbacks when a key is absent: isAsset and isFree become false,
                                // feeUnit becomes -1 and sex becomes "综合".
                                bean.isAsset = body.optBoolean("isAsset", false);
                                bean.isFree = body.optBoolean("isFree", false);
                                bean.feeUnit = body.optInt("feeUnit", -1);
                                bean.sex = body.optString("sex", "综合");

                                // The chapter-end configuration arrives as a string, with "" as
                                // the fallback, and is parsed by the bean together with the
                                // requested bookId.
                                String chapterEndConfig = body.optString("chapterEndConf", "");
                                bean.parseChapterEndConf(bookId, chapterEndConfig);

                                JSONObject pageContent = body.optJSONObject("pageContent");
                                if (pageContent != null) {
                                    String category = pageContent.optString("category");
                                    String label = pageContent.optString("label");
                                    bean.pageContent = new ReadUiBean.PageContent(category, label);
                                }
                                // The bean is complete before it is posted, so the main thread
                                // never sees a partly filled bean.
                                postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onLoadSuccess(bean);
                                        }
                                    }
                                });
                                // Both steps run on the listener thread after the success post.
                                // Their task callbacks therefore come after onLoadSuccess, and the
                                // vip values are stored without waiting for the main thread.
                                dispatchTasks(bookId, body, callback);
                                saveVipInfo(body);
                            } else {
                                postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onLoadFail();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged; the caller gets neither
                            // onLoadSuccess nor onLoadFail.
                            LOG.e(e);
                        }
                    }
                }
            }
        });

        // Final URL: the endpoint with chapterId, then the common parameters added without
        // signing, then the URL-encoded signed map.
        httpChannel.getUrlString(URL.appendURLParamNoSign(url) + "&" + Util.getUrledParamStr(params));

    }
}
