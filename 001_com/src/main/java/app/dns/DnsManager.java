/*
 * Keeps a remote configuration that maps hosts to IP addresses, and rewrites request URLs with it.
 * startCheckIfMainProcess starts a background chain that fetches the configuration from one of ten
 * mirror URLs, only in the main process and only one chain at a time; on failure the chain moves
 * to the next mirror. A successful parse replaces config and rebuilds hostIpMap by picking one
 * random IP for each type-0 group. resolveUrl and replaceHostWithIp swap a URL's host for an IP.
 * restoreDomain, getHostByIp and isHostResolved map IPs back to hosts or detect rewritten URLs.
 * Until a configuration has loaded, the rewriting and restoring methods return their input
 * unchanged.
 */
package app.dns;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.torbedor.iReader.app.BackgroundTask;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.network.DnsConfigParser;
import tag.cache.TagCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DnsManager {
    public final static String TAG = "DnsManager";
    private static final String HTTP_PREFIX = "https://";
    /**
     * Number of extra mirrors tried after the first request of a chain, so one chain sends at most
     * four requests.
     */
    private static final int MAX_RETRY = 3;
    private static DnsManager instance;
    /**
     * Keyed by the group id of each type-0 group in the configuration, valued by the one IP chosen
     * for it; rebuilt as a new map on each successful parse and null until the first.
     */
    private ConcurrentHashMap<String, String> hostIpMap;
    private TagCache config;
    /**
     * Mirrors in the order fetchConfig walks them; indexes wrap modulo the list size.
     */
    private ArrayList<String> configUrls = new ArrayList<>();

    /**
     * Retries used by the current chain; CheckTask resets it and the fetch listener compares it
     * with MAX_RETRY.
     */
    private int retryCount = 0;
    /** A check chain runs; set by startCheckIfMainProcess, cleared when the chain ends. */
    private volatile boolean checking;
    private Handler handler;

    private DnsManager() {
        handler = new Handler(Looper.getMainLooper());
        configUrls.add(HTTP_PREFIX + "domain01.cdn01.example/cloudconf/confs");
        configUrls.add(HTTP_PREFIX + "domain02.cdn01.example/cloudconf/confs");
        configUrls.add(HTTP_PREFIX + "domain01.cdn02.example/cloudconf/confs");
        configUrls.add(HTTP_PREFIX + "domain01.cdn03.example/cloudconf/confs");
        configUrls.add(HTTP_PREFIX + "domain03.cdn01.example/cloudconf/confs");
        configUrls.add(HTTP_PREFIX + "domain02.cdn02.example/cloudconf/confs");
        configUrls.add(HTTP_PREFIX + "domain02.cdn03.example/cloudconf/confs");
        configUrls.add(HTTP_PREFIX + "domain03.cdn03.example/cloudconf/confs");
        configUrls.add(HTTP_PREFIX + "domain03.cdn02.example/cloudconf/confs");
        configUrls.add(HTTP_PREFIX + "domain04.cdn01.example/cloudconf/confs");
    }

    public static DnsManager getInstance() {
        if (instance == null) {
            synchronized (DnsManager.class) {
                if (instance == null) {
                    instance = new DnsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requests the configuration from the mirror at postUrlIndex modulo the list size, with a
     * random UUID, the channel id and the app version as query parameters. On message type 5 the
     * listener ends the chain and, when the body parses, swaps in the new configuration. On
     * message type 0 it calls fetchConfig with the next index while retryCount is under MAX_RETRY,
     * and otherwise ends the chain. Example with ten mirrors and a start at 8: failures move
     * through 9, 0 and 1, and a fourth failure clears checking.
     */
    private void fetchConfig(int postUrlIndex) {
        // A fresh value for each request keeps every request URL distinct.
        String randomId = UUID.randomUUID().toString();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel abstractChannel, int messageType, Object msgObj) {
                switch (messageType) {
                    case 5:
                        // 下载成功
                        checking = false;
                        if (msgObj instanceof String) {
                            TagCache configResult = DnsConfigParser.parseConfig((String) msgObj);
                            // A null parse result leaves the previous config and hostIpMap in
                            // place, even though checking is already cleared.
                            if (configResult != null) {
                                config = configResult;
                                hostIpMap = new ConcurrentHashMap<>();
                                // 配置解析成功，为type为0的分组随机选取一个ip
                                for (String apiId : config.tagGroups.keySet()) {
                                    TagCache.TagGroup tagGroup = config.tagGroups.get(apiId);
                                    // Only type-0 groups get an entry, and one URL is picked at
                                    // random from each; for example, size 3 with Math.random 0.7
                                    // gives index 2, and an empty pick is skipped.
                                    if (tagGroup != null && tagGroup.type == 0) {
                                        CopyOnWriteArrayList<String> urls = tagGroup.urls;
                                        if (urls != null && urls.size() > 0) {
                                            String ip = urls.get(random(urls.size()));
                                            if (!TextUtils.isEmpty(ip)) {
                                                hostIpMap.put(apiId, ip);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 0:
                        if (retryCount < MAX_RETRY) {
                            retryCount++;
                            // Moves to the following mirror instead of repeating the same one.
                            fetchConfig(postUrlIndex + 1);
                        } else {
                            checking = false;
                        }
                        break;
                }
            }
        });
        String domain = configUrls.get(postUrlIndex % configUrls.size());
        String url = domain + "?random=" + randomId +
                "&p2=" + Device.CHANNEL_ID +
                "&p3=" + Device.APP_UPDATE_VERSION;
        // Turns off the channel's own retries, so retrying is left to the mirror rotation in the
        // listener.
        channel.setMaxRetryCount(0);
        channel.getUrlStringSync(url);
    }

    /**
     * Returns a value from 0 to size - 1 because Math.random stays below 1; a size of 0 gives 0.
     */
    private int random(int size) {
        return (int) (Math.random() * size);
    }

    public TagCache getConfig() {
        return config;
    }


    public String resolveUrl(String originUrl, String apiId, int urlIndex) {
        if (TextUtils.isEmpty(originUrl) || TextUtils.isEmpty(apiId) || urlIndex > 2) {
            return originUrl;
        }
        if (config == null || config.tagLists == null || config.tagLists.size() == 0) {
            return originUrl;
        }
        Uri uri = Uri.parse(originUrl);
        String host = uri.getHost();
        // getPort gives -1 when the URL has no explicit port, so only an explicit port becomes
        // part of the lookup key.
        int port = uri.getPort();
        if (port != -1) {
            host = host + ":" + port;
        }
        String replaceUrl = null;
        if (!TextUtils.isEmpty(host) && config.tagLists.containsKey(apiId)) {
            ConcurrentHashMap<String, CopyOnWriteArrayList<String>> hossListIpMap = config.tagLists.get(apiId);
            if (hossListIpMap != null && hossListIpMap.containsKey(host)) {
                CopyOnWriteArrayList<String> ips = hossListIpMap.get(host);
                //取list中以urlIndex为index的ip
                if (ips != null && ips.size() >= urlIndex + 1) {
                    String ip = ips.get(urlIndex);
                    if (!TextUtils.isEmpty(ip)) {
                        replaceUrl = originUrl.replace(host, ip);
                    }
                }
            }
        }
        return TextUtils.isEmpty(replaceUrl) ? originUrl : replaceUrl;
    }

    /**
     * Swaps a URL's host for the IP that hostIpMap holds under a key equal to that host; unlike
     * resolveUrl, the port is left out of the lookup and stays in the URL.
     */
    public String replaceHostWithIp(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (hostIpMap == null || hostIpMap.size() == 0) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String replaceUrl = null;
        if (!TextUtils.isEmpty(host) && hostIpMap.containsKey(host)) {
            String s = hostIpMap.get(host);
            if (!TextUtils.isEmpty(s)) {
                replaceUrl = url.replace(host, s);
                LOG.e(replaceUrl);

            }
        }
        return TextUtils.isEmpty(replaceUrl) ? url : replaceUrl;
    }

    /**
     * Returns "host:port" when the URL names a positive port, and the bare host otherwise; any
     * exception while parsing gives null.
     */
    public String getHostWithPort(String url) {
        try {
            Uri parse = Uri.parse(url);
            int port = parse.getPort();
            if (port > 0) {
                return parse.getHost() + ":" + port;
            } else {
                return parse.getHost();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 如果传入的是ip，根据ip和apiId找到对应的原始域名并替换
     */
    public String restoreDomain(String hostWithPort, String apiId) {
        if (TextUtils.isEmpty(hostWithPort) || TextUtils.isEmpty(apiId)) {
            return hostWithPort;
        }
        if (config == null || config.tagLists == null || config.tagLists.size() == 0) {
            return hostWithPort;
        }
        // An input with no scheme, such as "1.2.3.4:8080", parses without a host; it is then
        // compared whole.
        Uri uri = Uri.parse(hostWithPort);
        String host = uri.getHost();
        if (host == null) {
            host = hostWithPort;
        }
        if (!config.tagLists.containsKey(apiId)) {
            return hostWithPort;
        }
        // Searches the IP list of every domain under apiId and returns the input with the first
        // matching IP replaced by that domain; if two domains share an IP, the map's key iteration
        // order decides which one wins.
        ConcurrentHashMap<String, CopyOnWriteArrayList<String>> tagLists1 = config.tagLists.get(apiId);
        Set<String> domainList = tagLists1.keySet();
        for (String domain : domainList) {
            CopyOnWriteArrayList<String> ipList = tagLists1.get(domain);
            if (ipList != null) {
                for (int i = 0; i < ipList.size(); i++) {
                    if (host.equals(ipList.get(i))) {
                        return hostWithPort.replace(host, domain);
                    }
                }
            }
        }
        return hostWithPort;
    }

    /**
     * Reverse lookup in hostIpMap: returns the group id whose chosen IP equals ip ignoring case,
     * or ip itself when none does; the exact containsValue test has to pass before the loop runs.
     */
    public String getHostByIp(String ip) {
        if (!TextUtils.isEmpty(ip) && hostIpMap != null && hostIpMap.containsValue(ip)) {
            Set<String> set = hostIpMap.keySet();
            for (String s : set) {
                if (ip.equalsIgnoreCase(hostIpMap.get(s))) {
                    return s;
                }
            }
        }
        return ip;
    }

    /**
     * True only when the URL's host is one of the IPs held in hostIpMap, as it is after
     * replaceHostWithIp.
     */
    public boolean isHostResolved(String url) {
        if (TextUtils.isEmpty(url) || hostIpMap == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (!TextUtils.isEmpty(host)) {
            return hostIpMap.containsValue(host);
        }
        return false;
    }

    /**
     * Starts a configuration check unless the current process's name differs from the package
     * name, so secondary processes never fetch; if reading the process info throws, the check
     * still goes ahead.
     */
    public void startCheckIfMainProcess() {
        try {
            ActivityManager am = (ActivityManager) IreaderApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = IreaderApplication.getInstance().getPackageName();
            int myPid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if ((info.pid == myPid) && (!info.processName.equals(mainProcessName))) {
                    LOG.d("not UI or nocket process... " + mainProcessName);
                    return;
                }
            }
        } catch (Throwable e) {
            LOG.e(" get process info::", e);
        }
        // The lock makes the test and the set of checking one step, so two callers can't both
        // start a chain; the flag stays set until the fetch listener clears it.
        synchronized (this) {
            if (checking) {
                return;
            }
            checking = true;
        }
        new BackgroundTask(new CheckTask()).start();
    }

    /**
     * Resets the retry budget and starts at a random mirror, so repeated checks spread their first
     * requests across the list.
     */
    private class CheckTask implements Runnable {

        @Override
        public void run() {
            LOG.v("startCheck");
            retryCount = 0;
            int size = configUrls.size();
            fetchConfig(random(size));
        }
    }


}
