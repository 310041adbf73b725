package com.torbedor.iReader.core.download;

/** Which transfer of the settings zip a BackupRestoreListener hears about. */
public enum EventType {
    /**
     * The upload of the settings zip, which BackupTask reports.
     */
    BACKUP,
    /**
     * The download of the settings zip.
     */
    RESTORE
}
