package com.dorbetor.store;

/**
 * One ad source of a slot's strategy, as the server's strategy lists it: the platform and its
 * slot/app ids, the render style, the load time and the source's "ext" JSON.
 */
public class AdSource {
    /**
     * Fields start as empty strings, not null; checkSource still rejects an empty platform id.
     */
    public String platformId = "";
    public String slotId = "";
    public String appId = "";
    public String adName = "";
    public String style = "";
    public long loadTime;
    /** The source's ext JSON, read by {@link AdExtraConfig#create(String)}. */
    public String extInfo = "";
}
