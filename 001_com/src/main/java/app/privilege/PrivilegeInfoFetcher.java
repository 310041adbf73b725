/*
 * Requests the signed user-info endpoint for the current account, turns its reply into a list of
 * PrivilegeData for membership and single-book unlock, and hands the list or an error to a
 * PrivilegeCallback on the handler from APP.getCurrHandler. fetch builds the request and ignores
 * calls while one is outstanding. The HTTP listener passes the reply to parseResponse, which also
 * gives the whole JSON to a single-thread executor that writes it to a cache file. Both notify
 * methods clear the loading flag before posting the callback.
 */
package app.privilege;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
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
 * @Description 查询特权信息请求
 */
public class PrivilegeInfoFetcher {

    /**
     * May be null; both notify methods check it before calling.
     */
    private PrivilegeCallback<ArrayList<PrivilegeData>> callback;

    /**
     * One worker thread, so cache writes run one at a time in the order responses arrive.
     */
    private ExecutorService executor;

    /**
     * Set by fetch and cleared only in notifyFailed and notifySuccess, so a second fetch before
     * either runs does nothing.
     */
    private boolean loading;

    public PrivilegeInfoFetcher(PrivilegeCallback<ArrayList<PrivilegeData>> callback) {
        this.callback = callback;
        executor = Executors.newSingleThreadExecutor();
    }

    private String getCacheFilePath() {
        String url = URL.URL_MINE_INFO;
        // The file name is the hashCode of the endpoint URL, so each response replaces the last
        // one in the same file under the plugin cache dir.
        int code = url.hashCode();
        return PluginRely.getCacheDir() + code;
    }

    private void notifyFailed(final int errorCode, final String reason) {
        loading = false;
        // The flag is cleared at once on the calling thread, while the callback itself runs later
        // on the handler's thread.
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(errorCode, reason);
                }
            }
        });
    }


    private void notifySuccess(ArrayList<PrivilegeData> privilegeList) {
        loading = false;
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(privilegeList);
                }
            }
        });
    }

    /**
     * 解析服务器返回的json数据
     *
     * @param s 服务器返回的json数据
     * @return PrivilegeData类的数据
     */
    private ArrayList<PrivilegeData> parseResponse(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // The whole reply is cached before its code is checked, so error replies are cached
            // too.
            saveCache(jsonObject);
            int code = jsonObject.optInt("code");
            // Any code other than 0, a missing body or a missing userInfo returns null, and fetch
            // passes that null to onSuccess rather than onFailed; a userInfo with neither block
            // returns an empty list.
            if (code == 0) {
                JSONObject body = jsonObject.optJSONObject("body");
                if (body != null) {
                    JSONObject userInfoObj = body.optJSONObject("userInfo");

                    ArrayList<PrivilegeData> privilegeList = new ArrayList<>();

                    if (userInfoObj != null) {
                        JSONObject normalVip = userInfoObj.optJSONObject("vipInfo");
                        if (normalVip != null) {
                            // Membership is added first and the unlock entry second, so an index
                            // is reliable only when both blocks are present; vipType tells the
                            // entries apart.
                            PrivilegeData defaultVip = PrivilegeData.fromJson(normalVip);
                            if (defaultVip != null) {
                                defaultVip.setVipType("vip_type_server_default");
                                privilegeList.add(defaultVip);
                            }
                        }

                        JSONObject unlockVip = userInfoObj.optJSONObject("unlockVipInfo");
                        if (unlockVip != null) {
                            PrivilegeData unlockVipData = PrivilegeData.fromJson(unlockVip);
                            if (unlockVipData != null) {
                                unlockVipData.setVipType("vip_type_server_unlock");
                                privilegeList.add(unlockVipData);
                            }
                        }
                        return privilegeList;
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure is reported as a custom crash and ends in null like the other
            // failures.
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
        }
        return null;
    }

    private void saveCache(JSONObject jsonObject) {
        final String target = getCacheFilePath();
        final String source = jsonObject.toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The JSON text was made on the calling thread before the task was queued, so the
                // worker only creates the file and writes bytes.
                FILE.createDirWithFile(target);
                FILE.writeFile(source.getBytes(), target);
            }
        });
    }

    public void fetch() {
        if (loading) {
            return;
        }
        loading = true;

        Map params = new HashMap<>();
        // The account name is signed together with the other params by BaseAccountHandler, then
        // sorted into a query string and passed through URL.appendURLParam.
        params.put("usr", Account.getInstance().getUserName());
        BaseAccountHandler.signParams(params);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int i, Object o) {
                switch (i) {
                    // Event 0 is handled as a network failure and event 5 as a reply carrying the
                    // body string; other events are ignored.
                    case 0:
                        notifyFailed(-1, APP.getString(R.string.tip_internet_error));
                        break;
                    case 5:
                        // A null body is reported as the same network error, with code -1.
                        if (o == null) {
                            notifyFailed(-1, APP.getString(R.string.tip_internet_error));
                            return;
                        }
                        String s = (String) o;
                        ArrayList<PrivilegeData> data = parseResponse(s);
                        notifySuccess(data);
                        break;
                }

            }
        });
        String url = URL.appendURLParam(URL.URL_MINE_INFO + "?" + Util.getSortedParamStr(params));
        // The full signed URL is logged only in debuggable builds.
        if (PluginRely.isDebuggable()) {
            LOG.D("privilege", "请求特权信息，URL is：" + url);
        }
        channel.getUrlString(url, 2, 1);
    }

}
