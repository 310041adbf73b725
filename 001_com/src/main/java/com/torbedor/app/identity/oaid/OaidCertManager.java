/*
 * Keeps the OAID certificate current and falls back to reading the OAID directly when it can't.
 * checkCertRequest asks the server for the certificate URL at most once per calendar day, using a
 * timestamp kept in PrefsHelper. When the returned URL differs from the last saved one, the file
 * is downloaded into a "cert" folder under the external cache. getCertFilePath prefers that
 * downloaded file over the bundled asset of the same name, and readCertContent reads whichever one
 * it is given. If the identity callback disallows the request, or any failure passes through
 * reportError, loadOaidNative asks OaidProvider for the OAID unless one is already held.
 */
package com.torbedor.app.identity.oaid;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.json.JSONObject;

import app.http.Http;
import app.http.ResponseCallback;

import oaid.DateUtils;
import oaid.Logger;
import oaid.OaidListener;
import oaid.OaidProvider;
import app.oaid3.PrefsHelper;

import com.torbedor.app.identity.IdentitySdk;

/**
 * OAID 证书的获取、下载与解析
 */
public class OaidCertManager {

    public static final String TAG = "Identity-MiitCert-";

    //证书下载地址
    private static final String DOWNLOAD_URL_KEY = "cert_download_url";

    //最后一次下载证书接口请求时间
    private static final String REQUEST_TIME_KEY = "cert_request_time";

    /**
     * fetchCertUrl sends its GET to this field, while the "/usercenter/pem_url/get" string is only
     * passed to the header builder, so it must be set before a request is made.
     */
    public static String baseUrl = "";

