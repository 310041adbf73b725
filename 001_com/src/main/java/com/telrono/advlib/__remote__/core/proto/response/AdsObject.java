package com.telrono.advlib.__remote__.core.proto.response;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.telrono.advlib.__remote__.core.proto.throwable.NoSuchMaterialException;
import com.telrono.advlib.__remote__.core.proto.universe.MaterialImpl;
import com.telrono.advlib.__remote__.core.common.util.AppContextProvider;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadMan;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.InstallMan;
import com.telrono.advlib.core.ICliUtils;
import com.telrono.advlib.core.IMultiAdObject;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One ad of a {@link Response}: its native material, the style and features it is shown with,
 * its price, and the listeners of its events. Texts, images and reports come from the material;
 * the slot and search ids from the stash the response fills.
 */
public class AdsObject extends MaterialImpl {
    /**
     * Null until set. The getters below then answer "", 0 or an empty list instead of throwing.
     */
    public NativeMaterial native_material;
    public String search_id = "";
    public int style_id;
    public int material_type;
    /** The experiment features the ad is shown with, comma separated. */
    public String feature_id = "";
    public int requestAdType;
    public SDKPriceInfo sdkPriceInfo;
    /** The ad's main image once it was loaded. */
    public transient SoftReference<Bitmap> bitmapSoftReference;
    public boolean preloadingApk;

    /**
     * Weak, so an ad does not keep its whole response alive.
     */
    private transient WeakReference<Response> responseReference;
    private transient IMultiAdObject.ADStateListener adStateListener;
    /**
     * Copy-on-write, so listeners can be added or removed while they are being notified.
     */
    private final transient List<ICliUtils.BannerStateListener> stateListenerSet = new CopyOnWriteArrayList<>();
    private transient InstallMan installMan;
    /**
     * Set by either doClick and never reset in this class.
     */
    private boolean mHaveClicked;

    /**
     * The variant for callers that require the material; the other getters fall back to defaults
     * instead.
     */
    public NativeMaterial getNativeMaterial() throws NoSuchMaterialException {
        if (native_material == null) {
            throw new NoSuchMaterialException(NativeMaterial.class);
        }
        return native_material;
    }

