/*
 * Downloads a backup archive and restores it into the shared-preferences directory. init adds the
 * app's URL parameters and remembers the local path. When the download finishes, the archive is
 * unpacked there, then deleted, and the listener is told of success. A download error or a failed
 * unpack reports onFail with RESTORE. The listener is optional.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.BackupRestoreListener;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.download.EventType;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.GzipUtil;

public class FileDownloadRestore extends Download {

    private BackupRestoreListener mListener;
    private String mPath;

    @Override
    public void init(String url, String path, int type, boolean append) {
        String h = "";
        // The URL with its appended parameters is what the base class downloads; mPath is kept for
        // unpacking.
        h += URL.appendURLParam(url);
        mPath = path;
        super.init(h, mPath, type, append);
    }

    @Override
    protected void onError() {
        super.onError();
        if (mListener != null) {
            mListener.onFail(EventType.RESTORE);
        }
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // unpack the downloaded backup into the shared-preferences directory
        GzipUtil gzip = new GzipUtil();
        // On failure the archive is not deleted, so it stays at mPath.
        boolean b = gzip.unzip(mPath, PATH.getSharePrefsDir(), true);
        if (b) {
            FILE.delete(mPath);
            if (mListener != null) {
                mListener.onSuccess(EventType.RESTORE);
            }
            // Sent after every successful restore, whether or not a listener is set.
            APP.sendEmptyMessage(621);
        } else {
            if (mListener != null) {
                mListener.onFail(EventType.RESTORE);
            }
        }
    }

    public void setOnBackupRestoreEventListener(BackupRestoreListener l) {
        mListener = l;
    }
}
