/*
 * Saves crash stack traces as files in a crash folder under the SDK root directory and hands them
 * to CrashUploader as zip archives. handleCrash filters the throwable, records it with
 * CrashPolicy, writes a file named by the hash of its trace and starts an upload. listCrashFiles
 * and listZipFiles let CrashMonitor's scheduled run find what is left. Zip copies live in
 * crash/crash_zip.
 */
package com.galtedor.adsdk.crash;

import android.content.Context;
import android.text.TextUtils;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.AdDialogPolicy;
import com.galtedor.adsdk.comm.ApkInstaller;
import com.galtedor.adsdk.comm.LogUtil;
import com.galtedor.adsdk.comm.CrashPolicy;
import com.galtedor.adsdk.comm.IntentUtils;
import com.galtedor.adsdk.comm.IoUtils;
import com.galtedor.adsdk.comm.executor.ExecutorHub;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class CrashFileManager {
    private static final String TAG = GaltedorSDK.TAG + "MhCrash";

    /**
     * Hashing the whole trace gives the same name to the same stack trace, so a repeated crash
     * maps to one file. Empty input or a hashing failure yields "".
     */
    public static String processCrashText(String text) {

        if (!TextUtils.isEmpty(text)) {
            try {
                return IntentUtils.hashKey(text);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Prints the given throwable, then each of its causes in turn, into one string. The do-while
     * dereferences the argument before any check, so it must not be null.
     */
    public static String stackTraceToString(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        Throwable currentThrowable = throwable;
        do {

            currentThrowable.printStackTrace(printWriter);
            currentThrowable = currentThrowable.getCause();
        }
        while (currentThrowable != null);

        String result = writer.toString();

        try {
            printWriter.close();
            writer.close();
        } catch (Throwable t) {
            // IGNORE
        }

        return result;
    }

    /**
     * Returns null when the folder is missing, empty or unreadable, or on any exception. It can
     * also return an empty list when only .temp files or folders are present, since isFile
     * excludes folders such as crash_zip.
     */
    static List<File> listCrashFiles(Context context) {
        try {
            File receiver_dir = new File(ApkInstaller.getRootDir(context), "crash");
            if (receiver_dir.exists()) {
                File[] files = receiver_dir.listFiles();
                if (files != null && files.length > 0) {
                    List<File> file_list = new ArrayList<>();
                    for (File file : files) {
                        String name = file.getName();
                        LogUtil.info(TAG, "his name=" + name);
                        if (file.isFile() && !TextUtils.isEmpty(name)) {
                            if (!name.endsWith(".temp")) {
                                LogUtil.info(TAG, "add name=" + name + "  length=" + file.length());
                                file_list.add(file);
                            }
                        }
                    }
                    return file_list;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Runs on the work executor, off the caller's thread. i_ty is sent as the immediate field: 1
     * from handleCrash and 0 from CrashMonitor's scheduled run. With no network nothing happens,
     * and the crash file stays for a later run.
     */
    public static void uploadFile(final Context context, final File crashFile, final int i_ty) {

        try {
            ExecutorHub.getWorkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (AdDialogPolicy.isNetworkAvailable(context)) {
                            LogUtil.info(TAG, "network ok");
                            // The zip takes the crash file's name plus .zip; for example,
                            // crash/abc becomes crash/crash_zip/abc.zip.
                            File ziPPath = new File(crashFile.getParentFile(), "crash_zip");
                            File zipFile = new File(ziPPath, crashFile.getName() + ".zip");
                            try {
                                if (!ziPPath.exists()) {
                                    boolean success = ziPPath.mkdirs();
                                    LogUtil.info(TAG, "zipFileDir result =" + success);
                                }
                                boolean isSuccess = IoUtils.zip(crashFile.getAbsolutePath(), zipFile.getAbsolutePath());
                                LogUtil.info(TAG, "Zip file=" + isSuccess);
                                // If zipping fails, nothing is uploaded and the crash file stays
                                // in place.
                                if (isSuccess) {
                                    CrashUploader.upload(context, zipFile, crashFile, i_ty);
                                } else {
                                    LogUtil.warn(TAG, "Zip file= " + zipFile.getName() + "  not zip upload fail");
                                }
                            } catch (Exception e) {
                                LogUtil.error(TAG, "upload File error", e);
                            }
                        } else {
                            LogUtil.info(TAG, "network is error");
                        }
                    } catch (Throwable t) {
                        // ignore
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 崩溃处理。
     */
    public static void handleCrash(Context context, Throwable throwable) {
        try {
            // A null throwable, or one with no localized message, is dropped here without being
            // recorded.
            if (!hasMessage(throwable)) {
                LogUtil.warn(TAG, "mh no need handle");
                return;
            }
            String crash_text = CrashFileManager.stackTraceToString(throwable);
            if (!TextUtils.isEmpty(crash_text)) {
                boolean has_galteDor = crash_text.contains("com.galtedor");
                // The crash is handled only if the trace mentions com.galtedor or SDK init has
                // finished; if neither holds, nothing is recorded.
                if (has_galteDor || GaltedorSDK.getInstance().isInitFinish()) {
                    LogUtil.warn(TAG, "has mh info =" + has_galteDor);
                    LogUtil.warn(TAG, "is mh init finish =" + GaltedorSDK.getInstance().isInitFinish());

                    // The crash is recorded even when shouldUpload then returns false and no file
                    // is written.
                    CrashPolicy.recordCrash(context);
                    boolean isUpload = CrashPolicy.shouldUpload(context);
                    if (isUpload) {
                        LogUtil.info(TAG, "----save--file upload--");
                        String time_name = CrashFileManager.processCrashText(crash_text);
                        boolean is_save = CrashFileManager.saveCrashFile(context, crash_text, time_name);
                        LogUtil.info(TAG, "----saveResult--" + time_name + "=" + is_save);
                        // saveCrashFile also returns true when a file of this name already exists,
                        // so a repeated crash uploads the existing file again.
                        if (is_save) {
                            File receiver_dir = new File(ApkInstaller.getRootDir(context), "crash");
                            File crashFile = new File(receiver_dir, time_name);
                            CrashFileManager.uploadFile(context, crashFile, 1);

                        }
                    } else {
                        LogUtil.info(TAG, "----no need upload file--");
                    }
                }
            } else {
                LogUtil.info(TAG, "no crash content");
            }

        } catch (Throwable t) {
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception exp) {
                // ignore
            }
        }
    }

    /**
     * Returns true when the file was written and renamed, or when a file of this name already
     * exists. Returns false on empty content, on a failed temp-file create, when a temp file of
     * this name already exists, or on any exception.
     */
    static boolean saveCrashFile(Context context, String crash_content, String crash_file_name) {
        PrintWriter pw = null;
        if (!TextUtils.isEmpty(crash_content)) {

            try {
                File receiver_dir = new File(ApkInstaller.getRootDir(context), "crash");
                if (!receiver_dir.exists()) {
                    boolean success = receiver_dir.mkdirs();
                    LogUtil.info(TAG, "dir exist result =" + success);
                } else {
                    LogUtil.info(TAG, "dir exist");
                }
                // Writing to the .temp name and renaming only at the end keeps listCrashFiles,
                // which skips .temp names, from picking up a partial file.
                File tempFile = new File(receiver_dir, crash_file_name + ".temp");
                File crashFile = new File(receiver_dir, crash_file_name);
                if (!crashFile.exists()) {
                    if (!tempFile.exists()) {
                        boolean result = tempFile.createNewFile();
                        if (!result) {
                            LogUtil.warn(TAG, "create file fail");
                            return false;
                        }
                        // File layout: device info, memory info and app info, then the trace
                        // between the ===begin=== and ===end=== markers.
                        pw = new PrintWriter(new BufferedWriter(new FileWriter(tempFile)));
                        pw.println(CrashInfoCollector.buildDeviceInfo(context));
                        pw.println(CrashInfoCollector.buildMemoryInfo(context));
                        pw.println(CrashInfoCollector.buildAppInfo(context));
                        pw.println("===begin===");
                        pw.println(crash_content);
                        pw.print("===end===");
                        result = tempFile.renameTo(crashFile);
                        LogUtil.info(TAG, "rename success=" + result);
                        return result;
                    } else {
                        LogUtil.info(TAG, "file exist=" + crash_file_name);
                    }
                } else {
                    LogUtil.warn(TAG, "exist old file =" + crashFile.getName());
                    return true;
                }
            } catch (Exception exp) {
                // ignore
            } finally {
                // Runs on every path, including the early returns, so the writer is always closed.
                closeQuietly(pw);
            }
        }
        return false;
    }


    /**
     * Same contract as listCrashFiles, but for crash/crash_zip, keeping only names that end in
     * .zip.
     */
    static List<File> listZipFiles(Context context) {
        try {
            File receiver_dir = new File(ApkInstaller.getRootDir(context), "crash");
            File ziPPath = new File(receiver_dir, "crash_zip");
            if (ziPPath.exists()) {
                File[] files = ziPPath.listFiles();
                if (files != null && files.length > 0) {
                    List<File> file_list = new ArrayList<>();
                    for (File file : files) {
                        String name = file.getName();
                        LogUtil.info(TAG, "zip name=" + name);
                        if (file.isFile() && !TextUtils.isEmpty(name)) {
                            if (name.endsWith(".zip")) {
                                LogUtil.info(TAG, "zip add name=" + name);
                                file_list.add(file);
                            }
                        }
                    }
                    return file_list;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns true only for a non-null throwable with a non-empty getLocalizedMessage; for
     * example, new RuntimeException() with no message returns false.
     */
    private static boolean hasMessage(Throwable e) {

        String message = "";

        if (e == null) {
            return false;
        }

        String subString = e.getLocalizedMessage();

        if (!TextUtils.isEmpty(subString))
            message = subString;

        if (TextUtils.isEmpty(message)) {
            return false;
        } else {
            return true;
        }

    }
}
