package com.miui.zeus.mimo.sdk.server.http;

/** Request settings read for an ad slot. */
public class URLParser {

    /** The configuration of one ad slot, carried with its requests, ads and events. */
    public static class AdConfig {
    }
}
