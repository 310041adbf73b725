/*
 * Turns a URI string, an optional package name, or both into an Android Intent and starts it as an
 * activity, returning success as a boolean. openUri and openUriInPackage build the Intent.
 * startIntent then tries a copy whose package IntentPackageResolver fills in, and falls back to
 * the Intent as given. Start failures are caught and returned as false.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import java.net.URISyntaxException;

import mimo_1011.strings.codec.StringDecoder;

public class IntentLauncher implements IntentStarter {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");

    @Override // com.miui.zeus.mimo.sdk.IntentStarter
    public boolean openUri(Context context, String uri) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, uri}, this, changeQuickRedirect, false, 2174, new Class[]{Context.class, String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        return openUriInPackage(context, uri, null);
    }

    @Override // com.miui.zeus.mimo.sdk.IntentStarter
    public boolean openUriInPackage(Context context, String uri, String appPkg) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, uri, appPkg}, this, changeQuickRedirect, false, 2175, new Class[]{Context.class, String.class, String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        Intent it = null;
        // A URI that fails to parse is logged and leaves it null, so an installed appPkg can still
        // supply a launch intent.
        if (!TextUtils.isEmpty(uri)) {
            try {
                it = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                MimoLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""), e);
            }
        }
        // The package is used only if it is installed. Example: no URI and an installed appPkg
        // give that app's launch intent, while no URI and a missing app return false.
        if (!TextUtils.isEmpty(appPkg) && AndroidUtils.isAppInstalled(context, appPkg)) {
            if (it == null) {
                // getLaunchIntentForPackage returns null for a package without a launcher entry,
                // which leads to false below.
                it = context.getPackageManager().getLaunchIntentForPackage(appPkg);
            } else {
                it.setPackage(appPkg);
            }
        }
        if (it != null) {
            // setFlags replaces every flag the parsed URI carried with the fixed value. The other
            // branch keeps them and adds FLAG_ACTIVITY_NEW_TASK, which a non-Activity context
            // needs to start an activity.
            if (uri != null && uri.startsWith(StringDecoder.decode(new byte[]{}, ""))) {
                it.setFlags(805339136);
            } else {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return startIntent(context, it);
        }
        return false;
    }

    @Override // com.miui.zeus.mimo.sdk.IntentStarter
    public boolean startIntent(Context context, Intent it) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, it}, this, changeQuickRedirect, false, 2176, new Class[]{Context.class, Intent.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        if (context != null && it != null) {
            boolean started = false;
            // The resolver works on a copy so the untouched Intent is still there for the fallback
            // start.
            if (TextUtils.isEmpty(it.getPackage())) {
                Intent clone = new Intent(it);
                IntentPackageResolver.resolvePackage(clone, context);
                started = tryStartActivity(clone, context);
            }
            if (!started) {
                return tryStartActivity(it, context);
            }
            return started;
        }
        MimoLogger.error(TAG, StringDecoder.decode(new byte[]{}, ""));
        return false;
    }

    private boolean tryStartActivity(Intent it, Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{it, context}, this, changeQuickRedirect, false, 2177, new Class[]{Intent.class, Context.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        // Any exception from startActivity, such as no matching activity, becomes false.
        try {
            context.startActivity(it);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
