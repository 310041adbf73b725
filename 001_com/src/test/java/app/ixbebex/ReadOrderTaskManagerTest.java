package app.ixbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadOrderTaskManagerTest {

    /** A front task that only changes state, as a chapter the reader opens would. */
    private static final class FrontTask extends ReadOrderTask {
        @Override
        protected String getTaskKey() {
            return "front_chapter";
        }

        @Override
        protected int getBookId() {
            return 7;
        }
    }

    @Test
    public void aBackgroundPackDownloadWaitingOnItsFeeAnswerIsPausedByAFrontTaskAndKept() throws Exception {
        // The fee server takes the request but has not answered yet when the front task starts.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            IxbeBexFeeInfo feeInfo = new IxbeBexFeeInfo();
            feeInfo.bookId = 7;
            feeInfo.bookName = "book7";
            feeInfo.startIndex = 1;
            feeInfo.downloadURL = "http://127.0.0.1:" + server.getLocalPort() + "/fee?bid=7";
            IxbeBexDownloadTask pack = new IxbeBexDownloadTask(null, feeInfo, IxbeBexDownloadTask.TYPE_SILENT);
            ReadOrderTaskManager manager = ReadOrderTaskManager.getInstance();

            manager.addAndStartBackgroundTask(pack);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, pack.getState());

            manager.startFrontTask(new FrontTask());
            shadowOf(Looper.getMainLooper()).idle();

            // Paused, and still held so that it resumes once the front task ends.
            assertEquals(2, pack.getState());
            assertTrue(manager.hasTask(pack.getTaskKey()));
        }
    }
}
