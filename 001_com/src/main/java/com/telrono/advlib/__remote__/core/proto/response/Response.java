/*
 * Top-level ad response: a list of ads, a search id and extension maps, with the adslot id kept in
 * the stash rather than a field. getDataModel prepares one ad: it passes the adslot and search ids
 * into the ad, links the ad back to this response and runs its sync, monitor and argument setup.
 * The pop methods hand out prepared ads and remove them, returning a placeholder carrying the last
 * error when none remain. The getters prepare and read the first ad without removing it, and every
 * report call is forwarded to each ad still in the list.
 */
package com.telrono.advlib.__remote__.core.proto.response;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.view.View;

import com.telrono.advlib.__remote__.core.proto.universe.MaterialImpl;
import com.telrono.advlib.__remote__.core.common.util.EmptyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @Description: 广告返回的顶层
 */
public class Response extends MaterialImpl {
    public boolean success = false;

    public String           search_id      = "";

    /**
     * Starts as an immutable empty list; remove and clear run only when the list is non-empty, so
     * any non-empty list stored here must allow removal.
     */
    public List<AdsObject> ads             = Collections.emptyList();   // 最核心的字段  广告信息  多条

    public Map<String, Object> ext = Collections.emptyMap(); // 扩展字段

    public Map<String, Object>  thirdparty     = Collections.emptyMap(); // 第三方广告平台接入扩展字段

    /**
     * Throws IndexOutOfBoundsException for an index outside ads; the setup reruns on every call,
     * so the same ad can be prepared many times.
     */
    public AdsObject getDataModel(int i) {
        final AdsObject object = ads.get(i);
        object.putStash("adslotid", this.getAdslotId());
        object.putStash("searchid", search_id);
        object.search_id = this.search_id;
        object.setResponseReference(this);
        object.syncDataToChild();
        object.replaceMonitorBody();
        object.initArgs();
        return object;
    }

    public AdsObject popDataModel() {
        if (ads.size() > 0) {
            final AdsObject object = getDataModel(0);
            if (object != null) {
                // List.remove(Object) drops the first equal element, which is the head it came
                // from, so exactly one ad leaves the list.
                ads.remove(object);
            }
            return object;
        } else {
            // Callers get a placeholder rather than null; it carries this response's lasterror
            // stash value, or "AD model empty" when none is set.
            final String lastError = getStash("lasterror", "AD model empty");
            AdsObject obj = new AdsObject();
            obj.putStash("lasterror", lastError);
            return obj;
        }
    }

    /**
     * 返回整个ads的序列
     */
    public List<AdsObject> popDataModels() {
        final List<AdsObject> objects = new ArrayList<AdsObject>();
        if (ads.size() > 0) {
            // Every ad is prepared in list order before the clear, so later pops find the list
            // empty and get a placeholder.
            int n = ads.size();
            for (int i = 0; i < n; ++i) {
                objects.add(getDataModel(i));
            }
            ads.clear();
        } else {
            // The empty case returns a one-element list holding the placeholder, never an empty
            // list.
            final String lastError = getStash("lasterror", "AD model empty");
            AdsObject obj = new AdsObject();
            obj.putStash("lasterror", lastError);
            objects.add(obj);
        }
        return objects;
    }

    @Override
    public String getLogoUrl() {
        // 获取第一条数据的 logo_url
        if (!EmptyUtils.isEmpty(ads)) {
            // The head is prepared on each getter call but stays in ads, so it can still be popped
            // afterwards.
            final AdsObject a = getDataModel(0);
            if (a != null) {
                return a.getLogoUrl();
            }
        }
        return "";
    }

    @Override
    public String getTitle() {
        // 获取第一条数据的标题
        if (!EmptyUtils.isEmpty(ads)) {
            final AdsObject a = getDataModel(0);
            if (a != null) {
                return a.getTitle();
            }
        }
        return "";
    }

    @Override
    public String getMajorImageUrl() {
        // 获取第一条数据的广告主图
        if (!EmptyUtils.isEmpty(ads)) {
            final AdsObject a = getDataModel(0);
            if (a != null) {
                return a.getMajorImageUrl();
            }
        }
        return "";
    }

    @Override
    public void onShowedReport() {
        // Only the report methods check for null; getDataModel, the pop methods and initArgs do
        // not.
        if (ads == null) {
            return;
        }
        int n = ads.size();
        for (int i = 0; i < n; ++i) {
            ads.get(i).onShowedReport();
        }
    }

    @Override
    public void onShowedExposeReport(View v) {
        if (ads == null) {
            return;
        }
        int n = ads.size();
        for (int i = 0; i < n; ++i) {
            ads.get(i).onShowedExposeReport(v);
        }
    }

    @Override
    public void onVideoExposeReport(View v, int progress) {
        if (ads == null) {
            return;
        }

        int n = ads.size();
        for (int i = 0; i < n; ++i) {
            ads.get(i).onVideoExposeReport(v, progress);
        }
    }

    @Override
    public void onShowedDelayReportURL() {
        if (ads == null) {
            return;
        }

        int n = ads.size();
        for (int i = 0; i < n; ++i) {
            ads.get(i).onShowedDelayReportURL();
        }
    }

    @Override
    public void onScaleShowedReportURL(int count) {
        if (ads == null) {
            return;
        }

        int n = ads.size();
        for (int i = 0; i < n; ++i) {
            ads.get(i).onScaleShowedReportURL(count);
        }
    }

    @Override
    public void onClickedReport() {
        if (ads == null) {
            return;
        }

        // Ads already popped are no longer in the list and get no reports from here; each ad
        // applies its own rules for repeat reports.
        int n = ads.size();
        for (int i = 0; i < n; ++i) {
            ads.get(i).onClickedReport();
        }
    }

    @Override
    public void onClickedReportWithPosition(Map<String, Integer> clickPositions) {
        if (ads == null) {
            return;
        }

        int n = ads.size();
        for (int i = 0; i < n; ++i) {
            ads.get(i).onClickedReportWithPosition(clickPositions);
        }
    }

    @Override
    public void onDpClickedReport() {
        if (ads == null) {
            return;
        }

        int n = ads.size();
        for (int i = 0; i < n; ++i) {
            ads.get(i).onDpClickedReport();
        }
    }

    @Override
    public List<String> getBmpUrlList() {
        if (!EmptyUtils.isEmpty(ads)) {
            final AdsObject obj = getDataModel(0);
            if (obj != null) {
                return obj.getBmpUrlList();
            }
        }
        // With no ads the shared immutable empty list is returned.
        return Collections.emptyList();
    }

    @Override
    public void doClick(View v) {

    }

    @Override
    public void doClick(View v, Handler h, Bundle args) {

    }

    /**
     * Only relinks each ad to this response, without the stash, sync and monitor setup that
     * getDataModel performs.
     */
    public void initArgs() {
        for (AdsObject adsObject : ads) {
            adsObject.setResponseReference(this);
        }
    }

    public void setAdslotId(String adslotId) {
        this.putStash("adslotid", adslotId);
    }

    public String getAdslotId() {
        return getStash("adslotid", "");
    }

    public interface ResponseCallback {
        void onResult(String adslotId);
    }

    public Response(){}
    
    /**
     * The id goes into the stash because getAdslotId and getDataModel read it from there.
     */
    public Response(@NonNull String adslotId) {
        this.putStash("adslotid", adslotId);
    }
}
