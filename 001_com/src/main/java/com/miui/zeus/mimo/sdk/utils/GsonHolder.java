package com.miui.zeus.mimo.sdk.utils;

import com.google.gson.Gson;

/** One Gson for the SDK. */
public final class GsonHolder {
    /**
     * Gson instances are thread-safe, so this one instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    private GsonHolder() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
