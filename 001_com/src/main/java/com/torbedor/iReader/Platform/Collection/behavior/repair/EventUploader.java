/*
 * Collects behavior log files from a directory, zips a size-limited batch of them and posts the
 * archive to the behavior upload endpoint. run() loads the names of files whose deletion failed
 * from SPHelperTemp, then scans the directory (the configured log path or BEvent.sLogPath). The
 * scan sorts files into ".sjbd" logs and ".iz" archives already on disk. When such archives exist,
 * only they are sent this run. Otherwise prepareUploadFile batches logs, createZipFile packs and
 * deletes them, and uploadZipFile sends the new archive. Upload results go to the config's
 * listener or re-arm BEvent's upload timer.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;

import app.event.EventNames;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传类
 *
 */

public class EventUploader implements Runnable {


    //日志input
    private List<File> uploadFiles;

    //待上传列表
    private List<File> tempFiles;

    //存储删除失败文件名的key
    private String failedFilesKey = "deleteFailfiles";

    //待删除失败的文件名
    private String savedFailedFileNames;

    //待删除失败的文件名
    private List<String> failedFileNames;

    /**
     * ".iz" archives found by the scan that are not in the failed-delete list; they are uploaded
     * as-is, without re-zipping.
     */
    private List<File> leaveFiles;

    /**
     * May be null (no-arg constructor); readers here check it and fall back to BEvent.sLogPath,
     * EventNames.userBehaviorV2 and the base key.
     */
    private EventConfig mConfig;
    /**
     * Default of 512 bytes, replaced by the config's value; smaller ".sjbd" files stay on disk
     * until they grow or age out.
     */
    private long mMinFileSize = 512L;

    /**
     * Leaves mConfig null, so every default path, topic and key is used.
     */
    public EventUploader() {

    }

    /**
     * 构造函数
     *
     * @param config
     */
    public EventUploader(EventConfig config) {
        // A positive scene gives its own key, e.g. scene 3 uses "deleteFailfiles3", so scenes keep
        // separate failed-delete lists; scene 0 or below shares the base key.
        mConfig = config;
        if (mConfig != null) {
            if (mConfig.getScene() > 0) {
                failedFilesKey += mConfig.getScene();
            }
            mMinFileSize = mConfig.getMinFileSize();
        }
    }

