// Stand-in for the BeiZi ad SDK (not served by a registry): what the app lets the SDK read. By default: nothing.
package com.beizi.fusion;

public abstract class BeiZiCustomController {
    public boolean isCanUseOaid() {
        return false;
    }

    public String getDevOaid() {
        return null;
    }
}
