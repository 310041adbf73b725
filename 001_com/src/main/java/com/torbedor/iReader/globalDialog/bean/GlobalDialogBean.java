package com.torbedor.iReader.globalDialog.bean;

/**
 * A server-configured pop-up or floating activity picture: where it shows (pageLocation, a comma
 * list of page tags), when (startTime..endTime, seconds), how often (showType 1: once a day), on
 * which network (internetType 2: wifi only, 3: mobile only), its picture and the page it opens.
 */
public class GlobalDialogBean {
    public int id;
    public String actId;
    public String picUrl;
    public String jumpUrl;
    public String reportUrl;
    public String pageLocation;
    /**
     * Seconds, not milliseconds; they need scaling by 1000 before comparing with
     * System.currentTimeMillis.
     */
    public long startTime;
    public long endTime;
    public int showType;
    public int internetType;
}
