/*
 * Builds a log report for upload. A subclass supplies its severity and extra data, and prepare
 * runs the steps in a fixed order: it fills the common fields into the extras map, lets the
 * subclass collect more fields and files, writes all fields to info.json in the report directory,
 * and zips every queued file into one archive named after the user and device id. Files are queued
 * through addFile or addFileFlagged, which cap their summed size at 4 MiB and record whether each
 * file is deleted after a successful zip. The queue, running size and zip path are per-instance
 * state shared by these steps.
 */
package report;

import android.os.Build;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.repair.ClientInfo;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上报的基类
 * 用来辅助构造日志信息，添加日志文件
 */
public abstract class BaseReport {
    private String  tag;
    /**  上报参数的字段名 */
    public static final String   userId = "user_id";//用户id
    public static final String deviceId = "device_id";//用户设备id
    public static final String appVersion = "app_version";//应用版本号
    public static final String network = "network";//网络类型
    public static final String channelId= "channel_id";//渠道号
    public static final String scene = "scene";//日志类型
    public static final String sceneReason = "scene_reason";//错误描述
    public static final String sceneReasonCode = "scene_reason_code";//错误码
    public static final String errorMsg = "error_msg";//异常堆栈信息
    public static final String bookId = "book_id";//书籍id
    public static final String appPlatform = "app_platform";//日志平台编号
    public static final String modelNumber = "model_number";//用户设备的型号
    public static final String androidRelease = "android_release";//设备操作系统的版本号
    public static final String timestamp = "ts";  //日志时间戳

    /**  待压缩文件，值表示压缩后是否删除 */
    private ArrayMap<File, Boolean> pendingFiles;
    /**  压缩文件名 */
    private String zipPath;
    /**  压缩文件目录 */
    protected String reportDir;
    /**  压缩文件后缀 */
    private static final String fileSuffix = ".iz";
    /**  压缩包最大大小 */
    private static final long maxTotalSize = 4 * 1024 * 1024;
    /**
     * Running sum of the sizes of queued files, checked against maxTotalSize; a rejected file's
     * size is taken back out of it.
     */
    private long totalSize;
    /**  需要上报的基本信息 */
    protected Map<String, String> extras;
    /**  日志类型 */
    private ReportField reportField;

    /**
     * When either argument is null the constructor returns early, leaving extras and reportField
     * null; prepare then skips the common fields and info.json, since both helpers return on a
     * null map.
     */
    public BaseReport(ReportField reportField, Map<String, String> extras){
        if (extras == null || reportField == null) {
            return;
        }

        this.extras = extras;
        this.reportField = reportField;
    }

    /**
     * 填入公共参数
     */
    private void putCommonParams(Map<String, String> params) {
        if (params == null) {
            return;
        }

        // These puts overwrite caller values under the same keys; a subclass can still change them
        // in collectData, which runs afterwards.
        params.put(BaseReport.userId, Account.getInstance().getUserName());
        params.put(BaseReport.deviceId, ClientInfo.getDeviceId(APP.getAppContext()));
        params.put(BaseReport.appVersion, Device.APP_UPDATE_VERSION);
        params.put(BaseReport.network, DeviceInfor.getNetAndApnType(APP.getAppContext())+"");
        params.put(BaseReport.channelId, Device.CHANNEL_ID);
        params.put(BaseReport.appPlatform, "501656");//日志平台编号
        // reportField is non-null here, because extras is only set when the constructor also set
        // reportField.
        params.put(BaseReport.scene, reportField.getCode()+"");
        params.put(BaseReport.modelNumber, DeviceInfor.mModelNumber+"");
        params.put(BaseReport.androidRelease, Build.VERSION.RELEASE +"");
        params.put(BaseReport.bookId, "");
        params.put(BaseReport.timestamp, System.currentTimeMillis() + "");
    }

    /**
     * 删除临时文件
     */
    private void deleteTempFiles() {
        if (pendingFiles == null || pendingFiles.isEmpty()) {
            return;
        }

        // Only files queued with a true flag, such as info.json, are removed; files added through
        // addFile stay on disk, and the entries stay in pendingFiles.
        for (Map.Entry<File, Boolean> entry : pendingFiles.entrySet()) {
            if (entry.getValue()) {
                entry.getKey().delete();
            }
        }
    }

