/*
 * Builds a registry of task classes when the class is first loaded. Two class names are tried, and
 * each class that loads and carries a TT annotation is stored under its decoded TT name. x() is
 * the only lookup path, and returns null for a null or unknown name. The map is filled only in the
 * static initializer, so nothing can be registered after this class has been initialized.
 */
package com.jalnotor.sdk.tick.daemon;

import androidx.annotation.Keep;
import android.util.Base64;

import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.jalnotor.sdk.tick.common.TT;
import com.jalnotor.sdk.tick.common.TTManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TickDaemonTaskManager {
    private static Map<String, Class> taskClassesByName = new HashMap<>();
    private static final Set<Class> taskClasses = new HashSet<>();

    static {
        try {
            for (String clazz : new String[]{"com.jalnotor.sdk.tick.kt.KSTickDaemonTask",
            "com.jalnotor.sdk.tick.bqqmpwfjo.lovin.ApplovinDaemonTask"}) {
                try {
                    // A class that cannot be found or loaded is logged and skipped, so the other
                    // one can still register.
                    taskClasses.add(Class.forName(clazz));
                } catch (Throwable e) {
                    LogUtils.w("tick-D-Manager", "something went wrong process task class", e);
                }
            }
            for (Class clazz : taskClasses) {
                TT tt = (TT) clazz.getAnnotation(TT.class);
                if (tt != null) {
                    registerTask(tt, clazz);
                }
            }
        } catch (Throwable e) {
            // registration failures are ignored
        }
        LogUtils.i("tick-D-Manager", "class: " + x("test"));
    }

    private static void registerTask(TT tt, Class clazz) {
        if (tt != null) {
            // The annotation holds its name Base64-encoded, and the decoded text, built with the
            // platform default charset, is the key that x() matches.
            taskClassesByName.put(new String(Base64.decode(tt.name(), Base64.DEFAULT)), clazz);
        }
    }

    @TTManager
    @Keep
    public static Class x(String name) {
        if (name == null) {
            return null;
        }
        return taskClassesByName.get(name);
    }
}
