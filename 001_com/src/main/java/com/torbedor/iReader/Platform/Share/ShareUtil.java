package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.Platform.SharePageView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;

/** Share values and helpers: message types, positions, defaults, and share requests. */
public final class ShareUtil {

    private ShareUtil() {
    }

    public static String getTypeBook() {
        return "book";
    }

    public static String getTypeNote() {
        return "note";
    }

    public static String getTypeImage() {
        return "image";
    }

    /** Position of shares started from the cloud notes. */
    public static String getPosCloudnote() {
        return "cloudnote";
    }

    /** The share target as reported in events. */
    public static String getShareType(ShareEnum shareEnum) {
        return shareEnum == null ? "" : shareEnum.name().toLowerCase();
    }

    /** The share target of a panel position (the order of {@link ShareEnum}). */
    public static String getShareType(int which) {
        ShareEnum[] values = ShareEnum.values();
        return which >= 0 && which < values.length ? getShareType(values[which]) : String.valueOf(which);
    }

    /** The page a share without its own link points to: the app's download page. */
    public static String getDefaultShareURL() {
        return URL.getShareAPkUrl();
    }

    /** The cover used when a shared book has none. */
    public static String getDefaultCoverPath() {
        return PATH.getCoverDir() + "share_default_cover.png";
    }

    public static String getDefualtCoverStore() {
        return getDefaultCoverPath();
    }

    /** Who speaks in a shared web page when it names no one: the app. */
    public static String defaultWebSpeaker() {
        return APP.getString(R.string.app_name);
    }

    /** Asks the server for the share command of a book; att is the query (type, bid, cid, pos). */
    public static void fetchShareBookInfo(String att, OnHttpEventListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(listener);
        channel.getUrlString(URL.appendURLParam(URL.URL_WEIXIN_SHARE + "&" + att));
    }

    /** The share of a page that describes a subscription: title, summary, link and picture. */
    public static MessageReq getSubscribeShareData(JSONObject data) {
        String title = data.optString("title");
        String summary = data.optString("summary", data.optString("desc"));
        MessageReqLink req = new MessageReqLink(title, summary, summary, data.optString("pos", "subscribe"),
                "link", data.optString("url"), data.optString("pic", data.optString("imageUrl")));
        req.isHideEdit = true;
        return req;
    }

    /** Opens the share panel for a picture of a book comment. */
    public static void shareBookCommentPic(String bookId, String bookName, String author, String comment, String pos,
                                           String picPath, int type) {
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        MessageReqImage req = new MessageReqImage(bookName, comment, comment, pos, getTypeImage(), picPath);
        req.setBookId(bookId);
        req.mSpeaker = author == null ? "" : author;
        req.isHideEdit = true;
        UIShare share = new UIShare(activity);
        share.setShareData(req);
        share.show();
    }

    /**
     * The share of a note card: the card's fields from the arguments (Title, BookName, BookId,
     * Digest, Idea, IdeaType, BookUrl) and the page drawn into a PNG in the cache folder, whose path
     * becomes the image. Without a drawable page the image stays empty.
     */
    public static MessageReqNote getReqFromBundle(SharePageView page, Bundle args) {
        Bundle a = args == null ? new Bundle() : args;
        MessageReqNote req = new MessageReqNote(a.getString("Title", ""), a.getString("Digest", ""),
                a.getString("Idea", ""), "card", getTypeNote(), a.getString("BookUrl", ""));
        req.mBookName = a.getString("BookName", "");
        req.setBookId(a.getString("BookId", ""));
        req.mBookUrl = a.getString("BookUrl", "");
        req.mNoteType = a.getInt("IdeaType", 0);
        req.isHideEdit = true;
        String path = drawToFile(page);
        if (path != null) {
            req.mImageURL = path;
        }
        return req;
    }

    private static String drawToFile(View page) {
        if (page == null) {
            return null;
        }
        try {
            int width = APP.getAppContext().getResources().getDisplayMetrics().widthPixels;
            page.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());
            if (page.getMeasuredWidth() <= 0 || page.getMeasuredHeight() <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(page.getMeasuredWidth(), page.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            page.draw(new Canvas(bitmap));
            String path = PATH.getCacheDir() + "share_card_" + System.currentTimeMillis() + ".png";
            OutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return path;
        } catch (Exception e) {
            return null;
        }
    }
}
