/*
 * Holds server-configured promotional pops and floating images, shows them on the page whose
 * location matches, and records shows and closes as analytics events. fetchDialogData requests the
 * list. parseDialogData fills popDialogs and floatDialogs, caches the raw JSON and preloads each
 * image into a file named by the hash of its URL. checkToShowDialog and checkToShowFloat store
 * targetLocation and pageKey, which every later lookup and tag reads. They then pick a bean whose
 * comma-separated pageLocation entries occur in the "target=...&key=..." string and whose time
 * window, network and frequency rules pass. Until a parse has filled the lists, both checks find
 * nothing.
 */
package com.torbedor.iReader.globalDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.globalDialog.bean.GlobalDialogBean;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.FloatViewGroup;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import dialog.GlobalDialogManager;

/**
 * @Description:全局弹框
 */
public class GlobalDialogMgr {

    // 保存弹窗展示的id和日期
    public static final String SP_SHOW_DATE = "dialog_show_date";
    // 被删掉的浮窗ID
    public static final String SP_DELETED_FLOAT_ID = "deleted_float_id";
    /**
     * Key names joined by buildLocationTag into the location string that pageLocation entries are
     * matched against.
     */
    public static final String KEY_TARGET = "target";
    public static final String KEY = "key";
    /**
     * File name, under PATH.getCacheDir(), of the last network response that had code 0 and a
     * body; it is read back when a later request reports event 0 or fails to parse.
     */
    public static final String FILE_JSON_DIALOG = "global_dialog.json";
    /**
     * Last target and key passed to a check method; shared by pops and floats, read by
     * getCurrentLocation2, stored in float view tags and sent as page_key in pop events.
     */
    private String targetLocation;
    private String pageKey;

    /**
     * Pop beans in reverse order of the server array; null until a parse meets a non-empty "pop"
     * array, and later parses append to it.
     */
    private CopyOnWriteArrayList<GlobalDialogBean> popDialogs;
    /**
     * Float beans, built the same way as popDialogs from the "float" array.
     */
    private CopyOnWriteArrayList<GlobalDialogBean> floatDialogs;
    /**
     * The pop most recently created; its dismiss listener sets it back to null, but a pop closed
     * by keepPopDialogShowing keeps this reference with isShowing false.
     */
    private ZYDialog popDialog;

    /**
     * Everything runs on the main thread: it reconciles any pop already open, builds the
     * listeners, creates a dialog tagged with the current location and shows it only if the image
     * file is already cached. Otherwise it starts a download and returns with the pop not shown.
     */
    private void showPopDialog(final Activity activity, final GlobalDialogBean dialogBean) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                String location = getCurrentLocation2();

                // Even when no new pop may open, the open one is still checked against the current
                // location so a pop from another page gets closed.
                if (GlobalDialogManager.getInstance().isShowing() || dialogBean == null || activity.isFinishing()) {
                    keepPopDialogShowing(location);
                    return;
                }

