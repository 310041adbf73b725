/*
 * Static helpers for the book list screens: opening detail and ISBN pages, building share JSON,
 * and small checks. Every opener builds a URL from a URL constant plus an id or ISBN. Each then
 * routes it through PageRouter when the current activity is an ActivityBase, or through
 * EntranceHelper.openUrl otherwise. The ISBN openers also pass the URL through URL.appendURLParam,
 * while the book id openers do not. The remaining helpers check the network state, format a date
 * string, join item titles, compare user ids and filter double clicks.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.booklist.BookListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens book detail pages from the book list screens, builds their share data, and holds small
 * checks shared by those screens.
 */
public class BookDetailOpener {


    public static final int CODE_31213 = 31213;
    public static final int CODE_31200 = 31200;
    public static final int CODE_31201 = 31201;
    public static final int CODE_31202 = 31202;
    public static final int CODE_31203 = 31203;
    public static final int CODE_31205 = 31205;
    public static final int CODE_31204 = 31204;
    public static final int CODE_31206 = 31206;
    public static final int CODE_31207 = 31207;
    public static final int CODE_31214 = 31214;
    public static final int CODE_31215 = 31215;
    public static final int CODE_31216 = 31216;
    public static final int CODE_31218 = 31218;
    public static final int CODE_31217 = 31217;
    public static final int CODE_31219 = 31219;
    public static final int CODE_31220 = 31220;


