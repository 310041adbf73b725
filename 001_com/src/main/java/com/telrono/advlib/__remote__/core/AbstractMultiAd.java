/*
 * Adapts an ad model from a subclass to the multi-ad object interface. Each getter reads the model
 * returned by getAdModelWrapper, or returns an empty string, zero, an empty list, a (0,0) pair or
 * null when there is no model. Nothing is cached, so every call reads the model again. winNotice
 * and lossNotice send a bidding trace report only when the model is a TracedAdModel with a trace
 * bean and SdkConfig has tracing enabled. A subclass only has to supply getAdModelWrapper.
 */
package com.telrono.advlib.__remote__.core;

import android.util.Pair;

import com.dorvadex.ddRead.model.TracedAdModel;
import com.telrono.advlib.__remote__.core.common.util.ReportParams;
import com.telrono.advlib.__remote__.framework.config.SdkConfig;
import com.telrono.advlib.__remote__.ui.incite.TraceReceiveBean;
import com.telrono.advlib.__remote__.utils.network.NetworkReporter;
import com.telrono.advlib.core.AdModel;
import com.telrono.advlib.__remote__.core.proto.response.AppInformation;
import com.telrono.advlib.core.IMultiAdObject;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public abstract class AbstractMultiAd implements IMultiAdObject {

    @Override
    public AppInformation getAppInformation() {
        // Every getter below uses this pattern: check for a model, then call getAdModelWrapper a
        // second time to read the value, so no getter returns null because the model is missing
        // (except getAppInformation and getTraceRcvBean).
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getAppInformation();
        }
        return null;
    }

    @Override
    public String getAppLogoUrl() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getAppLogoUrl();
        }
        return "";
    }

    @Override
    public String getAppName() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getAppName();
        }
        return "";
    }

    @Override
    public String getAppPackageName() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getAppPackageName();
        }
        return "";
    }

    @Override
    public String getDesc() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getDesc();
        }
        return "";
    }

    @Override
    public int getECPM() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getEcpm();
        }
        return 0;
    }

    @Override
    public List<String> getImageUrls() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getImageUrls();
        }
        // Collections.emptyList is immutable, so a caller must not add to the list returned when
        // there is no model.
        return Collections.emptyList();
    }

    @Override
    public int getInteractionType() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getInteractionType();
        }
        return 0;
    }

    @Override
    public int getMaterialType() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getMaterialType(true);
        }
        return 0;
    }

    @Override
    public Pair<Integer, Integer> getMediaSize() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getMediaSize();
        }
        // A new (0,0) pair is built on each call, so callers can read first and second without a
        // null check.
        return new Pair<>(0, 0);
    }

    @Override
    public int getPutType() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getPutType();
        }
        return 0;
    }

    @Override
    public String getQMLogo() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getQMLogo();
        }
        return "";
    }

    @Override
    public String getTitle() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getTitle();
        }
        return "";
    }

    public TraceReceiveBean getTraceRcvBean() {
        // instanceof is false for null, so no separate null check is needed. A model that is not a
        // TracedAdModel gives null here, which turns both bidding notices into no-ops.
        if (getAdModelWrapper() instanceof TracedAdModel) {
            return ((TracedAdModel) getAdModelWrapper()).getTraceBean();
        }
        return null;
    }

    @Override
    public int getVideoDuration() {
        if (getAdModelWrapper() != null) {
            return getAdModelWrapper().getVideoDuration();
        }
        return 0;
    }

    @Override
    public void lossNotice(int winPrice, String lossReason, String winBidder) {
        // Both conditions must hold. The trace bean is read again for the report argument. The
        // winning price is sent as a decimal string, so winPrice 150 becomes "150", along with the
        // reason and the winning bidder as given.
        if ((getTraceRcvBean() != null) && SdkConfig.getInstance().isTraceEnabled()) {
            NetworkReporter.report(null, getTraceRcvBean(), "loss_notice",
                    new ReportParams.ReportParamsBuilder()
                            .put("win_price", winPrice + "")
                            .put("lossReason", lossReason)
                            .put("win_bidder", winBidder)
                            .build()
            );
        }
    }

    @Override
    public void winNotice(int secondPrice) {
        if ((getTraceRcvBean() != null) && SdkConfig.getInstance().isTraceEnabled()) {
            // win_price here is this ad's own eCPM from getECPM, not a value from the caller. For
            // example, eCPM 200 and secondPrice 180 are reported as "200" and "180".
            NetworkReporter.report(null, getTraceRcvBean(), "win_notice",
                    new ReportParams.ReportParamsBuilder().put("win_price", getECPM() + "").put("second_price", secondPrice + "").build()
            );
        }
    }

    /**
     * The single source for every getter in this class. It may return null.
     */
    protected abstract AdModel getAdModelWrapper();
}
