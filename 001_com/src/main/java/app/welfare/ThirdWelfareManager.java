/*
 * Handles third-party welfare links through static shared state. parseThirdWelfare reads the
 * 'third_welfare' block of an init config into the default welfare URL, the thirdWelfareEnabled
 * flag and the thirdWelfareUrls set. It also requests a signUser for a logged-in user who has none
 * stored. appendSignUserParam then rewrites links whose part before '?' is in that set, so that
 * their usr and ku parameters carry the stored signUser. isSignedIn, isUserMismatch and
 * saveSignUser read or write that same preference key, and isPackageInstalled answers a JSON
 * package query with a JSON reply.
 */
package app.welfare;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.AdInitializer;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.utils.ContextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外链福利第三方采量点处理逻辑
 */
public class ThirdWelfareManager {

    /**
     * 默认 true，外链地址为外链福利；false，外链地址不是外链福利
     */
    public static boolean thirdWelfareEnabled = true;

    /**
     * 外链福利的外链地址集合，解析 appInitConfig 时更新
     */
    public static HashSet<String> thirdWelfareUrls = AdInitializer.toHashSet(new String[]{
            URL.URL_BASE_H5_THIRD + "/sudu/welfare-package/withdraw/index.html",
            URL.URL_BASE_H5_THIRD + "/welfare-package/sudu/welfare.html",
            URL.URL_BASE_H5_THIRD + "/sudu/welfare-package/accountDetails/index.html"
    });

    /**
     * Preference key for the stored signUser, and also the field name saveSignUser reads from its
     * JSON argument.
     */
    public static final String SIGN_USER_KEY = "signUser";

    /**
     * 获取外链地址时，增加第三方采量点必传的usr、ku；如果是第三方H5地址且本地存在 signUser，则修改链接跳转地址
     */
    public static String appendSignUserParam(String mUrl) {
        //未开启外链福利或者是js请求，就不需要进行处理
        if (!thirdWelfareEnabled || mUrl.startsWith("javascript:")) {
            LOG.I("APPInitConfig", " third_welfare getOutUrl 不需要操作 url：" + mUrl);
            return mUrl;
        }
        // A URL with no query string is returned unchanged even when its path is in the set,
        // because the lookup below cuts at '?'.
        if (!mUrl.contains("?")) {
            LOG.I("APPInitConfig", " third_welfare getOutUrl 不需要操作 url：" + mUrl);
            return mUrl;
        }
        // The lookup needs an exact, case-sensitive match of everything before the first '?',
        // scheme and host included; an extra trailing slash makes it miss.
        String subUrl = mUrl.substring(0, mUrl.indexOf("?"));
        //提前做一轮判断，如果该地址不属于第三方地址，就直接返回
        if (!thirdWelfareUrls.contains(subUrl)) {
            LOG.I("APPInitConfig", " third_welfare getOutUrl local 未包含 url：" + subUrl);
            return mUrl;
        }
        LOG.I("APPInitConfig", " third_welfare getOutUrl local 已包含 url：" + subUrl);
        Uri uri = Uri.parse(mUrl);
        //检测本地是否存在 signUser，如果存在，则取出写入
        if (uri != null) {
            // Without a stored signUser the URL is returned as it came in, with no usr or ku
            // added.
            String signUser = SPHelper.getInstance().getString(SIGN_USER_KEY, "");
            if (!TextUtils.isEmpty(signUser)) {
                LOG.I("APPInitConfig", " third_welfare getOutUrl signUser：" + signUser);
                Uri.Builder builder = uri.buildUpon();
                if (builder != null) {
                    // The query is rebuilt from scratch: each other parameter is copied back with
                    // only its first value, and usr and ku are dropped and appended last. For
                    // example '...index.html?a=1&usr=u1' with signUser s9 becomes
                    // '...index.html?a=1&usr=s9&ku=s9'.
                    builder.clearQuery();
                    Set<String> queryNames = uri.getQueryParameterNames();
                    for (String name : queryNames) {
                        if (!TextUtils.isEmpty(name)) {
                            //移除原有的 usr 和 ku 参数
                            if ("usr".equals(name) || "ku".equals(name)) {
                                continue;
                            }
                            builder.appendQueryParameter(name, uri.getQueryParameter(name));
                        }
                    }
                    builder.appendQueryParameter("usr", signUser);
                    builder.appendQueryParameter("ku", signUser);
                    String newUri = builder.toString();
                    // The rebuilt string replaces the original only if it is non-empty and starts
                    // with 'http'.
                    if (!TextUtils.isEmpty(newUri) && newUri.startsWith("http")) {
                        LOG.I("APPInitConfig", " third_welfare getOutUrl newUrl：" + newUri);
                        mUrl = newUri;
                    }
                }
            }
        }
        return mUrl;
    }


