/*
 * Base class for started services that keep an audio playback notification in the foreground, with
 * subclasses supplying the action strings, the service flag and the activity opened on tap.
 * onStartCommand dispatches by intent action: show builds the notification and reports an exposure
 * once, update swaps the play or pause icon, clear stops the service, and stop or start toggle the
 * foreground state and the wake and Wi-Fi locks. The static mLastServiceFlag is shared by every
 * subclass in the process, so only the service that handled the latest show action calls
 * startForeground. When a service with another flag shows, the previous one is asked to clear its
 * own notification. Show also fetches extra button settings from the server once and applies them
 * to the custom layout.
 */
package com.torbedor.iReader.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.ui.EventActivity;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.thirdplatform.push.PushChannels;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayer;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.push.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频播放通知栏服务基类,具体的 action 与跳转页面由子类提供
 */

@VersionCode(750)
public abstract class AudioNotificationServiceBase extends Service {

    /**
     * Intent extra keys read on the show action; the status key is also read on the update action,
     * with 0 when it is absent.
     */
    public static final String KEY_PARAM_TITLE = "title";
    public static final String KEY_PARAM_MESSAGE = "message";
    public static final String KEY_PARAM_COVERPATH = "coverpath";
    public static final String KEY_PARAM_COVERURL = "coverurl";
    public static final String KEY_PARAM_STATUS = "status";
    /**
     * Every startForeground call uses this one id, so each post replaces the notification already
     * shown.
     */
    private final static int NOTIFICATION_ID = 7001001;
    /**
     * Flag of the service currently in the foreground, or -1 for none; it is set after each
     * startForeground and reset only by the owning service's stopForeground.
     */
    public static int mCurServiceFlag = -1;//当前通知栏服务分组
    /**
     * Flag of the service that last handled the show action; every path that calls startForeground
     * compares it with getServiceFlag().
     */
    private static int mLastServiceFlag = -1;//上一次通知栏服务分组
    /**
     * Clear action of that last service, sent back to it when a service with another flag shows.
     */
    private static String mLastClearNotification;
    private NotificationManager mNotificationMgr;
    private AlarmManager mAlarmManager;
    /**
     * Built by showNotification; updateNotification does nothing while this, mContentIntent or
     * mNotificationMgr is null.
     */
    private Notification mNotification;
    private PendingIntent mContentIntent;
    private RemoteViews mNotificationView;
    /**
     * Actions are created lazily by their getters and stay null below Android N.
     */
    private Notification.Action mActionExit;
    private Notification.Action mActionPause;
    private Notification.Action mActionPlay;
    /**
     * Created and acquired by aquirePlayerWifiLocker; released and set to null by
     * releasePlayerWakeLocker.
     */
    private WifiManager.WifiLock mWifiLock;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Last play state applied to the notification, so unforced updates repost only when it flips.
     */
    private boolean mIsPlaying;
    /**
     * Set to false by the clear and stop-foreground actions; while false, updateNotification and
     * updateTTSNotificationExtra leave the notification untouched until the next show.
     */
    private boolean mShowNotifycation = true;
    /**
     * Latest status from an intent; the cover callback reuses it rather than the status
     * showNotification was called with.
     */
    private int mStatus = -1;
    /**
     * mtk 主题下 通知栏文字的颜色, 为了使其在黑色背景下显示
     */
    private static boolean sIsSpecialModel;
    private static int sSpecialTitleColor;
    private static int sSpecialInfoColor;
    private static final int COLOR_SPECIAL_MODEL = Color.WHITE;

    /**
     * 是否可以获取通知栏模块化接口
     */
    private boolean mNotificationExtraCanFetch = true;
    /**
     * item_type = book上报过否
     */
    private boolean mNotificationCanReportExpose = true;

    /**
     * 通知栏模块化接口返回的数据
     */
    private JSONObject mNotificationExtra;

    /**
     * 是否方案一，自定义 RemoteViews 布局排布
     *
     * @return false:自带样式
     */
    public static boolean isCustomStyle() {
        // Always true, so showNotification takes the RemoteViews branch and updateNotification
        // changes the button image rather than the actions.
        return true;
    }

