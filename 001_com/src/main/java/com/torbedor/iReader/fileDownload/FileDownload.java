package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.core.download.Download;

/**
 * The download task of one FileDownloadInfor. It shares the info's DOWNLOAD_INFO, so the lists
 * that hold the info see the progress, and it tells FileDownloadManager of each change.
 */
public class FileDownload extends Download {

    public FileDownloadInfor mFileProperty;

    public FileDownload(FileDownloadInfor property) {
        mFileProperty = property;
        init(property.mDownload_INFO);
    }

    @Override
    public void start() {
        super.start();
        FileDownloadManager.getInstance().onTaskChanged(this, FileDownloadStatusListener.ACTION_STARTED);
    }

    @Override
    protected void onRecv() {
        super.onRecv();
        FileDownloadManager.getInstance().onTaskProgress(this);
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        FileDownloadManager.getInstance().onTaskChanged(this, FileDownloadStatusListener.ACTION_SUCCESS);
    }

    @Override
    protected void onError() {
        super.onError();
        FileDownloadManager.getInstance().onTaskChanged(this, FileDownloadStatusListener.ACTION_FAILED);
    }

    @Override
    public void pause() {
        super.pause();
        FileDownloadManager.getInstance().onTaskChanged(this, STATUS_PAUSE);
    }

    @Override
    public void save() {
        FileDownloadManager.getInstance().saveTask(mDownloadInfo.filePathName);
    }
}
