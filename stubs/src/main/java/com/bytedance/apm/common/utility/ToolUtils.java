// Stand-in for the bytedance APM SDK (not served by a registry): process helpers.
package com.bytedance.apm.common.utility;

import android.app.Application;
import android.os.Build;

import java.io.FileInputStream;

public class ToolUtils {
    private static String sProcessName;

    /** The name of the running process: from the framework where it tells it, else from /proc/self/cmdline. */
    public static String getCurrentProcessName() {
        if (sProcessName != null) {
            return sProcessName;
        }
        String name = null;
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        }
        if (name == null || name.isEmpty()) {
            try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
                byte[] buf = new byte[256];
                int len = in.read(buf);
                int end = 0;
                while (end < len && buf[end] != 0) {
                    end++;
                }
                if (end > 0) {
                    name = new String(buf, 0, end).trim();
                }
            } catch (Exception ignored) {
            }
        }
        sProcessName = name;
        return name;
    }
}
