package com.torbedor.iReader.batch.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadHelper;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The comics that have chapters on the device, each with its chapter count and the space they
 * take, the comic last downloaded to first.
 */
public class CartoonDownloadedModel extends DownloadedModel<ParserPaints> {

    /**
     * Key is the comic id, value the millis of its last downloaded chapter.
     */
    private static final String PREF_TIMES = "cartoon_download_time";

    @SuppressWarnings("unchecked")
    public CartoonDownloadedModel(IDownloadListener listener) {
        super(listener);
    }

    private static SharedPreferences times() {
        return IreaderApplication.getInstance().getSharedPreferences(PREF_TIMES, Context.MODE_PRIVATE);
    }

    /** A chapter of the comic was just downloaded: it moves to the top. */
    public void updateTimeStamp(String cartoonId) {
        touch(cartoonId);
    }

    static void touch(String cartoonId) {
        // apply() writes in the background; the new time is readable at once.
        times().edit().putLong(cartoonId, System.currentTimeMillis()).apply();
    }

    /** A chapter of the comic finished: the list is loaded again with it. */
    public void loadBookList(String cartoonId, int paintId) {
        loadBookList();
    }

    @Override
    protected List<ParserPaints> queryBooks() {
        List<ParserPaints> list = new ArrayList<>();
        File[] dirs = new File(PATH.getCartoonDir("")).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                // Plain files are skipped; a folder with no chapter files is dropped by buildBook.
                if (dir.isDirectory()) {
                    ParserPaints book = buildBook(dir.getName());
                    if (book != null) {
                        list.add(book);
                    }
                }
            }
        }
        Collections.sort(list, new Comparator<ParserPaints>() {
            @Override
            public int compare(ParserPaints a, ParserPaints b) {
                // b before a: newest first.
                return Long.compare(b.timeStamp, a.timeStamp);
            }
        });
        return list;
    }

    /** The comic's entry, or null when none of its chapters is on the device. */
    private ParserPaints buildBook(String cartoonId) {
        List<Integer> ids = CartoonDetailModel.listPaintIds(cartoonId);
        // Not listed without chapter files, even when its chapter list is there.
        if (ids.isEmpty()) {
            return null;
        }
        ParserPaints book = CartoonDetailModel.readPaints(cartoonId);
        if (book == null) {
            // Without a chapter list the entry carries only the id, with count, size and time
            // added below.
            book = new ParserPaints();
            book.mCartoonId = cartoonId;
        }
        long size = 0;
        for (int id : ids) {
            // A chapter file that is gone adds 0.
            size += new File(PATH.getPaintPath(cartoonId, String.valueOf(id))).length();
        }
        book.count = ids.size();
        book.storageSpace = size;
        // With no stored time, the folder's modification time is used; 0 if the folder is gone.
        book.timeStamp = times().getLong(cartoonId, new File(PATH.getCartoonDir(cartoonId)).lastModified());
        return book;
    }

    @Override
    protected long sizeOf(ParserPaints book) {
        return book.storageSpace;
    }

    @Override
    protected boolean removeBook(DownloadData book) {
        String cartoonId = book.getBookId();
        // Cancelled before the files go, so the check at the end sees what is left.
        CartoonDownloadManager.getInstance().cancelDownload(cartoonId);
        for (int id : CartoonDetailModel.listPaintIds(cartoonId)) {
            FILE.deleteFileSafe(new File(PATH.getPaintPath(cartoonId, String.valueOf(id))));
        }
        CartoonDownloadHelper.getInstance().deleteCartoonData(cartoonId);
        // Dropped so that a later listing falls back to the folder's time.
        times().edit().remove(cartoonId).apply();
        // Success means no chapter files remain, whatever each delete returned.
        return CartoonDetailModel.listPaintIds(cartoonId).isEmpty();
    }

    @Override
    protected Class<ParserPaints> itemClass() {
        return ParserPaints.class;
    }
}
