package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.zip.CRC32;

/**
 * One file that FileDownloadManager downloads: a font (type 1, classic font 7, a local font 4096),
 * a skin (2), an apk (6), a plugin package (8), a book or album file (9) or a plugin from the
 * plugin page (17), with what the lists show of it. mDownload_INFO holds where it goes and how far
 * it is; mFileInforExt holds the extra facts of the request.
 */
public class FileDownloadInfor implements Serializable {

    private static final String KEY_TYPE = "type";
    private static final String KEY_ICON_URL = "iconUrl";
    private static final String KEY_SHOW_SIZE = "showSize";
    private static final String KEY_APPLY_VERSION = "applyVersion";
    private static final String KEY_CRC = "crc";
    private static final String KEY_INTRODUCE = "introduce";
    private static final String KEY_VERSION = "version";
    private static final String KEY_SHOW_NAME = "showName";
    private static final String KEY_AUTO_INSTALL = "autoInstall";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_PREVIEW_IMG = "previewImg";
    private static final String KEY_RANGE = "range";
    private static final String KEY_ONLY_DOWNLOAD = "onlyDownload";

    public int mType;
    public DOWNLOAD_INFO mDownload_INFO;
    public String mDownloadURL;
    public String mIConURL;
    /** The file's name: the plugin id of a plugin, the apk's file name, the font's name. */
    public String mFileName;
    /** The size as the lists show it, e.g. "8.2M". */
    public String mShowSize;
    public String mApplyVersion;
    public String mCRC;
    public String mIntroduce;
    public double mVersion;
    public String mShowName;
    /** Whether the creator wants the file installed or applied once it is downloaded. */
    public boolean mAutoInstall;
    public String mCategory;
    public String mPreviewImg;
    public DownloadRequestParams mFileInforExt;
    /** Started by the app itself, not by the user: no toasts, no download page. */
    public boolean mAutoDownload;
    public boolean mNeedBuy;
    /**
     * The time the object is made, also for an object read back by toBaseProperty.
     */
    public long mStartDownloadTime = System.currentTimeMillis();
    /** The download may resume where it stopped. */
    public boolean isRange = true;
    private boolean mIsOnlyDownload;

    /**
     * Only for toBaseProperty; mDownload_INFO stays null until the caller sets it.
     */
    private FileDownloadInfor() {
    }

    public FileDownloadInfor(int type, String filePath, String downloadUrl, String iconUrl, String fileName,
                             String showSize, double percentage, String showName, boolean autoInstall) {
        // The short form: size 0, no apply version, CRC, introduce, version, request params,
        // category or preview.
        this(type, filePath, 0, downloadUrl, iconUrl, fileName, showSize, "", "", "", 0, showName, autoInstall, null);
        // The percentage is set after the DOWNLOAD_INFO is built, because it is not a constructor
        // argument.
        mDownload_INFO.mPercentage = percentage;
    }

    public FileDownloadInfor(int type, String filePath, int fileSize, String downloadUrl, String iconUrl,
                             String fileName, String showSize, String applyVersion, String crc, String introduce,
                             double version, String showName, boolean autoInstall, DownloadRequestParams ext) {
        this(type, filePath, fileSize, downloadUrl, iconUrl, fileName, showSize, applyVersion, crc, introduce,
                version, showName, autoInstall, ext, null, null);
    }

    public FileDownloadInfor(int type, String filePath, int fileSize, String downloadUrl, String iconUrl,
                             String fileName, String showSize, String applyVersion, String crc, String introduce,
                             double version, String showName, boolean autoInstall, DownloadRequestParams ext,
                             String category, String previewImg) {
        mType = type;
        mDownloadURL = downloadUrl;
        mIConURL = iconUrl;
        mFileName = fileName;
        mShowSize = showSize;
        mApplyVersion = applyVersion;
        mCRC = crc;
        mIntroduce = introduce;
        mVersion = version;
        mShowName = showName;
        mAutoInstall = autoInstall;
        mFileInforExt = ext;
        mCategory = category;
        mPreviewImg = previewImg;
        // isRange is still its default true here, so every new info starts out resumable. Changing
        // isRange later does not change the value already passed in.
        mDownload_INFO = new DOWNLOAD_INFO(filePath, downloadUrl, fileSize, isRange, true);
    }

