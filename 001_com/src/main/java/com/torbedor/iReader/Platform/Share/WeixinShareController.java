package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torbedor.iReader.thirdAuthor.WeChatApiHelper;

import java.io.ByteArrayOutputStream;

/**
 * Shares to a WeChat chat (WEIXIN) or the moments (WEIXIN_FRIEND) through the WeChat OpenSDK: a
 * link as a web page, an image as an image, anything else as text. WeChat reports the result to
 * its entry activity, which calls {@link Share#onShareWxSuccess()}.
 */
public class WeixinShareController extends ShareTaskBase {

    /**
     * Thumbnail side in pixels. The bitmap is scaled to a 120x120 square whatever its aspect
     * ratio.
     */
    private static final int THUMB_SIZE = 120;

    public WeixinShareController(Context context, MessageReq req) {
        super(context, req);
    }

    /** Ready when WeChat is installed and new enough. */
    @Override
    public boolean canShare() {
        IWXAPI api = WeChatApiHelper.getWXApi(context);
        return WeChatApiHelper.isSupported(context, api);
    }

    /** WeChat is missing or too old: the share fails. */
    @Override
    public void doShare() {
        handleFailure(2, "WeChat is not available");
    }

    /** Sends the share to WeChat. */
    @Override
    public void cancelShare() {
        IWXAPI api = WeChatApiHelper.getWXApi(context);
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = request.mTitle;
        // An empty summary falls back to the content. mSummary is read with length(), so it must
        // not be null.
        msg.description = request.mSummary.length() > 0 ? request.mSummary : request.mContent;
        // Only link and note requests carry a URL. Any other request yields "" and so never takes
        // the web-page branch.
        String link = request instanceof MessageReqLink ? ((MessageReqLink) request).mLinkURL
                : request instanceof MessageReqNote ? ((MessageReqNote) request).mLinkURL : "";
        boolean localImage = request instanceof MessageReqImage && ((MessageReqImage) request).isLocal();
        // Only a local image is decoded. If decoding fails, bitmap is null and the share falls
        // back to text.
        Bitmap bitmap = localImage ? BitmapFactory.decodeFile(request.mImageURL) : null;
        // Order of preference: a link, then an image, then plain text.
        if (link.length() > 0) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = link;
            msg.mediaObject = page;
        } else if (bitmap != null) {
            msg.mediaObject = new WXImageObject(bitmap);
        } else {
            WXTextObject text = new WXTextObject();
            // Text falls back to the title when both summary and content are empty.
            text.text = msg.description.length() > 0 ? msg.description : request.mTitle;
            msg.mediaObject = text;
        }
        if (bitmap != null) {
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp gives shares sent in different milliseconds different transaction ids.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        // WEIXIN_FRIEND goes to the moments timeline. Every other type, WEIXIN included, goes to a
        // chat.
        req.scene = request.mEnum == ShareEnum.WEIXIN_FRIEND ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        // False means WeChat did not take the request. Success arrives later through the entry
        // activity.
        if (!api.sendReq(req)) {
            handleFailure(2, "WeChat share failed");
        }
    }
}
