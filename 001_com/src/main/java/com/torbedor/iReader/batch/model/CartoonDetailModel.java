package com.torbedor.iReader.batch.model;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.cartoon.download.CartoonDownloadHelper;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The downloaded chapters of a comic: the chapter files on the device, named after the comic's
 * chapter list when it is there.
 */
public class CartoonDetailModel extends DownloadDetailModel<CartoonPaint> {

    /**
     * listPaintIds treats files with this ending as chapters, e.g. "12.zpt" gives id 12.
     */
    private static final String PAINT_EXT = ".zpt";

    public CartoonDetailModel(IDownloadDetailListener<CartoonPaint> listener) {
        super(listener);
    }

    @Override
    public void loadChapterListById(final String bookId, int type) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    ParserPaints paints = readPaints(bookId);
                    List<CartoonPaint> list = new ArrayList<>();
                    String title = null;
                    // With a chapter list, only chapters whose file exists are kept, in the list's
                    // order, and the title comes from it.
                    if (paints != null) {
                        title = paints.mCartoonName;
                        for (CartoonPaint paint : paints.getPaints()) {
                            if (FILE.isExist(PATH.getPaintPath(bookId, String.valueOf(paint.mPaintId)))) {
                                list.add(paint);
                            }
                        }
                    } else {
                        // Without a list, each chapter file becomes an entry named by its id, its
                        // size the file length as int. The title stays null.
                        for (int paintId : listPaintIds(bookId)) {
                            File file = new File(PATH.getPaintPath(bookId, String.valueOf(paintId)));
                            list.add(new CartoonPaint(bookId, paintId, String.valueOf(paintId), (int) file.length()));
                        }
                    }
                    postLoaded(list, title);
                } catch (Exception e) {
                    postFailed(e);
                }
            }
        });
    }

    /** The comic's chapter list, or null when it is not on the device. */
    static ParserPaints readPaints(String bookId) {
        String path = PATH.getPaintListPath(bookId);
        // A missing or unparsable list both give null, so callers fall back to scanning the files.
        if (!FILE.isExist(path)) {
            return null;
        }
        try {
            return CartoonUtil.parsePaints(CartoonUtil.readFileToString(path));
        } catch (Exception e) {
            return null;
        }
    }

    /** Ids of the chapter files of the comic, in order. */
    static List<Integer> listPaintIds(String bookId) {
        List<Integer> ids = new ArrayList<>();
        File[] files = new File(PATH.getCartoonDir(bookId)).listFiles();
        // listFiles gives null when the directory is missing, so the result is then empty.
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(PAINT_EXT)) {
                    try {
                        ids.add(Integer.parseInt(name.substring(0, name.length() - PAINT_EXT.length())));
                    } catch (NumberFormatException ignored) {
                        // not a chapter file
                    }
                }
            }
        }
        // Numeric order: 9 comes before 10, unlike name order.
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return a.compareTo(b);
            }
        });
        return ids;
    }

    @Override
    public void deleteChapterList(final List<DownloadData> chapters) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (DownloadData chapter : chapters) {
                    String path = PATH.getPaintPath(chapter.getBookId(), String.valueOf(chapter.getChapterId()));
                    // Non-short-circuit, so every chapter is processed. A file already gone counts
                    // as deleted, and one failure keeps success false.
                    success &= FILE.deleteFileSafe(new File(path)) || !FILE.isExist(path);
                    // Called whether or not the file was deleted.
                    CartoonDownloadHelper.getInstance().removePage(chapter.getBookId(), chapter.getChapterId());
                }
                postDeleted(success);
            }
        });
    }
}
