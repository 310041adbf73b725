package com.torbedor.iReader.app;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Web pages that must load again for the current user: when the account changes, a page's url is
 * registered with the new user's parameters, and the page takes that pending url the next time it
 * shows.
 */
public class AppSessionHelper {

    private static final ConcurrentHashMap<String, String> pending = new ConcurrentHashMap<>();

    /** The url with the current user's name in its usr parameter. */
    public static String appendUserInfo(String url) {
        // A null or empty url comes back unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String user = "";
        try {
            user = Account.getInstance().getUserName();
        } catch (Throwable ignore) {
        }
        // A missing user, or a lookup that throws, still passes "" for usr rather than skipping
        // the parameter.
        return URL.replaceUrlParam(url, "usr", user == null ? "" : user);
    }

    /** Registers the page's url again, with the current user's parameters. */
    public static void refreshUserInfo(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Keyed by the url exactly as given, so the page must look it up with the same string.
            pending.put(url, appendUserInfo(url));
        }
    }

    public static boolean hasPendingUrl(String url) {
        return url != null && pending.containsKey(url);
    }

    public static String getPendingUrl(String url) {
        return url == null ? null : pending.get(url);
    }

    public static void clearPendingUrl(String url) {
        if (url != null) {
            pending.remove(url);
        }
    }

    /** The home page's url for the current user: the pending one when registered. */
    public static String resolveHomeUrl(String url) {
        String p = getPendingUrl(url);
        // The pending url is returned but not removed; only clearPendingUrl or clearSession drops
        // it.
        return p != null ? p : appendUserInfo(url);
    }

    /** The url a page loads first, with the current user's parameters. */
    public static String prepareUrl(String url) {
        return appendUserInfo(url);
    }

    /** The user changed: every registered url is dropped. */
    public static void clearSession() {
        pending.clear();
    }
}
