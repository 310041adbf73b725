package com.torbedor.iReader.cartoon.download;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CartoonDownloadHelperTest {

    /** A comic whose record is not in memory keeps its unfinished downloads when deleteBook runs. */
    @Test
    public void deleteBookKeepsUnfinishedRecord() {
        CartoonDownloadHelper helper = CartoonDownloadHelper.getInstance();
        String bookId = "93017";
        try {
            helper.onTaskAdded(bookId, 3, "http://h/3");
            helper.cancelBook(bookId);

            helper.deleteBook(bookId);
            helper.cancelBook(bookId);

            assertEquals("http://h/3", helper.getSavePath(bookId, 3));
        } finally {
            helper.deleteCartoonData(bookId);
        }
    }
}
