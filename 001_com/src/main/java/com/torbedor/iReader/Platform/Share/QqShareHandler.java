/*
 * Shares a request to QQ or QQ Zone through the Tencent SDK once a QQ authorization exists.
 * doShare starts a QQ login, and accountListener.onFinish3 then calls canShare, which also records
 * whether the device is a tablet. If sharing is allowed, onFinish3 either calls notifyShareCancel
 * or calls cancelShare, which picks by request type among a link share, shareBook, shareNote and
 * shareImage. Each path fills a Bundle and passes it with the shared uiListener to shareToQQ,
 * shareToQzone or publishToQzone. The host activity must forward its results to onActivityResult
 * so that listener is reached.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import com.vellelor.iReaderFree.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.K12PlatformLogin;
import com.torbedor.iReader.account.LoginResultListener;
import com.torbedor.iReader.account.ThirdPartyLoginManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.StringUtil;

import java.util.ArrayList;

/**
 * 基于 QQ分享的工具类
 */
public class QqShareHandler extends ShareTaskBase {
    /**
     * Tencent SDK client created once per handler and used by every share call below.
     */
    private Tencent       tencent;

    public QqShareHandler(Context context, MessageReq request) {
        super(context, request);
        // Built with the QQ app id from ThirdAuthHelper and a file provider authority of the
        // package name plus ".fileprovider", which the SDK uses to reach local files.
        tencent = Tencent.createInstance(ThirdAuthHelper.getAppId(APP.getAppContext(), "qq"), context,
                APP.getPackageName() + ".fileprovider");
    }

    /**
     * Gates forwarding in onActivityResult; it starts true, and disableResultHandling clears it
     * for exactly one result.
     */
    private boolean isWaitingResult = true;

    // 回调
    private IUiListener uiListener  = new IUiListener() {
                                        // Any completed share reports success through
                                        // handleSuccess; the SDK's result object is ignored.
                                        @Override
                                        public void onComplete(Object arg0) {
                                            handleSuccess();
                                        }

                                        @Override
                                        public void onCancel() {
                                            // A user cancel reports neither success nor failure;
                                            // it only recycles the Share singleton.
                                            Share.getInstance().recycle();
                                        }

                                        @Override
                                        public void onError(UiError arg0) {
                                            // Falls back to a fixed message when the SDK passes no
                                            // error object; every failure in this class uses code
                                            // 2.
                                            String msg = (arg0 != null) ? arg0.errorMessage
                                                    : "QQ分享有问题";
                                            handleFailure(2, msg);
                                        }

                                        @Override
                                        public void onWarning(int i) {

                                        }
                                    };

    /**
     * Written by canShare and read by shareBook, shareNote and shareImage, so canShare must run
     * before them, as it does in onFinish3 before cancelShare.
     */
    private boolean           isTablet;

