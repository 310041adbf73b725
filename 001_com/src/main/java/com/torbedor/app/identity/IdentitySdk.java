/*
 * Keeps identity settings in static fields for the whole process. init sets them once, and other
 * code reads them later through the getters. init stores the application, the callback and the
 * flags, hands the debug flag and the application to helpers, and restores IMEI and OAID values
 * saved earlier. IdentityCallback is the host's hook for state changes, error reports, network
 * requests and parameter signing. loadNativeLibrary reports through that callback, so init must
 * have run before it is called.
 */
package com.torbedor.app.identity;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.torbedor.app.identity.oaid.OAIDHelper;

import java.util.Map;

import deviceid.NoteCallback;
import app.oaid3.PrefsHelper;
import identity.ImeiHelper;

public class IdentitySdk {
    public static final String LOG_PREFIX = "Identity-";
    private static Context context;
    private static IdentityCallback callback;
    private static boolean debug;
    /**
     * Defaults to true, so until init runs isMainProcess treats the process as the main one.
     */
    private static boolean mainProcess = true;

    public static Context getContext() {
        return context;
    }

    public static IdentityCallback getCallback() {
        return callback;
    }

    public static void init(@NonNull Application application, boolean debug, boolean isMainProcess, String imei, String imei2, String oaid, @NonNull IdentityCallback callback) {
        IdentitySdk.context = application;
        IdentitySdk.callback = callback;
        IdentitySdk.debug = debug;
        IdentitySdk.mainProcess = isMainProcess;

        NoteCallback.setDebug(debug);
        PrefsHelper.init(application);

        ImeiHelper.restoreImei(imei, imei2);
        // OAID restore is skipped below API level 22, the same limit as OAIDHelper.MIN_SDK_INT,
        // while the IMEI restore runs on every level.
        if (Build.VERSION.SDK_INT >= 22) {
            OAIDHelper.restoreOaid(oaid);
        }

        NoteCallback.logInfo(LOG_PREFIX, "初始化完成");
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isMainProcess() {
        return mainProcess;
    }

    public static void loadNativeLibrary() {
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e) {
            callback.reportException(new Exception(LOG_PREFIX + "loadLibrary(msaoaidsec)", e));
        }
    }

    public interface IdentityCallback {
        boolean isCertReady();

        void setState(int state);

        void reportError(String content);

        void reportException(Throwable error);

        boolean isAllowed();

        boolean saveOaid();

        Map<String, String> request(String url, Map<String, String> headers, Map<String, String> params);

        Map<String, String> signParams(Map<String, String> params);

        String getCertPath();

        /** Headers of a request to the identity service's path. */
        default Map<String, String> getRequestHeaders(String path, Map<String, String> headers,
                                                      Map<String, String> params) {
            // A null headers map becomes a new empty HashMap, so the result is never null.
            return headers != null ? headers : new java.util.HashMap<String, String>();
        }

        /** The parameters of a request, signed. */
        default Map<String, String> getRequestParams(Map<String, String> params) {
            // Null params are swapped for an empty map before signParams, so this default never
            // passes null to the implementer.
            return signParams(params != null ? params : new java.util.HashMap<String, String>());
        }

        /** The identity service's address, for logs. */
        default String getRequestUrl() {
            return "";
        }
    }
}
