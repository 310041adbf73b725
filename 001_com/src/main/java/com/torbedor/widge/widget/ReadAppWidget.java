/*
 * Drives the home-screen reading widget. onUpdate loads the current book into the static sBookInfo
 * and renders it into a RemoteViews, and a click opens a dispatch activity through a deep-link URI
 * built from the same book data. The cover image loads asynchronously, and each result triggers
 * another updateAppWidget for that id. notifyUpdate lets other code force a refresh by
 * broadcasting the standard update action. The enable, disable and delete callbacks record
 * analytics events, the widget-added state and a dynamic shortcut.
 */
package com.torbedor.widge.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.ui.ReadAppWidgetDispatchActivity;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.widget.ShortcutHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ReadAppWidget extends AppWidgetProvider {

    private static final String TAG = "widget_read";
    /**
     * Built once per provider instance and then reused; the image callbacks change and push this
     * same object.
     */
    private RemoteViews remoteViews;
    /**
     * Book shown by the widget, shared across instances; buildReadUri and updateWidget read it and
     * assume it is non-null.
     */
    private static WidgetBookInfo sBookInfo;

    /**
     * Sends ACTION_APPWIDGET_UPDATE with every placed widget id to this provider, which leads to
     * onUpdate. Does nothing when no widget is placed, and any exception is only printed.
     */
    public static void notifyUpdate() {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(APP.getAppContext());
            if (appWidgetManager != null) {
                int[] appIdsArr = appWidgetManager.getAppWidgetIds(new ComponentName(APP.getAppContext(), ReadAppWidget.class));
                if (appIdsArr != null && appIdsArr.length > 0) {
                    Intent intent = new Intent(APP.getAppContext(), ReadAppWidget.class);
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appIdsArr);
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "(ReadAppWidget.java)-->主动触发了更新逻辑");
                    }
                    APP.getAppContext().sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Targets the dispatch activity in a new task, with the read URI as data. Request code 0 with
     * FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and replace its URI, so a click
     * opens the book loaded last; FLAG_IMMUTABLE stops holders of the intent from filling it in.
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ReadAppWidgetDispatchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("SCHEME_CAN_SHOW_SCREEN_AD", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(buildReadUri("widgetreadbook"));
        return PendingIntent.getActivities(APP.getAppContext(), 0, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds the query from sBookInfo fields, with numbers passed through String.valueOf.
     * Parameter order follows HashMap iteration, so it is not fixed.
     */
    private Uri buildReadUri(String pathName) {

        // 第一步创建query
        Uri readUri = null;
        Map<String, String> mQueryParams = new HashMap<String, String>();
        mQueryParams.put("bookid", String.valueOf(sBookInfo.bookId));
        mQueryParams.put("bookname", sBookInfo.bookName);
        mQueryParams.put("chapid", String.valueOf(sBookInfo.chapId));
        mQueryParams.put("from", "小组件");
        mQueryParams.put("type", String.valueOf(sBookInfo.type));
        mQueryParams.put("launchType", String.valueOf(sBookInfo.actionText));
        mQueryParams.put("chapterIndex", String.valueOf(sBookInfo.chapterIndex));
        mQueryParams.put("readPosition", sBookInfo.readPosition);
        mQueryParams.put("bookPath", sBookInfo.bookPath);
        // Action type 4 also adds isTTS=true.
        if (sBookInfo.actionType == 4) {
            mQueryParams.put("isTTS", "true");
        }

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("djireadertf");
        uriBuilder.authority("com.dorvadex.ddRead");
        uriBuilder.appendPath(pathName);
        if (!Util.isEmpty(mQueryParams)) {
            Iterator<Map.Entry<String, String>> iterator = mQueryParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String vaule = entry.getValue();
                uriBuilder.appendQueryParameter(key, vaule);
            }
        }
        readUri = uriBuilder.build();
        return readUri;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "onDeleted: 删除了组件-->" + appWidgetIds.toString());
        }

        try {
            JSONObject json = new JSONObject();
            json.put("result", "已删除");
            SensorsDataHelper.trackEvent("widget_delete", json);
        } catch (Exception e) {
        }
        WidgetUtil.clearShowCountAndSetNextShowTime();
    }

    @Override
    public void onDisabled(Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "最后一个小组件被移除了");
        }

        WidgetUtil.updateAddWidgetStatus(false);
        WidgetUtil.eventWidgetState();
        WidgetUtil.setLatestShowWidgetDialogTime(PluginRely.getServerTimeOrPhoneTime());
        ShortcutHelper.removeShortcuts(Arrays.asList("shortcut_id_4"));
    }

    @Override
    public void onEnabled(Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "添加了第一个小组件");
        }

        WidgetUtil.updateAddWidgetStatus(true);
        try {
            JSONObject json = new JSONObject();
            json.put("result", "创建成功");
            SensorsDataHelper.trackEvent("widget_create", json);
        } catch (Exception e) {
        }
        WidgetUtil.eventWidgetState();

        // Dynamic shortcuts exist only from API 25 (N_MR1). The shortcut is added only when no
        // dynamic shortcut with its id is present, which avoids duplicates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutInfo shotInfo = ShortcutHelper.createRemoveComponentShortcut();
            if (!ShortcutHelper.hasDynamicShortcut(shotInfo.getId())) {
                ShortcutHelper.addShortcuts(Arrays.asList(shotInfo));
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "onReceive: " + intent.toString());
        }
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        sBookInfo = WidgetUtil.getData(isVoiceMode());

        for (int appId : appWidgetIds) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "onUpdate: " + appId);
            }
            updateWidget(context, appWidgetManager, appId);
        }

    }

    /**
     * Action types 3, 4 and 5 count as voice mode, and a null book counts as not voice.
     */
    private boolean isVoiceMode() {
        return sBookInfo != null && (sBookInfo.actionType == 3 || sBookInfo.actionType == 5 || sBookInfo.actionType == 4);
    }


    private void updateWidget(final Context context, final AppWidgetManager manager, final int appId) {
        // Only the first id in the manager's list is rendered: with ids [12, 15], the call for 12
        // updates and the call for 15 does nothing.
        int[] appIdsArr = manager.getAppWidgetIds(new ComponentName(context, ReadAppWidget.class));
        if (appIdsArr != null && appIdsArr.length > 0 && appIdsArr[0] == appId) {
            if (remoteViews == null) {
                remoteViews = new RemoteViews(APP.getPackageName(), R.layout.read_app_widget_layout);
            }

            // Fallback for when getData returned null, using non-voice data.
            if (sBookInfo == null) {
                sBookInfo = WidgetUtil.getData(false);
            }

            remoteViews.setTextViewText(R.id.id_widget_book_name, sBookInfo.bookName);
            // An empty description hides its view instead of showing blank text.
            if (TextUtils.isEmpty(sBookInfo.desc)) {
                remoteViews.setViewVisibility(R.id.id_widget_book_desc, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.id_widget_book_desc, View.VISIBLE);
                remoteViews.setTextViewText(R.id.id_widget_book_desc, sBookInfo.desc);
            }
            remoteViews.setTextViewText(R.id.id_widget_action_btn, sBookInfo.actionText);
            remoteViews.setOnClickPendingIntent(R.id.id_widget_root, createPendingIntent());

            // the view that shows the cover, switched for voice books
            int coverViewId = R.id.id_widget_cover;
            int bitmapId = R.drawable.ic_widget_cover;
            int coverWidth = Util.dipToPixel2(28);
            int conerHeight = Util.dipToPixel2(37);
            // Chooses the cover view to show, its placeholder drawable and its size. Types 4 to 6
            // use the square 37 dp voice view, types 1 to 3 use a 28 by 37 dp cover, and any other
            // type keeps the defaults above without changing visibility.
            switch (sBookInfo.actionType) {
                case 1:
                case 3:
                    remoteViews.setViewVisibility(R.id.id_widget_cover, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.id_widget_cover_voice, View.GONE);
                    coverWidth = Util.dipToPixel2(28);
                    conerHeight = Util.dipToPixel2(37);
                    break;
                case 2:
                    remoteViews.setViewVisibility(R.id.id_widget_cover, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.id_widget_cover_voice, View.GONE);
                    bitmapId = R.drawable.ic_widget_defaullt_cover;
                    coverWidth = Util.dipToPixel2(28);
                    conerHeight = Util.dipToPixel2(37);
                    break;
                case 4:
                case 5:
                case 6:
                    remoteViews.setViewVisibility(R.id.id_widget_cover, View.GONE);
                    coverViewId = R.id.id_widget_cover_voice;
                    remoteViews.setViewVisibility(R.id.id_widget_cover_voice, View.VISIBLE);
                    bitmapId = R.drawable.ic_widget_cover_voice;
                    coverWidth = Util.dipToPixel2(37);
                    conerHeight = coverWidth;
                    break;
            }

            // Effectively final copies, which the anonymous listener below needs in order to
            // capture these values.
            int finalId = bitmapId;
            int finalViewId = coverViewId;
            int finalCoverWidth = coverWidth;
            int finalRootHeight = conerHeight;
            // Type 2 skips the network and draws the local default cover straight away, with 4 dp
            // rounded corners at the chosen size.
            if (sBookInfo.actionType == 2) {
                Bitmap newBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), finalId);
                if (!BitmapUtil.isInvalid(newBitmap)) {
                    Bitmap roundBitmap = UtilTools.toRoundCorner2(newBitmap, Util.dipToPixel2(4), finalCoverWidth, finalRootHeight);
                    remoteViews.setImageViewBitmap(finalViewId, roundBitmap);
                }
            } else {
                // Loads the cover by URL and cache path at the chosen pixel size. Both callbacks
                // round the bitmap and push the views again for this id, and they fall back to the
                // placeholder drawable on an error or an invalid bitmap.
                VolleyLoader.getInstance().get(sBookInfo.coverUrl, sBookInfo.coverPath, new ImageListener() {
                            @Override
                            public void onErrorResponse(ErrorVolley error) {
                                if (error != null) {
                                    Bitmap defaultBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), finalId);
                                    if (!BitmapUtil.isInvalid(defaultBitmap)) {
                                        if (remoteViews != null) {
                                            Bitmap roundBitmap = UtilTools.toRoundCorner2(defaultBitmap, Util.dipToPixel2(4), finalCoverWidth, finalRootHeight);
                                            remoteViews.setImageViewBitmap(finalViewId, roundBitmap);
                                            manager.updateAppWidget(appId, remoteViews);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onResponse(ImageContainer response, boolean isImmediate) {
                                if (!BitmapUtil.isInvalid(response.mBitmap)) {
                                    if (remoteViews != null) {
                                        Bitmap roundBitmap = UtilTools.toRoundCorner2(response.mBitmap, Util.dipToPixel2(4), finalCoverWidth, finalRootHeight);
                                        remoteViews.setImageViewBitmap(finalViewId, roundBitmap);
                                        manager.updateAppWidget(appId, remoteViews);
                                    }
                                } else {
                                    Bitmap defaultBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), finalId);
                                    if (!BitmapUtil.isInvalid(defaultBitmap)) {
                                        if (remoteViews != null) {
                                            Bitmap roundBitmap = UtilTools.toRoundCorner2(defaultBitmap, Util.dipToPixel2(4), finalCoverWidth, finalRootHeight);
                                            remoteViews.setImageViewBitmap(finalViewId, roundBitmap);
                                            manager.updateAppWidget(appId, remoteViews);
                                        }
                                    }
                                }
                            }
                        }, coverWidth, conerHeight
                );
            }
            // Pushes the text, visibility and click handling now; for types other than 2, the
            // cover can arrive later through the listener, which calls updateAppWidget again.
            manager.updateAppWidget(appId, remoteViews);
        }
    }
}
