/*
 * Receives remote configuration pushes through ChannelCallback and routes each payload, by its
 * numeric category or id, to the subsystem that applies it. onValueChanged handles changed values
 * for a few categories. onValueReceived handles a wider set and afterwards forwards every id and
 * value to the ad proxy. Master config payloads fan out by typeCode into crash log upload, event
 * tracking and daily static data collection. The switch payload is parsed field by field into
 * SPHelper and SPHelperTemp preferences that other classes read, and parse errors are mostly
 * caught so a bad payload leaves earlier stored values in place.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.PageLogger;
import com.torbedor.iReader.Platform.Collection.behavior.StaticDataCollector;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ExperienceUploader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.softUpdate.SoftUpdateHelper;
import com.torbedor.iReader.crashcollect.CrashCollectConstants;
import com.torbedor.iReader.crashcollect.LogFileCollector;
import com.torbedor.iReader.fileDownload.apk.AutoDownloadManager;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.point.PointManager;
import com.torbedor.iReader.read.chap.MagazineUpdateChecker;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.task.ReadTimeReportHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.RsaCipher;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.SwitchConfigHelper;
import com.torbedor.iReader.Platform.msg.channel.ChannelCallback;
import com.torbedor.net.DnsUtils;

import app.event.EventNames;
import app.event.LogCacheUploader;
import app.event.LogUploadThread;
import app.platform.PlatformConfig;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteConfigHandler implements ChannelCallback {
    /**
     * Preference keys under which applyThirdPlatformConfig stores switches; some JSON fields are
     * read under a different name than the key they are stored under, such as forceLogin stored
     * under FORCE_LOGIN_KEY.
     */
    public static final String HTTP_ERROR_SWITCH_KEY = "httpErrorSwitch";
    public static final String ENTER_BOOK_STORE_KEY = "enterBookStore";
    public static final String UPLOAD_BOOKSTORE_DELAY_KEY = "uploadBookstoreDelay";
    public static final String CHECK_REAL_NAME_KEY = "checkRealName";
    public static final String FORCE_LOGIN_KEY = "MSG_TASK_ID_THRIDPLATFORM_forceLogin";
    public static final String REDUCE_PLUGINS_H5_KEY = "MSG_TASK_ID_THRIDPLATFORM_reducePluginsH5";
    public static final String MAA_SWITCH_KEY = "maa_switch";
    public static final String READ_TIME_UPLOAD_DAYS_KEY = "readTimeUploadDays";
    public static final String READ_FEE_PAGE_SWITCH_KEY = "readFeePageSwitch";
    public static final String BOOKSHELF_HEAD_RECOMMEND_KEY = "bksh_head_recommend_switch";
    public static final String DEJIAN_498_HUOSHAN_SWITCH_KEY = "deJian498HuoShanSwitch";
    public static final String HUOSHAN_APM_SWITCH_KEY = "huoShanAPMSwitch";
    public static final String LOCAL_DATA_SWITCH_KEY = "localDataSwitch";


    @Override
    public void onValueChanged(int category, String event, String key, String oldValue, String newValue) {
        // Only categories 9, 6 and 26 are acted on here; any other category is ignored.
        switch (category) {
            case 9: // 接收开关配置
                // The switch config is reapplied only when a non-empty new value differs from the
                // previous one.
                if (!StringUtil.isEmpty(newValue) && !newValue.equals(oldValue)) {
                    applyThirdPlatformConfig(newValue);
                }
                break;
            case 6://配置信息调整
                // An empty new master config falls back to re-applying the old value;
                // handleMasterConfig returns at once if that is blank too.
                if (StringUtil.isEmpty(newValue)) {
                    newValue = oldValue;
                    handleMasterConfig(newValue);
                } else {
                    if (!newValue.equals(oldValue)) {
                        handleMasterConfig(newValue);
                    }
                }
                break;
            case 26:
                AutoDownloadManager.parsePluginConfig(newValue);
                break;
            default:
                break;
        }
    }

    /**
     * Matches deviceType against a comma-separated list, ignoring case: "1,3" with "3" is true,
     * and with "2" it is false. split returns a zero-length array only when the string is all
     * commas, and in that case the whole string is compared.
     */
    private boolean isInList(String configString, String deviceType) {
        if (StringUtil.isEmpty(configString)) {
            return false;
        }

        int deviceTypeSize;
        String[] deviceTypes = configString.split(",");
        if (deviceTypes == null) {
            deviceTypeSize = 0;
        } else {
            deviceTypeSize = deviceTypes.length;
        }

        if (deviceTypeSize == 0) {
            return configString.equalsIgnoreCase(deviceType);
        }

        for (int i = 0; i < deviceTypeSize; i++) {
            if (deviceTypes[i].equalsIgnoreCase(deviceType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the raw config first, so it is saved even when the network filter below skips the
     * upload. messageSize is tripled, so 100 becomes 300. networkType "-1", the default, means any
     * network.
     */
    public void handleCrashLogConfig(JSONObject masterCfg) {
        if (masterCfg == null) {
            return;
        }
        try {
            String uploadUrl = masterCfg.optString("uploadUrl", "");
            String networkType = masterCfg.optString("networkType", "-1");
            int messageSize = masterCfg.optInt("messageSize", 0) * 3;
            int reserveDays = masterCfg.optInt("reserveDays", 0); // 日志保留天数
            int uploadTime = masterCfg.optInt("uploadTime", 0);
            SPHelperTemp.getInstance().setString("key_upload_crashlog", masterCfg.toString());

            if (networkType.equals("-1")) {
                // 全网络上传
            } else if (!isInList(networkType, String.valueOf(Device.getNetType()))) {
                return;
            }

            // Builds the exception log collector over a file in the log directory and hands it to
            // a new LogUploadThread.
            LogCacheUploader crashLogHandler = new LogFileCollector();
            String fileName = PATH.getLogDir() + ".cshiz";
            crashLogHandler.init(EventNames.exception, uploadUrl, messageSize, uploadTime, fileName, reserveDays);
            new LogUploadThread(crashLogHandler);
        } catch (Exception e) {
        }
    }


    /**
     * 更新埋点收集配置
     */
    private void applyDataPointsConfig(JSONObject masterCfg){
        if (masterCfg == null) {
            return;
        }
        try {
            String networkType = masterCfg.optString("networkType", "-1");
            // Scaled by six here, against three for crash and static logs; networkType is passed
            // through to BEvent rather than filtered here.
            int messageSize = masterCfg.optInt("messageSize", 0) * 6;
            int reserveDays = masterCfg.optInt("reserveDays", 0);
            int uploadTime = masterCfg.optInt("uploadTime", 0);
            long uploadLogInterval = masterCfg.optLong("uploadLogInterval",0);
            BEvent.updateConfig(messageSize, reserveDays, uploadTime, networkType,uploadLogInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects a JSON object with a "master" array whose entries each carry a typeCode. A missing
     * array gives null from optJSONArray, and the resulting exception is swallowed. Any failure on
     * one entry also stops the remaining entries. logsData and diagnosisDataDJ are recognized but
     * take no action.
     */
    private void handleMasterConfig(String config) {
        if (StringUtil.isBlank(config)) {
            return;
        }
        try {
            JSONObject eventMsg = new JSONObject(config);
            JSONArray jsonArray = eventMsg.optJSONArray("master");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject subConfig = jsonArray.optJSONObject(i);
                String typeCode = subConfig.optString("typeCode");
                if (CrashCollectConstants.KEY_UPLOAD_CRASHLOG.equals(typeCode)) {
                    handleCrashLogConfig(subConfig);
                }  else if("dataPoints".equals(typeCode)) {
                    //正式埋点
                    applyDataPointsConfig(subConfig);
                }  else if("staticData".equals(typeCode)) {
                    //大数据静态点
                    handleStaticData(subConfig);
                }  else if("logsData".equals(typeCode)) {
                    //新日志
                } else if ("diagnosisDataDJ".equals(typeCode)) {
                    //诊断日志配置
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies and persists the DNS config only when parseDnsConfig accepts it, so a rejected
     * payload keeps the previous DNS map and stored string.
     */
    private void applyDnsConfig(String config) {
        ConcurrentHashMap<String, List<InetAddress>> configDnsMaps = parseDnsConfig(config);
        if (configDnsMaps != null) {
            DnsUtils.setConfigDNS(configDnsMaps);
            SPHelper.getInstance().setString("dns_config", config);
        }
    }

    private void handleStaticData(JSONObject masterCfg) {
        if (masterCfg == null) {
            return;
        }
        try {
            // Runs at most once per day. The date is recorded before the network check, so a day
            // skipped because of the network type is not retried.
            int date = SPHelperTemp.getInstance().getInt("STATIC_DATA_COLLECT",0);
            if (Util.isToday(date)) {
                return;
            }
            SPHelperTemp.getInstance().setInt("STATIC_DATA_COLLECT", Util.getCurrDate());

            String uploadUrl = masterCfg.optString("uploadUrl", "");
            String networkType = masterCfg.optString("networkType", "-1");
            int messageSize = masterCfg.optInt("messageSize", 0) * 3;
            int reserveDays = masterCfg.optInt("reserveDays", 0);
            int uploadTime = masterCfg.optInt("uploadTime", 0);
            // Same network rule as crash logs: "-1" or a list that contains the current net type.
            if (networkType.equals("-1") || isInList(networkType, String.valueOf(Device.getNetType()))) {
                StaticDataCollector staticDataCollector = new StaticDataCollector();
                staticDataCollector.start(uploadUrl, messageSize, reserveDays, uploadTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onValueReceived(int id, int ver, String event, String key, String value) {
        // Ids 1 and 27 both go to the update handler, and id 2 reaches the empty onEventUnused.
        switch (id) {
            case 1:
                SoftUpdateHelper.handleUpdateResponse(value, true);
                break;
            case 27:
                SoftUpdateHelper.handleUpdateResponse(value, true);
                break;
            case 6://配置信息调整
                handleMasterConfig(value);
                break;
            case 2:
                onEventUnused(value);
                break;
            case 5:
                PointManager.getInstance().updateConfig(value);
                break;
            case 9: // 平台开关配置信息
                applyThirdPlatformConfig(value);
                break;
            case 14:
                new MagazineUpdateChecker().handleConfigResponse(value);
                break;
            case 13:
                AutoDownloadManager.parseAutoDownloadConfig(value);
                break;
            case 20:
                AutoDownloadManager.parseBookList(value);
                break;
            case 26:
                AutoDownloadManager.parsePluginConfig(value);
                break;
            case 11:
                Share.getInstance().init(APP.getAppContext());
                break;
            case 19:
                SlideManager.getInstance().updateConfig(value);
                break;
            default:
                break;
        }
        // Runs for every id, matched or not; proxy failures are caught so they do not escape this
        // callback.
        try {
            ProxyFactory.createProxy(AdProxy.class).onEventMsg(id, value);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the JSON lacks value or sign, when either is empty, when the signature
     * over value fails verification against the embedded RSA public key, or when parsing throws.
     * value must be a JSON array of objects that each have a domain and an ips array.
     */
    public static ConcurrentHashMap<String, List<InetAddress>> parseDnsConfig(String dnsConfig) {
        try {
            JSONObject json = new JSONObject(dnsConfig);
            String value = json.getString("value");
            String sign = json.getString("sign");
            ConcurrentHashMap<String, List<InetAddress>> maps = new ConcurrentHashMap<String, List<InetAddress>>();
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(sign)) {
                boolean validate = RsaCipher.verify(value, sign,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB");
                if (validate) {
                    JSONArray jsonArray = new JSONArray(value);
                    int len = jsonArray.length();
                    for (int ii = 0; ii < len; ii++) {
                        JSONObject cfg = jsonArray.getJSONObject(ii);
                        if (cfg != null) {
                            String host = cfg.optString("domain");
                            JSONArray ips = cfg.optJSONArray("ips");
                            if (!TextUtils.isEmpty(host) && ips != null) {
                                List<InetAddress> list = new ArrayList<InetAddress>();
                                int ipsLen = ips.length();
                                for (int jj = 0; jj < ipsLen; jj++) {
                                    String ip = ips.optString(jj);
                                    // Only strings passing the IP check reach getByName, so it
                                    // parses a literal address rather than doing a name lookup; an
                                    // error is logged and only that address is dropped.
                                    if (!TextUtils.isEmpty(ip) && StringUtil.isIpAddress(ip)) {
                                        try {
                                            list.add(InetAddress.getByName(ip));
                                        } catch (Exception ee) {
                                            LOG.E("http", "DNSConfig error:" + ip + "|" + ee.getMessage());
                                        }
                                    }
                                }

                                // A domain whose ips all fail still maps to an empty list.
                                maps.put(host, list);
                            }
                        }
                    }

                    return maps;
                }
            }

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Target of id 2 in onValueReceived; with an empty body, those values have no effect.
     */
    public void onEventUnused(String value) {

    }

    /**
     * Parses the switch payload and writes each switch to preferences in sequence. An exception
     * midway keeps the writes already made and skips the rest, including
     * SwitchConfigHelper.onConfigUpdated at the end.
     */
    public void applyThirdPlatformConfig(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        PageLogger.writeLog("EventLog", "开关配置信息：" + value, LOG.LEVEL.INFO);
        try {
            JSONObject json = new JSONObject(value);
            LOG.D("ttttt", "onEventThirdPlatform:" + json.toString());
            // Defaults apply per missing field: lbs has its own default, autoExpTime is 0 and rate
            // is 1.
            String lbs = json.optString("lbs", "baidu");
            int autoExpTime = json.optInt("autoExpTime", 0);
            int readTimeDelay = json.optInt("rate", 1);
            SPHelper.getInstance().setString(LOCAL_DATA_SWITCH_KEY, json.optString("localDataSwitch", "Y"));
            PlatformConfig.getInstance().setLbsPlatform(lbs);
            // The push platform is set to a fixed value whatever the payload holds.
            PlatformConfig.getInstance().setPushPlatform("youmeng");
            ExperienceUploader.getInstance().setAutoUploadFlag(autoExpTime);
            String callLibraryRiskSwitch = json.optString("callLibraryRiskSwitch", "n");
            String maaSwitch = json.optString("maaSwitch", "n");
            String evenEndMaaSwitch = json.optString("evenEndMaaSwith", "n");
            boolean maaSwitchOpen = "y".equalsIgnoreCase(maaSwitch);
            boolean digitOpen = "y".equalsIgnoreCase(evenEndMaaSwitch);

            // 区分尾号时，仅尾号为偶数的用户开启
            boolean digitEnable = false;
            // When both switches are on, the last character of the user name decides: ending in 4
            // enables, ending in 7 disables. A non-digit last character or an empty name throws,
            // is caught, and leaves it disabled.
            if (maaSwitchOpen && digitOpen) {
                try {
                    String userName = Account.getInstance().getUserName();
                    String lastNumStr = String.valueOf(userName.charAt(userName.length() - 1));
                    int digit = Integer.parseInt(lastNumStr);
                    digitEnable = digit % 2 == 0;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            boolean thirdAdSwitch = "y".equalsIgnoreCase(json.optString("thirdAdSwitch", "n"));
            int thirdAdTimeOut = json.optInt("thirdAdTimeOut", 1000);
            String thirdAdShowTime =  json.optString("7.7thirdAdShowTime", "");

            // Stores true only when maaSwitch is on and, if the even-digit rule is also on, the
            // digit check passes.
            SPHelper.getInstance().setBoolean(MAA_SWITCH_KEY, maaSwitchOpen && (!digitOpen || digitOpen && digitEnable));
            SPHelper.getInstance().setBoolean("callLibraryRiskSwitch", "y".equalsIgnoreCase(callLibraryRiskSwitch));
            // rate is clamped to at least 1, so 0 or a negative value is stored as 1.
            SPHelper.getInstance().setInt("BookRecommendUpdateDelay", readTimeDelay < 1 ? 1 : readTimeDelay);
            //书城入口开关
            boolean enterBookStoreSwitch = "Y".equalsIgnoreCase(json.optString(ENTER_BOOK_STORE_KEY));
            SPHelper.getInstance().setBoolean(ENTER_BOOK_STORE_KEY, enterBookStoreSwitch);
            // interval is given in seconds and stored as milliseconds: 5 becomes 5000, and a
            // missing field gives 0.
            SPHelper.getInstance().setLong(UPLOAD_BOOKSTORE_DELAY_KEY, json.optLong("interval") * 1000L);

            // Defaults to enabled when the field is absent.
            String shelfMsgSwitch = json.optString("shelfMsgSwitch", "Y");
            boolean bookshelfTopRecomendEnable = "Y".equalsIgnoreCase(shelfMsgSwitch);
            SPHelper.getInstance().setBoolean(BOOKSHELF_HEAD_RECOMMEND_KEY, bookshelfTopRecomendEnable);

            int bookSyncAutoUploadNum = json.optInt("autoSyncBookThreshold");
            SPHelper.getInstance().setInt("KEY_BOOKSYNC_AUTO_UPLOAD_NUM", bookSyncAutoUploadNum);

            int appLaunchInterval = json.optInt("appLaunchInterval", 1);
            SPHelperTemp.getInstance().setInt("APP_LAUNCH_INTERVAL", appLaunchInterval);

            SPHelper.getInstance().setBoolean("thirdAdSwitch", thirdAdSwitch);
            SPHelper.getInstance().setInt("thirdAdTimeOut", thirdAdTimeOut);
            SPHelperTemp.getInstance().setString("7.7thirdAdShowTime",thirdAdShowTime);

            // Defaults differ per switch: httpErrorSwitch and readFeePageSwitch default to on,
            // while checkRealName, forceLogin and reducePluginsH5 default to off.
            boolean httpErrorSwitch = "Y".equalsIgnoreCase(json.optString(HTTP_ERROR_SWITCH_KEY, "Y"));
            SPHelper.getInstance().setBoolean(HTTP_ERROR_SWITCH_KEY, httpErrorSwitch);

            boolean checkRealName = "Y".equalsIgnoreCase(json.optString(CHECK_REAL_NAME_KEY, "N"));
            SPHelper.getInstance().setBoolean(CHECK_REAL_NAME_KEY, checkRealName);

            boolean forceLogin = "Y".equalsIgnoreCase(json.optString("forceLogin", "N"));
            SPHelper.getInstance().setBoolean(FORCE_LOGIN_KEY, forceLogin);

            boolean reducePluginsH5 = "Y".equalsIgnoreCase(json.optString("reducePluginsH5", "N"));
            SPHelper.getInstance().setBoolean(REDUCE_PLUGINS_H5_KEY, reducePluginsH5);

            boolean readFeePageSwitch = "Y".equalsIgnoreCase(json.optString(READ_FEE_PAGE_SWITCH_KEY, "Y"));
            SPHelper.getInstance().setBoolean(READ_FEE_PAGE_SWITCH_KEY, readFeePageSwitch);
            // Passed straight to BookshelfManager rather than stored here.
            long bookshelfCutNotify = json.optLong("bookshelfCutNotify", 0);
            BookshelfManager.getInstance().setBookshelfCutNotify(bookshelfCutNotify);

            //读时长上传天数
            int readTimeUploadDays = json.optInt(READ_TIME_UPLOAD_DAYS_KEY, 7);
            // Written both to preferences and to ReadTimeReportHelper.uploadDays; defaults to 7.
            SPHelperTemp.getInstance().setInt(READ_TIME_UPLOAD_DAYS_KEY, readTimeUploadDays);
            ReadTimeReportHelper.uploadDays = readTimeUploadDays;

            // Read from the deJian498HuoShanSwitch field but stored under HUOSHAN_APM_SWITCH_KEY;
            // defaults to on.
            boolean huoshanAPMSwitch = "Y".equalsIgnoreCase(json.optString(DEJIAN_498_HUOSHAN_SWITCH_KEY, "Y"));
            SPHelperTemp.getInstance().setBoolean(HUOSHAN_APM_SWITCH_KEY, huoshanAPMSwitch);
            // Called last, after every switch has been written.
            SwitchConfigHelper.onConfigUpdated();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onEventIgnored(String value) {

    }

    /**
     * Saves the SMS login channel and template for each carrier object present. A pair is stored
     * only when both "no" and "templet" are non-empty, under keys suffixed unknow, cmcc, unicom or
     * telecom.
     */
    private void saveSmsChannelConfig(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(value);
            JSONObject unknownObj = jsonObject.optJSONObject("unknow");
            JSONObject mobileObj = jsonObject.optJSONObject("mobile");
            JSONObject unicomObj = jsonObject.optJSONObject("unicom");
            JSONObject telecomObj = jsonObject.optJSONObject("telecom");
            String channel;
            String formatChapter;

            if (unknownObj != null) {
                channel = unknownObj.optString("no");
                formatChapter = unknownObj.optString("templet");
                if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(formatChapter)) {
                    SPHelper.getInstance().setString("login_sms_channel_unknow", channel);
                    SPHelper.getInstance().setString("login_sms_format_unknow", formatChapter);
                }
            }

            if (mobileObj != null) {
                channel = mobileObj.optString("no");
                formatChapter = mobileObj.optString("templet");
                if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(formatChapter)) {
                    SPHelper.getInstance().setString("login_sms_channel_cmcc", channel);
                    SPHelper.getInstance().setString("login_sms_format_cmcc", formatChapter);
                }
            }

            if (unicomObj != null) {
                channel = unicomObj.optString("no");
                formatChapter = unicomObj.optString("templet");
                if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(formatChapter)) {
                    SPHelper.getInstance().setString("login_sms_channel_unicom", channel);
                    SPHelper.getInstance().setString("login_sms_format_unicom", formatChapter);
                }
            }

            if (telecomObj != null) {
                channel = telecomObj.optString("no");
                formatChapter = telecomObj.optString("templet");
                if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(formatChapter)) {
                    SPHelper.getInstance().setString("login_sms_channel_telecom", channel);
                    SPHelper.getInstance().setString("login_sms_format_telecom", formatChapter);
                }
            }
        } catch (Exception e) {
        }
    }
}
