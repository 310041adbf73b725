/*
 * Static checks used around reporting: write permission, storage availability, file existence and
 * whether a ping to a fixed host succeeds.
 */
package report;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StorageUtil;

import java.io.IOException;

public class ReportUtil {

    private static final String writePermission = "android.permission.WRITE_EXTERNAL_STORAGE";

    public ReportUtil() {
        // Any attempt to create an instance fails, because the class is used only through static
        // methods.
        throw new AssertionError();
    }

    private static boolean hasWritePermission(Context context) {
        // True only when the calling process or this app holds the external-storage write
        // permission.
        return context.checkCallingOrSelfPermission(writePermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否存储可用
     */
    public static boolean isStorageReady() {
        return StorageUtil.isStorageAvailable();
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(String path) {
        return FILE.isExist(path);
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkReachable() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // ping 2次，成功返回0
            Process process = runtime.exec("ping -c 2 -w 100 " + "www.baidu.com");
            int ret = process.waitFor();
            // Exit status 0 means at least one reply came back; any other status, a failure to
            // start, or an interrupt gives false.
            if (ret == 0) {
                return true;
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

}