    /**
     * 扫描目录
     */
    private void scanLogDir(File log) {

        // The returned array and the filter's booleans are discarded; the scan works only through
        // side effects: deleting files and filling uploadFiles and leaveFiles.
        log.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {

                //最后修改时间
                long lastmodified = pathname.lastModified();

                //当前时间
                long currenttime = System.currentTimeMillis();

                //时间差
                if (currenttime - lastmodified >= UploadSettings.reserveDays * 86400000L) {
                    // Any file older than UploadSettings.reserveDays is deleted whatever its
                    // type. For example, with 7 days the cutoff is 7 * 86400000 = 604800000 ms
                    // since the last change.
                    pathname.delete();
                    return false;
                } else {
                    //文件可读
                    if (pathname.length() > 0 && pathname.canRead()) {
                        //文件名
                        String filename = pathname.getName();

                        // A ".sjbd" file is queued only if it reaches mMinFileSize and its name is
                        // not in failedFileNames, so a log that was sent but could not be deleted
                        // is not sent again.
                        if (filename.endsWith(".sjbd") && !filename.endsWith(".iz")) {
                            // The list is created on the first ".sjbd" file even when that file is
                            // not queued, so it can exist yet be empty; run checks isEmpty for
                            // that reason.
                            if (uploadFiles == null) {
                                uploadFiles = new ArrayList<File>();
                            }
                            //没有标记为删除失败
                            if (pathname.length() >= mMinFileSize && (failedFileNames == null || (!failedFileNames.contains(filename)))) {
                                uploadFiles.add(pathname);
                            }
                            return true;
                        } else if (filename.endsWith(".iz")) {
                            // Archives named in the failed-delete list are skipped, so one that
                            // could not be deleted after handling is not uploaded again.
                            if (failedFileNames == null || (!failedFileNames.contains(filename))) {
                                if (leaveFiles == null) {
                                    leaveFiles = new ArrayList<File>();
                                }
                                leaveFiles.add(pathname);
                            }

                            return false;
                        }
                    } else {
                        // Zero-length or unreadable files are deleted; readable files with other
                        // extensions are left untouched.
                        pathname.delete();
                    }
                    return false;
                }
            }
        });
    }

    /**
     * 准备上传的文件
     */
    private void prepareUploadFile() {

        LOG.d("prepareUploadFile...");
        LOG.dRealtime(mConfig, "prepareUploadFile...");

        // Batch of logs for this run; filled once per prepareUploadFile call and later deleted by
        // cleanUpTempFiles.
        if (tempFiles == null) {
            tempFiles = new ArrayList<File>();
        }

        // 当前待上传文件的大小
        long tempFilesSize = 0;
        // The order follows listFiles, which guarantees no particular order, so which logs form
        // the batch is not fixed.
        for (File f : uploadFiles) {
            tempFilesSize += f.length();
            // The running total includes the current file. The first file is always taken, even if
            // it alone is larger than singleUploadSize. For example, with a 100-byte limit and files
            // of 60, 50 and 30 bytes, only the 60-byte file goes into the batch: 60 + 50 = 110
            // stops the loop. The rest wait for a later run.
            if (tempFilesSize <= UploadSettings.singleUploadSize || tempFiles.isEmpty()) {
                LOG.d("mUploadTempFiles add::" + f.getName());
                tempFiles.add(f);
            } else {
                break;
            }
        }

        // createZipFile returns null on failure, and uploadZipFile does nothing for null, so the
        // source logs then wait for a later run.
        File temp = createZipFile();

        // The archive is written into the scanned directory, so if it is not sent it will be found
        // as a leftover by the next scan.
        uploadZipFile(temp, true);

    }

    /**
     * 创建压缩文件
     */
    private File createZipFile() {
        File save = null;
        ZipOutputStream out = null;
        try {

            //文件名
            String zippedFileName = "";
            // A random UUID keeps each archive name distinct, e.g. "mob_analysis_<uuid>.iz".
            zippedFileName = mConfig != null && !TextUtils.isEmpty(mConfig.getLogPath()) ?
                    mConfig.getLogPath()
                            + File.separator
                            + "mob_analysis_" + UUID.randomUUID()
                            + ".iz"
                    : BEvent.sLogPath
                    + File.separator
                    + "mob_analysis_" + UUID.randomUUID()
                    + ".iz";
            save = new File(zippedFileName);
            save.createNewFile();
            out = new ZipOutputStream(new FileOutputStream(save));
            for (int i = 0; i < tempFiles.size(); i++) {

                File t = tempFiles.get(i);
                if (t.exists()) {
                    ZipEntry zEntry = new ZipEntry(t.getName());
                    FileInputStream fis = new FileInputStream(t);
                    XorInputStream bInputstream = new XorInputStream(fis);
                    out.putNextEntry(zEntry);
                    int len;
                    byte[] buffer = new byte[1024 * 4];

                    // The setting picks both the stream copied from, raw bytes or XorInputStream,
                    // and which stream is closed afterwards.
                    if (UploadSettings.useRawStream) {
                        while ((len = fis.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } else {
                        while ((len = bInputstream.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    out.closeEntry();
                    if (UploadSettings.useRawStream) {
                        fis.close();
                    } else {
                        bInputstream.close();
                    }
                }
            }

            // finish completes the archive inside the try, so a write failure here still reaches
            // the catch and discards the partial file.
            out.finish();
        } catch (Exception e) {
            // On any failure the partial archive is removed and null returned, leaving the source
            // logs in place.
            if (save != null)
                save.delete();
            LOG.e("compressFile::" + e);
            save = null;
        } finally {
            Util.close(out);
            // The batched source logs are deleted only when the archive was built; otherwise they
            // stay for a later run.
            if (save != null) {
                cleanUpTempFiles();
            }
        }
        return save;
    }

    private void cleanUpTempFiles() {

        // Each batched log goes through recordFailedDelete, which deletes it or records its name
        // so the next scan will not batch it again.
        if (tempFiles != null && !tempFiles.isEmpty()) {
            for (File temp : tempFiles) {
                recordFailedDelete(temp);
            }
        }
    }

    /**
     * 上传压缩日志包
     *
     * @param zipFile
     */
    private void uploadZipFile(File zipFile, boolean deleteFailFile) {
        LOG.dRealtime(mConfig, "realtime2 uploadZipFile");
        // A null, missing or empty archive is skipped without calling the listener.
        if (zipFile != null && zipFile.exists() && zipFile.length() > 0) {

            ByteArrayOutputStream sendBuffer = null;
            BufferedInputStream in = null;

            try {
                // A network type of -1 ends the attempt before any request; the archive stays on
                // disk for a later run.
                if (Device.getNetType() == -1) {
                    if (mConfig != null && mConfig.getUploadListener() != null) {
                        mConfig.getUploadListener().onFail();
                    }
                    return;
                }

                HttpRequest httpRequest = new HttpRequest(HttpRequest.METHOD_POST);
                sendBuffer = new ByteArrayOutputStream();
                in = new BufferedInputStream(new FileInputStream(zipFile));

                byte[] buffer = new byte[1024 * 4];

                int len;
                // The whole archive is read into memory because the body needs its MD5 and length
                // before the data.
                while ((len = in.read(buffer, 0, buffer.length)) > 0) {
                    sendBuffer.write(buffer, 0, len);
                }
                String topic = null;
                if (mConfig != null && !TextUtils.isEmpty(mConfig.getTopic())) {
                    topic = mConfig.getTopic();
                } else {
                    topic = EventNames.userBehaviorV2;
                }

                LOG.dRealtime(mConfig, "realtime2 uploadZipFile mConfig: " + mConfig + " scene: " + (mConfig != null ? mConfig.getScene() : 0) + " topic: " + topic);
                //header
                httpRequest.setBody(buildUploadBody(topic, sendBuffer.toByteArray()));

                // Success needs both HTTP 200 and a JSON "code" of 0; a missing code reads as -1
                // and counts as failure.
                HttpResponse response = httpRequest.request(URL.URL_BEHAVIOR_UPLOAD);
                if (response != null && response.statusCode == 200) {
                    String result = response.body;

                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code", -1);

                    LOG.dRealtime(mConfig, "realtime2 uploadZipFile code： " + code + " zipFile: " + zipFile);


                    if (code == 0) {

                        LOG.d("uploadZipFile success");

                        // Once the server accepts the archive it is deleted, or its name is
                        // recorded if deletion fails.
                        recordFailedDelete(zipFile);

                        if (mConfig != null) {
                            // Without a listener, or when onSuccess returns false, the upload
                            // timer is re-armed with UploadSettings.uploadTimerMillis.
                            if (mConfig.getUploadListener() == null || !mConfig.getUploadListener().onSuccess()) {
                                BEvent.trigUploadTimer(UploadSettings.uploadTimerMillis, 2, mConfig);
                            }
                        } else {
                            BEvent.trigUploadTimer(UploadSettings.uploadTimerMillis, 2, mConfig);
                        }
                    } else {
                        LOG.e("uploadZipFile fail because of return code is not zero");

                        // A nonzero code keeps the archive on disk, so the next scan offers it
                        // again.
                        if (mConfig != null && mConfig.getUploadListener() != null) {
                            mConfig.getUploadListener().onFail();
                        }
                    }

                } else {
                    LOG.dRealtime(mConfig, "realtime2 uploadZipFile fail because of HTTP code is not 200");
                    if (mConfig != null && mConfig.getUploadListener() != null) {
                        mConfig.getUploadListener().onFail();
                    }
                }


            } catch (JSONException e) {
                // An unparsable response body still deletes the archive; the timer is re-armed
                // unless a listener's onFail returns true.
                recordFailedDelete(zipFile);
                LOG.e("uploadZipFile fail because of JSONException");

                if (mConfig == null || !(mConfig.getUploadListener() != null && mConfig.getUploadListener().onFail())) {
                    BEvent.trigUploadTimer(UploadSettings.uploadTimerMillis, 2, mConfig);
                }

            } catch (FileNotFoundException e) {
                // The archive vanished between the existence check and opening; any remnant is
                // deleted or recorded.
                recordFailedDelete(zipFile);
                LOG.e("uploadZipFile fail because of FileNotFoundException");

                if (mConfig != null && mConfig.getUploadListener() != null) {
                    mConfig.getUploadListener().onFail();
                }
            } catch (IOException e) {
                // An IOException from reading or sending also deletes the archive, so its contents
                // are not retried.
                recordFailedDelete(zipFile);

                LOG.e("uploadZipFile fail because of IOException");
                LOG.E("http", e.getMessage());

                if (mConfig != null && mConfig.getUploadListener() != null) {
                    mConfig.getUploadListener().onFail();
                }
            } catch (Exception e) {
                // Any other exception keeps the archive for the next run.
                LOG.e("uploadZipFile fail because of Exception", e);
                if (mConfig != null && mConfig.getUploadListener() != null) {
                    mConfig.getUploadListener().onFail();
                }
            } finally {
                FILE.close(sendBuffer);
                FILE.close(in);
            }
        }
    }

    /**
     * 删除失败或者已经上传成功的文件
     *
     * @param file
     */
    private void recordFailedDelete(File file) {
        // Deletes the file; if that fails, its name is appended to the comma-separated
        // savedFailedFileNames and the whole string is stored under failedFilesKey.
        if (file != null) {
            if (file.exists()) {
                // 删除文件失败
                if (!file.delete()) {
                    // A failed delete of "mob_analysis.sjbd" is not recorded, so that file stays
                    // eligible for later scans.
                    if (!file.getName().equals("mob_analysis.sjbd")) {
                        //保存删除失败的文件名
                        savedFailedFileNames = StringUtil.isEmptyNull(savedFailedFileNames) ? file.getName() : (savedFailedFileNames + "," + file.getName());
                        SPHelperTemp.getInstance().setString(failedFilesKey, savedFailedFileNames);
                    }
                }
            }
        }
    }


    @Override
    public void run() {

        //获取删除失败的文件名
        savedFailedFileNames = SPHelperTemp.getInstance().getString(failedFilesKey, "");
        // The stored names are comma-joined; split turns them into a fixed-size list used only for
        // contains checks during the scan.
        if (!StringUtil.isEmptyNull(savedFailedFileNames)) {
            String[] names = savedFailedFileNames.split(",");
            if (names != null && names.length > 0) {
                failedFileNames = Arrays.asList(names);
            }
        }

        File log;
        // The directory choice matches createZipFile's, so archives built there are found here on
        // later runs.
        log = mConfig != null && !TextUtils.isEmpty(mConfig.getLogPath()) ? new File(mConfig.getLogPath()) : new File(BEvent.sLogPath);
        LOG.dRealtime(mConfig, "realtime2 EventUploader run mConfig: " + mConfig + " logPath: " + log);

        // A missing path or a plain file ends the run with nothing scanned or sent.
        if (!log.exists() || !log.isDirectory()) {
            LOG.dRealtime(mConfig, "realtime2 EventUploader run dir invalid, so return");
            return;
        }

        //扫描文件
        scanLogDir(log);

        // 是否有上传失败的
        boolean hasLeaveFile = leaveFiles != null && !leaveFiles.isEmpty();

        LOG.dRealtime(mConfig, "realtime2 EventUploader run hasLeaveFile: " + hasLeaveFile);

        // 上传残留文件
        if (hasLeaveFile) {
            // Each leftover archive is sent separately; while any remain on disk and unrecorded,
            // new logs are not batched.
            for (File f : leaveFiles) {
                LOG.d("have leveFile::" + f.getName());
                uploadZipFile(f, false);
            }
        } else {

            boolean hasUploadFile = uploadFiles != null && !uploadFiles.isEmpty();

            LOG.dRealtime(mConfig, "realtime2 EventUploader run hasUploadFile: " + hasUploadFile);
            // 是否有待上传的
            if (hasUploadFile) {
                prepareUploadFile();
            }
        }
    }

    /**
     * Body layout: 4-byte header length, header "topic=<topic>&messageMD5=<md5>", 4-byte data
     * length, then the zip bytes. A 60-byte header starts with 00 00 00 3C.
     */
    private byte[] buildUploadBody(String topicName, byte[] data) throws IOException {
        String head = "topic=" + topicName + "&messageMD5=" + MD5.getMD5(data);
        // getBytes uses the platform default charset, which determines the header length written
        // before it.
        byte[] headData = head.getBytes();
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        arrayOutputStream.write(intToBytes(headData.length));
        arrayOutputStream.write(headData);
        arrayOutputStream.write(intToBytes(data.length));
        arrayOutputStream.write(data);
        return arrayOutputStream.toByteArray();
    }

    /**
     * Big-endian, most significant byte first: 4100 (0x1004) becomes 00 00 10 04.
     */
    private byte[] intToBytes(int i) {
        return new byte[]{
                (byte) (i >>> 24),
                (byte) (i >>> 16),
                (byte) (i >>> 8),
                (byte) i
        };
    }
}
