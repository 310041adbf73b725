// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): the SDK start settings.
package com.ubixnow.core.api;

public class UMNAdConfig {
    public String appId;
}
