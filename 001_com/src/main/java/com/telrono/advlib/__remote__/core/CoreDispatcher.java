package com.telrono.advlib.__remote__.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.telrono.advlib.__remote__.core.common.util.AppContextProvider;
import com.telrono.advlib.__remote__.core.common.util.AppInfoUtils;
import com.telrono.advlib.__remote__.core.state.AdConfigState;
import com.telrono.advlib.__remote__.utils.Logger;
import com.telrono.advlib.core.QMConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's core: started once by the factory, it sets up the shared state of the host app, keeps
 * the host's installed-app list, and hands the host's messages to the registered listeners.
 */
public class CoreDispatcher {
    /** Set once the host app supplies the installed-app list itself (see setAppList). */
    public static volatile boolean appListFromClient = false;

    /** Package names of the installed apps the host supplied. */
    private static volatile List<String> appList = Collections.emptyList();

    /**
     * Copy-on-write lets a listener add or remove listeners while a message is dispatched; the
     * loop goes over the list as it was when it started.
     */
    private static final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    /** Gets the messages the host app sends to the SDK. */
    public interface MessageListener {
        void onMessage(int what, Bundle bundle);
    }

    public static void addMessageListener(MessageListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    public static void removeMessageListener(MessageListener l) {
        // A null or unregistered listener is ignored.
        listeners.remove(l);
    }

    public void start(Context context, QMConfig config) {
        // Without a context nothing is set, and the shared state keeps its earlier values.
        if (context == null) {
            return;
        }
        AppContextProvider.setContext(context);
        AdConfigState.packageName = context.getPackageName();
        AdConfigState.appVersionName = AppInfoUtils.getVersionName(context);
        AdConfigState.appVersionCode = AppInfoUtils.getVersionCode(context);
        Logger.info("core started, config " + (config == null ? "none" : "set"));
    }

    public static void dispatchMessage(int what, Bundle bundle) {
        for (MessageListener l : listeners) {
            // An exception from one listener ends the loop, so the listeners after it miss the
            // message.
            l.onMessage(what, bundle);
        }
    }

    public static void updateAppList(Context context, List<PackageInfo> packageInfoList) {
        List<String> names = new ArrayList<>();
        if (packageInfoList != null) {
            for (PackageInfo info : packageInfoList) {
                if (info != null && info.packageName != null) {
                    names.add(info.packageName);
                }
            }
        }
        // Swapped in with one volatile write, so readers see either the old list or the new one,
        // whole. Null entries are dropped, and a null input gives an empty list.
        appList = Collections.unmodifiableList(names);
    }

    public static List<String> getAppList() {
        return appList;
    }
}
