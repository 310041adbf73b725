package com.torbedor.iReader.core.download;

import com.torbedor.net.AbsHttpChannel;

/** Uploads the settings zip, and tells the BackupRestoreListener how the backup ended. */
public class BackupTask extends MultipartUploader {

    private BackupRestoreListener mListener;

    public BackupTask() {
        setListener(new UploadListener() {
            @Override
            public void onUploadEvent(int type, Object obj) {
                // Events that arrive before a listener is set are dropped.
                if (mListener == null) {
                    return;
                }
                if (type == AbsHttpChannel.EVENT_ON_ERROR) {
                    mListener.onFail(EventType.BACKUP);
                } else if (type == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    mListener.onSuccess(EventType.BACKUP);
                }
            }
        });
    }

    public void setOnBackupRestoreEventListener(BackupRestoreListener listener) {
        mListener = listener;
    }
}
