// Stand-in for the Robust hot-fix runtime (not served by a registry): no patch is ever loaded, so every
// proxy call answers "not supported" and each method runs its own body.
package com.xiaomi.gamecenter.sdk.robust;

public class PatchProxy {

    public static PatchProxyResult proxy(Object[] paramsArray, Object current, ChangeQuickRedirect changeQuickRedirect,
                                         boolean isStatic, int methodNumber, Class[] paramsClassTypes, Class returnType) {
        PatchProxyResult result = new PatchProxyResult();
        result.isSupported = false;
        result.result = null;
        return result;
    }
}
