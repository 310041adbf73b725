package com.torbedor.iReader.Platform.Collection.behavior.repair;

/** Told how an upload of a queue's log ended. */
public interface ReportUploadListener {
    boolean onSuccess();

    boolean onFail();
}
