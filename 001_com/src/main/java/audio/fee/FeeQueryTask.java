/*
 * Runs one fee query for a FeeTask and reports the outcome to the ClubFeeHelper singleton under
 * the order's key. For single orders of some fee types, run first reuses a valid asset from the
 * owner's AlbumCache. Otherwise it sends a synchronous request to the batch-fee URL with a body
 * from FeeUrlBuilder. handleFeeResponse then turns the ClubFeeBean reply into a success, cancel,
 * failure, login jump or cached asset. A status 3 reply can trigger a second synchronous request
 * through requestOrderUrl, which ends in jumpToOrder. The order's running flag is checked both
 * before the request and after parsing.
 */
package audio.fee;

import android.accounts.NetworkErrorException;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.logic.AlbumCache;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.core.fee.SubscribeManager;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ClubFeeBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.voice.TtsKeys;

public class FeeQueryTask implements Runnable {

    /**
     * Supplies the ids, key, fee type and listener for every request and callback; when null, run
     * does nothing.
     */
    private FeeTask order;

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;

    public static final int MODE_NONE = 0;
    public static final int MODE_AUTO = 1;

    public static final int MODE_DEFAULT = MODE_AUTO;

    /**
     * Values for the fromType query parameter; a custom feeInfo replaces "single" when it is not
     * empty.
     */
    public static final String TYPE_BATCH = "batch";
    public static final String TYPE_SINGLE = "single";

    public FeeQueryTask(FeeTask order) {
        this.order = order;
    }

