/*
 * Holds one native ad creative: display fields, app-download details and lists of tracking URLs,
 * filled field by field or built from a bundle by fromBottomingUnion and turned back into a bundle
 * by toICliBundle. The report methods send each tracking list through the private rcvMonitor or
 * NetworkReporter. URLs that ClassTagUtils.isOwnUrl accepts go out with the global headers, and
 * the rest go out with getFilterHeader's headers. Show and click lists are replaced by the shared
 * empty list after they are sent, so a repeat call finds nothing to send. Video-second and delayed
 * impression entries are removed once they fire.
 */
package com.telrono.advlib.__remote__.core.proto.response;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.dorvadex.ddRead.monitor.UtsHandler;
import com.telrono.advlib.__remote__.business.ExternalApi.ExternalApiModel;
import com.telrono.advlib.__remote__.core.proto.universe.MaterialImpl;
import com.telrono.advlib.__remote__.core.state.AdConfigState;
import com.telrono.advlib.__remote__.core.common.util.PackageUtils;
import com.telrono.advlib.__remote__.core.common.util.CastUtils;
import com.telrono.advlib.__remote__.core.common.util.EmptyUtils;
import com.telrono.advlib.__remote__.core.common.util.AppContextProvider;
import com.telrono.advlib.__remote__.core.common.util.ReportParams;
import com.telrono.advlib.__remote__.core.common.util.StringUtils;
import com.telrono.advlib.__remote__.core.common.util.TaskUtils;
import com.telrono.advlib.__remote__.core.common.util.ClassTagUtils;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadEntity;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.storage.DownloadEntityStore;
import com.telrono.advlib.__remote__.ui.banner.strategy.click.dsp.ViewFinder;
import com.telrono.advlib.__remote__.ui.incite.TraceReceiveBean;
import com.telrono.advlib.__remote__.utils.JSONBeanFrm;
import com.telrono.advlib.__remote__.utils.Logger;
import com.telrono.advlib.__remote__.utils.UrlParamBuilder;
import com.telrono.advlib.__remote__.utils.network.NetworkReporter;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;
import com.telrono.advlib.core.ICliBundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Most public fields are plain slots named as JSON keys. The MarshalField annotations map
 * camel-case names such as groupId to keys such as group_id.
 */
public class NativeMaterial extends MaterialImpl {
    public AppInformation app_information;
    public WXExt weixin_ext;
    /**
     * Taken with tryLock, not lock, so a second thread entering onShowedReport returns at once and
     * does not send the impression list twice.
     */
    private final Lock onShowedLock = new ReentrantLock();
    /**
     * Shared by both click report methods, so only one of them can send and clear clk at a time.
     */
    private final Lock onClickedLock = new ReentrantLock();
    /**
     * Shared by the picture and video view-ability reports. A caller that fails tryLock skips its
     * report.
     */
    private final Lock viewAbilityLock = new ReentrantLock();
    /**
     * Guards video_imp while onScaleShowedReportURL fires and removes the entries for one second.
     */
    private final Object ScaledLock = new Object();
    /**
     * Guards delay_imp while onShowedDelayReportURL schedules and removes entries.
     */
    private final Object delayLock = new Object();
    /**
     * 信息流样式
     */
    public int type = 0;
    /**
     * 创意交互类型
     */
    public int interaction_type = 0;
    /**
     * 标题
     */
    public String title = "";
    /**
     * 文案内容
     */
    public String desc = "";
    /**
     * 主图链接
     */
    public String url = "";
    /**
     * H5 地址
     */
    public String h5_url = "";
    /**
     * 创意点击链接
     */
    public String c_url = "";
    /**
     * 扩展图列表
     */
    public List<String> ext_urls = Collections.emptyList();
    /**
     * Logo 图
     */
    public String logo_url = "";

    /**
     * Second choice for the "applogo" value in toICliBundle, used when app_logo is empty.
     */
    public String video_logo = "";

    public int duration = 0;

    /**
     * Each entry pairs a playback second with URLs that onScaleShowedReportURL fires at that
     * second. replaceMonitorImp can add entries built from video_trace.
     */
    public List<StepImp> video_imp = Collections.emptyList();

