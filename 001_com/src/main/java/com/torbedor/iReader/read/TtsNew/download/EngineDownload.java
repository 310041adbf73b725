package com.torbedor.iReader.read.TtsNew.download;

import android.os.Message;

import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.LocalFileBook;
import com.torbedor.iReader.read.Book.SerializedEpubBook;

/**
 * Fetches what the TTS engine needs of a paid book: the whole EPUB package, or single chapters of
 * a serialized EPUB. The engine's fee messages are passed in through handleMessage.
 */
public abstract class EngineDownload {

    /** Result of a chapter download. */
    public interface DownloadListener {
        void onDownloadFinish(int bookId, int chapter);

        void onDownloadFail(int code, String err, Object data);

        /** The chapter must be bought first. */
        void onShowOrderPage();
    }

    protected final BaseBook mBook;
    protected final Book_Property mProperty;
    protected DownloadListener mDownloadListener;

    protected EngineDownload(BaseBook book) {
        mBook = book;
        // create never passes null, but a null book is accepted here and leaves mProperty null.
        mProperty = book == null ? null : book.getBookProperty();
    }

    /**
     * A serialized EPUB downloads by chapter, an EPUB file book as a whole package; other books
     * have nothing to download (null).
     */
    public static EngineDownload create(BaseBook book) {
        if (book instanceof SerializedEpubBook) {
            return new SerializedEpubDownload(book);
        }
        if (book instanceof LocalFileBook) {
            return new EpubDownload(book);
        }
        return null;
    }

    /** Downloads the whole book of the given order; by default there is none. */
    public void downloadBook(int orderId, String name) {
    }

    /** Downloads one chapter; by default the book has no separate chapters. */
    public void downloadChapter(int bookId, int catalogId, boolean cache, DownloadListener downloadListener) {
    }

    /** Caches the chapters after the one being read; by default there are none. */
    public void downloadChapterByCache(int bookId, int catalogId) {
    }

    /** A purchase for this book has succeeded. */
    abstract void onFeeSuc();

    /**
     * The engine's fee messages: 111 the paid content has arrived, 112 and 90072 its download
     * failed, 600 it must be bought first.
     */
    public void handleMessage(Message msg) {
        // mDownloadListener is only what a subclass has stored. Without one, failures and the
        // order-page request are dropped, while 111 still reaches onFeeSuc.
        switch (msg.what) {
            case 111:
                onFeeSuc();
                break;
            case 112:
            case 90072:
                if (mDownloadListener != null) {
                    // The error text is always empty; the message's obj goes through as data.
                    mDownloadListener.onDownloadFail(msg.what, "", msg.obj);
                }
                break;
            case 600:
                if (mDownloadListener != null) {
                    mDownloadListener.onShowOrderPage();
                }
                break;
            // Other message codes are ignored.
            default:
                break;
        }
    }
}