    /** Where the file is saved; the key FileDownloadManager knows it by. */
    public String getFilePath() {
        // Null when the info has no DOWNLOAD_INFO, as after toBaseProperty.
        return mDownload_INFO == null ? null : mDownload_INFO.filePathName;
    }

    public boolean isIsOnlyDownload() {
        return mIsOnlyDownload;
    }

    public void setIsOnlyDownload(boolean onlyDownload) {
        mIsOnlyDownload = onlyDownload;
    }

    /**
     * Whether the saved file matches its CRC32 (hex or decimal); true when there is no CRC to check,
     * false when the file cannot be read.
     */
    public boolean isCRC() {
        // With no CRC given, the file passes.
        if (TextUtils.isEmpty(mCRC)) {
            return true;
        }
        String path = getFilePath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        CRC32 crc32 = new CRC32();
        byte[] buf = new byte[8192];
        try (InputStream in = new FileInputStream(path)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                crc32.update(buf, 0, n);
            }
        } catch (Exception e) {
            // A missing or unreadable file fails the check.
            return false;
        }
        long value = crc32.getValue();
        // Hex in any case or decimal matches, e.g. 255 matches "ff", "FF" or "255".
        // Long.toHexString drops leading zeros, so "0ff" does not match.
        String crc = mCRC.trim();
        return crc.equalsIgnoreCase(Long.toHexString(value)) || crc.equals(String.valueOf(value));
    }

    /**
     * The facts FileDownloadStore keeps in its base column; the path, URL, file name, size and
     * status have columns of their own.
     */
    public String toBaseStr() {
        JSONObject json = new JSONObject();
        try {
            // json.put throws for a NaN or infinite mVersion, and the keys after it are then left
            // out.
            json.put(KEY_TYPE, mType);
            // A null value leaves the key out, and toBaseProperty reads it back as null.
            json.put(KEY_ICON_URL, mIConURL);
            json.put(KEY_SHOW_SIZE, mShowSize);
            json.put(KEY_APPLY_VERSION, mApplyVersion);
            json.put(KEY_CRC, mCRC);
            json.put(KEY_INTRODUCE, mIntroduce);
            json.put(KEY_VERSION, mVersion);
            json.put(KEY_SHOW_NAME, mShowName);
            json.put(KEY_AUTO_INSTALL, mAutoInstall);
            json.put(KEY_CATEGORY, mCategory);
            json.put(KEY_PREVIEW_IMG, mPreviewImg);
            json.put(KEY_RANGE, isRange);
            json.put(KEY_ONLY_DOWNLOAD, mIsOnlyDownload);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Reads what toBaseStr wrote; the caller fills in the rest. */
    public static FileDownloadInfor toBaseProperty(JSONObject json) {
        // mFileInforExt is not in the base string either, so it stays null here.
        FileDownloadInfor info = new FileDownloadInfor();
        // Missing keys read as 0, null or false, except range.
        info.mType = json.optInt(KEY_TYPE);
        info.mIConURL = json.optString(KEY_ICON_URL, null);
        info.mShowSize = json.optString(KEY_SHOW_SIZE, null);
        info.mApplyVersion = json.optString(KEY_APPLY_VERSION, null);
        info.mCRC = json.optString(KEY_CRC, null);
        info.mIntroduce = json.optString(KEY_INTRODUCE, null);
        info.mVersion = json.optDouble(KEY_VERSION, 0);
        info.mShowName = json.optString(KEY_SHOW_NAME, null);
        info.mAutoInstall = json.optBoolean(KEY_AUTO_INSTALL);
        info.mCategory = json.optString(KEY_CATEGORY, null);
        info.mPreviewImg = json.optString(KEY_PREVIEW_IMG, null);
        // Records without "range" stay resumable.
        info.isRange = json.optBoolean(KEY_RANGE, true);
        info.mIsOnlyDownload = json.optBoolean(KEY_ONLY_DOWNLOAD);
        return info;
    }
}