    /**
     * 下载证书到SD卡
     *
     * @param url 下载地址
     */
    private void downloadCert(final String url, CertCallback callback) {
        // When not allowed, nothing is downloaded or saved; only the native OAID lookup runs.
        if (!IdentitySdk.getCallback().isAllowed()) {
            loadOaidNative();
            return;
        }

        //证书保存路径
        String oaidCertPath = getCertDir();
        Logger.debug(TAG, "oaidCertPath : " + oaidCertPath);

        //证书的名字包名+cert.pem
        String certName = getCertFileName();
        Logger.debug(TAG, "certName : " + certName);

        //开始下载
        Http.getText(url, new ResponseCallback.StringCallback(oaidCertPath, certName) {
            @Override
            public void onError(int i, String s) {
                Logger.info(TAG, "证书下载失败");
                reportError("证书下载失败: " + s);
            }

            @Override
            public void onFileDownloaded(File file) {
                Logger.info(TAG, "证书下载成功");
                // Saving the URL lets fetchCertUrl skip the download when the server next returns
                // the same address.
                PrefsHelper.put(REQUEST_TIME_KEY, System.currentTimeMillis());
                PrefsHelper.put(DOWNLOAD_URL_KEY, url);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    //证书的名字包名+cert.pem
    public static String getCertFileName() {
        return IdentitySdk.getContext().getPackageName() +".cert.pem";
    }

    private String getCertDir() {
        return IdentitySdk.getContext().getExternalCacheDir() + File.separator + "cert";
    }

    private void loadOaidNative() {
        // This returns early once an OAID is held, so repeated errors don't start repeated
        // lookups.
        if (!TextUtils.isEmpty(OAIDHelper.getOaid())) {
            return;
        }
        try {
            //使用原生方式获取oaid
            OaidProvider.obtainOaid(IdentitySdk.getContext(), new OaidListener() {
                @Override
                public void onOAIDGetSuccess(String source, String oaid) {
                    Logger.debug(TAG, "使用" + source + "存在oaid=" + oaid);
                    // Only values that pass isValidOaid are forwarded; lookup errors are dropped
                    // without a report.
                    if (OAIDHelper.isValidOaid(oaid)) {
                        OAIDHelper.onOaidObtained(oaid);
                    }
                }

                @Override
                public void onOAIDGetError(Exception error) {
                }
            });
        } catch (Exception e) {
            Logger.info(TAG, "使用原生方式获取oaid存在异常");
        }
    }

    /**
     * 清除当天请求的时间戳
     */
    public void clearRequestTime() {
        Logger.info(TAG, "清除当天请求的时间戳");
        // Zero is also the default read in checkCertRequest when no time was ever stored, so
        // clearing makes the stored time look as though no request was recorded.
        PrefsHelper.put(REQUEST_TIME_KEY, 0L);
    }

    public String getCertFilePath() {
        try {
            //优先使用sd卡里的证书，其次使用assets里的证书
            String path = getCertDir() + File.separator + getCertFileName();
            File file = new File(path);
            if (file.exists()) {
                Logger.info(TAG, "sd卡里存在证书：" + path);
                return path;
            } else {
                // A missing asset makes open throw, which the catch below reports before "" is
                // returned.
                InputStream is = IdentitySdk.getContext().getAssets().open(getCertFileName());
                if (is != null) {
                    Logger.info(TAG, "assets里存在证书：" + getCertFileName());
                    // The bare asset name is returned rather than a path; readCertContent treats
                    // an argument equal to this name as an asset.
                    return getCertFileName();
                }
            }
        } catch (Throwable e) {
            Logger.info(TAG, "异常：" + e.getMessage());
            IdentitySdk.getCallback().reportException(new Exception(OaidCertManager.TAG + "getCertFilePath", e));
        }

        Logger.info(TAG, "sd卡和assets里都不存在证书");
        return "";
    }

    /**
     * 判断当天是否请求过下载地址接口
     */
    public void checkCertRequest() {
        //获取证书接口最后一次请求时间
        long lastRequestTime = PrefsHelper.getLong2(REQUEST_TIME_KEY, 0L);
        // For example, if the last request was at 23:59 yesterday and it is now 00:01, the days
        // differ and a request is sent.
        boolean isToday = DateUtils.isSameDay(lastRequestTime, System.currentTimeMillis());
        Logger.info(TAG, "当天是否请求过下载地址接口：" + (isToday ? "请求过" : "未请求过"));
        if (!isToday) {
            //没有请求过，请求下载地址
            requestCert();
        }
    }

    /**
     * 解析assets目录或sd卡里的证书内容
     */
    public String readCertContent(String certFileName) {
        try {
            InputStream is;

            // The source is chosen by exact name match: the bare certificate name means the asset,
            // and anything else is opened as a file path.
            if (TextUtils.equals(certFileName, getCertFileName())) {
                Logger.info(TAG, "解析assets目录里的证书");
                AssetManager assetMgr = IdentitySdk.getContext().getAssets();
                is = assetMgr.open(certFileName);
            } else {
                Logger.info(TAG, "解析sd卡里的证书");
                is = new FileInputStream(certFileName);
            }
            if (is != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                StringBuilder outString = new StringBuilder();
                // A '\n' is appended after every line, so the result always ends with a newline
                // and any other line endings become '\n'.
                while ((line = reader.readLine()) != null) {
                    outString.append(line);
                    outString.append('\n');
                }
                String content = outString.toString();
                is.close();
                return content;
            }
        } catch (Exception e) {
            IdentitySdk.getCallback().reportException(new Exception(TAG + "parseCert", e));
        }
        Logger.info(TAG, "解析assets目录里的证书失败");
        return "";
    }

    public void requestCert() {
        fetchCertUrl(null);
    }

    /**
     * 请求证书下载地址
     */
    public void fetchCertUrl(final CertCallback callback) {
        final IdentitySdk.IdentityCallback identityCallback = IdentitySdk.getCallback();
        if (identityCallback == null) {
            Logger.info(TAG, "IdentityInitHelper.getIdentityCallback() 为 Null");
            return;
        }

        // Same fallback as in downloadCert: no request is made and the native lookup runs instead.
        if (!identityCallback.isAllowed()) {
            loadOaidNative();
            return;
        }

        //接口
        String url = "/usercenter/pem_url/get";
        //请求头
        Map<String, String> headers = identityCallback.getRequestHeaders(url, null, null);
        Map params = identityCallback.getRequestParams(null);

        Logger.info(TAG, "证书请求下载地址：" + identityCallback.getRequestUrl());
        Logger.info(TAG, "param Data：" + params.toString());
        Http.doGet(baseUrl, params, headers, new ResponseCallback.StringCallback() {
            @Override
            public void onError(int i, String s) {
                Logger.info(TAG, "证书请求下载地址接口请求失败");
                reportError("证书接口请求失败: " + i + s);
            }

            @Override
            public void onText(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.optInt("code");
                    // A non-zero code is ignored: no report, no fallback and no stored time, so
                    // the next check asks again.
                    if (code == 0) {
                        JSONObject body = object.optJSONObject("body");
                        // A missing "body" object throws here, and the catch below turns that into
                        // reportError.
                        String url = body.optString("pem_url");
                        Logger.info(TAG, "证书下载地址：" + url);

                        if (!TextUtils.isEmpty(url)) {

                            String downloadUrl = PrefsHelper.getString2(DOWNLOAD_URL_KEY, "");


                            // When the URL is unchanged, only the time is recorded and the
                            // callback is not invoked.
                            if (TextUtils.equals(url, downloadUrl)) {
                                PrefsHelper.put(REQUEST_TIME_KEY, System.currentTimeMillis());
                                Logger.info(TAG, "证书下载地址和本地存储下载地址相同无需下载，直接保存请求时间");
                            } else {
                                //下载
                                downloadCert(url, callback);
                                Logger.info(TAG, "开始下载证书");
                            }
                        } else {
                            reportError("证书接口获取的证书下载地址为空");
                        }
                    }
                } catch (Exception e) {
                    // The error is routed through reportError, so it also starts the native OAID
                    // fallback.
                    reportError(e.getMessage());
                    Logger.error(e);
                }
            }
        });
    }

    /**
     * 上报 Sentry 异常
     *
     * @param errorMsg 上报内容
     */
    public void reportError(String errorMsg) {
        Logger.info(TAG, "Sentry上报异常====errorMsg:" + errorMsg);
        IdentitySdk.getCallback().reportError(TAG + errorMsg);

        // Every reported error ends in loadOaidNative, which does nothing if an OAID is already
        // held.
        loadOaidNative();
    }

    ////START 单例模式=====================================================================

    public static OaidCertManager getInstance() {
        return OaidCertManager.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * The holder class creates the instance on the first getInstance call, and the JVM's class
         * initialisation guarantees only one is made across threads.
         */
        private static final OaidCertManager INSTANCE = new OaidCertManager();
    }

    private OaidCertManager() {
    }

    ////END 单例模式=======================================================================

    public interface CertCallback {
        /**
         * Called only after a new certificate file has been downloaded.
         */
        void onSuccess();
    }
}
