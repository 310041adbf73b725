package com.torbedor.iReader.account;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Measures how long a book stays open and keeps each reading as a record for the experience upload
 * ({@link ExperienceEncoder} reads them, {@link ExperienceUploader} sends them).
 */
public final class ExperienceOpenBookManager {

    private static final String KEY_ORDER_ID = "Exp_Next_OrderId";
    private static final ExperienceOpenBookManager sInstance = new ExperienceOpenBookManager();

    private BookItem mOpenBook;
    private long mOpenTime;

    private ExperienceOpenBookManager() {
    }

    public static ExperienceOpenBookManager getInstance() {
        return sInstance;
    }

    /**
     * Opening replaces a book already open; its reading so far is not recorded.
     */
    public synchronized void openBook(BookItem book) {
        mOpenBook = book;
        mOpenTime = System.currentTimeMillis();
    }

    public synchronized boolean isOpened() {
        return mOpenBook != null;
    }

    /** Same as {@link #isOpened()}. */
    public synchronized boolean isExperienceBook() {
        return isOpened();
    }

    /** Same as {@link #isOpened()}. */
    public synchronized boolean c() {
        return isOpened();
    }

    /**
     * Ends the reading of the open book and keeps its record for the user.
     *
     * @param navigated whether the reader moved in the book (kept with the record)
     */
    public synchronized void closeBook(String userName, BookItem book, boolean navigated) {
        BookItem open = mOpenBook;
        // Cleared first, so even a close that records nothing ends the reading.
        mOpenBook = null;
        if (open == null) {
            return;
        }
        // Whole seconds: a reading of 999 ms gives 0 and leaves no record.
        long seconds = (System.currentTimeMillis() - mOpenTime) / 1000;
        if (seconds <= 0) {
            return;
        }
        // The passed book wins over the one given to openBook.
        BookItem item = book != null ? book : open;
        try {
            JSONObject record = new JSONObject();
            record.put("user", userName == null ? "" : userName);
            record.put("bookId", item.mBookID);
            record.put("bookName", item.mName == null ? "" : item.mName);
            record.put("seconds", seconds);
            // Epoch milliseconds of the close.
            record.put("end", System.currentTimeMillis());
            record.put("navigated", navigated ? 1 : 0);
            // Newline-ended, because ExperienceEncoder splits the file into records by line.
            append(record.toString() + "\n");
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** The order id the server asked the next upload to carry. */
    public void setNextOrderId(String orderId) {
        // Null is stored as "", which getNextOrderId also returns when nothing is stored.
        SPHelperTemp.getInstance().setString(KEY_ORDER_ID, orderId == null ? "" : orderId);
    }

    public String getNextOrderId() {
        return SPHelperTemp.getInstance().getString(KEY_ORDER_ID, "");
    }

    /** After an upload for the user: a reading still open starts counting anew. */
    public synchronized void refresh(String userName) {
        if (mOpenBook != null) {
            // Only the clock restarts; the time before it is dropped.
            mOpenTime = System.currentTimeMillis();
        }
    }

    private static void append(String line) throws Exception {
        // Taken while this manager's own lock is held; the file lock is always the inner one.
        synchronized (ExperienceFiles.class) {
            File file = new File(ExperienceFiles.pendingPath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Appending keeps records of earlier readings and other users.
            OutputStream out = new FileOutputStream(file, true);
            try {
                out.write(line.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
    }
}
