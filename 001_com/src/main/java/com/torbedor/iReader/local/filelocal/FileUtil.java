package com.torbedor.iReader.local.filelocal;

import android.os.Environment;

import com.torbedor.iReader.app.APP;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Paths of the local file list: the storage roots it starts from and paths shown relative to
 * them.
 */
public class FileUtil {

    /**
     * The readable storage roots: the shared storage and the app's folders on removable storage,
     * cut back to the volume they lie on.
     */
    public static String[] getRootPaths() {
        // Insertion order keeps the shared storage first. The set drops a volume found twice.
        Set<String> roots = new LinkedHashSet<>();
        File shared = Environment.getExternalStorageDirectory();
        if (shared != null && isReadableDir(shared.getAbsolutePath())) {
            roots.add(shared.getAbsolutePath());
        }
        try {
            File[] dirs = APP.getAppContext().getExternalFilesDirs(null);
            if (dirs != null) {
                for (File dir : dirs) {
                    // An entry is null for a volume that is not available now.
                    if (dir == null) {
                        continue;
                    }
                    String path = dir.getAbsolutePath();
                    // The path is cut at "/Android/": "/storage/sdcard1/Android/data/app/files"
                    // gives "/storage/sdcard1". The test is index > 0, so a path that starts with
                    // "/Android/" is kept whole.
                    int android = path.indexOf("/Android/");
                    String volume = android > 0 ? path.substring(0, android) : path;
                    if (isReadableDir(volume)) {
                        roots.add(volume);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return roots.toArray(new String[0]);
    }

    public static boolean isReadableDir(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isDirectory() && file.canRead();
    }

    /**
     * The path as shown under its root, starting with "/": the root itself gives "/".
     *
     * @throws IllegalArgumentException when the path does not lie under the root
     */
    public static String getRelativePath(String root, String path) {
        // Paths are made absolute but not canonical, so ".." and links are left as they are.
        String r = new File(root).getAbsolutePath();
        String p = new File(path).getAbsolutePath();
        if (p.equals(r)) {
            return File.separator;
        }
        // The separator is added so "/sdcard2/a" does not count as under "/sdcard". Root "/sdcard"
        // and path "/sdcard/Books/a.txt" give "/Books/a.txt".
        String prefix = r.endsWith(File.separator) ? r : r + File.separator;
        if (!p.startsWith(prefix)) {
            throw new IllegalArgumentException(path + " is not under " + root);
        }
        return File.separator + p.substring(prefix.length());
    }
}
