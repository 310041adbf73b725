package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

/**
 * Opens pages by url: in-app pages and web pages through PageRouter, other schemes (market,
 * tel, ...) through the system. The names the callers use differ in which flags they pass.
 */
public class EntranceHelper {

    /** Bundle key of the text of the web page's title-bar button. */
    public static final String KEY_RIGHT_STR = "rightStr";

    private static Activity activityOf(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return APP.getCurrActivity();
    }

    private static boolean isWebOrPage(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://")
                || (!lower.contains("://") && Uri.parse(url).getScheme() == null)
                || lower.startsWith("page://") || lower.startsWith("plugin://")
                || PageRouter.parseUrlRoute(url, new Bundle()) != null;
    }

    /**
     * Opens the url. A url that is no page is handed to the system (e.g. market://); with
     * newActivity the page gets a screen of its own.
     */
    public static boolean openUrl(Context context, String url, boolean newActivity, boolean forResult) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Activity activity = activityOf(context);
        try {
            if (!isWebOrPage(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (activity != null) {
                    activity.startActivity(intent);
                } else {
                    APP.startActivity(intent);
                }
                return true;
            }
            Bundle bundle = new Bundle();
            return PageRouter.startPageInternal(true, activity, url, bundle, forResult ? 0 : -1, newActivity);
        } catch (Throwable e) {
            LOG.e(e);
            return false;
        }
    }

    public static boolean openUrl(Context context, String url, boolean newActivity) {
        return openUrl(context, url, newActivity, false);
    }

    public static boolean openUrl(String url) {
        return openUrl(APP.getCurrActivity(), url, false, false);
    }

    /** Opens the web page with a title-bar button of the text. */
    public static boolean openUrl(String url, String rightStr) {
        return openWebUrl(url, rightStr);
    }

    public static boolean openWebUrl(String url, String rightStr) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(rightStr)) {
            bundle.putString(KEY_RIGHT_STR, rightStr);
        }
        return PageRouter.startPage(APP.getCurrActivity(), url, bundle);
    }

    public static boolean openUrlWithExtra(Activity activity, String url, String rightStr) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(rightStr)) {
            bundle.putString(KEY_RIGHT_STR, rightStr);
        }
        return PageRouter.startPage(activity, url, bundle);
    }

    public static boolean openLink(Activity activity, String url) {
        return openUrl(activity, url, false, false);
    }

    public static boolean openLinkWithFlag(Activity activity, String url, boolean newActivity) {
        return openUrl(activity, url, newActivity, false);
    }

    public static boolean openHttpPage(Activity activity, String url) {
        return openUrl(activity, url, false, false);
    }

    public static boolean openUrlInActivity(Activity activity, String url) {
        return openUrl(activity, url, true, false);
    }

    public static boolean startUrl(Activity activity, String url, boolean newActivity) {
        return openUrl(activity, url, newActivity, false);
    }

    public static boolean startUrl(Activity activity, String url, boolean newActivity, boolean forResult) {
        return openUrl(activity, url, newActivity, forResult);
    }

    public static boolean startURL(Activity activity, String url, boolean newActivity, boolean forResult) {
        return openUrl(activity, url, newActivity, forResult);
    }

    /** Opens an online page; with fromPush the home screen is opened first when it is not alive. */
    public static boolean openOnlinePage(Activity activity, String url, boolean fromPush) {
        if (fromPush && !ActivityBookShelf.isBookShelfAlive && activity != null) {
            activity.startActivity(new Intent(activity, ActivityBookShelf.class));
        }
        return openUrl(activity, url, false, false);
    }

    /**
     * Opens a web page; with needStartBookShelf the home screen is opened under it when it is not
     * alive. The navigation index selects the tab of a page that has tabs.
     */
    public static boolean openWebPage(Activity activity, String url, boolean needStartBookShelf, boolean newActivity,
                                      int navIndex) {
        if (needStartBookShelf && !ActivityBookShelf.isBookShelfAlive && activity != null) {
            activity.startActivity(new Intent(activity, ActivityBookShelf.class));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("navIndex", navIndex);
        return PageRouter.startPageInternal(true, activity, url, bundle, -1, newActivity);
    }

    /**
     * Opens a web page from a deep link. closeBack closes the page on back instead of going back
     * in its history; backFrom returns to the app that sent the link; from names that app.
     */
    public static boolean openWebPage(String url, boolean closeBack, boolean backFrom, String from,
                                      boolean newActivity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("closeBack", closeBack);
        bundle.putBoolean("backFrom", backFrom);
        bundle.putString("from", from);
        return PageRouter.startPageInternal(true, APP.getCurrActivity(), url, bundle, -1, newActivity);
    }

    /** Opens the cloud shelf. */
    public static boolean openCloud(Activity activity) {
        return PageRouter.startPage(activity, PageRouter.buildPageUrl("CloudFragment"), null);
    }

    /** Opens the book of the shelf record; nothing when there is no record. */
    public static void onBookItem(BookItem bookItem) {
        if (bookItem == null) {
            return;
        }
        BookOpener.openBook(bookItem);
    }
}