    @Override
    public void run() {
        // An order that is already running is skipped with no callback at all.
        if (order == null || order.running) {
            return;
        }
        // The cache shortcut applies only to non-batch orders whose feeType is not 0, 7 or 9; a
        // single order with feeType 2 checks the cache, while feeType 7 always goes to the server.
        if (!order.batch && order.feeType != 0 && order.feeType != 7
                && order.feeType != 9) {
            AlbumAssetBean asset = VoiceDownloadManager.getInstance().getFileManager(order.ownerId)
                    .getAsset(order.bookId, order.getFirstChapterId());
            if (asset != null && asset.isValid()) {
                // 在下载或缓存中找到了资源
                ClubFeeHelper.getInstance().onSuccess(order.key, asset.mUrl, asset.mToken, asset.mTokenType, false, null, asset.mQuality);
                // Returning here means no network request is made.
                return;
            }
        }

        final HttpChannel ch = new HttpChannel();

        // 是否开启(自动购买)开关
        boolean autoPurchase;

        if (SubscribeManager.isAutoOrder(order.bookId)) {
            autoPurchase = true;
        } else {
            autoPurchase = false;
        }

        if (order.feeType == 4) {
            autoPurchase = false;
        }

        final StringBuilder urlBuilder = new StringBuilder(URL.appendURLParam(URL.URL_VOICE_BATCH_FEE));
        urlBuilder.append("&reqType=").append(order.ownerId);
        urlBuilder.append("&id=").append(order.bookId);
        urlBuilder.append("&action=").append(order.key);
        // A batch order sends "batch"; otherwise feeInfo is sent, falling back to "single" when
        // feeInfo is empty.
        urlBuilder.append("&fromType=").append(order.batch ? TYPE_BATCH : TextUtils.isEmpty(order.feeInfo) ? TYPE_SINGLE : order.feeInfo);
        urlBuilder.append("&plug=").append(PluginManager.getBookStoreVersion());
        if (order.feeType != 4) {
            urlBuilder.append("&autoBuy=").append(autoPurchase ? 1 : 0);
        }

        // Quality is fixed at 0 for this query; batch orders send only the joined programId.
        String body = FeeUrlBuilder.buildQueryParams(order.ownerId, order.bookId, order.chapterIds, order.batch, 0);
        final String params = body;

        // String.getBytes uses the platform default charset for the request body.
        final byte[] bodyBytes = body.getBytes();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventId, Object obj) {
                switch (eventId) {
                    // Event 0 is reported as a network failure, event 5 carries the response text,
                    // and any other event id produces no callback.
                    case 0:
                        ClubFeeHelper.getInstance().onFail(order.key, new NetworkErrorException(APP.getString(R.string.online_net_error_tip)));
                        break;
                    case 5:
                        String result = (String) obj;
                        TtsKeys.toLongValue("fee query success");
                        // The URL and body are passed along only so a JSON failure can be reported
                        // with them.
                        handleFeeResponse(order, result, urlBuilder.toString(), params);
                        break;
                }
            }
        });
        ch.getUrlStringSync(urlBuilder.toString(), bodyBytes);
    }

    /**
     * Parses the reply, lets a ClubFeeListenerBase listener see the bean, and then picks exactly
     * one ClubFeeHelper outcome by feeType, status and key.
     */
    private void handleFeeResponse(FeeTask order, String result, String url, String params) {
        try {
            ClubFeeBean clubFeeBean = PluginRely.jsonToObject(result, ClubFeeBean.class);
            if (clubFeeBean != null && order != null) {
                // finished is true only when isPreview is exactly "Y", and it is set even if the
                // order is running.
                order.finished = "Y".equals(clubFeeBean.isPreview);
            }
            // If the order became running meanwhile, this reply produces no callback.
            if (order.running) {
                return;
            }
            if (clubFeeBean == null) {
                ClubFeeHelper.getInstance().onFail(order.key, new Exception("empty fee reply"));
                return;
            }
            if (order.listener instanceof ClubFeeListenerBase) {
                ((ClubFeeListenerBase) order.listener).dispatchBean(clubFeeBean);
            }

            // For fee type 7, the listener gets the first chance to consume the reply; when
            // handleBean returns true, nothing else is reported.
            if (order.listener instanceof ClubFeeListenerBase && order.feeType == 7) {
                if (((ClubFeeListenerBase) order.listener).handleBean(clubFeeBean)) {
                    return;
                }
                AlbumCache fileManager = VoiceDownloadManager.getInstance().getFileManager(order.ownerId);
                AlbumAssetBean source = fileManager.getAsset(order.bookId, order.getFirstChapterId());
                if (source != null && source.isValid()) {
                    // The cached asset is used only when the listener declines; this path calls
                    // onFeeSuccess with the cached status.
                    ClubFeeHelper.getInstance().onFeeSuccess(order.key, source.mUrl, source.mToken, source.mTokenType, false, null,
                            true, source.mStatus, source.mQuality);
                    return;
                }
            }
            // Status 3 means the chapter still needs ordering: fee types 2, 6 and 9 cancel, and
            // every other type fetches the order page.
            if (clubFeeBean.mStatus == 3) {
                if (order.feeType == 2
                        || order.feeType == 6
                        || order.feeType == 9) {
                    ClubFeeHelper.getInstance().onCancel(order.key);
                } else {
                    requestOrderUrl(order, clubFeeBean);
                }
            } else {
                // A key containing "buy" reports success with empty URL, token and token type,
                // keeping only the quality.
                if (order.key.contains("buy")) {
                    ClubFeeHelper.getInstance().onSuccess(order.key, "", "", "", true, null, clubFeeBean.mDownloadInfo.isHighQuality);
                } else {
                    // Copies the download info into an asset keyed like the cache lookup in run.
                    AlbumAssetBean bean = new AlbumAssetBean();
                    bean.mAlbumId = order.bookId;
                    bean.mAudioId = order.getFirstChapterId();
                    bean.mType = order.ownerId;
                    bean.mToken = clubFeeBean.mDownloadInfo.mToken;
                    bean.mUrl = clubFeeBean.mDownloadInfo.mDownloadUrl;
                    bean.mQuality = clubFeeBean.mDownloadInfo.isHighQuality;
                    bean.mStatus = clubFeeBean.mStatus;
                    bean.mTokenType = clubFeeBean.mDownloadInfo.mType;
                    bean.mVipCode = clubFeeBean.mDownloadInfo.mVipCode;
                    bean.mDrmStatus = clubFeeBean.mDownloadInfo.mDrmStatus;
                    // Batch results are passed on without validation and are not cached.
                    if (order.batch) {
                        ClubFeeHelper.getInstance().onSuccess(order.key, clubFeeBean.mDownloadInfo.mDownloadUrl, clubFeeBean.mDownloadInfo.mToken, bean.mTokenType, false, null,
                                bean.mQuality);
                    } else {
                        // Only a valid single-chapter asset is saved, so a later run of an
                        // eligible fee type can take the cache shortcut.
                        if (!bean.isValid()) {
                            ClubFeeHelper.getInstance().onFail(order.key, new Exception("数据缺失关键属性"));
                        } else {
                            VoiceDownloadManager.getInstance().getFileManager(order.ownerId).saveAsset(bean);
                            ClubFeeHelper.getInstance().onFeeSuccess(order.key, clubFeeBean.mDownloadInfo.mDownloadUrl, clubFeeBean.mDownloadInfo.mToken, bean.mTokenType, false, null, false, bean.mStatus,
                                    bean.mQuality);
                        }
                    }
                }
            }

        } catch (JSONCodeException e) {
            // A server error code on a fee type 7 order is rebuilt as a status 3 bean from the raw
            // body, so the listener can still handle preview data.
            if (order.listener instanceof ClubFeeListenerBase && order.feeType == 7) {
                ClubFeeBean clubFeeBean = new ClubFeeBean();
                clubFeeBean.mStatus = 3;
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    JSONObject jsonObj = jsonResult.optJSONObject("body");
                    // If the body object is missing or malformed, the exception is swallowed, and
                    // any preview fields not yet set keep their defaults.
                    clubFeeBean.preAudioUrl = jsonObj.optString("preAudioUrl");
                    clubFeeBean.isPreview = jsonObj.optString("isPreview");
                    clubFeeBean.audioDuration = jsonObj.optInt("audioDuration");
                    clubFeeBean.preAudioDuration = jsonObj.optInt("preAudioDuration");
                } catch (Exception ex) {
                    e.printStackTrace();
                }
                if (((ClubFeeListenerBase) order.listener).handleBean(clubFeeBean)) {
                    return;
                }
                AlbumCache fileManager = VoiceDownloadManager.getInstance().getFileManager(order.ownerId);
                AlbumAssetBean source = fileManager.getAsset(order.bookId, order.getFirstChapterId());
                if (source != null && source.isValid()) {
                    // Unlike the success path, this fallback reports the cached asset through
                    // onSuccess.
                    ClubFeeHelper.getInstance().onSuccess(order.key, source.mUrl, source.mToken, source.mTokenType, false, null, source.mQuality);
                    return;
                }
            }
            e.printStackTrace();
            // Code 50000 leads to the login screen with a trigger position, except for fee types
            // 2, 9 and 6, which cancel; every other code cancels.
            if (e.mCode == 50000) {
                if (order.feeType == 2
                        || order.feeType == 9
                        || order.feeType == 6) {
                    ClubFeeHelper.getInstance().onCancel(order.key);
                } else {
                    // 引导登录
                    Bundle bundle = new Bundle();
                    bundle.putString("loginTriggerPosition", "听书付费章节");
                    ClubFeeHelper.getInstance().jumpToLogin(order, bundle);
                }
            } else {
                // 取消
                ClubFeeHelper.getInstance().onCancel(order.key);
            }
        } catch (JSONException e) {
            // The raw URL, response and post body are attached to the custom error report before
            // the failure is signalled.
            HashMap<String, String> urls = new HashMap<String, String>();
            urls.put("url", url);
            urls.put("net_result", result);
            urls.put("post_data", params);
            PluginRely.reportCustomErr("解析异常", "audio_book_order_error", e, urls);
            e.printStackTrace();
            ClubFeeHelper.getInstance().onFail(order.key, e);
        }

    }

    /**
     * 请求订单地址，返回后跳转订单
     */
    private void requestOrderUrl(final FeeTask task, ClubFeeBean clubFeeBean) {
        // The order URL comes from the first reply and is requested unsigned with a synchronous
        // GET.
        final String url = URL.appendURLParamNoSign(clubFeeBean.mOrderInfo.mUrl);
        final HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventId, Object obj) {
                switch (eventId) {
                    case 0:
                        ClubFeeHelper.getInstance().onFail(task.key, new NetworkErrorException(APP.getString(R.string.online_net_error_tip)));
                        break;
                    case 5:
                        String result = (String) obj;
                        // The order page receives both the URL and its response text; event 0
                        // fails with the network error message instead.
                        ClubFeeHelper.getInstance().jumpToOrder(task, url, result);
                        break;
                }
            }
        });
        ch.getUrlStringSync(url);
    }

}
