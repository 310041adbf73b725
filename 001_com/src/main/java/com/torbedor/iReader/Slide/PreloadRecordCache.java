/*
 * Keeps an ordered list of string records, each held once, in memory and saves it as one
 * comma-joined, gzip-compressed file per app identifier, account and device. load merges the saved
 * file into the list. add, remove and containsAny work on the list, and save writes it back or
 * deletes the file once the list is empty. Records must not contain commas, because the saved text
 * and the remove and containsAny arguments are split on commas.
 */
package com.torbedor.iReader.Slide;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.ApkPackageUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.Iterator;
import java.util.LinkedList;

public class PreloadRecordCache {
    /**
     * 记录文件后缀
     */
    private static final String PRED_SUFFIX = ".pred";
    /**
     * Insertion order is kept, and add checks contains first, so each record appears at most once.
     */
    private LinkedList<String> records = new LinkedList<String>();

    private PreloadRecordCache() {
    }

    private static PreloadRecordCache instance;

    public static PreloadRecordCache getInstance() {
        if (instance == null) {
            synchronized (PreloadRecordCache.class) {
                if (instance == null) {
                    instance = new PreloadRecordCache();
                    return instance;
                }
            }
        }
        return instance;
    }

    private static final String getDeviceKey() {
        String key = ApkPackageUtil.getIdentifier(APP.getAppContext());
        key = MD5.getMD5(key);
        return key;
    }

    /**
     * A missing user name becomes empty, so a logged-out user still gets a key made of "&" and
     * Device.deviceId.
     */
    private static final String getAccountKey() {
        String key = Account.getInstance().getUserName();
        if (StringUtil.isEmpty(key)) {
            key = "";
        }
        key = key + "&" + Device.deviceId;
        return key;
    }

    /**
     * Returns null for a null list. For an empty list it deletes the saved file and returns "",
     * which save treats as nothing to write. Otherwise each record gets a trailing comma and the
     * last one is removed, so ["a", "b"] becomes "a,b".
     */
    private synchronized String joinRecords(LinkedList<String> list) {
        if (list == null) {
            return null;
        } else if (list.size() == 0) {
            FILE.delete(getFilePath());
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String record = iterator.next();
            builder.append(record + ",");
        }
        builder.deleteCharAt(builder.lastIndexOf(","));
        return builder.toString();
    }

    public synchronized void add(String record) {
        if (!records.contains(record)) {
            records.add(record);
        }
    }

    /**
     * The name depends on the current account, so records saved under one user are not read after
     * a switch to another. For user "u" it is the backup dir, then the hashed identifier, then
     * "u&", the device id and ".pred".
     */
    public String getFilePath() {
        String key = getDeviceKey();
        String accountKey = getAccountKey();
        String saveFileName = PATH.getBackupDir() + key + accountKey + PRED_SUFFIX;
        return saveFileName;
    }

    public synchronized String readSavedData() {
        return Util.readGzipData(getFilePath());
    }

    /**
     * 从本地加载已保存的记录
     */
    public void load() {
        // Adds to what is already in memory instead of replacing it, and add drops entries already
        // present.
        String savedData = readSavedData();
        if (!TextUtils.isEmpty(savedData)) {
            if (savedData.contains(",")) {
                String[] ss = savedData.split(",");
                for (int i = 0; i < ss.length; i++) {
                    String pn = ss[i];
                    add(pn);
                }
            } else {
                add(savedData);
            }
        }
    }

    /**
     * 是否已包含其中任一记录,可以处理以逗号分隔的字符串
     */
    public synchronized boolean containsAny(String pn) {
        if (TextUtils.isEmpty(pn)) {
            return false;
        }
        // Example: with records [x, y], "a,y" returns true at its second item and "a,b" returns
        // false.
        if (pn.contains(",")) {
            String[] ss = pn.split(",");
            for (int i = 0; i < ss.length; i++) {
                String item = ss[i];
                if (records.contains(item)) {
                    return true;
                }
            }
        } else if (records.contains(pn)) {
            return true;
        }
        return false;
    }

    public synchronized void remove(String unkey) {
        if (TextUtils.isEmpty(unkey)) {
            return;
        }
        if (unkey.contains(",")) {
            String[] ss = unkey.split(",");
            for (int i = 0; i < ss.length; i++) {
                String item = ss[i];
                if (records.contains(item)) {
                    records.remove(item);
                }
            }
        } else if (records.contains(unkey)) {
            records.remove(unkey);
        }
    }

    public synchronized void save() {
        String joinRecords = joinRecords(records);
        // Null or empty means the list was empty, and joinRecords has then already deleted the
        // file.
        if (StringUtil.isEmpty(joinRecords)) {
            return;
        }
        String path = getFilePath();
        Util.saveGzipData(path, joinRecords);
    }

    /**
     * Returns the list the cache itself changes, so edits made through it show up in the next
     * save.
     */
    public synchronized LinkedList<String> getRecords() {
        return records;
    }
}