    /**
     * 图片宽度
     */
    public int width = 0;
    /**
     * 图片高度
     */
    public int height = 0;
    /**
     * 曝光监控列表
     */
    public List<String> imp = Collections.emptyList();
    /**
     * 点击监控列表
     */
    public List<String> clk = Collections.emptyList();
    public List<String> post_clk = Collections.emptyList();
    /**
     * Deep link. With no app_package, getRealPutTypeValue reads it to choose between values 0, 1
     * and 2.
     */
    public String dp_url = "";
    /**
     * 应用市场链接
     */
    public String market_url = "";
    /**
     * Sent in full on every onDpClickedReport call, because that method never clears it.
     */
    public List<String> dp_clk = Collections.emptyList();
    public List<String> dp_uninstalled = Collections.emptyList();
    public List<String> dp_installed = Collections.emptyList();
    /**
     * 唤端失败监控列表
     */
    public List<String> dp_fail_monitor = Collections.emptyList();
    /**
     * 应用激活链接
     */
    public List<StepImp> activation_url = Collections.emptyList();
    /**
     * 应用名称
     */
    public String app_name = "";
    /**
     * App 包名
     */
    public String app_package = "";
    /**
     * APK md5
     */
    public String app_md5 = "";
    /**
     * 推广应用图标链接
     */
    public String app_logo = "";
    public int coin = 0;
    /**
     * 创意id
     */
    public int idea_id = 0;
    /**
     * Written to the bundle's "idea_id" only when the numeric idea_id is 0.
     */
    public String idea_id_str = "";
    /**
     * 按钮文字
     */
    public String btn_text = "";
    public int sub_category = 0;
    /**
     * 扩展视频的标签
     */
    public String ext_video_tag_title = "";
    /**
     * 应用评论数量
     */
    public int app_comment_num = 0;
    /**
     * 程序评分
     */
    public double app_score = 0;
    /**
     * 扩展视频的图标
     */
    public String ext_video_icon_title = "";
    /**
     * []string	开始下载事件回调
     */
    public List<String> download_begin_monitor = Collections.emptyList();
    /**
     * []string	下载完成事件回调地址列表
     */
    public List<String> download_end_monitor = Collections.emptyList();
    /**
     * []string	开始安装
     */
    public List<String> installation_begin_monitor = Collections.emptyList();
    /**
     * []string	安装完成
     */
    public List<String> installation_end_monitor = Collections.emptyList();
    public List<Integer> img_clip_points;
    /**
     * Passed to mmaMonitor by onShowedExposeReport when type is not 4, and by onVideoExposeReport
     * when type is 4.
     */
    public List<String> view_ability = Collections.emptyList();
    /**
     * Each entry fires its URLs time seconds after onShowedDelayReportURL is called.
     */
    public List<StepImp> delay_imp = Collections.emptyList();
    public int put_type;
    public String card_url = "";
    public String source_mark = "";
    /**
     * While non-zero, the first click report adds an "auto-click" header with this value and then
     * sets the field to 0. The list form of rcvMonitor drops that header again while the field is
     * 0.
     */
    public int auto_click;
    /**
     * Sent as User-Agent only on requests that use getFilterHeader, that is, URLs not accepted by
     * isOwnUrl.
     */
    public String ua;
    public int site_id;
    @JSONBeanFrm.MarshalField(fieldname = "group_id")
    public int groupId;
    @JSONBeanFrm.MarshalField(fieldname = "plan_id")
    public int planId;
    public String addon_ids;
    /**
     * When non-zero, onShowedReport adds it as the "page-index" header before the impressions go
     * out.
     */
    public int page_index;// 信息流的刷新的页数
    public int user_id = 0;
    public int class_id = 0;
    public String class_name = "";
    public String title_sign = "";
    public List<String> material_sign = Collections.emptyList();
    public int app_player_num;// 游戏玩家数量
    public int tbtj_coin = 0;
    public String dspslotid = "";
    @Deprecated
    public int mediaSource = 0;
    /**
     * Handed to ViewFinder.setDspFirstClick each time the impression list is actually sent.
     */
    public int dsp_first_click = 0;
    /**
     * Added as the common_body query parameter to every URL built by getMonitorBodyUrl.
     */
    public String common_body = "";
    /**
     * Merged into video_imp by replaceMonitorImp, keyed on show_time.
     */
    public List<MonitorBodyImp> video_trace = Collections.emptyList();
    public List<MonitorBodyImp> activation_trace = Collections.emptyList();
    public int site_target_type = 1;
    public int do_referer; //0 无需处理referer 1 添加空referer
    /**
     * Read only on click reports: 7 adds CLICK_DSP_FLAG to the data map, and 1 or 28 fill in
     * timestamp placeholders in the URL.
     */
    public int ad_src = 0;
    public String app_id;
    public String bid_ocpc;
    @JSONBeanFrm.MarshalField(fieldname = "clip_content")
    public String clipContent;
    @JSONBeanFrm.MarshalField(fieldname = "dsp_media_id")
    public String dspMediaId;
    public ExternalApiModel externalApiModel;
    private int __styleId = 0;
    private String __featureId = "";
    /**
     * When non-empty, each click report first calls cacheClkInfo, storing this rule with the
     * third-party click URLs.
     */
    private String installClickRule = "";
    private static NativeMaterial internalBottoming = null;

