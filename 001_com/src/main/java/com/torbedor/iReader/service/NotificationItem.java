package com.torbedor.iReader.service;

/**
 * A notice fetched from the server to show as a notification: title, text, the action (5 a book
 * update, 6 a page, 7 a download, ...) with its url, the action's extra data (JSON) and the
 * notification id it is shown under.
 */
public class NotificationItem {
    public String mTitle;
    public String mMsg;
    public int mAction;
    public String mActionURL;
    public String mOther;
    public int mID;

    /**
     * mOther and mID are not set here, so they stay null and 0 until assigned.
     */
    public NotificationItem(String title, String msg, int action, String actionUrl) {
        mTitle = title;
        mMsg = msg;
        mAction = action;
        mActionURL = actionUrl;
    }
}
