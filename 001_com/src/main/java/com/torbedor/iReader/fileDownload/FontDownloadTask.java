package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the list of downloadable fonts (type 1, classic fonts 7) or skins (2) and registers each
 * entry with FileDownloadManager. The listener hears 5 with the entries, or 0 when the request
 * failed (a silent request, started by the app itself, reports only success).
 */
public class FontDownloadTask {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_OK = 5;

    /** The font list address; the type goes along as "type". */
    private static final String URL_FONT = URL.URL_BASE_PHP + "/api/font";

    public interface FontDownloadListener {
        void onResult(int what, ArrayList<FileDownloadInfor> results);
    }

    private final FontDownloadListener listener;
    private HttpChannel channel;
    private boolean silent;
    private volatile boolean cancelled;

    public FontDownloadTask(FontDownloadListener listener) {
        this.listener = listener;
    }

    public void start(int type) {
        start(type, false);
    }

    public void start(int type, boolean silent) {
        this.silent = silent;
        requestList(URL_FONT, type);
    }

    public void requestList(String url, final int type) {
        // Reset so a task that was cancelled before can be started again.
        cancelled = false;
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int event, Object data) {
                // Once cancelled, late events are dropped and the listener hears nothing.
                if (cancelled) {
                    return;
                }
                if (event == AbsHttpChannel.EVENT_ON_ERROR) {
                    report(RESULT_ERROR, null);
                } else if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    // A null answer becomes the text "null", which fails to parse and is reported
                    // as an error.
                    ArrayList<FileDownloadInfor> list = parse(String.valueOf(data), type);
                    report(list == null ? RESULT_ERROR : RESULT_OK, list);
                }
            }
        });
        // e.g. ".../api/font" becomes ".../api/font?type=1", while a URL already holding "?a=b"
        // gets "&type=1".
        String sep = url.indexOf('?') >= 0 ? "&" : "?";
        channel.getUrlString(URL.appendURLParam(url + sep + "type=" + type));
    }

    public void cancel() {
        cancelled = true;
        if (channel != null) {
            channel.cancel();
        }
    }

    private void report(int what, ArrayList<FileDownloadInfor> list) {
        // A silent request hides only failures; a result is always passed on.
        if (listener == null || (silent && what != RESULT_OK)) {
            return;
        }
        listener.onResult(what, list);
    }

    /**
     * The answer is {"code":0,"body":[...]} or a bare array; each entry names the file and where
     * it is downloaded from. Null when the answer cannot be read.
     */
    private static ArrayList<FileDownloadInfor> parse(String text, int type) {
        try {
            JSONArray array;
            String trimmed = text.trim();
            if (trimmed.startsWith("[")) {
                array = new JSONArray(trimmed);
            } else {
                JSONObject root = new JSONObject(trimmed);
                // A missing code counts as 0. Any other code is a failure.
                if (root.optInt("code", 0) != 0) {
                    return null;
                }
                array = root.optJSONArray("body");
                // A missing body gives an empty list, which is reported as success.
                if (array == null) {
                    array = new JSONArray();
                }
            }
            // Skins (2) go to the skin folder; every other type goes to the font folder.
            String dir = type == 2 ? PATH.getSkinDir() : PATH.getFontDir();
            ArrayList<FileDownloadInfor> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String fileName = item.optString("fileName");
                String downloadUrl = item.optString("downloadUrl");
                // Entries without a file name or a download URL are skipped.
                if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(downloadUrl)) {
                    continue;
                }
                // The entry's own type wins over the requested one.
                FileDownloadInfor info = new FileDownloadInfor(item.optInt("type", type), dir + fileName,
                        item.optInt("fileSize"), downloadUrl, item.optString("iconUrl"), fileName,
                        item.optString("showSize"), item.optString("applyVersion"), item.optString("crc"),
                        item.optString("introduce"), item.optDouble("version", 0), item.optString("showName"),
                        item.optBoolean("autoInstall"), null, item.optString("category"),
                        item.optString("previewImg"));
                // A known record is returned instead, so its status and progress are kept. A new
                // one is registered with status 0 and not started.
                FileDownloadInfor known = FileDownloadManager.getInstance().getProperty(info.getFilePath());
                if (known != null) {
                    list.add(known);
                } else {
                    FileDownloadManager.getInstance().add(info, 0);
                    list.add(info);
                }
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
