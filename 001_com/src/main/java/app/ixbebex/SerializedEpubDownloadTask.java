/*
 * Downloads one serialized-epub file for a book through a shared download queue and reports the
 * outcome to observers. The constructor validates its inputs, appends URL parameters, takes the
 * queue from ReadOrderTaskManager and creates the book and resource directories. markRunning
 * reuses an active or cached Download for the same file path or creates one, attaches a listener,
 * then starts it, marks it waiting, or enqueues it according to queue state. The listener removes
 * the download from the queue and detaches itself on finish, error and cancel; success is
 * signalled with notifyCancelled, failure with reportFailure, and progress is forwarded as app
 * message 121.
 */
package app.ixbebex;

import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubDownloadManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;

public final class SerializedEpubDownloadTask extends ReadOrderTask
{
    private int bookId;
    private String downloadUrl;
    private String filePath;
    /**
     * Shared queue that owns Download objects keyed by file path, so separate tasks for the same
     * file reuse one download.
     */
    private SerializedEpubDownloadManager downloadQueue;
    private Download download;
    private Download.DownloadListener2 downloadListener;
    private boolean switchCdn;
    private String fileType;

    public SerializedEpubDownloadTask(int bookId, String serialized_epubUrl, String filePathName)
    {
        this(bookId, serialized_epubUrl, filePathName, false, null);
    }

    public SerializedEpubDownloadTask(int bookId, String serialized_epubUrl, String filePathName, boolean switchCdn, String fileType)
    {
        // A non-positive bookId, empty URL or empty path throws at construction, before any
        // directory is created.
        if (bookId <= 0 || StringUtil.isEmpty(serialized_epubUrl) || StringUtil.isEmpty(filePathName))
            throw new RuntimeException("bookId or downloadUrl or filePathName can not be null");
        BaseAccountHandler.checkAccountState();
        this.switchCdn = switchCdn;
        this.fileType = fileType;
        this.bookId = bookId;
        this.downloadUrl = URL.appendURLParam(serialized_epubUrl);
        this.filePath = filePathName;

        downloadQueue = ReadOrderTaskManager.getInstance().getHelper();

        FILE.createDir(PATH.getSerializedEpubBookDir(this.bookId));
        FILE.createDir(PATH.getSerializedEpubBookResDir(this.bookId));
    }

    @Override
    public void markCancelled()
    {
        super.markCancelled();
        if (download != null)
        {
            download.cancel();
        }
    }

    @Override
    public void markRunning()
    {
        super.markRunning();

        // Detaches the listener from a previous run so a restart does not leave two listeners
        // reporting on the same download.
        if (download != null)
        {
            download.removeDownloadListener(downloadListener);
        }

        if (Device.getNetType() == -1)
        {
            reportFailure("HTTP.NET_TYPE_INVALID");
            return;
        }

        // Lookup order is the active download for this path, then a cached one, then a new
        // Download.
        download = downloadQueue.getDownload(filePath);
        if (download == null)
        {
            download = downloadQueue.getCachedDownload(filePath);
            if (download == null)
            {
                download = new Download();
                download.init(downloadUrl, filePath, 0, true, false);
                download.enableSwitchCdn(switchCdn); // 支持CDN切换
                download.setFileType(fileType);
            }
        }

        downloadListener = new Download.DownloadListener2()
        {
            @Override
            public void onCancel()
            {
                downloadQueue.removeFromQueue(filePath);
                download.removeDownloadListener(downloadListener);
                reportFailure("DownloadListener.onCancel");
                LOG.E("SERIALIZEDEPUB", "SerializedEpubDownloadManager onCancel ::" + filePath);
            }

            @Override
            public void onPause()
            {
                // Reports failure only while the queue still lists the path and the manager still
                // holds the task for this book's key; other pauses are just logged.
                if (downloadQueue.isDownloading(filePath))
                {
                    if (ReadOrderTaskManager.getInstance().hasTask(SerializedEpubHelper.ixbeBexTaskKey4(String.valueOf(bookId))))
                    {
                        reportFailure("DownloadListener.onPause");
                    }
                }
                LOG.E("SERIALIZEDEPUB", "SerializedEpubDownloadManager onPause ::" + filePath);
            }

            @Override
            public void onError(String error)
            {
                downloadQueue.removeFromQueue(filePath);
                download.removeDownloadListener(downloadListener);

                // Errors whose text contains EVENT_ON_ERROR, or any error when null is passed, are
                // still reported as task failure but not sent as a custom error report.
                if (error == null || !error.contains("EVENT_ON_ERROR"))
                {
                    java.util.HashMap<String, String> params = new java.util.HashMap<>();
                    params.put("url", URL.appendURLParam(downloadUrl));
                    params.put("error_msg", error);
                    PluginRely.reportCustomErr("接口响应信息", "http_book_download_error", new Exception(error), params);
                }
                reportFailure("DownloadListener.onError," + error);
                LOG.E("SERIALIZEDEPUB", "SerializedEpubDownloadManager onError ::" + filePath);
            }

            @Override
            public void onFinish()
            {
                LOG.I("GZGZ_FEE", "Download Task 下载完成：" + filePath);
                downloadQueue.removeFromQueue(filePath);
                download.removeDownloadListener(downloadListener);
                // Completion is signalled through notifyCancelled; DrmTokenTask's observer treats
                // it as success and moves on to the token request.
                notifyCancelled();
                LOG.D("SERIALIZEDEPUB", "SerializedEpubDownloadManager onFinish ::" + filePath);
            }

            @Override
            public void onRecv2(DOWNLOAD_INFO download_info)
            {
                Message msg = new Message();
                msg.what = 121;
                Bundle bundle = new Bundle();
                bundle.putSerializable("downloadInfo", download_info);
                msg.setData(bundle);
                APP.sendMessage(msg);
            }
        };
        download.addDownloadListener(downloadListener);

        // A path the queue already tracks is started now if a slot is free; when all slots are
        // taken it is marked waiting unless it is the first queued entry, which is left as it is.
        // Example: max 2 and active 2 means waiting.
        if (downloadQueue.isDownloading(filePath))
        {
            if (downloadQueue.getActiveCount() >= downloadQueue.getMaxConcurrent())
            {
                if (downloadQueue.getFirstQueued() != download)
                {
                    download.waiting();
                }
            } else
            {
                download.start();
            }
        } else
        {
            // A new path is handed to the queue, which decides when to start it.
            downloadQueue.addToQueue(filePath, download);
        }
    }

    @Override
    public void markDone()
    {
        super.markDone();
        if (download != null)
        {
            // markDone pauses rather than discards the download, so resume can restart it.
            download.pause();
        }
    }

    @Override
    public void resume()
    {
        super.resume();
        if (download != null)
        {
            download.reStart();
        }
    }

    @Override
    protected int getBookId()
    {
        return this.bookId;
    }

    @Override
    protected String getTaskKey()
    {
        // Example: bookId 7 gives "DownloadTask_7_" followed by the file path, an underscore and
        // the parameterised URL.
        return "DownloadTask_" + this.bookId + "_" + this.filePath + "_" + this.downloadUrl;
    }
}