    /**
     * onStartCommand calls equals on the action strings these methods return, so each must be
     * non-null.
     */
    public abstract String actionStartForground();

    public abstract String actionStopForground();

    public abstract String getActionUpdateNotification();

    public abstract String getActionShowNotification();

    public abstract String getActionClearNotification();

    /**
     * Flag compared with the static flags; 3 adds a notification source extra, and 2 and 3 choose
     * which book data goes into reports.
     */
    public abstract int getServiceFlag();

    public abstract Class getIntentComponentClass();

    /**
     * Suffix appended to the package name to form the broadcast action of the play and pause
     * button; the exit suffix is used the same way for the close action.
     */
    public abstract String getNotificationPlay();

    public abstract String getNotificationExit();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification posted by startForeground.
        stopForeground(true);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent goes straight to the base implementation with no notification work.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        } else {
            return super.onStartCommand(intent, flags, startId);
        }

        if (getActionShowNotification().equals(action)) {
            // After the notification was hidden, the exposure report is re-armed so this show
            // reports again.
            if (!mShowNotifycation) {
                mNotificationCanReportExpose = true;// 清理状态
            }
            mShowNotifycation = true;
            mIsPlaying = false;
            // A different service showed last: its flag and clear action are copied into finals
            // before the statics are overwritten below, then a start of that service with its
            // clear action is posted to the app handler.
            if (mLastServiceFlag != -1) {
                if (StringUtil.isNotEmpty(mLastClearNotification) && mLastServiceFlag != getServiceFlag()) {
                    // 清除上一个服务的通知栏
                    if (APP.getCurrHandler() != null) {
                        final int pendingFlag = mLastServiceFlag;
                        final String pendingClear = mLastClearNotification;
                        APP.getCurrHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                PluginRely.startService(pendingFlag, null, null, pendingClear);
                            }
                        });
                    }
                }
            }
            // Recording this service as the last shown is what lets it post in updateNotification
            // and startForeground.
            mLastServiceFlag = getServiceFlag();
            mLastClearNotification = getActionClearNotification();

            String title = intent.getStringExtra(KEY_PARAM_TITLE);
            String message = intent.getStringExtra(KEY_PARAM_MESSAGE);
            String coverpath = intent.getStringExtra(KEY_PARAM_COVERPATH);
            String coverurl = intent.getStringExtra(KEY_PARAM_COVERURL);
            mStatus = intent.getIntExtra(KEY_PARAM_STATUS, 0);
            Bundle extras = intent.getExtras();
            // Extras may be null when the intent carries none.
            showNotification(message, title, coverpath, coverurl, mStatus, extras);
        } else if (getActionUpdateNotification().equals(action)) {
            mStatus = intent.getIntExtra(KEY_PARAM_STATUS, 0);
            // Not forced, so the notification is reposted only if the play state changed.
            updateNotification(mStatus, false);
        } else if (getActionClearNotification().equals(action)) {
            // Clearing stops the foreground and the service; the flag is cleared afterwards so
            // later update intents are ignored.
            clearNotification();
            mShowNotifycation = false;
        } else if (actionStopForground().equals(action)) {
            mShowNotifycation = false;
            stopForeground();
        } else if (actionStartForground().equals(action)) {
            startForeground();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showNotification(String message, String title, String coverpath,
                                  String coverurl, int status, Bundle extras) {
        // Both the requested size and the radius are 48dp, passed to the image loader below.
        int size = Util.dipToPixel2(this, 48);
        int radius = Util.dipToPixel2(this, 48);

        Intent intent = new Intent();

        {
            // For flag 3 the extras get a notification source marker, creating a Bundle when the
            // intent had none.
            if (getServiceFlag() == 3) {
                // 走到这里最初打开方式为通知栏打开的
                if (extras == null) {
                    extras = new Bundle();
                }
                extras.putString("notification_source", "notification_source");
            }

        }
        intent.setClass(this, getIntentComponentClass());
        intent.putExtras(extras);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target and replaces
        // its extras on every show.
        mContentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // System media-style branch, taken only when the custom style is off on Android N or
        // later.
        if (!isCustomStyle() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Notification.Builder nBuilder = new Notification.Builder(this).setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title).setContentText(message)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setActions(getActionPause(), getActionExit())
                    .setContentIntent(mContentIntent)
                    .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1))//紧凑视图
                    .setColor(Color.parseColor("#ffffff"));
            if (Build.VERSION.SDK_INT >= 26 /*Build.VERSION_CODES.O*/) {
                nBuilder.setChannelId(PushChannels.getChannelId(2));
            }
            mNotification = nBuilder.build();

        } else {
            // Custom layout; for a package "a.b" and suffix ".play" the play button broadcasts the
            // action "a.b.play".
            mNotificationView = new RemoteViews(getPackageName(), R.layout.tts_notification_bar);
            mNotificationView.setOnClickPendingIntent(R.id.btn_notification_play, PendingIntent.getBroadcast(AudioNotificationServiceBase.this, 0, new Intent(APP.getPackageName() + getNotificationPlay()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            mNotificationView.setTextViewText(R.id.tex_notification_titile, title);
            mNotificationView.setTextViewText(R.id.tex_notification_msg, message);
            mNotification = new NotificationCompat.Builder(this)
                    .setSmallIcon(Util.getNotificationIconId())
                    .setContentTitle(title).setContentText(message)
                    .setContent(mNotificationView)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentIntent(mContentIntent)
                    .setChannelId(PushChannels.getChannelId(2))
                    .build();
            // Applies the device text colours and sets the play button to the tinted pause icon;
            // updateNotification later replaces that image from resources.
            initNotificationColor(mNotificationView);

            // The cover loads asynchronously; on a valid bitmap it is drawn with 3dp rounded
            // corners and the notification is force-reposted, and on error the notification keeps
            // no cover.
            VolleyLoader.getInstance().get(coverurl, coverpath, new ImageListener() {
                @Override
                public void onResponse(ImageContainer response, boolean arg1) {
                    if (!BitmapUtil.isInvalid(response.mBitmap) && mNotificationView != null) {
                        mNotificationView.setImageViewBitmap(R.id.img_notification_cover, UtilTools.toRoundCorner(response.mBitmap, Util.dipToPixel2(3)));
                        updateNotification(mStatus, true);
                    }
                }

                @Override
                public void onErrorResponse(ErrorVolley error) {
                }
            }, size, radius);
        }

        // The manager is assigned only here, so updateNotification returns early before the first
        // show.
        mNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Forced so the fresh notification is posted even if the play state is unchanged.
        updateNotification(status, true);
        // The extra is fetched once; the listener sets the flag back to true on event type 0,
        // allowing a refetch on a later show, otherwise the cached body is reapplied.
        if (mNotificationExtraCanFetch) {
            fetchExtra();
            mNotificationExtraCanFetch = false;
        } else if (mNotificationExtra != null) {
            updateTTSNotificationExtra(mNotificationExtra);
        }

        // The exposure is reported once per show cycle; it is re-armed in onStartCommand when
        // showing after a hide.
        if (mNotificationCanReportExpose) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("item_type", "book");
                appendReportInfo(getServiceFlag(), jsonObject);
            } catch (JSONException e) {
            }
            // Sent even when building the JSON failed partway, with whatever fields were added.
            MineRely.sensorsTrack("get_Item", jsonObject);
            mNotificationCanReportExpose = false;
        }
    }

    private void updateNotification(int status, boolean force) {
        // Returns before the first show, and whenever the notification was hidden by the clear or
        // stop actions.
        if (mNotificationMgr == null || mContentIntent == null || mNotification == null || !mShowNotifycation)
            return;
        // Only status 3 counts as playing and shows the pause icon; any other value shows play.
        boolean isPlaying = status == 3;
        if (mIsPlaying != isPlaying || force) {
            mIsPlaying = isPlaying;

            if (isCustomStyle() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (status == 3) {
                    mNotificationView.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_pause);
                } else {
                    mNotificationView.setImageViewResource(R.id.btn_notification_play, R.drawable.img_tts_notification_play);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //动态修改Notification.Action的Icon
                if (mNotification.actions != null) {
                    // Only slot 0 is swapped between pause and play; slot 1 stays the exit action.
                    mNotification.actions[0] = (status == 3) ? getActionPause() : getActionPlay();
                }
            }

            // Synchronised on the service, the same monitor as the lock methods.
            synchronized (this) {
                try {
                    // Services other than the last shown keep their built notification but never
                    // post it.
                    if (getServiceFlag() == mLastServiceFlag) {
                        startForeground(NOTIFICATION_ID, mNotification);
                        mCurServiceFlag = getServiceFlag();
                    }
                } catch (Exception e) {
                    // A failed startForeground is logged and the current flag stays unchanged.
                    e.printStackTrace();
                }
            }
        }
    }

    private void clearNotification() {
        stopForeground();
        stopSelf();
    }

    /**
     * The locks are acquired even when this service is not the last shown and posts nothing.
     */
    private void startForeground() {
        try {
            aquirePlayerWifiLocker(APP.getAppContext());
            if (getServiceFlag() == mLastServiceFlag) {
                if (null != mNotification) {
                    startForeground(NOTIFICATION_ID, mNotification);
                    mCurServiceFlag = getServiceFlag();
                }
            }
        } catch (Exception e) {
        }
    }

    private void stopForeground() {
        // The current flag is reset only if it belongs to this service, so stopping one service
        // leaves another's flag in place.
        if (mCurServiceFlag == getServiceFlag()) {
            mCurServiceFlag = -1;
        }
        releasePlayerWakeLocker();
        try {
            stopForeground(true);
        } catch (Exception e) {
        }
    }

    /**
     * Creates a partial wake lock and a high-performance Wi-Fi lock on first use and acquires each
     * only if not already held, so repeated calls do not stack acquisitions.
     */
    public synchronized void aquirePlayerWifiLocker(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zyWakeLock");
        }
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        if (mWifiLock == null) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "zyTrPlayWifiLock");
        }
        if (mWifiLock != null && !mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }

    /**
     * Held locks are released and set to null, so the next acquire creates new ones; a lock that
     * is not held is kept.
     */
    public synchronized void releasePlayerWakeLocker() {
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
            mWifiLock = null;
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * 白色模型 的判断
     *
     * @return
     */
    private static final boolean isSpecialModel() {
        // The model is upper-cased and compared exactly with each entry; an empty model is never
        // special.
        String[] specialModes = new String[]{"OPPO A33"};//only mtk 黑色主题,
        String model = DeviceInfor.mModelNumber;
        if (TextUtils.isEmpty(model)) return false;
        else model = model.toUpperCase();

        int index = 0;
        for (; index < specialModes.length; index++) {
            if (TextUtils.equals(model, specialModes[index])) return true;
        }

        return false;
    }

    /**
     * Reads the single requested textColor attribute (index 0) from the title or info style,
     * recycling the TypedArray after the read.
     */
    private static ColorStateList getNotificationTitleInfoColor(boolean isTitle) {
        int[] attrs = new int[]{android.R.attr.textColor};
        int indexOfAttrTextSize = 0;

        TypedArray a = APP.getAppContext().getTheme().obtainStyledAttributes(
                isTitle ? R.style.NotificationTitle : R.style.NotificationInfo, attrs);
        ColorStateList txtColor = a.getColorStateList(indexOfAttrTextSize);
        a.recycle();

        return txtColor;
    }

    /**
     * Special models get white; Android KitKat and older use the info style colour, newer versions
     * the title colour.
     */
    private static ColorStateList getFitIconColor() {
        if (sIsSpecialModel) {
            return ColorStateList.valueOf(COLOR_SPECIAL_MODEL);
        } else {
            return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ?
                    getNotificationTitleInfoColor(false) : getNotificationTitleInfoColor(true);

        }
    }

    /**
     * Computed on the first getFitTintBitmap call from the special-model flag at that moment and
     * never recomputed.
     */
    private static ColorStateList sIconColor;

    /**
     * 适配系统,获取相对的图标 bitmap
     *
     * @param drawableId
     * @return
     */
    public static Bitmap getFitTintBitmap(int drawableId) {
        if (sIconColor == null) {
            sIconColor = getFitIconColor();
        }
        Context context = APP.getAppContext();
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // mutate keeps the tint off other users of the same drawable resource.
        DrawableCompat.setTintList(DrawableCompat.wrap(drawable).mutate(), sIconColor);
        return BitmapUtil.drawableToBitmap(drawable);
    }

    /**
     * @param views notification view,需要完整的
     */
    public static void initNotificationColor(RemoteViews views) {
        // Re-evaluated on every call; text colours change only for special models.
        sIsSpecialModel = isSpecialModel();
        if (views != null) {
            if (sIsSpecialModel) {//使用特定白色,
                sSpecialTitleColor = COLOR_SPECIAL_MODEL;
                sSpecialInfoColor = COLOR_SPECIAL_MODEL;

                views.setTextColor(R.id.tex_notification_titile, sSpecialTitleColor);
                views.setTextColor(R.id.tex_notification_msg, sSpecialInfoColor);
            }

            views.setImageViewBitmap(R.id.btn_notification_play, getFitTintBitmap(R.drawable.img_tts_notification_pause));
        }
    }

    /**
     * Pause and play send the same broadcast action with request code 0; only the icon and label
     * differ.
     */
    private Notification.Action getActionPause() {
        if (mActionPause == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mActionPause = new Notification.Action(R.drawable.pause, "Pause", PendingIntent.getBroadcast(AudioNotificationServiceBase.this, 0, new Intent(APP.getPackageName() + getNotificationPlay()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return mActionPause;
    }

    private Notification.Action getActionPlay() {
        if (mActionPlay == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mActionPlay = new Notification.Action(R.drawable.play, "Play", PendingIntent.getBroadcast(AudioNotificationServiceBase.this, 0, new Intent(APP.getPackageName() + getNotificationPlay()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return mActionPlay;
    }

    private Notification.Action getActionExit() {
        if (mActionExit == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mActionExit = new Notification.Action(R.drawable.notification_close, "Close", PendingIntent.getBroadcast(AudioNotificationServiceBase.this, 0, new Intent(APP.getPackageName() + getNotificationExit()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return mActionExit;
    }

    /**
     * Requests the notice-bar settings with the user name, sign parameters and type 2. On event
     * type 5 the response must have code 0 (a missing code counts as -1), or the exception is
     * swallowed and nothing is applied.
     */
    public void fetchExtra() {
        HttpChannel mFetchExtra = new HttpChannel();
        mFetchExtra.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventType, Object obj) {
                if (eventType == 0) {
                    mNotificationExtraCanFetch = true;
                    return;
                }
                switch (eventType) {
                    case 5:
                        try {
                            JSONObject resultJson = new JSONObject(String.valueOf(obj));
                            int nErr = resultJson.optInt("code", -1);
                            if (nErr != 0) {
                                throw new JSONCodeException(nErr, resultJson.optString("msg"));
                            }
                            final JSONObject body = resultJson.optJSONObject("body");
                            // The body is applied on the UI thread because it edits the
                            // RemoteViews and reposts.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateTTSNotificationExtra(body);
                                }
                            });
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        });

        Map<String, String> urlParamsMap = new HashMap<>();
        urlParamsMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(urlParamsMap);
        urlParamsMap.put("type", "2");

        // The query is built from the map, then appended to the notice-bar URL before the common
        // URL parameters are added.
        String url = UrlBuilder.buildQuery(urlParamsMap, "usr");

        mFetchExtra.getUrlString(PluginRely.appendURLParam(URL.URL_BROWSER_NOTICE_BAR + url));
    }

    private void updateTTSNotificationExtra(JSONObject body) {
        // Cached before the checks, so a body received while hidden is reapplied on the next show.
        mNotificationExtra = body;
        if (!mShowNotifycation) {
            return;
        }

        if (mNotificationView == null) {
            return;
        }

        JSONObject jsonBody = null;
        if (body != null) {
            jsonBody = body.optJSONObject("buttonConf");
        }
        // Without a buttonConf object the layout is left unchanged.
        if (jsonBody == null) {
            return;
        }

        String actionText = jsonBody.optString("content");
        String eventJumpUrl = jsonBody.optString("url");
        int eventJumpType = jsonBody.optInt("jumpType");

        int id_action = R.id.id_action;
        // Empty content hides the action button; an empty URL below removes its click handler.
        mNotificationView.setViewVisibility(id_action, (TextUtils.isEmpty(actionText) ? View.GONE : View.VISIBLE));
        mNotificationView.setTextViewText(id_action, actionText);

        if (TextUtils.isEmpty(eventJumpUrl)) {
            mNotificationView.setOnClickPendingIntent(id_action, null);
        } else {
            JSONObject eventData = new JSONObject();
            try {
                eventData.put("button", actionText);
                eventData.put("item_type", "button");
                appendReportInfo(getServiceFlag(), eventData);
            } catch (JSONException e) {
            }

            // The click reports the button text along with the flag's book data.
            PendingIntent eventPi = createPendingIntent(AudioNotificationServiceBase.this,
                    eventJumpType, eventJumpUrl, eventData);
            mNotificationView.setOnClickPendingIntent(R.id.id_action, eventPi);
        }

        // Posts directly, then startForeground() acquires the locks and posts the same
        // notification again.
        if (getServiceFlag() == mLastServiceFlag) {
            startForeground(NOTIFICATION_ID, mNotification);
            mCurServiceFlag = getServiceFlag();

            startForeground();
        }
    }

    /**
     * Opens EventActivity with the event data as a JSON string, the click_Item event id and the
     * jump fields; the jump type is the request code, so each type keeps its own PendingIntent.
     */
    private PendingIntent createPendingIntent(Context context, int eventType, String eventUrl, JSONObject eventData) {
        Intent intent = new Intent();
        intent.setClass(context, EventActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("eventData", eventData.toString());
        intent.putExtra("eventId", "click_Item");
        intent.putExtra("jumpType", eventType);
        intent.putExtra("jumpUrl", eventUrl);
        return PendingIntent.getActivity(context, eventType, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reports a notification button click for the given flag, with the same block, position and
     * book fields as other reports.
     */
    public static void reportPlayClickEvent(int serviceFlag, String button) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("button", button);
            jsonObject.put("item_type", "button");
            appendReportInfo(serviceFlag, jsonObject);
        } catch (JSONException e) {
        }

        MineRely.sensorsTrack("click_Item", jsonObject);
    }

    /**
     * Adds fixed block and position fields; flag 2 adds the voice player's current chapter ids,
     * flag 3 the current TTS bean or else the one from UtilTools.getTTSBeanFromSp. Other flags and
     * null beans add no ids.
     */
    private static void appendReportInfo(int serviceFlag, JSONObject jsonObject) throws JSONException {
        jsonObject.put("block", "item");
        jsonObject.put("position", "系统通知栏");

        switch (serviceFlag) {
            case 2:
                jsonObject.put("content", "听书播放器");
                ChapterBean chapterBean1 = VoicePlayer.getInstance().getCurrentChapter();
                if (chapterBean1 != null) {
                    jsonObject.put("item_id", chapterBean1.getBookId());
                    jsonObject.put("chapters_id", chapterBean1.getChapterId());
                }
                break;
            case 3:
                jsonObject.put("content", "TTS播放器");
                TTSSaveBean chapterBean2 = TTSEntryUtils.getTTSCurtBean();
                if (chapterBean2 == null) {
                    chapterBean2 = UtilTools.getTTSBeanFromSp();
                }
                if (chapterBean2 != null) {
                    jsonObject.put("item_id", chapterBean2.getBookID());
                    jsonObject.put("chapters_id", chapterBean2.getCurChapterIndex());
                }
                break;
        }
    }
}
