package com.ap.android.trunk.sdk.ad.api.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The material of one API ad as the server sends it in the "content" object of a fill: texts,
 * images, video, the advertised app and the links a click leads to.
 */
public final class AdData implements Serializable {
    public String adId = "";
    public String title = "";
    public String description = "";
    public String brandName = "";
    public String iconUrl = "";
    public String imageUrl = "";
    public String screenshotUrl = "";
    public final List<String> imageUrls = new ArrayList<>();
    public Video video;
    /**
     * 1 landing page, 2 download, 3 deep link (with a landing page or download behind it).
     */
    public int action;
    public boolean fullScreen;
    public final Links links = new Links();
    public final AppInfo appInfo = new AppInfo();

    public static AdData parse(JSONObject content) {
        AdData data = new AdData();
        if (content == null) {
            return data;
        }
        // org.json's optString gives "" for a missing key, so a missing field stays an empty
        // string rather than null.
        data.adId = content.optString("ad_id");
        data.title = content.optString("title");
        data.description = content.optString("description");
        data.brandName = content.optString("brand_name");
        data.iconUrl = content.optString("icon");
        data.action = content.optInt("action");
        data.fullScreen = content.optBoolean("full_screen");
        JSONArray images = content.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                String url = images.optString(i);
                // Empty entries are dropped, so imageUrls holds only non-empty urls.
                if (url.length() > 0) {
                    data.imageUrls.add(url);
                }
            }
        }
        // Falls back to the first entry of "images". For example, no "image" and images [a, b]
        // gives a.
        data.imageUrl = content.optString("image", data.imageUrls.isEmpty() ? "" : data.imageUrls.get(0));
        // Must run after imageUrl is set, because the screenshot falls back to it.
        data.screenshotUrl = content.optString("screenshot", data.imageUrl);
        JSONObject video = content.optJSONObject("video");
        // A video object without a url leaves video null, so the ad is treated as an image ad.
        if (video != null && video.optString("url").length() > 0) {
            data.video = new Video();
            data.video.url = video.optString("url");
            data.video.coverUrl = video.optString("cover");
            data.video.endCoverUrl = video.optString("end_cover");
            data.video.duration = video.optLong("duration");
            data.video.width = video.optInt("width");
            data.video.height = video.optInt("height");
            // Auto-play stays on unless the server sends false.
            data.video.autoPlay = video.optBoolean("auto_play", true);
        }
        JSONObject links = content.optJSONObject("links");
        // Without "links" all three stay "", so a click opens no page or download.
        if (links != null) {
            data.links.landing = links.optString("landing");
            data.links.download = links.optString("download");
            data.links.deeplink = links.optString("deeplink");
        }
        JSONObject app = content.optJSONObject("app");
        if (app != null) {
            data.appInfo.name = app.optString("name");
            data.appInfo.bundleId = app.optString("bundle");
            data.appInfo.version = app.optString("version");
            data.appInfo.size = app.optLong("size");
        }
        return data;
    }

    public static final class Video implements Serializable {
        public String url = "";
        public String coverUrl = "";
        public String endCoverUrl = "";
        public long duration;
        public int width;
        public int height;
        public boolean autoPlay = true;
    }

    public static final class AppInfo implements Serializable {
        public String name = "";
        public String bundleId = "";
        public String version = "";
        public long size;
    }

    /**
     * The links behind a click. Each getter gives the link with the click id filled into its
     * __CLICK_ID__ macro, or the link as sent when there is no click id yet.
     */
    public static final class Links implements Serializable {
        String landing = "";
        String download = "";
        String deeplink = "";

        /**
         * A null link gives "". Every macro is replaced, so "a?c=__CLICK_ID__" with click id "42"
         * gives "a?c=42".
         */
        private static String fill(String link, String clickId) {
            if (link == null) {
                return "";
            }
            return clickId == null ? link : link.replace("__CLICK_ID__", clickId);
        }

        public String getLandingLink(String clickId) {
            return fill(landing, clickId);
        }

        public String getDownloadLink(String clickId) {
            return fill(download, clickId);
        }

        public String getDeepLink(String clickId) {
            return fill(deeplink, clickId);
        }
    }
}