    public NativeMaterial() {
        super();
    }

    /**
     * Data sent with every show and click report: the creative id and the search id from
     * getSearchID, both as strings.
     */
    private Map<String, String> getExtraMap() {
        return new ReportParams.ReportParamsBuilder<String>()
                .put("idea_id", idea_id + "")
                .put("iclicashsid", getSearchID() + "")
                .build();
    }

    /**
     * Wraps getRealPutTypeValue in the JSON {"put_type":n}, then Base64-encodes it URL-safe and
     * without line breaks. Any failure returns "", and the click methods then add no ".06" suffix.
     */
    private String getRealPutType() {
        String valBase64 = "";
        try {
            int putType = getRealPutTypeValue();
            JSONObject o = new JSONObject();

            o.put("put_type", putType);
            byte[] jdes = o.toString().getBytes();
            valBase64 = Base64.encodeToString(jdes, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onClickedReportWithPosition", e.getMessage(), e);
        }
        return valBase64;
    }

    /**
     * Maps each entry's time to its URL array. Entries with the same time overwrite one another,
     * so the last one wins. A null list gives an empty map.
     */
    public static HashMap<Integer, String[]> timeTickFetch(List<? extends StepImp> imps) {
        HashMap<Integer, String[]> res = new HashMap<Integer, String[]>();
        if (null != imps) {
            for (int i = 0; i < imps.size(); i++) {
                res.put(imps.get(i).time, imps.get(i).imp_url.toArray(new String[imps.get(i).imp_url.size()]));
            }
        }
        return res;
    }

    /**
     * Returns null unless "bottoming_data" holds a Map. Keys that are missing or of the wrong type
     * fall back to "" or 0 through CastUtils.
     */
    public static NativeMaterial fromBottomingUnion(@NonNull ICliBundle materialInfo) {
        Serializable bottomingData = materialInfo.tbundle.getSerializable("bottoming_data");
        if (!(bottomingData instanceof Map)) {
            return null;
        }
        Map<String, Object> map = (Map<String, Object>) bottomingData;
        NativeMaterial internalBottoming = new NativeMaterial();
        // The result is a new instance, so the static field of the same name is never written
        // here.
        internalBottoming.title = CastUtils.cast(map.get("title"), String.class, "");
        internalBottoming.desc = CastUtils.cast(map.get("desc"), String.class, "");
        internalBottoming.height = CastUtils.cast(map.get("height"), Integer.class, 0);
        internalBottoming.width = CastUtils.cast(map.get("width"), Integer.class, 0);
        List<String> imageUrlList = CastUtils.cast(map.get("image_url_list"), List.class);
        // The first image becomes the main url and the rest become ext_urls. For ["a","b","c"],
        // url is "a" and ext_urls is the subList view ["b","c"].
        if (!EmptyUtils.isEmpty(imageUrlList)) {
            internalBottoming.url = imageUrlList.get(0);
            if (imageUrlList.size() > 1)
                internalBottoming.ext_urls = imageUrlList.subList(1, imageUrlList.size());
        }
        // A short title is replaced by desc. For example, a 4-character title with a non-empty
        // desc becomes the desc, while a 12-character title is kept.
        if (!TextUtils.isEmpty(internalBottoming.desc) && !TextUtils.isEmpty(internalBottoming.title) && internalBottoming.title.length() < 12)
            internalBottoming.title = internalBottoming.desc;

        // An AppInformation object is created only when the "appInfo" bundle exists. Each string
        // replaces the default only when it is non-empty.
        Bundle appInfo = materialInfo.tbundle.getBundle("appInfo");
        if (null != appInfo) {
            if (!TextUtils.isEmpty(appInfo.getString("applogo")))
                internalBottoming.app_logo = appInfo.getString("applogo");
            if (!TextUtils.isEmpty(appInfo.getString("appname")))
                internalBottoming.app_name = appInfo.getString("appname");
            if (!TextUtils.isEmpty(appInfo.getString("apppackage")))
                internalBottoming.app_package = appInfo.getString("apppackage");
            internalBottoming.app_information = internalBottoming.app_information == null ? new AppInformation() : internalBottoming.app_information;
            if (!TextUtils.isEmpty(appInfo.getString("privacy_protocol_url")))
                internalBottoming.app_information.privacy_protocol_url = appInfo.getString("privacy_protocol_url");
            if (!TextUtils.isEmpty(appInfo.getString("permission_protocol_url")))
                internalBottoming.app_information.permission_protocol_url = appInfo.getString("permission_protocol_url");
            if (!TextUtils.isEmpty(appInfo.getString("developers")))
                internalBottoming.app_information.developers = appInfo.getString("developers");
            if (!TextUtils.isEmpty(appInfo.getString("app_version")))
                internalBottoming.app_information.app_version = appInfo.getString("app_version");
        }

        // The "interaction_type" value goes into type, the layout field, not into the
        // interaction_type field.
        internalBottoming.type = CastUtils.cast(map.get("interaction_type"), Integer.class, 0);

        return internalBottoming;
    }

    /**
     * Needs a non-empty clk and app_package. It caches only the third-party click URLs, with trace
     * data, filtered headers and the install rule, keyed by package, and it replaces any earlier
     * entry for that package. It must run before clk is cleared.
     */
    public void cacheClkInfo() {
        if (clk.isEmpty() || TextUtils.isEmpty(app_package))
            return;

        List<String> listThird = new ArrayList<String>();
        for (String url : clk) {
            if (ClassTagUtils.isOwnUrl(url))
                continue;
            listThird.add(url);
        }

        com.telrono.advlib.__remote__.core.proto.response.ClickInfo clkInfo = new com.telrono.advlib.__remote__.core.proto.response.ClickInfo();
        clkInfo.setClickUrls(listThird);
        clkInfo.setTraceBean(getTraceRcvBean());
        clkInfo.setHeaders(getFilterHeader());
        clkInfo.setInstallClickRule(installClickRule);
        AdConfigState.clkInfoCache.put(app_package, clkInfo);
    }

    /**
     * The list is ordered logo, then main image, then extra images. When type is 4, only the logo
     * is kept.
     */
    @Override
    public List<String> getBmpUrlList() {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(logo_url))
            list.add(logo_url);
        if ((!TextUtils.isEmpty(url)) && type != 4)
            list.add(url);
        if (!EmptyUtils.isEmpty(ext_urls) && type != 4)
            list.addAll(ext_urls);
        return list;
    }