    /**
     * Makes the next onActivityResult skip the Tencent forwarding, so uiListener gets no callback
     * for that result.
     */
    public void disableResultHandling() {
        isWaitingResult = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            if (isWaitingResult) {
                Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
            }
        }
        // Restores the flag after a skipped result so later results are forwarded again; this
        // reset runs even when tencent is null.
        if (!isWaitingResult) {
            isWaitingResult = true;
        }
    }

    @Override
    public void doShare() {
        // Starts a QQ login; its outcome arrives in accountListener.onFinish3, which is what
        // actually triggers the share.
        K12PlatformLogin login = new K12PlatformLogin();
        login.setCallback(accountListener);
        login.setAccountChangeCallback(accountChangeCallback);
        ThirdPartyLoginManager manager = new ThirdPartyLoginManager(login);
        manager.login(context, "qq");
    }

    @Override
    public boolean canShare() {
        // Side effect: refreshes isTablet on every call.
        isTablet = DeviceInfor.isTabletDevice();
        boolean isLogin = false;
        // Only ThirdAuthHelper's QQ authorization check decides the result; nothing else about the
        // login is checked.
        boolean authEnabled = ThirdAuthHelper.isAuthValid(context, "qq");
        if (authEnabled) {
            isLogin = true;
        }
        return isLogin;
    }

    @Override
    public void cancelShare() {
        // Builds and sends the share. Book, note and image requests delegate and return, while
        // link requests and any other request type fall through to the generic bundle below with
        // whatever link and image were found (empty for other types).
        String linkURL = "";
        String imageURL = "";
        if (request instanceof MessageReqBook) {
            MessageReqBook bRequest = (MessageReqBook) request;
            linkURL = bRequest.mLinkURL;
            imageURL = bRequest.mImageURL;
            shareBook(bRequest);
            return;
        } else if (request instanceof MessageReqLink) {
            MessageReqLink lRequest = (MessageReqLink) request;
            linkURL = lRequest.mLinkURL;
            imageURL = lRequest.mImageURL;
        } else if (request instanceof MessageReqNote) {
            MessageReqNote mRequest = (MessageReqNote) request;
            linkURL = mRequest.mBookUrl;
            imageURL = mRequest.mImageURL;
            shareNote(mRequest);
            return;
        } else if (request instanceof MessageReqImage) {
            MessageReqImage piRequest = (MessageReqImage) request;
            imageURL = piRequest.mImageURL;
            shareImage(piRequest);
            return;
        }
        Bundle params = new Bundle();
        params.putString("appName", context.getString(R.string.app_name));
        // Summary falls back to mContent when mSummary is empty; the delegated share methods do
        // the same.
        params.putString("summary",
                StringUtil.isEmpty(request.mSummary) ? request.mContent : request.mSummary);
        params.putString("title", request.mTitle);
        // QQ Zone substitutes the default share URL for a missing link; the QQ branch does the
        // same at the targetUrl line.
        if (request.mEnum == ShareEnum.QQ_ZONE
                && StringUtil.isNullOrEmpty(linkURL)) {
            linkURL = ShareUtil.getDefaultShareURL();
        }
        if (request.mEnum == ShareEnum.QQ_ZONE) {
            // QQ Zone takes a list of image URLs; with no image the list is sent empty rather than
            // left out.
            ArrayList<String> imageUrls = new ArrayList<>();
            if (!StringUtil.isEmpty(imageURL)) {
                imageUrls.add(imageURL);
            }
            params.putStringArrayList("imageUrl", imageUrls);
            params.putString("targetUrl", linkURL);
            params.putInt("req_type", 1);
            tencent.shareToQzone((Activity) context, params, uiListener);
        } else {
            if (!StringUtil.isEmpty(imageURL)) {
                if (imageURL.toLowerCase().startsWith("http://")) {
                    params.putString("imageUrl", imageURL);
                } else {
                    if (FILE.isExist(imageURL)) {
                        params.putString("imageUrl", imageURL);
                    }
                }
            }
            params.putString("targetUrl",
                    StringUtil.isEmpty(linkURL) ? ShareUtil.getDefaultShareURL() : linkURL);
            params.putInt("req_type", 1);
            params.putInt("cflag", 2);
            tencent.shareToQQ((Activity) context, params, uiListener);
        }
    }

    private void shareBook(MessageReqBook mRequest) {
        // On tablets a local book's cover is replaced: the default store cover when it has no book
        // id, otherwise the download URL plus the id, e.g. URL_COVER_DOWNLOAD + "123".
        if (isTablet && mRequest.isLocal()) {
            if (!mRequest.hasBookId()) {
                mRequest.mImageURL = ShareUtil.getDefualtCoverStore();
            } else if (mRequest.hasBookId()) {
                mRequest.mImageURL = URL.URL_COVER_DOWNLOAD + mRequest.mBookId;
            }
        }
        Bundle params = new Bundle();
        params.putString("appName", context.getString(R.string.app_name));
        params.putString("summary",
                StringUtil.isEmpty(request.mSummary) ? request.mContent : request.mSummary);
        params.putString("title", request.mTitle);
        // A unique suffix from hashCode() is appended: "a.html" becomes "a.html?uique=<hash>", and
        // any other link gets "&uique=<hash>" added to its end.
        String linkURL = StringUtil.isEmpty(mRequest.mLinkURL) ? ShareUtil.getDefaultShareURL() : mRequest.mLinkURL;
        if (linkURL.endsWith(".html")) {
            linkURL += ("?uique=" + hashCode()); // unique url
        } else {
            linkURL += ("&uique=" + hashCode()); // unique url
        }
        if (request.mEnum == ShareEnum.QQ_ZONE) {
            // Books without an image get the default cover path before the image list is built.
            if (!mRequest.hasImage()) {
                mRequest.mImageURL = ShareUtil.getDefaultCoverPath();
            }
            // A local cover is fetched through VolleyLoader at size 0x0 and saved under the cache
            // dir with the MD5 of its URL as the file name. mImageURL is then replaced by that
            // path, and the bitmap is recycled after saving.
            if (mRequest.isLocal()) {
                String uniqueKey = PATH.getCacheDir() + MD5.getMD5(mRequest.mImageURL);
                Bitmap bitmap = VolleyLoader.getInstance().get(mRequest.mImageURL, 0, 0);
                BitmapUtil.saveBitmap(bitmap, uniqueKey);
                BitmapUtil.recycleBitmap(bitmap);
                mRequest.mImageURL = uniqueKey;
            }
            ArrayList<String> imageUrls = new ArrayList<>();
            // Net books send mImageURL; any other book sends mImageURLTmp, or no image at all if
            // that is empty.
            if (mRequest.isNet()) {
                imageUrls.add(mRequest.mImageURL);
            } else if (!StringUtil.isEmpty(mRequest.mImageURLTmp)) {
                imageUrls.add(mRequest.mImageURLTmp);
            }
            params.putStringArrayList("imageUrl", imageUrls);
            params.putString("targetUrl", linkURL);
            params.putInt("req_type", 1);
            tencent.shareToQzone((Activity) context, params, uiListener);
        } else {
            if (!mRequest.hasImage()) {
                mRequest.mImageURL = ShareUtil.getDefaultCoverPath();
            }

            // API 23 and above send mImageURLTmp; older versions send mImageURL, which may be the
            // default cover set just above.
            if (Build.VERSION.SDK_INT >= 23) {
                params.putString("imageUrl", mRequest.mImageURLTmp);
            } else {
                params.putString("imageUrl", mRequest.mImageURL);
            }
            params.putString("targetUrl", linkURL);
            
            params.putInt("req_type", 1);
            params.putInt("cflag", 2);
            tencent.shareToQQ((Activity) context, params, uiListener);
        }
    }

    private void shareNote(MessageReqNote mRequest) {
        // Local notes on tablets fail at once with the share_qq_wap_fail text and open no SDK
        // screen.
        if (isTablet && mRequest.isLocal()) {
            handleFailure(2, context.getString(R.string.share_qq_wap_fail));
            return;
        }
        Bundle params = new Bundle();
        params.putString("appName", context.getString(R.string.app_name));
        params.putString("summary", StringUtil.isEmpty(request.mSummary) ? request.mContent : request.mSummary);
        params.putString("title", request.mTitle);
        String linkURL = mRequest.mBookUrl;
        if (StringUtil.isNullOrEmpty(linkURL)) {
            linkURL = ShareUtil.getDefaultShareURL();
        }
        if (request.mEnum == ShareEnum.QQ_ZONE) {
            ArrayList<String> imageUrls = new ArrayList<>();
            if (!StringUtil.isEmpty(mRequest.mImageURL)) {
                imageUrls.add(mRequest.mImageURL);
            }
            // The QQ Zone note path uses req_type 3 with publishToQzone, puts linkURL under
            // imageLocalUrl, and adds an extMap bundle holding two fixed strings.
            params.putInt("req_type", 3);
            params.putStringArrayList("imageUrl", imageUrls);
            params.putString("imageLocalUrl", linkURL);
            Bundle bundle = new Bundle();
            bundle.putString("hulian_extra_scene", "分享场景");
            bundle.putString("hulian_call_back", "回调信息");
            params.putBundle("extMap", bundle);
            tencent.publishToQzone((Activity) context, params, uiListener);
        } else {
            // The QQ path sends the note's image as a local image with req_type 5.
            params.putString("imageLocalUrl", mRequest.mImageURL);
            params.putInt("req_type", 5);
            tencent.shareToQQ((Activity) context, params, uiListener);
        }

    }

    private void shareImage(MessageReqImage piRequest) {
        // Same tablet rule as notes: local images fail immediately with share_qq_wap_fail.
        if (isTablet && piRequest.isLocal()) {
            handleFailure(2, context.getString(R.string.share_qq_wap_fail));
            return;
        }
        Bundle params = new Bundle();
        params.putString("appName", context.getString(R.string.app_name));
        params.putString("summary", StringUtil.isEmpty(request.mSummary) ? request.mContent : request.mSummary);

        params.putString("title", request.mTitle);
        String linkURL = piRequest.mLinkUrl;
        if (StringUtil.isNullOrEmpty(linkURL)) {
            linkURL = ShareUtil.getDefaultShareURL();
        }
        if (request.mEnum == ShareEnum.QQ_ZONE) {
            ArrayList<String> imageUrls = new ArrayList<>();
            if (!StringUtil.isEmpty(piRequest.mImageURL)) {
                imageUrls.add(piRequest.mImageURL);
            }
            params.putInt("req_type", 3);
            params.putStringArrayList("imageUrl", imageUrls);
            params.putString("imageLocalUrl", linkURL);
            Bundle bundle = new Bundle();
            bundle.putString("hulian_extra_scene", "分享场景");
            bundle.putString("hulian_call_back", "回调信息");
            params.putBundle("extMap", bundle);
            tencent.publishToQzone((Activity) context, params, uiListener);
        } else {
            // A request that is neither local nor net reaches shareToQQ with only appName, summary
            // and title, with no image and no req_type.
            if (piRequest.isLocal()) {
                params.putString("imageLocalUrl", piRequest.mImageURL);
                params.putInt("req_type", 5);
            } else if (piRequest.isNet()) {
                params.putString("imageUrl", piRequest.mImageURL);
                params.putInt("req_type", 5);
            }
            tencent.shareToQQ((Activity) context, params, uiListener);
        }
    }

    /**
     * Receives the outcome of the login started in doShare.
     */
    private LoginResultListener accountListener = new LoginResultListener() {

        @Override
        public void onLoading() {

        }

        @Override
        public void onDismiss() {
            // Closing the login UI ends the share by recycling the Share singleton.
            Share.getInstance().recycle();
        }

        @Override
        public void onFinish3(boolean isSucess, int code, String msg) {
            boolean canShare = canShare();
            // Three outcomes: no authorization and a failed login give a toast plus failure with
            // the login message; a valid authorization shares; a successful login that still
            // leaves no authorization fails with the authorize_failure text.
            if (!canShare && !isSucess) {
                APP.showToast(R.string.authorize_failure);
                handleFailure(2, msg);
            } else {
                if (canShare()) {
                    // When the edit step is not hidden, notifyShareCancel is called instead of
                    // sending; with isHideEdit set, cancelShare sends at once.
                    if (!request.isHideEdit) {
                        notifyShareCancel();
                    } else {
                        cancelShare();
                    }
                } else {
                    handleFailure(2,
                            context.getString(R.string.authorize_failure));
                }
            }
        }
    };

    public IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {

        @Override
        public boolean onBeforeAccountChange(String oldName, String newName) {
            // Allows the change only when there was no previous account or the name is unchanged,
            // e.g. "" to "a" gives true, "a" to "a" gives true, and "a" to "b" gives false.
            boolean onBefore = StringUtil.isNullOrEmpty(oldName)
                    || !StringUtil.isNullOrEmpty(oldName) && oldName.equals(newName);
            return onBefore;
        }

        @Override
        public boolean onAfterAccountChange(String oldName, String newName) {
            // Accepts every completed account change.
            return true;
        }
    };

}
