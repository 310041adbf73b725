/*
 * Turns a signed JSON configuration response into a TagCache of domain replacement groups, CDN
 * backup lists and HTTPS settings. As a side effect it pushes DNS overrides into DnsUtils, saves
 * the anti_hijack section in SPHelper and sets NetworkMetricReporter's flags. parseConfig checks
 * code, base64-decodes body.data as UTF-8, checks it against body.sign with RsaCipher, then
 * reparses the decoded text once per section. parseDnsMap builds the domain-to-address lists
 * shared by the anti_hijack and base_dns sections. Side effects are applied section by section, so
 * if a later section throws and null is returned, settings already applied stay in place.
 */
package app.network;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RsaCipher;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.monitor.NetworkMetricReporter;
import com.torbedor.net.DnsUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tag.cache.TagCache;

public class DnsConfigParser {

    /**
     * Returns null for an empty response, a non-zero code, a failed signature check, or any
     * exception raised outside the http_dns block.
     */
    public static TagCache parseConfig(String response) {

        if (TextUtils.isEmpty(response)) {
            return null;
        }

        try {
            JSONObject jobj = new JSONObject(response);
            int code = jobj.getInt("code");
            if (code != 0) {
                return null;
            }
            JSONObject body = jobj.getJSONObject("body");
            TagCache tag = new TagCache();
            // The sign value is kept in bookId and passed to verify together with the decoded
            // text.
            tag.bookId = body.optString("sign");
            String data = body.optString("data");
            // verify receives the decoded UTF-8 text, not the base64 form.
            data = new String(BASE64.decode(data), "utf-8");
            boolean valid = RsaCipher.verify(data, tag.bookId, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB");
            if (!valid) {
                return null;
            }
            // jobj is reassigned inside each section, so every later section starts again from a
            // fresh parse of data.
            jobj = new JSONObject(data);
            tag.tagGroups = new ConcurrentHashMap<String, TagCache.TagGroup>();
            // Each entry becomes a TagGroup keyed by its domain; a later entry with the same
            // domain replaces an earlier one.
            JSONArray array = jobj.optJSONArray("replacd_domains");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    jobj = array.getJSONObject(i);
                    TagCache.TagGroup group = new TagCache.TagGroup();
                    group.urls = new CopyOnWriteArrayList<String>();
                    group.id = jobj.optString("domain");
                    group.type = jobj.optInt("replace_type");
                    JSONArray backups = jobj.optJSONArray("backups");
                    for (int k = 0; k < backups.length(); k++) {
                        group.urls.add(backups.optString(k));
                    }
                    tag.tagGroups.put(group.id, group);
                }
            }

            // The map is nested as file_type to domain to backup URLs. For example, items
            // {domain:a, file_type:img} and {domain:b, file_type:img} give tagLists.get("img") =
            // {a:[...], b:[...]}.
            tag.tagLists = new ConcurrentHashMap<String, ConcurrentHashMap<String, CopyOnWriteArrayList<String>>>();
            jobj = new JSONObject(data);
            jobj = jobj.optJSONObject("cdn_backups");
            if (jobj != null) {
                array = jobj.optJSONArray("items");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        jobj = array.getJSONObject(i);
                        CopyOnWriteArrayList<String> urlList = new CopyOnWriteArrayList<String>();
                        String domain = jobj.optString("domain");
                        String type = jobj.optString("file_type");
                        // Groups are created on first sight of a file_type and reused for later
                        // items of the same type.
                        ConcurrentHashMap<String, CopyOnWriteArrayList<String>> urlGroup = tag.tagLists.get(type);
                        if (urlGroup == null) {
                            urlGroup = new ConcurrentHashMap<String, CopyOnWriteArrayList<String>>();
                            tag.tagLists.put(type, urlGroup);
                        }
                        JSONArray backups = jobj.optJSONArray("backups");
                        for (int k = 0; k < backups.length(); k++) {
                            urlList.add(backups.optString(k));
                        }
                        urlGroup.put(domain, urlList);
                    }
                }
            }

            jobj = new JSONObject(data);
            jobj = jobj.optJSONObject("https_conf");
            if (jobj != null) {
                TagCache.ConfigItem2 item2 = new TagCache.ConfigItem2();
                // enabled defaults to true when the section omits it. items stays unset without
                // domains, and tag.config stays null when https_conf is absent.
                item2.enabled = jobj.optBoolean("enabled", true);
                JSONArray urls = jobj.optJSONArray("domains");
                if (urls != null) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int k = 0; k < urls.length(); k++) {
                        list.add(urls.optString(k));
                    }
                    item2.items = list;
                }
                tag.config = item2;
            }

            // This section has its own catch of Throwable, so a bad address here only skips
            // http_dns and parsing of the remaining sections continues.
            try {
                jobj = new JSONObject(data);
                jobj = jobj.optJSONObject("http_dns");
                if (jobj != null && jobj.optBoolean("enabled")) {
                    array = jobj.optJSONArray("items");
                    ConcurrentHashMap<String, InetAddress> dns = new ConcurrentHashMap<String, InetAddress>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            String domain = item.optString("domain");
                            String ip = item.optString("addr");
                            if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(ip)) {
                                // Entries missing either domain or addr are skipped rather than
                                // failing the section.
                                dns.put(domain, InetAddress.getByName(ip));
                            }
                        }
                    }
                    // Applied only when the section is enabled; otherwise the earlier http DNS
                    // setting is left untouched.
                    DnsUtils.setHttpDNS(dns);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            jobj = new JSONObject(data);
            final JSONObject dnsConfig = jobj.optJSONObject("anti_hijack");
            // anti_hijack addresses keep their configured order; base_dns below passes true and
            // gets shuffled lists.
            ConcurrentHashMap<String, List<InetAddress>> dnsMap = parseDnsMap(dnsConfig, false);
            if (dnsMap != null) {
                DnsUtils.setConfigDNS(dnsMap);
                // The raw section text is saved under "dns_config" only when parseDnsMap returned
                // a map, that is, when the section was enabled and parsed.
                SPHelper.getInstance().setString("dns_config", dnsConfig.toString());
            }

            jobj = new JSONObject(data);
            dnsMap = parseDnsMap(jobj.optJSONObject("base_dns"), true);
            if (dnsMap != null) {
                DnsUtils.setBaseDNS(dnsMap);
            }

            jobj = new JSONObject(data);
            JSONObject upload_metric = jobj.optJSONObject("upload_network_metric");
            if (upload_metric != null) {
                // enabled defaults to false. allowedHosts is rebuilt only when enabled is true, so
                // a disabled flag leaves the earlier list as it was.
                NetworkMetricReporter.enabled = upload_metric.optBoolean("enabled", false);
                if(NetworkMetricReporter.enabled){
                    NetworkMetricReporter.allowedHosts = new ArrayList<>();
                    JSONArray domains = upload_metric.optJSONArray("domains");
                    if (domains != null) {
                        for (int i = 0; i < domains.length(); i++) {
                            String item = domains.optString(i);
                            if (item != null) {
                                NetworkMetricReporter.allowedHosts.add(item);
                            }
                        }
                    }
                }
            }
            return tag;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when jobj is null, when enabled is false or missing, or on any Throwable such
     * as a missing items array; otherwise it maps each domain to its addresses. Entries without a
     * domain or addrs are skipped. Addresses rejected by isIpAddress are dropped, and conversion
     * failures are logged and dropped, so a domain can map to an empty list. With shuffle set,
     * each domain's list is randomised once at parse time.
     */
    public static ConcurrentHashMap<String, List<InetAddress>> parseDnsMap(JSONObject jobj, boolean shuffle) {
        try {
            if (jobj != null && jobj.optBoolean("enabled")) {
                JSONArray array = jobj.getJSONArray("items");
                ConcurrentHashMap<String, List<InetAddress>> dnsMap = new ConcurrentHashMap<String, List<InetAddress>>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item != null) {
                        String domain = item.optString("domain");
                        JSONArray addrs = item.optJSONArray("addrs");
                        if (!TextUtils.isEmpty(domain) && addrs != null) {
                            ArrayList<InetAddress> ips = new ArrayList<InetAddress>();
                            for (int k = 0; k < addrs.length(); k++) {
                                String ip = addrs.optString(k);
                                if (!TextUtils.isEmpty(ip) && StringUtil.isIpAddress(ip)) {
                                    try {
                                        ips.add(InetAddress.getByName(ip));
                                    } catch (Exception e) {
                                        LOG.E("http", "DNSConfig error:" + ip + "|" + e.getMessage());
                                    }
                                }
                            }
                            if (shuffle) {
                                Collections.shuffle(ips);
                            }
                            dnsMap.put(domain, ips);
                        }
                    }
                }
                return dnsMap;
            }
        } catch (Throwable e) {

        }
        return null;
    }

}
