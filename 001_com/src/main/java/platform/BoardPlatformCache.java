package platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The CPU cores of the device and the frequencies each can run at, read from
 * /sys/devices/system/cpu. coreFreqCounts caches the number of frequencies per core for the
 * process; callers fill it under the class lock.
 */
public final class BoardPlatformCache {

    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    /**
     * Null until a caller fills it. It is volatile so that other threads see a filled list without
     * taking the lock.
     */
    public static volatile List<Integer> coreFreqCounts;

    private BoardPlatformCache() {
    }

    /** One CPU core: its index and the frequencies (kHz) listed for it. */
    public static final class CoreInfo {
        public final int index;
        public final List<Long> frequencies = new ArrayList<>();

        public CoreInfo(int index) {
            this.index = index;
        }
    }

    /** Every core cpu0, cpu1, ... in order; a core whose frequencies can't be read has none. */
    public static List<CoreInfo> readCores() {
        List<CoreInfo> cores = new ArrayList<>();
        // Cores are probed from cpu0 upward, and probing stops at the first missing directory. A
        // gap in the numbering therefore ends the list.
        for (int i = 0; new File(CPU_DIR + "cpu" + i).exists(); i++) {
            CoreInfo core = new CoreInfo(i);
            // Only the first line is read. The frequencies are expected on that one line,
            // separated by whitespace.
            String line = readLine(CPU_DIR + "cpu" + i + "/cpufreq/scaling_available_frequencies");
            if (line != null) {
                for (String part : line.trim().split("\\s+")) {
                    try {
                        // A token that is not a number is skipped, and the others are kept.
                        core.frequencies.add(Long.parseLong(part));
                    } catch (NumberFormatException ignore) {
                    }
                }
            }
            cores.add(core);
        }
        return cores;
    }

    /**
     * Returns null for a file that is missing, unreadable or empty.
     */
    private static String readLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
