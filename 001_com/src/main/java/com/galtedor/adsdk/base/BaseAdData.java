package com.galtedor.adsdk.base;

import android.content.Context;

import com.galtedor.adsdk.bean.ShakeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad as the SDK's server sends it. The public fields carry the names of the server's JSON keys
 * and are filled by {@link #parse(JSONObject)}; the getters give the download and display code the
 * values it reads.
 */
public class BaseAdData {
    protected final Context context;

    /** The ad's id on the server. */
    public int identity;
    /** 1 when the server wants the download tracked. */
    public int tacking_type;
    /** 0 opens ad_url as a web page; any other value downloads an app. */
    public int interact_type;
    /** Non-zero when the user must see the app's details before a download. */
    public int download_compliance;
    public String title = "";
    public String description = "";
    public String icon_url = "";
    public String img_url = "";
    public String ad_url = "";
    public String deep_link = "";
    public String landing_page_url = "";
    public String package_name = "";
    public String appstore_package_name = "";
    public String app_name = "";
    public String app_version = "";
    public long package_size;
    public String publisher = "";
    public String privacy_url = "";
    public String permission = "";
    public String permission_url = "";
    public String appinfo = "";
    public String appinfo_url = "";
    /** A page to load quietly while the app downloads, for the download's tracking. */
    public String trace_data = "";
    /** 1 when the landing page opens as well after a deep link. */
    public int dp_h5_cfg_value;
    /** The user agent the landing page is loaded with. */
    public String ua = "";
    public String video_url = "";
    public String cover_url = "";
    /** Video length in milliseconds. */
    public int duration;
    /** How long the video plays before it may be skipped, in milliseconds. */
    public int skip_min_time;
    /** 0 shows the end card only as a bar, anything else covers the whole screen. */
    public int endcard_range;
    public String endcard_url = "";
    public String endcard_html = "";
    /** How the user acts on the ad: 0 tap, 1 shake the phone (a shake counts as a tap), 2 slide. */
    public int interface_effect;
    public ShakeInfo shake_info;
    /** The server's tracking links, per event name (e.g. "video_start", "click"). */
    public final Map<String, List<String>> track_urls = new HashMap<>();

    private volatile boolean downloading;

    public BaseAdData(Context context) {
        this.context = context;
    }

    /** Fills the fields from the server's JSON for this ad; absent keys keep their values. */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        identity = json.optInt("identity", identity);
        tacking_type = json.optInt("tacking_type", tacking_type);
        interact_type = json.optInt("interact_type", interact_type);
        download_compliance = json.optInt("download_compliance", download_compliance);
        title = json.optString("title", title);
        description = json.optString("description", description);
        icon_url = json.optString("icon_url", icon_url);
        img_url = json.optString("img_url", img_url);
        ad_url = json.optString("ad_url", ad_url);
        deep_link = json.optString("deep_link", deep_link);
        landing_page_url = json.optString("landing_page_url", landing_page_url);
        package_name = json.optString("package_name", package_name);
        appstore_package_name = json.optString("appstore_package_name", appstore_package_name);
        app_name = json.optString("app_name", app_name);
        app_version = json.optString("app_version", app_version);
        package_size = json.optLong("package_size", package_size);
        publisher = json.optString("publisher", publisher);
        privacy_url = json.optString("privacy_url", privacy_url);
        permission = json.optString("permission", permission);
        permission_url = json.optString("permission_url", permission_url);
        appinfo = json.optString("appinfo", appinfo);
        appinfo_url = json.optString("appinfo_url", appinfo_url);
        trace_data = json.optString("trace_data", trace_data);
        dp_h5_cfg_value = json.optInt("dp_h5_cfg_value", dp_h5_cfg_value);
        ua = json.optString("ua", ua);
        video_url = json.optString("video_url", video_url);
        cover_url = json.optString("cover_url", cover_url);
        duration = json.optInt("duration", duration);
        skip_min_time = json.optInt("skip_min_time", skip_min_time);
        endcard_range = json.optInt("endcard_range", endcard_range);
        endcard_url = json.optString("endcard_url", endcard_url);
        endcard_html = json.optString("endcard_html", endcard_html);
        interface_effect = json.optInt("interface_effect", interface_effect);
        JSONObject tracks = json.optJSONObject("track_urls");
        if (tracks != null) {
            java.util.Iterator<String> events = tracks.keys();
            while (events.hasNext()) {
                String event = events.next();
                JSONArray urls = tracks.optJSONArray(event);
                List<String> list = new ArrayList<>();
                for (int i = 0; urls != null && i < urls.length(); i++) {
                    list.add(urls.optString(i));
                }
                track_urls.put(event, list);
            }
        }
        ShakeInfo shake = ShakeInfo.parse(json.optJSONObject("shake_info"));
        if (shake != null) {
            shake_info = shake;
        }
    }

    /** The tracking links of one event; empty when the server sent none. */
    public List<String> getTrackUrls(String event) {
        List<String> urls = track_urls.get(event);
        return urls == null ? Collections.<String>emptyList() : urls;
    }

    public int getIdentity() {
        return identity;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return description;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public String getImgUrl() {
        return img_url;
    }

    /** The app's name, or the ad's title when the server sent none. */
    public String getAppName() {
        return app_name == null || app_name.isEmpty() ? title : app_name;
    }

    public String getPackage() {
        return package_name;
    }

    public String getPrivacyUrl() {
        return privacy_url;
    }

    public String getPermission() {
        return permission;
    }

    public String getPermissionUrl() {
        return permission_url;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getAppVersion() {
        return app_version;
    }

    public String getAppInfo() {
        return appinfo;
    }

    public String getAppInfoUrl() {
        return appinfo_url;
    }

    /** For a download ad, ad_url is the file to fetch. */
    public String getDownloadUrl() {
        return ad_url;
    }

    public String getLandPageUrl() {
        return landing_page_url;
    }

    public boolean isVideo() {
        return video_url != null && !video_url.isEmpty();
    }

    public String getVideoCoverUrl() {
        return cover_url;
    }

    public int getInterfaceEffect() {
        return interface_effect;
    }

    public boolean isShakeInterfaceEffect() {
        return interface_effect == 1;
    }

    public ShakeInfo getShakeInfo() {
        return shake_info;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
