package cn.jy.ad.code;

import android.content.Context;

import java.io.File;

/** The crash library's copy in the app's files, used instead of the bundled one when present. */
public final class NativeLibLoader {
    private NativeLibLoader() {
    }

    public static File getLibFile(Context context) {
        // In the app's files dir, as lib plus ReportFieldKeys.reportKeyCapM plus .so.
        return new File(context.getFilesDir(), "lib" + ReportFieldKeys.reportKeyCapM + ".so");
    }

    public static File getCopyFile(Context context) {
        return getLibFile(context);
    }

    public static boolean isValid(Context context) {
        File file = getCopyFile(context);
        // A directory or an empty file counts as absent.
        return file.isFile() && file.length() > 0;
    }
}
