package host;

import com.torbedor.iReader.JNI.util.JNIScanDirCallback;
import com.torbedor.iReader.JNI.util.ScanTool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the reading engine's native directory scan (ScanTool.scanPath in libUiControl,
 * which can't load on the JVM): walks the paths and reports each file whose suffix is one of the
 * given ones, with the type at the same index, its size and its time in seconds; the file name
 * stands for its pinyin. Registered for every test in robolectric.properties.
 */
@Implements(value = ScanTool.class, isInAndroidSdk = false)
public class ShadowScanTool {

    @Implementation
    protected static void scanPath(JNIScanDirCallback callback, int cpuCoreNum, int threadNum,
                                   String[] paths, String[] suffixes, int[] types, int flags) {
        callback.onScanStart();
        for (String path : paths) {
            walk(new File(path), callback, suffixes, types);
        }
        callback.onScanEnd();
    }

    private static void walk(File file, JNIScanDirCallback callback, String[] suffixes, int[] types) {
        // A non-null listing means a directory. Directories are walked but never reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                walk(child, callback, suffixes, types);
            }
            return;
        }
        String name = file.getName();
        // Matching ignores case and the first matching suffix wins. types must be indexed like
        // suffixes.
        for (int i = 0; i < suffixes.length; i++) {
            if (name.toLowerCase().endsWith("." + suffixes[i].toLowerCase())) {
                // lastModified is in ms; dividing by 1000 gives seconds.
                callback.onFind(file.getPath(), name, name, types[i], file.lastModified() / 1000, file.length());
                return;
            }
        }
    }
}