    /**
     * Reads 'package' from the JSON description and returns a JSON string with an 'installed'
     * boolean. Invalid JSON leaves the name empty, and a name the package manager does not know
     * throws NameNotFoundException, which is printed and leaves installed false.
     */
    public static String isPackageInstalled(String desc) {
        String pkgName = "";
        try {
            JSONObject descObj = new JSONObject(desc);
            pkgName = descObj.optString("package");
        } catch (JSONException e) {

        }
        Boolean isInstalled = false;
        try {
            isInstalled = ContextUtils.getContext().getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA) != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("installed", isInstalled);
        } catch (JSONException e) {

        }
        return returnObj.toString();
    }


    /**
     * 是否开启了外链福利、且本地存在 signUser
     */
    public static boolean isSignedIn() {
        // A stored signUser counts only while the feature flag is on.
        if (!thirdWelfareEnabled) {
            return false;
        }
        String signUser = SPHelper.getInstance().getString(SIGN_USER_KEY, "");
        return !TextUtils.isEmpty(signUser);
    }

    /**
     * true：url 中的 usr 与当前登录的用户名不一致，且与本地保存的 signUser 也不一致
     */
    public static boolean isUserMismatch(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String usr = uri.getQueryParameter("usr");
            //当前登录的用户名
            String userName = Account.getInstance().getUserName();
            //本地保存的 signUser
            String signUser = SPHelper.getInstance().getString(SIGN_USER_KEY, "");
            // A missing usr is compared as the empty string, and the result is false whenever
            // nobody is logged in. For example, logged in as alice with no signUser, a URL without
            // usr gives true; with signUser s9 and usr=s9 it gives false, because matching either
            // name is enough.
            if (TextUtils.isEmpty(usr)) {
                usr = "";
            }
            if (TextUtils.isEmpty(signUser)) {
                //不存在 signUser 时，只比较 userName 与 usr
                if (!TextUtils.isEmpty(userName) && !usr.equals(userName)) {
                    return true;
                }
            } else {
                //存在 signUser 时，usr 与 userName、signUser 都不一致才算不一致
                if (!TextUtils.isEmpty(userName)) {
                    //now login usr compare with url usr
                    if (!usr.equals(userName) && !usr.equals(signUser)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void saveSignUser(JSONObject obj) {
        String signUser = null;
        try {
            // A missing field is caught here, and an empty value is skipped below, so both leave
            // the stored signUser untouched; this method never clears it.
            signUser = obj.getString(SIGN_USER_KEY);
        } catch (JSONException e) {

        }
        //signUser 不为空时进行保存
        if (!TextUtils.isEmpty(signUser)) {
            SPHelper.getInstance().setString(SIGN_USER_KEY, signUser);
        }
    }

    /**
     * 解析 appInitConfig，
     * 识别并更新 URL_WELFARE_DEFAULT 外链福利 链接
     * 识别并更新 thirdWelfareEnabled 是否返回为外链福利
     * 识别并更新 thirdWelfareUrls 第三方采量 url 集合
     * 如果登录了、且本地未存储 signUser、则请求 signUser
     */
    public static void parseThirdWelfare(JSONObject jsonObject){
        // Without a 'third_welfare' key nothing changes. Fields are applied in order, so if a
        // later required field such as 'isThridWelfare' or 'third_url' is missing, the caught
        // exception comes after the URL and possibly the flag were already updated.
        if (jsonObject.has("third_welfare")) {
            JSONObject subObj = null;
            try {
                subObj = jsonObject.optJSONObject("third_welfare");
                if (subObj != null) {
                    URL.URL_WELFARE_DEFAULT = subObj.getString("url");
                    // A URL without '?' gets '?source=welfare' appended, so the default link
                    // always has a query string; one that already has a query is kept as given.
                    if (!(subObj.getString("url").contains("?"))) {
                        URL.URL_WELFARE_DEFAULT += "?source=welfare";
                    }
                    thirdWelfareEnabled = subObj.getBoolean("isThridWelfare");
                    JSONArray thirdUrlsArray = subObj.getJSONArray("third_url");
                    // URLs from the server are only added, never removed, so the built-in entries
                    // and those from earlier configs stay in the set; the contains check only
                    // decides which log line is written.
                    for (int i = 0; i < thirdUrlsArray.length(); i++) {
                        if (thirdWelfareUrls.contains(thirdUrlsArray.optString(i))) {
                            LOG.I("APPInitConfig", " third_welfare thirdUrls local 已包含 url：" + thirdUrlsArray.optString(i));
                        } else {
                            LOG.I("APPInitConfig", " third_welfare thirdUrls local 未包含 url：" + thirdUrlsArray.optString(i));
                            //third_url 中的链接不存在于本地存储的集合，则添加至本地集合中
                            thirdWelfareUrls.add(thirdUrlsArray.optString(i));
                        }
                    }
                    //如果已登录且未获取过 signUser，则请求 signUser 接口
                        if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                            // Requested only when a user is logged in and no signUser is stored,
                            // so later parses skip the request once a reply has been saved.
                            if (TextUtils.isEmpty(SPHelper.getInstance().getString(SIGN_USER_KEY, ""))) {
                                PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
                                    @Override
                                    public void onHttpEvent(int i, Object o, Object... objects) {
                                        switch (i) {
                                            case 5: // 收到数据
                                                try {
                                                    JSONObject jsonObject = new JSONObject(String.valueOf(o));
                                                    LOG.E("APPInitConfig", "userSign---" + o);
                                                    int code = jsonObject.getInt("code");
                                                    if (code == 0) {
                                                        // The body itself is the signUser string; an empty
                                                        // body or a failed request stores nothing, so the
                                                        // next config parse asks again.
                                                        String body = jsonObject.getString("body");
                                                        if (!TextUtils.isEmpty(body)) {
                                                            //保存 signUser
                                                            SPHelper.getInstance().setString(SIGN_USER_KEY, body);
                                                        }
                                                    }
                                                } catch (JSONException e) {

                                                }
                                                break;
                                            case 0: // HTTP_EVENT_ON_ERROR
                                                LOG.E("APPInitConfig", "toLoadLatestSetting -- HTTP_EVENT_ON_ERROR");
                                                break;
                                        }
                                    }
                                };
                                // The request is asynchronous, so parsing finishes and logs
                                // completion before any signUser is saved.
                                PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_USER_SIGN), listener, null);
                            }
                        }
                }
                LOG.I("APPInitConfig", " third_welfare 解析完成：" + subObj);
            } catch (Exception e) {
                LOG.I("APPInitConfig", " third_welfare 解析失败：" + e);
            }
        }
    }


}
