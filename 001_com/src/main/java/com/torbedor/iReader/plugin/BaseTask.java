package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.tools.LOG;

import java.util.HashSet;
import java.util.Set;

/**
 * Handles the links and commands inside a book's pages for the reader: plain links, the book's
 * purchase link (iReaderEpub://book?bookid=), chapter ads (iReaderChapAdv://) and the gift command
 * (iReaderGiftSend://).
 */
public class BaseTask {

    private static final String TAG = "BaseTask";
    private static final String SCHEME_BOOK = "iReaderEpub://book";
    private static final String SCHEME_CHAP_ADV = "iReaderChapAdv://";
    private static final String SCHEME_GIFT = "iReaderGiftSend://";

    private BaseBook mBook;
    /** Ids of the chapter tail-page ads the engine put into this book's pages. */
    private final Set<String> mTailPageAds = new HashSet<>();

    public void bindBook(BaseBook book) {
        if (mBook != book) {
            mTailPageAds.clear();
        }
        mBook = book;
    }

    /** The engine put the tail-page ad adId into the book's pages. */
    public void insertTailPageAd(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            mTailPageAds.add(adId);
        }
    }

    /** Whether the engine put the tail-page ad adId into the bound book's pages. */
    public boolean isTailPageAdInserted(String adId) {
        return mTailPageAds.contains(adId);
    }

    /** A link tapped in a bubble of the page (a note or tagging view). */
    public void execute(Activity activity, BaseBook book, String url) {
        handleUrl(activity, book, url);
    }

    /**
     * A link of the page. The book's own purchase link opens the book's page, anything else opens
     * as a page of the app or, when it is none, in the system.
     */
    public boolean handleUrl(Activity activity, BaseBook book, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith(SCHEME_BOOK)) {
            return openBook(activity, book, url);
        }
        if (url.startsWith(SCHEME_CHAP_ADV)) {
            return openChapterAd(activity, url);
        }
        LOG.D(TAG, "handleUrl " + url);
        return EntranceHelper.openUrl(activity, url, false);
    }

    /**
     * iReaderEpub://book?bookid=N: the whole book is to be bought or fetched, on the book's online
     * page. Without an id in the link the bound book's id is used.
     */
    public boolean openBook(Activity activity, BaseBook book, String url) {
        String bookId = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                bookId = Uri.parse(url).getQueryParameter("bookid");
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        if (TextUtils.isEmpty(bookId)) {
            BaseBook target = book != null ? book : mBook;
            if (target != null && target.getBookItem() != null && target.getBookItem().mBookID > 0) {
                bookId = String.valueOf(target.getBookItem().mBookID);
            }
        }
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        return EntranceHelper.openUrl(activity, URL.URL_BOOK_ONLINE_DETAIL + bookId, false);
    }

    /** iReaderChapAdv://&lt;link&gt;: the chapter ad's link, opened like any other link. */
    public boolean openChapterAd(Activity activity, String command) {
        if (TextUtils.isEmpty(command) || !command.startsWith(SCHEME_CHAP_ADV)) {
            return false;
        }
        String url = command.substring(SCHEME_CHAP_ADV.length());
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return EntranceHelper.openUrl(activity, url, false);
    }

    /**
     * iReaderGiftSend://1 or iReaderGiftSend://2: opens the chapter's gift page for the book, at
     * the chapter (1-based) the reader shows; the kind (1 or 2) goes along as "type".
     */
    public boolean sendGift(Activity activity, String command, int bookId, String bookName, int chapIndex) {
        if (TextUtils.isEmpty(command) || !command.startsWith(SCHEME_GIFT) || bookId <= 0) {
            return false;
        }
        String type = command.substring(SCHEME_GIFT.length(), Math.min(command.length(), SCHEME_GIFT.length() + 1));
        StringBuilder url = new StringBuilder(URL.URL_CHAP_GIFT);
        url.append("&bookId=").append(bookId);
        url.append("&chapterId=").append(chapIndex + 1);
        url.append("&type=").append(type);
        if (!TextUtils.isEmpty(bookName)) {
            url.append("&bookName=").append(Uri.encode(bookName));
        }
        return EntranceHelper.openUrl(activity, URL.appendURLParam(url.toString()), false);
    }
}
