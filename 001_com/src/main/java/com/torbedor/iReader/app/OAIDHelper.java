/*
 * Finds the device OAID through the MdidSdkHelper SDK and hands it to an OAIDCallback.
 * getDeviceIds first makes sure a certificate file exists under the market directory, copying the
 * bundled asset when needed, and passes it to InitCert. It then starts the SDK on one of three
 * paths chosen by ROM type. Known error codes go through oaidCallBack, and the ID value itself
 * arrives at onSupport, which retries a limited number of times when the value is invalid.
 * fetcherCertVersion runs on its own: it asks the server for a newer certificate, downloads it to
 * the same path, and stores the new version in SPHelper so that later getDeviceIds calls keep it
 * rather than copying the asset again.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.ui.HwOAIDFix;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import deviceid.NoteCallback;

import java.io.IOException;
import java.util.HashMap;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * OAID 获取帮助类
 * 预置证书位于 assets/com.dorvadex.ddRead.cert.pem
 */
public class OAIDHelper implements IIdentifierListener {

    /**
     * Name of the certificate both as an asset and as the file under the market directory, so the
     * bundled copy and a downloaded one share one path.
     */
    public static final String FILE_NAME_CERT   = "com.dorvadex.ddRead.cert.pem";

    /** 获取到的 OAID 无效时最多重新获取 5次 */
    private static final int MAX_RECOUNT = 5;
    /**
     * Counts retries made by onSupport for this instance; it is never reset, so an instance
     * retries at most MAX_RECOUNT times in total over its lifetime.
     */
    private int recount;

    public final static int            HELPER_VERSION_CODE  = 20220420;
    public static final String TAG = "OAIDHelper";

    public static final String SP_KEY_OAID = "sp_key_miithelper_oaid";

    /**
     * 获取OAID证书版本信息
     */
    public static final String  SP_KEY_OAID_VERSION      = "SP_KEY_OAID_CERT_VERSION";
    /**
     * Static so that every instance shares one in-flight certificate-version request;
     * fetcherCertVersion sets it and its HTTP listener clears it.
     */
    private static       boolean isLoading               = false;
    /**
     * Version of the certificate bundled in assets; any stored version below it makes getDeviceIds
     * overwrite the file with the asset copy.
     */
    private static final int     LOCAL_PRESET_CERT_VERSION = 5;


    /**
     * Per instance, so the certificate check and InitCert run only until one call succeeds; after
     * a failure the next getDeviceIds tries again.
     */
    private boolean isCertInit = false;
    private boolean isSDKLogOn = false;
    /**
     * Receiver of the final OAID; when it is null, onSupport returns before reading anything from
     * the supplier.
     */
    private final OAIDCallback appIdsUpdater;

    public interface OAIDCallback {
        void onOaidResult(String oaid);
    }

    public OAIDHelper(OAIDCallback idsUpdater) {
        appIdsUpdater = idsUpdater;
    }

    /**
     * Callback for the HwOAIDFix path, which returns from getDeviceIds early; it feeds the SDK
     * result code into the same oaidCallBack handling as the other paths.
     */
    private Unit onSdkInitCallback(Integer code) {
        LOG.E("initSdk", "callBack start");
        oaidCallBack(code);
        return null;
    }

    /**
     * Sends the request URL and raw response as a custom error report; when there is no throwable
     * it builds a plain Exception, so the report always carries one.
     */
    private static void apmMonitorEvent(final String url, String res, Throwable e) {
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("url", url);
        hashMap.put("net_result", res);
        PluginRely.reportCustomErr("接口响应信息", "oaid_cert_update",
                                   e == null ? new Exception("接口响应信息") : e, hashMap);
    }

