package com.torbedor.iReader.read.TtsNew.download;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the chapter list of a serialized EPUB before the TTS engine plays it: the cached list
 * first, then the server's, through the book's chapter-list live data (1 the list, 3 a failure).
 * Other books carry their catalog in the file and need none (create gives null).
 */
public class CatalogDownload {

    /** Result of a chapter-list load. */
    public interface DownloadListener {
        /** The first list has arrived. */
        void onSuccess(List<ChapterItem> catalogs);

        void onFail(int code, String err);

        /** A later, newer list has arrived. */
        void onUpdata(List<ChapterItem> catalogs);
    }

    private final SerializedEpubBook mBook;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private CatalogDownload(SerializedEpubBook book) {
        mBook = book;
    }

    public static CatalogDownload create(BaseBook book) {
        if (book instanceof SerializedEpubBook) {
            return new CatalogDownload((SerializedEpubBook) book);
        }
        return null;
    }

    /**
     * Starts loading the list; false when it cannot start (no book id). The listener hears on the
     * main thread.
     */
    public boolean loadChapListToEngine(final DownloadListener listener) {
        // Without a book item or with id 0 the listener is never called; the caller only sees
        // false.
        if (mBook.getBookItem() == null || mBook.getBookItem().mBookID == 0) {
            return false;
        }
        final MsgLiveData<ArrayList<ChapterItem>> liveData = new MsgLiveData<>();
        // An array so that both the observer and the posted runnable can set it. Both run on the
        // main thread, so no lock is needed.
        final boolean[] delivered = new boolean[1];
        final Observer<MsgLiveData.MsgData<ArrayList<ChapterItem>>> observer =
                new Observer<MsgLiveData.MsgData<ArrayList<ChapterItem>>>() {
                    @Override
                    public void onChanged(MsgLiveData.MsgData<ArrayList<ChapterItem>> msg) {
                        // A null listener drops every result, but the load still runs.
                        if (msg == null || listener == null) {
                            return;
                        }
                        if (msg.what == 1) {
                            List<ChapterItem> list = msg.value;
                            // Only the first list goes to onSuccess and every later one to
                            // onUpdata. A non-empty cache followed by the server's list gives one
                            // success, then one update.
                            if (delivered[0]) {
                                listener.onUpdata(list);
                            } else {
                                delivered[0] = true;
                                listener.onSuccess(list);
                            }
                        } else if (msg.what == 3 && !delivered[0]) {
                            // A failed refresh after a list was delivered keeps that list.
                            liveData.removeObserver(this);
                            listener.onFail(msg.what, msg.errMsg);
                        }
                    }
                };
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                liveData.observeForever(observer);
                // With false this returns the cached list, if any; the server's list comes later
                // through liveData.
                ArrayList<ChapterItem> cached = mBook.loadChapterList(false, liveData);
                // An empty or missing cache is not a delivery, so onSuccess is left to the
                // server's list and a failure can still be reported.
                if (cached != null && !cached.isEmpty() && !delivered[0]) {
                    delivered[0] = true;
                    if (listener != null) {
                        listener.onSuccess(cached);
                    }
                }
            }
        });
        return true;
    }
}