                // True means the open pop still fits this location, so it stays and no second
                // dialog is built.
                boolean isShowing = keepPopDialogShowing(location);
                if (isShowing) {
                    return;
                }
                View.OnClickListener popClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.iv_dialog) {
                            if (dialogBean != null && !TextUtils.isEmpty(dialogBean.jumpUrl)) {
                                // Stores "id_date", for example "12_" plus DATE.getDateYMD of now
                                // for pop 12; findPopDialog splits this record to decide whether a
                                // pop may show again.
                                SPHelperTemp.getInstance().setString(SP_SHOW_DATE, dialogBean.id + "_" + DATE.getDateYMD(Util.getServerTimeOrPhoneTime()));
                                // Dismissing also runs dismissListener, which writes the same
                                // record again and clears popDialog.
                                dismissPopDialog();
                                // 跳转页面
                                PageRouter.startPage(APP.getCurrActivity(), dialogBean.jumpUrl, null);
                                // 弹窗点击打点
                                ArrayMap<String, String> maps = new ArrayMap<>();
                                // Event fields: page_key is the stored pageKey, w_id the pop id,
                                // activity_id its actId; the image tap reports cli_res_type
                                // "window".
                                maps.put("page_type", "freq");
                                maps.put("page_key", pageKey);
                                maps.put("cli_res_type", "window");
                                maps.put("w_id", String.valueOf(dialogBean.id));
                                maps.put("activity_id", dialogBean.actId);
                                BEvent.clickEvent(maps, true, null);
                            }
                        } else if (v.getId() == R.id.iv_close) {
                            // The close button writes the record and dismisses without checking
                            // jumpUrl, then reports "fn_close".
                            SPHelperTemp.getInstance().setString(SP_SHOW_DATE, dialogBean.id + "_" + DATE.getDateYMD(Util.getServerTimeOrPhoneTime()));
                            dismissPopDialog();
                            // 弹窗关闭打点
                            ArrayMap<String, String> maps = new ArrayMap<>();
                            maps.put("page_type", "freq");
                            maps.put("page_key", pageKey);
                            maps.put("cli_res_type", "fn_close");
                            maps.put("w_id", String.valueOf(dialogBean.id));
                            maps.put("activity_id", dialogBean.actId);
                            BEvent.clickEvent(maps, true, null);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                };
                // Any dismissal that still has this listener attached records the show date;
                // keepPopDialogShowing removes it first, so a pop closed for a location change is
                // not recorded and can show again.
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SPHelperTemp.getInstance().setString(SP_SHOW_DATE, dialogBean.id + "_" + DATE.getDateYMD(Util.getServerTimeOrPhoneTime()));
                        popDialog = null;
                    }
                };
                popDialog = createPopDialog(activity, popClickListener, dismissListener);
                // 给要显示的Pop页面打标签，让tag属性为当前页
                popDialog.getRootView().setTag(location);
                // Same file name the preload methods download to, so an image fetched by
                // parseDialogData is found here.
                String local = PluginRely.getCacheDir() + dialogBean.picUrl.hashCode();
                if (FILE.isExist(local)) {
                    // 如果已经存在图片缓存则直接展示
                    Bitmap bm = BitmapFactory.decodeFile(local);
                    // Rechecks before showing: a decode that returned null, a pop already showing,
                    // a bean with no pageLocation, a location that no longer matches any pop (it
                    // is read again because another check may have changed it), or a layout
                    // without the image view. Any of these leaves the created dialog unshown.
                    if (bm == null || popDialog.isShowing() || TextUtils.isEmpty(dialogBean.pageLocation) || findPopDialog(getCurrentLocation2()) == null || popDialog.findViewById(R.id.iv_dialog) == null) {
                        return;
                    }

                    ImageView b = popDialog.findViewById(R.id.iv_dialog);
                    b.setImageBitmap(bm);
                    LOG.I("fetchDialogData", "getCurrentLocation() " + getCurrentLocation2() + " tag: " + popDialog.getRootView().getTag());
                    popDialog.show();
                    // 弹窗展示事件打点
                    ArrayMap<String, String> maps = new ArrayMap<>();
                    maps.put("page_type", "freq");
                    maps.put("page_key", pageKey);
                    maps.put("cli_res_type", "show");
                    maps.put("w_id", String.valueOf(dialogBean.id));
                    maps.put("activity_id", dialogBean.actId);
                    // Exposure is reported only when the dialog is really shown.
                    BEvent.showEvent(maps, true, null);
                } else {
                    // Image not cached yet: the download is started and this call ends without
                    // showing the pop.
                    preloadPopImage(dialogBean.picUrl);
                }
            }
        });
    }

    /**
     * The image and close views share one listener that tells them apart by view id; the dialog
     * has a transparent background and is centered.
     */
    private ZYDialog createPopDialog(Context ctx, View.OnClickListener clickListener, DialogInterface.OnDismissListener dismissListener) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.dialog_global, null);
        ImageView ivDialog = v.findViewById(R.id.iv_dialog);
        ImageView ivClose = v.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(clickListener);
        ivDialog.setOnClickListener(clickListener);
        ZYDialog.setTagOnZYClick(ivDialog);
        ZYDialog.setTagOnZYClick(ivClose);
        return ZYDialog.newDialog(ctx)
                .setBackgroundResource(R.color.transparent)
                .setGravity(Gravity.CENTER)
                .setRootView(v)
                .setOnDismissListener(dismissListener)
                .create();
    }

    /**
     * Dismisses only a pop that is showing; its dismiss listener, if still attached, then runs.
     */
    private void dismissPopDialog() {
        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }
    }

    // 返回true刚好表示当前正在展示Pop弹窗
    private boolean keepPopDialogShowing(String location) {
        // With no location or no open pop there is nothing to keep, so false lets the caller go on
        // to build a new pop.
        if(!TextUtils.isEmpty(location) && popDialog != null && popDialog.isShowing()) {
            GlobalDialogBean dialog = findPopDialog(location);
            // 当前位置没有可展示的弹窗则关闭
            if (dialog == null) {
                // The listener is removed first so this close writes no show record and leaves
                // popDialog set.
                popDialog.setOnDismissListener(null);
                popDialog.dismiss();
                return false;
            }
            // 弹窗所属页面与当前位置不一致则关闭
            if(popDialog.getContentView() != null && !location.equals(popDialog.getRootView().getTag())) {
                popDialog.setOnDismissListener(null);
                popDialog.dismiss();
                return false;
            }
            // 如果返回true，表示什么都不做，保持当前弹窗的展示状态
            return true;
        }
        return false;
    }

    /**
     * Downloads a float image into the hashed cache file on the main thread; errors are ignored
     * and a non-null bitmap sends app message 920010.
     */
    private void preloadFloatImage(final String picUrl) {
        final String filename = PluginRely.getCacheDir() + picUrl.hashCode();
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                VolleyLoader.getInstance().get(picUrl, filename, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            APP.sendEmptyMessage(920010);
                        }
                    }
                }, Bitmap.Config.ARGB_8888);
            }
        });
    }

    /**
     * Same download for pop images, posted to the main handler so it starts after the current
     * message; success sends app message 920013.
     */
    private void preloadPopImage(final String picUrl) {
        final String filename = PluginRely.getCacheDir() + picUrl.hashCode();
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                VolleyLoader.getInstance().get(picUrl, filename, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            APP.sendEmptyMessage(920013);
                        }
                    }
                }, Bitmap.Config.ARGB_8888);
            }
        });
    }

    /**
     * Replaces the cache file with the raw response; called only for network responses with code 0
     * and a body.
     */
    private void saveLocalData(String jsonString) {
        String filename = getCacheFilePath();
        FILE.delete(filename);
        FILE.writeFile(jsonString.getBytes(), filename);
    }

    /**
     * Returns true when an image load was requested for the bean, false when the bean is null or
     * already shown. The view work happens in the load callback, so a true result does not mean
     * the float is visible yet.
     */
    private boolean showFloatView(final BaseFragment baseFragment, String location, final GlobalDialogBean dialogBean) {
        if(dialogBean == null) {
            // No matching float for this page: a float already attached to the fragment is removed
            // and forgotten.
            if (baseFragment.mFloatView != null && baseFragment.mFloatView.getParent() != null) {// 请求到的结果无数据则移除
                ((ViewGroup)baseFragment.mFloatView.getParent()).removeView(baseFragment.mFloatView);
                baseFragment.mFloatView = null;
            }
            return false;
        }

        // 执行到这里就保证当前要展示的页面一定是配置了浮窗的页面，后需要判断是否重复设置
        if(baseFragment.mFloatView != null && baseFragment.mFloatView.getTag() == dialogBean) {
            return false;
        }

        // Loads from the same hashed cache path the preload uses; the callback may be immediate if
        // the image is cached.
        VolleyLoader.getInstance().get(dialogBean.picUrl, PluginRely.getCacheDir() + dialogBean.picUrl.hashCode(), new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }


            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                try {
                    // Touches views only if the image arrived and the fragment still has a live
                    // activity and a root view.
                    if (response.getBitmap() != null
                            && (baseFragment.getActivity() != null && !baseFragment.isFinishing()) && baseFragment.getView() != null) {
                        // The float view is created once per fragment and reused; later calls only
                        // swap the image, tags and listeners.
                        if (baseFragment.mFloatView == null) {
                            baseFragment.mFloatView = (FloatViewGroup) LayoutInflater.from(baseFragment.getActivity())
                                    .inflate(R.layout.float_group_layout, null, false);
                            baseFragment.mFloatView.setOutsideOffset(baseFragment.mFloatOffset);
                            ((ViewGroup) baseFragment.getView()).addView(baseFragment.mFloatView);
                            baseFragment.mFloatView.setFragment(baseFragment);
                            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                            animation.setDuration(300);
                            baseFragment.mFloatView.startAnimation(animation);
                        }
                        // Offset is reapplied every time because the fragment may have changed
                        // mFloatOffset since the view was created.
                        baseFragment.mFloatView.setOutsideOffset(baseFragment.mFloatOffset);
                        ImageView img = baseFragment.mFloatView.findViewById(R.id.float_pic);
                        ImageView deleteImg = baseFragment.mFloatView.findViewById(R.id.float_delete);
                        final int viewIds = R.id.global_dialog_location_tag;
                        // The click handlers read the bean from the view tag, and the location
                        // string from a separate keyed tag.
                        deleteImg.setTag(dialogBean);
                        img.setTag(dialogBean);
                        img.setImageBitmap(response.getBitmap());
                        deleteImg.setTag(viewIds, buildLocationTag(targetLocation, pageKey));
                        deleteImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 保存当前删除的浮窗ID
                                GlobalDialogBean bean = (GlobalDialogBean) v.getTag();
                                if (bean != null) {
                                    // Only one deleted id is kept, so deleting another float
                                    // replaces it and the first becomes eligible again in
                                    // findFloatDialog.
                                    SPHelperTemp.getInstance().setInt(SP_DELETED_FLOAT_ID, bean.id);
                                }
                                if (baseFragment.mFloatView != null && baseFragment.mFloatView.getParent() != null) {
                                    // Fades out over 300 ms and removes the view afterwards.
                                    AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                                    animation.setDuration(300);

                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            if (baseFragment.mFloatView != null) {
                                                // Removal is posted so the view leaves its parent
                                                // outside the animation callback.
                                                baseFragment.mFloatView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (baseFragment.mFloatView.getParent() != null) {
                                                            ((ViewGroup) baseFragment.mFloatView.getParent()).removeView(baseFragment.mFloatView);
                                                        }
                                                        baseFragment.mFloatView = null;
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    baseFragment.mFloatView.startAnimation(animation);
                                }

                                // Example: tag "target=shelf&key=x" with pageLocation
                                // "shelf,store" gives one close event with page_key "shelf"; each
                                // matching entry reports its own event.
                                String location = (String) v.getTag(R.id.global_dialog_location_tag);
                                if (!TextUtils.isEmpty(location)) {
                                    String pageStr = dialogBean.pageLocation;
                                    List<String> list = Arrays.asList(pageStr.split(","));
                                    for (int i = 0; i < list.size(); i++) {
                                        if (location.contains(list.get(i))) {
                                            // 浮窗删除打点事件上报
                                            ArrayMap<String, String> maps = new ArrayMap<>();
                                            maps.put("page_type", "float_window");
                                            maps.put("page_key", list.get(i));
                                            maps.put("cli_res_type", "close");
                                            maps.put("cli_res_id", bean.actId);
                                            maps.put("block_type", "float_window");
                                            maps.put("block_name", "浮窗");
                                            maps.put("block_id", String.valueOf(bean.id));
                                            BEvent.clickEvent(maps, true, null);
                                        }
                                    }
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        img.setTag(viewIds, buildLocationTag(targetLocation, pageKey));
                        // The report URL is requested each time this callback displays the bean;
                        // its response is ignored.
                        if (dialogBean != null && !TextUtils.isEmpty(dialogBean.reportUrl)) {
                            HttpChannel channel = new HttpChannel();
                            // 上报对外监控地址
                            channel.getUrlByteArray(dialogBean.reportUrl);
                        }
                        // A tap opens the bean's jumpUrl and reports one click event per
                        // pageLocation entry found in the stored location.
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GlobalDialogBean bean = (GlobalDialogBean) v.getTag();
                                if (bean != null) {
                                    PageRouter.startPage(baseFragment.getActivity(), bean.jumpUrl, null);
                                }

                                String location = (String) v.getTag(viewIds);
                                if (!TextUtils.isEmpty(location)) {
                                    String pageStr = dialogBean.pageLocation;
                                    List<String> list = Arrays.asList(pageStr.split(","));
                                    for (int i = 0; i < list.size(); i++) {
                                        if (location.contains(list.get(i))) {
                                            // 浮窗点击打点事件上报
                                            ArrayMap<String, String> maps = new ArrayMap<>();
                                            maps.put("page_type", "float_window");
                                            maps.put("page_key", list.get(i));
                                            maps.put("cli_res_type", "float_window");
                                            maps.put("cli_res_id", bean.actId);
                                            maps.put("block_type", "float_window");
                                            maps.put("block_name", "浮窗");
                                            maps.put("block_id", String.valueOf(bean.id));
                                            BEvent.clickEvent(maps, true, null);
                                        }
                                    }
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        // 这个属性会作为判断是否需要重新设置浮窗的条件
                        baseFragment.mFloatView.setTag(dialogBean);

                    }
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
        });

        // Only says a load was requested; the float appears later, in the callback.
        return true;
    }

    /**
     * The single instance is created on first call by the holder class.
     */
    public static final GlobalDialogMgr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /*************************************************************************************/
    /*** 弹窗、浮窗检测 ***/
    /*************************************************************************************/

    public void checkToShowDialog(String target, String key) {
        // Stores the location before posting, so the posted check and any pop listeners built
        // later use it.
        targetLocation = target;
        pageKey = key;
        // 判断是否需要显示
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                // Skips while another global dialog is flagged, a bookshelf dialog shows, or a pop
                // is open; && binds tighter than ||, so the last two terms form one condition.
                if (GlobalFieldRely.isShowingGlobalDialog || GlobalFieldRely.isShowingDialogOnBookshelf() || popDialog != null && popDialog.isShowing())
                    return;
                // The pop set up for this location (target and key) by the server, if its time,
                // network and frequency rules allow it now.
                GlobalDialogBean bean = findPopDialog(getCurrentLocation2());
                // The pop is shown on whichever activity is current when the posted check runs.
                Activity activity = APP.getCurrActivity();
                if (bean == null || activity == null) return;
                showPopDialog(activity, bean);
            }
        });
    }

    /**
     * Runs synchronously; isTrack decides whether a found float reports an exposure event.
     */
    public boolean checkToShowFloat(final BaseFragment baseFragment, String target, String key, boolean isTrack) {
        targetLocation = target;
        pageKey = key;
        GlobalDialogBean dialog = findFloatDialog(buildLocationTag(target, key), isTrack);
        return showFloatView(baseFragment, target, dialog);
    }

    /**
     * Builds the URL with the common parameters. Event 0 parses the cached file and reruns the pop
     * check for the stored location; event 5 parses the returned text.
     */
    public void fetchDialogData() {
        StringBuilder builder = new StringBuilder(URL.URL_GLOBAL_DIALOG);
        String urlStr = URL.appendURLParam(builder.toString());
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel abs, int event, Object obj) {
                if (event == 0) {
                    loadLocalData();
                    checkToShowDialog(targetLocation, pageKey);
                } else if (event == 5) {
                    LOG.APM_I(LOG.DJ_APM_TAG, "GlobalDialogMgr fetchDialogData" + obj.toString());
                    parseDialogData(obj.toString(), false);
                }
            }
        });
        LOG.APM_I(LOG.DJ_APM_TAG, "GlobalDialogMgr fetchDialogData: " + urlStr);
        channel.getUrlString(urlStr);
    }

    /**
     * Does nothing when no response has been cached.
     */
    private void loadLocalData() {
        final String filename = getCacheFilePath();
        if (!FILE.isExist(filename)) {
            return;
        }
        final String response = FILE.read(filename);

        LOG.APM_I(LOG.DJ_APM_TAG, "GlobalDialogMgr getLocalData: " + response);
        parseDialogData(response, true);
    }

    /**
     * Accepts only code 0 with a body. For a network response the raw text is cached before the
     * items are read, and each bean's image is preloaded as it is parsed. The server time is set
     * once from body.time.
     */
    private void parseDialogData(String response, boolean isLocal) {
        try {
            JSONObject object = new JSONObject(response);
            int code = object.optInt("code");
            if (code == 0) {
                JSONObject body = object.optJSONObject("body");
                if (body != null) {
                    if (!isLocal) {
                        saveLocalData(response);
                    }
                    JSONObject objData = body.optJSONObject("list");
                    if (objData != null) {
                        JSONArray popList = objData.optJSONArray("pop");
                        JSONArray floatList = objData.optJSONArray("float");
                        // 解析弹窗
                        if (popList != null && popList.length() > 0) {
                            // Walks the array from the end, so server order A, B, C becomes C, B,
                            // A in popDialogs and findPopDialog tries C first.
                            for (int i = popList.length() - 1; i >= 0; i--) {
                                JSONObject itemObj = (JSONObject) popList.get(i);
                                if (popDialogs == null) {
                                    popDialogs = new CopyOnWriteArrayList<>();
                                }
                                // Each item is mapped to a bean by fastjson; a null result is
                                // skipped.
                                GlobalDialogBean cb = JSON.parseObject(itemObj.toString(), GlobalDialogBean.class);
                                if (cb != null) {
                                    // 预加载
                                    preloadPopImage(cb.picUrl);
                                    popDialogs.add(cb);
                                }
                            }
                        }
                        // 解析浮窗
                        if (floatList != null && floatList.length() > 0) {
                            for (int i = floatList.length() - 1; i >= 0; i--) {
                                JSONObject itemObj = (JSONObject) floatList.get(i);
                                if (floatDialogs == null) {
                                    floatDialogs = new CopyOnWriteArrayList<>();
                                }
                                GlobalDialogBean cb = JSON.parseObject(itemObj.toString(), GlobalDialogBean.class);
                                if (cb != null) {
                                    // 预加载
                                    preloadFloatImage(cb.picUrl);
                                    floatDialogs.add(cb);
                                }
                            }
                        }
                    }
                    if (!isLocal) {
                        // 从服务器获取同步时间(秒)
                        long timeInSeconds = body.optLong("time");
                        // Set only while Util.getServerTime() returns -1 and body.time is
                        // positive; for example 1000 seconds is stored as 1000000 milliseconds.
                        if (Util.getServerTime() == -1 && timeInSeconds > 0) {
                            String apmTag = LOG.DJ_APM_TAG;
                            LOG.APM_E(apmTag, " GlobalDialogMgr setServerTime  " + timeInSeconds * 1000);
                            // 本地设置服务器时间(毫秒)
                            Util.setServerTime(timeInSeconds * 1000);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // A network response that fails to parse falls back to the cached file; a failed
            // cached parse does not retry.
            LOG.e(e);
            if (!isLocal) {// 本地失败后不再取本地
                loadLocalData();
            }
        }
    }

    /**
     * 判断当前位置属于某个活动的location，如果属于某个活动展示其弹框、浮窗等
     */
    private GlobalDialogBean findFloatDialog(String location, boolean isTrack) {
        // Returns the first float in the list whose inclusive time window covers now, whose id is
        // not the deleted one, and one of whose pageLocation entries occurs in the location.
        if (TextUtils.isEmpty(location) || floatDialogs == null) {
            return null;
        }
        // -1 when no float has been deleted.
        int deletedFloatId = SPHelperTemp.getInstance().getInt(SP_DELETED_FLOAT_ID, -1);
        // startTime and endTime are compared in seconds, both bounds inclusive.
        long nowTimeInSeconds = Util.getServerTimeOrPhoneTime() / 1000;
        for (GlobalDialogBean b : floatDialogs) {
            if (nowTimeInSeconds >= b.startTime
                    && nowTimeInSeconds <= b.endTime
                    && b.id != deletedFloatId) {
                String pageStr = b.pageLocation;
                List<String> list = Arrays.asList(pageStr.split(","));
                for (int i = 0; i < list.size(); i++) {
                    // Substring match: entry "shelf" also matches "target=bookshelf".
                    if (location.contains(list.get(i))) {
                        if (isTrack) {
                            // 浮窗曝光打点事件上报
                            ArrayMap<String, String> maps = new ArrayMap<>();
                            maps.put("page_type", "float_window");
                            maps.put("page_key", list.get(i));
                            maps.put("cli_res_type", "expose");
                            maps.put("cli_res_id", b.actId);
                            maps.put("block_type", "float_window");
                            maps.put("block_name", "浮窗");
                            maps.put("block_id", String.valueOf(b.id));
                            BEvent.showEvent(maps, true, null);
                        }
                        return b;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 先按照location找活动，再按照其他条件分别区分，如果所有条件都满足，弹出弹窗并退出循环
     * 一、情景按照location找到多个活动，如idA、idB，无论两个活动时间、网络、弹窗展示频率如何，只能展示一个活动弹框。
     * 在循环中找到第一个项A并判断其参数，如果满足所有条件，找到B其后续参数就无需判断直接退出，如果不满足参数继续，
     * 找到B如果满足参数也弹框，由于找不到C所以两个都按照要求展示过不再展示，一次行为弹出一个弹框
     * <p>
     * 二、情景按照location找到多个活动，如idA、idB，无论两个活动时间如何，网络如何，弹窗展示频率如何，
     * ab都不满足条件都不展示，location条件如果不满足直接continue找下一个，此循环时间复杂度为O(n)可接受
     * <p>
     * 三、情景按照location找到一个活动，如idA，满足所有条件展示并退出循环，否则继续找，找不到返回null
     */
    private GlobalDialogBean findPopDialog(String location) {
        // No location or no parsed pops means nothing to show.
        if (TextUtils.isEmpty(location) || popDialogs == null || popDialogs.size() == 0) {
            return null;
        }
        // 获取本地缓存的展示记录
        String saveDate = SPHelperTemp.getInstance().getString(SP_SHOW_DATE, "");
        // With no record, lastId stays -1 and lastDate null, so no pop is filtered by the record.
        int lastId = -1;
        String lastDate = null;
        if (!TextUtils.isEmpty(saveDate)) {
            String[] splitResult = saveDate.split("_");
            lastId = Integer.parseInt(splitResult[0]);
            lastDate = splitResult[1];
        }

        long nowTimeInSeconds = Util.getServerTimeOrPhoneTime() / 1000;

        for (GlobalDialogBean b : popDialogs) {
            // Inclusive time window plus the network rule from isNetworkMatch.
            if (nowTimeInSeconds >= b.startTime && nowTimeInSeconds <= b.endTime && isNetworkMatch(b)) {
                try {
                    // 根据弹窗展示频率来处理
                    if (b.showType == 1) {
                        // 每天展示1次
                        String dateStr = DATE.getDateYMD(nowTimeInSeconds * 1000);
                        // 某个活动id和指定日期对上才不再展示
                        if (b.id == lastId && (dateStr).equals(lastDate)) {
                            continue;
                        }
                    } else {
                        // 只匹配id，同一个id就继续
                        if (b.id == lastId) {
                            continue;
                        }
                    }

                    // 过滤出指定location
                    List<String> list = Arrays.asList(b.pageLocation.split(","));
                    for (int i = 0; i < list.size(); i++) {
                        if (location.contains(list.get(i))) {
                            // 满足所有条件就能直接展示弹窗
                            return b;
                        }
                    }
                } catch (Throwable e) {
                    LOG.e(e);
                }
            }
        }
        return null;
    }

    private boolean isNetworkMatch(GlobalDialogBean b) {
        // internetType 2 requires getNetType to be 3; type 3 requires it to be neither -1 nor 3;
        // any other type always matches.
        switch (b.internetType) {
            case 2:
                return DeviceInfor.getNetType(APP.getAppContext()) == 3;
            case 3:
                return DeviceInfor.getNetType(APP.getAppContext()) != -1 && DeviceInfor.getNetType(APP.getAppContext()) != 3;
        }
        return true;
    }

    private String buildLocationTag(String location, String key) {
        // ("shelf", "abc") gives "target=shelf&key=abc"; an empty or null key gives
        // "target=shelf".
        return KEY_TARGET + "=" +
                location + (TextUtils.isEmpty(key) ? "" : ("&" + KEY + "=" + key));
    }

    private String getCurrentLocation2() {
        // Location string for the target and key stored by the last check call.
        return buildLocationTag(targetLocation, pageKey);
    }

    private String getCacheFilePath() {
        // Cache directory from PATH, which can differ from the PluginRely directory used for
        // images.
        return PATH.getCacheDir() + FILE_JSON_DIALOG;
    }

    /**
     * Lazy holder: INSTANCE is built when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final GlobalDialogMgr INSTANCE = new GlobalDialogMgr();
    }

    private GlobalDialogMgr() {

    }
}
