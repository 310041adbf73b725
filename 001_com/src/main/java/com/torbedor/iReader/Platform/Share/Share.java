/*
 * Singleton that coordinates sharing. It loads the list of share targets from a stored config or a
 * bundled asset, turns web, book and image share requests into MessageReq objects, and hands each
 * one to a controller for its target, kept in mBase. A typical share runs from shareWeb (or a
 * helper that ends in it) into onShare. On the UI thread, onShare picks the controller for the
 * request's ShareEnum, attaches the status callback and runs handleShareClick, which logs
 * analytics and then starts or cancels the share. mBase is replaced on each onShare and later read
 * by onEditedShare, onShareWxSuccess, isShareWx, getmBase and recycle, so those act only on the
 * most recent share. Image shares may first download or render a picture into the cache directory
 * before onShare is reached.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Share.view.TxtPreviewView;
import com.torbedor.iReader.Platform.msg.channel.TaskBackupStore;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.booklist.detail.BookDetailOpener;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import androidx.collection.ArrayMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Share {
    /**
     * Same value as the Integer.MIN_VALUE that sharedStatus starts with.
     */
    public static final int SHARE_STATUS_INIT = -2147483648;
    private static Share instance = null;
    /**
     * Controller for the latest onShare; null until the first onShare has run its UI-thread block.
     * handleShareClick and onEditedShare dereference it without a check, so they need a share to
     * have been started.
     */
    private ShareTaskBase mBase;
    /**
     * Null when no config text was found or it is not a JSON array. If one entry fails to parse,
     * the entries read before it stay in the list, unsorted.
     */
    private List<ShareItem> shareTypes;
    private int sharedStatus = Integer.MIN_VALUE;
    private boolean initialized = false;

    /**
     * Loads the share config through the application context; init's own guard makes any later
     * init call a no-op.
     */
    private Share() {
        if (!this.initialized) {
            init(IreaderApplication.getInstance());
        }
    }

    /**
     * Only the four text-like types get a TxtPreviewView bound to the bundle. Any other type gives
     * null, which makes shareImage return null without showing a dialog.
     */
    private View createPreviewView(@NonNull final Context context, @NonNull String type, Bundle bundle) {
        switch (type) {
            case "comment_chapter":
            case "comment_book":
            case "comment_idea":
            case "book_txt":
                TxtPreviewView view = new TxtPreviewView(context, type);
                view.bindData(type, bundle);
                return view;
            default:
                return null;
        }
    }

    /**
     * Sends the share click to the analytics helper with item_type fixed to "book"; any error is
     * only logged.
     */
    private void reportShareClick(String position, String id, String method) {
        try {
            JSONObject params = new JSONObject();
            params.put("item_id", id);
            params.put("item_type", "book");
            params.put("share_method", method);
            params.put("share_location", position);
            SensorsDataHelper.trackWithPageCheck("click_share", params);
        } catch (Exception ex) {
            LOG.e(ex);
        }
    }

    /**
     * The analytics part sits in a try that swallows every error, so a tracking failure never
     * stops the share decision below.
     */
    private void handleShareClick() {
        try {
            String position = this.mBase.request.mPos;
            String method = String.valueOf(this.mBase.request.mEnum);
            EventMapData data = new EventMapData();
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("share_type", ShareUtil.getShareType(this.mBase.request.mEnum));
            data.ext = map;
            Util.clickEvent(data);
            reportShareClick(position, this.mBase.request.mBookId, method);
        } catch (Exception e) {
        }
        // canShare false starts doShare. When canShare is true, a note request whose edit view is
        // not hidden gets notifyShareCancel, and every other request gets cancelShare.
        if (!this.mBase.canShare()) {
            this.mBase.doShare();
        } else if (this.mBase.canShare() && (this.mBase.request instanceof MessageReqNote) && !this.mBase.request.isHideEdit) {
            this.mBase.notifyShareCancel();
        } else if (this.mBase.canShare()) {
            this.mBase.cancelShare();
        }
    }

    /**
     * Creates the instance lazily; the first call runs init, which reads the stored config or the
     * asset on the calling thread.
     */
    public static final Share getInstance() {
        if (instance == null) {
            synchronized (Share.class) {
                instance = new Share();
            }
        }
        return instance;
    }

    public synchronized List<ShareItem> getShareTypes() {
        return this.shareTypes;
    }

    public int getSharedStatus() {
        return this.sharedStatus;
    }

    public ShareTaskBase getmBase() {
        return this.mBase;
    }

    /**
     * Reads the config stored under key 11 in TaskBackupStore and falls back to the bundled asset
     * when that is empty. It then parses a JSON array of objects with name, type, sort and
     * iconUrl: type and sort are required, and name and iconUrl default to "". initialized is set
     * in finally, so a failed load is never retried.
     */
    public synchronized void init(Context context) {
        if (this.initialized) {
            return;
        }
        String configContent = TaskBackupStore.getInstance().readData(String.valueOf(11));
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            // Fall back to the bundled config when no stored one exists
            if (StringUtil.isEmpty(configContent)) {
                is = context.getAssets().open("share5.cfg");
                // Copies the asset in 4096-byte chunks until read returns 0 or -1; an empty asset
                // leaves configContent empty, and nothing is parsed.
                byte[] buf = new byte[4096];
                baos = new ByteArrayOutputStream();
                while (true) {
                    int size = is.read(buf, 0, 4096);
                    if (size <= 0) {
                        break;
                    }
                    baos.write(buf, 0, size);
                }
                if (baos.size() > 0) {
                    configContent = new String(baos.toByteArray(), "UTF-8");
                }
            }
            if (!StringUtil.isEmpty(configContent)) {
                JSONArray asset = new JSONArray(configContent);
                int count = asset.length();
                this.shareTypes = new ArrayList<>();
                Log.e("TEST", asset.toString());
                for (int i = 0; i < count; i++) {
                    JSONObject object = asset.getJSONObject(i);
                    String shareName = object.optString("name", "");
                    String shareType = object.getString("type");
                    int shareOrder = object.getInt("sort");
                    String shareIcon = object.optString("iconUrl", "");
                    ShareItem item = new ShareItem();
                    // Stored lower-cased; for example, "QQ" in the config becomes "qq".
                    item.type = shareType.toLowerCase();
                    item.sort = shareOrder;
                    item.iconUrl = shareIcon;
                    item.name = shareName;
                    this.shareTypes.add(item);
                }
                if (this.shareTypes.size() > 0) {
                    // Collections.sort is stable, so items with equal sort values keep their
                    // config order.
                    Collections.sort(this.shareTypes, this.typeOrderComparator);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FILE.close(is);
            FILE.close(baos);
            this.initialized = true;
        }
    }

    /**
     * True only when the latest request targets WEIXIN or WEIXIN_FRIEND; false before any share
     * has started, or if reading the request throws.
     */
    public synchronized boolean isShareWx() {
        try {
            if (this.mBase != null && this.mBase.request != null) {
                return this.mBase.request.mEnum == ShareEnum.WEIXIN || this.mBase.request.mEnum == ShareEnum.WEIXIN_FRIEND;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reuses the current controller with a new request and callback, then runs only the canShare
     * decision, without analytics or the note check; mBase must already exist.
     */
    public final synchronized void onEditedShare(Activity activity, MessageReq request, IShareStatus callback) {
        this.mBase.request = request;
        this.mBase.setShareStatus(callback);
        if (!this.mBase.canShare()) {
            this.mBase.doShare();
        } else if (this.mBase.canShare()) {
            this.mBase.cancelShare();
        }
    }

    /**
     * Same as the five-argument onShare with isWxFriendSpecial false.
     */
    public final synchronized void onShare(Activity activity, ShareEnum type, MessageReq request, IShareStatus callback) {
        onShare(activity, type, request, callback, false);
    }

    /**
     * Passes an outside success signal to the controller, but only when the latest share targeted
     * WEIXIN or WEIXIN_FRIEND.
     */
    public synchronized void onShareWxSuccess() {
        if (this.mBase != null && this.mBase.request != null && (this.mBase.request.mEnum == ShareEnum.WEIXIN || this.mBase.request.mEnum == ShareEnum.WEIXIN_FRIEND)) {
            this.mBase.handleSuccess();
        }
    }

    /**
     * Releases the controller but keeps the reference, so getmBase and the other readers still see
     * the released object.
     */
    public final synchronized void recycle() {
        if (this.mBase != null) {
            this.mBase.release();
        }
    }

    public void setSharedStatus(int sharedStatus2) {
        this.sharedStatus = sharedStatus2;
    }

    /**
     * Builds share JSON from string resources with attract values "exp" and routes it through
     * shareWeb on the current activity, with the callback's isWxFriendSpecial flag set.
     */
    public void shareAPk() {
        JSONObject json = BookDetailOpener.createShareJson(APP.getString(R.string.share_apk_title), APP.getString(R.string.share_apk_content), URL.getShareAPkUrl(), APP.getString(R.string.share_icon_linkurl), "exp", "exp");
        ShareCallback shareCallback = new ShareCallback();
        shareCallback.setIsWxFriendSpecial(true);
        getInstance().shareWeb(APP.getCurrActivity(), json, shareCallback);
    }

    /**
     * Same path as above, but the text, title and link come from the caller.
     */
    public void shareAPk(String shareText, String weixinTitle, String others) {
        JSONObject json = BookDetailOpener.createShareJson(shareText, weixinTitle, others, APP.getString(R.string.share_icon_linkurl), "exp", "exp");
        ShareCallback shareCallback = new ShareCallback();
        shareCallback.setIsWxFriendSpecial(true);
        getInstance().shareWeb(APP.getCurrActivity(), json, shareCallback);
    }

    public void shareBook(Context context, String bid, OnShareSuccessListener onShareSuccessListener) {
        shareBook(context, bid, "", onShareSuccessListener);
    }

    public void shareBook(Context context, String bid, String cid, OnShareSuccessListener onShareSuccessListener) {
        shareBook(context, bid, "", ShareUtil.getTypeBook(), cid, onShareSuccessListener);
    }

    /**
     * Asks the server for share data on a book. If the reply has code 0 and a non-empty body, that
     * body is run as a JavascriptAction command. The four-argument overload passes its cid as pos
     * and an empty attr.
     */
    public void shareBook(Context context, String bid, String attr, String type, String pos, OnShareSuccessListener onShareSuccessListener) {
        if (TextUtils.isEmpty(type)) {
            type = ShareUtil.getTypeBook();
        }
        // attr lands in the cid slot. Example: type "t", bid "12", attr "", pos "3" gives
        // type=t&bid=12&cid=&pos=3.
        String att = "type=" + type + "&bid=" + bid + "&cid=" + (TextUtils.isEmpty(attr) ? "" : attr) + "&pos=" + pos;
        APP.showProgressDialog("");
        ShareUtil.fetchShareBookInfo(att, new OnHttpEventListener() {
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object msg) {
                // Event 0 and event 5 both hide the progress dialog: 0 shows a toast, and 5 parses
                // the reply. Other events are ignored.
                switch (event) {
                    case 0:
                        APP.hideProgressDialog();
                        APP.showToast("请检查网络连接");
                        return;
                    case 5:
                        APP.hideProgressDialog();
                        if (msg != null) {
                            try {
                                JSONObject json = new JSONObject(String.valueOf(msg));
                                int code = json.optInt("code");
                                String errMsg = json.optString("msg");
                                String jsCommand = json.optString("body");
                                // A non-zero code shows the server's msg as a toast; code 0 with
                                // an empty body does nothing further.
                                if (code != 0) {
                                    APP.showToast(errMsg);
                                    return;
                                } else if (!TextUtils.isEmpty(jsCommand)) {
                                    new JavascriptAction().do_command(jsCommand);
                                    return;
                                } else {
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            }
        });
        // The success listener is registered only when context is an ActivityBase, and only after
        // the request has been sent.
        if (context instanceof ActivityBase) {
            ((ActivityBase) context).setOnShareListener(onShareSuccessListener);
        }
    }

    /**
     * Shows a UIShare dialog holding the preview view and an image request whose file path is
     * filled in later. Returns the dialog, or null for types without a preview. Looper.myQueue
     * requires a Looper on the calling thread.
     */
    public Dialog shareImage(@NonNull Activity activity, @NonNull String type, Bundle bundle) {
        View view = createPreviewView(activity, type, bundle);
        if (view == null) {
            return null;
        }
        final MessageReqImage req = new MessageReqImage();
        req.isHideEdit = true;
        UIShare share = new UIShare(activity);
        share.setShareData(view, req);
        share.show();
        // Capture the preview as an image once the UI is idle
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                if (!TextUtils.isEmpty(req.mImageURL)) {
                    return false;
                }
                String imagePath = PATH.getCacheDir() + "screen_" + req.hashCode() + ".png";
                BitmapUtil.saveBitmap(BitmapUtil.createBitmapFromView(view), imagePath);
                req.mImageURL = imagePath;
                return false;
            }
        });
        return share;
    }

    /**
     * Needs title and shareType as strings plus an attract object. The request class is chosen by
     * attract.type: book, then image, then link when url is non-empty, otherwise a plain
     * MessageReq. Any exception is swallowed, so malformed JSON simply shares nothing.
     */
    public void shareWeb(final Activity activity, JSONObject json, final IShareStatus status) {
        try {
            String title = json.getString("title");
            String summary = json.optString("summary", "");
            String url = json.optString("url", "");
            String imagePath = json.optString("picUrl", "");
            String stype = json.getString("shareType");
            json.optBoolean("isEdit", false);
            boolean shareInstructor = json.has("Speaker");
            String instructor = json.optString("Speaker", "");
            String bookType = json.optString("bookType", "");
            JSONObject attractJson = json.optJSONObject("attract");
            String type = attractJson.optString("type", "");
            String pos = attractJson.optString("pos", "");
            BEvent.event("storeShare", attractJson != null ? attractJson.toString() : "");
            MessageReq req;
            if (type.equalsIgnoreCase(ShareUtil.getTypeBook())) {
                req = new MessageReqBook(title, summary, summary, pos, type, url, imagePath, "");
                ((MessageReqBook) req).mbookType = bookType;
            } else if (type.equalsIgnoreCase(ShareUtil.getTypeImage())) {
                req = new MessageReqImage(title, summary, summary, pos, type, imagePath);
            } else if (!StringUtil.isEmpty(url)) {
                req = new MessageReqLink(title, summary, summary, pos, type, url, imagePath);
            } else {
                req = new MessageReq(title, summary, summary, pos, type);
            }
            if (shareInstructor) {
                // Speaker present but empty falls back to ShareUtil.defaultWebSpeaker().
                req.mSpeaker = StringUtil.isEmpty(instructor) ? ShareUtil.defaultWebSpeaker() : instructor;
            }
            // When present, attr is stored as a string on the request, and its bid becomes the
            // book id.
            JSONObject attr = attractJson.optJSONObject("attr");
            if (attr != null) {
                req.mAttract = attr.toString();
                req.setBookId(attr.optString("bid"));
            }
            // Matching ignores case; any other shareType stays NONE, which onShare reports to the
            // callback with status 7.
            ShareEnum shareEnum = ShareEnum.NONE;
            if (stype.equalsIgnoreCase("qq")) {
                shareEnum = ShareEnum.QQ;
            } else if (stype.equalsIgnoreCase("qq_zone")) {
                shareEnum = ShareEnum.QQ_ZONE;
            } else if (stype.equalsIgnoreCase("weixin")) {
                shareEnum = ShareEnum.WEIXIN;
            } else if (stype.equalsIgnoreCase("weixin_friend")) {
                shareEnum = ShareEnum.WEIXIN_FRIEND;
            } else if (stype.equalsIgnoreCase("other")) {
                shareEnum = ShareEnum.OTHER;
            }
            req.mEnum = shareEnum;
            // A non-empty picUrl makes this an image share. The file is cached under the cache dir
            // plus the hash code of the request's mImageURL. A cached file is shared at once;
            // otherwise it is downloaded first behind a cancelable progress dialog.
            if (!StringUtil.isEmpty(imagePath)) {
                final MessageReqImage imageReq = (MessageReqImage) req;
                final String path = PATH.getCacheDir() + imageReq.mImageURL.hashCode();
                if (FILE.isExist(path)) {
                    imageReq.mImageURL = path;
                    onShare(activity, shareEnum, req, status);
                    return;
                }
                final HttpChannel ch = new HttpChannel();
                ch.setOnHttpEventListener(new OnHttpEventListener() {
                    public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object msg) {
                        // Event 7 shares only if the file now exists at path. Event 0 shows a
                        // failure toast and, for a WebShareTask callback, sends client status 2.
                        if (event == 7) {
                            APP.hideProgressDialog();
                            if (!FILE.isExist(path)) {
                                APP.showToast(R.string.share_fail);
                                return;
                            }
                            imageReq.mImageURL = path;
                            Share.this.onShare(activity, imageReq.mEnum, imageReq, status);
                        } else if (event == 0) {
                            APP.hideProgressDialog();
                            APP.showToast(R.string.share_fail);
                            if (status instanceof WebShareTask) {
                                ((WebShareTask) status).sendClientShareStatus(2);
                            }
                        }
                    }
                });
                // Cancelling the progress dialog cancels the download channel, so neither branch
                // of the listener above shares.
                APP.showProgressDialog(APP.getString(R.string.tip_loading), new APP.DialogCancelListener() {
                    public void onCancel(Object obj) {
                        ch.cancel();
                    }
                }, null);
                // The listener is attached before the download starts, so no event can arrive
                // unhandled.
                ch.getUrlFile(imageReq.mImageURL, path);
                return;
            }
            onShare(activity, shareEnum, req, status);
        } catch (Exception e) {
        }
    }

    /**
     * Returns silently when activity or request is null. It sets mEnum right away and then, on the
     * UI thread, builds the controller that replaces mBase. A ShareEnum without a case returns and
     * leaves mBase as it was. With isWxFriendSpecial, WEIXIN_FRIEND uses the summary as the title.
     */
    public final synchronized void onShare(final Activity activity, final ShareEnum type, final MessageReq request, final IShareStatus callback, final boolean isWxFriendSpecial) {
        if (!(activity == null || request == null)) {
            request.mEnum = type;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (request.mEnum == ShareEnum.NONE) {
                        if (callback != null) {
                            callback.onShareStatus(request, 7, "请选择分享的类型");
                        }
                        return;
                    }
                    switch (request.mEnum) {
                        case WEIXIN:
                            Share.this.mBase = new WeixinShareController(activity, request);
                            break;
                        case WEIXIN_FRIEND:
                            if (isWxFriendSpecial) {
                                request.setTitle(request.mSummary);
                            }
                            Share.this.mBase = new WeixinShareController(activity, request);
                            break;
                        case QQ:
                        case QQ_ZONE:
                            Share.this.mBase = new QqShareHandler(activity, request);
                            break;
                        case OTHER:
                            Share.this.mBase = new OtherShareController(activity, request);
                            break;
                        case NOTE:
                            Share.this.mBase = new NoteShareController(activity, request);
                            break;
                        case SAVE_IMAGE:
                            Share.this.mBase = new SaveImageShareController(activity, request);
                            break;
                        default:
                            return;
                    }
                    Share.this.mBase.setShareStatus(callback);
                    // Forcing isHideEdit on note requests sent to anything other than NOTE makes
                    // handleShareClick use cancelShare instead of notifyShareCancel when canShare
                    // is true.
                    if ((request instanceof MessageReqNote) && request.mEnum != ShareEnum.NOTE) {
                        request.isHideEdit = true;
                    }
                    Share.this.handleShareClick();
                }
            });
        }
    }

    /**
     * Orders ShareItems by ascending sort value and returns 0 on ties, so Collections.sort keeps
     * their original order.
     */
    private Comparator<ShareItem> typeOrderComparator = new Comparator<ShareItem>() {
        public int compare(ShareItem lhs, ShareItem rhs) {
            int lseq = lhs.sort;
            int rseq = rhs.sort;
            if (lseq > rseq) {
                return 1;
            }
            return lseq < rseq ? -1 : 0;
        }
    };

    public static class ShareResultCode {
        public static final int FAILURE = 0;
        public static final int SUCCESS = 1;
        public static final int UNKNOWN = -1;
    }
}
