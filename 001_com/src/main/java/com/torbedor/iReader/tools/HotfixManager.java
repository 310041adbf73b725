/*
 * Checks an update package (an APK or jar file) against the running app, installs it into
 * app-private storage, and wipes installed updates when the app restarts too quickly.
 * tryInstallHotfix reads manifest metadata from the package and from the installed app, and
 * requires a matching HOTFIX_VERSION, a versionCode no lower than the installed one and an equal
 * first signature. It then copies the file into a new folder under files/hotfix/ named by the
 * current time, extracts native libraries, writes installed.meta, makes the jar read-only, builds
 * a DexClassLoader over it and finally records the folder name in files/hotfix/pathinfo.
 * checkCrashLoop keeps a start timestamp in external cache and only acts when the running code
 * path lies under the hotfix root. All path helpers share one layout: root/versionName/ holds
 * hotfix.jar, installed.meta and the extracted libraries.
 */
package com.torbedor.iReader.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class HotfixManager {
    /**
     * 文件路径配置
     */
    private static final String HOTFIX_FILE_NAME = "hotfix.jar";
    /**
     * Lives directly in the hotfix root rather than in a version folder, and holds the name of the
     * most recently installed version folder.
     */
    private static final String PATH_INFO_FILE_NAME = "pathinfo";

    /**
     * Manifest meta-data key read as an int; a package must carry a value of at least 1 that
     * equals the installed app's value.
     */
    private static final String HOTFIX_VERSION_KEY = "HOTFIX_VERSION";

    /**
     * Read with a fixed fallback when absent; it is stored in installed.meta but never compared
     * during installation.
     */
    private static final String APP_CHANNEL_KEY = "APP_CHANNEL";

    /**
     * Holds the millisecond time of the last checked start as decimal text, kept in external cache
     * so it survives deletion of the private hotfix folder.
     */
    private static final String CRASH_TIME_FILE_NAME = "hotfix_crash_time1";

    /**
     * 热修复版本目录下的 installed.meta 文件路径
     */
    private static String getMetaFilePath(Context context, String versionName) {
        // For versionName "123" this gives <filesDir>/hotfix/123/installed.meta, next to
        // hotfix.jar in the same folder.
        return getHotfixVersionDir(context, versionName) + "installed.meta";
    }


    /**
     * 解压so文件到 FILES_DIR/hotfix/versionName/ 目录下
     */
    private static boolean installHotfixLib(Context context, String versionName, int arch) {
        // Same folder as getHotfixVersionDir, so the libraries sit beside the jar they were
        // extracted from.
        String soPath = getHotfixRootDir(context) + versionName + File.separator;
        FILE.createDir(soPath);
        String soZipFile = PluginUtil.getLibFile(arch);
        // The jar must already have been copied into the version folder, because extraction reads
        // it from getHotfixJarPath; a false result makes the caller delete the whole folder.
        return ApkUtil.extractSoLibs(getHotfixJarPath(context, versionName), soPath, soZipFile, versionName);
    }


    /**
     * Uses the public archive parser first; only when it yields no signatures does it call the
     * hidden PackageParser through reflection, and exceptions from that path reach the caller,
     * which treats them as a failed check.
     */
    private static Signature[] getApkSignatures(String apkFilePath, Context context) throws Exception {
        Signature[] sigs = null;
        PackageManager pm = context.getPackageManager();
        // 老方式获取
        Integer GET_SIGNATURES = PackageManager.GET_SIGNATURES;
        PackageInfo tmp = pm.getPackageArchiveInfo(apkFilePath, GET_SIGNATURES);
        if (tmp != null && tmp.signatures != null) {
            sigs = tmp.signatures;
        } else {
            // 通过反射 PackageParser 获取签名
            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            Method parsePackageMethod = null;
            Object packagePerser = null;
            Object pkg = null;
            try {
                // Tries the four-argument parsePackage with the String constructor first; any
                // Throwable, including a missing method or constructor, switches to the
                // two-argument form below.
                parsePackageMethod = packageParserClass.getMethod("parsePackage", File.class,
                        String.class, DisplayMetrics.class, int.class);
                packagePerser = packageParserClass.getConstructor(String.class).newInstance("");
                File sourceFile = new File(apkFilePath);
                final DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();
                pkg = parsePackageMethod.invoke(packagePerser, sourceFile, null, metrics, GET_SIGNATURES);
            } catch (Throwable ignore) {
                // Unlike the first attempt, failures in this form are not caught here.
                parsePackageMethod = packageParserClass.getMethod("parsePackage", File.class, int.class);
                packagePerser = packageParserClass.newInstance();
                pkg = parsePackageMethod.invoke(packagePerser, new File(apkFilePath), GET_SIGNATURES);
            }

            Class<?> packageClass = Class.forName("android.content.pm.PackageParser$Package");
            // collectCertificates must run on the parsed package before mSignatures is read, since
            // parsing alone is not relied on to fill it.
            Method mCollectCertificatesMethod = packageParserClass.getMethod(
                    "collectCertificates", packageClass, int.class);
            mCollectCertificatesMethod.invoke(packagePerser, pkg, GET_SIGNATURES);
            sigs = (Signature[]) pkg.getClass().getField("mSignatures").get(pkg);
        }

        return sigs;
    }

    @SuppressLint("SdCardPath")
    private static String getCrashTimeFilePath(Context context) {
        // getExternalCacheDir can return null, and the resulting exception is swallowed so the
        // fixed path built from the package name is used instead.
        try {
            return context.getExternalCacheDir().getAbsolutePath() + File.separator + CRASH_TIME_FILE_NAME;
        } catch (Throwable ignore) {
        }
        return "/sdcard/Android/data/" + context.getPackageName() + "/cache/" + CRASH_TIME_FILE_NAME;

    }

    /**
     * 获取已安装的app的热修复信息
     */
    private static HotfixInfo getInstalledHotfixInfo(Context context) {
        // Returns null when the package is not found or the manifest has no meta-data; a missing
        // HOTFIX_VERSION becomes 0, which no accepted package can match because packages need at
        // least 1.
        HotfixInfo hotfixInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.metaData != null) {
                hotfixInfo = new HotfixInfo();

                // hotfix版本号
                hotfixInfo.setAppVersion(packageInfo.applicationInfo.metaData.getInt(HOTFIX_VERSION_KEY, 0));

                hotfixInfo.setAppChannel(packageInfo.applicationInfo.metaData.getInt(APP_CHANNEL_KEY, 108044));

                // app的正式发布的版本号
                hotfixInfo.setVersionCode(packageInfo.versionCode);

                // app的正式发布的版本名称
                hotfixInfo.setVersionName(packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return hotfixInfo;
    }

    /**
     * 从外部的apk文件中，读取热修复信息
     */
    private static HotfixInfo getArchiveHotfixInfo(Context context, String apkFilePath) {
        // Returns null only for a missing file; an unparsable file yields an all-zero info that
        // the caller rejects because its appVersion is below 1.
        if (!FILE.isExist(apkFilePath)) {
            return null;
        }
        HotfixInfo hotfixInfo = new HotfixInfo();
        PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(apkFilePath, PackageManager.GET_META_DATA);
        if (packageArchiveInfo != null) {
            hotfixInfo.setVersionCode(packageArchiveInfo.versionCode);
            hotfixInfo.setVersionName(packageArchiveInfo.versionName);
            if (packageArchiveInfo.applicationInfo != null && packageArchiveInfo.applicationInfo.metaData != null) {
                hotfixInfo.setAppVersion(packageArchiveInfo.applicationInfo.metaData.getInt(HOTFIX_VERSION_KEY, 0));
                hotfixInfo.setAppChannel(packageArchiveInfo.applicationInfo.metaData.getInt(APP_CHANNEL_KEY, 108044));

            } else {
                try {
                    Object pkg = null;
                    // Fallback when the archive parse gives no meta-data; here the two-argument
                    // parsePackage is tried first, the reverse of getApkSignatures, and the
                    // channel stays 0.
                    Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
                    try {
                        Method parsePackageMethod = packageParserClass.getMethod("parsePackage", File.class, int.class);
                        Object packagePerser = packageParserClass.newInstance();
                        pkg = parsePackageMethod.invoke(packagePerser, new File(apkFilePath), PackageManager.GET_META_DATA);
                    } catch (Throwable ignore) {
                        // 老方式获取
                        Method parsePackageMethod = packageParserClass.getMethod("parsePackage", File.class,
                                String.class, DisplayMetrics.class, int.class);
                        Object packagePerser = packageParserClass.getConstructor(String.class).newInstance("");
                        final DisplayMetrics metrics = new DisplayMetrics();
                        metrics.setToDefaults();
                        pkg = parsePackageMethod.invoke(packagePerser, new File(apkFilePath), null, metrics, PackageManager.GET_META_DATA);
                    }
                    if (pkg != null) {
                        // Reads the hidden mAppMetaData field through Util.getField; any failure
                        // in this block leaves appVersion at 0, so the package is rejected.
                        android.os.Bundle bundle = (android.os.Bundle) Util.getField(pkg, "mAppMetaData");
                        if (bundle != null) {
                            int hotfixVersion = bundle.getInt(HOTFIX_VERSION_KEY, 0);
                            hotfixInfo.setAppVersion(hotfixVersion);
                        }
                    }
                } catch (Throwable ignore) {
                }
            }
        }

        return hotfixInfo;
    }

    /**
     * 获取热修复文件路径: in the app's private hotfix version folder, where no other app can replace it
     * between the signature check and its loading.
     */
    private static String getHotfixJarPath(Context context, String versionName) {
        return getHotfixVersionDir(context, versionName) + HOTFIX_FILE_NAME;
    }

    /**
     * 获取热修复so库的根目录
     */
    private static String getHotfixRootDir(Context context) {
        // Deleting this folder removes every installed version together with pathinfo, and
        // checkCrashLoop compares the running code path against this prefix.
        return context.getFilesDir() + "/hotfix/";
    }

    /**
     * 获取热修复so库的版本目录
     */
    private static String getHotfixVersionDir(Context context, String versionName) {
        return getHotfixRootDir(context) + versionName + File.separator;
    }

    private static Signature[] getInstalledSignatures(String packageName, Context context) throws Exception {
        PackageManager pm = context.getPackageManager();
        Signature[] sigs = null;
        PackageInfo tmp = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        if (tmp != null && tmp.signatures != null) {
            sigs = tmp.signatures;
        } else {
            // When the installed package reports no signatures, the app's own code file is parsed
            // the same way as an external package.
            sigs = getApkSignatures(context.getPackageCodePath(), context);
        }

        return sigs;
    }

    /**
     * 获取外部缓存中热修复的根目录
     */
    @SuppressLint("SdCardPath")
    private static String getExternalHotfixDir(Context context) {
        // Same null fallback as getCrashTimeFilePath; this folder is only ever deleted, by
        // checkCrashLoop.
        try {
            return context.getExternalCacheDir().getAbsolutePath() + File.separator + "hotfix/";
        } catch (Throwable ignore) {
        }
        return "/sdcard/Android/data/" + context.getPackageName() + "/cache/hotfix/";
    }

    /**
     * 如果启动两次之间的时间小于120秒，则清理热修复包文件
     */
    public static void checkCrashLoop(Context pContext) {
        // A hotfix runs from its jar in the private hotfix folder.
        if (pContext.getPackageCodePath().startsWith(getHotfixRootDir(pContext))) {
            // Example: a start recorded at T followed by one at T+30000 gives interval 30000 <
            // 120000, so both hotfix folders are deleted and the timestamp is left as T; a start
            // at T+200000 just records the new time.
            String crashTimeFile = getCrashTimeFilePath(pContext);
            long now = System.currentTimeMillis();
            String lastCrashTime = Util.readString(crashTimeFile);
            if (!TextUtils.isEmpty(lastCrashTime)) {
                long interval = now - Long.valueOf(lastCrashTime);
                // A zero or negative interval, as after the clock moves back, is treated like a
                // slow restart and overwrites the stored time.
                if (interval > 0 && interval < 120 * 1000) {
                    FILE.deleteDirectory(new File(getHotfixRootDir(pContext)));
                    FILE.deleteDirectory(new File(getExternalHotfixDir(pContext)));
                } else {
                    Util.writeString(crashTimeFile, String.valueOf(now));
                }
            } else {
                Util.writeString(crashTimeFile, String.valueOf(now));
            }
        }
    }

    /**
     * Synchronized on the class so two installs cannot interleave their folder and pathinfo
     * writes; every rejection returns false and leaves the source file in place.
     */
    public synchronized static boolean tryInstallHotfix(Context context, String hotfixFilePath) {
        if (!FILE.isExist(hotfixFilePath)) {
            return false;
        }
        HotfixInfo hotfixInfo = getArchiveHotfixInfo(context, hotfixFilePath);
        HotfixInfo installed = getInstalledHotfixInfo(context);

        // Rejects a package without HOTFIX_VERSION or versionCode of at least 1, and any case
        // where either info could not be built.
        if (hotfixInfo == null || installed == null || hotfixInfo.getAppVersion() < 1 || hotfixInfo.getVersionCode() < 1) {
            return false;
        }

        if (hotfixInfo.getAppVersion() != installed.getAppVersion()) {
            //hotfix版本不一致
            return false;
        }

        // Equal versionCodes pass: installed 50 with package 50 continues, while package 49 is
        // refused.
        if (installed.getVersionCode() > hotfixInfo.getVersionCode()) {
            // 已经安装的apk版本比热修复包的apk版本高
            return false;
        }

        try {
            Signature[] apkSigns = getApkSignatures(hotfixFilePath, context);
            Signature[] installedSigns = getInstalledSignatures(context.getPackageName(), context);
            // Only the first signature of each array is compared.
            if (!apkSigns[0].equals(installedSigns[0])) {
                //apk签名不一致
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            //apk签名验证失败，不安装
            return false;
        }

        // The current time in milliseconds names a fresh folder for each install; older version
        // folders are not removed here.
        String versionName = String.valueOf(System.currentTimeMillis());
        // A copy result of -1 is the only value treated as a failed copy.
        if (FILE.copy(hotfixFilePath, getHotfixJarPath(context, versionName)) != -1) {
            if (installHotfixLib(context, versionName, PluginUtil.getCpuArchitecture())) {
                if (!writeMetaFile(context, versionName, hotfixInfo)) {
                    FILE.deleteDirectory(new File(getHotfixRootDir(context) + versionName + File.separator));
                    return false;
                } else {
                    // From API 34 on, a dex file that can still be written is refused with a SecurityException.
                    new File(getHotfixJarPath(context, versionName)).setReadOnly();
                    // The loader uses the version folder as its optimized-output directory and the
                    // parent of the application's class loader as its parent, and the object is
                    // not kept.
                    new DexClassLoader(getHotfixJarPath(context, versionName), getHotfixVersionDir(context, versionName), "", IreaderApplication.getInstance().getClassLoader().getParent());
                    // pathinfo is written last, so it only ever names a folder that already holds
                    // the jar, libraries and meta file; if writing fails, the new folder is
                    // removed.
                    if (!writePathInfo(context, versionName)) {
                        FILE.deleteDirectory(new File(getHotfixRootDir(context) + versionName + File.separator));
                        return false;
                    }
                    // The source package is deleted only after a fully successful install.
                    FILE.delete(hotfixFilePath);
                    return true;
                }
            } else {

                // 解压缩so文件失败，删除热修复目录
                FILE.deleteDirectory(new File(getHotfixRootDir(context) + versionName + File.separator));
                return false;
            }

        } else {
            // 复制热修复包失败
            FILE.deleteDirectory(new File(getHotfixRootDir(context) + versionName + File.separator));
            return false;
        }
    }

    /**
     * 写入hotfix的MetaInfo文件
     */
    private static boolean writeMetaFile(Context context, String versionName, HotfixInfo metaInfo) {
        // Overwrites any existing file with the JSON of metaInfo; an exception while creating or
        // writing, including the one a null toJson result causes, yields false, while a failed
        // close is only logged.
        boolean result = true;

        String metaFilePath = getMetaFilePath(context, versionName);
        File metaFile = new File(metaFilePath);

        FileOutputStream fos = null;
        try {
            if (!metaFile.exists()) {
                metaFile.createNewFile();
            }
            fos = new FileOutputStream(metaFile);
            fos.write(metaInfo.toJson().getBytes());

        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Overwrites pathinfo with the folder name as bytes in the platform default charset; here,
     * unlike writeMetaFile, a failed close also yields false.
     */
    private static boolean writePathInfo(Context context, String versionName) {
        boolean result = true;
        String metaFilePath = getHotfixRootDir(context) + PATH_INFO_FILE_NAME;
        File metaFile = new File(metaFilePath);
        FileOutputStream fos = null;
        try {
            if (!metaFile.exists()) {
                metaFile.createNewFile();
            }
            fos = new FileOutputStream(metaFile);
            fos.write(versionName.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 热修复包的版本信息，均来自于 apk的 AndroidManifest.xml文件
     */
    static class HotfixInfo {
        /**
         * 热修复的版本
         */
        private int appVersion;
        /**
         * 发版时的versionCode
         */
        private int versionCode;
        /**
         * 发版时的versionName
         */
        private String versionName;

        /**
         * 发版时的appChannel
         */
        private int appChannel;

        public int getAppChannel() {
            return appChannel;
        }

        public void setAppChannel(int appChannel) {
            this.appChannel = appChannel;
        }

        public int getAppVersion() {
            return appVersion;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setAppVersion(int appVersion) {
            this.appVersion = appVersion;
        }

        public void setVersionCode(int pVersionCode) {
            versionCode = pVersionCode;
        }

        public void setVersionName(String pVersionName) {
            versionName = pVersionName;
        }

        public String toJson() {
            // appVersion is stored under the key "version", giving for example
            // {"version":3,"versionCode":50,"versionName":"5.0","appChannel":7}; a null
            // versionName leaves that key out, and a JSONException makes the method return null.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("version", appVersion);
                jsonObject.put("versionCode", versionCode);
                jsonObject.put("versionName", versionName);
                jsonObject.put("appChannel", appChannel);
                return jsonObject.toString();
            } catch (JSONException e) {
                LOG.e(e);
            }
            return null;
        }
    }

}
