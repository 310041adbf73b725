package com.miui.zeus.mimo.sdk;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * At the SDK's start, registers the receiver of app installs ({@link PackageInstallReceiver}),
 * which queues the activate popup for an app installed from an ad. Registered once per process.
 */
public class AppStartReceiverRegistrar implements AppInitializer {
    private static boolean registered;

    @Override
    public void init(Application application) {
        // Checked and set under the class lock, so two starts cannot both register.
        synchronized (AppStartReceiverRegistrar.class) {
            if (registered) {
                return;
            }
            registered = true;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry package: URIs, so the filter matches only with this scheme.
        filter.addDataScheme("package");
        // From API 33 a receiver must state whether it is exported. Flag 2 is RECEIVER_EXPORTED,
        // so system install broadcasts reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(new PackageInstallReceiver(), filter, 2);
        } else {
            application.registerReceiver(new PackageInstallReceiver(), filter);
        }
    }
}
