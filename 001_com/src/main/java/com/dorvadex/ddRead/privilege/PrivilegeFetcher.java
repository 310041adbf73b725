/*
 * Fetches the signed-in user's privilege data from the mine-info URL and hands it to one callback
 * as a list of PrivilegeInfo. requestPrivilege builds a signed query, and the HTTP listener routes
 * the response text into parsePrivilegeList. The result or an error then goes through
 * notifySuccess or notifyFailed, which post onto APP's current handler. Each response that parses
 * as JSON is also written to a cache file on a background thread. The isLoading flag is set on
 * request and cleared by either notify method, so only one request runs at a time.
 */
package com.dorvadex.ddRead.privilege;

import com.dorvadex.ddRead.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountSignHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 特权信息请求
 */
public class PrivilegeFetcher {

    /**
     * A single worker thread, so cache writes run off the caller's thread, one after another in
     * the order they were submitted; a later response's file write lands after an earlier one's.
     */
    private ExecutorService executor;
    private PrivilegeCallback<ArrayList<PrivilegeInfo>> callback;
    /**
     * True from the start of requestPrivilege until notifyFailed or notifySuccess runs; while it
     * is true, further requestPrivilege calls return without doing anything.
     */
    private boolean isLoading;

    public PrivilegeFetcher(PrivilegeCallback<ArrayList<PrivilegeInfo>> callback) {
        this.callback = callback;
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     *  解析服务器返回文本
     *
     * @return 解析成功则返回特权信息列表，否则返回null
     */
    private ArrayList<PrivilegeInfo> parsePrivilegeList(String responseText) {
        try {
            // Caching happens before the code check, so replies with a non-zero code are written
            // to the cache file too; a JSON syntax error skips the cache and falls into the catch
            // below.
            JSONObject json = new JSONObject(responseText);
            cacheResponse(json);
            int code = json.optInt("code");
            if (code == 0) {
                JSONObject body = json.optJSONObject("body");
                if (body != null) {
                    JSONObject userInfo = body.optJSONObject("userInfo");
                    // Holds at most two entries: the vipInfo privilege tagged as server default,
                    // then the unlockVipInfo privilege tagged as server unlock. If neither parses,
                    // the list is returned empty rather than null.
                    ArrayList<PrivilegeInfo> list = new ArrayList<>();
                    if (userInfo != null) {
                        PrivilegeInfo vipPrivilege = PrivilegeInfo.parse(userInfo
                                .optJSONObject("vipInfo"));
                        if (vipPrivilege != null) {
                            vipPrivilege.setSourceType("vip_type_server_default");
                            list.add(vipPrivilege);
                        }
                        PrivilegeInfo lockPrivilege = PrivilegeInfo.parse(userInfo
                                .optJSONObject("unlockVipInfo"));
                        if (lockPrivilege != null) {
                            lockPrivilege.setSourceType("vip_type_server_unlock");
                            list.add(lockPrivilege);
                        }
                        return list;
                    }
                }
            }
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
        }
        // Reached when code is not 0, when body or userInfo is missing, or when parsing threw.
        // requestPrivilege passes this null to notifySuccess, so callers see onSuccess(null)
        // rather than onFailed.
        return null;
    }

    private String getCachePath() {
        // One fixed file under the plugin cache dir, named by the hash of the URL string, so each
        // cached response overwrites the previous one.
        return PluginRely.getCacheDir() + URL.URL_MINE_INFO.hashCode();
    }

    private void notifyFailed(final int errorCode, final String errorMsg) {
        // Cleared before posting, so a new request can start before this failure reaches the
        // callback; notifySuccess does the same.
        isLoading = false;
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(errorCode, errorMsg);
                }
            }
        });
    }

    private void notifySuccess(final ArrayList<PrivilegeInfo> list) {
        isLoading = false;
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }
        });
    }

    private void cacheResponse(final JSONObject json) {
        final String path = getCachePath();
        final String jsonStr = json.toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FILE.createDirWithFile(path);
                FILE.writeFile(jsonStr.getBytes(), path);
            }
        });
    }

    public void requestPrivilege() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        Map<String, String> params = new HashMap<>();
        // Only the user name plus whatever AccountSignHelper adds are sent; the sorted param
        // string below gives the query a stable parameter order.
        params.put("usr", Account.getInstance().getUserName());
        AccountSignHelper.addSignParam(params);

        HttpChannel httpTask = new HttpChannel();
        httpTask.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel task, int what, Object arg) {
                // Event 0 is reported as a network error, and event 5 carries the response body as
                // a String in arg. All other events are ignored, which leaves isLoading set until
                // one of these two arrives.
                switch (what) {
                    case 0:
                        notifyFailed(-1, APP.getString(R.string.tip_internet_error));
                        break;
                    case 5:
                        if (arg == null) {
                            notifyFailed(-1, APP.getString(R.string.tip_internet_error));
                        } else {
                            notifySuccess(parsePrivilegeList((String) arg));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        String url = URL.appendURLParam(URL.URL_MINE_INFO + "?"
                + Util.getSortedParamStr(params));
        if (PluginRely.isDebuggable()) {
            LOG.D("privilege", "请求特权信息，URL is：" + url);
        }
        httpTask.fetch(url, 2, 1);
    }
}
