package com.torbedor.iReader.read.Book;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Base of books shown as web pages (CHM): the book is opened on a worker thread by
 * {@link #open(Handler)}, its pages are served to the WebView by the local http server through
 * {@link IHttpStream}, and positions are page urls with scroll offsets instead of engine
 * positions. The engine-only parts of BaseBook get neutral answers here.
 */
public abstract class BaseHtmlBook extends BaseBook implements IHttpStream {

    /** Message what: opening failed / status; obj is the status code. */
    public static final int MSG_OPEN_STATUS = 400;

    /** 0 not opened, 1 opening, 3 opened. */
    protected volatile int mOpenStatus;
    private Handler mOpenHandler;

    protected BaseHtmlBook(String path) {
        super(path);
    }

    // ---- opening ----

    /** Opens the book on a worker thread; results go to the handler as messages. */
    public void open(Handler handler) {
        mOpenHandler = handler;
        if (mOpenStatus == 1 || mOpenStatus == 3) {
            return;
        }
        mOpenStatus = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (openBookInternal() != 1 && mOpenStatus != 3) {
                        mOpenStatus = 0;
                    }
                } catch (Throwable t) {
                    mOpenStatus = 0;
                    postOpenStatus(402);
                }
            }
        }, "html-book-open").start();
    }

    protected void postOpenStatus(int status) {
        Handler handler = mOpenHandler;
        if (handler != null) {
            Message m = Message.obtain();
            m.what = status;
            m.arg1 = status;
            handler.sendMessage(m);
        }
    }

    protected void postOpenMessage(Message message) {
        Handler handler = mOpenHandler;
        if (handler != null && message != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public abstract int openBookInternal();

    /** Reads the archive's index and table of contents. */
    public abstract void prepareChm() throws IOException;

    // ---- pages ----

    /** Url of the page to open for a saved position (the home page when none). */
    public abstract String getStartUrl(String position);

    /** Path of a page relative to the book's root. */
    public abstract String toRelativePath(String path);

    public abstract boolean addBookmark(Object webView, String summary);

    public abstract boolean hasBookmark(Object webView);

    public abstract ChapterItem getCurrentChapter(Object webView);

    public abstract int getCurrentPageIndex();

    public abstract boolean isZyEpub();

    public abstract boolean isReady();

    public abstract void refresh();

    public abstract Positon getPosition(String pos);

    public abstract void clearCache();

    /**
     * Stores the read position kept on the book item (subclasses fill it from the view first):
     * inserts the book when it has no record yet, otherwise updates it.
     */
    public void saveProgress(Object view, float x, float y) {
        if (mBookItem == null) {
            return;
        }
        mBookItem.mReadTime = System.currentTimeMillis();
        if (mBookItem.mID == -1) {
            DBAdapter.getInstance().insertBook(mBookItem);
        } else {
            DBAdapter.getInstance().updateBook(mBookItem);
        }
    }

    public abstract void addHighlight(BookHighLight light, int color);

    /** Byte offset of a page inside the archive (len bytes), for progress. */
    public abstract long getChapterOffset(String url, int len);

    @Override
    public abstract boolean isOpen();

    @Override
    public abstract boolean acceptRange();

    @Override
    public abstract boolean writeStream(OutputStream out, String position, int start, int end) throws IOException;

    // ---- BaseBook parts an HTML book answers plainly ----

    @Override
    public int getChapterCount() {
        ArrayList<ChapterItem> items = loadChapters(false);
        return items == null ? 0 : items.size();
    }

    @Override
    public String getBookTitle() {
        return mBookItem == null ? "" : mBookItem.mName;
    }

    @Override
    public int getLayoutVersion() {
        return 0;
    }

    @Override
    public Positon parsePosition(String sPos) {
        return getPosition(sPos);
    }

    @Override
    public boolean addPositionMark(String pos, float offsetX, float offsetY) {
        return false;
    }

    @Override
    public boolean removePositionMark(String pos, float offsetX, float offsetY) {
        return false;
    }

    @Override
    public boolean isChapterReady() {
        return isOpen();
    }

    @Override
    public boolean isPrepared() {
        return isReady();
    }

    @Override
    public boolean isCached() {
        return true;
    }

    @Override
    public boolean isPaginated() {
        return false;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }

    @Override
    public boolean isTextOnly() {
        return false;
    }

    @Override
    public boolean isOpenOk() {
        return isOpen();
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public IHttpStream getHttpStream() {
        return this;
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public long createNote(String pos, int styleNoteRect) {
        return -1;
    }

    @Override
    public ArrayList<BookMark> getBookMarks() {
        return mBookItem == null ? new ArrayList<BookMark>() : DBAdapter.getInstance().queryBookMarksA(mBookItem.mID);
    }

    @Override
    public boolean addBookMark(BookMark bookMark) {
        return bookMark != null && DBAdapter.getInstance().insertBookMark(bookMark) != -1;
    }

    @Override
    public boolean addBookMarks(ArrayList<BookMark> bookMarks) {
        boolean ok = true;
        if (bookMarks != null) {
            for (BookMark mark : bookMarks) {
                ok &= addBookMark(mark);
            }
        }
        return ok;
    }

    @Override
    public ArrayList<LocalIdeaBean> getIdeas() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<BookHighLight> getHighLights() {
        return mBookItem == null ? new ArrayList<BookHighLight>() : DBAdapter.getInstance().queryHighLightsList(mBookItem.mID);
    }

    @Override
    public void setReadOffset(float offsetX, float offsetY) {
        if (mBookItem != null) {
            mBookItem.mReadOffsetX = offsetX;
            mBookItem.mReadOffsetY = offsetY;
        }
    }

    /** Keeps the view's page and offsets; the view does the scrolling itself. */
    @Override
    public void scrollTo(Object position, float offsetX, float offsetY) {
        saveProgress(position, offsetX, offsetY);
    }

    @Override
    public String getChapterTitle(String pos) {
        return "";
    }

    @Override
    public void reloadBook() {
        refresh();
    }

    @Override
    public void updateHighLight2(BookHighLight highLight, int styleNoteYellow) {
        addHighlight(highLight, styleNoteYellow);
    }
}
