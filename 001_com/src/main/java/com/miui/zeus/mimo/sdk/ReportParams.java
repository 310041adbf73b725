/*
 * Carries the optional fields of one ad report event. Each static factory builds a fresh instance
 * holding only the fields it takes and leaves the others null. The of, ofClickArea and
 * ofNamedClickArea factories all funnel into create, which fills in the click info and the ad
 * metadata. Some fields also have setters so a caller can add them after construction, while the
 * rest can only be read. Where a factory receives a number, the matching field stores it as
 * decimal text.
 */
package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.util.Map;

public final class ReportParams {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set only by create and ofNameAndSource; null on instances from the other factories.
     */
    private ClickReportInfo info;
    private AdTarget target;
    private String token;

    /**
     * Same as create(null, null, clickSource, null): no reserve2, no click area and no ad
     * metadata.
     */
    public static ReportParams of(ClickSource clickSource) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{clickSource}, null, changeQuickRedirect, true, 2512,
                new Class[]{ClickSource.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        return ofNamedClickArea(null, null, clickSource);
    }

    /**
     * Same as create(null, clickAreaType, clickSource, null).
     */
    public static ReportParams ofClickArea(ClickAreaType clickAreaType, ClickSource clickSource) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{clickAreaType, clickSource}, null, changeQuickRedirect,
                true, 2513, new Class[]{ClickAreaType.class, ClickSource.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        return ofNamedClickArea(null, clickAreaType, clickSource);
    }

