/*
 * Base class for ad materials. It keeps a key-value stash of Serializable extras and a map of
 * request headers, and offers helpers that send network reports, MMA monitor URLs and image
 * prefetches. Subclasses supply the click and report callbacks, while getMaterial falls back to
 * the shared DumbMaterial so delegated lookups return empty values. An instance can be packed into
 * an ICliBundle that holds the object itself, or into a plain map that holds its marshalled JSON
 * plus the stash entries.
 */
package com.telrono.advlib.__remote__.core.proto.universe;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.dorvadex.ddRead.monitor.ReportHelper;
import com.dorvadex.ddRead.image.ImageLoader;
import com.telrono.advlib.__remote__.core.common.util.EmptyUtils;
import com.telrono.advlib.__remote__.utils.JSONBeanFrm;
import com.telrono.advlib.__remote__.utils.network.NetworkReporter;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;
import com.telrono.advlib.core.ICliBundle;
import com.telrono.advlib.core.Material;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MaterialImpl extends JSONBeanFrm implements Material {
    /**
     * Bound to the main looper and shared by every instance, so Runnables given to post run on the
     * UI thread no matter which thread calls post.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private Map<String, Serializable> __stash = new HashMap<>();
    /**
     * Starts as the shared immutable empty map. Writers compare against it by identity and swap in
     * a mutable map first, because putting into the shared map would throw.
     */
    private Map<String, String> __headerMap = Collections.EMPTY_MAP;

    /**
     * Param positions are kept even when some are skipped: params ("a", "", "c") produce op1=a and
     * op3=c with no op2, next to t=type.
     */
    public void AsyncRcvReport(Context c, String type, String... params) {
        Map<String, String> args = new HashMap<>();
        args.put("t", type);
        if (!EmptyUtils.isEmptyArray(params)) {
            for (int i = 0; i < params.length; i++) {
                String tmp = params[i];
                if (!TextUtils.isEmpty(tmp)) {
                    args.put("op" + (i + 1), tmp);
                }
            }
        }
        NetworkReporter.report(c, this, type, args);
    }

    public void addHeader(String key, String value) {
        if (__headerMap == Collections.EMPTY_MAP) {
            __headerMap = new HashMap<>();
        }
        __headerMap.put(key, value);
    }

    @Override
    public String getClickUrl() {
        return getMaterial().getClickUrl();
    }

    public final ICliBundle getFalseICliBundle() {
        ICliBundle b = new ICliBundle();
        b.tbundle.putSerializable("datamodel", this);
        return b;
    }

    @Override
    public Map<String, String> getGlobalRcvHeader() {
        return __headerMap;
    }

    @Override
    public int getIdeaId() {
        // Returns 0 when idea_id is absent or stored as null.
        return getStash("idea_id", 0);
    }

    @Override
    public Material getMaterial() {
        return DumbMaterial.getInstance();
    }

    public String getSearchID() {
        // Non-string values are turned into text, so a stored Long 42 gives "42". A missing or
        // empty value gives "".
        Serializable ret = getStash("searchid", "");
        if (ret instanceof String)
            return (String) ret;
        return String.valueOf(ret);
    }

    @Override
    public <T extends Serializable> T getStash(String key) {
        try {
            // A missing key yields null. Any other exception is printed and sent to ErrorReporter,
            // and null is returned.
            return (T) __stash.get(key);
        } catch (ClassCastException ex) {
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.report(this, "exp_MaterialImpl_getStash", String.valueOf(ex.getMessage()), ex);
            return null;
        }
    }

    public void mmaMonitor(List<String> urls, View view) {
        if (!EmptyUtils.isEmpty(urls)) {
            if (ReportHelper.isReady()) {
                for (int i = 0; i < urls.size(); i++) {
                    String value = urls.get(i);
                    if (!TextUtils.isEmpty(value)) {
                        ReportHelper.report(value, view);
                    }
                }
                // Clearing after reporting keeps the same URLs from being sent again. When
                // ReportHelper is not ready the list stays intact, so a later call can retry. The
                // caller's list must be mutable.
                urls.clear();
            }
        }
    }

    public void performImageDownload() {
        List<String> bmpUrlList = getBmpUrlList();
        if (!EmptyUtils.isEmpty(bmpUrlList)) {
            for (String url : bmpUrlList) {
                ImageLoader.getInstance().download(url);
            }
        }
    }

    @Override
    public final void post(Runnable r, long delayed) {
        sHandler.postDelayed(r, delayed);
    }

    @Override
    public final void post(Runnable r) {
        sHandler.post(r);
    }

    /**
     * 若获得的数据为空"" 或 null 则返回def
     */
    @Override
    public <T extends Serializable> T getStash(String key, T def) {
        T ret = (T) __stash.get(key);
        // An empty string counts as missing: with "" stored under a key, getStash(key, "x")
        // returns "x".
        if (ret == null || (ret instanceof String && TextUtils.isEmpty((String) ret))) {
            return def;
        }
        return ret;
    }


    public void putAllStash(Map<String, ? extends Serializable> map) {
        __stash.putAll(map);
    }

    @Override
    public <T extends Serializable> void putStash(String key, T value) {
        __stash.put(key, value);
    }

    @Override
    public void setGlobalRcvHeader(Map<String, String> map) {
        if (!EmptyUtils.isEmpty(map)) {
            if (__headerMap == Collections.EMPTY_MAP) {
                // Null or empty maps are ignored. The first non-empty map is kept by reference,
                // not copied, so later addHeader calls and merges write into the caller's map.
                __headerMap = map;
            } else {
                __headerMap.putAll(map);
            }
        }
    }

    public Serializable toBinderHappy() {
        Map<String, Serializable> map = new HashMap<>();
        // The stash is added after the JSON, so a stash entry keyed __datamodel would replace it.
        map.put("__datamodel", marshal().toString());
        map.putAll(__stash);
        return (Serializable) map;
    }

    @Override
    public ICliBundle toICliBundle() {
        return getFalseICliBundle();
    }

    @Override
    public abstract void doClick(View clicker);

    public abstract void doClick(View clicker, Handler handler, Bundle adData);

    @Override
    public String getClickUrl(Map<String, Integer> maps) {
        return getMaterial().getClickUrl(maps);
    }

    @Override
    public Material getMaterial(String mediaId) {
        return DumbMaterial.getInstance();
    }

    @Override
    public abstract void onScaleShowedReportURL(int scale);

    @Override
    public abstract void onShowedReport();

    @Override
    public abstract void onClickedReport();

    @Override
    public abstract void onClickedReportWithPosition(Map<String, Integer> maps);

    @Override
    public abstract void onDpClickedReport();

    public enum MonitorType {
        onShow, onClick
    }

    public void mmaMonitor(List<String> urls, View view, int type) {
        if (!EmptyUtils.isEmpty(urls)) {
            if (ReportHelper.isReady()) {
                for (int i = 0; i < urls.size(); i++) {
                    String value = urls.get(i);
                    if (!TextUtils.isEmpty(value)) {
                        // Same as the two-argument mmaMonitor, but passes the type value on to
                        // ReportHelper with each URL.
                        ReportHelper.report(value, view, type);
                    }
                }
                urls.clear();
            }
        }
    }
}
