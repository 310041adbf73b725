/*
 * Carries the outcome of a call as either a data value or a failure made of an AdCallbackData and
 * a LoadError, and every constructor is private, so results come only from the static factories.
 * Callers build a result with success, failure or of, then check isSuccess before reading getData,
 * or read getErrorName and getErrorMessage to describe a failure. The static getErrorDetail and
 * getErrorCode read a LoadError directly and answer differently when its result type is 2. Every
 * method that calls PatchProxy first asks it and, when the proxy reports the call as supported,
 * returns the proxy's result instead of running its own body.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.http.Error;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import mimo_1011.strings.codec.StringDecoder;

public class ApiResult<T> {
    /**
     * Load-failure details, null on results built by success; its step name and report feed
     * getErrorName and getErrorMessage.
     */
    private final LoadError meta;
    private final AdCallbackData error;
    private final T data;
    /**
     * Shared by every PatchProxy call in this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;


    private ApiResult(T data) {
        this.data = data;
        this.error = null;
        this.meta = null;
    }

    public AdCallbackData getError() {
        return error;
    }

    /**
     * Returns the name of the failing step from meta, or null when there is no meta, whatever the
     * error field holds.
     */
    public String getErrorName() {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2435, new Class[]{}, String.class);
        if (result.isSupported) {
            return (String)result.result;
        }
        String errorName;
        if (this.meta != null) {
            LoadError loadError = this.meta;
            errorName = loadError.getStep().name();
        } else {
            errorName = null;
        }

        return errorName;
    }

    /**
     * Joins up to two parts: a decoded prefix plus the error's description when error is set, then
     * meta's report, preceded by another decoded string only when the report is non-empty. With
     * neither error nor meta set, the result is an empty string rather than null.
     */
    public String getErrorMessage() {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2436, new Class[]{}, String.class);
        if (result.isSupported) {
            return (String)result.result;
        } else {
            StringBuilder builder = new StringBuilder();
            if (this.error != null) {
                builder.append(StringDecoder.decode(new byte[]{}, ""));
                builder.append(this.error.getDescription());
            }

            if (this.meta == null) {
                return builder.toString();
            } else {
                String report = this.meta.buildReport();
                if (!TextUtils.isEmpty(report)) {
                    builder.append(StringDecoder.decode(new byte[]{}, ""));
                }

                return builder.append(report).toString();
            }
        }
    }

    public LoadError getMeta() {
        return this.meta;
    }

    public T getData() {
        return this.data;
    }

    /**
     * All three conditions must hold, so a result from of() that carries data alongside an error
     * or meta counts as a failure, and so does success(null).
     */
    public boolean isSuccess() {
        return this.data != null && this.error == null && this.meta == null;
    }

    public static <T> ApiResult<T> success(T data) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{data}, (Object)null, changeQuickRedirect, true, 2437, new Class[]{Object.class}, ApiResult.class);
        return (ApiResult)(result.isSupported ? result.result : new ApiResult(data));
    }

    /**
     * Lets callers describe a LoadError without wrapping it: null meta gives null, result type 2
     * gives the detail message, and any other type gives the full report.
     */
    public static String getErrorDetail(LoadError meta) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{meta}, (Object)null, changeQuickRedirect, true, 2442, new Class[]{LoadError.class}, String.class);
        if (result.isSupported) {
            return (String)result.result;
        } else if (meta == null) {
            return null;
        } else {
            return meta.getResultType() == 2 ? meta.getDetailMessage() : meta.buildReport();
        }
    }

    private ApiResult(AdCallbackData error, LoadError meta) {
        this.data = null;
        this.error = error;
        this.meta = meta;
    }

    public static <T> ApiResult<T> failure(AdCallbackData error, LoadError meta) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{error, meta}, (Object)null, changeQuickRedirect, true, 2438, new Class[]{AdCallbackData.class, LoadError.class}, ApiResult.class);
        return (ApiResult)(result.isSupported ? result.result : new ApiResult(error, meta));
    }

    /**
     * The Error overloads, here and in of(), wrap the Error in a new AdCallbackData, so the error
     * field is non-null even when the Error passed is null, and isSuccess is then false.
     */
    public static <T> ApiResult<T> failure(Error error, LoadError meta) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{error, meta}, (Object)null, changeQuickRedirect, true, 2439, new Class[]{Error.class, LoadError.class}, ApiResult.class);
        return (ApiResult)(result.isSupported ? result.result : new ApiResult(error, meta));
    }

    private ApiResult(Error error, LoadError meta) {
        this(new AdCallbackData(error), meta);
    }

    public static <T> ApiResult<T> of(T data, Error error, LoadError meta) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{data, error, meta}, (Object)null, changeQuickRedirect, true, 2440, new Class[]{Object.class, Error.class, LoadError.class}, ApiResult.class);
        return result.isSupported ? (ApiResult)result.result : new ApiResult(data, error, meta);
    }

    public static <T> ApiResult<T> of(T data, AdCallbackData error, LoadError meta) {
        PatchProxyResult result2 = PatchProxy.proxy(new Object[]{data, error, meta}, (Object)null, changeQuickRedirect, true, 2441, new Class[]{Object.class, AdCallbackData.class, LoadError.class}, ApiResult.class);
        return (ApiResult)(result2.isSupported ? result2.result : new ApiResult(data, error, meta));
    }

    /**
     * Unlike getErrorDetail, only result type 2 yields a value: the detail code as a string, e.g.
     * a detail code of 7 becomes "7"; every other type and a null meta give null.
     */
    public static String getErrorCode(LoadError meta) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{meta}, (Object)null, changeQuickRedirect, true, 2443, new Class[]{LoadError.class}, String.class);
        if (result.isSupported) {
            return (String)result.result;
        } else if (meta == null) {
            return null;
        } else {
            return meta.getResultType() == 2 ? String.valueOf(meta.getDetailCode()) : null;
        }
    }

    private ApiResult(T data, Error error, LoadError meta) {
        this(data, new AdCallbackData(error), meta);
    }

    /**
     * Every constructor path ends here or in the data-only or error-only constructors, and the
     * fields are final, so a result never changes once built.
     */
    private ApiResult(T data, AdCallbackData error, LoadError meta) {
        this.data = data;
        this.error = error;
        this.meta = meta;
    }
}