    /**
     * 把提供的参数map，写到json文件中，然后把文件添加到pendingFiles中
     */
    private void writeInfoFile(Map<String, String> params) {
        if (params == null) {
            return;
        }

        try {
            // params is the extras map, so scene_message also ends up in the map that prepare
            // returns.
            params.put("scene_message", reportField.getValue());
            // 写入reportDir下info.json
            File infoFile = new File(reportDir + File.separator + "info.json");
            if(!infoFile.exists()){
                infoFile.createNewFile();
            }
            JSONObject jsonObject = new JSONObject();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                String value = params.get(key);
                jsonObject.put(key, value);
            }
            byte[] outbuf = jsonObject.toString().getBytes();
            FILE.writeFile(outbuf, infoFile.getAbsolutePath());
            // Queued with the delete flag so it is removed after a successful zip; like any file
            // it counts toward the 4 MiB cap and is dropped if no room remains.
            addFileFlagged(infoFile, true);//收集info.json文件
        } catch (JSONException e) {
            LOG.e("JSONException", e);
        } catch (IOException e) {
            LOG.e("IOException", e);
        }
    }

    /**
     * 将参数的文件或文件夹添加到输出流中
     * path是每层目录的前缀
     */
    private static void addEntry(ZipOutputStream outputStream, File file, String path) throws Exception{
        // Entry names join the prefix and the file name, so prefix logs/ and file a.txt give
        // logs/a.txt; a directory adds its own name and a separator to the prefix for its
        // children.
        if (!file.isDirectory())  // 不含目录
        {
            byte[] buffer = new byte[1024];
            // 输入流的作用是将文件读入进来
            InputStream inputStream = new FileInputStream(file);
            // 将 zipentry 写入到输出流中
            outputStream.putNextEntry(new ZipEntry( path + file.getName()));
            // 将输入流写入到输出流中
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.closeEntry();
            inputStream.close();
        } else {  // 含目录
            File[] files = file.listFiles();
            for (File subFile : files) {
                // 递归
                addEntry(outputStream, subFile, path + file.getName() + File.separator);
            }
        }
    }

    /**
     * 收集文件添加到未处理文件中
     */
    public void addFile(File file) {
        addFileFlagged(file, false);
    }

    /**
     * 收集文件
     */
    public void addFileFlagged(File file, boolean delByDefault) {
        // Missing files are ignored without changing totalSize.
        if (file == null || !file.exists()) {
            return;
        }

        if (pendingFiles == null)
            pendingFiles = new ArrayMap<>();
        // Example: with 3 MiB queued, a 2 MiB file makes total 5 MiB, above the 4 MiB cap, so it
        // is not queued and totalSize is brought back to 3 MiB by subtracting the file's length.
        long total = totalSize + FILE.getFileSize(file);
        totalSize = total;
        // 能容纳则添加到暂存map
        if (total <= maxTotalSize) {
            // Queuing a file that is already queued replaces its flag, and its size is counted
            // again.
            pendingFiles.put(file, delByDefault);
        } else {
            // 因为以上改变了大小，所以需要减去，保证总大小不被修改
            totalSize = total - file.length();
            LOG.d("文件过大...");
        }

    }

    /**
     * 添加参数
     */
    public void putParam(String key, String value) {
        // Does nothing when the constructor left extras null.
        if (extras != null) {
            extras.put(key, value);
        }
    }

    /**
     * 收集并整理上报数据
     */
    public final Map<String, String> prepare() {
        // Order matters: the common fields go in first so collectData can read or override them,
        // info.json is written after collectData so it holds every field, and compressing runs
        // last so info.json is in the archive.
        reportDir = PATH.getWorkDir() + "report";
        FILE.createDir(reportDir);
        // For user name u and device id d the archive is u_d.iz in the report directory, so every
        // prepare for the same user and device uses one path.
        zipPath = reportDir + File.separator + Account.getInstance().getUserName() + "_" + ClientInfo.getDeviceId(APP.getAppContext()) + fileSuffix;
        putCommonParams(extras);
        collectData();
        writeInfoFile(extras);
        compressFiles();
        // Returns the same extras instance passed to the constructor, now holding the common
        // fields, scene_message and subclass fields; the archive path is read through getZipPath.
        return extras;
    }

    /**
     * 日志等级
     */
    public abstract Severity getSeverity();

    /**
     * 收集数据
     */
    public abstract void collectData();

    /**
     * 把收集的文件压缩到zip文件中，失败时删除zip并返回null
     */
    protected File compressFiles() {
        File zip = null;
        // Returns null when prepare has not set zipPath or nothing is queued.
        if (zipPath == null || pendingFiles == null || pendingFiles.isEmpty()) {

            return null;
        }
        ZipOutputStream outputStream = null;
        try {
            zip = new File(zipPath);
            if (!zip.exists()) {
                zip.createNewFile();
            }

            outputStream = new ZipOutputStream(new FileOutputStream(zip));

            for (Map.Entry<File, Boolean> entry : pendingFiles.entrySet()) {

            }

            Set<File> keys = pendingFiles.keySet();
            for (File key : keys) {
                // Files deleted since they were queued are skipped.
                if (!key.exists()) {
                    continue;
                }
                // A queued directory adds its children under its own name, so directory logs with
                // a.txt gives logs/a.txt; the directory itself gets no entry.
                if (key.isDirectory()) {
                    File[] files = key.listFiles();
                    // 别忘了加上最里层的目录
                    for (File file : files) {
                        addEntry(outputStream, file, key.getName() + File.separator);
                    }
                } else {
                    addEntry(outputStream, key, "");
                }
            }
            // 结束压缩写入
            outputStream.finish();
            // Temp files are deleted only after finish succeeds; on failure they stay on disk.
            deleteTempFiles();
        } catch (Exception e) {
            // 压缩失败时删除不完整的压缩包
            if (zip != null) {
                // Any exception, even from a single unreadable file, deletes the whole archive and
                // makes the method return null.
                zip.delete();
                zip = null;
            }
            LOG.e("compressFile::" + e);
        } finally {
            // Runs on both success and failure, so the stream is always closed.
            Util.close(outputStream);
        }
        return zip;
    }

    public String getTag() {
        return tag;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
