/*
 * Stores one JSON record per task as a file in the backup directory. The file name joins an MD5
 * hash of the device id, the current account name with the app id, and the task id. Reads and
 * writes go through synchronized readFile and writeFile on one lazily created instance.
 * resetPreTime and update read a record, rebuild it with preTime or data replaced, and write it
 * back whole. listBackupFiles returns the files of the current device and user and deletes other
 * files with this device's prefix; a file that fails to read is also deleted.
 */
package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.ApkUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 多配置备份类
 */

public class TaskBackupStore {

    private static TaskBackupStore sObject_INSTANCE;
    private static final String sKeyPrefix;

    /**
     * Creates the single instance on first use. The second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static TaskBackupStore getInstance() {
        if (sObject_INSTANCE == null) {
            synchronized (TaskBackupStore.class) {
                if (sObject_INSTANCE == null) {
                    sObject_INSTANCE = new TaskBackupStore();
                }
            }
        }
        return sObject_INSTANCE;
    }

    private TaskBackupStore() {
    }

    static {
        // Computed once, when the class loads, so the app context from APP must be in place by
        // first use; the prefix then stays fixed for the life of the process.
        sKeyPrefix = computeDeviceHash();
    }

    /**
     * 计算16进制的备份参数
     */
    private static final String computeDeviceHash() {
        String device = ApkPackageUtil.getDeviceId(APP.getAppContext());
        // This MD5 digest of the device id is the prefix every backup file name of this device
        // starts with.
        return MD5.getMD5(device);
    }


    private static final String buildUserSuffix() {
        String userMobile = Account.getInstance().getUserName();
        // Built from the account user name (or "" when there is none), then "&" and Device.APP_ID;
        // for user "u1" and app id "A" this gives "u1&A". It is read on every call, so an account
        // change moves all paths at once.
        return (StringUtil.isEmpty(userMobile) ? "" : userMobile) + "&" + Device.APP_ID;
    }

