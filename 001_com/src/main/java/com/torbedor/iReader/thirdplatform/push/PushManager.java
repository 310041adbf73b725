/*
 * Turns incoming push messages into notifications, badge updates, toasts, unread-count broadcasts
 * and diagnostic downloads, and binds this device's push alias and token with the server. A normal
 * message goes through dispatchPush. That method checks the on/off switch, network rule, expiry,
 * action and duplicates, builds a launch Intent, and passes it to showPushByStyle. From there it
 * goes to the plain, small-picture or big-picture builders. showPushByStyle writes the shared
 * fields pushType and bookPushMap, and showNotification and showOnePushNotification read them
 * later, so the batch book-update path depends on that call order. The static requestCode counter
 * gives every PendingIntent made here its own request code.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReaderFree.R;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.torbedor.iReader.BroadcastReceiver.PushBroadcastReceiver;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPCartoonStore;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Slide.SlideMsgManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.BadgeHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.BookShelfActivityLauncher;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.message.MessagePopManager;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.message.data.MsgParser;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.monitor.MonitorUploader;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import db.PushDedupe;
import report.EventReporter;

/**
 * 推送管理类
 */
public class PushManager {
    /**
     * The single shared instance. It is created lazily by getInstance and read by callers anywhere
     * in the app.
     */
    public static         PushManager     instance;
    public static final   String          LOG_TAG      = "push_PushManager";
    /**
     * Starts at a random value and is post-incremented for each PendingIntent built here. A
     * PendingIntent with the same Intent and request code would otherwise be reused, and
     * FLAG_UPDATE_CURRENT would overwrite an earlier notification's extras. Past Integer.MAX_VALUE
     * it wraps to negative values, which are still distinct codes.
     */
    private static        int             requestCode  = new Random().nextInt(Integer.MAX_VALUE);
    /**
     * Taken once from the application context when the singleton is built. All notify and cancel
     * calls in this class go through it.
     */
    public NotificationManager notificationManager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Holds the alias request that is in flight. requestYunbaAlias cancels and replaces it, so at
     * most one such request is outstanding.
     */
    private HttpChannel yunbaChannel;
    /**
     * Set from the result in onAliasResult. It is also cleared when the alias request ends in any
     * callback state other than 5.
     */
    private boolean aliasBound=false;
    /**
     * Reset to -1 at the start of each showPushByStyle call, and set to the parsed shelf type when
     * the action is -3. The value 3 switches showNotification and showOnePushNotification to the
     * aggregated book-update layout, so those methods rely on showPushByStyle having just run for
     * the same item.
     */
    private int pushType = -1;
    private ArrayList<String> pendingPushIds;
    /**
     * Maps a push id to the books from that push that are already on the shelf. Entries are added
     * in showPushByStyle and removed when the notification for that id is built, so each batch is
     * shown at most once.
     */
    private Map<String, ArrayList<PushBook>> bookPushMap;//批量更新消息

    private PushManager() {
    }

    /**
     * Double-checked lock: the unlocked null test avoids synchronizing on every call, and the
     * second test inside the lock stops two threads from both creating an instance.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs after the user changes. The cached cid is cleared before syncAlias, so syncAlias finds
     * it empty and asks the server for a new alias instead of rebinding the old one.
     */
    public void onUpdateUser() {
        LOG.E("pushTest","updateUser myLooper:"+Looper.myLooper()+" getMainLooper:"+Looper.getMainLooper()+" "+Thread.currentThread().getName());
        PushProtocolUtil.clearYunbaCid();
        MultiPushAgent.getInstance().onUserChanged();
        syncAlias();
    }

    /**
     * Queues shelf books from a push. Books already in the database are skipped. A book whose file
     * already exists is only inserted into the shelf. Any other book is downloaded chapter by
     * chapter from its url. The final message is posted even when nothing was queued.
     */
    public void downloadShelfBooks(PushStartShelfInfo info) {
        if (info == null || info.mPushBookInfos == null) {
            return;
        }
        boolean autoOrder = false;
        // autoOrder rule: mAuto 1 always enables it, mAuto 0 enables it only when the current net
        // type is 3, and any other mAuto value leaves it false.
        if (info.mAuto == 1) {
            autoOrder = true;
        }else if(info.mAuto == 0){
            if(Device.getCurrentNetType()==3)
                autoOrder = true;
        }

        for (PushBook book : info.mPushBookInfos) {
            if (DBAdapter.getInstance().queryBook(book.getFilePath()) == null) {
                if (!FILE.isExist(book.getFilePath())) {
                    // Passes the push's genre and order fields to the downloader under its
                    // resource keys, with DRM auth off and book version 0.
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("getDRMAuth", false);
                    hashMap.put("bookVersion", 0);
                    hashMap.put("resourceName", book.genreName);
                    hashMap.put("resourceId", book.genreId);
                    hashMap.put("resourceType", book.bookType);
                    hashMap.put("resourceVersion", book.orderId);
                    FeeDownloadManager.getInstance().downloadChapter(book.id, book.getFilePath(), 0, book.url, autoOrder, hashMap);
                } else {
                    insertBookToShelf(book);
                }
            }
        }
        Message m = new Message();
        m.what = 3004;
        APP.sendMessage(m);
    }

