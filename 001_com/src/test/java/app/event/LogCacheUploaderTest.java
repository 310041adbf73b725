package app.event;

import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.crashcollect.CrashCollectConstants;
import com.torbedor.iReader.crashcollect.LogFileCollector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crash-log resend that the remote config starts: logs younger than reserveDays are kept. */
@RunWith(RobolectricTestRunner.class)
public class LogCacheUploaderTest {

    @Test
    public void logFromLastMonthWithinReserveDaysIsKept() throws Exception {
        File dir = new File(PATH.getLogDir());
        dir.mkdirs();
        File log = new File(dir, "young" + CrashCollectConstants.FILE_SUFFIX);
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("crash".getBytes("UTF-8"));
        }
        // Written on the last day of last month, at most 31 days ago: younger than 40 days.
        Calendar written = Calendar.getInstance();
        written.set(Calendar.DAY_OF_MONTH, 1);
        written.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(log.setLastModified(written.getTimeInMillis()));

        LogFileCollector collector = new LogFileCollector();
        // No tag, so nothing is sent; 40 days of reserve.
        collector.init("http://127.0.0.1:1/log", "", 100000, 0, PATH.getLogDir() + ".cshiz", 40);
        new LogUploadThread(collector).join(10000);

        assertTrue("a log younger than reserveDays was deleted", log.exists());
    }
}
