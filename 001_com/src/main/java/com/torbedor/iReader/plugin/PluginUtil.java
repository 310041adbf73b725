/*
 * Static helpers for the plugin system: naming constants, classification of plugin ids, and
 * building of on-disk paths. An id starting with pluginweb (which covers every pluginwebdiff id),
 * module_ or hotfix lives under the inside plugin path and is packaged as .apk; any other id lives
 * under the plugin base dir as .jar. The pathinfo file inside a plugin's directory holds a
 * subfolder name. writePathInfo stores it, getPathInfo reads it back, and the one-argument
 * getAPKPath and getLibFileInside splice it into paths, so it has to be written before those forms
 * are used. The class also chooses the native library folder by CPU, looks up the newest plugin
 * versions, builds a Resources object for a plugin from a resource id, and sets activity and
 * window animations.
 */
package com.torbedor.iReader.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.Slide.SlideRow;
import com.torbedor.iReader.Slide.SlideRowChildren;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.hotfix.FieldReplacer;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.GzipUtil;
import com.torbedor.iReader.tools.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PluginUtil {
    public static final String BOOKDETAIL_MAIN_CLASS = "com.torbedor.iReader.bookDetail.ui.fragment.BookDetailFragment";
    public static final String COMMON_PLUGIN_MAIN_CLASS = "com.torbedor.common.plugin.CommonPlugin";
    public static final int CPU_AMR = 1;
    public static final int CPU_MIPS = 3;
    public static final int CPU_V7A = 5;
    public static final int CPU_V8A = 4;
    public static final int CPU_X86 = 2;
    public static final String CRASH_TIME = "hotfix_crash_time";
    public static int DB_VERSION = 1;
    public static final String DOWNLOAD_DB_NAME = "ireader_download";
    public static final String EXP_AD = "pluginwebdiff_djad";
    public static final String EXP_BOOKDETAIL = "pluginwebdiff_djbookdetail";
    public static final String EXP_BOOKSHELFCARD = "pluginwebdiff_bookshelfcard";
    public static final String EXP_BOOKSTORE = "pluginwebdiff_djbookstore";
    public static final String EXP_BOOKSTORE2 = "pluginwebdiff_bookstore2";
    public static final String EXP_BOOKSTORE3 = "pluginwebdiff_bookstore3";
    public static final String EXP_BUSINESS = "pluginwebdiff_business";
    public static final String EXP_CATEGORY = "pluginwebdiff_bookcategory";
    public static final String EXP_CIRCLEDETAIL = "pluginwebdiff_djgroup";
    public static final String EXP_CLASS = "hotfix_class";
    public static final String EXP_COMMON = "pluginwebdiff_djcommon";
    public static final String EXP_COMPONENT_UI = "pluginwebdiff_dj_component_ui";
    public static final String EXP_CONFIG = "pluginwebdiff_djconfig";
    public static final String EXP_DEFAULT_FILENAME = "ireader_default_path";
    public static final String EXP_DIALOGUE = "pluginwebdiff_djdialogue";
    public static final String EXP_DICT = "plugin_dict2";
    public static final String EXP_DICT_OLD = "plugin_dict";
    public static final String EXP_DICT_SP_KEY_VER = "plugin_dict2_version";
    public static final String EXP_GAME = "pluginwebdiff_djgame";
    public static final String EXP_GROUP = "pluginwebdiff_djgroup";
    /**
     * Built once at class initialisation from DB_VERSION, so changing that non-final field later
     * leaves this path as it was. With DB_VERSION 1 it ends in ireader_download1.db.
     */
    public static final String EXP_MANIFEST = (PATH.getBackupDir() + DOWNLOAD_DB_NAME + DB_VERSION + ".db");
    public static final String EXP_MINE = "pluginwebdiff_djmine";
    public static final String EXP_MORE_FILENAME = "ireader_more_path";
    public static final String EXP_MOVIE = "pluginwebdiff_movie";
    public static final String EXP_NET = "net";
    public static final String EXP_OFFICE = "plugin_office";
    public static final int EXP_OTHER = 4;
    public static final String EXP_PDF = "plugin_pdf";
    public static final String EXP_PDF_NEW = "pluginwebdiff_pdf";
    public static final String EXP_PERSONAL = "pluginwebdiff_personal";
    public static final String EXP_PLUG_HOT_FIX_PREFIX = "hotfix";
    public static final String EXP_PLUG_WEB_DIFF_PREFIX = "pluginwebdiff";
    public static final String EXP_PLUG_WEB_PREFIX = "pluginweb";
    public static final String EXP_SEARCH = "pluginweb_djsearch";
    public static final String EXP_TTS = "plugin_tts";
    public static final String EXP_TTS_ID = "4";
    public static final int EXP_TYPE_COMP = 3;
    public static final int EXP_TYPE_FONT = 1;
    public static final int EXP_TYPE_SKIN = 2;
    public static final String EXP_VIDEO = "pluginwebdiff_djvideo";
    public static final String EXP_ZXING = "pluginwebdiff_zxing";
    public static final String MAIN = "main";
    public static final String PDF_MAIN_CLASS = "com.torbedor.iReader.PDF2.ui.ActivityPDF2";
    public static final String PLUGINWEB_APK_SUFF = ".apk";
    public static final String PLUGINWEB_MAINIFEST_FILE = "assets/plugin.meta";
    public static final String PLUGIN_APK_SUFF = ".jar";
    public static final String PLUGIN_BOOKSTORE_CONFIG = "BookstoreConfig";
    public static final String PLUGIN_BOOKSTORE_CONFIG_FILE = "assets/BookstoreConfig.txt";
    public static final int PLUGIN_DICT = 3;
    public static final String PLUGIN_LIB_PATH = "pathinfo";
    public static final String PLUGIN_MAINIFEST_FILE = "plugin.meta";
    public static final int PLUGIN_OFFICE = 4;
    public static final int PLUGIN_PDF = 1;
    public static final String PLUGIN_SUFF = ".i";
    public static final int PLUGIN_TTS = 2;
    public static final int PLUGIN_WEB = 5;
    /**
     * A plain HashMap shared across the process with no locking. Only setBooklistAdded writes to
     * it, and it only ever stores true.
     */
    public static Map<String, Boolean> booklistAddedMap = new HashMap();
    /**
     * -1 means not yet computed; getCpuArchitecture fills it on the first call.
     */
    static int cpuArchitecture = -1;

    /**
     * Starts a separate mkdir process and does not wait for it, so the directory may not exist yet
     * when this returns. Only a failure to start the process is reported, wrapped as a
     * RuntimeException.
     */
    private static void makeDirectory(String path) {
        try {
            Runtime.getRuntime().exec("mkdir " + path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void activityBottomIn(Activity activity) {
        Util.overridePendingTransition(activity, R.anim.options_panel_enter, R.anim.options_panel_out);
    }

    public static void activityLeftInLeftOut(Activity activity) {
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void activityRightInRightOut(Activity activity) {
        Util.overridePendingTransition(activity, R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Returns an empty string rather than null when there is no app context or ApplicationInfo.
     * That empty value is what lets is64Cpu fall through to the ABI list.
     */
    private static String getNativeLibraryDir() {
        Context appContext = APP.getAppContext();
        if (appContext == null || appContext.getApplicationInfo() == null) {
            return "";
        }
        return appContext.getApplicationInfo().nativeLibraryDir;
    }

    public static void closeNavigationBar(Activity activity) {
        // Immersive mode is used only when the device supports it and the reading config enables
        // it. Otherwise, a device with a navigation bar gets a system UI visibility flag set on
        // the decor view.
        if (DeviceInfor.isCanImmersive(activity.getApplicationContext()) && ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive) {
            SystemBarUtil.setNavVisibility(false, activity);
        } else if (DeviceInfor.hasNavigationBar(activity.getApplicationContext())) {
            activity.getWindow().getDecorView().setSystemUiVisibility(1);
        }
    }

    public static void createDir(String dirPath) {
        FILE.createDir(dirPath);
    }

    /**
     * Recurses depth-first, so each directory is emptied before it is removed. A path that is not
     * a directory is left untouched.
     */
    public static void deleteDirectory(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    deleteFile(child);
                }
            }
            deleteFile(file);
        }
    }

    public static void deleteFile(File file) {
        // Renames the file to its own path with the current millisecond count appended, then
        // deletes the renamed file. If the rename fails, the renamed path does not exist, the
        // delete does nothing, and the original file stays in place.
        File renamedFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(renamedFile);
        renamedFile.delete();
    }

    public static void deleteFilesInDirectory(String dirPath) {
        // Removes only plain files at the top level; subdirectories and their contents are kept.
        for (File file : new File(dirPath).listFiles()) {
            if (file.isFile()) {
                deleteFile(file);
            }
        }
    }

    public static String getAPKPath(String pluginId) {
        // Reads the subfolder name from the pathinfo file on every call. For pluginweb_djsearch
        // with pathinfo v1, this gives the inside plugin path plus pluginweb_djsearch/v1.apk.
        if (isWebPlugin(pluginId) || isHotFix(pluginId)) {
            return getPlugDir(pluginId) + getPathInfo(pluginId) + PLUGINWEB_APK_SUFF;
        }
        return getPlugDir(pluginId) + getPathInfo(pluginId) + ".jar";
    }

    /**
     * Same as above, but takes the subfolder name from the caller, so no pathinfo file is read.
     */
    public static String getAPKPath(String pluginId, String pathInfo) {
        if (isWebPlugin(pluginId) || isHotFix(pluginId)) {
            return getPlugDir(pluginId) + pathInfo + PLUGINWEB_APK_SUFF;
        }
        return getPlugDir(pluginId) + pathInfo + ".jar";
    }

    public static int getCpuArchitecture() {
        // Computed once. Only CPU_V8A (4) or CPU_V7A (5) is ever stored, so the armeabi, x86 and
        // MIPS cases of getLibFile are not reached through this value.
        if (cpuArchitecture != -1) {
            return cpuArchitecture;
        }
        cpuArchitecture = is64Cpu() ? 4 : 5;
        return cpuArchitecture;
    }

    @SuppressLint({"SdCardPath"})
    public static String getCrashTimeFilePath(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable. The resulting
        // exception is caught, and a fixed path under the package's external data folder is built
        // instead.
        try {
            return context.getExternalCacheDir().getAbsolutePath() + File.separator + "hotfix_crash_time";
        } catch (Throwable e) {
            return "/sdcard/Android/data/" + context.getPackageName() + "/cache/hotfix_crash_time";
        }
    }

    public static String getDexCacheFilePath(String pluginId, String version) {
        return getDexCacheParentDirectPath(pluginId) + version + ".dex";
    }

    public static String getDexCacheParentDirectPath(String pluginId) {
        // An empty id gives the shared dex cache root, and any other id gives a per-plugin
        // subfolder. Either way, the directory is created as a side effect if it is missing.
        String dexCacheParentDirectPath = TextUtils.isEmpty(pluginId) ? PATH.getDexCacheParentDirectPath() : PATH.getDexCacheParentDirectPath() + pluginId + "/";
        if (!FILE.isDirExist(dexCacheParentDirectPath)) {
            FILE.createDirWithFile(dexCacheParentDirectPath);
        }
        return dexCacheParentDirectPath;
    }

    public static String getDiffZipPath(String pluginId) {
        return getZipPath(pluginId) + ".diff";
    }

    public static String getFinalSoName(String fileName, String pathInfo) {
        return FieldReplacer.getFinalSoName(fileName, pathInfo);
    }

    public static String getInsidePlugDir(String pluginId) {
        return PATH.getInsidePluginPath() + pluginId + "/";
    }

    public static String getLibFile(int i) {
        // Maps the CPU constants to APK lib folder names; any unknown value falls back to armeabi.
        switch (i) {
            case 1:
                return "lib/armeabi";
            case 2:
                return "lib/x86/";
            case 3:
                return "lib/mips/";
            case 4:
                return "lib/arm64-v8a";
            case 5:
                return "lib/armeabi-v7a";
            default:
                return "lib/armeabi/";
        }
    }

    public static String getLibFileInside(String pluginId) {
        // Example: on a 64-bit process with pathinfo v2, this yields the inside plugin path plus
        // id/v2/lib/arm64-v8a.
        return PATH.getInsidePluginPath() + pluginId + "/" + getPathInfo(pluginId) + "/" + getLibFile(getCpuArchitecture());
    }

    public static String getLibFileInside(String pluginId, String pathInfo) {
        return PATH.getInsidePluginPath() + pluginId + "/" + pathInfo + "/" + getLibFile(getCpuArchitecture());
    }

    public static String getOldVersionZipPath(String pluginId) {
        // Points at a flat id.i file directly in the plugin base dir, not inside the plugin's own
        // folder.
        return PATH.getPluginBaseDir() + pluginId + PLUGIN_SUFF;
    }

    public static String getPathInfo(String pluginId) {
        // The subfolder name is the whole file content decoded as UTF-8, with no trimming. A
        // trailing newline in the file would therefore become part of every path built from it.
        String pathInfoFile = getPlugDir(pluginId) + "pathinfo";
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String string = null;
        try {
            // A missing pathinfo file gives null.
            if (!FILE.isExist(pathInfoFile)) {
                return null;
            }
            bufferedInputStream = new BufferedInputStream(new FileInputStream(pathInfoFile));
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (true) {
                int read = bufferedInputStream.read(buffer, 0, 4096);
                // read returns -1 at end of file; until then the file is copied in chunks of up to
                // 4096 bytes.
                if (read <= -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            string = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
            byteArrayOutputStream.close();
        } catch (Exception e) {
            // Any read error returns null, since string is assigned only after the whole file has
            // been read.
            return string;
        } finally {
            // Both streams are passed to FILE.close on every exit path, including the early return
            // for a missing file.
            FILE.close(bufferedInputStream);
            FILE.close(byteArrayOutputStream);
        }
        return string;
    }

    public static String getPlugDir(String pluginId) {
        if (isWebPlugin(pluginId) || isHotFix(pluginId)) {
            return PATH.getInsidePluginPath() + pluginId + "/";
        }
        return PATH.getPluginBaseDir() + pluginId + "/";
    }

    public static double getPluginNewestVersion(String pluginId) {
        if (TextUtils.isEmpty(pluginId)) {
            return 0.0d;
        }
        // For plugin_tts, a positive version saved in preferences under tts_plug_server_version
        // takes priority. Other ids, or a stored zero, fall through to the slide row list.
        double ttsServerVersion = (double) SPHelperTemp.getInstance().getFloat("tts_plug_server_version", 0.0f);
        if (pluginId.equals("plugin_tts") && ttsServerVersion > 0.0d) {
            return ttsServerVersion;
        }
        SlideRow slideRow = SlideManager.getInstance().getSlideRow();
        if (slideRow == null || slideRow.isEmpty()) {
            return 0.0d;
        }
        // The first entry whose name equals the id, ignoring case, decides the result. A version
        // that is not a number gives 0.0 instead of continuing the search. For example, an
        // mVersion of 2.5 returns 2.5.
        Iterator it = slideRow.mArrayList.iterator();
        while (it.hasNext()) {
            SlideRowChildren slideRowChildren = (SlideRowChildren) it.next();
            if (slideRowChildren != null && pluginId.equalsIgnoreCase(slideRowChildren.mName)) {
                try {
                    return Double.parseDouble(slideRowChildren.mVersion);
                } catch (NumberFormatException e) {
                    return 0.0d;
                }
            }
        }
        return 0.0d;
    }

    public static Resources getPluginResource(int resId) {
        try {
            // The top byte of the id picks the plugin. Ids that match no plugin return null
            // without any reflection.
            String expNameById = getExpNameById(resId);
            if (!TextUtils.isEmpty(expNameById)) {
                // addAssetPath is not public API, so it is called by reflection to point a fresh
                // AssetManager at the plugin's APK. The new Resources reuses the host app's
                // display metrics and configuration, so the plugin's values resolve for the same
                // screen.
                AssetManager assetManager = AssetManager.class.newInstance();
                assetManager.getClass().getMethod("addAssetPath", new Class[]{String.class}).invoke(assetManager, new Object[]{getAPKPath(expNameById)});
                Resources hostResources = IreaderApplication.getInstance().getResources();
                return new Resources(assetManager, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getZipPath(String pluginId) {
        // Web and hotfix plugins keep their zip inside their own folder, named by the id. Other
        // plugins use the download path for the id.
        if (isWebPlugin(pluginId) || isHotFix(pluginId)) {
            return getPlugDir(pluginId) + pluginId;
        }
        return FileDownloadConfig.getDownloadFullPath(pluginId);
    }

    public static boolean is64Cpu() {
        boolean is64Bit;
        // API 23 and up ask the runtime directly. On API 21 and 22, the native library folder is
        // checked first; for example, a folder ending in arm64 gives true. Only when that folder
        // is unknown is the first supported ABI compared with arm64-v8a. Below API 21, the result
        // is always false.
        if (Build.VERSION.SDK_INT >= 23) {
            return android.os.Process.is64Bit();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            String nativeLibraryDir = getNativeLibraryDir();
            if (!TextUtils.isEmpty(nativeLibraryDir)) {
                if (nativeLibraryDir.endsWith("arm64") || nativeLibraryDir.endsWith("arm64/")) {
                    return true;
                }
                return false;
            }
            try {
                // Any failure reading SUPPORTED_ABIS is swallowed, and the method then returns
                // false.
                String[] supportedAbis = Build.SUPPORTED_ABIS;
                if (supportedAbis == null || supportedAbis.length <= 0) {
                    is64Bit = false;
                } else {
                    is64Bit = "arm64-v8a".equals(supportedAbis[0]);
                }
                if (is64Bit) {
                    return true;
                }
            } catch (Throwable e) {
            }
        }
        return false;
    }

    public static boolean isAutoUpdatePlugin(String pluginId) {
        return EXP_BOOKSTORE.equals(pluginId);
    }

    public static boolean isBooklistAdded(String booklistId) {
        // An id that was never set reports false; containsKey guards the unboxing of a missing
        // entry.
        return booklistAddedMap.containsKey(booklistId) && booklistAddedMap.get(booklistId).booleanValue();
    }

    public static boolean isHotFix(String pluginId) {
        // Matches any id starting with hotfix, including hotfix_class.
        return !TextUtils.isEmpty(pluginId) && pluginId.startsWith(EXP_PLUG_HOT_FIX_PREFIX);
    }

    public static boolean isWebPlugin(String pluginId) {
        if (TextUtils.isEmpty(pluginId)) {
            return false;
        }
        // The pluginweb prefix also covers every pluginwebdiff id, and module_ ids count as web
        // plugins too.
        return pluginId.startsWith(EXP_PLUG_WEB_PREFIX) || pluginId.startsWith("module_");
    }

    public static void setBookDetailWindowAnim(Window window) {
        window.setWindowAnimations(R.style.Animation_menuMore);
    }

    public static void setBooklistAdded(String booklistId) {
        booklistAddedMap.put(booklistId, Boolean.valueOf(true));
    }

    public static void setBottomInWindowAnim(Window window) {
        window.setWindowAnimations(R.style.Animation_bottomIn);
    }

    public static boolean unZipPlugin(String pluginId, String pathInfo) {
        // Extracts the zip located by getZipPath into the plugin's own directory. The same
        // web/hotfix test therefore decides both the source and the destination.
        return new GzipUtil().unzip(pluginId, pathInfo, getZipPath(pluginId), getPlugDir(pluginId), true);
    }

    public static boolean writePathInfo(String pluginId, String pathInfo) {
        // The file is truncated and rewritten on each call. The plugin directory must already
        // exist; otherwise createNewFile throws and false is returned.
        File file = new File(getPlugDir(pluginId) + "pathinfo");
        FileOutputStream fileOutputStream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(pathInfo.getBytes());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // The top byte of a plugin resource id tells which plugin package it belongs to.
    private static String getExpNameById(int resId) {
        // The arithmetic shift keeps the sign, so ids with the top bit set come out negative and
        // return null. For example, 0x76000001 shifts to 118 and maps to EXP_BOOKSTORE.
        switch (resId >> 24) {
            case 111:
                return EXP_AD;
            case 112:
                return EXP_BOOKSTORE3;
            case 114:
                return EXP_BOOKSTORE2;
            case 115:
                return EXP_MINE;
            case 116:
                return EXP_COMMON;
            case 117:
                return EXP_BOOKSHELFCARD;
            case 118:
                return EXP_BOOKSTORE;
            case 119:
                return EXP_GROUP;
            case 120:
                return EXP_CONFIG;
            case 121:
                return EXP_SEARCH;
            case 123:
                return EXP_PDF_NEW;
            case 124:
                return EXP_BOOKDETAIL;
            default:
                return null;
        }
    }
}
