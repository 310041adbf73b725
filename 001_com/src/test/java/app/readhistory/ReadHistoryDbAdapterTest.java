package app.readhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** History saves run from several threads, each beginning, ending and closing (saveModel's pattern). */
@RunWith(RobolectricTestRunner.class)
public class ReadHistoryDbAdapterTest {

    /** A thread's transaction goes on after another thread's save closed the database. */
    @Test
    public void transactionOutlivesAnotherThreadsClose() throws Exception {
        ReadHistoryDbAdapter db = ReadHistoryDbAdapter.getInstance();
        CountDownLatch begun = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        Thread saver = new Thread(() -> {
            try {
                db.beginTransaction();
                begun.countDown();
                closed.await();
                db.execSQL("delete from " + ReadHistoryDbAdapter.TABLE_NAME);
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        saver.start();
        assertTrue(begun.await(10, TimeUnit.SECONDS));
        db.close();
        closed.countDown();
        saver.join(10000);
        assertNull(String.valueOf(failure[0]), failure[0]);
        assertTrue(ReadHistoryDbAdapter.getInstance().isTBExist(ReadHistoryDbAdapter.TABLE_NAME));
    }

    /** A book saved with no author, chapter name or listen status reads back with them empty, not the text null. */
    @Test
    public void missingValuesReadBackEmpty() {
        ReadHistoryModel model = new ReadHistoryModel();
        model.userId = Account.getInstance().getUserName();
        model.bookId = "11801";
        model.bookName = "book";
        model.isLastReadStatusTTS = null;
        model.updateTime = System.currentTimeMillis();
        assertTrue(ReadHistoryDbAdapter.getInstance().saveModel(model));
        ReadHistoryModel read = ReadHistoryDbAdapter.getInstance().getLastReadByBook("11801");
        assertEquals("", read.bookAuthor + read.getHistoryDesc() + read.isLastReadStatusTTS);
    }
}
