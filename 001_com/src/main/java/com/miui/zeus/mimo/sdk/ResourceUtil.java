/*
 * Resolves Android resource ids by name at run time in the app's own package, which is taken from
 * SdkEnvironment's application context. The three single-argument helpers each call getResourceId
 * with their own fixed resource type string, so their callers pass only the resource name. A
 * result of 0 means that no resource matched.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

public class ResourceUtil {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Resources.getIdentifier takes the name first and the type second, the reverse of this
     * method's parameters. It returns 0 when nothing matches, and that 0 is passed back unchanged.
     */
    public static int getResourceId(String type, String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{type, name}, null, changeQuickRedirect, true, 2682,
                new Class[]{String.class, String.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // SdkEnvironment must already hold an application context when this runs, because both its
        // resources and its package name are read from it.
        Context appContext = SdkEnvironment.getAppContext();
        return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
    }

    public static int getResourceIdByAlias(String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{name}, null, changeQuickRedirect, true, 2683,
                new Class[]{String.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return getResourceId(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), name);
    }

    public static int getResourceIdByName(String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{name}, null, changeQuickRedirect, true, 2684,
                new Class[]{String.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return getResourceId(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), name);
    }

    public static int getResourceIdByKey(String name) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{name}, null, changeQuickRedirect, true, 2685,
                new Class[]{String.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        return getResourceId(mimo_1011.strings.codec.StringDecoder.decode(new byte[]{}, ""), name);
    }
}