    /** Whether the ad is shown with the experiment feature of that code. */
    public boolean hasExpFeature(String code) {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(feature_id)) {
            return false;
        }
        // Codes are compared trimmed and whole: "a1, b2" has "b2" but not "b".
        for (String feature : feature_id.split(",")) {
            if (code.equals(feature.trim())) {
                return true;
            }
        }
        return false;
    }

    public void setResponseReference(Response response) {
        responseReference = new WeakReference<>(response);
    }

    /** The ads of the response this one came with; only this one when the response is gone. */
    public List<AdsObject> getAds() {
        Response response = responseReference == null ? null : responseReference.get();
        return response == null ? Collections.singletonList(this) : response.ads;
    }

    /** Hands the style and features this ad is shown with to its material. */
    public void syncDataToChild() {
        // The values are copied, so a later change of style_id or feature_id needs another call.
        if (native_material != null) {
            native_material.setStyleId(style_id);
            native_material.setFeatureId(feature_id);
        }
    }

    /** Fills the material's monitor urls with the values of this show. */
    public void replaceMonitorBody() {
        if (native_material != null) {
            native_material.replaceMonitorImp();
        }
    }

    /** Hands the slot and search ids to the material, so its reports carry them. */
    public void initArgs() {
        if (native_material != null) {
            // The slot id is read from this object's own stash, so it must be stashed here before
            // this call, or "" is handed on.
            native_material.putStash("adslotid", getAdslotId());
            native_material.putStash("searchid", search_id);
        }
    }

    public String getAdslotId() {
        return getStash("adslotid", "");
    }

    /** The content type of the material (4 is a video). */
    public int getAdType() {
        return native_material == null ? 0 : native_material.type;
    }

    /** The logo that marks the ad as an ad, from the stash; "" when there is none. */
    public String getAdLogoUrl() {
        return String.valueOf(getStash("ad_logo_url", ""));
    }

    public String getSourceMark() {
        return native_material == null ? "" : native_material.source_mark;
    }

    /** In seconds. */
    public int getVideoDuration() {
        return native_material == null ? 0 : native_material.duration;
    }

    public String getAppName() {
        return native_material == null ? "" : native_material.app_name;
    }

    public String getAppVersion() {
        return native_material == null || native_material.app_information == null ? "" : native_material.app_information.app_version;
    }

    public String getDevelopers() {
        return native_material == null || native_material.app_information == null ? "" : native_material.app_information.developers;
    }

    public boolean isPreloadingApk() {
        return preloadingApk;
    }

    public boolean ismHaveClicked() {
        return mHaveClicked;
    }

    public void setmInstallMan(InstallMan installMan) {
        this.installMan = installMan;
    }

    /**
     * The key of the ad's download: its app package (or, without one, the hash of its click url),
     * followed by "." and ext when ext is given.
     */
    public String getDownloadKey(String ext) {
        // Without a package, ads with the same click url share one key. Package "com.example.game"
        // with ext "apk" gives "com.example.game.apk".
        String base = native_material != null && !TextUtils.isEmpty(native_material.app_package)
                ? native_material.app_package : String.valueOf(getClickUrl().hashCode());
        return TextUtils.isEmpty(ext) ? base : base + "." + ext;
    }

    /** The download of the ad's app (an apk from its click url); null without a context. */
    public DownloadMan getDman() {
        // Without an application context there is no download, so callers must handle null.
        Context context = AppContextProvider.getContext();
        if (context == null) {
            return null;
        }
        return DownloadMan.obtain(context, getDownloadKey("apk"), getClickUrl(),
                native_material == null ? "" : native_material.app_package);
    }

    public IMultiAdObject.ADStateListener getAdStateListener() {
        return adStateListener;
    }

    public void setAdStateListener(IMultiAdObject.ADStateListener adStateListener) {
        this.adStateListener = adStateListener;
    }

    public List<ICliUtils.BannerStateListener> getStateListenerSet() {
        return stateListenerSet;
    }

    @Override
    public String getTitle() {
        return native_material == null ? "" : native_material.getTitle();
    }

    @Override
    public String getLogoUrl() {
        return native_material == null ? "" : native_material.getLogoUrl();
    }

    @Override
    public String getMajorImageUrl() {
        return native_material == null ? "" : native_material.getMajorImageUrl();
    }

    @Override
    public List<String> getBmpUrlList() {
        return native_material == null ? Collections.<String>emptyList() : native_material.getBmpUrlList();
    }

    @Override
    public String getClickUrl() {
        return native_material == null ? "" : native_material.getClickUrl();
    }

    @Override
    public String getClickUrl(Map<String, Integer> position) {
        return native_material == null ? "" : native_material.getClickUrl(position);
    }

    @Override
    public void doClick(View clicker) {
        // Marked as clicked before delegating, so the ad counts as clicked even without a
        // material.
        mHaveClicked = true;
        if (native_material != null) {
            native_material.doClick(clicker);
        }
    }

    @Override
    public void doClick(View clicker, Handler handler, Bundle adData) {
        mHaveClicked = true;
        if (native_material != null) {
            native_material.doClick(clicker, handler, adData);
        }
    }

    @Override
    public void onShowedReport() {
        // This and the report methods below do nothing when there is no material.
        if (native_material != null) {
            native_material.onShowedReport();
        }
    }

    @Override
    public void onShowedDelayReportURL() {
        if (native_material != null) {
            native_material.onShowedDelayReportURL();
        }
    }

    @Override
    public void onShowedExposeReport(View view) {
        if (native_material != null) {
            native_material.onShowedExposeReport(view);
        }
    }

    @Override
    public void onVideoExposeReport(View view, int value) {
        if (native_material != null) {
            native_material.onVideoExposeReport(view, value);
        }
    }

    @Override
    public void onScaleShowedReportURL(int scale) {
        if (native_material != null) {
            native_material.onScaleShowedReportURL(scale);
        }
    }

    @Override
    public void onClickedReport() {
        if (native_material != null) {
            native_material.onClickedReport();
        }
    }

    @Override
    public void onClickedReportWithPosition(Map<String, Integer> position) {
        if (native_material != null) {
            native_material.onClickedReportWithPosition(position);
        }
    }

    @Override
    public void onDpClickedReport() {
        if (native_material != null) {
            native_material.onDpClickedReport();
        }
    }

    @Override
    public boolean isEmpty() {
        // An ad without a material counts as empty.
        return native_material == null || native_material.isEmpty();
    }
}