    /**
     * 查询备份文件列表
     *
     * @return null if no directory
     */
    public synchronized List<File> listBackupFiles() {
        File file = new File(PATH.getBackupDir());
        final String userSuffix = buildUserSuffix();
        final ArrayList<File> fileList = new ArrayList<>();
        if (file.exists()) {
            // Names without the device prefix are skipped. Names with the prefix plus the current
            // user suffix are kept. Other names with this device's prefix belong to another
            // account or app id and are queued for deletion.
            File[] files = file.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    if (StringUtil.isEmpty(filename)
                        || (!filename.startsWith(sKeyPrefix))) {
                        return false;
                    }
                    if (filename.startsWith(sKeyPrefix + userSuffix)) {
                        return true;
                    }
                    // 做操作 不满足userSuffix 就删除
                    File orphanFile = new File(dir.getAbsolutePath() + File.separator + filename);
                    fileList.add(orphanFile);
                    return false;
                }
            });
            int size = fileList.size();
            for (int i = 0; i < size; i++) {
                File orphanFile = fileList.get(i);
                if (orphanFile.exists()) {
                    orphanFile.delete();
                }
            }
            fileList.clear();
            if (files != null) {
                return Arrays.asList(files);
            }
        }
        // Returns null when the directory is missing or cannot be listed, but an empty list when
        // it exists with no matching files.
        return null;
    }

    /**
     * Returns true when no file exists, so false means only that an existing file could not be
     * deleted.
     */
    public boolean deleteBackup(String taskId) {
        String path = TaskBackupStore.getInstance().getBackupPath(taskId);
        File file = new File(path);
        if (file.exists()) {
            boolean isSuccess = file.delete();
            return isSuccess;
        }
        return true;
    }

    /**
     * 获取缓存内data值
     *
     * @param taskId 任务标识
     * @return 有可能是 file not exists
     */
    public String readData(String taskId) {
        // Returns the record's data field, or "" when the file is missing, empty, unreadable or
        // not a JSON object.
        String raw = readFile(taskId);
        if (StringUtil.isEmpty(raw)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(raw);
            // avoid null -> optString = "null"
            String data = jsonObject.optString(MsgChannelScheduler.DATA_KEY, "");
            return data;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 数据备份文件路径
     */
    public String getBackupPath(String taskId) {
        // The parts are concatenated with no separator added here. For hash H, user u1, app id A
        // and task 9 this gives the directory string plus "Hu1&A_9".
        String dirPath = PATH.getBackupDir();
        String suffix = buildUserSuffix();
        return dirPath + sKeyPrefix + suffix + "_" + taskId;
    }

    /**
     * 缓存文件读取
     *
     * @param taskId 任务标识
     * @return 文件内容，不存在返回空白字符串
     */

    public synchronized String readFile(String taskId) {
        String path = getBackupPath(taskId);
        String result = "";
        File file = new File(path);
        if (!file.exists()) {
            return result;
        }
        BufferedInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            // Reads 4096-byte chunks until read returns no bytes, collecting the whole file in
            // memory.
            byte[] bytes = new byte[4096];
            in = new BufferedInputStream(new FileInputStream(file));
            out = new ByteArrayOutputStream();
            do {
                int len = in.read(bytes, 0, bytes.length);
                if (len <= 0)
                    break;
                out.write(bytes, 0, len);
            } while (true);
            // An empty file returns "" without going through ApkUtil.decode.
            if (out.size() > 0) {
                byte[] contentBytes = out.toByteArray();
                contentBytes = ApkUtil.decode(contentBytes);
                result = new String(contentBytes, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 说明该文件已损坏，应该删除
            if (file.exists()) {
                file.delete();
            }
        } finally {
            FILE.close(in);
            FILE.close(out);
        }
        return result;
    }

    /**
     * 写入配置文件
     *
     * @param data   当做String 解析
     */
    public synchronized void writeFile(String taskId, String data) {
        // Empty data writes nothing and leaves any existing file as it is.
        if (StringUtil.isEmpty(data)) {
            return;
        }
        BufferedOutputStream out = null;
        String path = getBackupPath(taskId);
        File file = new File(path);
        try {
            byte[] content = data.getBytes("UTF-8");
            // The UTF-8 bytes go through ApkUtil.encode before being written, and readFile runs
            // ApkUtil.decode on what it reads.
            content = ApkUtil.encode(content);
            // The old file is deleted first because createNewFile returns false for an existing
            // file, and then nothing would be written.
            if (file.exists()) {
                file.delete();
            }
            if (file.createNewFile()) {
                out = new BufferedOutputStream(new FileOutputStream(file));
                out.write(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed so a later readFile does not parse a truncated
            // record.
            if (file.exists()) {
                file.delete();
            }
        } finally {
            FILE.close(out);
        }
    }


    /**
     * 把上次请求时间重置为当前时间
     */
    public void resetPreTime(String taskId) {

        // With no record there is nothing to reset. A missing task, version, interval, flag or
        // data field throws inside the try, and the record is left as it was.
        String raw = readFile(taskId);
        if (StringUtil.isEmpty(raw)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(raw);
            int task = jsonObject.getInt(MsgChannelScheduler.TASK_KEY);
            String version = jsonObject.getString(MsgChannelScheduler.VERSION_KEY);
            long interval = jsonObject.getLong(MsgChannelScheduler.INTERVAl_KEY);
            String flag = jsonObject.getString(MsgChannelScheduler.FLAG_KEY);
            String data = jsonObject.getString(MsgChannelScheduler.DATA_KEY);

            JSONObject target = new JSONObject();
            target.put(MsgChannelScheduler.TASK_KEY, task);
            target.put(MsgChannelScheduler.INTERVAl_KEY, interval);
            target.put(MsgChannelScheduler.VERSION_KEY, version);
            // Only preTime gets a new value; every other field is copied over and the whole file
            // is rewritten.
            target.put(MsgChannelScheduler.PRE_TIME_KEY, System.currentTimeMillis());
            target.put(MsgChannelScheduler.FLAG_KEY, flag);
            target.put(MsgChannelScheduler.DATA_KEY, data);
            writeFile(taskId, target.toString());
        } catch (Exception e) {

        }
    }

    public void update(String taskId, String data) {
        // Replaces only data. preTime is carried over, or set to now when the record has none. It
        // needs an existing record and never creates one, so the first record has to come from
        // writeFile.
        String raw = readFile(taskId);
        if (StringUtil.isEmpty(raw)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(raw);
            int task = jsonObject.getInt(MsgChannelScheduler.TASK_KEY);
            String version = jsonObject.getString(MsgChannelScheduler.VERSION_KEY);
            long interval = jsonObject.getLong(MsgChannelScheduler.INTERVAl_KEY);
            long preTime = jsonObject.optLong(MsgChannelScheduler.PRE_TIME_KEY, System.currentTimeMillis());
            String flag = jsonObject.getString(MsgChannelScheduler.FLAG_KEY);

            JSONObject target = new JSONObject();
            target.put(MsgChannelScheduler.TASK_KEY, task);
            target.put(MsgChannelScheduler.INTERVAl_KEY, interval);
            target.put(MsgChannelScheduler.VERSION_KEY, version);
            target.put(MsgChannelScheduler.PRE_TIME_KEY, preTime);
            target.put(MsgChannelScheduler.FLAG_KEY, flag);
            target.put(MsgChannelScheduler.DATA_KEY, data);
            writeFile(taskId, target.toString());
        } catch (Exception e) {

        }
    }
}
