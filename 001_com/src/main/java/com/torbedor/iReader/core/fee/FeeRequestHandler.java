/*
 * Runs one fee request over HTTP and turns the server's answer into the next download step.
 * startRequest stores the chapter path, type and order URL, replaces any running channel and
 * routes its events: a failure cancels the matching download manager and posts a message, a
 * success goes to parseResponse, and a redirect to a hybrid location is handed to a web page
 * instead. parseResponse branches on type; types 3 and 4 can start a new request as type 5, and
 * types 10 and 11 go to parseCartoonResponse, which can start one as type 9. finishDownload then
 * starts the real download from downloadUrl and fileId, which setDownloadUrl and setBookInfo can
 * also set beforehand. All of this shares the instance fields, so one handler carries one request
 * chain at a time.
 */
package com.torbedor.iReader.core.fee;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.WeixinEntranceHandler;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppStrings;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonFeeInfo;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.core.ebk3.BatchDownloadManager;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.ebk3.PackageDownloadManager;
import com.torbedor.iReader.core.ebk3.ChapterCacheManager;
import com.torbedor.iReader.online.OnlineDownloadRecord;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FeeRequestHandler {

    /**
     * The one live channel; startRequest cancels it before making a new one, so only the latest
     * request keeps running.
     */
    private HttpChannel channel;
    private String contentType;
    /**
     * The FEE_TYPE_* of the current request; the listener, parseResponse and finishDownload all
     * branch on it, and the type 7 batch case in parseResponse rewrites it to FEE_TYPE_8.
     */
    private int type;
    private String responseBody;
    private String orderUrl;
    private String chapterPath;
    private String bookPath;
    private String bookName;

    /**
     * Nonzero means a whole book is pending: setBookInfo sets it, and finishDownload for types 2
     * to 5 then downloads the book rather than the chapter; the type 7 batch case sets it to the
     * batch file id. stop, resetFileId and finishDownload put it back to 0.
     */
    private int fileId;
    /**
     * Taken from DownloadInfo.DownloadUrl through URL.appendURLParam; auto-order paths append
     * "&ao=1", and the type 7 batch case replaces it with Banch.Url.
     */
    private String downloadUrl;
    private String sessionId;

    public static final int FEE_TYPE_0 = 0;
    public static final int FEE_TYPE_1 = 1;
    public static final int FEE_TYPE_2 = 2;
    public static final int FEE_TYPE_3 = 3;
    public static final int FEE_TYPE_4 = 4;
    public static final int FEE_TYPE_5 = 5;
    public static final int FEE_TYPE_6 = 6;
    public static final int FEE_TPYE_7 = 7;
    public static final int FEE_TYPE_8 = 8;
    public static final int FEE_TYPE_9 = 9;
    public static final int FEE_TYPE_10 = 10;
    public static final int FEE_TYPE_11 = 11;

    /**
     * Passed to BookDownloadManager in finishDownload after getDRMAuth and bookVersion are forced
     * to false and 0.
     */
    protected HashMap<String, Object> extraParams = new HashMap<String, Object>();

    /**
     * Cartoon types 9, 10 and 11 also drop their CartoonHeadManager task, keyed by chapterPath.
     */
    public void cancel() {
        stop();
        if (type == FEE_TYPE_9 || type == FEE_TYPE_11 || type == FEE_TYPE_10) {
            CartoonHeadManager.getInstance().cancelTask(chapterPath);
        }
    }

    /**
     * Stops the HTTP channel and clears the pending file id; unlike cancel it leaves a cartoon task
     * alone: a closed session hands its result on to it.
     */
    public void stop() {
        if (channel != null) {
            channel.cancel();
        }
        fileId = 0;
    }

    /**
     * Clears a pending whole-book download, so the next finishDownload for types 2 to 5 takes the
     * chapter path.
     */
    public void resetFileId() {
        fileId = 0;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPath() {
        return bookPath;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public String getChapterPath() {
        return chapterPath;
    }

    public boolean hasFileId() {
        return fileId != 0;
    }

    public int getType() {
        return type;
    }

    /**
     * Type 3 never touches the dialog here, neither hiding it nor showing chapter progress. fileId
     * ends at 0 on every path, so a repeated call cannot start the same book download twice.
     */
    public void finishDownload() {
        if (type != FEE_TYPE_3) {
            APP.hideProgressDialog();
        }

        switch (type) {
            case FEE_TYPE_1:
                FeeDownloadManager.getInstance().updateUrlAndSave(chapterPath, downloadUrl);
                FeeDownloadManager.getInstance().startWithUrl(chapterPath, downloadUrl);
                break;
            case FEE_TYPE_5:
            case FEE_TYPE_3:
            case FEE_TYPE_4:
            case FEE_TYPE_2:
                // A pending book id wins: the old book file and its cache file are deleted, the
                // whole book is downloaded again, and the early return clears fileId itself.
                if (fileId != 0) {
                    FILE.delete(bookPath);
                    FILE.delete(PATH.getBookCachePathNamePostfix(bookPath));
                    extraParams.put("getDRMAuth", false);
                    extraParams.put("bookVersion", 0);
                    BookDownloadManager.getInstance().downloadBook(fileId, bookPath, 0, null, bookName, extraParams);
                    fileId = 0;
                    return;
                }
                // Otherwise the chapter is saved in the cache manager and fetched from
                // downloadUrl.
                ChapterCacheManager.getInstance().save(chapterPath);
                ChapterCacheManager.getInstance().startWithUrl(chapterPath, downloadUrl);
                if (type != FEE_TYPE_3) {
                    ChapterCacheManager.showDownloadProgress(AppStrings.downloadingTip, chapterPath);
                }
                break;
            case FEE_TYPE_6:
                PackageDownloadManager.getInstance().showPackageProgress(AppStrings.downloadingTip, chapterPath);
                PackageDownloadManager.getInstance().start(chapterPath);
                break;
            case FEE_TPYE_7:
                ChapterCacheManager.getInstance().startWithUrl(chapterPath, downloadUrl);
                break;
            case FEE_TYPE_8:
                // Type 8 only arises from the type 7 batch case in parseResponse, which already
                // added the batch task under this fileId.
                BatchDownloadManager.getInstance().startTask(fileId);
                break;
        }
        this.fileId = 0;
    }

    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    /** The fee session the page opened for this request. */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setBookInfo(int fileId, String bookPath, String bookName) {
        this.fileId = fileId;
        this.bookPath = bookPath;
        this.bookName = bookName;
    }

    /**
     * Copies every entry into extraParams; a key already present is overwritten, so the latest
     * call wins.
     */
    public void addExtraParams(HashMap<String, Object> params) {
        for (String key : params.keySet()) {
            Object object = params.get(key);
            extraParams.put(key, object);
        }
    }

    /**
     * The fields are set before the request goes out because the listener and parseResponse read
     * them when the response arrives. parseResponse and parseCartoonResponse call this again to
     * chain a second request on the same handler, and each call cancels the channel before it.
     */
    public void startRequest(String url, String path, int type) {
        if (channel != null) channel.cancel();
        this.chapterPath = path;
        this.type = type;
        this.orderUrl = url;
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int tag, Object obj) {
                switch (tag) {
                    // 请求失败
                    case 0:
                        // Types 1, 6, 7 and 9 to 11 cancel their own manager and return; types 4
                        // and 5 do so only for .epub paths. Every other case, including non-epub
                        // types 4 and 5, falls through to the shared step below that cancels the
                        // chapter task and posts 112.
                        switch (FeeRequestHandler.this.type) {
                            case FEE_TYPE_1:
                                FeeDownloadManager.getInstance().cancel(chapterPath);
                                APP.sendMessage(120, chapterPath);
                                return;
                            case FEE_TYPE_4:
                            case FEE_TYPE_5:
                                if (chapterPath.endsWith(".epub")) {
                                    ChapterCacheManager.getInstance().cancelTask(chapterPath);
                                    APP.sendMessage(-119, chapterPath);
                                    return;
                                }
                                break;
                            case FEE_TYPE_6:
                                PackageDownloadManager.getInstance().cancel(chapterPath);
                                APP.sendMessage(119, chapterPath);
                                return;
                            case FEE_TPYE_7:
                                ChapterCacheManager.getInstance().cancelTask(chapterPath);
                                // Type 7 posts no message on failure.
                                return;
                            case FEE_TYPE_10:
                            case FEE_TYPE_11:
                            case FEE_TYPE_9:
                                // Cartoon types report the failure with an empty URL.
                                CartoonDownloadManager.getInstance().onFeeResult("", chapterPath, false);
                                return;
                        }
                        ChapterCacheManager.getInstance().cancelTask(chapterPath);
                        APP.sendMessage(112, chapterPath);
                        break;
                    // 请求成功
                    case 5:
                        FeeRequestHandler.this.contentType = FeeRequestHandler.this.channel.getResponseProperty("content-type");
                        responseBody = (String) obj;
                        parseResponse(responseBody);
                        break;
                    // 重定向，hybrid 地址交给页面处理
                    case 10:
                        try {
                            // Acts only when the channel reports a location status; obj is then
                            // cast to a header map. A location containing "hybrid" in any case,
                            // such as ".../Hybrid/pay", is opened as an order launch, and the
                            // pending fee and chapter downloads for the path, the dialog and the
                            // channel are all cancelled. Any exception, such as a failed cast, is
                            // printed and the event is otherwise ignored.
                            if (FeeRequestHandler.this.channel.isLocaltionStatus()) {
                                HashMap<String, String> map = (HashMap<String, String>) obj;
                                String location = map.get("location");
                                if (StringUtil.isEmpty(location)) break;
                                if (location.toLowerCase().contains("hybrid")) {
                                    Intent intent = new Intent();
                                    intent.setData(Uri.parse(location));
                                    WeixinEntranceHandler.handleWebIntent(null, intent, LauncherByType.ORDER);
                                    FeeDownloadManager.getInstance().cancel(path);
                                    ChapterCacheManager.getInstance().cancelTask(path);
                                    APP.hideProgressDialog();
                                    FeeRequestHandler.this.channel.cancel();
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                }
            }
        });
        channel.getUrlString(url);
    }


    /**
     * Types 1, 2, 5 and 9 do no parsing: the raw body goes out with message 600 once the dialog is
     * hidden.
     */
    private void parseResponse(String responseBody) {
        switch (type) {
            case FEE_TYPE_1:
            case FEE_TYPE_2:
            case FEE_TYPE_5:
            case FEE_TYPE_9: // 漫画
                APP.hideProgressDialog();
                APP.sendMessage(600, responseBody);
                break;
            case FEE_TYPE_3:
            case FEE_TYPE_4:
                try {
                    // Data, Charging, DownloadInfo, FileId and FeeType are all required; a missing
                    // key throws into the catch, which cancels the chapter task and posts 112.
                    JSONTokener jsonParser = new JSONTokener(responseBody);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    JSONObject objData = result.getJSONObject("Data");
                    JSONObject objCharing = objData.getJSONObject("Charging");
                    JSONObject objDownload = objData.getJSONObject("DownloadInfo");
                    int fileId = objDownload.getInt("FileId");
                    int feeType = objCharing.getInt("FeeType");

                    // An .epub path skips every fee check and goes straight to Charging.OrderUrl
                    // as a type 5 request.
                    if (chapterPath.endsWith(".epub")) {
                        startRequest(URL.appendURLParam(objCharing.getString("OrderUrl")), chapterPath, FEE_TYPE_5);
                    } else {
                        downloadUrl = URL.appendURLParam(objDownload.getString("DownloadUrl"));
                        if (objCharing.has("NextCacheMaxNum")) {
                            int nextNum = objCharing.getInt("NextCacheMaxNum");
                            ChapterCacheManager.getInstance().setNextCacheMaxNum(nextNum);
                        }
                        // A file already recorded in OnlineDownloadRecord, or a FeeType 4 answer
                        // to a type 4 request, only closes the session.
                        if (OnlineDownloadRecord.getInstance().contains(fileId)) {
                            SubscribeManager.getInstance().closeSessionByPath(chapterPath);
                            return;
                        }
                        if (feeType == FEE_TYPE_4 && type == FEE_TYPE_4) {
                            SubscribeManager.getInstance().closeSessionByPath(chapterPath);
                            return;
                        }
                        int chapIndex = PATH.getChapIDByChapPathName(chapterPath);
                        // Free chapters (-1) and auto-ordered chargeable ones (2) need no order
                        // page. For FeeType 2 with order state 0, the state becomes 1; a type 3
                        // request then breaks out of the switch at once, skipping the chapter
                        // update, message 607, "&ao=1" and the session close, while a type 4
                        // request goes on. Example: type 4, FeeType 2, state 0 gives state 1,
                        // message 607 with fileId and 0, the flag appended and the session closed.
                        if (feeType == -1 || (feeType == FEE_TYPE_2 && SubscribeManager.isAutoOrder(fileId))) {
                            if (feeType == FEE_TYPE_2) {
                                int isDocSubscribed = ChapterDownloadManager.getInstance().getOrderState(fileId);
                                if (isDocSubscribed == 0) {
                                    ChapterDownloadManager.getInstance().setOrderState(fileId, 1);
                                    if (type != FEE_TYPE_4) break;
                                }
                                // Chapter indexes of 0 or below are not recorded.
                                if (chapIndex > 0){
                                    ChapterDownloadManager.getInstance().setCurrentChapter(fileId, chapIndex);
                                }
                                APP.sendMessage(607, fileId, 0);
                                downloadUrl += "&ao=1";
                            }
                            SubscribeManager.getInstance().closeSessionByPath(chapterPath);

                            return;
                        }
                        if (chapIndex > 0) {
                            ChapterDownloadManager.getInstance().setCurrentChapter(fileId, chapIndex);
                        }
                        // A paid chapter without auto order: type 4 follows Charging.OrderUrl as a
                        // type 5 request, while type 3 cancels the background chapter task, sets
                        // the book's order state to 1 and posts 117.
                        if (type == FEE_TYPE_4) {
                            String start = URL.appendURLParam(objCharing.getString("OrderUrl"));
                            startRequest(start, chapterPath, FEE_TYPE_5);
                        } else {
                            ChapterCacheManager.getInstance().cancelTask(chapterPath);
                            ChapterDownloadManager.getInstance().setOrderState(fileId, 1);
                            APP.sendEmptyMessage(117);
                        }
                    }
                } catch (Exception e) {
                    LOG.E("json", "FEE_TPYE_CHAP_BACKGROUND");
                    if (type == FEE_TYPE_3 || type == FEE_TYPE_4) {
                        ChapterCacheManager.getInstance().cancelTask(chapterPath);
                        APP.sendMessage(112, chapterPath);
                    }
                }
                break;
            // Type 6 needs Result to be exactly "ixbeBexDownload" and reads Charging.status, not
            // FeeType.
            case FEE_TYPE_6:
                try {
                    JSONObject json = new JSONObject(responseBody);
                    String result = json.getString("Result");
                    // A Result other than "ixbeBexDownload", or a status other than 0 or -1, goes
                    // to the catch. The catch cancels the pack task and posts 119.
                    if (!result.equals("ixbeBexDownload")) {
                        throw new Exception();
                    }
                    JSONObject objData = json.getJSONObject("Data");
                    JSONObject objCharing = objData.getJSONObject("Charging");
                    int feeType = objCharing.getInt("status");
                    // Status 0 marks the pack manager finished and posts 601; -1 goes through
                    // finishDownload's type 6 branch, which shows pack progress and starts the
                    // pack download.
                    if (feeType == 0) {
                        APP.showToast(AppStrings.packDownloadTip);
                        IxbeBexDownloadManager.getInstance().setFinished(true);
                        APP.sendEmptyMessage(601);
                    } else if (feeType == -1) {
                        finishDownload();
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    PackageDownloadManager.getInstance().cancel(chapterPath);
                    APP.sendMessage(119, chapterPath);
                }
                break;
            // Unlike types 3 and 4, a missing NextCacheMaxNum sets the limit to 0 here.
            case FEE_TPYE_7:
                try {
                    JSONTokener jsonParser = new JSONTokener(responseBody);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    JSONObject objData = result.getJSONObject("Data");
                    JSONObject objCharing = objData.getJSONObject("Charging");
                    JSONObject objDownload = objData.getJSONObject("DownloadInfo");
                    downloadUrl = URL.appendURLParam(objDownload.getString("DownloadUrl"));
                    JSONObject object = objData.optJSONObject("Banch");
                    int fileId = objDownload.getInt("FileId");
                    int feeType = objCharing.getInt("FeeType");
                    int nextNum = 0;
                    if (objCharing.has("NextCacheMaxNum")) {
                        nextNum = objCharing.getInt("NextCacheMaxNum");
                    }
                    ChapterCacheManager.getInstance().setNextCacheMaxNum(nextNum);
                    // Only free chapters, or auto-ordered chargeable ones while cacheCount is
                    // nonzero, go on; every other case throws into the catch, which resets the
                    // cache limit to 0 and cancels the chapter task without posting any message.
                    if (feeType == -1 || (feeType == FEE_TYPE_2 && SubscribeManager.isAutoOrder(fileId) && ChapterCacheManager.getInstance().cacheCount != 0)) {
                        // A non-empty Banch.Url turns the request into a batch: it replaces
                        // downloadUrl, type becomes 8 and fileId is kept, so finishDownload later
                        // calls BatchDownloadManager.startTask with that id.
                        if (object != null) {
                            String oldUrl = object.optString("Url", "");
                            if (oldUrl != null && !oldUrl.equals("")) {
                                downloadUrl = oldUrl;
                                type = FEE_TYPE_8;
                                this.fileId = fileId;
                                ChapterCacheManager.getInstance().cancelTask(chapterPath);
                                BatchDownloadManager.getInstance().addTask(fileId, downloadUrl);
                                SubscribeManager.getInstance().closeSessionByPath(chapterPath);
                                return;
                            }
                        }
                        // With no batch URL, "&ao=1" is appended to the chapter URL and the
                        // session is closed.
                        downloadUrl += "&ao=1";
                        SubscribeManager.getInstance().closeSessionByPath(chapterPath);
                        return;
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    ChapterCacheManager.getInstance().setNextCacheMaxNum(0);
                    ChapterCacheManager.getInstance().cancelTask(chapterPath);
                }
                break;
            //漫画支付回调
            case FEE_TYPE_10:
            case FEE_TYPE_11:
                parseCartoonResponse(responseBody);
                break;
        }
    }

    /**
     * A FeeType 2 answer always reports onNeedOrder first. Free or auto-ordered chapters close the
     * session and report success with the download URL. Otherwise only type 11 reads
     * Charging.OrderUrl, so type 10 keeps an empty order URL and lands in the catch, which reports
     * failure. With an order URL, the body is stored as a CartoonFeeInfo under chapterPath and the
     * order URL is requested as type 9, whose success path in parseResponse posts 600 with the
     * body.
     */
    private void parseCartoonResponse(String responseBody) {
        try {
            JSONObject result = new JSONObject(responseBody);
            JSONObject objData = result.getJSONObject("Data");
            JSONObject objCharing = objData.getJSONObject("Charging");
            JSONObject objDownload = objData.getJSONObject("DownloadInfo");
            int feeType = objCharing.getInt("FeeType");
            int fileId = objDownload.getInt("FileId");
            if (objCharing.has("NextCacheMaxNum")) {
                int nextNum = objCharing.getInt("NextCacheMaxNum");
                ChapterCacheManager.getInstance().setNextCacheMaxNum(nextNum);
            }
            // The download URL is built before the branch, so a missing DownloadUrl fails even
            // when an order would follow.
            String url = URL.appendURLParam(objDownload.getString("DownloadUrl"));
            if (feeType == FEE_TYPE_2) {
                CartoonDownloadManager.getInstance().onNeedOrder(chapterPath);
            }
            boolean isAutoOrder = SubscribeManager.isAutoOrder(fileId);
            if (feeType == -1 || (isAutoOrder && feeType == FEE_TYPE_2)) {
                SubscribeManager.getInstance().closeSessionByPath(chapterPath);
                CartoonDownloadManager.getInstance().onFeeResult(url, chapterPath, true);
            } else {
                String orderUrl = "";
                if (type == FEE_TYPE_11) {
                    orderUrl = objCharing.getString("OrderUrl");
                    CartoonDownloadManager.getInstance().onNeedOrder(chapterPath);
                }
                // An empty order URL throws, so the catch reports the failure to
                // CartoonDownloadManager.
                if (TextUtils.isEmpty(orderUrl) || feeType == -1) {
                    throw new JSONException("");
                }
                CartoonFeeInfo cartoonInfo = new CartoonFeeInfo(responseBody);
                SubscribeManager.getInstance().putCartoonInfo(chapterPath, cartoonInfo);
                startRequest(orderUrl, chapterPath, FEE_TYPE_9);
            }
        } catch (Exception ex) {
            CartoonDownloadManager.getInstance().onFeeResult("", chapterPath, false);
        }
    }

}