    /**
     * 向服务端请求证书版本 |证书最新url
     */
    public static void fetcherCertVersion() {

        if (isLoading)
            return;

        isLoading = true;
        final String url = URL.appendURLParam(URL.URL_OAID_CERT_VERSION);

        // Handles event 5 as success and parses the response; events -1 and 0 only clear
        // isLoading, and any other event code leaves isLoading set.
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int paramInt, Object obj, Object... paramVarArgs) {

                switch (paramInt) {
                    case -1:
                    case 0:
                        isLoading = false;
                        break;
                    case 5:
                        // 请求成功
                        try {
                            JSONObject root = new JSONObject((String) obj);

                            final int code = root.optInt("code");

                            if (code == 0) {
                                final JSONObject body = root.optJSONObject("body");
                                if (body != null) {
                                    final int version = body.optInt("v");
                                    // Downloads only when the server reports a newer version, for
                                    // example 7 against a stored 5; the stored version changes
                                    // only in onFinish, so a failed download keeps the old number
                                    // and is tried again on the next fetch.
                                    if (getOAIDCertVersion() < version) {

                                        final String url = body.optString("url");

                                        Download download = new Download();
                                        download.init(url, getCertFilePath(), 0, false, false);
                                        download.addDownloadListener(new Download.DownloadListener2() {
                                            @Override
                                            public void onError(String errorMsg) {
                                                // Skips the report when the message already contains
                                                // "EVENT_ON_ERROR", so only other download errors
                                                // are forwarded to ErrorReporter.
                                                boolean isEventOnError = errorMsg != null && errorMsg.contains("EVENT_ON_ERROR");
                                                if (!isEventOnError) {
                                                    com.torbedor.iReader.tools.ErrorReporter.reportDownloadError("EVENT_ON_ERROR", "oaid_cert_update", url, null, errorMsg);
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                setOAIDCertVersion(version);
                                            }

                                            @Override
                                            public void onRecv2(DOWNLOAD_INFO downloadDownloadInfo) {

                                            }

                                            @Override
                                            public void onCancel() {

                                            }

                                            @Override
                                            public void onPause() {

                                            }
                                        });
                                        download.start();

                                    }
                                }
                            } else {
                                // A non-zero code is reported together with the outer request URL,
                                // not the download URL from the body.
                                apmMonitorEvent(url, root.toString(), null);
                            }
                        } catch (Exception e) {
                            apmMonitorEvent(url, String.valueOf(obj), e);
                        }
                        // Cleared on every success path as well as after a parse exception,
                        // because the catch block falls through to this line.
                        isLoading = false;
                        break;
                }
            }
        } , null);
    }

    /**
     * Returns the certificate text, or an empty string when reading fails for any reason.
     */
    public static String loadPemFromOAIDFile() {
        String read = "";
        try {
            read = FILE.read(getCertFilePath());
        } catch (Throwable e) {
        }
        return read;
    }

    /**
     * 返回 market 目录下的证书文件路径
     */
    private static String getCertFilePath() {
        return PATH.getMarketDir() + FILE_NAME_CERT;
    }

    private static int getOAIDCertVersion() {
        return SPHelper.getInstance().getInt(SP_KEY_OAID_VERSION, 0);
    }

    private static void setOAIDCertVersion(int version) {
        SPHelper.getInstance().setInt(SP_KEY_OAID_VERSION, version);
    }


    public void getDeviceIds(Context cxt) {

        if (!isCertInit) {
            final String certFilePath = getCertFilePath();
            // The asset is copied when the file is missing or older than the preset, for example a
            // stored version of 0 against 5; the version is raised to 5 only when FILE.copy
            // reports 0, so after a failed copy the next call tries again.
            if (!FILE.isExist(certFilePath) || getOAIDCertVersion() < LOCAL_PRESET_CERT_VERSION) {
                try {
                    if (FILE.copy(APP.getAppContext().getAssets().open(FILE_NAME_CERT),
                                  certFilePath) == 0) {
                        //拷贝结束接口返回0时，修改证书版本为本地预置的证书版本
                        setOAIDCertVersion(LOCAL_PRESET_CERT_VERSION);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // InitCert runs even after a failed copy, on whatever text the file then holds; an
                // Error thrown here leaves isCertInit false.
                isCertInit = MdidSdkHelper.InitCert(cxt, FILE.read(certFilePath));
            } catch (Error e) {
                e.printStackTrace();
            }
            if (!isCertInit) {
                PluginRely.oiadErrMsg = "证书初始化失败";
                // The failure event is tracked only when the account has a user name, while the
                // error message is recorded in every case; every failure branch below follows the
                // same rule.
                if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                    SensorsDataHelper.trackDeviceIdEvent("oaid",
                                         "fail",
                                         PluginRely.oiadErrMsg,
                                         IreaderApplication.getInstance().getStartTime(),
                                         0L,
                                         "否");
                }
            }
        }
        try {
            MdidSdkHelper.setGlobalTimeout(5000L);//设置5秒超时时间
        } catch (Error e) {
            e.printStackTrace();
        }

        int code = 0;
        try {
            // ROMs that are neither EMUI nor HarmonyOS go straight to InitSdk. On EMUI or
            // HarmonyOS the SDK is started only when the Huawei advertising ID is available;
            // otherwise code stays 0, which oaidCallBack ignores, so no result is delivered.
            if (!device.RomUtils.isEmui() && !device.RomUtils.isHarmonyOs()) {
                code = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, true, false, false, this);
            } else if (AdvertisingIdClient.isAdvertisingIdAvailable(
                    IreaderApplication.getInstance())) {
                HwOAIDFix.INSTANCE.recordStep(1, -1);
                LOG.E("initSdk", "receive emui version ");
                // EMUI 9 to 10.1 goes through HwOAIDFix and returns at once, leaving the result
                // code to arrive later through onSdkInitCallback instead of the oaidCallBack call
                // at the end.
                if (com.torbedor.iReader.tools.EmuiVersionUtil.isBetween9And10_1()) {
                    HwOAIDFix.INSTANCE.recordStep(2, -1);
                    LOG.E("initSdk", "bettwen 9 and 10.1");
                    HwOAIDFix.INSTANCE.initSdk(cxt, isSDKLogOn, true, false, false, this, (integer) -> onSdkInitCallback(integer));
                    return;
                }
                LOG.E("initSdk", "unbettwen 9 and 10.1");
                LOG.E("initSdk", "start ");
                code = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, true, false, false, this);
                LOG.E("initSdk", "end ");
            }
        } catch (Throwable e) {
            PluginRely.oiadErrMsg = "oaid初始化异常";
            if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                SensorsDataHelper.trackDeviceIdEvent("oaid",
                                     "fail",
                                     PluginRely.oiadErrMsg,
                                     IreaderApplication.getInstance().getStartTime(),
                                     0L,
                                     "否");
            }
            // After this the method still goes on to oaidCallBack with code still 0, which matches
            // no branch there.
            CrashHandler.throwCustomCrash(e);
        }
        oaidCallBack(code);
    }

    /**
     * Each of the five listed codes records its own error message, tracks a failure event for a
     * logged-in user, and calls onSupport with a newly built IdSupplierImpl rather than one from
     * the SDK. Any other code, including 0, does nothing here, so the ID can then arrive only when
     * the SDK calls onSupport on this listener.
     */
    private void oaidCallBack(int code) {
        IdSupplierImpl supplier = new IdSupplierImpl();

        if(code == 1008616){
            PluginRely.oiadErrMsg = "证书未初始化或证书无效";
            if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                SensorsDataHelper.trackDeviceIdEvent("oaid",
                                     "fail",
                                     PluginRely.oiadErrMsg,
                                     IreaderApplication.getInstance().getStartTime(),
                                     0L,
                                     "否");
            }
            onSupport(supplier);
        }else if(code == 1008612){
            PluginRely.oiadErrMsg = "不支持的设备";
            if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                SensorsDataHelper.trackDeviceIdEvent("oaid",
                                     "fail",
                                     PluginRely.oiadErrMsg,
                                     IreaderApplication.getInstance().getStartTime(),
                                     0L,
                                     "否");
            }
            onSupport(supplier);
        }else if(code == 1008613){
            PluginRely.oiadErrMsg = "加载配置文件出错";
            if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                SensorsDataHelper.trackDeviceIdEvent("oaid",
                                     "fail",
                                     PluginRely.oiadErrMsg,
                                     IreaderApplication.getInstance().getStartTime(),
                                     0L,
                                     "否");
            }
            onSupport(supplier);
        }else if(code == 1008611){
            PluginRely.oiadErrMsg = "不支持的设备厂商";
            if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                SensorsDataHelper.trackDeviceIdEvent("oaid",
                                     "fail",
                                     PluginRely.oiadErrMsg,
                                     IreaderApplication.getInstance().getStartTime(),
                                     0L,
                                     "否");
            }
            onSupport(supplier);
        }else if(code == 1008615){
            PluginRely.oiadErrMsg = "sdk调用出错";
            if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                SensorsDataHelper.trackDeviceIdEvent("oaid",
                                     "fail",
                                     PluginRely.oiadErrMsg,
                                     IreaderApplication.getInstance().getStartTime(),
                                     0L,
                                     "否");
            }
            onSupport(supplier);
        }

    }

    /**
     * Called both by the SDK and by oaidCallBack, so it may run several times per getDeviceIds
     * call; any exception is swallowed and the callback is then not called.
     */
    @Override
    public void onSupport(IdSupplier idSupplier) {

        if (idSupplier == null)
            return;

        if (appIdsUpdater == null)
            return;

        try {
            idSupplier.isSupported();

            idSupplier.isLimited();

            String oaid = idSupplier.getOAID();
            // Retries only on Android 10 and later: an invalid value starts getDeviceIds again
            // until recount reaches 5. After that, or on older versions, the invalid value is
            // passed to the callback unchanged.
            if (!isOAIDValid(oaid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (recount < MAX_RECOUNT) {
                    recount++;
                    getDeviceIds(APP.getAppContext());
                    return;
                }
            }
            appIdsUpdater.onOaidResult(oaid);

        } catch (Throwable e) {
        }
    }


    /**
     * Rejects null or empty values, the string "0", and the all-zero ID written either with dashes
     * or as 32 digits.
     */
    public static boolean isOAIDValid(String oaid) {
        return !TextUtils.isEmpty(oaid)
                && !oaid.equals("0")
                && !oaid.equals("00000000-0000-0000-0000-000000000000")
                && !oaid.equals("00000000000000000000000000000000");
    }
}
