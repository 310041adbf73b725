/*
 * Gathers log files from a directory, packs the newest ones into one temporary file, can
 * AES-encrypt that file, and posts it to a log server, reporting each failure through
 * ErrorReporter. Callers construct it, call loadConfig to set compression, encryption, metadata
 * and the count and size limits, can register a callback, and then call upload. upload lists files
 * with listLogFiles and orders them by the number in their names. It keeps the last maxFiles, then
 * as many of those as fit in maxSize counting back from the newest, and hands the packed file to
 * doUpload. For encrypted uploads the random AES key is wrapped with the embedded RSA public key
 * and sent ahead of the file bytes.
 */
package com.dorvadex.ddRead.monitor;

import android.os.Bundle;
import android.text.TextUtils;

import com.dorvadex.ddRead.report.ErrorReporter;
import com.dorvadex.ddRead.net.ServerUrl;
import com.dorvadex.ddRead.http.UploadType;
import com.dorvadex.ddRead.http.HttpClientAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.AesUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class MonitorUploader {

    public static final String TAG = "MonitorUploader";
    public static final String KEY_COMPRESS = "compress";
    public static final String KEY_ENCRYPT = "encrypt";
    public static final String KEY_META_DATA = "metaData";
    public static final String KEY_MAX_FILES = "maxFiles";
    public static final String KEY_MAX_SIZE = "maxSize";
    /**
     * Used by loadConfig when the bundle has no maxFiles entry; if loadConfig is never called,
     * maxFiles stays 0 and upload selects no files.
     */
    public static final int DEFAULT_MAX_FILES = 2;

    /**
     * Base64 key passed to RsaUtil.encrypt in doUpload to wrap the per-upload AES key.
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoGH8Tu/s3vsV6EIcMwHjRP3ZcOoeWW+B+Sd+dM6ekcKTDfTZD2bCH+QtorYUHL7nDYgWluapPPeol7RClS/GYOaIc5iSusOZgu2CxILE5UijsUw5jjxeXDI5UbACbUNFIMrBn76Q15ycyK5IByhuo/eYXWZc1IXGQCQttzEblZwIDAQAB";
    protected static final String CHARSET      = "utf-8";

    /**
     * 上传前对文件压缩的文件名
     */
    public static final String TMP_ZIP_NAME = "mtmp.zip";

    /**
     * 上传前对文件加密的文件名
     */
    public static final String ENCRYPTED_ZIP_NAME = "menc.zip";

    /**
     * Zip entry that holds the selected log files concatenated in order.
     */
    protected static final String ENTRY_LOG_DATA    = "LogData";
    protected static final String ENTRY_META_DATA   = "MetaData";

    public interface UploadCallback{
        /**
         * 上传开始
         */
        void onUploadStarted(MonitorUploader uploader);

        /**
         * 上传结束
         */
        void onUploadFinished(MonitorUploader uploader,boolean result);
    }

    /** 日志路径 */
    protected String logPath;
    /** 日志服务器地址 */
    protected String uploadUrl;
    /** 上传方式 */
    protected String uploadType;
    /** 日志文件后缀名 */
    protected String logSuffix;
    /** 上传文件总大小上限（字节），0表示不限制 */
    protected int maxSize;
    /** 最大上传文件数 */
    protected int maxFiles;
    /** 是否压缩 */
    protected boolean compress;
    /** 是否加密 */
    protected boolean encrypt;
    /** 元数据, 写入压缩包MetaData条目的内容 */
    protected String metaData;

    /**
     * Optional; notified at the start and end of each upload call, and the end call is made from a
     * finally block.
     */
    protected UploadCallback callback;

    public MonitorUploader(String logPath, String logSuffix,String uploadUrl,String uploadType) {
        this.logPath = logPath;
        this.uploadType = uploadType;
        this.logSuffix = logSuffix;

        // Only the custom type uses the given URL; any other type builds the server URL from the
        // current user name and the construction time, so the ts parameter stays fixed for the
        // life of the instance.
        if (UploadType.CUSTOM_URL.equalsIgnoreCase(uploadType)){
            this.uploadUrl    = uploadUrl;
        } else {
            this.uploadUrl = ServerUrl.getBaseUrl() + "log_agent/pflog?user_id=" + Account.getInstance().getUserName() + "&ts=" + System.currentTimeMillis();
        }

        // Checked after the URL is chosen, so an empty custom URL, log path or type makes
        // construction fail with IllegalArgumentException.
        if (TextUtils.isEmpty(this.logPath) || TextUtils.isEmpty(this.uploadType) || TextUtils.isEmpty(this.uploadUrl)) {
            throw new IllegalArgumentException("MonitorUpload <init>");
        }
    }

    public void setCallback(UploadCallback callback){
        this.callback = callback;
    }

    /**
     * 压缩文件
     *
     * @param files   压缩文件列表
     * @return 压缩是否成功
     */
    private boolean zipFiles(List<File> files,String zippedFileName) {
        boolean result  = false;
        ZipOutputStream outZip  = null;
        BufferedInputStream bis = null;
        byte[] buffer   = new byte[4096];
        int count;
        try {
            // Every file goes into the single LogData entry back to back, so the receiver sees one
            // stream; files of 300 and 500 bytes give an 800-byte entry.
            outZip = new ZipOutputStream(new FileOutputStream(zippedFileName));
            ZipEntry entry = new ZipEntry(ENTRY_LOG_DATA);
            outZip.putNextEntry(entry);
            for (File file : files) {
                LOG.E("LOG", "Write File:" + file.getAbsolutePath());
                bis = new BufferedInputStream(new FileInputStream(file),
                        4096);
                while ((count = bis.read(buffer)) != -1) {
                    outZip.write(buffer, 0, count);
                }
                outZip.flush();
                // Each input stream is closed before the next one opens; the finally block closes
                // bis again in case a read threw midway.
                FILE.close(bis);
            }
            // The MetaData entry is added only for non-empty metadata, encoded as UTF-8;
            // putNextEntry closes the LogData entry first.
            if (!TextUtils.isEmpty(metaData)){
                ZipEntry metaEntry = new ZipEntry(ENTRY_META_DATA);
                outZip.putNextEntry(metaEntry);
                outZip.write(metaData.getBytes(CHARSET));
                outZip.flush();
            }
            outZip.closeEntry();
            // Any exception leaves result false, so upload reports a compression failure; a partly
            // written file at the target path is removed by upload's finally block.
            result  = true;
        } catch (Exception e) {

        } finally {
            FILE.close(outZip);
            FILE.close(bis);
        }
        return result;
    }

    /**
     * Reads the whole packed file into memory, checks that it is non-empty and that the URL is
     * valid, then posts it with the configured type. It returns true only when the server's JSON
     * code is 0, and a non-empty aesKey marks the payload as encrypted.
     */
    private boolean doUpload(String compressedFileName,String aesKey) {
        boolean isSuc = false;
        File compressFile;
        int bytesRead;
        String url = uploadUrl;
        String type = uploadType;
        ByteArrayOutputStream outPutStream = null;
        BufferedInputStream buffIn = null;
        byte[] buffer = new byte[4096];
        try {
            compressFile = new File(compressedFileName);
            if (!compressFile.exists()) {
                ErrorReporter.getInstance().report(uploadUrl, new NullPointerException("zip file no exists"), 0);
                return isSuc;
            }
            outPutStream = new ByteArrayOutputStream();
            buffIn = new BufferedInputStream(new FileInputStream(compressFile));
            while ((bytesRead = buffIn.read(buffer, 0, 4096)) > 0) {
                outPutStream.write(buffer, 0, bytesRead);
            }

            if (outPutStream.size() <= 0) {
                LOG.E(TAG, "Upload empty data!");
                ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("Upload empty data!"), 0);
                return isSuc;
            }

            if (com.torbedor.iReader.Platform.UrlUtil.isInvalidUrl(url)) {
                LOG.E(TAG, "Upload url error!");
                ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("Upload url error!"), 0);
                return isSuc;
            }

            HttpClientAdapter	httpClientAdapter = new HttpClientAdapter();

            // The encrypted body is the length of the JSON header, then the JSON header holding
            // the RSA-wrapped AES key, then the length of the file data, then the file data; each
            // length comes from HttpClientAdapter.intToBytes.
            if (!TextUtils.isEmpty(aesKey)){
                url             = url + "&encrypt_method=1";
                LOG.log2File(url);
                String encryptAESKey    = com.torbedor.iReader.tools.RsaUtil.encrypt(aesKey, PUBLIC_KEY);
                LOG.d("aes2 doUpload encryptKey: " + encryptAESKey);
                JSONObject jsonRequest  = new JSONObject();;
                jsonRequest.put("AesKey", encryptAESKey);
                jsonRequest.put("encrypt_method", "1");
                byte[] encAESKeyBytes   = jsonRequest.toString().getBytes();
                byte[] encAESKeyLen     = HttpClientAdapter.intToBytes(encAESKeyBytes.length);
                byte[] fileBytes        = outPutStream.toByteArray();
                byte[] fileLen          = HttpClientAdapter.intToBytes(fileBytes.length);
                // The buffer is reset only after toByteArray has copied the file data into
                // fileBytes, so it can be refilled with the framed body.
                outPutStream.reset();
                outPutStream.write(encAESKeyLen);
                outPutStream.write(encAESKeyBytes);
                outPutStream.write(fileLen);
                outPutStream.write(fileBytes);
            }

            String response = httpClientAdapter.request(type, url, outPutStream.toByteArray());
            LOG.E(TAG, "RESPONSE:" + response);

            isSuc = isSuccessResponse(response);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(uploadUrl, e, 0);
            e.printStackTrace();
        } finally {
            Util.close(buffIn);
            Util.close(outPutStream);
        }
        return isSuc;
    }

    /**
     * AES加密
     *
     * @param sourceFileName 加密源文件
     * @param encFileName    加密后的文件
     * @return 加密是否成功
     */
    private boolean encryptFile(String sourceFileName, String encFileName,String key)
            throws Exception {
        return AesUtil.encryptFile(key, sourceFileName, encFileName);
    }

    /**
     * Success means a JSON object whose integer code is 0; an empty response, text that is not
     * JSON, or a missing code all count as failure.
     */
    private boolean isSuccessResponse(String serverResponse) {
        if (TextUtils.isEmpty(serverResponse)) {
            return false;
        }

        int errNo = -1;
        try {
            JSONObject jsonObject   = new JSONObject(serverResponse);
            errNo                   = jsonObject.getInt("code");
        } catch (Exception e) {
            return false;
        }
        return errNo == 0;
    }

    /**
     * 上传流程是
     * <ul>
     * <li>1.获取日志文件</li>
     * <li>2.按文件名排序，取最后maxFiles个文件</li>
     * <li>3.从最后一个文件往前，截取总大小不超过maxSize的文件</li>
     * <li>4.对文件进行<strong>压缩</strong></li>
     * <li>5.对压缩后的<strong>加密</strong></li>
     * <li>6.<strong>上传</strong></li>
     * <li>7.删除中间文件</li>
     * </ul>
     */
    public void upload() {
        // A maxSize of 0 turns off the size cap in step 3.
        boolean setMaxFileSize      = maxSize == 0 ? false : true;
        LOG.E("LOG", "MonitorLogPath:" + logPath);
        LOG.E("LOG", "MonitorLogUploadUrl:" + uploadUrl);
        LOG.E("LOG", "MonitorLogMaxSize:" + maxSize);
        LOG.E("LOG", "MonitorLogCompress:" + compress);
        LOG.E("LOG", "MonitorLogEncrypt:" + encrypt);
        List<File> sortedFiles      = null;
        List<File> sizeableFiles    = null;
        List<File> uploadingFiles   = null;
        // The packed file goes to the internal cache directory and the encrypted copy to the
        // directory given by PATH.getCacheDir.
        String tmpZipPath = PATH.getCacheDirInternal()
                + TMP_ZIP_NAME;
        String encZipPath = PATH.getCacheDir() + ENCRYPTED_ZIP_NAME;
        String finalUploadZip = null;
        String aesKey = null;
        boolean isUploadSuccess = false;
        try {
            // Called inside the try, so the matching onUploadFinished in finally still runs when a
            // later step returns early or throws.
            if (callback != null){
                callback.onUploadStarted(this);
            }
            /**1.获取日志文件*/
            sortedFiles = listLogFiles();
            // A log directory with no matching files ends the upload here after the report.
            if (sortedFiles != null && sortedFiles.isEmpty()) {
                LOG.E("LOG", "No file to upload");
                ErrorReporter.getInstance().report(uploadUrl, new NullPointerException("No file to upload"), 0);
                return;
            }

            /**2.按文件名排序，取最后maxFiles个文件*/
            Collections.sort(sortedFiles, new Comparator<File>() {
                @Override
                public int compare(File file, File t1) {
                    // listFiles gives no defined order, so files are ordered by the number parsed
                    // from their names; 2.log comes before 10.log, where a plain name sort would
                    // put 10.log first.
                    int num0 = 0;
                    int num1 = 0;

                    // 解析失败时第二个数按0处理
                    try {
                        num0 = parseLogNumber(file.getName());
                        num1 = parseLogNumber(t1.getName());
                    } catch (Exception e) {
                        // If the first name fails to parse, num0 and num1 both stay 0; if only the
                        // second fails, num1 is 0, so an unparsable name compares as number 0.
                        num1 = 0;
                    }
                    if (file.equals(t1)) {
                        return 0;
                    }
                    return num0 - num1;
                }
            });

            int maxIdx = sortedFiles.size();
            // Keeps at most maxFiles of the highest-numbered files; 5 files with maxFiles 2 give
            // minIdx 3 and the last two files, while maxFiles 10 gives minIdx 0 and keeps all 5.
            int minIdx = maxIdx - (maxIdx > maxFiles ? maxFiles : maxIdx);
            sizeableFiles = sortedFiles.subList(minIdx, maxIdx);
            if (sizeableFiles.isEmpty()) {
                ErrorReporter.getInstance().report(uploadUrl, new NullPointerException("sizeableFiles.isEmpty()"), 0);
                return;
            }

            /**3.截取总大小不超过maxSize的文件*/
            int lastIndex = sizeableFiles.size();
            int firstIndex = sizeableFiles.size() - 1;
            int totalSize = 0;
            int uploadFilesNum = 0;
            // Walks back from the newest file adding sizes and stops at the first file that would
            // exceed maxSize; with sizes 300 then 500 and maxSize 700, it counts the 500-byte file
            // (total 500), stops at 800, and keeps one file.
            for (int i = firstIndex; i >= 0; i--){
                File sizeableFile = sizeableFiles.get(i);
                totalSize += sizeableFile.length();

                if (!setMaxFileSize || totalSize <= maxSize) {
                    uploadFilesNum++;
                } else {
                    break;
                }
            }

            // Reached only when the newest file alone exceeds maxSize, since sizeableFiles is
            // non-empty here.
            if (uploadFilesNum == 0){
                LOG.E("LOG", "file is too large for upload");
                ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("file is too large for upload"), 0);
                return;
            }

            // Takes the uploadFilesNum newest files, still in ascending order for packing.
            uploadingFiles = sizeableFiles.subList(lastIndex - uploadFilesNum, lastIndex);
            /**4.对文件进行<strong>压缩</strong>*/
            if (compress) {
                if (!zipFiles(uploadingFiles, tmpZipPath)){
                    LOG.E("LOG", "file compress fail for upload");
                    ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("file compress fail for upload"), 0);
                    return;
                }
            } else {
                // When compression is off the selected files are written back to back into one
                // file, oldest first, as zipFiles writes them into its LogData entry.
                if (uploadingFiles.size() > 0){
                    FileOutputStream out = new FileOutputStream(tmpZipPath);
                    try {
                        for (File file : uploadingFiles) {
                            out.write(FILE.readToByte(file.getAbsolutePath()));
                        }
                    } finally {
                        FILE.close(out);
                    }
                }
            }

            /**5.对压缩后的<strong>加密</strong>*/
            if (encrypt){
                // A new AES key for each upload; doUpload sends it RSA-wrapped together with the
                // data.
                aesKey = AesUtil.generateKey();
                if (!encryptFile(tmpZipPath, encZipPath,aesKey)) {
                    LOG.E("LOG", "file encrypt fail for upload");
                    ErrorReporter.getInstance().report(uploadUrl, new IllegalArgumentException("file encrypt fail for upload"), 0);
                    return;
                }
                finalUploadZip = encZipPath;
            } else {
                finalUploadZip = tmpZipPath;
            }

            /**6.<strong>上传</strong>*/
            isUploadSuccess = doUpload(finalUploadZip, aesKey);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().report(uploadUrl, e, 0);
        } finally {
            /**7.删除中间文件*/
            /** 不管上传结果如何都删除 */
            FILE.delete(tmpZipPath);
            // Both the packed and the final file are removed; without encryption finalUploadZip is
            // the same path as tmpZipPath.
            FILE.delete(finalUploadZip);

            if (callback != null){
                callback.onUploadFinished(this,isUploadSuccess);
            }
        }
    }

    /**
     * 取配置里面的PATH下的所有配置日志文件
     *
     * @return 日志文件列表，目录不存在时返回null
     */
    protected List<File> listLogFiles() {
        File logDir = new File(logPath);
        if (!logDir.exists()) {
            return null;
        }

        final List<File> files = new ArrayList<>();

        // The filter collects matches into files as a side effect, skipping empty, unreadable and
        // wrong-suffix entries; the array that listFiles returns is not used.
        logDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname == null) {
                    return false;
                }

                if (pathname.length() <= 0) {
                    return false;
                }

                if (pathname.getName().endsWith(logSuffix) && pathname.canRead()) {
                    files.add(pathname);
                    return true;
                }
                return false;
            }
        });
        return files;
    }

    /**
     * Returns the URL fixed at construction, without the encrypt_method parameter that doUpload
     * may add.
     */
    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * Strips logSuffix when it is set and present, then parses the rest as a decimal int, so
     * "12.log" with suffix ".log" gives 12; any other name throws NumberFormatException, which the
     * comparator catches.
     */
    private int parseLogNumber(String name) {
        if (!TextUtils.isEmpty(logSuffix) && name.endsWith(logSuffix)) {
            name = name.substring(0, name.length() - logSuffix.length());
        }
        return Integer.parseInt(name);
    }

    /**
     *从设置中载入配置
     *
     * @param bundle 配置
     */
    public void loadConfig(Bundle bundle){
        // Missing boolean keys read as false, so compression and encryption are off unless set;
        // maxSize defaults to 0, which means no size cap.
        compress = bundle.getBoolean(KEY_COMPRESS);
        encrypt = bundle.getBoolean(KEY_ENCRYPT);
        metaData = bundle.getString(KEY_META_DATA);
        maxFiles = bundle.getInt(KEY_MAX_FILES, DEFAULT_MAX_FILES);
        maxSize = bundle.getInt(KEY_MAX_SIZE, 0);
    }
}
