package com.torbedor.iReader.plugin.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Service intents of plugins: a plugin's service is no component of the app's manifest, so an
 * intent that names one is sent to the host service of this package, with the plugin's class in
 * the extra EXTRA_TARGET_SERVICE. Intents of the app's own services pass unchanged.
 */
public class PluginServiceProxy {

    public static final String EXTRA_TARGET_SERVICE = "plugin_target_service";
    /** The app's service that runs plugin services. */
    public static final String HOST_SERVICE = "com.torbedor.iReader.service.PluginHostService";

    public static Intent wrap(Context context, Intent intent) {
        if (context == null || intent == null) {
            return intent;
        }
        ComponentName component = intent.getComponent();
        // Intents without an explicit component, or naming another package, pass unchanged.
        if (component == null || !context.getPackageName().equals(component.getPackageName())) {
            return intent;
        }
        try {
            // The lookup succeeds only for services declared in the manifest, and those keep their
            // own component.
            context.getPackageManager().getServiceInfo(component, 0);
            return intent;
        } catch (PackageManager.NameNotFoundException notInManifest) {
            // A copy is changed so that the caller's intent stays as it was.
            Intent wrapped = new Intent(intent);
            wrapped.putExtra(EXTRA_TARGET_SERVICE, component.getClassName());
            wrapped.setComponent(new ComponentName(context.getPackageName(), HOST_SERVICE));
            return wrapped;
        } catch (Throwable e) {
            return intent;
        }
    }
}
