package com.galtedor.adsdk.comm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Opens an ad's target in another app: a quick app, or the app's page in a store. */
public final class JumpUtil {
    private JumpUtil() {
    }

    /** Opens the quick-app link, in storePkg's engine when given; false when nothing takes it. */
    public static boolean openQuickApp(Context context, String link, String storePkg) {
        return open(context, link, storePkg);
    }

    /** Opens the market link, in the store app storePkg when given; false when nothing takes it. */
    public static boolean openMarket(Context context, String marketUrl, String storePkg) {
        return open(context, marketUrl, storePkg);
    }

    /**
     * Shared by both entry points: it starts a VIEW intent of the link in a new task, since the
     * context may not be an activity.
     */
    private static boolean open(Context context, String link, String pkg) {
        if (context == null || TextUtils.isEmpty(link)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package is pinned only when it is installed. Otherwise any app that handles the
            // link may take it.
            if (!TextUtils.isEmpty(pkg) && IntentUtils.isAppInstalled(context, pkg)) {
                intent.setPackage(pkg);
            }
            // Checked first, so a link no app handles returns false instead of throwing.
            if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
