package yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Wi-Fi transfer server the Wi-Fi page starts, asked over HTTP on localhost. */
@RunWith(RobolectricTestRunner.class)
public class WifiServerControllerTest {

    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).build();
    /**
     * A fixed port, so only one server can run at a time.
     */
    private final String base = "http://127.0.0.1:" + WifiServerController.PORT;

    @After
    public void stop() {
        // Stopped after each test so the next start can bind the port again.
        WifiServerController.getInstance().stop();
    }

    private String call(Request.Builder request, int expectedStatus) throws Exception {
        try (Response r = client.newCall(request.build()).execute()) {
            assertEquals(expectedStatus, r.code());
            // The body is read before the response closes.
            return r.body().string();
        }
    }

    private String upload(String name, byte[] content) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("text/plain"), content))
                .build();
        return call(new Request.Builder().url(base + "/uploadFile").post(body), 200);
    }

    private static File awaitFile(File f) throws InterruptedException {
        // Up to 100 polls of 50 ms, 5 s in all; the file may appear only after the response.
        for (int i = 0; i < 100 && !f.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue("not stored: " + f, f.exists());
        return f;
    }

    @Test
    public void sameNameAgainIsStoredBesideTheFirst() throws Exception {
        APP.initAPPOnWelcome();
        WifiServerController.getInstance().start();
        // A nanoTime stem keeps the names clear of files left by earlier runs.
        String stem = "tnet-twice-" + System.nanoTime();
        byte[] first = "first".getBytes(StandardCharsets.UTF_8);
        byte[] second = "second".getBytes(StandardCharsets.UTF_8);
        upload(stem + ".txt", first);
        File one = awaitFile(new File(PATH.getBookDir(), stem + ".txt"));
        upload(stem + ".txt", second);
        // A clashing name gets "(1)" before the extension.
        File two = awaitFile(new File(PATH.getBookDir(), stem + "(1).txt"));
        assertTrue(java.util.Arrays.equals(first, Files.readAllBytes(one.toPath())));
        assertTrue(java.util.Arrays.equals(second, Files.readAllBytes(two.toPath())));
        one.delete();
        two.delete();
    }

    @Test
    public void servesTypesBooksAndStoresAnUploadedBook() throws Exception {
        APP.initAPPOnWelcome(); // the app's folders, made once the privacy terms were agreed
        WifiServerController.getInstance().start();
        assertTrue(WifiServerController.getInstance().isRunning());

        String types = call(new Request.Builder().url(base + "/getSupportType"), 200);
        assertTrue(types, types.contains("\"code\":0") && types.contains("\"TXT\""));

        String name = "tnet-wifi-" + System.nanoTime() + ".txt";
        // CRLF and a "--" line inside the content check that the upload is not cut at something
        // that looks like a boundary.
        byte[] content = "A small book sent over Wi-Fi.\r\n--not a boundary\r\n".getBytes(StandardCharsets.UTF_8);
        String upload = upload(name, content);
        assertTrue(upload, upload.contains("\"code\":0"));

        File stored = awaitFile(new File(PATH.getBookDir(), name));
        assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(stored.toPath())));
        // No .tmp file with the same stem is left behind.
        assertTrue(!new File(PATH.getBookDir(), name.replace(".txt", ".tmp")).exists());

        String books = call(new Request.Builder().url(base + "/getBookList"), 200);
        assertTrue(books, books.contains(name));

        call(new Request.Builder().url(base + "/nothing"), 404);
        stored.delete();
    }
}