    /**
     * Builds a shelf record for a file that is already on disk. The display name is the file name
     * without its extension, the cover path comes from the file path, and the book goes into the
     * currently selected shelf class. Any exception is swallowed, so a failed insert leaves the
     * shelf unchanged and the caller is not told.
     */
    public void insertBookToShelf(PushBook bookInfo) {
        if (bookInfo == null)
            return;
        try {
            BookItem book = new BookItem();
            book.mFile = bookInfo.getFilePath();
            book.mName = FILE.getNameNoPostfix(book.mFile);
            book.mCoverPath = PATH.getCoverPathName(bookInfo.getFilePath());
            book.mBookID = bookInfo.id;
            book.mDownStatus = 0;
            book.mDownTotalSize = 0;
            book.mReadTime = System.currentTimeMillis();
            book.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            book.mType = 9;
            DBAdapter.getInstance().insertBook(book);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the click target for a notification button. The target is WelcomeActivity with
     * action "2", and its data is a JSON object holding only the button url. The from value goes
     * into "bid", so the push_button_01, 02 and 03 buttons can be told apart, and each button gets
     * its own request code.
     */
    private PendingIntent buildButtonIntent(Context context, PushItem pushItem, String url, String from) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("action", String.valueOf(2));
        JSONObject data = new JSONObject();
        try {
            data.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bundle.putString("data", data.toString());
        bundle.putString("pushId", pushItem.mPushID);
        bundle.putString("pushExtral", pushItem.mPushExtralStr);
        bundle.putString("pushType", "anis");
        bundle.putBoolean("fromPush", true);
        bundle.putString("bid", from);
        intent.putExtras(bundle);
        intent.setData(Uri.parse("djthreepush://"));
        PendingIntent pi = PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    //调用重定向接口获取push
    private void fetchServerPush(final Context context, final PushItem item) {
        // Reads a redirect URL from the push data, and does nothing when there is none. The
        // response is parsed into a new PushItem and sent back through dispatchPush, so the
        // fetched push gets every filter again, including the expiry and duplicate checks.
        String url = PushProtocolUtil.parseRedirectUrl(item.mPushData);
        if (TextUtils.isEmpty(url))
            return;

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int state, Object obj) {
                // Only state 5 carries a result string. State 0 is logged, and any other state is
                // ignored, so a failed fetch shows nothing.
                switch (state) {//回调返回过来的状态
                    case 0:
                        LOG.E("pushTest", "error: getSafeData2Server");
                        break;
                    case 5:
                        String result = (String) obj;
                        PushItem pushItem = PushProtocolUtil.parsePushItem(result, null, false);
                        if (pushItem != null) {
                            dispatchPush(context, pushItem);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(url));
    }



    // 申请uuid的渠道
    private synchronized void requestYunbaAlias() {
        if (yunbaChannel != null) {
            yunbaChannel.cancel();
            yunbaChannel = null;
        }
        yunbaChannel = new HttpChannel();
        yunbaChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int state, Object obj) {
                switch (state) {//回调返回过来的状态
                    case 5:
                        String jsonStr = (String) obj;
                        try {
                            if (!TextUtils.isEmpty(jsonStr)) {
                                JSONObject jdata = new JSONObject(jsonStr);
                                int code = jdata.optInt("code");
                                String data = jdata.optString("body");
                                // Success requires code 0 and a non-empty body. The body is the
                                // alias: it is cached first, so later syncAlias calls reuse it,
                                // and then it is bound with the push agent.
                                if (code == 0 && !TextUtils.isEmpty(data)) {
                                    //成功
                                    PushProtocolUtil.saveYunbaCid(data);
                                    MultiPushAgent.getInstance().bindAlias(APP.getAppContext(), data);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                       // Every state except 5 marks the alias as unbound. A state 5 reply with a
                       // non-zero code leaves the flag as it was.
                       aliasBound=false;
                        break;
                }
            }
        });
        String url = URL.appendURLParam(URL.URL_UUID_YUNBA);
        yunbaChannel.getUrlString(url);
    }

    /**
     * Parses the style and numeric push id. If either is not a number, or a shelf payload fails to
     * parse, the exception path returns and nothing is shown. For action -3 with shelf type 3,
     * only the books already on the shelf are kept. If none are, the method returns early.
     * Otherwise they are stored under the push id for showNotification or showOnePushNotification
     * to collect.
     */
    private void showPushByStyle(Context context, PushItem pushItem, Intent intent) {
        int style;
        int id;
        pushType = -1;
        try {
            style = Integer.valueOf(pushItem.mPushStyleData.mPushStyle);
            id = Integer.valueOf(pushItem.mPushID);
            if(Integer.valueOf(pushItem.mPushAction) == -3){
                PushStartShelfInfo data = BookShelfActivityLauncher.parsePushShelfInfo(pushItem.mPushData);
                if(data != null){
                    pushType = Integer.valueOf(data.mType);
                    if(pushType == 3){
                        ArrayList<PushBook> bookInfos = data.mPushBookInfos;
                        if (bookPushMap == null) {
                            bookPushMap = new HashMap<String, ArrayList<PushBook>>();
                        }
                        // When the batch has no books, nothing is stored and the flow continues.
                        // The later bookPushMap.remove then returns null, so no notification is
                        // built for it.
                        if (bookInfos != null && bookInfos.size() > 0) {
                            ArrayList<PushBook> tempBooks=new ArrayList<PushBook>();
                            for (PushBook book : bookInfos) {
                                BookItem book2Shelf = DBAdapter.getInstance().queryBookID(book.id);
                                if(book2Shelf!=null){
                                    //有效
                                    tempBooks.add(book);
                                }
                            }
                            if(tempBooks.size()==0)
                                return;
                            bookPushMap.put(pushItem.mPushID, tempBooks);
                        }
                    }
                }
            }
        }catch (Exception e) {
            return;
        }
        // The daily limit is checked only after parsing. A batch stored above stays in bookPushMap
        // when today's quota blocks the push.
        if (!PushProtocolUtil.canPushToday()) {
            return;
        }
        // Style 5 uses the styled builders. Every other style uses showNotification, with the
        // numeric push id as the notification id, so a later push with the same id replaces the
        // earlier one.
        switch (style) {
            // 带样式的推送
            case 5:
                if(TextUtils.isEmpty(pushItem.mPushIconURL)) {
                    showStyledPush(context, pushItem, intent, null);
                }else{
                    HashSet<String> urls = new HashSet<String>();
                    urls.add(pushItem.mPushIconURL);
                    // Loads the icon asynchronously. A null map still shows the styled push, only
                    // without the icon. Exceptions thrown while decoding or building are printed
                    // and the push is dropped.
                    PushImageLoader.loadImages(context, new PushImageLoader.ImageCallback2() {
                        @Override
                        public void onImagesLoaded(Map<String, String> map) {
                            try {
                                if(map==null){
                                    showStyledPush(context, pushItem, intent, null);
                                }else{
                                    Bitmap pushIcon = BitmapUtil.decodeFile(map.get(pushItem.mPushIconURL), new BitmapFactory.Options());
                                    showStyledPush(context, pushItem, intent, pushIcon);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, urls);
                }
                break;
            default:
                showNotification(context, pushItem, intent, id);
                break;
        }
    }

    /**
     * Two layouts. With pushType 3, the books from this push are merged with text and a count
     * saved from earlier batches into one notification under the fixed id -1000. Otherwise a
     * standard notification is posted under tag, with a delete broadcast that carries the launch
     * extras.
     */
    public void showNotification(Context context, PushItem item, Intent intent, int tag) {
        if (pushType == 3) {
            List<PushBook> books = bookPushMap.remove(item.mPushID);
            if (books == null || books.size() == 0) {
                return;
            }
            PendingIntent pi = PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(Util.getNotificationIconId()).setWhen(System.currentTimeMillis()).setAutoCancel(true);
            String title = item.mPushTitle;
            String content = item.mPushContent;
            // Request code 0 with a fixed action resolves to the same broadcast PendingIntent
            // every time. Its receiver is where the saved batch text can be cleared when the user
            // dismisses the notification.
            PendingIntent removePi = PendingIntent.getBroadcast(context, 0, new Intent("com.torbedor.iReader.dj.push.remove"), PendingIntent.FLAG_IMMUTABLE);
            builder.setDeleteIntent(removePi);
            String oldContent = SPHelperTemp.getInstance().getString("PUSH_BU_REMOVE_PF", "");
            int oldCount = SPHelperTemp.getInstance().getInt("PUSH_BU_NUM_PF", 0);
            StringBuilder str = new StringBuilder();
            for (PushBook book : books) {
                str.append(book.name + "已更新至");
                str.append(book.description);
                str.append(",");
            }
            // Removes the trailing comma that the loop appends after the last book.
            if (str.length() > 0) {
                str.deleteCharAt(str.length() - 1);
            }

            // Worked example: saved text "B…" with count 1, and a new push with two books A and C.
            // The content becomes "A…,C…,B…" with the newest first, the title becomes "3本书有更新",
            // and 3 is saved back for the next batch.
            if (!TextUtils.isEmpty(oldContent)) {
                content = str.toString() + "," + oldContent;
                int count = oldCount + books.size();
                title = count + "本书有更新";
                LOG.E("pushTest","content:"+content);
                LOG.E("pushTest","oldNum:"+count);
                SPHelperTemp.getInstance().setString("PUSH_BU_REMOVE_PF", content);
                SPHelperTemp.getInstance().setInt("PUSH_BU_NUM_PF", count);
            } else {
                content = str.toString();
                int count = books.size();
                title = count + "本书有更新";
                SPHelperTemp.getInstance().setString("PUSH_BU_REMOVE_PF", content);
                SPHelperTemp.getInstance().setInt("PUSH_BU_NUM_PF", count);
            }
            builder.setTicker(title);
            // Sound is only added inside the push-time window. Outside it the notification is
            // posted silently.
            if (PushProtocolUtil.isInPushTime()) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.push_style_one);
            remoteView.setTextViewText(R.id.tvTitlePush, title);
            remoteView.setTextViewText(R.id.tvContentPush, content);
            remoteView.setTextViewText(R.id.tvTimePush, PushProtocolUtil.formatTime(System.currentTimeMillis()));
            remoteView.setImageViewResource(R.id.ivIcon, R.mipmap.icon);
            builder.setContent(remoteView);
            builder.setContentIntent(pi);
            //添加渠道id
            builder.setChannelId(PushChannels.getChannelId(1));
            Notification notification = builder.build();
            // The fixed id makes every batch update replace the one aggregated notification
            // instead of stacking new ones.
            int id = -1000;
            notificationManager.notify(id, notification);
        } else {
            PendingIntent pi = PendingIntent.getActivity(context, requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String title = item.mPushTitle;
            String content = item.mPushContent;
            Intent removeIntent = new Intent("com.torbedor.iReader.dj.push.remove");
            // Copies the launch intent's extras, such as pushId and fromPush, into the dismiss
            // broadcast, so the receiver can tell which push was removed.
            removeIntent.replaceExtras(intent);
            PendingIntent removePi = PendingIntent.getBroadcast(context, requestCode++, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            int defaults = PushProtocolUtil.isInPushTime() ? Notification.DEFAULT_SOUND : 0;
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(Util.getNotificationIconId())//设置状态栏中小图片
                    .setContentTitle(title)//设置通知栏标题
                    .setContentText(content)//设置通知栏显示内容
                    .setContentIntent(pi) //设置通知栏点击意图
                    .setDeleteIntent(removePi)
                    .setTicker(title)//通知首次出现在通知栏，导航栏显示信息
                    .setAutoCancel(true)//设置通知被点击一次是否自动取消
                    .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
                    .setDefaults(defaults)
                    .setChannelId(PushChannels.getChannelId(1))
                    .build();
            notificationManager.notify(tag, notification);
        }

    }

    public void cancelNotification(int pushId) {
        try {
            if (notificationManager != null) {
                notificationManager.cancel(pushId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only pushes with a non-empty payload are dispatched. A null item or an empty payload is
     * silently dropped.
     */
    public void handlePush(Context context, PushItem item) {
        if (item == null)
            return;
        if (!TextUtils.isEmpty(item.mPushData)) {
            dispatchPush(context, item);
        }
    }

    /**
     * Handles data-only pushes of the form {"type":n,"data":{…}}. A payload without a "data"
     * object throws, is caught, and the whole push is ignored. Type 1 shows a toast, types 2 and 3
     * update unread counts or messages, type 4 notifies or shows a popup, and type 6 records the
     * chapter count for a shelf book. Other types do nothing.
     */
    public void handleActionPush(Context context, PushItem item) {
        if(item==null)
            return;
        String data = item.mPushData;
        if (TextUtils.isEmpty(data))
            return;

        try {
            JSONObject dataObj = new JSONObject(data);
            int action = dataObj.optInt("type");
            JSONObject jData = dataObj.getJSONObject("data");
            if (action == 1) {
                // Toast
                String toastText = jData.optString("desc");
                Activity activity = APP.getCurrActivity();
                if (activity != null) {
                    // The toast is shown only when the current activity's own stopped flag is
                    // false. An activity that is neither ActivityBase nor WelcomeActivity is
                    // treated as not stopped.
                    boolean isActivityDestroyed = false;
                    if (activity instanceof ActivityBase) {
                        isActivityDestroyed = ((ActivityBase) activity).isStoped();
                    } else if (activity instanceof WelcomeActivity) {
                        isActivityDestroyed = ((WelcomeActivity) activity).isActivityStopped();
                    }
                    if (!isActivityDestroyed) {
                        APP.showToast(toastText);
                    }
                }
            } else if (action == 2) {
                // Adds the pushed count to the stored one, for example stored 3 and num 2 gives 5.
                // The broadcast is sent only when the total is positive, so a zero total updates
                // the count silently.
                int coverNum = jData.optInt("num") + MessageCountManager.getInstance().getUnreadCount();
                MessageCountManager.getInstance().setUnreadCount(coverNum);
                if (coverNum >0) {
                    //播发广播
                    PushBroadcastReceiver.sendUnreadCountBroadcast(context, coverNum);
                }
            } else if (action == 3) {
                // getInt throws when source_type is missing, which sends the push to the catch
                // block. Source type 0 adds to the unread count. Source type 1 refreshes the slide
                // messages for any sub_type and broadcasts a message refresh, possibly with null
                // url and module.
                int msgType = jData.getInt("source_type");
                if (msgType == 0) {
                    int coverNum = jData.optInt("num") + MessageCountManager.getInstance().getUnreadCount();
                    MessageCountManager.getInstance().setUnreadCount(coverNum);
                    if (coverNum > 0) {
                        PushBroadcastReceiver.sendUnreadCountBroadcast(context, coverNum);
                    }
                } else if (msgType == 1) {
                    String notifyUrl = null;
                    String moduleType = null;
                    JSONObject source = jData.optJSONObject("source");
                    if (source != null) {
                        notifyUrl = source.optString("notify_url");
                        moduleType = source.optString("module_type");
                    }
                    if (source != null) {
                        String subType = source.optString("sub_type");
                        if (!TextUtils.isEmpty(subType)) {
                            SlideMsgManager.getInstance().addSubType(subType);
                            SlideMsgManager.getInstance().refresh();
                        }
                    }
                    PushBroadcastReceiver.sendMsgRefreshBroadcast(context, notifyUrl, moduleType);
                }
            } else if (action == 4) {
                String strContent = jData.optString("desc");
                String strUrl = jData.optString("url");
                String entrance = jData.optString("popTitle");

                // When shouldNotify is true the same item goes through dispatchPush as a system
                // notification. Otherwise the desc, url and popTitle fields are shown as an in-app
                // popup.
                if (MessagePopManager.shouldNotify()) {
                    // 本地推送を出す
                    dispatchPush(context, item);
                } else {
                    MessagePopManager.showPop(strContent,strUrl,entrance);
                }
            } else if (action == 6) {
                int bookId = jData.optInt("book_id");
                int orderCount = jData.optInt("chapterCount");
                BookItem book = DBAdapter.getInstance().queryBookID(bookId);
                int bookCount = SPCartoonStore.getInstance().getInt("bookKey" + bookId, 0);
                // Keeps the larger of the stored and pushed chapter counts, so an older push
                // cannot lower it: stored 10 and pushed 8 leaves 10. The count is stored even when
                // the book is not on the shelf, but the notification is dispatched only when it
                // is.
                SPCartoonStore.getInstance().setInt("bookKey" + bookId, Math.max(orderCount, bookCount));
                if (book != null) {
                    dispatchPush(context, item);
                }
            }
        } catch (JSONException e) {
            LOG.E("PushManager", "PushManager:doAction8Push() exception");
        }
    }

    /**
     * Runs diagnostic commands. Type 1 uploads monitor logs. Type 2 downloads each listed url into
     * the cache directory, reports the connection stats for each one, and may post the downloaded
     * file to upload_url. A missing upload_url throws and ends the whole command.
     */
    public void handleMonitorPush(Context context, PushItem item){
        if(item==null)
            return;
        String data = item.mPushData;
        if (TextUtils.isEmpty(data))
            return;

        try {
            JSONObject dataObj = new JSONObject(data);
            int action = dataObj.optInt("type");
            JSONObject jData = dataObj.getJSONObject("data");
            if (action==1) {
                boolean flag=false;
                int i = jData.optInt("monitor_flag", 0);
                // Only bit 0 of monitor_flag counts: 3 gives true, 2 gives false, and a missing
                // flag defaults to 0, which gives false.
                if ((i & 0x1) == 1) {
                    flag = true;
                }

                MonitorUploader.uploadMonitorLogs(flag);
            } else if (action==2) {
                final String id = jData.optString("id");
                final boolean uploadBody = jData.optBoolean("upload_body");
                final String uploadUrl = jData.getString("upload_url");
                final boolean withPing = jData.optBoolean("with_ping");
                JSONArray urls = jData.optJSONArray("urls");
                if(urls!=null){
                    for(int i=0;i<urls.length();i++) {
                        String url = urls.optString(i);
                        if (!TextUtils.isEmpty(url)) {
                            String cacheDir = PATH.getCacheDir();
                            // The url is appended to the cache directory as a relative path. Any
                            // entry whose resolved location falls outside that directory is
                            // skipped without a download.
                            final String cachePath = cacheDir + url;
                            if (!isInsideDir(cacheDir, cachePath)) {
                                continue;
                            }
                            final HttpChannel fileChannel = new HttpChannel();
                            fileChannel.isIgnoreHttpsConf(true);
                            // No retries, so each report describes exactly one connection attempt.
                            fileChannel.setMaxRetryCount(0);
                            fileChannel.setOnHttpEventListener(new OnHttpEventListener() {
                                @Override
                                public void onHttpEvent(AbsHttpChannel absHttpChannel, int state, Object obj) {
                                    switch (state) {//回调返回过来的状态
                                        case 0:
                                            reportChannelStats(id, withPing, fileChannel, false, null);
                                            break;
                                        case 7:
                                            // State 0 reports without an upload target. State 7
                                            // reports the upload target when uploadBody is set and
                                            // then posts the file from cachePath to uploadUrl.
                                            reportChannelStats(id, withPing, fileChannel, uploadBody, uploadUrl);
                                            if (uploadBody) {
                                                new HttpChannel().getUrlFilePost(uploadUrl, null, cachePath, true);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            fileChannel.getUrlFile(URL.appendURLParam(url), cachePath);
                        }
                    }

                }
            }
        }catch (JSONException e){
            return ;
        }

    }

    /**
     * Resolves both paths with getCanonicalPath, which removes ".." and symbolic links, then
     * checks that the target starts with the base plus a separator. Example: base "/c", url "../x"
     * resolves to "/x", so false. The separator keeps "/c2/f" from matching base "/c", and the
     * base itself is also rejected. A null base resolves as the current directory, and an
     * IOException returns false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds one event from the channel's recorded protocol, host, path, latencies, error and
     * socket-reuse fields plus the common parameters. withPing adds the output of one ping to the
     * resolved host IP. If a JSONException occurs, the fields already added are still reported
     * under the same event name.
     */
    private void reportChannelStats(String id,boolean withPing,HttpChannel channel,boolean upload,String upUrl){
        JSONObject reportResult = new JSONObject();
        try {
            reportResult.put("id", id);
            reportResult.put("protocol", channel.mHttpChannelTag.mProtocol);
            reportResult.put("host", channel.mHost);
            reportResult.put("path", channel.mUrlPath);
            reportResult.put("connect_latency", channel.mHttpChannelTag.mConnectLatency);
            reportResult.put("tls_latency", channel.mHttpChannelTag.mTlsLatency);
            reportResult.put("request_latency", channel.mHttpChannelTag.mRequestLatency);
            reportResult.put("response_latency", channel.mHttpChannelTag.mResponseLatency);
            reportResult.put("total_latency", channel.mHttpChannelTag.mTotalLatency);
            reportResult.put("err_name", channel.mHttpChannelTag.mErrorName);
            reportResult.put("err_detail", channel.mHttpChannelTag.mErrorDetail);
            reportResult.put("socket_reused", channel.mHttpChannelTag.mConnectIsReuse);
            EventReporter.getInstance().appendCommonParams(reportResult);
            if (withPing) {
                StringBuffer logBuffer = new StringBuffer();
                NetUtil2.ping(channel.mHttpChannelTag.mHostIp, 1, logBuffer);
                reportResult.put("ping", logBuffer.toString());
            }
            if(upload){
                reportResult.put("uploaded_to", upUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().report(reportResult, "ireader.client.force_test");
    }

    /**
     * Reports a notification click twice. If bodyText parses as JSON, it goes to the Umeng click
     * tracker, and a parse failure is ignored. The platform, package, alias, push id and pk are
     * then posted to the click endpoint, with pk also pinned into the URL. The response is
     * ignored.
     */
    public void trackPushClick(String pushId, String bodyText, String cid) {
        if (bodyText != null) {
            try {
                JSONObject msgBody = new JSONObject(bodyText);
                UMessage msg = new UMessage(msgBody);
                UTrack.getInstance(APP.getAppContext()).trackMsgClick(msg);
            } catch (JSONException e) {
                //ignore
            }
        }
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int i, Object o) {
            }
        });
        StringBuilder param=new StringBuilder();
        param.append("pf=").append(MultiPushAgent.getInstance().getPlatform());
        param.append("&pkg=").append(APP.getPackageName());
        param.append("&alias=").append(cid);
        param.append("&push_id=").append(pushId);
        param.append("&pk=").append("client_push_umeng");
        String url = URL.appendURLParam(URL.URL_NOTIFY_PUSH_CLICK);
        url = Util.pinUrlParam(url, "pk=client_push_umeng");
        try {
            ch.getUrlString(url, param.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
    }

    /**
     * Without a network (type -1) the bind is skipped. A log line is written only when cid is
     * empty. The signed parameters are sorted, then device and account parameters are appended,
     * and the UTF-8 body is sent by POST with no response handling.
     */
    @Deprecated
    public void requestCidBind(String appKey, String cid, int provider, String appName) {
        //检查网络
        int netType = Device.getNetType(APP.getAppContext());
        if (netType == -1) {//如果是不联网状态
            if (TextUtils.isEmpty(cid)) {
                LOG.E(LOG_TAG, "pushRequest2S 失败 当前网络异常");
            }
            return;
        }

        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int i, Object o) {
            }
        });
        String url;
        byte[] body = null;
        url = URL.PUSH_CID_BIND_URL_DJ;
        Map<String, String> params = new HashMap<String, String>();
        params.put("appKey", appKey);
        params.put("deviceToken", cid);
        params.put("platform", "ddRead");
        PluginRely.addSignParam(params);
        params.put("user", PluginRely.getUserName());
        try {
            // addSignParam adds the "sign" entry. It is URL-encoded before the parameters are
            // joined, so characters reserved in a form body are sent encoded.
            params.put("sign", URLEncoder.encode(params.get("sign"), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            builder.append(Util.getSortedParamStr(params));
            builder.append("&");
            builder.append(Device.getDeviceParams());
            builder.append("&");
            builder.append(Account.getInstance().getUrlParams());
            body = builder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ch.getUrlString(url, body, 2, 1);
    }

    /**
     * Binds a push token and reports the outcome through callback, which may be null. With no user
     * name it fails at once without a request. Encoding or building failures also fail without a
     * request. A state 0 reply fails, and a state 5 reply succeeds only if MsgParser.checkResult
     * does not throw on the body.
     */
    public void bindCidWithCallback(String appName, String cid, String action, final ActionCallback<Object> callback) {
        String user = PluginRely.getUserName();
        if (TextUtils.isEmpty(user)) {
            if (callback != null) {
                callback.onActionFailed("没有Uer，应该不是主进程");
            }
            return;
        }
        String url = URL.PUSH_CID_BIND_URL_DJ;
        Map<String, String> params = new HashMap<String, String>();
        params.put("appKey", appName);
        params.put("deviceToken", cid);
        params.put("platform", "ddRead");
        PluginRely.addSignParam(params);
        params.put("pushChannel", action);
        params.put("user", PluginRely.getUserName());
        byte[] body;
        try {
            params.put("sign", URLEncoder.encode(params.get("sign"), "UTF-8"));
            // appKey is encoded as well as sign here, unlike in requestCidBind, because appName
            // can contain characters that need escaping.
            params.put("appKey", URLEncoder.encode(params.get("appKey"), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            builder.append(Util.getSortedParamStr(params));
            builder.append("&");
            builder.append(Device.getDeviceParams());
            builder.append("&");
            builder.append(Account.getInstance().getUrlParams());
            body = builder.toString().getBytes("UTF-8");
        } catch (Exception e) {
            if (callback != null) {
                callback.onActionFailed(e);
            }
            return;
        }
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int i, Object o) {
                switch (i) {
                    case 0:
                        if (callback != null) {
                            callback.onActionFailed(o);
                        }
                        break;
                    case 5:
                        try {
                            String result = String.valueOf(o);
                            MsgParser.checkResult(result);
                            if(callback!=null){
                                callback.onActionSuccess(o);
                            }
                        }catch (Exception e) {
                            if(callback!=null){
                                callback.onActionFailed(e);
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        });
        ch.getUrlString(url, body, 2, 1);
    }

    /**
     * Rebinds the cached alias, or asks the server for one when none is cached. Nothing happens
     * when storage is unavailable or the backup directory is missing, because the alias is cached
     * through PushProtocolUtil and that step needs storage.
     */
    public void syncAlias() {
        // 存储不可用时不处理
        if (!StorageUtil.isStorageAvailable(false)) {
            return;
        }
        File dir=new File(PATH.getBackupDir());
        if(!dir.exists())
            return;

        String cid=PushProtocolUtil.getYunbaCid();
        LOG.E("ALIAS","cid :"+cid);
        if(TextUtils.isEmpty(cid)){
            requestYunbaAlias();
            return;
        }
        MultiPushAgent.getInstance().bindAlias(APP.getAppContext(),cid);

    }


    /**
     * Records the bind result reported by the push agent. On failure it sends an event whose value
     * is the cached cid joined with the one that failed.
     */
    public void onAliasResult(boolean success,String cid) {
        LOG.E("pushTest", "set alias result:" + success);
        aliasBound=success;
        if(!success){
            BEvent.event("yunba_alias_fail", PushProtocolUtil.getYunbaCid() + cid);
        }
    }

    /**
     * Filters run in this order: the push setting, the network rule, expiry against server time,
     * then a numeric action. A push that fails any of them is dropped without a trace. The
     * surviving push gets a launch Intent, has its badge and notice flags read from the payload,
     * is checked for duplicates, and is then shown as a notification and/or counted on the badge.
     */
    public void dispatchPush(final Context context, final PushItem item) {
        //未启用了push推送功能？
        if (!PushProtocolUtil.isPushEnabled())
            return;
        //关联网络
        if (item.mPushNet == 2 && Device.getNetType(context) == 3)
            return;
        // mPushNet 2 rejects net type 3, mPushNet 1 requires it, and any other value accepts every
        // network.
        if (item.mPushNet == 1 && Device.getNetType(context) != 3)
            return;
        //invaid time
        long serverTimeOrLocalTime = Util.getServerTimeOrPhoneTime();
        try {
            // mPushInvaidTime must parse as a long. A missing or non-numeric value drops the push
            // just like an expired one.
            if (serverTimeOrLocalTime > Long.valueOf(item.mPushInvaidTime)) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        int action = 0;
        try {
            action = Integer.valueOf(item.mPushAction);
        } catch (Exception e) {
            return;
        }
        Intent intent = null;
        // The listed actions open WelcomeActivity with the whole push in the extras. Action 1
        // opens the URL from the payload in any app that handles it. Action -6 fetches a
        // replacement push later. Every other action leaves intent null and ends below.
        switch (action) {
            case -8:
            case -5:
            case -4:
            case -3:
            case 2:
            case 3:
            case 4:
            case 5:
                intent = new Intent(context, WelcomeActivity.class);
                // Action 3 keeps the existing activity stack, while the other actions clear
                // activities above WelcomeActivity.
                if (action != 3) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                Bundle bundle = new Bundle();
                bundle.putString("action", item.mPushAction);
                bundle.putString("data", item.mPushData);
                bundle.putString("pushId", item.mPushID);
                bundle.putString("pushExtral", item.mPushExtralStr);
                bundle.putString("pushTitle", item.mPushTitle);
                bundle.putString("pushContent", item.mPushContent);
                bundle.putString("pushTime", item.mPushTime);
                bundle.putString("pushChannel", item.mPushChannel);
                bundle.putBoolean("fromPush", true);
                intent.putExtras(bundle);
                intent.setData(Uri.parse("djthreepush://"));
                break;
            case 1:
                Uri uri = Uri.parse(PushProtocolUtil.parseItemUrl(item.mPushData));
                intent = new Intent(Intent.ACTION_VIEW, uri);
                break;
            case -6:// 调用服务器重定向接口再获取新的push
                // Spreads redirect fetches over a random delay below 5 * 60 * 1000 = 300000 ms, up
                // to five minutes. The Handler is bound to the calling thread's Looper, so this
                // path needs a thread that has one.
                int quitSec = (new Random()).nextInt(5 * 60 * 1000);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchServerPush(context, item);
                        handler.removeCallbacks(this);
                    }
                }, quitSec);
                return;
        }
        if (action == -6)
            return;
        if (intent == null)
            return;
        boolean hasNoticeBar = true;
        boolean hasReddot = true;
        String pushId=item.mPushID;
        // Two payload shapes: {"type":…,"data":{…}} reads the type from outside and the fields
        // from the inner object, while a flat object reads "pushType". Type 100 is always dropped,
        // and a payload that is not valid JSON drops the push.
        if(!TextUtils.isEmpty(item.mPushData)){
            try {
                JSONObject data=new JSONObject(item.mPushData);
                int pushType;
                if(data.has("data")){
                    pushType=data.optInt("type");
                    data=data.getJSONObject("data");
                }else{
                    pushType=data.optInt("pushType");
                }
                if(pushType==100){
                    return;
                }
                // For type 6 the dedupe key joins push id, book_id and chapter_id, for example
                // "12", "34" and "5" give "12345". The same push id for a new chapter is then not
                // treated as a duplicate. Type 6 keeps both display flags true.
                if(pushType==6){
                    StringBuilder sb=new StringBuilder();
                    sb.append(pushId).append(data.optString("book_id"));
                    sb.append(data.optString("chapter_id"));
                    pushId=sb.toString();
                }else{
                    // The other types show the badge and notification only when showBadge and
                    // showNotify equal 1. With both missing, the push is recorded as seen but
                    // neither shown nor counted. The extra labels the push "noticebar" whenever
                    // the notification is shown, and "reddot" only when it is a badge alone.
                    hasReddot = data.optInt("showBadge") == 1;
                    hasNoticeBar = data.optInt("showNotify") == 1;
                    String pushType1 = "";
                    if(hasReddot && hasNoticeBar){
                        pushType1 = "noticebar";
                    }else{
                        if(hasReddot)
                          pushType1 = "reddot";
                        else if(hasNoticeBar)
                            pushType1 = "noticebar";
                    }
                    intent.putExtra("pushType",pushType1);
                }
            }catch (JSONException e){
                return;
            }
        }
        // Dedupe happens after all the filters, so a push dropped earlier is not recorded and can
        // still arrive again.
        if(!PushDedupe.isNewPush(pushId))
            return;


        // The user's notification switch blocks only the notification. The badge step below still
        // runs when the switch is off.
        boolean switchStatus = ConfigMgr.getInstance().getGeneralConfig().mEnablePushMessage;
        if (hasNoticeBar && switchStatus) {// 顶部通知栏开关
            showPushByStyle(context, item, intent);
        }
        if(!switchStatus){
            LOG.I("GZGZ_181", "push被拦截");
        }
        boolean isAppForeground = Util.isAppOnForeground();
        if (hasReddot && !isAppForeground) {
            // 小红点开关
            int showNum = SPHelper.getInstance().getInt("app_badge_count", 0);
            showNum += 1;
            BadgeHelper.setBadgeCount(context, showNum);
        }
    }

    /**
     * Chooses a layout from the first style entry. No styles or type 0 gives the plain
     * notification, types 2 and 4 the big picture, and types 1 and 3 the small picture. Any other
     * type shows nothing. Here a null image map shows nothing, unlike the icon load in
     * showPushByStyle, and exceptions during building are swallowed.
     */
    private void showStyledPush(final Context context, final PushItem item, final Intent intent, final Bitmap defaultIcon) {
        PushStyle pushStyle = item.mPushStyleData;
        if (pushStyle == null || pushStyle.mStyles == null || pushStyle.mStyles.size() <= 0) {
            showOnePushNotification(context, item, intent,defaultIcon);
            return;
        }
        PushStyle.PushStyleItem mainPushStyle = item.mPushStyleData.mStyles.get(0);
        final String urlMain;
        final String urlSecondary;
        switch (mainPushStyle.mStyleType) {
            case 0:
                showOnePushNotification(context, item, intent,defaultIcon);
                break;
            //通知栏大图
            case 2:
            case 4:
                PushStyle.PushStyleItem subPushStyle1 = null;
                if (item.mPushStyleData.mStyles.size() > 1) {
                    subPushStyle1 = item.mPushStyleData.mStyles.get(1);
                }
                urlMain = mainPushStyle.mImageUrl;
                String url = null;
                if (subPushStyle1 == null) {
                    url = null;
                } else {
                    url = subPushStyle1.mImageUrl;
                }
                urlSecondary = url;
                HashSet<String> urls = new HashSet<String>();
                // The set can contain null when there is no second style. The callback looks up
                // both keys, so a missing secondary image gives a null file for
                // showBigPicNotification to handle.
                urls.add(urlMain);
                urls.add(urlSecondary);
                PushImageLoader.loadImages(context, new PushImageLoader.ImageCallback2() {
                    @Override
                    public void onImagesLoaded(Map<String, String> map) {
                        if (map == null)
                            return;
                        try {
                            String file1 = map.get(urlMain);
                            String file2 = map.get(urlSecondary);
                            showBigPicNotification(context, item, file1, file2, intent,defaultIcon);
                        } catch (Exception e) {
                        }
                    }
                }, urls);
                break;
            //通知栏小图
            case 1:
            case 3:
                urlMain = mainPushStyle.mImageUrl;
                HashSet<String> urls1 = new HashSet<String>();
                urls1.add(urlMain);
                PushImageLoader.loadImages(context, new PushImageLoader.ImageCallback2() {
                    @Override
                    public void onImagesLoaded(Map<String, String> map) {
                        if (map == null)
                            return;
                        try {
                            String file1 = map.get(urlMain);
                            showSmallPicNotification(context, item, mainPushStyle, file1, intent,defaultIcon);
                        } catch (Exception e) {
                        }
                    }
                }, urls1);
                break;
            default:
                break;
        }

    }




    /**
     * Needs a numeric push id. It falls back to the small picture when there is no main style, on
     * versions before Jelly Bean, or when the big image fails to decode. The expanded view is the
     * big image with optional left and right buttons. The collapsed view comes from the second
     * style, and both are attached to one notification under the push id.
     */
    private void showBigPicNotification(Context context, PushItem item, String urlBig, String urlSmall, Intent intent,Bitmap pushIcon) {
        if (context == null || item == null || intent == null) {
            return;
        }

        int id = 0;
        try {
            id = Integer.valueOf(item.mPushID);
        } catch (NumberFormatException e) {
            return;
        }

        String title = item.mPushTitle;
        String content = item.mPushContent;
        PushStyle.PushStyleItem mainPushStyle = null;
        if (item.mPushStyleData != null && item.mPushStyleData.mStyles != null && item.mPushStyleData.mStyles.size() > 0) {
            mainPushStyle = item.mPushStyleData.mStyles.get(0);
        }
        PushStyle.PushStyleItem subPushStyle = null;
        if (item.mPushStyleData != null && item.mPushStyleData.mStyles != null && item.mPushStyleData.mStyles.size() > 1) {
            subPushStyle = item.mPushStyleData.mStyles.get(1);
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        Bitmap bitmapBig = BitmapUtil.decodeFile(urlBig, opt);
        Bitmap bitmapSmall = BitmapUtil.decodeFile(urlSmall, opt);

        if (mainPushStyle == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            showSmallPicNotification(context, item, subPushStyle, urlSmall, intent,pushIcon);
            return;
        }
        if (BitmapUtil.isInvalid(bitmapBig)) {//大图没有就降级
            showSmallPicNotification(context, item, subPushStyle, urlSmall, intent,pushIcon);
            return;
        }
                //模板1：通知栏大图Big Pic Notification
                RemoteViews remoteViewBig = new RemoteViews(context.getPackageName(), R.layout.push_style_bigpic);
                remoteViewBig.setImageViewBitmap(R.id.iv_bigpic_bg, bitmapBig);
                // Each button is shown only when its text is non-empty. It then makes the shared
                // button row visible and gets its own PendingIntent carrying its url and button
                // tag.
                if (!TextUtils.isEmpty(mainPushStyle.mLeftBtnText)) {
                    remoteViewBig.setInt(R.id.ll_bippic_btn, "setVisibility", View.VISIBLE);
                    remoteViewBig.setInt(R.id.tv_action_left,"setVisibility",View.VISIBLE);
                    PendingIntent pt = buildButtonIntent(context, item, mainPushStyle.mLeftBtnUrl, "push_button_02");
                    remoteViewBig.setTextViewText(R.id.tv_action_left, mainPushStyle.mLeftBtnText);
                    remoteViewBig.setOnClickPendingIntent(R.id.tv_action_left, pt);
                }
                if (!TextUtils.isEmpty(mainPushStyle.mRightBtnText)) {
                    remoteViewBig.setInt(R.id.ll_bippic_btn, "setVisibility", View.VISIBLE);
                    remoteViewBig.setInt(R.id.tv_action_right,"setVisibility",View.VISIBLE);
                    remoteViewBig.setTextViewText(R.id.tv_action_right, mainPushStyle.mRightBtnText);
                    remoteViewBig.setOnClickPendingIntent(R.id.tv_action_right, buildButtonIntent(context, item, mainPushStyle.mRightBtnUrl, "push_button_03"));
                }
                RemoteViews remoteViewSmall = null;
                if (subPushStyle != null) {
                    switch (subPushStyle.mStyleType) {
                        //折叠样式
                        case 1:
                            remoteViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_style_smallpic);
                            remoteViewSmall.setTextViewText(R.id.tv_time, PushProtocolUtil.formatTime(System.currentTimeMillis()));
                            break;
                        // The button layout needs a background image. Without a decoded small
                        // bitmap, style 3 falls back to the plain small-picture layout.
                        case 3:
                            if (BitmapUtil.isInvalid(bitmapSmall)) {//没有背景图将支持染色的布局改为普通布局
                                remoteViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_style_smallpic);
                                remoteViewSmall.setTextViewText(R.id.tv_time, PushProtocolUtil.formatTime(System.currentTimeMillis()));
                            } else {
                                remoteViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_style_smallpic_with_btn);
                                remoteViewSmall.setTextViewText(R.id.btn_action, subPushStyle.mRightBtnText);
                                remoteViewSmall.setOnClickPendingIntent(R.id.btn_action, buildButtonIntent(context, item, subPushStyle.mRightBtnUrl, "push_button_01"));
                            }
                            break;
                        default:
                            remoteViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_style_smallpic);
                            remoteViewSmall.setTextViewText(R.id.tv_time, PushProtocolUtil.formatTime(System.currentTimeMillis()));
                            break;
                    }

                } else {
                    remoteViewSmall = new RemoteViews(context.getPackageName(), R.layout.push_style_smallpic);
                    remoteViewSmall.setTextViewText(R.id.tv_time, PushProtocolUtil.formatTime(System.currentTimeMillis()));
                }
        // Custom colors apply to title, content and time. The background color is set only when
        // there is no small bitmap, because the bitmap would otherwise cover it.
        if (item.mPushStyleData.hasStyleColor()) {
            try {
                remoteViewSmall.setTextColor(R.id.tv_title, item.mPushStyleData.getTitleColor());
                remoteViewSmall.setTextColor(R.id.tv_content, item.mPushStyleData.getContentColor());
                if (BitmapUtil.isInvalid(bitmapSmall)) {
                    remoteViewSmall.setInt(R.id.iv_smallpic_bg, "setBackgroundColor", item.mPushStyleData.getBackgroundColor());
                }
                remoteViewSmall.setTextColor(R.id.tv_time, item.mPushStyleData.getContentColor());
                remoteViewSmall.setTextViewText(R.id.tv_time, PushProtocolUtil.formatTime(System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
                if (!BitmapUtil.isInvalid(bitmapSmall)) {
                    remoteViewSmall.setImageViewBitmap(R.id.iv_smallpic_bg, bitmapSmall);
                }
                remoteViewSmall.setTextViewText(R.id.tv_title, title);
                remoteViewSmall.setTextViewText(R.id.tv_content, content);
                if (!BitmapUtil.isInvalid(pushIcon)) {
                    remoteViewSmall.setImageViewBitmap(R.id.iv_icon, pushIcon);
                } else {
                    remoteViewSmall.setImageViewResource(R.id.iv_icon, R.mipmap.icon);
                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                PendingIntent pi = PendingIntent.getActivity(context, requestCode++, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // PRIORITY_MAX is requested so the expanded big-picture view is more likely to be
                // shown open.
                mBuilder.setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(Util.getNotificationIconId())
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(pi)
                        .setChannelId(PushChannels.getChannelId(1));
                Notification notification = mBuilder.build();
                // Assigned after build so the custom collapsed view replaces whatever content view
                // the builder produced.
                notification.contentView = remoteViewSmall;
                //API 16
                try {
                    // The expanded view is set through reflection on the bigContentView field. If
                    // that fails, the push is shown with the small-picture layout instead.
                    Field field = Notification.class.getDeclaredField("bigContentView");
                    field.setAccessible(true);
                    field.set(notification, remoteViewBig);
                } catch (Exception e) {
                    showSmallPicNotification(context, item, subPushStyle, urlSmall, intent,pushIcon);
                    return;
                }
                if (PushProtocolUtil.isInPushTime()) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
        if (BitmapUtil.isInvalid(bitmapBig)) {//大图没有就降级
            showSmallPicNotification(context, item, subPushStyle, urlSmall, intent,pushIcon);
            return;
        }
                notificationManager.notify(id, notification);
    }

    /**
     * Needs a numeric push id, a second style entry and a decodable image. Without them, or for a
     * style type other than 1 or 3, it falls back to showOnePushNotification with the same icon.
     * Type 3 adds an action button with its own PendingIntent, and type 1 shows the time.
     */
    private void showSmallPicNotification(Context context, PushItem item, PushStyle.PushStyleItem subPushStyle, String urlSmall, Intent intent,Bitmap defaultIcon) {
        if (context == null || item == null || intent == null) {
            return;
        }

        int id = 0;
        try {
            id = Integer.valueOf(item.mPushID);
        } catch (NumberFormatException e) {
            return;
        }

        String title = item.mPushTitle;
        String content = item.mPushContent;
        RemoteViews collapsedRemoteViews = null;
        Bitmap bitmap = BitmapUtil.decodeFile(urlSmall, new BitmapFactory.Options());
        if (subPushStyle == null || BitmapUtil.isInvalid(bitmap)) {
            showOnePushNotification(context, item, intent, defaultIcon);
            return;
        }
        //折叠样式
        switch (subPushStyle.mStyleType) {
            //小图带按钮
            case 3:
                collapsedRemoteViews = new RemoteViews(context.getPackageName(), R.layout.push_style_smallpic_with_btn);
                collapsedRemoteViews.setTextViewText(R.id.btn_action, subPushStyle.mRightBtnText);
                collapsedRemoteViews.setOnClickPendingIntent(R.id.btn_action, buildButtonIntent(context, item, subPushStyle.mRightBtnUrl,"push_button_01"));
                break;
            //折叠样式
            case 1:
                collapsedRemoteViews = new RemoteViews(context.getPackageName(), R.layout.push_style_smallpic);
                collapsedRemoteViews.setTextViewText(R.id.tv_time,PushProtocolUtil.formatTime(System.currentTimeMillis()));
                break;
            default:
                showOnePushNotification(context, item, intent, defaultIcon);
                return;
        }
        if (item.mPushStyleData.hasStyleColor()) {
            try {
                collapsedRemoteViews.setTextColor(R.id.tv_title, item.mPushStyleData.getTitleColor());
                collapsedRemoteViews.setTextColor(R.id.tv_content, item.mPushStyleData.getContentColor());
                if (BitmapUtil.isInvalid(bitmap)) {
                    collapsedRemoteViews.setInt(R.id.iv_smallpic_bg, "setBackgroundColor", item.mPushStyleData.getBackgroundColor());
                }
                collapsedRemoteViews.setTextColor(R.id.tv_time, item.mPushStyleData.getContentColor());
                collapsedRemoteViews.setTextViewText(R.id.tv_time,PushProtocolUtil.formatTime(System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(!BitmapUtil.isInvalid(bitmap)){
            collapsedRemoteViews.setImageViewBitmap(R.id.iv_smallpic_bg, bitmap);
        }
        collapsedRemoteViews.setTextViewText(R.id.tv_title, title);
        collapsedRemoteViews.setTextViewText(R.id.tv_content, content);
        // Uses the downloaded push icon when it decoded, and the app icon otherwise.
        if(!BitmapUtil.isInvalid(defaultIcon)) {
            collapsedRemoteViews.setImageViewBitmap(R.id.iv_icon, defaultIcon);
        }else {
            collapsedRemoteViews.setImageViewResource(R.id.iv_icon, R.mipmap.icon);
        }
        PendingIntent pi = PendingIntent.getActivity(context, requestCode++, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContent(collapsedRemoteViews)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(Util.getNotificationIconId())
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setChannelId(PushChannels.getChannelId(1));
        Notification notification = mBuilder.build();
        if(PushProtocolUtil.isInPushTime()){
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        notificationManager.notify(id, notification);
    }

    /**
     * Fallback layout with a title, content, time and icon. A non-numeric push id shows nothing.
     * With pushType 3 it builds the same aggregated batch text and count as showNotification and
     * posts under the fixed id -1000. Sound is set without checking the push-time window.
     */
    private void showOnePushNotification(Context context, PushItem item, Intent intent,Bitmap defaultIcon) {
        int id = 0;
        try {
            id = Integer.valueOf(item.mPushID);
        } catch (Exception e) {
            return;
        }
        PendingIntent pi = PendingIntent.getActivity(context, requestCode++, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.push_style_one);
        String title = item.mPushTitle;
        String content = item.mPushContent;

        // Relies on showPushByStyle having stored this push's books just before. Removing them
        // means a repeated call for the same id finds nothing and returns.
        if (pushType == 3) {
            List<PushBook> books = bookPushMap.remove(item.mPushID);
            if(books==null||books.size()==0)
                return;
            Intent removeIntent = new Intent();
            removeIntent.setAction("com.torbedor.iReader.dj.push.remove");
            PendingIntent removePi = PendingIntent.getBroadcast(context, 0, removeIntent, PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setDeleteIntent(removePi);
            String oldContent = SPHelperTemp.getInstance().getString("PUSH_BU_REMOVE_PF", "");
            int oldCount = SPHelperTemp.getInstance().getInt("PUSH_BU_NUM_PF", 0);
            StringBuilder str = new StringBuilder();
            for (PushBook book : books) {
                str.append(book.name + "已更新至");
                str.append(book.description);
                str.append(",");
            }
            if (str.length() > 0) {
                str.deleteCharAt(str.length() - 1);
            }

            if (!TextUtils.isEmpty(oldContent)) {
                content = str.toString() + "," + oldContent;
                int count = oldCount + books.size();
                LOG.E("pushTest","content:"+content);
                LOG.E("pushTest","oldNum:"+count);
                title = count + "本书有更新";
                SPHelperTemp.getInstance().setString("PUSH_BU_REMOVE_PF", content);
                SPHelperTemp.getInstance().setInt("PUSH_BU_NUM_PF", count);
            } else {
                content = str.toString();
                int count = books.size();
                title = count + "本书有更新";
                SPHelperTemp.getInstance().setString("PUSH_BU_REMOVE_PF", content);
                SPHelperTemp.getInstance().setInt("PUSH_BU_NUM_PF", count);
            }
            // The fixed batch id replaces the earlier aggregated notification instead of adding
            // another one next to it.
            id = -1000;
        }
        remoteView.setTextViewText(R.id.tvTitlePush, title);
        remoteView.setTextViewText(R.id.tvContentPush, content);
        remoteView.setTextViewText(R.id.tvTimePush, PushProtocolUtil.formatTime(System.currentTimeMillis()));
        if(defaultIcon!=null){
            remoteView.setImageViewBitmap(R.id.ivIcon, defaultIcon);
        }else {
            remoteView.setImageViewResource(R.id.ivIcon, R.mipmap.icon);
        }
        Notification notification = mBuilder
                .setSmallIcon(Util.getNotificationIconId())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setTicker(title)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContent(remoteView)
                //添加渠道id
                .setChannelId(PushChannels.getChannelId(1))
                .build();

        notificationManager.notify(id, notification);
    }
}
