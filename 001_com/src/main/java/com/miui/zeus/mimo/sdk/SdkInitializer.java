/*
 * Starts the shared Bootstrap instance as the app initializer hook, unless the patch redirect
 * handles the call; the Application argument is not otherwise used.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Application;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

public class SdkInitializer implements AppInitializer {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void init(Application application) {
        if (PatchProxy.proxy(new Object[] {application}, this, changeQuickRedirect, false, 2473,
                new Class[] {Application.class}, void.class).isSupported) {
            return;
        }
        Bootstrap.getInstance().start();
    }
}
