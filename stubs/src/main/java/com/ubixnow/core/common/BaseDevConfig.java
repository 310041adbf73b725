// Stand-in for the UBiX (ubixnow) ad SDK public API (not served by a registry): the base of the request settings a developer passes.
package com.ubixnow.core.common;

public class BaseDevConfig {
    public String slotId;
}
