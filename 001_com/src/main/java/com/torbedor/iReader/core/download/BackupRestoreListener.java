package com.torbedor.iReader.core.download;

/** Result of a settings backup (upload) or restore (download). */
public interface BackupRestoreListener {
    /**
     * mode tells whether the backup or the restore failed.
     */
    void onFail(EventType mode);

    void onSuccess(EventType mode);
}