    @Override
    public String getClickUrl() {
        return c_url;
    }

    /**
     * When the global map is the shared immutable EMPTY_MAP, a new HashMap takes its place so
     * entries can be added. Otherwise User-Agent and Referer are put straight into the map
     * getGlobalRcvHeader returned.
     */
    public Map<String, String> getFilterHeader() {
        Map<String, String> headers = getGlobalRcvHeader();
        if (headers == Collections.EMPTY_MAP)
            headers = new HashMap<String, String>();
        if (!TextUtils.isEmpty(ua))
            headers.put("User-Agent", ua);
        if (do_referer == 1) {
            //绑定 referer
            headers.put("Referer", "");
        }
        return headers;
    }

    public int getInteractionType() {
        return interaction_type;
    }

    @Override
    public String getLogoUrl() {
        return logo_url;
    }

    @Override
    public String getMajorImageUrl() {
        return url;
    }

    /**
     * Builds the URL from imp.header, adding common_body, show_time and event_type as parameters.
     */
    public String getMonitorBodyUrl(MonitorBodyImp imp){
        return new UrlParamBuilder(imp.header)
                .addParam("common_body",common_body)
                .addParam("show_time",imp.show_time)
                .addParam("event_type",imp.event_type)
                .toString();
    }

    // 0：不处理；1：下载或跳转应用市场；2：可直接唤起
    public int getRealPutTypeValue(){
        int putType = 0;
        try {
            if (TextUtils.isEmpty(app_package)) {
                if (TextUtils.isEmpty(dp_url))
                    return 0;
                if (dp_url.startsWith("market://"))
                    return 1;
                if (PackageUtils.canOpenUrl(AppContextProvider.getContext(), dp_url))
                    return 2;
                if (PackageUtils.canOpenUrl(AppContextProvider.getContext(), market_url))
                    return 1;
                else
                    return 0;
            } else {
                // With a package: installed gives 2. If not installed, a non-empty c_url gives 1.
                // Otherwise a stored download record with a URL gives 1, and anything else gives
                // 0. Any exception also gives 0.
                if (PackageUtils.isAppInstalled(AppContextProvider.getContext(), app_package)) {
                    return 2;
                } else {
                    if (!TextUtils.isEmpty(c_url))
                        return 1;
                    else {
                        try {
                            DownloadEntity downloadInfo = DownloadEntityStore.getInstance(AppContextProvider.getContext()).findByPackage(app_package);
                            if(null == downloadInfo)
                                return 0;
                            if(TextUtils.isEmpty(downloadInfo.downloadUrl))
                                return 0;
                            return 1;
                        } catch (Throwable e) {
                        }
                        return 0;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Carries the search id and creative id that cacheClkInfo stores with the click URLs.
     */
    public TraceReceiveBean getTraceRcvBean() {
        return new TraceReceiveBean(getSearchID(), idea_id);
    }

    @Override
    public boolean isEmpty() {
        // True only when the main image, click URL, impression list and click list are all empty.
        return TextUtils.isEmpty(url) && TextUtils.isEmpty(c_url) && EmptyUtils.isEmpty(imp) && EmptyUtils.isEmpty(clk);
    }

    @Override
    public void onClickedReport() {
        try {
            // An identity test against EMPTY_LIST marks a list already reported. The lock is only
            // attempted after the emptiness checks, so an empty list returns without locking.
            if (clk == null || clk == Collections.EMPTY_LIST || clk.size() <= 0 || !onClickedLock.tryLock())
                return;
            String valBase64 = this.getRealPutType();

            List<String> clkThird = new ArrayList<String>();
            for (String url : clk ) {
                // Only URLs accepted by isOwnUrl get the ".06" suffix with the encoded put type.
                // Third-party URLs are sent as they are.
                if(ClassTagUtils.isOwnUrl(url)){
                    if(!TextUtils.isEmpty(valBase64)){
                        url+=(".06"+valBase64);
                    }
                }
                clkThird.add(url);
            }

            if(!TextUtils.isEmpty(installClickRule)){
                cacheClkInfo();
            }

            rcvMonitor(MonitorType.onClick, clkThird, getExtraMap());
            // Clearing after sending makes the click report one-shot, for this method and for
            // onClickedReportWithPosition.
            this.clk = Collections.EMPTY_LIST;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onClickedReport", String.valueOf(e.getMessage()), e);
        } finally {
            try {
                // When the guard returned without holding the lock, unlock throws
                // IllegalMonitorStateException, which is swallowed here.
                onClickedLock.unlock();
            } catch (IllegalMonitorStateException e) {
            }
        }
    }

    /**
     * Works like onClickedReport, but own URLs also get a ".05" suffix with the encoded position
     * before the ".06" put-type suffix. For example, own URL u becomes u.05<position>.06<put
     * type>.
     */
    @Override
    public void onClickedReportWithPosition(Map<String, Integer> position) {
        try {
            if (clk == null || clk == Collections.EMPTY_LIST || clk.size() <= 0 || !onClickedLock.tryLock())
                return;

            String valBase64 = "";
            String positionValBase64 = "";
            valBase64 = getRealPutType();
            try {
                if(null != position && position.size() > 0){
                    JSONObject o = new JSONObject();
                    // String.valueOf turns a missing key into the text "null" rather than dropping
                    // the field.
                    o.put("down_x", String.valueOf(position.get("down_x")));
                    o.put("down_y", String.valueOf(position.get("down_y")));
                    o.put("slot_h", String.valueOf(position.get("slot_h")));
                    o.put("slot_w", String.valueOf(position.get("slot_w")));

                    byte[] jdes = o.toString().getBytes();
                    positionValBase64 = Base64.encodeToString(jdes, Base64.NO_WRAP | Base64.URL_SAFE);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                ErrorReporter.report(this,"exp_NativeMaterial_onClickedReportWithPosition",e.getMessage(),e);
            }
            List<String> clkThird = new ArrayList<String>();
            for (String url : clk ) {
                if(ClassTagUtils.isOwnUrl(url)){
                    if(!TextUtils.isEmpty(positionValBase64)){
                        url+=(".05"+positionValBase64);
                    }
                    if(!TextUtils.isEmpty(valBase64)){
                        url+=(".06"+valBase64);
                    }
                }
                clkThird.add(url);
            }

            if(null != position){
                // fillPosition runs over every URL, own and third-party alike, after the suffixes
                // are added. The copy gives a fresh ArrayList.
                clkThird = new ArrayList<String>(StringUtils.fillPosition(position, clkThird));
            }
            if(!TextUtils.isEmpty(installClickRule)){
                cacheClkInfo();
            }
            rcvMonitor(MonitorType.onClick, clkThird,getExtraMap());
            this.clk = Collections.EMPTY_LIST;
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onClickedReportWithPosition2", e.getMessage(), e);
        }finally {
            try {
                onClickedLock.unlock();
            }catch (IllegalMonitorStateException e){}
        }
    }

    @Override
    public void onDpClickedReport() {
        try {
            // Each deep-link click URL is sent once per call, with global headers for own URLs and
            // filtered headers for the rest.
            if (dp_clk != null && dp_clk != Collections.EMPTY_LIST && dp_clk.size() > 0) {
                for (String url : dp_clk) {
                    if (ClassTagUtils.isOwnUrl(url)) {
                        NetworkReporter.report(url, getGlobalRcvHeader(), null);
                    } else {
                        NetworkReporter.report(url, getFilterHeader(), null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onDpClickedReport", String.valueOf(e.getMessage()), e);
        }
    }

    @Override
    public void onScaleShowedReportURL(int time) {
        synchronized (ScaledLock) {
            List<StepImp> removeitems = new ArrayList<StepImp>();
            // Only entries whose time equals the given second fire. Each URL first has its
            // timestamp placeholders filled by replaceTimestamp.
            for (final StepImp imp : video_imp) {
                if (imp.time == time) {
                    Logger.debug("VideoImps" ,"第%d秒触发监控上报", time);
                    if (null != imp.imp_url && imp.imp_url != Collections.EMPTY_LIST && imp.imp_url.size() > 0)
                        for (final String url : imp.imp_url) {
                            String urlNoTs = replaceTimestamp(url);
                            if(ClassTagUtils.isOwnUrl(urlNoTs)){
                                NetworkReporter.report(urlNoTs, getGlobalRcvHeader(), null);
                            }else {
                                NetworkReporter.report(urlNoTs, getFilterHeader(), null);
                            }

                        }
                    removeitems.add(imp);
                }
            }
            // Fired entries are removed, so the same second never reports twice. This needs
            // video_imp to be a mutable list, as replaceMonitorImp makes it.
            if (removeitems.size() > 0)
                video_imp.removeAll(removeitems);
        }
    }

    @Override
    public void onShowedDelayReportURL() {
        synchronized (delayLock) {
            List<StepImp> removeitems = new ArrayList<StepImp>();
            // Each entry with URLs is posted to run after time*1000 ms; for example, time 3 runs
            // after 3000 ms. It is removed at once, so calling again does not schedule it twice.
            // Entries with no URLs stay in the list.
            for (final StepImp imp : delay_imp) {
                if (imp.imp_url != null && imp.imp_url != Collections.EMPTY_LIST && imp.imp_url.size() > 0) {
                    removeitems.add(imp);
                    post(new TaskUtils.SafeTask() {

                        @Override
                        public void execute() {
                            for (final String url : imp.imp_url) {
                                if(ClassTagUtils.isOwnUrl(url)){
                                    NetworkReporter.report(url, getGlobalRcvHeader(), null);
                                }else {
                                    NetworkReporter.report(url, getFilterHeader(), null);
                                }
                            }
                        }
                    }, imp.time * 1000);
                }
            }
            if (removeitems.size() > 0)
                delay_imp.removeAll(removeitems);
        }
    }

    @Override
    public void onShowedExposeReport(View targetView) {
        try {
            // Covers picture creatives only: type 4 is handled by onVideoExposeReport instead. The
            // finally block unlocks even when type ruled the report out.
            if (viewAbilityLock.tryLock() && 4!=type) {
                if (view_ability != null && view_ability.size() > 0) {
                    mmaMonitor(view_ability, targetView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onShowedExposeReport", String.valueOf(e.getMessage()), e);
        } finally {
            try {
                viewAbilityLock.unlock();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onShowedReport() {
        try {
            try {
                // Sent once: imp is replaced by the shared empty list afterwards, and the lock
                // stops a second thread from sending alongside this one.
                if (imp != null && imp != Collections.EMPTY_LIST && imp.size() > 0 && onShowedLock.tryLock()) {
                    if (page_index != 0)
                        addHeader("page-index", page_index + "");

                    rcvMonitor(MonitorType.onShow, imp,getExtraMap());
                    imp = Collections.EMPTY_LIST;

                    ViewFinder.setDspFirstClick(dsp_first_click);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(this, "exp_NativeMaterial_onShowedReport", String.valueOf(e.getMessage()), e);
            }
        } finally {
            try {
                onShowedLock.unlock();
            }catch (IllegalMonitorStateException e){}
        }
    }

    @Override
    public void onVideoExposeReport(View targetView, int view_ability_type) {
        try {
            if (viewAbilityLock.tryLock() && 4==type) {
                if (view_ability != null && view_ability.size() > 0) {
                    mmaMonitor(view_ability, targetView, view_ability_type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onVideoExposeReport", String.valueOf(e.getMessage()), e);
        } finally {
            try {
                viewAbilityLock.unlock();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * When auto_click is 0, any leftover "auto-click" header is dropped first. The shared empty
     * map is skipped because it cannot be changed. This happens even if the URL list is empty.
     */
    public void rcvMonitor(MaterialImpl.MonitorType type, List<String> urlList, Map<String, String> data) {
        if (auto_click == 0) {
            Map<String, String> headers = getGlobalRcvHeader();
            if (headers != Collections.EMPTY_MAP) {
                headers.remove("auto-click");
            }
        }
        if (EmptyUtils.isEmpty(urlList))
            return;
        for (String url : urlList)
            rcvMonitor(type, url, data);
    }

    /**
     * Appends each body's URL to every step with the same time, or adds a new step when none
     * matches. For steps {5} and bodies at 5 and 10, step 5 gains one URL and a step for 10 is
     * added. A later body with an equal time then joins that new step.
     */
    public void replaceMonitorBody(List<MonitorBodyImp> monitorBodyImp, List<StepImp> stepImp) {
        if (monitorBodyImp == null || monitorBodyImp.isEmpty() || stepImp == null)
            return;
        if (stepImp.size() > 0) {
            boolean temp = false;
            for (MonitorBodyImp m : monitorBodyImp) {
                int sTime = m.show_time;
                temp = false;
                for (StepImp s : stepImp) {
                    if (s.time == sTime) {
                        temp = true;
                        s.imp_url.add(this.getMonitorBodyUrl(m));
                    }
                }
                if (!temp) {
                    List<String> impuls = new ArrayList<String>();
                    impuls.add(this.getMonitorBodyUrl(m));
                    stepImp.add(new StepImp(m.show_time, impuls));
                }
            }
        } else {
            for (MonitorBodyImp m : monitorBodyImp) {
                List<String> impuls = new ArrayList<String>();
                impuls.add(this.getMonitorBodyUrl(m));
                stepImp.add(new StepImp(m.show_time, impuls));
            }
        }
    }

    /**
     * The default video_imp is an immutable empty list, so it is swapped for an ArrayList before
     * trace entries are added to it.
     */
    public void replaceMonitorImp() {
        if (!this.video_trace.isEmpty() && this.video_imp.isEmpty())
            this.video_imp = new ArrayList<>();
        replaceMonitorBody(this.video_trace, this.video_imp);
    }

    /**
     * "__TS__" becomes the time in seconds and "__TSMS__" the time in milliseconds; for example,
     * ts 12345678 gives 12345 and 12345678. As a side effect, the seconds value is also set as the
     * client-timestamp header.
     */
    public String replaceTimestamp(String url) {
        String newUrl = url;
        if (TextUtils.isEmpty(newUrl)) {
            return newUrl;
        }
        long ts = (System.currentTimeMillis());
        long ts10 = ts / 1000;
        addHeader("client-timestamp", ts10 + "");
        newUrl = newUrl.replace("__TS__", ts10 + "").replace("__TSMS__", ts + "");
        return newUrl;
    }

    /**
     * Empty input is ignored and the earlier value is kept. setInstallClickRule follows the same
     * rule.
     */
    public void setFeatureId(String featureId) {
        if (!TextUtils.isEmpty(featureId)) {
            __featureId = featureId;
        }
    }

    public void setInstallClickRule(String rule) {
        if (!TextUtils.isEmpty(rule)) {
            installClickRule = rule;
        }
    }

    public void setStyleId(int styleId) {
        __styleId = styleId;
    }

    /**
     * The bundle's "bottoming_data" map holds only image_url_list, built from getBmpUrlList. The
     * four monitor lists become string arrays, and activation_url becomes a time-to-URLs map.
     */
    @Override
    public ICliBundle toICliBundle() {
        ICliBundle materialInfo = new ICliBundle();
        materialInfo.DataType = 1;

        materialInfo.DataContent = type;
        materialInfo.title = title;
        materialInfo.content = desc;
        materialInfo.img_extra_title = title;
        materialInfo.img_extra_desc = desc;
        materialInfo.video_duration = duration;
        materialInfo.img_width = width;
        materialInfo.img_height = height;
        materialInfo.tbundle.putString("dp_url", dp_url);
        materialInfo.tbundle.putString("market_url", market_url);

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("image_url_list", getBmpUrlList());
        materialInfo.tbundle.putSerializable("bottoming_data", new HashMap<String, Object>(dataMap));
        materialInfo.tbundle.putSerializable("activation_url",timeTickFetch(activation_url));
        materialInfo.tbundle.putInt("interaction_type", interaction_type);
        materialInfo.tbundle.putInt("sub_category", sub_category);
        materialInfo.tbundle.putStringArray("download_begin_monitor", download_begin_monitor.toArray(new String[download_begin_monitor.size()]));
        materialInfo.tbundle.putStringArray("download_end_monitor", download_end_monitor.toArray(new String[download_end_monitor.size()]));
        materialInfo.tbundle.putStringArray("installation_begin_monitor", installation_begin_monitor.toArray(new String[installation_begin_monitor.size()]));
        materialInfo.tbundle.putStringArray("installation_end_monitor", installation_end_monitor.toArray(new String[installation_end_monitor.size()]));
        Bundle appInfo = new Bundle();
        appInfo.putString("apppackage", app_package);
        appInfo.putString("appmd5", app_md5);
        appInfo.putString("appname", app_name);
        // Logo fallback order: app_logo, then video_logo, then a fixed default icon URL.
        appInfo.putString("applogo", TextUtils.isEmpty(app_logo) ? (TextUtils.isEmpty(video_logo) ? "https://cdn.adcontent.example/nsdk/res/imgstatic/ic_default_small_video.png" : video_logo) : app_logo);
        materialInfo.tbundle.putBundle("appInfo", appInfo);
        materialInfo.tbundle.putString("idea_id", idea_id == 0 ? idea_id_str : (idea_id + ""));

        return materialInfo;
    }

    @Override
    public void doClick(View targetView) {
    }

    @Override
    public void doClick(View targetView, Handler handler, Bundle extras) {
    }

    /**
     * With a null or empty position map, this returns c_url unchanged. Otherwise fillPosition
     * applies the position to c_url.
     */
    @Override
    public String getClickUrl(Map<String , Integer> position) {

        if(!EmptyUtils.isEmpty(position)){
            return StringUtils.fillPosition(position, c_url);
        }
        return getClickUrl();
    }

    private void rcvMonitor(MaterialImpl.MonitorType type, String url, Map<String, String> data) {
        if (TextUtils.isEmpty(url))
            return;
        // 复制一份数据，去修改内容不会影响原数据

        Map<String, String> curData = null;
        // On clicks, the auto-click header is added once. With ad_src 7, a copy of data gains
        // CLICK_DSP_FLAG, so the caller's map is left as it was.
        if (type.equals(MaterialImpl.MonitorType.onClick)) {
            if (auto_click != 0) {
                addHeader("auto-click", auto_click + "");
                auto_click = 0;
            }
            if (ad_src == 7) { //dsp
                curData = new HashMap<String, String>(data);
                curData.put("CLICK_DSP_FLAG", "true");
            } else if (ad_src == 1 || ad_src == 28) {
                url = replaceTimestamp(url);
            }
        }
        // When UtsHandler is enabled and accepts the URL, it takes over the report and the data
        // map is not sent. Only the onShow and onClick types are passed to it.
        if (UtsHandler.isEnabled() && UtsHandler.isSupportedUrl(url)) {
            Logger.debug("AdxNode", "mma report：%s", url);
            switch (type) {
                case onShow:
                    UtsHandler.reportShow(url);
                    break;
                case onClick:
                    UtsHandler.reportClick(url);
                    break;
            }
        } else {
            // Otherwise NetworkReporter sends the URL with the copied map when there is one, or
            // else the original data.
            if(ClassTagUtils.isOwnUrl(url)){
                NetworkReporter.report(url, getGlobalRcvHeader(), curData != null ? curData : data);
            }else {
                NetworkReporter.report(url, getFilterHeader(), curData != null ? curData : data);
            }
        }
    }
}
