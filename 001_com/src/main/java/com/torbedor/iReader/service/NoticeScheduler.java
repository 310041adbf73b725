/*
 * Fetches notices from a server over HTTP, sorts the JSON reply into notification items by numeric
 * category in NotificationStore, and later posts those items as Android status-bar notifications.
 * executeNotices drives the whole flow. When the store has pending notices and an hour has passed
 * since the last post, it shows one category-3 item, the category-2 book-update notice and one
 * category-1 item, and then always calls scheduleFetch. scheduleFetch queues a NoticeFetchThread
 * only when a fetch is due, the queue is empty and nothing is pending, and startNextFetch starts
 * it. The thread saves the fetch date and a new random threshold to SPHelperTemp before parsing,
 * and isFetchDue reads both to gate the next fetch. setNotificationManager must be called before
 * any notice can be posted.
 */
package com.torbedor.iReader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.thirdplatform.push.PushChannels;
import com.torbedor.iReader.thirdplatform.push.PushProtocolUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeScheduler {

    /**
     * showNotification uses this without a null check, so until setNotificationManager runs, each
     * post throws inside its try and is dropped.
     */
    private NotificationManager notificationManager;
    private Context context;
    /**
     * Wall-clock milliseconds of the last time shouldCheckNow allowed posting. The value -1 makes
     * the first check pass the one-hour gap.
     */
    private long lastCheckTime;
    /**
     * scheduleFetch adds to this queue, startNextFetch polls from it and handleResponse clears it.
     * Because a thread is polled before it starts, the queue is already empty while that fetch
     * runs.
     */
    private LinkedList<NoticeFetchThread> fetchThreads = null;
    /**
     * SPHelperTemp key for the Util.getCurrDate value saved on each non-empty reply. It is set
     * back to 0 when the reply status is not ok.
     */
    private static final String KEY_REQ_DATE = "HTTP_REQ_DATE";
    /**
     * SPHelperTemp key for the time of day, in milliseconds after midnight, that must pass before
     * isFetchDue allows a fetch on a new day.
     */
    private static final String KEY_REQ_DATE_RAND = "HTTP_REQ_DATE_RAND";

    public NoticeScheduler(Context context) {
        this.context = context;
        fetchThreads = new LinkedList<NoticeFetchThread>();
        resetLastCheck();
    }

    private void scheduleFetch() {
        // A new fetch is queued only when isFetchDue agrees, no thread is waiting and the store
        // reports nothing pending.
        if (isFetchDue() && this.fetchThreads.isEmpty() && !NotificationStore.getInstance().hasPendingNotices()) {
            NoticeFetchThread th = new NoticeFetchThread();
            this.fetchThreads.addFirst(th);
        }
        if (!this.fetchThreads.isEmpty()) {
            startNextFetch();
        }
    }

    /**
     * A Thread can be started only once, so scheduleFetch creates a new instance for each fetch.
     */
    class NoticeFetchThread extends Thread {

        public void startFetch() {
            this.start();
        }

        @Override
        public void run() {
            String url = URL.URL_SERVICE_NOTICE;
            String pkg = context == null ? "" : context.getPackageName();
            // When context is null, pkg is "", so the parameter is sent with an empty value.
            url = pkg == null ? url + "&package=" : url + "&package=" + pkg;

            HttpChannel mHttpChannel = new HttpChannel();
            mHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {

                @Override
                public void onHttpEvent(AbsHttpChannel httpChannel, int eventCode, Object param) {
                    // 5: 数据返回成功
                    if (eventCode == 5) {
                        String buffer = (String) param;
                        handleResponse(buffer);
                    }
                }

            });
            url = URL.appendURLParam(url);
            // The request runs synchronously on this worker thread. Only event code 5 reaches
            // handleResponse, and every other event leaves the queue and the saved dates
            // untouched.
            mHttpChannel.getUrlStringSync(url);
        }

        private void handleResponse(String buffer) {

            // The queue is cleared for any reply that reaches here, including an empty one.
            fetchThreads.clear();
            // A null or empty reply changes neither the store nor the saved dates, so isFetchDue
            // may allow another fetch.
            if (buffer != null && !buffer.equals("")) {

                // The date and threshold are saved before parsing, so a reply that then fails to
                // parse still counts as today's fetch.
                NotificationStore.getInstance().clear();
                SPHelperTemp.getInstance().setInt(KEY_REQ_DATE_RAND, randomFetchTime());//存储
                SPHelperTemp.getInstance().setInt(KEY_REQ_DATE, Util.getCurrDate());

                try {
                    JSONObject o = new JSONObject(buffer);

                    String status = o.getString("status");
                    // A missing "status" throws and is caught below, which keeps the date just
                    // saved. Any status other than ok, compared case-insensitively, resets the
                    // date to 0.
                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject data = o.getJSONObject("data");

                        // This is reset first so that a reply without NextLoginTime turns off the
                        // interval check in isFetchDue.
                        NotificationStore.getInstance().setPollInterval(0);// 轮询周期

                        if (data.has("NextLoginTime")) {
                            // isFetchDue adds this value to the saved date to decide whether the
                            // interval has passed.
                            int settings = data.getInt("NextLoginTime");
                            NotificationStore.getInstance().setPollInterval(settings);
                        }

                        if (data.has("SysAdvice")) {

                            // getJSONArray throws when the value is not an array, and the outer
                            // catch then skips every later section. Errors inside a parser are
                            // caught there and do not stop the later sections.
                            JSONArray arr = data.getJSONArray("SysAdvice");
                            parseSysAdvice(arr);
                        }

                        if (data.has("Person")) {
                            JSONArray arr = data.getJSONArray("Person");
                            parsePersonItems(arr);
                        }

                        if (data.has("Operating")) {
                            JSONArray arr = data.getJSONArray("Operating");
                            parseOperatingItems(arr);
                        }

                        if (data.has("AppDown")) {
                            // optJSONArray returns null for a non-array value, and parseAppItems
                            // treats null as zero entries.
                            JSONArray arr = data.optJSONArray("AppDown");
                            parseAppItems(arr, "AppDown");
                        }

                        if (data.has("AppPage")) {
                            JSONArray arr = data.optJSONArray("AppPage");
                            parseAppItems(arr, "AppPage");
                        }
                    } else {
                        SPHelperTemp.getInstance().setInt(KEY_REQ_DATE, 0);
                    }
                } catch (Exception e) {
                    // Handle exception silently.
                }
            }
        }

        // 解析软件数据
        private void parseAppItems(JSONArray arr, String action) {
            // Both app kinds go into category 1 next to SysAdvice items, one addItem call per
            // entry. Their extra fields are packed as JSON into mOther, which showNotification
            // unpacks by the same key names.
            NotificationItem item;
            String title;
            String msg;
            String id;// 原始Id
            String fileName;
            String actionUrl;
            String packageName;
            String showName;
            String iconURL;
            String apkSize;

            int len = (arr == null) ? 0 : arr.length();

            JSONObject other;
            try {
                // msg, fileName, actionUrl and packageName are read with getString, so an entry
                // missing one throws. The catch then ends the loop, and entries added before it
                // stay in the store.
                if (action.equalsIgnoreCase("AppDown")) {
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = (JSONObject) arr.get(i);
                        msg = obj.getString("msg");
                        fileName = obj.getString("fileName");
                        actionUrl = obj.getString("actionUrl");
                        packageName = obj.getString("packageName");
                        showName = obj.optString("showName", "");
                        id = obj.optString("id", "");
                        apkSize = obj.optString("apkSize", "");
                        iconURL = obj.optString("iconURL", "");

                        if (obj.has("title"))
                            title = obj.getString("title");
                        else
                            title = "";
                        // These key names must match the ones read in case 7 of showNotification.
                        other = new JSONObject();
                        other.put("PackageName", packageName);
                        other.put("FileName", fileName);
                        other.put("ShowName", showName);
                        other.put("IconURL", iconURL);
                        other.put("ApkSize", apkSize);
                        other.put("Url", actionUrl);
                        other.put("AppId", id);
                        item = new NotificationItem(title, msg, 7, "local://SoftDown");
                        item.mOther = other.toString();
                        NotificationStore.getInstance().addItem(1, item);
                    }
                } else if (action.equalsIgnoreCase("AppPage")) {
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = (JSONObject) arr.get(i);
                        msg = obj.getString("msg");
                        actionUrl = obj.getString("actionUrl");
                        if (obj.has("title"))
                            title = obj.getString("title");
                        else
                            title = "";

                        other = new JSONObject();
                        // Case 6 of showNotification reads this "Url" key back into the "URL"
                        // extra.
                        other.put("Url", actionUrl);
                        item = new NotificationItem(title, msg, 6,
                                "local://SoftPage");
                        item.mOther = other.toString();
                        NotificationStore.getInstance().addItem(1, item);
                    }

                }
            } catch (Exception e) {
                // Handle exception silently.
            }

        }

        /**
         * Items are collected first and added to category 3 in one call. If any entry lacks msg,
         * action, actionUrl, id or readFlg, the exception discards the whole section.
         */
        private void parseOperatingItems(JSONArray arr) {
            try {
                LinkedList<NotificationItem> items = new LinkedList<NotificationItem>();

                String title;
                String msg;
                int action;
                String id;
                String readFlg;
                String actionUrl;

                int len = (arr == null) ? 0 : arr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    msg = obj.getString("msg");
                    action = obj.getInt("action");
                    actionUrl = obj.getString("actionUrl");
                    id = obj.getString("id");
                    readFlg = obj.getString("readFlg");

                    if (obj.has("title"))
                        title = obj.getString("title");
                    else
                        title = "";

                    NotificationItem item;
                    // With no title, the message becomes the title and the text is empty. For
                    // example, {msg:"Sale", title:""} is shown with title "Sale".
                    if (title == null || title.equals("")) {
                        item = new NotificationItem(msg, "", action, actionUrl);
                    } else {
                        item = new NotificationItem(title, msg, action, actionUrl);
                    }
                    items.addLast(item);
                }
                if (items.size() > 0) {
                    NotificationStore.getInstance().addItems(3, items);
                }
            } catch (Exception e) {
                // Handle exception silently.
            }

        }

        /**
         * All entries go to category 2 with the book name as title, and all of them are added or
         * none. Every listed field, including bookId, must be present, or getString throws and the
         * section is dropped.
         */
        private void parsePersonItems(JSONArray personItemsArray) {
            try {

                LinkedList<NotificationItem> items = new LinkedList<NotificationItem>();

                String bookName;
                String msg;
                int action;
                String id;
                String readFlg;
                String bookId;
                String actionUrl;

                int len = (personItemsArray == null) ? 0 : personItemsArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = (JSONObject) personItemsArray.get(i);
                    msg = obj.getString("msg");
                    action = obj.getInt("action");
                    actionUrl = obj.getString("actionUrl");
                    id = obj.getString("id");
                    readFlg = obj.getString("readFlg");
                    bookId = obj.getString("bookId");
                    bookName = obj.getString("bookName");

                    NotificationItem item = new NotificationItem(bookName, msg, action, actionUrl);
                    items.addLast(item);
                }
                if (items.size() > 0) {
                    NotificationStore.getInstance().addItems(2, items);
                }
            } catch (Exception e) {
                // Handle exception silently.
            }
        }

        /**
         * Entries go to category 1 with the same title fallback as operating items. A bad entry
         * drops the whole batch.
         */
        private void parseSysAdvice(JSONArray arr) {
            try {
                int action;
                String title;
                String msg;
                String id;
                String readFlg;
                String actionUrl;
                int len = (arr == null) ? 0 : arr.length();

                LinkedList<NotificationItem> items = new LinkedList<NotificationItem>();

                for (int i = 0; i < len; i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    msg = obj.getString("msg");

                    if (obj.has("title"))
                        title = obj.getString("title");
                    else
                        title = "";

                    action = obj.getInt("action");
                    actionUrl = obj.getString("actionUrl");
                    id = obj.getString("id");
                    readFlg = obj.getString("readFlg");
                    NotificationItem item;
                    if (title == null || title.equals(""))
                        item = new NotificationItem(msg, "", action, actionUrl);
                    else
                        item = new NotificationItem(title, msg, action, actionUrl);

                    items.addLast(item);
                }
                if (items.size() > 0) {
                    NotificationStore.getInstance().addItems(1, items);
                }
            } catch (Exception e) {
                // Handle exception silently.
            }
        }
    }

    private int toMillis(int hour, int minute) {
        // The result fits in an int for any time of day. For example, 23:59 gives 86,340,000, and
        // 2:30 gives 7,200,000 + 1,800,000 = 9,000,000.
        return hour * 60 * 60 * 1000 + minute * 60 * 1000;
    }

    /**
     * Picks a random minute between 01:01:00 and 06:59:59 and returns it as milliseconds after
     * midnight, with seconds dropped. Parsing "HH:mm:ss" gives times on the epoch day in the
     * default time zone, and getHours reads them back in that same zone.
     */
    private int randomFetchTime() {
        int minHour = 0;
        int minMin = 0;
        try {
            String dateFormatString = "HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(dateFormatString);
            // 01:01:00
            Date startTime = format.parse("01:01:00");
            Date endTime = format.parse("06:59:59");

            // Throwing here sends control to the catch, so the fallback below supplies the time.
            if (startTime.getTime() >= endTime.getTime())
                throw new Exception();

            long rand = randomBetween(startTime.getTime(), endTime.getTime());
            Date d = new Date(rand);
            minHour = d.getHours();
            minMin = d.getMinutes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This fallback runs when parsing failed or the hour came out as 0. It picks hour 1 to 6
        // and minute 1 to 58; for example, nextInt(6)=2 and nextInt(58)=9 give 3:10.
        if (minHour == 0) {
            Random rand = new Random();
            minHour = rand.nextInt(6) + 1;
            minMin = rand.nextInt(58) + 1;
        }
        return toMillis(minHour, minMin);
    }

    // 返回 start 与 end 之间(不含两端)的随机时间
    private static long randomBetween(long start, long end) {
        // Math.random() is in [0,1), so rand falls in [start, end) and only start can actually be
        // hit. When it is, the draw repeats through recursion.
        long rand = (long) (Math.random() * (end - start)) + start;
        if (rand != start && rand != end) {
            return rand;
        }
        return randomBetween(start, end);
    }

    private void resetLastCheck() {
        lastCheckTime = -1;
    }

    /**
     * Allows posting at most once per hour. lastCheckTime is updated only when this returns true.
     */
    private boolean shouldCheckNow() {
        boolean rc = false;
        Date at = new Date();
        int hr = at.getHours();
        if (hr >= 0 && hr <= 24)
            rc = true;

        if (rc) {
            // For example, with a last check at 10:00, a call at 10:30 is 30 minutes in and
            // returns false. A call at 11:05 returns true and moves lastCheckTime to 11:05.
            if (System.currentTimeMillis() - lastCheckTime < 1 * 60 * 60 * 1000) {

                rc = false;
            } else {
                lastCheckTime = System.currentTimeMillis();
            }
        }

        return rc;
    }

    private boolean isFetchDue() {
        boolean rc = false;

        int lastCheckDate = SPHelperTemp.getInstance().getInt(KEY_REQ_DATE, 0);
        // A fetch is not due when the stored date plus the poll interval is still after today.
        // This relies on Util.getCurrDate values that can be added like this.
        if (NotificationStore.getInstance().getPollInterval() != 0) {
            if (NotificationStore.getInstance().getPollInterval() + lastCheckDate > Util.getCurrDate()) {
                rc = false;
                return rc;
            }
        }

        Date now = new Date();
        int hr = now.getHours();
        int mn = now.getMinutes();

        // A fetch already saved for today blocks another one.
        if (Util.isToday(lastCheckDate)) {
            rc = false;
        } else {
            int ms = toMillis(hr, mn);
            // 加了随机
            int randomTime = SPHelperTemp.getInstance().getInt(KEY_REQ_DATE_RAND, 0);
            // A value below 10 is treated as no threshold. The current time of day is stored and
            // this call returns false, so a later call has to pass that time.
            if (randomTime < 10) {
                SPHelperTemp.getInstance().setInt(KEY_REQ_DATE_RAND, ms);

                rc = false;
            } else {
                // For example, a threshold of 3:20 is 12,000,000 ms. At 3:21, ms is 10,800,000 +
                // 1,260,000 = 12,060,000, which is greater, so a fetch is due.
                if (ms > randomTime)
                    rc = true;
            }
        }

        return rc;
    }

    /**
     * This shares the instance lock with executeNotices. poll removes the thread before it starts,
     * so no thread is started twice.
     */
    public synchronized void startNextFetch() {
        if (!this.fetchThreads.isEmpty()) {
            NoticeFetchThread th = this.fetchThreads.poll();
            if (th != null) {
                th.startFetch();
            }
        }
    }

    public synchronized void executeNotices() {
        try {
            // 获取数据完毕后执行通知
            if (NotificationStore.getInstance().hasPendingNotices()) {
                LOG.I("LOG", "-------onExcuteNotice-----");
                // Both items are fetched only when the hourly gate opens. mID 3, 2 and 1 serve as
                // notification ids, so each category replaces its own earlier notification.
                if (shouldCheckNow()) {
                    NotificationItem itemOP = NotificationStore.getInstance().getNextItem(3);
                    NotificationItem itemSA = NotificationStore.getInstance().getNextItem(1);
                    if (itemOP != null && !itemOP.equals("")) {
                        itemOP.mID = 3;
                        showNotification(itemOP);
                        NotificationStore.getInstance().markItemShown(3, itemOP);
                    }

                    showUpdateNotice();

                    if (itemSA != null && !itemSA.equals("")) {
                        itemSA.mID = 1;
                        showNotification(itemSA);
                        NotificationStore.getInstance().markItemShown(1, itemSA);
                    }
                }
            }
        } catch (Exception e) {
            // Handle exception silently.
            e.printStackTrace();
        }
        // This runs even after an exception or when nothing is pending, which makes executeNotices
        // the only path that starts fetches.
        scheduleFetch();
    }

    private void showUpdateNotice() {
        try {
            // Only category-2 items with action 5 are merged into one summary. For example, three
            // such items "A", "B" and "C" give a title formatted with 3 and the text "A B C ".
            LinkedList<NotificationItem> items = NotificationStore.getInstance().getItems(2);
            int length = (items == null) ? 0 : items.size();
            LinkedList<NotificationItem> updatedItems = new LinkedList<NotificationItem>();
            for (int i = 0; i < length; i++) {
                NotificationItem item = items.get(i);
                if (item.mAction == 5)
                    updatedItems.add(item);
            }

            if (updatedItems.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < updatedItems.size(); i++) {
                    buffer.append(updatedItems.get(i).mMsg + " ");
                }
                String title = String.format(APP.getString(R.string.hava_update_book),
                        updatedItems.size());
                NotificationItem itemUpdate = new NotificationItem(title, buffer.toString(),
                        5, "local://CheckUpdateOnline");
                itemUpdate.mID = 2;
                showNotification(itemUpdate);
                // Only the merged items are marked shown. The item in the else branch is not
                // marked, so it can be shown again on a later run.
                NotificationStore.getInstance().markItemsShown(2, updatedItems);
            } else {
                // 没有新消息， 但还需要展示上次的消息
                NotificationItem item = NotificationStore.getInstance().getNextItem(2);
                if (item != null) {
                    item.mID = 2;
                    showNotification(item);
                }
            }
        } catch (Exception e) {
            // Handle exception silently.
        }
    }

    public synchronized void setNotificationManager(NotificationManager manager) {
        notificationManager = manager;
    }

    /**
     * Returns without posting when push is disabled, when today's notices are used up, or when there is no item.
     */
    private void showNotification(NotificationItem noticeItem) {
        try {
            if (!PushProtocolUtil.isPushEnabled()) {
                return;
            }
            if (!PushProtocolUtil.canPushToday()) {
                return;
            }

            if (noticeItem == null) {
                return;
            }

            Intent intent = null;
            // Cases 3, 4 and 5 build the same intent, which opens WelcomeActivity with the item
            // URL as its data. Cases 6 and 7 also copy fields from mOther into extras.
            switch (noticeItem.mAction) {
                case 1: {
                    intent = new Intent(context, WelcomeActivity.class);
                    Bundle bundle = new Bundle();
                    // NaviIndex 0 is sent only for action 1.
                    bundle.putInt("NaviIndex", 0);
                    intent.putExtras(bundle);
                    intent.setData(Uri.parse(noticeItem.mActionURL));
                    break;
                }
                case 2: {
                    Uri uri = Uri.parse(noticeItem.mActionURL);
                    // Action 2 opens the URL in whatever app handles ACTION_VIEW, not in
                    // WelcomeActivity.
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    break;
                }
                // 操作
                case 3:
                case 4: {
                    Uri uri = Uri.parse(noticeItem.mActionURL);
                    intent = new Intent(context, WelcomeActivity.class);
                    intent.setData(uri);
                    break;
                }
                case 5: { // 图书更新提醒
                    Uri uri = Uri.parse(noticeItem.mActionURL);
                    intent = new Intent(context, WelcomeActivity.class);
                    intent.setData(uri);
                    break;
                }

                case 6: {
                    Uri uri = Uri.parse(noticeItem.mActionURL);
                    intent = new Intent(context, WelcomeActivity.class);
                    intent.setData(uri);
                    Bundle bundle = new Bundle();
                    try {
                        JSONObject o = new JSONObject(noticeItem.mOther);
                        // A missing "Url" skips every extra, and the intent keeps only its data
                        // URI.
                        String url = o.getString("Url");
                        bundle.putString("URL", url);
                        bundle.putInt("Action", 6);
                        intent.putExtras(bundle);
                    } catch (Exception e) {
                    }
                    break;
                }

                case 7: {
                    Uri uri = Uri.parse(noticeItem.mActionURL);
                    try {
                        intent = new Intent(context, WelcomeActivity.class);
                        Bundle bundle = new Bundle();
                        intent.setData(uri);
                        JSONObject o = new JSONObject(noticeItem.mOther);
                        // "Url" is required here, while the other keys default to "". If "Url" is
                        // missing, the intent is built with its data set but without extras.
                        String url = o.getString("Url");
                        String fileName = o.optString("FileName", "");
                        String packageName = o.optString("PackageName", "");
                        String showName = o.optString("ShowName", "");
                        String iconUrl = o.optString("IconURL", "");
                        String apkSize = o.optString("ApkSize", "");
                        String id = o.optString("AppId", "");
                        bundle.putString("URL", url);
                        bundle.putString("FileName", fileName);
                        bundle.putString("PackageName", packageName);
                        bundle.putString("ShowName", showName);
                        bundle.putString("IconURL", iconUrl);
                        bundle.putString("ApkSize", apkSize);
                        bundle.putString("Id", id);
                        bundle.putInt("Action", 7);
                        intent.putExtras(bundle);

                    } catch (Exception e) {
                        e.printStackTrace();
                        LOG.E("dalongTest", "AccountService.ACTION_APP_DOWN Exception");
                    }

                    break;
                }

            }

            // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions. The notice
            // id as request code gives each notice its own PendingIntent; showing the same notice
            // again replaces its extras with the current ones.
            int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendIntent = PendingIntent.getActivity(context, noticeItem.mID, intent, flag);
            int flags = 0;
            // Sound is added only inside the push time window, and the notification is posted
            // silently otherwise.
            if (PushProtocolUtil.isInPushTime()) {
                flags |= Notification.DEFAULT_SOUND;
            }
            Notification notice = new NotificationCompat.Builder(context)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(noticeItem.mTitle)
                    .setContentText(noticeItem.mMsg)
                    .setContentIntent(pendIntent)
                    .setTicker(noticeItem.mTitle)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(flags)
                    .setChannelId(PushChannels.getChannelId(1))
                    .build();

            // When the message is present, it replaces the title as ticker text.
            if (!TextUtils.isEmpty(noticeItem.mMsg)) {
                notice.tickerText = noticeItem.mMsg;
            }

            // Cancelling first makes a repeated id post a fresh notification rather than only
            // updating the existing one.
            notificationManager.cancel(noticeItem.mID);
            notificationManager.notify(noticeItem.mID, notice);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
