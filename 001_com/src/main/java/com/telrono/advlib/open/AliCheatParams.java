package com.telrono.advlib.open;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * The two anti-cheat marks of the device that ad requests carry: the boot mark (the kernel's id
 * of the current boot) and the update mark (when the system's data folder last changed, in
 * seconds). Each is "" when it cannot be read.
 */
public final class AliCheatParams {
    private AliCheatParams() {
    }

    public static String getBootMark() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/sys/kernel/random/boot_id"))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getUpdateMark() {
        try {
            long modified = new File("/data/data").lastModified();
            return modified <= 0 ? "" : String.valueOf(modified / 1000);
        } catch (Throwable e) {
            return "";
        }
    }
}
