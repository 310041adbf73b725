/*
 * Wraps an IDownloadListener binder, through the BinderParcelable base, together with the state of
 * one download session so it can cross process boundaries in an Android Parcel. The state is a
 * session id, a state code, wifi-only and notify flags, a DownloadSwitches pair of network flags
 * and a DownloadAppInfo record. writeToParcel writes the base fields and then these values, and
 * the Parcel constructor reads them back in the same order, so the two must change together.
 * Switches and app info travel as JSON strings built by the nested classes, and both constructors
 * fall back to defaults when these are missing or cannot be parsed.
 */
package com.miui.zeus.mimo.sdk;

import static mimo_1011.strings.codec.StringDecoder.decode;

import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.miui.systemAdSolution.landingPageV2.listener.IDownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadListenerParcel extends BinderParcelable<IDownloadListener> {
    /**
     * Several state constants share values: STATE_PENDING, STATE_WAITING and STATE_READY are all
     * 1, and STATE_DOWNLOADING and STATE_CANCELLED are both 3, so the stored int alone cannot tell
     * them apart.
     */
    public static final int STATE_PENDING = 1;
    public static final int STATE_DOWNLOADING = 3;
    private static final String TAG2 = decode(new byte[]{}, "");
    public static final int STATE_WAITING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_CANCELLED = 3;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INVALID = -1;
    public static final int STATE_READY = 1;
    public static final int STATE_NONE = 0;
    private DownloadAppInfo appInfo;
    private String sessionId;
    private DownloadSwitches switches;
    private boolean wifiOnly;
    private int state;
    private boolean notifyEnabled;

    /**
     * Returns a decoded prefix followed by the hashCode of the current time in milliseconds as
     * decimal text, so two ids made in the same millisecond are equal.
     */
    private static String generateSessionId() {
        String id = decode(new byte[]{}, "") + String.valueOf(System.currentTimeMillis()).hashCode();
        String wrapped = decode(new byte[]{}, "") + id + decode(new byte[]{}, "");
        return id;
    }

    /**
     * Logs an error when the switches or the app info is null, then uses both-false switches or an
     * empty DownloadAppInfo in its place. For example, progress 40 and totalSize 100 with a null
     * app info give a new empty record holding 40 and 100.
     */
    public DownloadListenerParcel(MetaInfo metaInfo, IDownloadListener iDownloadListener, boolean isMediaBinder, String sessionId, int state, boolean wifiOnly, boolean notifyEnabled, DownloadSwitches downloadSwitches, DownloadAppInfo downloadAppInfo, int progress, int totalSize) {
        super(metaInfo, iDownloadListener, isMediaBinder);
        if (downloadSwitches == null || downloadAppInfo == null) {
            Log.e(decode(new byte[]{}, ""), decode(new byte[]{}, ""));
        }
        this.sessionId = sessionId;
        this.state = state;
        this.wifiOnly = wifiOnly;
        this.notifyEnabled = notifyEnabled;
        this.switches = downloadSwitches != null ? downloadSwitches : new DownloadSwitches(false, false);
        this.appInfo = downloadAppInfo;
        if (downloadAppInfo == null) {
            this.appInfo = new DownloadAppInfo();
        }
        // Progress and total size are stored on appInfo rather than on this object, so they are
        // copied in only after appInfo has been given its fallback.
        DownloadAppInfo downloadAppInfo2 = this.appInfo;
        downloadAppInfo2.progress = progress;
        downloadAppInfo2.totalSize = totalSize;
    }

    @Override
    public IDownloadListener castBinder(IBinder iBinder) {
        // The AIDL Stub's asInterface returns the local implementation when the binder lives in
        // the same process and a proxy otherwise.
        return IDownloadListener.Stub.asInterface(iBinder);
    }

    public void setSessionId(String id) {
        this.sessionId = id;
    }

    /**
     * Copies values into a new TaskInfo: the base meta into source, progress into retryCount,
     * total size into priority, the notify flag into completed and the switches' wifi flag into
     * cancelled.
     */
    public TaskInfo toDownloadStatus() {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.source = getMeta();
        taskInfo.retryCount = getProgress();
        taskInfo.priority = getTotalSize();
        taskInfo.completed = isNotifyEnabled();
        taskInfo.cancelled = getSwitches().isWifiAllowed();
        return taskInfo;
    }

    public DownloadAppInfo getAppInfo() {
        return this.appInfo;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Progress and total size are read from and written to appInfo, the same fields that go into
     * its JSON.
     */
    public int getProgress() {
        return this.appInfo.progress;
    }

    public int getTotalSize() {
        return this.appInfo.totalSize;
    }

    public DownloadSwitches getSwitches() {
        return this.switches;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public boolean isNotifyEnabled() {
        return this.notifyEnabled;
    }

    public boolean isWifiOnly() {
        return this.wifiOnly;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Base fields come first; the Parcel constructor calls super(parcel) before reading the
        // fields below, so both sides keep this order.
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.sessionId);
        parcel.writeInt(this.state);
        // Booleans go out as ints through toInt and are read back with isPositive.
        parcel.writeInt(toInt(this.wifiOnly));
        parcel.writeInt(toInt(this.notifyEnabled));
        // Switches and app info are sent as JSON text from their own toJson methods; the receiving
        // side parses them with the matching fromJson.
        parcel.writeString(this.switches.toJson());
        parcel.writeString(this.appInfo.toJson());
    }

    public void setProgress(int progress) {
        this.appInfo.progress = progress;
    }

    /**
     * Logs any exception thrown while parsing and returns null, which the Parcel constructor
     * replaces with an empty DownloadAppInfo.
     */
    private final DownloadAppInfo parseAppInfo(String json) {
        try {
            return DownloadAppInfo.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG2, decode(new byte[]{}, ""), e);
            return null;
        }
    }

    @Override
    public int defaultVersion() {
        return 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in the order writeToParcel wrote them. With a null parcel nothing is read past
     * super. An exception is logged and stops the reads, so fields after the failing one keep the
     * values they had.
     */
    public DownloadListenerParcel(Parcel parcel) {
        super(parcel);
        if (parcel != null) {
            try {
                this.sessionId = parcel.readString();
                // A null or empty session id from the sender is replaced with a newly generated
                // one.
                if (TextUtils.isEmpty(this.sessionId)) {
                    this.sessionId = generateSessionId();
                }
                this.state = parcel.readInt();
                this.wifiOnly = isPositive(parcel.readInt());
                this.notifyEnabled = isPositive(parcel.readInt());
                // fromJson returns null for text it cannot parse, which becomes both-false
                // switches here.
                this.switches = DownloadSwitches.fromJson(parcel.readString());
                if (this.switches == null) {
                    this.switches = new DownloadSwitches(false, false);
                }
                this.appInfo = parseAppInfo(parcel.readString());
                if (this.appInfo == null) {
                    this.appInfo = new DownloadAppInfo();
                }
            } catch (Exception e) {
                Log.e(decode(new byte[]{}, ""), decode(new byte[]{}, ""), e);
            }
        }
    }

    /**
     * Two network flags stored as one JSON object with a boolean under each key; optBoolean reads
     * a missing key as false.
     */
    public static class DownloadSwitches {
        private static final String KEY_CELLULAR_ALLOWED = decode(new byte[]{}, "");
        private static final String KEY_WIFI_ALLOWED = decode(new byte[]{}, "");
        private boolean cellularAllowed;
        private boolean wifiAllowed;

        public DownloadSwitches(boolean cellularAllowed, boolean wifiAllowed) {
            this.cellularAllowed = cellularAllowed;
            this.wifiAllowed = wifiAllowed;
        }

        public boolean isWifiAllowed() {
            return this.wifiAllowed;
        }

        public String toJson() {
            JSONObject json = new JSONObject();
            // A JSONException from put is only printed, and the object's text so far is still
            // returned.
            try {
                json.put(KEY_CELLULAR_ALLOWED, this.cellularAllowed);
                json.put(KEY_WIFI_ALLOWED, this.wifiAllowed);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        /**
         * Malformed text makes the JSONObject constructor throw; the exception is logged and null
         * is returned.
         */
        public static DownloadSwitches fromJson(String json) {
            try {
                JSONObject parsed = new JSONObject(json);
                return new DownloadSwitches(parsed.optBoolean(KEY_CELLULAR_ALLOWED), parsed.optBoolean(KEY_WIFI_ALLOWED));
            } catch (Exception e) {
                Log.e(decode(new byte[]{}, ""), decode(new byte[]{}, ""), e);
                return null;
            }
        }
    }

    /**
     * progress and totalSize are public and are read and written directly by the outer class.
     */
    public static class DownloadAppInfo {
        public int progress = 0;
        public int totalSize = 0;
        private String appName;
        private String downloadUrl;
        private long fileSize;
        private String filePath;
        private String md5;
        private String packageName;
        private static final String KEY_PACKAGE_NAME = decode(new byte[]{}, "");
        private static final String KEY_APP_NAME = decode(new byte[]{}, "");
        private static final String KEY_DOWNLOAD_URL = decode(new byte[]{}, "");
        private static final String KEY_FILE_PATH = decode(new byte[]{}, "");
        private static final String KEY_FILE_SIZE = decode(new byte[]{}, "");
        private static final String KEY_MD5 = decode(new byte[]{}, "");
        private static final String KEY_VERSION_CODE = decode(new byte[]{}, "");
        private static final String KEY_PROGRESS_MAX = decode(new byte[]{}, "");

        public DownloadAppInfo() {
        }

        /**
         * optString yields an empty string and optInt yields 0 for missing keys. The file size is
         * read through optInt and widened to long by the eight-argument constructor.
         */
        public static DownloadAppInfo fromJson(String json) {
            try {
                JSONObject parsed = new JSONObject(json);
                return new DownloadAppInfo(parsed.optString(KEY_PACKAGE_NAME), parsed.optString(KEY_APP_NAME), parsed.optString(KEY_DOWNLOAD_URL), parsed.optString(KEY_FILE_PATH), parsed.optInt(KEY_FILE_SIZE), parsed.optString(KEY_MD5), parsed.optInt(KEY_VERSION_CODE), parsed.optInt(KEY_PROGRESS_MAX));
            } catch (Exception e) {
                Log.e(decode(new byte[]{}, ""), decode(new byte[]{}, ""), e);
                return null;
            }
        }

        /**
         * Leaves progress and totalSize at 0.
         */
        public DownloadAppInfo(String packageName, String appName, String downloadUrl, String filePath, long fileSize, String md5) {
            this.packageName = packageName;
            this.appName = appName;
            this.downloadUrl = downloadUrl;
            this.filePath = filePath;
            this.fileSize = fileSize;
            this.md5 = md5;
        }

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_PACKAGE_NAME, this.packageName);
                json.put(KEY_APP_NAME, this.appName);
                json.put(KEY_DOWNLOAD_URL, this.downloadUrl);
                json.put(KEY_FILE_PATH, this.filePath);
                json.put(KEY_FILE_SIZE, this.fileSize);
                json.put(KEY_MD5, this.md5);
                // Progress is written under KEY_VERSION_CODE and totalSize under KEY_PROGRESS_MAX,
                // and fromJson reads those keys back into the same fields, so both values survive
                // a round trip.
                json.put(KEY_VERSION_CODE, this.progress);
                json.put(KEY_PROGRESS_MAX, this.totalSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        public DownloadAppInfo(String packageName, String appName, String downloadUrl, String filePath, int fileSize, String md5, int progress, int totalSize) {
            this.packageName = packageName;
            this.appName = appName;
            this.downloadUrl = downloadUrl;
            this.filePath = filePath;
            this.fileSize = (long) fileSize;
            this.md5 = md5;
            this.progress = progress;
            this.totalSize = totalSize;
        }
    }
}
