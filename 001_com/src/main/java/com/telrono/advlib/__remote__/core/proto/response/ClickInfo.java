package com.telrono.advlib.__remote__.core.proto.response;

import com.telrono.advlib.__remote__.ui.incite.TraceReceiveBean;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What an app ad's click leaves for the later install: the third-party click urls to send once the
 * app is installed, the trace of the ad, the headers to send them with and the ad's install click
 * rule. Kept by package name in AdConfigState.clkInfoCache.
 */
public class ClickInfo {
    /**
     * Defaults and setters keep the urls, headers and rule non-null, so readers skip null checks;
     * only traceBean can be null.
     */
    private List<String> clickUrls = Collections.emptyList();
    private TraceReceiveBean traceBean;
    private Map<String, String> headers = Collections.emptyMap();
    private String installClickRule = "";

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public void setClickUrls(List<String> clickUrls) {
        // Kept as given, not copied. The empty default is immutable, so adding to it throws.
        this.clickUrls = clickUrls == null ? Collections.<String>emptyList() : clickUrls;
    }

    public TraceReceiveBean getTraceBean() {
        return traceBean;
    }

    public void setTraceBean(TraceReceiveBean traceBean) {
        this.traceBean = traceBean;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        // A null map is stored as an immutable empty map.
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
    }

    public String getInstallClickRule() {
        return installClickRule;
    }

    public void setInstallClickRule(String installClickRule) {
        this.installClickRule = installClickRule == null ? "" : installClickRule;
    }
}
