/*
 * Gets the device OAID on one single-thread scheduler through two paths. The first is a ROM vendor
 * query through BookShelfManager, whose valid answer is stored as sdkOaid. The second is the
 * MdidSdkHelper path, which first loads a certificate, then initialises the SDK with an
 * IdentifierListener. The certificate comes from a local file, a download through OaidCertManager,
 * or a one-time backup file. A valid SDK result is stored in oaid with a timestamp, reported to
 * the callback, sets state 3 and shuts the scheduler down. Failures are retried after the delays
 * in RETRY_DELAYS_SECONDS, and once those run out a stored ROM value can become the result. All
 * state is static, and initStarted makes later initOaid calls return the stored result instead of
 * starting again.
 */
package com.torbedor.app.identity.oaid;

import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.torbedor.app.identity.IdentitySdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import deviceid.BookShelfActivityLauncher;
import deviceid.BookShelfManager;
import deviceid.NoteCallback;

public class OAIDHelper {
    public static final String LOG_PREFIX = IdentitySdk.LOG_PREFIX + "OAIDHelper-";
    public static final int ERROR_UNSUPPORTED_VERSION = -100;
    public static final int ERROR_NOT_MAIN_PROCESS = -101;
    public static final int ERROR_ALREADY_INITED = -102;
    public static final int ERROR_UNKNOWN = -1;

    public static final int MIN_SDK_INT = 22;
    /**
     * Index into RETRY_DELAYS_SECONDS: reset to 0 when initOaid starts, and raised by one for each
     * retry scheduled.
     */
    private static final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Seven delays, so at most seven retries are scheduled per run: the first at once (0 seconds),
     * the last after 60.
     */
    private static final long[] RETRY_DELAYS_SECONDS = new long[]{0, 3, 6, 10, 15, 30, 60};//秒

    private static boolean initStarted;
    private static OaidCallback pendingCallback;
    /**
     * Volatile because getters may read these from other threads while the scheduler thread writes
     * them.
     */
    private static volatile String oaid = "";//回调给上层的oaid
    private static volatile String sdkOaid = "";
    private static long oaidTimestamp;
    private static ScheduledExecutorService scheduler;
    /**
     * Set when InitSdk returns 1008611; retryOrFinish then stops scheduling retries at once.
     */
    private static boolean vendorUnsupported = false;
    private static String errorMessage = "";
    /**
     * Once true, tryInitCert skips loading and returns true straight away.
     */
    private static volatile boolean certInited = false;
    /**
     * Makes fallbackInit run its backup-certificate attempt only once.
     */
    private static volatile boolean usingBackupCert = false;
    /**
     * Set when retries are exhausted; it lets a ROM result that arrives later become the published
     * oaid.
     */
    private static volatile boolean retriesEnded = false;