    /**
     * Passes null for the ad metadata, so getSource returns null on the result.
     */
    public static ReportParams ofNamedClickArea(String reserve2, ClickAreaType clickAreaType, ClickSource clickSource) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{reserve2, clickAreaType, clickSource}, null,
                changeQuickRedirect, true, 2514, new Class[]{String.class, ClickAreaType.class, ClickSource.class},
                ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        return create(reserve2, clickAreaType, clickSource, null);
    }

    public static ReportParams create(String reserve2, ClickAreaType clickAreaType, ClickSource clickSource, AdMeta adMeta) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{reserve2, clickAreaType, clickSource, adMeta}, null,
                changeQuickRedirect, true, 2515,
                new Class[]{String.class, ClickAreaType.class, ClickSource.class, AdMeta.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        ReportParams reportParams = new ReportParams();
        // The second ClickReportInfo argument is a fixed string here, whereas ofNameAndSource
        // passes null in that place.
        reportParams.info = new ClickReportInfo(reserve2, mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""),
                clickAreaType, clickSource);
        reportParams.source = adMeta;
        return reportParams;
    }

    public AdTarget getAdTarget() {
        return this.target;
    }

    public ClickReportInfo getInfo() {
        return this.info;
    }

    private AdMeta source;

    public AdMeta getSource() {
        return this.source;
    }

    /**
     * ofDurations stores the caller's map itself rather than a copy, so later changes to that map
     * show through getDurations.
     */
    private Map<String, Long> durations;

    public Map<String, Long> getDurations() {
        return this.durations;
    }

    /**
     * Like durations, ofExtras keeps the caller's map itself rather than a copy.
     */
    private Map<String, Object> extras;

    public Map<String, Object> getExtras() {
        return this.extras;
    }

    /**
     * Unlike create, this leaves the click area and the ad metadata null.
     */
    public static ReportParams ofNameAndSource(String reserve2, ClickSource clickSource) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{reserve2, clickSource}, null, changeQuickRedirect, true,
                2516, new Class[]{String.class, ClickSource.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        ReportParams reportParams = new ReportParams();
        reportParams.info = new ClickReportInfo(reserve2, null, null, clickSource);
        return reportParams;
    }

    private String time;

    public String getTime() {
        return this.time;
    }

    private String code;

    public String getCode() {
        return this.code;
    }

    public static ReportParams ofTime(long position) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Long(position)}, null, changeQuickRedirect, true, 2517,
                new Class[]{long.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        ReportParams reportParams = new ReportParams();
        // For example, a position of 1500 becomes the string "1500", and a negative value keeps
        // its minus sign.
        reportParams.time = String.valueOf(position);
        return reportParams;
    }

    public static ReportParams ofCode(int i) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(i)}, null, changeQuickRedirect, true, 2518,
                new Class[]{int.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        ReportParams reportParams = new ReportParams();
        // For example, -1 becomes "-1".
        reportParams.code = String.valueOf(i);
        return reportParams;
    }

    private String name;

    public String getName() {
        return this.name;
    }

    public static ReportParams ofName(String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{name}, null, changeQuickRedirect, true, 2519,
                new Class[]{String.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        ReportParams reportParams = new ReportParams();
        reportParams.name = name;
        return reportParams;
    }

    public static ReportParams ofDurations(Map<String, Long> map) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{map}, null, changeQuickRedirect, true, 2520,
                new Class[]{Map.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        ReportParams reportParams = new ReportParams();
        reportParams.durations = map;
        return reportParams;
    }

    public static ReportParams ofExtras(Map<String, Object> map) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{map}, null, changeQuickRedirect, true, 2521,
                new Class[]{Map.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        ReportParams reportParams = new ReportParams();
        reportParams.extras = map;
        return reportParams;
    }

    /**
     * Sets the name and the target only; token stays null unless ofNameTargetToken is used
     * instead.
     */
    public static ReportParams ofNameAndTarget(String name, AdTarget adTarget) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{name, adTarget}, null, changeQuickRedirect, true, 2522,
                new Class[]{String.class, AdTarget.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        ReportParams reportParams = new ReportParams();
        reportParams.name = name;
        reportParams.target = adTarget;
        return reportParams;
    }

    public static ReportParams ofNameTargetToken(String name, AdTarget adTarget, String token) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{name, adTarget, token}, null, changeQuickRedirect, true,
                2523, new Class[]{String.class, AdTarget.class, String.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        ReportParams reportParams = new ReportParams();
        reportParams.name = name;
        reportParams.target = adTarget;
        reportParams.token = token;
        return reportParams;
    }

    public String getToken() {
        return this.token;
    }

    public static ReportParams ofToken(String token) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{token}, null, changeQuickRedirect, true, 2524,
                new Class[]{String.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        ReportParams reportParams = new ReportParams();
        reportParams.token = token;
        return reportParams;
    }

    /**
     * Returns the same field as getAdTarget.
     */
    public AdTarget getTarget() {
        return this.target;
    }

    private String type;

    public String getType() {
        return this.type;
    }

    private String param;

    public String getParam() {
        return this.param;
    }

    public static ReportParams ofTypeAndParam(int i, String param) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(i), param}, null, changeQuickRedirect, true,
                2525, new Class[]{int.class, String.class}, ReportParams.class);
        if (result.isSupported) {
            return (ReportParams) result.result;
        }
        ReportParams reportParams = new ReportParams();
        // The numeric type is kept as text, so 3 becomes "3". setType can later overwrite it with
        // any string.
        reportParams.type = String.valueOf(i);
        reportParams.param = param;
        return reportParams;
    }

    /**
     * Setters exist only for type, param, name and the five fields declared below; every other
     * field is fixed once its factory returns.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * No factory sets these five fields; they start null and change only through their setters.
     */
    private String startTime;
    private String lossCode;
    private String lossMessage;
    private String cacheUsed;
    private String localBenefit;

    /**
     * When the video play the event reports began.
     */
    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Why a bidding was lost, as reported with the loss event.
     */
    public String getLossCode() {
        return this.lossCode;
    }

    public void setLossCode(String lossCode) {
        this.lossCode = lossCode;
    }

    public String getLossMessage() {
        return this.lossMessage;
    }

    public void setLossMessage(String lossMessage) {
        this.lossMessage = lossMessage;
    }

    /**
     * Whether the ad's material came from the cache.
     */
    public String getCacheUsed() {
        return this.cacheUsed;
    }

    public void setCacheUsed(String cacheUsed) {
        this.cacheUsed = cacheUsed;
    }

    /**
     * The local benefit the event carries to the server.
     */
    public String getLocalBenefit() {
        return this.localBenefit;
    }

    public void setLocalBenefit(String localBenefit) {
        this.localBenefit = localBenefit;
    }
}
