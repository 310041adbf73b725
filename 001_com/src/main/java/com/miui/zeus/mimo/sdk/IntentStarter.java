package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.Intent;

/** Opens an ad's target: a link, a link inside a given app, or an intent. */
public interface IntentStarter {
    boolean openUri(Context context, String uri);

    /**
     * Like openUri, but the link opens in the app named appPkg.
     */
    boolean openUriInPackage(Context context, String uri, String appPkg);

    boolean startIntent(Context context, Intent intent);
}