    /**
     * Runs realInitOAID on the scheduler thread with the download flag true, so a missing
     * certificate can start a new download on each retry.
     */
    private synchronized static void retryInit(final OaidCallback callback) {
        ensureScheduler();
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                realInitOAID(true, callback);
            }
        });
    }

    public static void setCertName(String url){
        // Writes the value straight into the static OaidCertManager.baseUrl.
        OaidCertManager.baseUrl = url;

    }

    public static void setErrorMessage(String message) {
        errorMessage = message;
    }

    public interface OaidCallback {
        void onSuccess(String oaid);

        void onFailure(int code, String message);
    }

    /**
     * Runs after a certificate download succeeds and calls realInitOAID with false, so if the
     * certificate is still missing or unreadable it is reported as an error instead of downloaded
     * again.
     */
    private static class RetryInitTask implements OaidCertManager.CertCallback {

        private OaidCallback callback;

        public RetryInitTask(OaidCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            realInitOAID(false, callback);
        }
    }

    /**
     * Receives the SDK result, either from the SDK itself or directly from fetchOaid with a new
     * IdSupplierImpl when InitSdk returns an error code.
     */
    private static class IdentifierListener implements IIdentifierListener {

        private OaidCallback oaidUpdater;

        public IdentifierListener(OaidCallback oaidUpdater) {
            this.oaidUpdater = oaidUpdater;
        }

        @Override
        public void onSupport(IdSupplier idSupplier) {
            if (idSupplier == null) {
                // A null supplier counts as failure code -1 and goes through the retry path.
                onIdsFail(-1, "", oaidUpdater);
            } else {
                try {
                    String _oaid = idSupplier.getOAID();
                    if (isValidOaid(_oaid)) {
                        NoteCallback.logInfo(LOG_PREFIX, "onSupport成功_OAID: " + _oaid);
                        oaid = _oaid;
                        // The SDK path writes oaid itself instead of calling onOaidObtained, so it
                        // reports to this listener's callback, not to pendingCallback.
                        oaidTimestamp = System.currentTimeMillis();
                        if (oaidUpdater != null) {
                            oaidUpdater.onSuccess(_oaid);
                        }
                        OaidCertManager.getInstance().checkCertRequest();
                        IdentitySdk.getCallback().setState(3);
                        shutdownScheduler();
                    } else {
                        // If the SDK value is invalid but the ROM query already stored a valid
                        // sdkOaid, that value is published instead; otherwise the failure is
                        // passed on with code 1008612 and the invalid value as its message.
                        if (isValidOaid(sdkOaid)) {
                            onOaidObtained(sdkOaid);
                        } else {
                            onIdsFail(1008612, _oaid, oaidUpdater);
                        }
                    }
                } catch (Throwable e) {
                    // Exceptions from the supplier or the callbacks are reported here rather than
                    // thrown back into the SDK.
                    IdentitySdk.getCallback().reportException(e);
                }
            }
        }
    }

    public static void initOaid(final OaidCallback callback) {
        NoteCallback.logInfo(LOG_PREFIX, "开始获取oaid");
        // Three checks in order: an API level below 22, a process other than the main one, and an
        // earlier start. Each answers through the callback and returns without scheduling any
        // work.
        if (Build.VERSION.SDK_INT < MIN_SDK_INT) {
            NoteCallback.logInfo(LOG_PREFIX, "5.1之下不获取oaid");
            callback.onFailure(ERROR_UNSUPPORTED_VERSION, "5.1之下不获取oaid");
            return;
        }

        if (!IdentitySdk.isMainProcess()) {
            NoteCallback.logInfo(LOG_PREFIX, "非主进程 不初始化");
            callback.onFailure(ERROR_NOT_MAIN_PROCESS, "当前进程非主进程");
            return;
        }
        if (initStarted) {
            // A repeat call gets the stored oaid if it is valid, which may be a value from
            // restoreOaid; otherwise it gets ERROR_ALREADY_INITED.
            if (isValidOaid(oaid)) {
                callback.onSuccess(oaid);
            } else {
                callback.onFailure(ERROR_ALREADY_INITED, "已经执行了初始化，禁止重复初始化");
            }

            return;
        }
        initStarted = true;

        retryCount.set(0);
        ensureScheduler();

        // Kept so that onOaidObtained and realInitOAID can report to the first caller from any
        // path.
        pendingCallback = callback;

        // 通过厂商ROM接口获取oaid
        scheduler.submit(new Runnable() {
            @Override
            public void run() {


                NoteCallback.logDebug(LOG_PREFIX,"OAIDHelper.initOAID rom 方法 开始");

                try {
                    BookShelfManager.requestOaid(IdentitySdk.getContext(), new BookShelfActivityLauncher() {
                        @Override
                        public void onOAIDGetComplete(String source, String oaid) {

                            NoteCallback.logDebug(LOG_PREFIX,"OAIDHelper.initOAID onOAIDGetComplete() oaid："+oaid);

                            if (isValidOaid(oaid)) {
                                sdkOaid = oaid;
                                // retriesEnded means the SDK path already failed for good, yet
                                // OAIDHelper.oaid is still invalid, so the ROM value is used.
                                // Otherwise the SDK result is preferred and the ROM value is only
                                // stored.
                                if (retriesEnded && !isValidOaid(OAIDHelper.oaid)) {
                                    onOaidObtained(oaid);
                                }
                            }
                        }

                        @Override
                        public void onOAIDGetError(Exception error) {
                        }
                    });
                } catch (Exception exception) {

                }
            }
        });

        // The SDK path starts with the download flag true, so a missing certificate may be
        // fetched.
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                NoteCallback.logDebug(LOG_PREFIX,"OAIDHelper.initOAID oaid sdk 方法 开始");

                realInitOAID(true, callback);

            }
        });
    }


    private static void shutdownScheduler() {
        if (scheduler != null) {
            try {
                scheduler.shutdown();
            } catch (Throwable ignored) {
            }
            // Clearing the field makes ensureScheduler build a fresh executor the next time work
            // is queued.
            scheduler = null;
        }
    }

    private static void retryOrFinish(int code, String msg, OaidCallback callback) {
        // Example: on the third failure retryCount is 2, so the retry waits 6 seconds and the
        // count becomes 3; after seven retries, or once the vendor is unsupported, the retries end
        // instead.
        if (!vendorUnsupported && retryCount.get() < RETRY_DELAYS_SECONDS.length) {
            ensureScheduler();
            long delaySeconds = RETRY_DELAYS_SECONDS[retryCount.getAndIncrement()];

            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    retryInit(callback);
                }
            }, delaySeconds, TimeUnit.SECONDS);

            NoteCallback.logInfo(LOG_PREFIX, "onIdsFail 延迟重试执行: " + delaySeconds + "秒");
        } else {
            NoteCallback.logInfo(LOG_PREFIX, "onIdsFail 不再延迟执行 结束");
            retriesEnded = true;
            shutdownScheduler();
        }
        // onFailure runs whether or not a retry was scheduled, so a caller can see several
        // failures before a later success.
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    private static void onIdsFail(final int code, final String msg, final OaidCallback callback) {
        NoteCallback.logInfo(LOG_PREFIX, "onSupport失败_onIdsFail: " + code + ", " + msg);
        retryOrFinish(code, msg, callback);
    }

    private static void ensureScheduler() {
        // A shut-down executor is replaced too, since it would reject new tasks.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
    }

    public static boolean isValidOaid(String id) {
        // TextUtils.isEmpty covers both null and the empty string; "0" and the two zero-filled
        // forms are also rejected.
        return !TextUtils.isEmpty(id) && !id.equals("0") && !id.equals("00000000-0000-0000-0000-000000000000") && !id.equals("00000000000000000000000000000000");
    }

    public static void restoreOaid(String oaid_store) {
        // Only a valid saved value replaces oaid, and oaidTimestamp is not touched, so it stays 0
        // for a restored value.
        if (isValidOaid(oaid_store)) {
            oaid = oaid_store;
        }
        NoteCallback.logInfo(LOG_PREFIX, "恢复之前保存的oaid: " + oaid_store);
    }

    public static long getOaidTimestamp() {
        return oaidTimestamp;
    }

    public static String getOaid() {
        return oaid;
    }

    /**
     * Holds the value from the ROM query; it stays empty until that query returns a valid one.
     */
    public static String getFallbackOaid() {
        return sdkOaid;
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Called for a ROM-sourced value, either when the SDK gives an invalid value or after retries
     * end; it reports to pendingCallback, sets state 3 and stops the scheduler.
     */
    public static void onOaidObtained(String id) {
        oaid = id;
        oaidTimestamp = System.currentTimeMillis();
        if(pendingCallback != null){
            pendingCallback.onSuccess(oaid);
        }
        IdentitySdk.getCallback().setState(3);
        shutdownScheduler();
    }

    private static void realInitOAID(boolean saveCertRequestFlag, final OaidCallback callback) {
        NoteCallback.logDebug(LOG_PREFIX, "realInitOAID() ------");
        try {
            // tryInitCert returns false while a download is still pending, so pendingCallback can
            // get code 1008616 here before RetryInitTask reruns this method.
            if (tryInitCert(saveCertRequestFlag, callback)) {
                fetchOaid(callback);
            } else {
                if(null != pendingCallback) {
                    pendingCallback.onFailure(1008616, "");
                }
                errorMessage = "证书未初始化或证书无效";
            }
        } catch (Throwable t) {
            NoteCallback.logDebug(LOG_PREFIX, t.getMessage());
            if(null != pendingCallback) {
                pendingCallback.onFailure(1008616, "");
            }
            errorMessage = "证书未初始化或证书无效";
        }
    }

    /**
     * 尝试初始化证书
     */
    private static boolean tryInitCert(boolean saveCertRequestFlag, final OaidCallback callback) {
        // Returns certInited. When no certificate path or content is found, the flag chooses
        // between starting a download, which leaves the result false for now, and reporting an
        // error.
        NoteCallback.logDebug(LOG_PREFIX, "tryInitCert() " + certInited);
        if (!certInited) {
            String certFilePath = OaidCertManager.getInstance().getCertFilePath();
            NoteCallback.logDebug(LOG_PREFIX, "tryInitCert()   certFilePath  : " + certFilePath);
            if (TextUtils.isEmpty(certFilePath)) {
                if (saveCertRequestFlag) {
                    NoteCallback.logInfo(LOG_PREFIX, "本地不存在证书需要去下载");
                    OaidCertManager.getInstance().fetchCertUrl(new RetryInitTask(callback));
                }else{
                    NoteCallback.logInfo(LOG_PREFIX, "SDK证书,获取本地证书存储路径失败");
                    IdentitySdk.getCallback().reportError(LOG_PREFIX + "SDK证书,获取本地证书存储路径失败");
                }
            } else {
                String certContent = OaidCertManager.getInstance().readCertContent(certFilePath);
                NoteCallback.logDebug(LOG_PREFIX, "tryInitCert()   certContent  : " + certContent);
                if (TextUtils.isEmpty(certContent)) {
                    if (saveCertRequestFlag) {
                        NoteCallback.logInfo(LOG_PREFIX, "解析证书失败需要去下载");
                        OaidCertManager.getInstance().fetchCertUrl(new RetryInitTask(callback));
                    }else{
                        NoteCallback.logInfo(LOG_PREFIX, "SDK证书解析失败");
                        IdentitySdk.getCallback().reportError(LOG_PREFIX + "SDK证书解析失败");
                    }
                } else {
                    loadCert(certContent);
                }
            }
        }
        return certInited;
    }

    private static void loadCert(String certContent){
        //先初始化证书
        NoteCallback.logInfo(LOG_PREFIX, "开始使用证书初始化SDK");
        // A successful InitCert sets certInited, so later calls of tryInitCert skip loading.
        certInited = MdidSdkHelper.InitCert(IdentitySdk.getContext(), certContent);
        if(!certInited){
            NoteCallback.logInfo(LOG_PREFIX, "开始使用证书初始化SDK--失败!!!!!");
        }else{
            NoteCallback.logInfo(LOG_PREFIX, "开始使用证书初始化SDK--成功");
        }
    }

    /**
     * Runs on code 1008616. It reads the certificate named by getCertFileName, inits the SDK with
     * it if the content is not empty, clears OaidCertManager's request time, then calls fetchOaid
     * again. Because usingBackupCert is now true, a second 1008616 goes to onSupport instead of
     * coming back here.
     */
    private static void fallbackInit(OaidCallback callback) {
        if (!usingBackupCert) {
            NoteCallback.logDebug(LOG_PREFIX, "兜底方案 用assets目录里的证书进行初始化");
            usingBackupCert = true;
            String certContent = OaidCertManager.getInstance().readCertContent(OaidCertManager.getCertFileName());
            if(!TextUtils.isEmpty(certContent)){
                certInited = MdidSdkHelper.InitCert(IdentitySdk.getContext(), certContent);
            }
            OaidCertManager.getInstance().clearRequestTime();
            fetchOaid(callback);
        }
    }

    /**
     * 初始化sdk，获取OAID
     */
    private static int fetchOaid(final OaidCallback callback) {
        NoteCallback.logInfo(LOG_PREFIX, "fetchOAID");
        OAIDHelper.IdentifierListener identifierListener = new OAIDHelper.IdentifierListener(callback);
        // The returned code picks the branch below. For the listed error codes, the listener is
        // called directly with a new IdSupplierImpl after errorMessage has been set.
        int errorCode = MdidSdkHelper.InitSdk(IdentitySdk.getContext(), IdentitySdk.isDebug(), identifierListener);
        IdSupplierImpl idSupplier = new IdSupplierImpl();
        switch (errorCode) {
            case 1008612:
                errorMessage = "不支持的设备";
                identifierListener.onSupport(idSupplier);
                break;
            case 1008613:
                errorMessage = "加载配置文件出错";
                identifierListener.onSupport(idSupplier);
                break;
            case 1008611:
                errorMessage = "不支持的设备厂商";
                // This flag makes retryOrFinish end retrying on the next failure.
                vendorUnsupported = true;
                identifierListener.onSupport(idSupplier);
                break;
            case 1008615:
                errorMessage = "sdk调用出错";
                identifierListener.onSupport(idSupplier);
                break;
            case 1008616:
                errorMessage = "证书未初始化或证书无效";
                if (usingBackupCert) {
                    identifierListener.onSupport(idSupplier);
                } else {
                  fallbackInit(callback);
                }
                break;
            case 1008614:
            // For these two codes, and for any code not listed, nothing is done here; a result can
            // only come from the SDK calling the listener.
            case 1008610:
                break;
            default:
                String msg = "getDeviceIds: unknown code: " + errorCode;
                break;
        }
        return errorCode;
    }

    /**
     * initStarted is never reset, so it stays true after the first call that passes the checks.
     */
    public static boolean isInitStarted() {
        return initStarted;
    }
}
