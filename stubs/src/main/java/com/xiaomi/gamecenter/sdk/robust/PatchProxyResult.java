// Stand-in for the Robust hot-fix runtime (not served by a registry): the answer of PatchProxy.proxy.
package com.xiaomi.gamecenter.sdk.robust;

public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
