/*
 * Builds the media part of an ad request: app identity and version, user-agent strings and an
 * empty site record, all read when the constructor runs. App and Browser write what they read into
 * AdConfigState static fields before their own fields take it, so each new Media also updates that
 * shared state. cloneBean gives a shallow copy whose app, browser and site are the same objects as
 * the source's.
 */
package com.telrono.advlib.__remote__.core.proto.request;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.telrono.advlib.__remote__.core.state.AdConfigState;
import com.telrono.advlib.__remote__.core.common.util.AppInfoUtils;
import com.telrono.advlib.__remote__.core.common.util.ListUtils;
import com.telrono.advlib.__remote__.core.common.util.UserAgentUtils;
import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

import java.util.List;

/**
 * 媒体流量信息
 */
public class Media extends JSONBeanFrm {

    /**
     * 流量类型，默认 1
     */
    public int type = 1;

    /**
     * 应用信息
     */
    public App app;

    /**
     * 浏览器信息
     */
    public Browser browser;

    /**
     * 站点信息
     */
    public Site site;

    /**
     * Runs per instance, including for the private constructor, so a clone gets the list from a
     * new call rather than this instance's list.
     */
    public List<Integer> abtest_hit_id = ListUtils.getAbTestHitIds();
    
    public Media(@NonNull Context context) {
        app = new App(context);
        browser = new Browser(context);
        site = new Site();
    }

    /**
     * Only cloneBean uses this; app, browser and site stay null until it assigns them.
     */
    private Media() {
    }
    
    @Override
    public Media cloneBean() {
        // The three parts are shared by reference, so a change to a field of the clone's app,
        // browser or site shows in this instance too.
        Media m = new Media();
        m.type = this.type;
        m.app = this.app;
        m.browser = this.browser;
        m.site = this.site;
        return m;
    }

    public static class App extends JSONBeanFrm {
        /**
         * 媒体包名
         */
        public String package_name = "";

        /**
         * 当前应用版本名称
         */
        public String app_version = "";

        /**
         * 当前应用版本号
         */
        public int app_version_code = 0;


        /**
         * sdk版本号
         */
        public String sdk_version = "3.448";

        public App(@NonNull Context context) {
            // The static state is written first and the fields are copied from it, so both hold
            // the same values; each new App overwrites the earlier static values.
            AdConfigState.packageName = context.getPackageName();
            AdConfigState.appVersionName = AppInfoUtils.getVersionName(context);
            AdConfigState.appVersionCode = AppInfoUtils.getVersionCode(context);
            
            this.package_name = AdConfigState.packageName;
            this.app_version = AdConfigState.appVersionName;
            this.app_version_code = AdConfigState.appVersionCode;
        }
    }

    public static class Browser extends JSONBeanFrm {
        /**
         * Taken from the JVM's http.agent property; the constructor does not change it.
         */
        public String user_agent = System.getProperty("http.agent");

        public String chrome_user_agent = "";

        public Browser(@NonNull Context context) {
            String ua = UserAgentUtils.getUserAgent(context);
            // On a null or empty result, chrome_user_agent stays "" and
            // AdConfigState.chromeUserAgent keeps its previous value.
            if (!TextUtils.isEmpty(ua)) {
                AdConfigState.chromeUserAgent = this.chrome_user_agent = ua;
            }
        }
    }

    public static class Site extends JSONBeanFrm {
        public String  config;

        public int     content_id;

        public String  title;

        public String   urls;


    }
}
