package cn.soldetix.sdk;

import java.io.Serializable;

/** What the host gives to start a task: server, user and order, and how the page looks. */
public class ConfigModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored or passed configs readable when fields are only added.
     */
    private static final long serialVersionUID = 1L;

    private String host;
    private String fr;
    private String uid;
    private String orderId;
    private String loadUrl;
    private String title;
    /**
     * On by default. Every other field starts as null or false.
     */
    private boolean showTitleBar = true;
    private boolean useWebTitle;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getFr() {
        return fr;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    public boolean isUseWebTitle() {
        return useWebTitle;
    }

    public void setUseWebTitle(boolean useWebTitle) {
        this.useWebTitle = useWebTitle;
    }
}
