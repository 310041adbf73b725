package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host app's package (0 when there is none).
 */
public final class IdentifierGetter {
    private IdentifierGetter() {
    }

    private static int get(Context context, String name, String type) {
        // A null context or name gives 0, the same as an unknown name.
        if (context == null || name == null) {
            return 0;
        }
        // Looked up in the host package, so the resources must be merged into the app under these
        // names. getIdentifier returns 0 when none matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIDIdentifier(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutIdentifier(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getDrawableIdentifier(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getStringIdentifier(Context context, String name) {
        return get(context, name, "string");
    }
}
