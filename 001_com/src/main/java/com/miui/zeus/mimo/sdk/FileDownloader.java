/*
 * Downloads a URL to a local file on an executor thread and reports the outcome through the
 * Reporter success and failure methods. download ignores a request whose URL is already in
 * downloadingUrls or whose path is empty. Otherwise it records the URL and queues a DownloadTask.
 * The task builds an HttpRequest, runs it through MimoHttpClient with a timeout of three times
 * NetworkConfig.BASE_TIMEOUT, copies the body to disk and checks that the file exists. Every
 * handled exit removes the URL from the set, so the same URL can be requested again later.
 */
package com.miui.zeus.mimo.sdk;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;
import com.miui.zeus.mimo.sdk.server.http.HttpRequest;
import com.zalmevel.proxythread.threadopt.ThreadOptimize;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

import mimo_1011.strings.codec.StringDecoder;

public class FileDownloader extends Reporter {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final String tag = StringDecoder.decode(new byte[]{}, "");
    private final ExecutorService executor = ThreadOptimize.replaceNewFixedThreadPool(1);
    /**
     * Holds URLs accepted by download and not yet finished. It is a concurrent set because
     * download adds from the caller's thread while tasks remove from the executor thread.
     */
    private final Set<String > downloadingUrls = new CopyOnWriteArraySet<>();
    /**
     * Timeout used for the download requests.
     */
    private static final int timeout = NetworkConfig.BASE_TIMEOUT * 3;

    public FileDownloader() {
    }

    @Override
    public void download(String url, String filePath, @NonNull final LoadRequest callback) {
        // When PatchProxy reports the call as supported, the normal body is skipped entirely.
        if (PatchProxy.proxy(new Object[]{url, filePath, callback}, this, changeQuickRedirect, false, 2380,
                new Class[]{String.class, String.class, LoadRequest.class}, void.class).isSupported) {
            return;
        }
        // A duplicate URL or an empty path is dropped silently, and the callback is never invoked.
        if (downloadingUrls.contains(url) || TextUtils.isEmpty(filePath)) {
            return;
        }
        downloadingUrls.add(url);
        executor.execute(new DownloadTask(url, filePath, callback));
    }

    public class DownloadTask implements Runnable {
        public static ChangeQuickRedirect changeQuickRedirect;
        private String url;
        private String filePath;
        @NonNull private LoadRequest callback;
        private long startTime;

        public DownloadTask(String url, String filePath, @NonNull LoadRequest callback) {
            this.url = url;
            this.filePath = filePath;
            this.callback = callback;
            // The start time is taken when the task is created, so the startTime passed to the
            // reports includes time spent waiting in the executor queue.
            startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2381, new Class[0],
                    void.class).isSupported) {
                return;
            }
            MimoHttpClient client = new MimoHttpClient();
            ApiResult<HttpRequest> builderResult = HttpRequest.create(url, callback.getHeaders(), true);
            // A request that cannot be built is reported with the builder's meta as the failure.
            if (!builderResult.isSuccess()) {
                downloadingUrls.remove(url);
                reportFailure(url, callback, startTime, builderResult.getMeta());
                return;
            }
            ApiResult<HttpResponse> responseResult = client.executeWithTimeout(builderResult.getData(),
                    getTimeout());
            if (!responseResult.isSuccess()) {
                downloadingUrls.remove(url);
                reportFailure(url, callback, startTime, responseResult.getMeta());
                return;
            }
            try {
                FileOutputStream fs = null;
                InputStream is = responseResult.getData().getInputStream();
                // Below API 26 the body is copied by hand, because java.nio.file.Files only exists
                // from API 26. Both branches overwrite any existing file at filePath.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 兼容8.0以下
                    byte[] buffer = new byte[8192];
                    fs = new FileOutputStream(filePath);
                    int readBytes;
                    int bufferSize = 1024;
                    // Reads at most 1024 bytes per pass, even though the buffer holds 8192.
                    while ((readBytes = is.read(buffer, 0, bufferSize)) != -1) {
                        fs.write(buffer, 0, readBytes);
                    }
                } else {
                    Path cachePath = Paths.get(filePath);
                    Files.copy(is, cachePath, StandardCopyOption.REPLACE_EXISTING);
                }
                StreamUtils.closeQuietly(fs);
                StreamUtils.closeQuietly((Closeable) is);

                if (!downloadingUrls.isEmpty()) {
                    downloadingUrls.remove(url);
                }
                // 返回成功
                if (FileUtils.pathExists(filePath)) {
                    reportSuccess(url, callback, startTime);
                    return;
                }
                // Reached when the copy returned normally but no file is found at filePath.
                reportFailure(url, callback, startTime, new LoadError(DiagnosisStep.KEY_EXCEPTION_WHEN_DOWNLOAD_TO_FILE, null,
                        new Throwable(StringDecoder.decode(new byte[]{}, "") +
                                filePath +
                                StringDecoder.decode(new byte[]{}, ""))));
            } catch (Exception e) {
                // Any exception from reading, writing or closing is reported under the same
                // download-to-file key, with the exception attached.
                downloadingUrls.remove(url);
                reportFailure(url, callback, startTime,
                        new LoadError(DiagnosisStep.KEY_EXCEPTION_WHEN_DOWNLOAD_TO_FILE, StringDecoder.decode(new byte[]{}, ""), e));
            }
        }
    }

    private static int getTimeout() {
        return timeout;
    }
}
