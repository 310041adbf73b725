/*
 * Reads the ro.vivo.os.version system property and reduces it to -1 when it is absent, 0 for
 * releases up to 2.5, and 1 above.
 */
package ui.darkmode;

import android.os.Build;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;

public class VivoOsVersionHelper {
    public static int getVivoOsVersion() {
        int version = 0;
        String ver = Util.getSystemProperty("ro.vivo.os.version");
        if (StringUtil.isEmptyNull(ver)) {
            return -1;
        }

        try {
            // Examples: 2 or 2.5 give 0, and 2.6 gives 1. With three or more parts only a minor
            // below 5 gives 0, so 2.4.9 gives 0 and 2.5.0 gives 1. A non-numeric part gives 0.
            String[] vers = ver.split("\\.");
            if ((vers.length == 1 && Integer.valueOf(vers[0]) <= 2)
                || (vers.length == 2 && (Integer.valueOf(vers[0]) < 2 || (Integer.valueOf(vers[0]) == 2 && Integer.valueOf(vers[1]) <= 5)))) {
                version = 0;
            } else if (vers.length > 2 && (Integer.valueOf(vers[0]) < 2 || (Integer.valueOf(vers[0]) == 2 && Integer.valueOf(vers[1]) < 5))) {
                version = 0;
            } else {
                version = 1 << 0;
            }
        } catch (Throwable e) {
            version = 0;
        }

        return version;
    }

    /**
     * True only from API 23 on a device whose version parses to 1; both -1 and 0 fail.
     */
    public static boolean supportsDarkMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getVivoOsVersion() > 0;
    }
}
