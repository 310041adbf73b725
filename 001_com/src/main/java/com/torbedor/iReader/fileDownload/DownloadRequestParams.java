package com.torbedor.iReader.fileDownload;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The extra facts of a download, kept as string pairs so that FileDownloadStore can save them as
 * JSON: the report callback, the package of an apk and what to do once the file is there. Any
 * other pair ("appId", "updateURL", "isDiffUpdate", "downloadtype", "bookId", ...) is put by the
 * code that starts the download.
 */
public class DownloadRequestParams implements Serializable {

    private static final String KEY_CALLBACK_URL = "callback_url";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_VERSION = "version";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_FINISH_INSTALL = "finishInstall";
    private static final String KEY_INSTALL_AFTER_DOWNLOAD = "installAfterDownload";
    private static final String KEY_SHOW_DOWNLOAD_PAGE = "showDownloadPage";
    private static final String KEY_DOWNLOAD_TYPE = "downloadtype";
    private static final String KEY_CID = "cid";

    /**
     * The map never holds a null key or value, because put drops them. LinkedHashMap makes toJson
     * write the pairs in the order they were put.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    /**
     * @param finishInstall        the app's own update: installed when the download ends
     * @param installAfterDownload an apk the user asked for: installed when the download ends
     * @param showDownloadPage     the download page is opened for it
     */
    public void setDownloadInfo(String callbackUrl, String packageName, String version, int versionCode,
                                boolean finishInstall, boolean installAfterDownload, boolean showDownloadPage) {
        put(KEY_CALLBACK_URL, callbackUrl);
        put(KEY_PACKAGE_NAME, packageName);
        put(KEY_VERSION, version);
        // Stored as text; getVersionCode gives -1 when it does not parse.
        put(KEY_VERSION_CODE, String.valueOf(versionCode));
        // Booleans are kept as "true" or "false" and read back with Boolean.parseBoolean, so a
        // missing key reads as false.
        put(KEY_FINISH_INSTALL, String.valueOf(finishInstall));
        put(KEY_INSTALL_AFTER_DOWNLOAD, String.valueOf(installAfterDownload));
        put(KEY_SHOW_DOWNLOAD_PAGE, String.valueOf(showDownloadPage));
    }

    /** A null value removes the key. */
    public void put(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /** The value of the key, or "" when there is none. */
    public String get(String key) {
        // A missing key reads as "", so callers cannot tell it apart from an empty value.
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void remove(String key) {
        values.remove(key);
    }

    public String getPackageName() {
        return get(KEY_PACKAGE_NAME);
    }

    public String getVersion() {
        return get(KEY_VERSION);
    }

    public int getVersionCode() {
        try {
            // Missing or non-integer text, e.g. "" or "1.2", gives -1.
            return Integer.parseInt(get(KEY_VERSION_CODE));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getCid() {
        return get(KEY_CID);
    }

    public boolean isFinishInstall() {
        return Boolean.parseBoolean(get(KEY_FINISH_INSTALL));
    }

    /** The app's own update package. */
    public boolean isAppUpdate() {
        // This is the same flag as isFinishInstall, which marks the app's own update.
        return isFinishInstall();
    }

    public boolean isInstallAfterDownload() {
        return Boolean.parseBoolean(get(KEY_INSTALL_AFTER_DOWNLOAD));
    }

    public boolean needShowDownloadPage() {
        return Boolean.parseBoolean(get(KEY_SHOW_DOWNLOAD_PAGE));
    }

    /** A plugin package: plugin downloads carry their "downloadtype". */
    public boolean isPlugin() {
        // Any non-empty "downloadtype" counts, whatever its value.
        return !TextUtils.isEmpty(get(KEY_DOWNLOAD_TYPE));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static DownloadRequestParams fromJson(JSONObject json) {
        DownloadRequestParams params = new DownloadRequestParams();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The null fallback turns a missing key into null, and put drops it. Values that
                // are not strings come back as text, e.g. 5 becomes "5".
                params.put(key, json.optString(key, null));
            }
        }
        return params;
    }

    /**
     * Reports a download event ("download", ...) of an app to its callback URL. The answer is not
     * read.
     */
    public static void sendCallback(String callbackUrl, String appId, String cid, String action) {
        if (TextUtils.isEmpty(callbackUrl)) {
            return;
        }
        // appendQueryParameter encodes the values and keeps the callback URL's own query.
        Uri.Builder builder = Uri.parse(callbackUrl).buildUpon();
        // Null ids are sent as empty parameters rather than left out.
        builder.appendQueryParameter("appId", appId == null ? "" : appId);
        builder.appendQueryParameter("cid", cid == null ? "" : cid);
        builder.appendQueryParameter("action", action == null ? "" : action);
        new HttpChannel().getUrlString(URL.appendURLParam(builder.build().toString()));
    }
}
