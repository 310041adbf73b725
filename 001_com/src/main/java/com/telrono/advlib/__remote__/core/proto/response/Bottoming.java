/*
 * Holds a fallback ad: union, app and adslot identifiers, image, title and logo URLs, and lists of
 * impression and click tracking URLs. toICliBundle passes on only the three identifiers, nested in
 * a Bundle under "bottoming"; the getters expose the URLs, and the report methods send the imp or
 * clk lists through NetworkReporter. Impressions are sent again on each show report, while
 * onClickedReport empties clk once sent so later click reports send nothing. Each report kind has
 * its own lock taken with tryLock, so a call that overlaps another of the same kind skips
 * reporting instead of waiting. The view-based, delayed, deep-link and click hooks do nothing
 * here.
 */
package com.telrono.advlib.__remote__.core.proto.response;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.telrono.advlib.__remote__.core.proto.universe.MaterialImpl;
import com.telrono.advlib.__remote__.core.common.util.EmptyUtils;
import com.telrono.advlib.__remote__.core.common.util.ReportParams;
import com.telrono.advlib.__remote__.utils.Logger;
import com.telrono.advlib.__remote__.utils.network.NetworkReporter;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;
import com.telrono.advlib.core.ICliBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class Bottoming extends MaterialImpl {

    /**
     * Only tried with tryLock, never waited on; see onShowedReport for how unlocking handles a
     * failed try.
     */
    private final Lock onShowedLock = new ReentrantLock();

    private final Lock onClickedLock = new ReentrantLock();

    public String        union             = "";
    public String          appid             = "";
    public String          adslotid          = "";
    public String          url               = "";
    public String          title             = "";
    public String          logo_url          = "";
    public int             ad_src            ;
    public int             native_ad_type    = 0;
    public List<String>    ext_urls          = Collections.emptyList();
    public String          c_url             = "";


    public List<String>    imp               = Collections.emptyList();
    public List<String>    clk               = Collections.emptyList();

    @Override
    public ICliBundle toICliBundle() {
        final ICliBundle bn = new ICliBundle();
        final Bundle inner = new Bundle();
        inner.putString("union", union);
        inner.putString("appid", appid);
        inner.putString("adslotid", adslotid);
        // The URLs and tracking lists are left out of the bundle; only the identifiers cross over.
        bn.tbundle.putBundle("bottoming", inner);
        bn.DataType = 2;
        return bn;
    }

    @Override
    public String getLogoUrl() {
        return logo_url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getMajorImageUrl() {
        return url;
    }

    @Override
    public void onShowedReport() {
        try {
            // Nothing is sent for a null or empty imp; imp is never cleared, so every call sends
            // the same impressions again.
            if (imp != null && imp != Collections.<String>emptyList() && imp.size() > 0) {
                if (onShowedLock.tryLock()) {
                    NetworkReporter.reportUrls(imp.toArray(new String[imp.size()]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_Bottoming_onShowedReport", String.valueOf(e.getMessage()), e);
        } finally {
            try {
                // This runs even when tryLock failed or was never reached; unlock then throws
                // IllegalMonitorStateException because this thread holds no lock, and the catch
                // discards it.
                onShowedLock.unlock();
            } catch (IllegalMonitorStateException ext) {

            }
        }
    }

    @Override
    public void onShowedExposeReport(View v) {}

    @Override
    public void onShowedDelayReportURL() {

    }

    @Override
    public void onVideoExposeReport(View v, int showType) {}

    @Override
    public void onScaleShowedReportURL(int isVisible) {

    }

    @Override
    public void onClickedReport() {
        try {
            if (clk != null && clk != Collections.<String>emptyList() && clk.size() > 0) {
                if (onClickedLock.tryLock()) {
                    NetworkReporter.reportUrls(clk.toArray(new String[clk.size()]));
                    // Swapping in the empty list makes later click reports, positional ones
                    // included, send nothing, and lets isEmpty count clk as empty.
                    clk = Collections.emptyList();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_Bottoming_onClickedReport", String.valueOf(e.getMessage()), e);
        } finally {
            try {
                onClickedLock.unlock();
            } catch (IllegalMonitorStateException ext) {

            }
        }
    }

    @Override
    public void onClickedReportWithPosition(Map<String, Integer> m) {
        try {
            if (clk != null && clk != Collections.<String>emptyList() && clk.size() > 0) {
                if (onClickedLock.tryLock()) {
                    String m_ = null;
                    // Starts as the plain URLs, so a null, empty or unencodable map still reports
                    // the clicks unchanged.
                    List<String> clk_ = clk;
                    try {
                        if (m != null && m.size() > 0) {
                            JSONObject json = new JSONObject(m);
                            // Example: the map {"x":10} becomes JSON {"x":10}, which encodes to
                            // eyJ4IjoxMH0= in URL-safe Base64 on one line.
                            m_ = Base64.encodeToString(json.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                            Logger.log("AdRequest", "report append ==> \"" + m_ + "\"");
                        }
                    } catch (Exception ext) {
                        ext.printStackTrace();
                        ErrorReporter.report(this, "exp_Bottoming_onClickedReportWithPosition", ext.getMessage(), ext);
                    }
                    if (!TextUtils.isEmpty(m_)) {
                        clk_ = new ArrayList<String>();
                        for (String attr : clk) {
                            // Each URL gets ".05" and the encoded map appended directly, e.g. "u"
                            // becomes "u.05eyJ4IjoxMH0=".
                            clk_.add(attr + ".05" + m_);
                        }
                    }
                    // Unlike onClickedReport, clk is left as it was, so repeated positional
                    // reports send the clicks again.
                    NetworkReporter.reportUrlList(clk_);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_Bottoming_onClickedReportWithPosition2", e.getMessage(), e);
        } finally {
            try {
                onClickedLock.unlock();
            } catch (IllegalMonitorStateException ext) {

            }
        }

    }

    @Override
    public void onDpClickedReport() {}    // don't use it in this impl

    @Override
    public List<String> getBmpUrlList() {
        // The main image URL comes first, then ext_urls in order.
        return new ReportParams.Builder<String>().add(url).addAll(ext_urls).build();
    }

    @Override
    public void doClick(View v) {

    }

    @Override
    public void doClick(View v, Handler h, Bundle args) {

    }

    @Override
    public boolean isEmpty() {
        // Counts as empty only when all five are empty; a title or image URL alone does not make
        // it non-empty.
        return TextUtils.isEmpty(union) && TextUtils.isEmpty(appid) && TextUtils.isEmpty(adslotid) && EmptyUtils.isEmpty(imp) && EmptyUtils.isEmpty(clk);
    }

}
