/*
 * Lets debug mode be switched on and off at run time by broadcast. init copies the stored
 * DebugSettings state into MimoSdkInitHolder, then, on a ThreadPools worker, registers a
 * DebugToggleReceiver for four actions. When one of the two off actions arrives, the receiver
 * writes false to both DebugSettings and MimoSdkInitHolder. An on action writes true to both,
 * which keeps the two settings in step. The static registered flag is shared by all instances, so
 * a later init call that finds it set skips registering.
 */
package com.miui.zeus.mimo.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.jni.NativeUtils;
import com.miui.zeus.mimo.sdk.utils.MimoSdkInitHolder;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import mimo_1011.strings.codec.StringDecoder;

public class DebugToggleInitializer implements AppInitializer {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set to true just before the receiver is registered; while it is set, the worker returns
     * early instead of adding another receiver.
     */
    private static boolean registered;
    private static final String tag = StringDecoder.decode(new byte[]{}, "");
    private static final String debugOnAction = StringDecoder.decode(new byte[]{}, "");
    private static final String debugOffAction = StringDecoder.decode(new byte[]{}, "");
    private static final String debugOnAltAction = StringDecoder.decode(new byte[]{}, "");
    private static final String debugOffAltAction = StringDecoder.decode(new byte[]{}, "");

    public static final class DebugToggleReceiver extends BroadcastReceiver {
        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * Only code inside this class can create the receiver, which init's worker does.
         */
        private DebugToggleReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns without acting when the redirect handles the call or when either argument is
            // null.
            if (PatchProxy.proxy(new Object[]{context, intent}, this, changeQuickRedirect, false, 2476, new Class[]{Context.class, Intent.class}, Void.TYPE).isSupported || context == null || intent == null) {
                return;
            }
            // An action that matches none of the four compared strings is ignored.
            String action = intent.getAction();
            // actions decoded with false switch debugging off, those decoded with true switch it on
            if (TextUtils.equals(action, NativeUtils.a(StringDecoder.decode(new byte[]{}, ""), false)) || TextUtils.equals(action, NativeUtils.a(StringDecoder.decode(new byte[]{}, ""), false))) {
                // Both the stored flag and the in-memory holder are written, so later reads of
                // either agree.
                DebugSettings.setActivated(false);
                MimoSdkInitHolder.setDebugOnSetting(false);
                DebugToggleInitializer.getTag();
                StringDecoder.decode(new byte[]{}, "");
            } else if (TextUtils.equals(action, NativeUtils.a(StringDecoder.decode(new byte[]{}, ""), true)) || TextUtils.equals(action, NativeUtils.a(StringDecoder.decode(new byte[]{}, ""), true))) {
                // Same two writes as the off branch, but with true.
                DebugSettings.setActivated(true);
                MimoSdkInitHolder.setDebugOnSetting(true);
                DebugToggleInitializer.getTag();
                StringDecoder.decode(new byte[]{}, "");
            }
        }
    }

    /**
     * Returns the value it stores, so a caller can set and test the flag in one expression.
     */
    public static boolean setRegistered(boolean value) {
        registered = value;
        return value;
    }

    public static String getTag() {
        return tag;
    }

    public static boolean isRegistered() {
        return registered;
    }

    /**
     * Only the state copy runs on the calling thread; receiver registration is handed to the
     * executor.
     */
    @Override
    public void init(final Application application) {
        if (PatchProxy.proxy(new Object[]{application}, this, changeQuickRedirect, false, 2474, new Class[]{Application.class}, Void.TYPE).isSupported) {
            return;
        }
        // The stored setting is copied first, so MimoSdkInitHolder reflects it before any
        // broadcast can arrive.
        MimoSdkInitHolder.setDebugOnSetting(DebugSettings.isActivated());
        ThreadPools.executor.execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                // Skips when the redirect handles the run or a receiver has already been
                // registered.
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2475, new Class[0], Void.TYPE).isSupported || DebugToggleInitializer.isRegistered()) {
                    return;
                }
                DebugToggleInitializer.setRegistered(true);
                IntentFilter intentFilter = new IntentFilter();
                // The filter takes the same pairing the receiver compares: two actions built with
                // true and two with false.
                intentFilter.addAction(NativeUtils.a(StringDecoder.decode(new byte[]{}, ""), true));
                intentFilter.addAction(NativeUtils.a(StringDecoder.decode(new byte[]{}, ""), false));
                intentFilter.addAction(NativeUtils.a(StringDecoder.decode(new byte[]{}, ""), true));
                intentFilter.addAction(NativeUtils.a(StringDecoder.decode(new byte[]{}, ""), false));
                DebugToggleReceiver debugToggleReceiver = new DebugToggleReceiver();
                // From API level 33 the flags variant is used, and flag 2 is
                // Context.RECEIVER_EXPORTED, so broadcasts from other apps are delivered; older
                // levels use the two-argument call.
                if (Build.VERSION.SDK_INT >= 33) {
                    application.registerReceiver(debugToggleReceiver, intentFilter, 2);
                } else {
                    application.registerReceiver(debugToggleReceiver, intentFilter);
                }
            }
        });
    }
}
