package com.torbedor.iReader.fileDownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {

    private static final byte[] BODY = "plugin body 0123456789".getBytes();
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String lastRange;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs never clash; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/file.zip", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            lastRange = range;
            // Only the open-ended form "bytes=N-" is understood: every non-digit is dropped, so
            // "bytes=7-" gives 7 and no header gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
            if (from > 0) {
                // For from = 7 and the 22-byte BODY this sends "bytes 7-21/22".
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
            }
            // 206 only for a resumed request; the length is what is left, 22 - 7 = 15 bytes in the
            // example.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, BODY.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(BODY, from, BODY.length - from);
            }
        });
        server.createContext("/missing.zip", ex -> {
            // A length of -1 sends the 404 with no body at all.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        // The real port is known only after binding, so the base URL is built from the server's
        // address.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The plugin screen's way: add the file, start it, and wait for the task to end. */
    private static FileDownload download(String name, String url, String[] error) throws Exception {
        FileDownloadInfor info = new FileDownloadInfor(17, FileDownloadConfig.getDownloadFullPath(name), 0, url,
                "", name, "", "", "", "", 1.0, name, true, null);
        FileDownload task = FileDownloadManager.getInstance().add(info);
        assertNotNull(task);
        task.addDownloadListener(new Download.DownloadListener2() {
            @Override public void onError(String desc) { error[0] = desc; }
            @Override public void onRecv2(DOWNLOAD_INFO downloadInfo) { }
            @Override public void onPause() { }
            @Override public void onCancel() { }
            @Override public void onFinish() { }
        });
        FileDownloadManager.getInstance().start(info.getFilePath());
        // At most 500 rounds of 10 ms, about 5 s; the loop stops at the first finish or reported
        // error.
        for (int i = 0; i < 500; i++) {
            int s = task.mDownloadInfo.downloadStatus;
            if (s == Download.STATUS_FINISH || error[0] != null) {
                break;
            }
            // Listener callbacks posted to the paused Robolectric main looper run only when it is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task;
    }

    @Test
    public void downloadStoresTheFileWhereTheAppExpectsIt() throws Exception {
        String[] error = new String[1];
        FileDownload task = download("plugin_a", base + "/file.zip", error);

        // The reported error, if any, is the failure message, so a broken download says why.
        assertEquals(error[0], Download.STATUS_FINISH, task.mDownloadInfo.downloadStatus);
        File saved = new File(FileDownloadConfig.getDownloadFullPath("plugin_a"));
        assertArrayEquals(BODY, Files.readAllBytes(saved.toPath()));
        // A finished download leaves no temporary file behind.
        assertFalse(new File(DOWNLOAD_INFO.createTmpPathName(saved.getPath())).exists());
    }

    @Test
    public void failedDownloadReportsTheError() throws Exception {
        String[] error = new String[1];
        FileDownload task = download("plugin_b", base + "/missing.zip", error);

        assertNotNull(error[0]);
        assertTrue(error[0], error[0].startsWith("EVENT_ON_ERROR"));
        // A failed download ends as paused, not finished, and creates no final file.
        assertEquals(Download.STATUS_PAUSE, task.mDownloadInfo.downloadStatus);
        assertFalse(new File(FileDownloadConfig.getDownloadFullPath("plugin_b")).exists());
    }

    /** A download that stopped half way goes on from the bytes already on the device. */
    @Test
    public void interruptedDownloadResumesFromItsPartialFile() throws Exception {
        String path = FileDownloadConfig.getDownloadFullPath("plugin_c");
        // The partial bytes go under the temporary name the manager resumes from, not the final
        // path.
        File partial = new File(DOWNLOAD_INFO.createTmpPathName(path));
        partial.getParentFile().mkdirs();
        // The first 7 bytes, so the resume must ask for "bytes=7-" and append the remaining 15.
        Files.write(partial.toPath(), java.util.Arrays.copyOf(BODY, 7));

        String[] error = new String[1];
        FileDownload task = download("plugin_c", base + "/file.zip", error);

        assertEquals(error[0], Download.STATUS_FINISH, task.mDownloadInfo.downloadStatus);
        // Proves the manager resumed rather than fetching the whole file again.
        assertEquals("bytes=7-", lastRange);
        assertArrayEquals(BODY, Files.readAllBytes(new File(path).toPath()));
    }
}