    /**
     * Opens the detail URL through the page router when the current activity is an ActivityBase,
     * otherwise through the generic URL entrance.
     */
    public static void openBookFromEdit(String bookId) {
        // Uses the DETAIL2 prefix and adds no previous_page parameter.
        String url = URL.URL_BOOK_ONLINE_DETAIL2 + bookId;
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
            com.torbedor.iReader.plugin.dync.PageRouter.startPage((ActivityBase) APP.getCurrActivity(), url, null);
        } else {
            com.torbedor.iReader.Entrance.EntranceHelper.openUrl(url, "");
        }
    }


    /**
     * Returns true, after showing a network error toast, only when getNetType reports -1. Any
     * other network type returns false without a toast.
     */
    public static boolean shouldBlock() {
        int netType = DeviceInfor.getNetType(APP.getAppContext());
        if (netType == -1) {
            APP.showToast(R.string.tip_net_error);
            return true;
        }
        return false;
    }

    public static JSONObject buildShareJson(String title, String desc, String shareUrl, String shareImgUrl) {
        // Fixes the attract type to "activity" and the position to "bookshop", leaving the rest to
        // createShareJson.
        JSONObject json = createShareJson(title, desc, shareUrl, shareImgUrl, "activity", "bookshop");
        return json;
    }

    /**
     * The attr object is put into attract before its "sub_type" key is set. This still works
     * because attract keeps the same object reference, so "sub_type": "booklist" appears in the
     * output. Since resultJson is created before any put, a JSONException returns a partly filled
     * object rather than null.
     */
    public static JSONObject createShareJson(String title, String desc, String shareUrl, String shareImgUrl, String attact_type, String attact_pos) {
        JSONObject resultJson =null;
        try {
            resultJson = new JSONObject();
            JSONObject attract = new JSONObject();
            JSONObject attr = new JSONObject();
            attract.put("type", attact_type);
            attract.put("pos", attact_pos);
            attract.put("attr", attr);
            attr.put("sub_type", "booklist");
            resultJson.put("title", title);
            resultJson.put("summary", desc);
            resultJson.put("url", shareUrl);
            resultJson.put("picUrl", shareImgUrl);
            resultJson.put("shareType", "none");
            resultJson.put("Speaker", "");
            resultJson.put("isEdit", false);
            resultJson.put("attract", attract);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * 获取每个item的title拼起来
     */
    public static String joinItemTitles(ArrayList<BookListItem> bookListItems) {
        // A null or empty list gives "" rather than a lone newline.
        if (bookListItems == null || bookListItems.size() <= 0) return "";
        StringBuilder desBuilder = new StringBuilder();
        for (BookListItem item : bookListItems) {
            // Every name is followed by a space, so names "A" and "B" give "\nA B ", with a
            // leading newline and a trailing space.
            desBuilder.append(item.name + " ");
        }
        String desStr = "\n" + desBuilder.toString();
        return desStr;
    }

    /**
     * 打开书籍详情
     *
     * @param bookId
     */
    public static void open(String bookId, String frompage) {
        // For bookId "123" and frompage "shelf", the URL is the DETAIL1 prefix followed by
        // "123&previous_page=shelf". frompage is appended as given, with no encoding.
        StringBuilder strUrl = new StringBuilder();
        strUrl.append(URL.URL_BOOK_ONLINE_DETAIL1);
        strUrl.append(bookId);
        if (!TextUtils.isEmpty(frompage)) {
            strUrl.append("&previous_page=");
            strUrl.append(frompage);
        }
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
            com.torbedor.iReader.plugin.dync.PageRouter.startPage((ActivityBase) APP.getCurrActivity(), strUrl.toString(), null);
        } else {
            com.torbedor.iReader.Entrance.EntranceHelper.openUrl(strUrl.toString(), "");
        }
    }

    /**
     * 把日期时间字符串转为 yyyy-MM-dd，解析失败时原样返回 (null gives null)
     *
     * @param strDate
     * @return
     */
    public static String formatTime(String strDate) {
        if (strDate == null) {
            return null;
        }
        // "hh" is the 12-hour field, and both formats use the default locale and time zone. New
        // instances are made on each call because SimpleDateFormat keeps mutable parse state. An
        // input without the time part fails to parse and is returned unchanged.
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy-MM-dd");


        Date date;
        String outString;
        try {
            date = sdfInput.parse(strDate);
            outString = sdfOutput.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return strDate; // 保持原样
        }
        return outString;
    }


    public static void openBookDetail(String bookId) {
        // Same routing as the other openers, but with the DETAIL0 prefix.
        String url = URL.URL_BOOK_ONLINE_DETAIL0 + bookId;
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
            com.torbedor.iReader.plugin.dync.PageRouter.startPage((ActivityBase) APP.getCurrActivity(), url, null);
        } else {
            com.torbedor.iReader.Entrance.EntranceHelper.openUrl(url, "");
        }
    }

    public static void openBookDetail1(String bookId) {
        // Builds the same URL as open(bookId, null), with the DETAIL1 prefix and no previous_page.
        String url = URL.URL_BOOK_ONLINE_DETAIL1 + bookId;
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
            com.torbedor.iReader.plugin.dync.PageRouter.startPage((ActivityBase) APP.getCurrActivity(), url, null);
        } else {
            com.torbedor.iReader.Entrance.EntranceHelper.openUrl(url, "");
        }
    }

    public static void openIsbnBook(String isbn) {
        // The ISBN URLs go through URL.appendURLParam before routing, unlike the book id URLs.
        String url = URL.appendURLParam(URL.URL_BOOKLIST_ISBN_BOOK0 + isbn);
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
            com.torbedor.iReader.plugin.dync.PageRouter.startPage((ActivityBase) APP.getCurrActivity(), url, null);
        } else {
            com.torbedor.iReader.Entrance.EntranceHelper.openUrl(url, "");
        }
    }

    public static void openIsbnBookDetail(String isbn) {
        // Same as openIsbnBook, but with the BOOK1 prefix.
        String url = URL.appendURLParam(URL.URL_BOOKLIST_ISBN_BOOK1 + isbn);
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
            com.torbedor.iReader.plugin.dync.PageRouter.startPage((ActivityBase) APP.getCurrActivity(), url, null);
        } else {
            com.torbedor.iReader.Entrance.EntranceHelper.openUrl(url, "");
        }
    }

    public static void openIsbnBookFromEdit(String isbn) {
        // Same as openIsbnBook, but with the BOOK2 prefix.
        String url = URL.appendURLParam(URL.URL_BOOKLIST_ISBN_BOOK2 + isbn);
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
            com.torbedor.iReader.plugin.dync.PageRouter.startPage((ActivityBase) APP.getCurrActivity(), url, null);
        } else {
            com.torbedor.iReader.Entrance.EntranceHelper.openUrl(url, "");
        }
    }

    public static boolean isSameUser(String userId, String target) {


        // An empty or null userId never matches, even when target is also empty. A null target
        // with a non-empty userId gives false through equals.
        if (TextUtils.isEmpty(userId)) return false;
        return userId.equals(target);

    }

    /** True when called again within 800 ms of the last accepted click. */
    public static boolean isFastDoubleClick() {
        return com.torbedor.iReader.tools.Util.doubleClickFilter(800);
    }

}
