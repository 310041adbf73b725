package com.ap.android.trunk.sdk.core.config;

/**
 * One server config file the remote config lists: its id, url, checksum and remark.
 */
public class ServerConfigItem {
    public final String id;
    public final String url;
    public final String checksum;
    public final String remark;

    /**
     * Fields are stored as given and none is checked, so any may be null.
     */
    public ServerConfigItem(String id, String url, String checksum, String remark) {
        this.id = id;
        this.url = url;
        this.checksum = checksum;
        this.remark = remark;
    }
}
