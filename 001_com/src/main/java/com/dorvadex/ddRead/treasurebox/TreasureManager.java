/*
 * Manages reward tasks built from ad material, covering fetch, render and completion. On the
 * request side, requestTreasure tries loadMaterial (in-memory cache, then resultStore), then the
 * network request, then buildDefaultMaterial, and hands the result to cacheMaterial. On the render
 * side, bindTreasureView passes valid ads to renderTreasureView, which picks a layout per
 * interaction type and may call styleDoneButton. Task progress is keyed by task key through
 * resultCache states and stateListeners, and by slot id through TreasureTaskStore. onTaskComplete
 * only fires when onTaskStart has first registered a listener, and onTaskStart only acts once
 * cacheMaterial has created an entry.
 */
package com.dorvadex.ddRead.treasurebox;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvadex.ddRead.treasure.AdRequestFilter;
import com.dorvadex.ddRead.treasure.DefaultTreasureTask;
import com.dorvadex.ddRead.treasure.VideoTreasureTask;
import com.telrono.advlib.__remote__.core.MultiAdObject;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.proto.response.NativeMaterial;
import com.telrono.advlib.__remote__.core.proto.response.SDKPriceInfo;
import com.telrono.advlib.__remote__.core.proto.response.qm.qma.a;
import com.telrono.advlib.__remote__.core.qma.qm.e;
import com.telrono.advlib.__remote__.core.qma.qm.s;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadEntity;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.helper.util.Background;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview.DownloadBar2;
import com.telrono.advlib.__remote__.ui.banner.qmb.b;
import com.telrono.advlib.__remote__.utils.f;
import com.telrono.advlib.__remote__.utils.g;
import com.telrono.advlib.__remote__.utils.j;
import com.telrono.advlib.__remote__.utils.network.c;
import com.telrono.advlib.core.AdRequestParam;
import com.telrono.advlib.core.ICliBundle;
import com.telrono.advlib.core.IMultiAdObject;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreasureManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile TreasureManager instance;
    private final AdRequestResult resultStore = AdRequestResult.getInstance();
    /**
     * Listener per task key, added by onTaskStart and removed by onTaskComplete or when
     * loadMaterial evicts the key.
     */
    private HashMap<String, IMultiAdObject.ADStateListener> stateListeners = new HashMap<>();
    /**
     * In-memory entry per task key. cacheMaterial and loadMaterial fill it, and its state field
     * drives isTaskDone, onTaskStart and whether cacheMaterial may replace it.
     */
    private HashMap<String, AdRequestResult.Callback> resultCache = new HashMap<>();
    /**
     * Written by renderTreasureView and removed on eviction in loadMaterial; no method here reads
     * it back.
     */
    private HashMap<String, SoftReference<TextView>> buttonRefs = new HashMap<>();

    /**
     * One reusable filter per task key, created on first use by getTaskFilter.
     */
    private final ConcurrentHashMap<String, AdRequestFilter> taskFilters = new ConcurrentHashMap<>();
    public static String TASK_COIN_KEY = "treasure_task_coin_key";
    public static String TREASURE_TASK_TAG = "treasureTask";
    public static String TASK_KEY = "treasure_task_key";
    public static String IGNORE_DOU_DI_MATERIAL_KEY = "treasure_task_ignore_douDi_material_key";
    public static String DEFAULT_MATERIAL_STYLE_KEY = "treasure_default_material_style_key";
    public static String TASK_CACHE_IGNORE = "treasure_task_cache_ignore";
    public static String TASK_DONE = "treasure_task_done";
    /**
     * DOWN_APP, OPEN_APP, CLICK and AD_VIDEO are matched as substrings of task keys via contains,
     * not compared for equality.
     */
    public static String DOWN_APP = "downApp";
    public static String TASK_TREE_RESET = "treasure_task_tree_reset";
    public static String OPEN_APP = "openApp";
    public static String CLICK = "click";
    public static String AD_VIDEO = "adVideo";

    /**
     * resultCache states: cacheMaterial writes UNSET, onTaskStart moves it to NOT_LANDING or
     * LANDING, and onTaskComplete sets DONE.
     */
    public static int STATE_UNSET = -1;
    public static int STATE_NOT_LANDING = 1;
    public static int STATE_DONE = 2;
    public static int STATE_LANDING = 3;


    /**
     * Returns the cached filter for the key, or creates one: a key containing "adVideo" gets a
     * VideoTreasureTask and any other key a DefaultTreasureTask.
     */
    private AdRequestFilter getTaskFilter(@NonNull String task) {
        AdRequestFilter tempFilter = taskFilters.get(task);
        if (tempFilter != null) {
            return tempFilter;

        }
        if (task.contains(AD_VIDEO)) {
            tempFilter = new VideoTreasureTask();
        } else {
            tempFilter = new DefaultTreasureTask();
        }
        taskFilters.put(task, tempFilter);
        return tempFilter;
    }

    /**
     * Turns the action button into a disabled "completed" label. Defaults are radius 4, background
     * #D6D6D6 and white text, and each one is replaced only by a non-empty or non-zero value from
     * the ad's treasure-box style JSON.
     */
    private void styleDoneButton(AdsObject ads, TextView tv) {
        try {
            tv.setText("已完成");
            int radius = 4;
            String bgColor = "#D6D6D6";
            String textColor = "#ffffff";
            String config = TreasureTaskHelper.getTreasureBoxStyle(ads);
            if (!TextUtils.isEmpty(config)) {
                JSONObject obj = new JSONObject(config);
                String textColor0 = obj.optString("treasureBoxTextColor");
                if (!TextUtils.isEmpty(textColor0)) {
                    textColor = textColor0;
                }
                String bgColor0 = obj.optString("treasureBoxBgColor");
                if (!TextUtils.isEmpty(bgColor0)) {
                    bgColor = bgColor0;
                }
                // optInt yields 0 when the key is missing, so a configured radius of 0 cannot
                // override the default 4.
                int radius0 = obj.optInt("treasureBoxBgRadius");
                if (radius0 != 0) {
                    radius = radius0;
                }

            }
            GradientDrawable bg = new Background.Build().color(Color.parseColor(bgColor))
                    .radius(s.a(e.a(), radius))
                    .createBackground();
            tv.setTextColor(Color.parseColor(textColor));
            tv.setBackgroundDrawable(bg);
            tv.setVisibility(View.VISIBLE);
            tv.setEnabled(false);
            tv.setClickable(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets the holder's controls to hidden, then fills title, subtitle and action button
     * according to the ad's interaction type. Afterwards it overlays the completion state from the
     * local store and the server flag. The small builder collects a label for the final log call
     * only.
     */
    private void renderTreasureView(@NonNull AdsObject ads, @NonNull b holder, @NonNull String taskKey) {
        TextView title = (TextView) holder.a("title");
        TextView subTitle = (TextView) holder.a("sub_title");
        TextView actionBtn = (TextView) holder.a("action_btn");
        TextView retryButton = (TextView) holder.a("retry_btn");

        FrameLayout dspLayout = (FrameLayout) holder.a("dspLayout");
        try {
            // The coin view is optional; any exception here is swallowed so the rest of the render
            // still runs.
            TextView coinTxt = (TextView) holder.a("coinTxt");
            if (coinTxt != null) {
                coinTxt.setText("最高+" + TreasureTaskHelper.getCoin(ads));
            }
        } catch (Exception ignore) {
        }

        DownloadBar2 downloadBar = (DownloadBar2) holder.a("downloadbar");
        // All four controls are hidden first because a reused holder may still show the previous
        // ad's state; each branch re-shows only what it needs.
        retryButton.setVisibility(View.GONE);
        downloadBar.setVisibility(View.GONE);
        dspLayout.setVisibility(View.GONE);
        actionBtn.setVisibility(View.GONE);
        // Stored softly so a cached button does not keep the view alive.
        buttonRefs.put(taskKey, new SoftReference<TextView>(actionBtn));
        StringBuilder small = new StringBuilder();

        // Branches are tested in order. Type 1 is a landing page; next, a true b.b result on the
        // package name; then type 2 with a package name; anything else shows the error text.
        if (ads.getInteractionType() == 1) {
            small.append("adx落地页");
            title.setText("点击浏览15s");
            actionBtn.setText("去浏览");
            actionBtn.setVisibility(View.VISIBLE);
            String oTitle = ads.getTitle();
            subTitle.setText(TextUtils.isEmpty(oTitle) ? ads.native_material.desc : oTitle);
        } else if (com.telrono.advlib.__remote__.core.qma.qm.b.b(e.a(), ads.getPackageName())) {
            small.append("adx拉活");
            actionBtn.setText("去体验");
            actionBtn.setVisibility(View.VISIBLE);
            title.setText(ads.getAppName());
            subTitle.setText("试玩1分钟");
        } else if (ads.getInteractionType() == 2 && !TextUtils.isEmpty(ads.getPackageName()) && !com.telrono.advlib.__remote__.core.qma.qm.b.b(e.a(), ads.getPackageName())) {
            // With the "820365" feature, a type 2 ad is shown as a browse task, and that needs a
            // non-empty h5_url; without it the error text is shown instead.
            if (ads.hasExpFeature("820365")) {
                if (!TextUtils.isEmpty(ads.native_material.h5_url)) {
                    small.append("adx激励浏览");
                    title.setText("浏览福利");
                    actionBtn.setText("去浏览");
                    actionBtn.setVisibility(View.VISIBLE);
                    String oTitle = ads.getTitle();
                    subTitle.setText(TextUtils.isEmpty(oTitle) ? ads.native_material.desc : oTitle);
                } else {
                    small.append("adx激励浏览H5地址为空");
                    title.setText("广告异常");
                    subTitle.setText("请点换一批！");
                    actionBtn.setText("去浏览");
                    actionBtn.setVisibility(View.VISIBLE);
                }
            } else {
                title.setText(ads.getAppName());
                subTitle.setText("下载并试玩1分钟");
                // The download bar and click handler are only set up while the slot is not marked
                // completed; a completed slot is handled by the block further down.
                if (!TreasureTaskStore.isTaskAndCompleteExists(ads.getAdslotId())) {
                    small.append("adx下载");
                    // The button text is cleared so the visible download bar carries the label.
                    actionBtn.setText("");
                    actionBtn.setVisibility(View.VISIBLE);
                    downloadBar.setVisibility(View.VISIBLE);
                    updateDownloadProgress(ads, downloadBar);
                    actionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            new a.a_2().a(ads).a()
                                    .a(v.getContext(), downloadBar, ads.getClickUrl())
                                    .d().a(v);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
            }

        } else {
            small.append("adx包名为空");
            title.setText("广告异常");
            subTitle.setText("请点换一批！");
            actionBtn.setText("去完成");
            actionBtn.setVisibility(View.VISIBLE);
        }
        // Applied after every branch, including the error branches.
        actionBtn.setOnTouchListener(com.telrono.advlib.__remote__.core.proto.response.presenter.helper.a.a());
        boolean isDone = false;
        // Local completion without server confirmation shows a retry button instead of the action
        // controls. Server confirmation shows the done style whether or not the slot is marked
        // locally.
        if (TreasureTaskStore.isTaskAndCompleteExists(ads.getAdslotId())) {
            //加载失败
            if (!TreasureTaskHelper.isDoneFromServer(ads)) {
                IMultiAdObject.ADStateListener ADStateListener = ads.getAdStateListener();
                retryButton.setVisibility(View.VISIBLE);
                actionBtn.setVisibility(View.GONE);
                downloadBar.setVisibility(View.GONE);
                dspLayout.setVisibility(View.GONE);
                subTitle.setText("已完成，但加载失败");
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (ADStateListener != null) {
                            // Event 6 is the same code onTaskComplete sends, so retry replays the
                            // completion event to the ad's listener.
                            ADStateListener.onAdEvent(6, new Bundle());
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                isDone = true;
                styleDoneButton(ads, actionBtn);
            }


        } else {
            if (TreasureTaskHelper.isDoneFromServer(ads)) {
                isDone = true;
                styleDoneButton(ads, actionBtn);
            }
        }
        g.b("渲染宝箱任务:" + taskKey + ",栏位id:" + ads.getAdslotId()+",物料"
                + "sourceMark:"+ads.native_material.source_mark+",样式id:"+ads.style_id+",是否完成:" + isDone + ",物料类型:" + small.toString() +
                ", isDoneFromServer:"+ TreasureTaskHelper.isDoneFromServer(ads)+", searchId:"+ads.getSearchID()
        );
    }

    private TreasureManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists.
     */
    public static TreasureManager getInstance() {
        if (instance == null) {
            synchronized (TreasureManager.class) {
                if (instance == null) {
                    instance = new TreasureManager();
                }
            }
        }
        return instance;
    }


    /**
     * Null ads, material or holder and ads without a task key are ignored, so renderTreasureView
     * can assume non-null inputs.
     */
    public void bindTreasureView(AdsObject ads, b holder, View adContainer) {
        if (ads == null || ads.native_material == null || holder == null) {
            return;
        }
        String taskKey = TreasureTaskHelper.getTaskKey(ads);
        if (TextUtils.isEmpty(taskKey)) {
            return;
        }
        renderTreasureView(ads, holder, taskKey);

    }


    /**
     * Blocking lookup that returns "" for an empty task key and for video tasks. Otherwise it
     * waits on the submitted Callable for timeout minus 200 ms; for example, 3000 gives a 2800 ms
     * wait. Any failure or timeout leaves material empty, and the default material is then used
     * unless the param disables it.
     */
    @WorkerThread
    public String requestTreasure(com.telrono.advlib.__remote__.utils.network.b netRequest, AdRequestParam param, final long timeout) {
        String taskKey = TreasureTaskHelper.getRequestTaskKey(param);
        if (TextUtils.isEmpty(taskKey) || taskKey.contains(AD_VIDEO)) {
            return "";
        }

        g.b("请求宝箱任务：taskKey:" + taskKey + ",忽略缓存:" + TreasureTaskHelper.isIgnoreCache(param) + ",是否已完成："+ TreasureTaskHelper.isTaskDone(param)+",栏位id:"+param.getAdslotID()+",是否重置："+ TreasureTaskHelper.isReset(param));
        final boolean disableDefaultMaterial = TreasureTaskHelper.isIgnoreDefaultMaterial(param);
        final AdRequestFilter filter = getTaskFilter(taskKey);
        String material = "";
        try {
            material = (String) j.a().a(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // Cached or stored material wins; the network request is only made when
                    // loadMaterial returns empty.
                    String temp = loadMaterial(param, filter);
                    if (!TextUtils.isEmpty(temp)) {
                        return temp;
                    }
                    temp = c.a(netRequest);
                    return temp;
                }
            }).get(timeout - 200, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(material) && !disableDefaultMaterial) {
            material = buildDefaultMaterial(param);
        }
        // Default material is cached too, so a later request for the same key can reuse it through
        // loadMaterial.
        getInstance().cacheMaterial(param, material);
        return material;
    }

    @WorkerThread
    public String buildDefaultMaterial(AdRequestParam param) {
        try {
            g.b("宝箱任务,走默认物料:" + TreasureTaskHelper.getRequestTaskKey(param));
            String oTitle = "";
            String oDesc = "";
            String oAppName = "";
            String oacurl = "";
            String oCurl = "";
            String oPackageName = "";
            String oAppIcon = "";
            int oDuration = 0;
            int oType = 1;
            JSONObject defaultMaterialConfig = com.telrono.advlib.__remote__.framework.config.a.c().c("ad_treasure_box_default");
            if (defaultMaterialConfig != null) {
                oAppName = defaultMaterialConfig.optString("app_name");
                oTitle = defaultMaterialConfig.optString("title");
                oPackageName = defaultMaterialConfig.optString("app_package");
                oacurl = defaultMaterialConfig.optString("c_url");
                oAppIcon = defaultMaterialConfig.optString("app_logo");
                oCurl = defaultMaterialConfig.optString("url");
                // The config's "logo_url" value is carried in oDesc and written back to logo_url
                // below.
                oDesc = defaultMaterialConfig.optString("logo_url");
                // With a config present, a missing "ad_type" or "duration" becomes 0 through
                // optInt.
                oType = defaultMaterialConfig.optInt("ad_type");
                oDuration = defaultMaterialConfig.optInt("duration");
            } else {
                oPackageName = "com.lechuan.mdwz";
                oTitle = "超级好看的免费小说";
                oAppName = "好书大全";
                oacurl = "https://downloads.example/release/app.apk";
                oCurl = "";
                oType = 2;
                oAppIcon = "";
                oDesc = "";
            }

            JSONObject jo = new JSONObject();
            jo.put("success", true);
            JSONArray ads = new JSONArray();
            jo.put("ads", ads);
            // A fresh random search id on every call, so two default materials are never identical
            // strings.
            jo.put("search_id", UUID.randomUUID().toString());
            AdsObject adsObject = new AdsObject();
            // Style id 9000008 unless the param's style JSON gives a non-zero treasureBoxStyleId.
            int style_id = 9000008;
            String styleExp = TreasureTaskHelper.getDefaultMaterialStyle(param);
            if (!TextUtils.isEmpty(styleExp)) {
                JSONObject expObj = new JSONObject(styleExp);

                int style = expObj.optInt("treasureBoxStyleId");
                if (style != 0) {
                    style_id = style;
                }

            }
            adsObject.style_id = style_id;
            adsObject.material_type = 1;
            NativeMaterial nativeMaterial = new NativeMaterial();
            // Always interaction type 2, so renderTreasureView takes its type-2 branch for default
            // material.
            nativeMaterial.interaction_type = 2;
            nativeMaterial.app_name = oAppName;
            nativeMaterial.title = oTitle;
            nativeMaterial.app_package = oPackageName;
            nativeMaterial.c_url = oacurl;
            nativeMaterial.url = oCurl;
            nativeMaterial.type = oType;
            nativeMaterial.app_logo = oAppIcon;
            nativeMaterial.logo_url = oDesc;
            nativeMaterial.duration = oDuration;
            adsObject.native_material = nativeMaterial;
            adsObject.sdkPriceInfo = new SDKPriceInfo();
            adsObject.sdkPriceInfo.dspCpm = 1;
            adsObject.feature_id = "558336";
            ads.put(f.a(adsObject));
            return jo.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Looks in resultCache, then resultStore. When filter.shouldRequest returns true, the entry is
     * promoted to resultCache and its material reused. When it returns false, the key is evicted
     * from all four maps and stores and "" is returned. With no entry at all, a task already
     * marked done gets default material.
     */
    @WorkerThread
    public String loadMaterial(AdRequestParam param, final AdRequestFilter filter) {
        String taskKey = TreasureTaskHelper.getRequestTaskKey(param);
        if (!TextUtils.isEmpty(taskKey)) {
            AdRequestResult.Callback cacheResult = resultCache.get(taskKey);
            if (cacheResult == null) {
                cacheResult = resultStore.getResult(taskKey);
            }
            if (cacheResult != null) {
                if (filter.shouldRequest(param, cacheResult)) {
                    g.b("宝箱任务,走缓存物料:" + taskKey);
                    // Promoting a store hit means the next lookup for this key is answered from
                    // memory.
                    resultCache.put(taskKey, cacheResult);
                    return cacheResult.material;

                } else {
                    g.b("宝箱任务，清除缓存" + taskKey);
                    resultCache.remove(taskKey);
                    buttonRefs.remove(taskKey);
                    stateListeners.remove(taskKey);
                    resultStore.removeResult(taskKey);
                    return "";

                }
            } else {
                if (TreasureTaskHelper.isTaskDone(param)) {
                    return buildDefaultMaterial(param);
                }
            }
        }
        return "";
    }


    /**
     * Drops in-memory entries for open-app, download and click keys only; resultStore and
     * listeners keep theirs. Removal goes through the iterator so the loop does not throw
     * ConcurrentModificationException.
     */
    public void clearCachedTasks() {
        Iterator<Map.Entry<String, AdRequestResult.Callback>> iterator = resultCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AdRequestResult.Callback> next = iterator.next();
            String taskId = next.getKey();
            if (TextUtils.isEmpty(taskId)) {
                continue;
            }
            if (taskId.contains(OPEN_APP)
                    || taskId.contains(DOWN_APP)
                    || taskId.contains(CLICK)
            ) {
                iterator.remove();
            }
        }
    }

    /**
     * Completes a task only if onTaskStart registered a listener for its key. Download tasks also
     * need the b.b check on the package to be true. Removing the listener first makes a second
     * call for the same key just log.
     */
    public void onTaskComplete(AdsObject ads) {
        if (!hasAdTaskKey(ads)) {
            return;
        }
        String taskKey = TreasureTaskHelper.getTaskKey(ads);
        if (taskKey.contains(DOWN_APP) && !com.telrono.advlib.__remote__.core.qma.qm.b.b(e.a(), ads.getPackageName())) {
            g.b("完成宝箱任务：被过滤");
            return;
        }
        IMultiAdObject.ADStateListener ADStateListener = stateListeners.remove(taskKey);
        if (ADStateListener != null) {
            g.b("完成宝箱任务adx:" + taskKey);
            TreasureTaskStore.markTaskAndCompleteExists(ads.getAdslotId());
            updateState(taskKey, STATE_DONE);
            ADStateListener.onAdEvent(6, new Bundle());
        } else {
            g.b("宝箱监听为空adx:" + taskKey);
        }
    }

    /**
     * Acts only when a download entity exists with status 64206, then posts UpdateProgress(64206,
     * 0) to the view through the qma.a handler.
     */
    public void updateDownloadProgress(@NonNull final AdsObject ads, @NonNull final com.telrono.advlib.__remote__.ui.elements.e adView) {


        Pair obj = com.telrono.advlib.__remote__.framework.DownloadManUtils.b.a(e.a(), ads);
        DownloadEntity downloadEntity = null;
        if (obj != null) {
            downloadEntity = (DownloadEntity) obj.second;

        }
        if (downloadEntity == null) {//还没创建下载
            return;


        }

        if (downloadEntity.status == 64206) {
            com.telrono.advlib.__remote__.framework.DownloadManUtils.qma.a.c().post(new Runnable() {
                @Override
                public void run() {
                    adView.UpdateProgress(64206, 0);
                }
            });
        }

    }

    /**
     * Skips empty material or key. An existing entry is kept once its state has left UNSET, so a
     * started or finished task keeps its material. An unstarted one is replaced with a new
     * timestamp, and the save to resultStore is submitted through j.a().
     */
    public void cacheMaterial(AdRequestParam param, String material) {
        if (TextUtils.isEmpty(material)) {
            return;

        }
        final String taskKey = TreasureTaskHelper.getRequestTaskKey(param);
        if (TextUtils.isEmpty(taskKey)) {
            return;
        }

        AdRequestResult.Callback exists = resultCache.get(taskKey);
        if (exists != null && exists.state != STATE_UNSET) {
            return;
        }

        final AdRequestResult.Callback newResult = new AdRequestResult.Callback();
        newResult.taskKey = taskKey;
        newResult.state = STATE_UNSET;
        newResult.material = material;
        newResult.timestamp = System.currentTimeMillis();
        resultCache.put(taskKey, newResult);
        j.a().a(new Runnable() {
            @Override
            public void run() {
                resultStore.saveResult(newResult);
            }
        });
    }

    /**
     * Changes only the in-memory state. The persisted record is then deleted via
     * resultStore.deleteResult, with the same entry (null if none) passed along.
     */
    public void updateState(String taskKey, int state) {
        AdRequestResult.Callback result = resultCache.get(taskKey);
        if (result != null) {
            result.state = state;
        }
        j.a().a(new Runnable() {
            @Override
            public void run() {
                resultStore.deleteResult(result);
            }
        });
    }

    /**
     * Marks the slot as having a task when a MultiAdObject loads and its ICliBundle exists without
     * lastError. Slots already marked completed are left alone, and any Throwable is caught so
     * loading is never interrupted.
     */
    public void markTaskOnLoad(@NonNull IMultiAdObject ads, @NonNull AdRequestParam param) {
        if (!hasTaskKey(param)) {
            return;
        }
        try {
            if (ads instanceof MultiAdObject) {
                MultiAdObject result = (MultiAdObject) ads;
                ICliBundle cliBundle = result.convert2ICliBundle();
                if (cliBundle == null || cliBundle.lastError != null) {
                    return;
                }
                String slotId = param.getAdslotID();
                if (TreasureTaskStore.isTaskAndCompleteExists(slotId)) {
                    return;
                }
                TreasureTaskStore.markTaskExists(slotId);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Only two cases change TreasureTaskStore: a completed slot with the reset flag is cleared,
     * and an uncompleted slot that already has a task is cleared when the ignore-cache flag is
     * set. Every other case only logs or does nothing.
     */
    public void onAdRequested(AdRequestParam param) {
        if (TextUtils.isEmpty(TreasureTaskHelper.getRequestTaskKey(param))) {
            return;
        }
        String slotId = param.getAdslotID();
        // Despite its name, this holds the reset flag, not a cache setting.
        boolean cache = TreasureTaskHelper.isReset(param);
        boolean isCompleteExists = TreasureTaskStore.isTaskAndCompleteExists(slotId);
        boolean isTaskExists = TreasureTaskStore.isTaskExists(slotId);
        boolean canRefresh = TreasureTaskHelper.isIgnoreCache(param);
        if (isCompleteExists) {//完成了,
            if (!cache) {
                g.b("宝箱adx完成，其余未完成");
            } else {//cache， 重置
                g.b("宝箱adx三个任务完成");
                TreasureTaskStore.clearTaskAndCompleteExists(slotId);
            }
        } else {//没有完成
            if (isTaskExists && !canRefresh) {//申请过
                if (!cache) {
                    g.b("宝箱adx左右切换拦截");
                }

            } else {
                if (isTaskExists && canRefresh) {
                    TreasureTaskStore.clearTaskAndCompleteExists(slotId);
                    g.b("宝箱adx换一批重新请求");
                }
            }
        }

    }

    /**
     * An in-memory entry decides by state DONE; without a task key or an entry, the server flag
     * decides.
     */
    public boolean isTaskDone(AdsObject ads) {
        if (ads == null) {
            return false;
        }
        String taskKey = TreasureTaskHelper.getTaskKey(ads);
        if (TextUtils.isEmpty(taskKey)) {
            return TreasureTaskHelper.isDoneFromServer(ads);
        }
        AdRequestResult.Callback temp = resultCache.get(taskKey);
        if (temp == null) {
            return TreasureTaskHelper.isDoneFromServer(ads);
        }

        return temp.state == STATE_DONE;
    }

    /**
     * Tasks without a key or not of the download kind always allow download. Download tasks need a
     * package name and a false b.b result on it.
     */
    public boolean isDownloadAllowed(AdsObject ads) {
        if (ads == null) {
            return false;
        }
        String taskKey = TreasureTaskHelper.getTaskKey(ads);
        if (TextUtils.isEmpty(taskKey) || !taskKey.contains(DOWN_APP)) {
            return true;
        }
        if (TextUtils.isEmpty(ads.getPackageName())) {
            return false;
        }
        return !com.telrono.advlib.__remote__.core.qma.qm.b.b(e.a(), ads.getPackageName());
    }

    public boolean hasTaskKey(AdRequestParam param) {
        if (param == null) {
            return false;
        }
        return !TextUtils.isEmpty(TreasureTaskHelper.getRequestTaskKey(param));
    }

    /**
     * Needs an entry created by cacheMaterial. The first start moves UNSET to LANDING or
     * NOT_LANDING by the b.b check on the package, and the listener is registered unless the state
     * is DONE.
     */
    public void onTaskStart(AdsObject ads) {
        if (ads == null) {
            return;
        }
        String taskKey = TreasureTaskHelper.getTaskKey(ads);
        if (TextUtils.isEmpty(taskKey)) {
            return;
        }
        AdRequestResult.Callback temp = resultCache.get(taskKey);
        if (temp == null) {
            return;
        }
        if (temp.state == STATE_UNSET) {
            if (com.telrono.advlib.__remote__.core.qma.qm.b.b(e.a(), ads.getPackageName())) {
                updateState(taskKey, STATE_LANDING);
            } else {
                updateState(taskKey, STATE_NOT_LANDING);
            }

        }

        // temp is the same object updateState just changed, so on a first start its state is
        // LANDING or NOT_LANDING here, never UNSET.
        if (temp.state != STATE_DONE) {//如果已经完成，就不再记录
            IMultiAdObject.ADStateListener ADStateListener = ads.getAdStateListener();
            // containsValue keeps the same listener from being registered under a second task key.
            if (ADStateListener != null && !stateListeners.containsValue(ADStateListener)) {
                g.b("宝箱任务：添加监听，taskKey:" + taskKey);
                stateListeners.put(taskKey, ads.getAdStateListener());
            }
        }
        g.b("开始宝箱任务:" + taskKey + ",广告物料：");
        g.a(false,f.b(ads));
    }

    public boolean hasAdTaskKey(AdsObject ads) {
        if (ads == null) {
            return false;
        }
        return !TextUtils.isEmpty(TreasureTaskHelper.getTaskKey(ads));
    }

}
