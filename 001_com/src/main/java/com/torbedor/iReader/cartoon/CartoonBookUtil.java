/*
 * Static helpers that put cartoon books on the shelf, record and read back their reading position,
 * parse their downloaded JSON metadata, and launch the cartoon screens. The insert family looks
 * the book up in DBAdapter by its numeric id. When no row exists, it builds a BookItem on the
 * paint path, stores it through insertOrUpdateBook and moves it to the front of the shelf order.
 * CartoonHelper's sync flag records whether a new row was made. setReadPosition writes the
 * position token that parsePageRange reads back, and every open-cartoon entry point funnels into
 * startCartoonActivity, which normalises the ids before building the intent.
 */
package com.torbedor.iReader.cartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;

import com.dorvadex.ddRead.R;
import com.dorvadex.ddRead.download.DownloadBean;
import com.dorvadex.ddRead.download.PaintManager;
import com.dorvadex.ddRead.loader.DownloadManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.SelectionsFragment;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cartoon.CartoonHeader.Page;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.dync.DyncPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.utils.TtsSwitch;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**  Util class for cartoon book open/process/UI */
public class CartoonBookUtil {

    // ── Constants ───────────────────────────────────────
    private static final String PAGE_MARK_BEGIN = "$##";
    /**
     * Closing mark of the read-position token; parsePageRange takes the text between the opening
     * mark and this one, then splits it on SEPARATOR.
     */
    private static final String PAGE_MARK_END = "##$";
    private static final String SEPARATOR = "-";
    public static final int ERROR_CODE_INVALID = -100009;
    public static final int DEFAULT_PAGE_INDEX = 1;
    public static final int MIN_COLUMNS = 3;

    // JSON keys
    public static final String JSON_KEY_BOOK_ID = "bookId";
    public static final String JSON_KEY_DISPLAY_NAME = "displayName";
    public static final String JSON_KEY_BOOK_NAME = "bookName";
    public static final String JSON_KEY_TOTAL_CP = "totalcp";
    public static final String JSON_KEY_AUTHOR = "author";
    public static final String JSON_KEY_VERSION = "version";
    public static final String JSON_KEY_CS = "cs";
    public static final String JSON_KEY_FREE_CP = "freecp";
    public static final String JSON_KEY_TIMESTAMP = "timestamp";
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_CHAPTERS = "chapters";
    public static final String JSON_KEY_CHAPTER_NAME = "chapterName";
    public static final String JSON_KEY_SIZE = "size";
    public static final String JSON_KEY_BOOK_TITLE = "bookName";
    public static final String JSON_KEY_BOOKID_CAPS = "bookID";
    public static final String JSON_KEY_CHAP_ID = "chapID";
    public static final String JSON_KEY_PAGE_COUNT = "pageCount";
    public static final String JSON_KEY_CHAP_NAME = "chapName";
    public static final String JSON_KEY_EPUB_URL = "epubURL";
    public static final String JSON_KEY_PAGE_LIST = "pageList";
    public static final String JSON_KEY_INDEX = "index";
    public static final String JSON_KEY_TYPE = "type";
    public static final String JSON_KEY_WIDTH = "width";
    public static final String JSON_KEY_HEIGHT = "height";
    public static final String JSON_KEY_URL = "url";
    public static final String JSON_KEY_ATTR = "attr";
    public static final String JSON_KEY_PAGE_SIZE = "size";
    public static final String JSON_KEY_OPEN_TYPE = "openType";
    public static final String JSON_KEY_READ_TYPE = "readType";

    // Download flags
    public static final int DOWNLOAD_DONE_FLAG = 4369;
    public static final int FLAG_SET = 1;
    public static final int FLAG_ENABLED = 1;
    public static final int CHAPTER_FLAG_DEFAULT = 4352;

    public static final int ZERO_VALUE = 0;

    public static final String EXTRA_CUSTOM_OPEN_TYPE = "customOpenType";
    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_READ_TYPE = "readType";
    public static final String EXTRA_INITIAL_OPEN_TYPE = "initialOpenType";

    public static final int PAGE_BATCH_SIZE = 2000;
    public static final int MAX_CONCURRENT_LOADS = 8;

    // Messages
    public static final String FILE_NOT_EXIST_MSG = "File is No exsit";
    public static final String ERROR_NULL_CARTOON_ID_MSG = "cartoonId is null";
    public static final String ERROR_PARSE_FILE_MSG = "File is Parser Error";

    /**
     * Shared by every caller of getDecodeOptions, so a change one caller makes to this object is
     * seen by all later decodes that use it.
     */
    private static BitmapFactory.Options decodeOptions;

    /**
     * Get the page count of a cartoon from paint list JSON file
     */
    public static final int getPaintCount(String cartoonId) {
        // A missing paint list makes readFileToString return an empty string, which the JSON
        // parser rejects, so that case ends in the JSONException branch and the method returns 0.
        String paintListPath = PATH.getPaintListPath(cartoonId);
        int count = 0;
        try {
            String json = readFileToString(paintListPath);
            CartoonInfo cartoon = parseBookInfo(json);
            count = cartoon.getPageCount();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Format file size for display
     */
    public static String formatFileSize(long size) {
        // Converts bytes to megabytes first; for example, 1572864 bytes gives 1.5 and prints
        // "1.50MB".
        float mb = size / 1024.0f / 1024.0f;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Switches to gigabytes only above 1024 MB. Exactly 1024 MB still prints "1024.00MB",
        // while 2147483648 bytes gives mb = 2048 and prints "2.00GB".
        if (mb > 1024) {
            return decimalFormat.format(mb / 1024.0f) + "GB";
        }
        return decimalFormat.format(mb) + "MB";
    }

    /**
     * Set book read position: $##paintId-pageIndex##${"modelIndexSupport":0}
     */
    public static final void setReadPosition(BookItem book, int paintId, int pageId) {
        // For paintId 3 and pageId 7 this builds $##3-7##${"modelIndexSupport":0}. parsePageRange
        // recovers [3, 7] from it, so the mark order and the separator must stay in step with that
        // parser.
        StringBuilder sb = new StringBuilder();
        sb.append(PAGE_MARK_BEGIN);
        sb.append(paintId);
        sb.append(SEPARATOR);
        sb.append(pageId);
        sb.append(PAGE_MARK_END);
        sb.append("{\"modelIndexSupport\":" + ZERO_VALUE + "}");
        book.mReadPosition = sb.toString();
    }

    /**
     * Move cbt file to formal path and insert into bookshelf
     */
    public static final void moveAndInsert(String oldFile, String cartoonId, int paintId, int pageId, int bookSrc) {
        // An existing shelf entry makes this return before the rename, so the old file stays where
        // it is and nothing is inserted.
        BookItem book = queryBookById(cartoonId);
        if (book != null) {
            return; // already in bookshelf
        }
        String newPath = PATH.getPaintPath(cartoonId, String.valueOf(paintId));
        // Renames only when the source is not already at the formal paint path, then inserts with
        // no name and the caller's source type as a non-cloud book.
        if (!newPath.equals(oldFile)) {
            FILE.rename(oldFile, newPath);
        }
        insert(cartoonId, paintId, pageId, null, bookSrc, false, null);
    }

    /** Convert ARGB bitmap to byte array in [B,G,R,A] order */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        // The buffer holds four bytes per pixel in row-major order, so it has width × height × 4
        // entries.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        byte[] buf = new byte[w * h * 4];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int pixel = bitmap.getPixel(x, y);
                // Pixels are stored row-major even though the outer loop walks columns; in a
                // 10-pixel-wide bitmap, pixel (3, 2) lands at offset 23, bytes 92 to 95.
                int offset = y * w + x;
                // An Android pixel int is packed as ARGB, so taking the low byte first yields
                // blue, then green, red and alpha in the next three slots.
                buf[offset * 4] = (byte) (pixel & 0xFF);
                buf[offset * 4 + 1] = (byte) ((pixel >> 8) & 0xFF);
                buf[offset * 4 + 2] = (byte) ((pixel >> 16) & 0xFF);
                buf[offset * 4 + 3] = (byte) ((pixel >> 24) & 0xFF);
            }
        }
        return buf;
    }

    /** Build cache key: prefix_pageId */
    public static String makeKey(String prefix, int pageId) {
        return prefix + "_" + pageId;
    }

    /** Query book from DB by id */
    public static final BookItem queryBookById(String id) {
        // Null or empty ids return null. Any other id must be numeric, because Integer.parseInt
        // throws NumberFormatException on text it cannot read.
        if (TextUtils.isEmpty(id))
            return null;
        return DBAdapter.getInstance().queryBookID(Integer.parseInt(id));
    }

    /** Build native core cache key */
    public static String buildCoreKey(String cartoonId, int paintId, boolean vertical) {
        // The orientation flag is part of the key, so the same paint gets separate entries for
        // vertical and horizontal layouts.
        return "Core_" + cartoonId + "_" + paintId + "_" + vertical;
    }

    /** Get shared RGB_565 decode options (lazy init) */
    public static BitmapFactory.Options getDecodeOptions() {
        // Built once on first use, with RGB_565, which uses two bytes per pixel and no alpha
        // channel in decoded bitmaps.
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return decodeOptions;
    }

    /**
     * Maps the code from DeviceInfor.parserNetType to a label: 1 is WIFI, 4 is 4G, 3 is 3G and 2
     * is 2G. -1 gives the localized invalid-network string, and any other code keeps the "2G"
     * default.
     */
    public static String getNetworkType() {
        String net = "2G";
        int netType = DeviceInfor.parserNetType();
        switch (netType) {
            case 1:
                net = "WIFI";
                break;
            case 4:
                net = "4G";
                break;
            case 3:
                net = "3G";
                break;
            case 2:
                net = "2G";
                break;
            case -1:
                net = APP.getString(R.string.cartoon_net_invalid);
                break;
        }
        return net;
    }

    /** Calculate column count for chapter grid based on screen width */
    public static int calcColumnCount(Context ctx) {
        // Subtracts a 15-unit margin from the screen width and divides by a 115-unit cell width,
        // both converted by Util.dipToPixel2. Integer division drops the partial cell; for
        // example, 1080 pixels with conversions of 45 and 345 give 1035 / 345 = 3.
        int columns = (DeviceInfor.DisplayWidth() - Util.dipToPixel2(ctx, 15))
                / Util.dipToPixel2(ctx, 115);
        // Narrow screens never get fewer than MIN_COLUMNS, so a result of 1 or 2 is raised to 3.
        if (columns < MIN_COLUMNS) {
            columns = MIN_COLUMNS;
        }
        return columns;
    }

    /** Build memory cache key */
    public static String buildPageCacheKey(String cartoonId, int paintId, int pageId) {
        return "PageCache_" + cartoonId + "_" + paintId + "_" + pageId;
    }

    /** Get share picture path */
    public static final String getShareCartoonPicPath(String picName) {
        // The name is appended straight after the fixed prefix, with no separator, inside the
        // cache directory.
        return PATH.getCacheDir() + "Share_Cartoon_Pic" + picName;
    }

    /** Parse $##2-1##$ page info */
    public static final int[] parsePageRange(String pathname) {
        // Both values default to 1 and are returned unchanged if anything below throws.
        int[] resutl = new int[2];
        resutl[0] = 1;
        resutl[1] = 1;
        try {
            // The +3 skips the three-character opening mark. A missing closing mark or a
            // non-numeric part throws, and the empty catch keeps the defaults.
            String value = pathname.substring(pathname.indexOf(PAGE_MARK_BEGIN) + 3, pathname.indexOf(PAGE_MARK_END));
            String[] range = value.split(SEPARATOR);
            resutl[0] = Integer.parseInt(range[0]);
            resutl[1] = Integer.parseInt(range[1]);
        } catch (Exception e) {
        }
        return resutl;
    }

    /**
     * Insert or update book
     */
    public static final long insertOrUpdateBook(BookItem item, boolean exist) {
        // A null item returns -1 without touching the database.
        if (item == null)
            return -1;

        // Every cartoon stored through here is marked downloaded, so isDownloaded and
        // isDownloadMark report true for it, and it is given type 5.
        item.mDownTotalSize = DOWNLOAD_DONE_FLAG;
        item.mType = 5;
        if (CartoonHelper.isTmpInsertEnabled()) {
            // When temp insertion is on, the book id and file are registered with DBAdapter before
            // the insert itself.
            DBAdapter.getInstance().setTmpInsertBookIdAndPath(item.mBookID, item.mFile);
        }

        // exist selects an update of the row keyed by mBookID instead of a fresh insert; either
        // way the DBAdapter result is returned as the row id.
        if (exist) {
            return DBAdapter.getInstance().insertUpdateBook(item, item.mBookID);
        }
        return DBAdapter.getInstance().insertBook(item);
    }

    /**
     * Insert a new book placed after the last shelf order, then pushed to the first order
     */
    public static final BookItem insertWithOrder(String cartoonId, int paintId, int chapterId, String name, int resType) {
        // Returns null for a null or empty id; any other id must parse as an integer.
        if (StringUtil.isNullOrEmpty(cartoonId)) {
            return null;
        }
        BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (book == null) {
            book = new BookItem(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            if (!StringUtil.isEmpty(name)) {
                book.mName = name;
            }
            book.mBookID = Integer.parseInt(cartoonId);
            book.mReadTime = System.currentTimeMillis();
            book.mLastUpdateDate = System.currentTimeMillis();
            book.mBookSrc = resType;
            setReadPosition(book, paintId, chapterId);
            book.mID = insertOrUpdateBook(book, false);
            // The new row is first placed one past the highest shelf order and then pushed to the
            // first order, so it ends up at the front of the shelf.
            int lastOrder = DBAdapter.getInstance().queryLastOrder();
            DBAdapter.getInstance().updateShelfOrderById(book.mID, lastOrder + 1);
            DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
            String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + cartoonId);
            // The cover is fetched only when TtsSwitch is enabled and no cover file exists yet at
            // the path derived from the paint file.
            if (TtsSwitch.isEnabled()) {
                String coverPath = PATH.getCoverPathName(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
                if (!FILE.isExist(coverPath)) {
                    VolleyLoader.getInstance().get(coverUrl, coverPath, null);
                }
            }
            // The sync flag is true only when this call created the row and false when the book
            // was already on the shelf.
            CartoonHelper.setSyncFlag(true);
        } else {
            CartoonHelper.setSyncFlag(false);
        }
        // Set on the returned object in both branches, after any database write in this method.
        book.mResourceType = 28;
        return book;
    }

    public static final boolean isDownloaded(BookItem book) {
        // The book counts as downloaded only when mDownTotalSize holds the marker that
        // insertOrUpdateBook writes; a null book returns false.
        return book != null && book.mDownTotalSize == DOWNLOAD_DONE_FLAG;
    }

    public static final boolean isInvalidPage(Page page) {
        // Integer.MIN_VALUE and Integer.MAX_VALUE in index are treated as invalid markers, the
        // same as a null page.
        if (page == null || page.index == Integer.MIN_VALUE || page.index == Integer.MAX_VALUE) {
            return true;
        }
        return false;
    }

    /**
     * Unified open cartoon entry.
     */
    public static final void openCartoonDefault(final int cartoonId, int paintId, int chapterId) {
        // Opens without clearing to a fresh instance, so startCartoonActivity adds SINGLE_TOP, and
        // uses request code 0, which means a plain start.
        openCartoonWithFlag(cartoonId, paintId, chapterId, false);
    }

    /**
     * Get book info from local download json file
     */
    public static final CartoonInfo parseBookInfo(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // attr and its bookId, displayName, totalcp, author, cs and version keys are required, and
        // a missing one throws JSONException to the caller. timestamp, freecp and chapters are
        // optional.
        JSONObject attr = root.getJSONObject(JSON_KEY_ATTR);
        JSONArray freeCps = root.optJSONArray(JSON_KEY_FREE_CP);
        String cartoonId = attr.getString(JSON_KEY_BOOK_ID);
        String name = attr.getString(JSON_KEY_DISPLAY_NAME);
        // Falls back to bookName only when displayName is present but empty, because getString
        // already threw if the key was absent.
        if (TextUtils.isEmpty(name)) {
            name = attr.getString(JSON_KEY_BOOK_NAME);
        }
        int totalcp = attr.getInt(JSON_KEY_TOTAL_CP);
        String author = attr.getString(JSON_KEY_AUTHOR);
        String cs = attr.getString(JSON_KEY_CS);
        int version = attr.getInt(JSON_KEY_VERSION);
        long timestamp = attr.optLong(JSON_KEY_TIMESTAMP);
        CartoonInfo cartoon = new CartoonInfo();
        cartoon.version = version;
        cartoon.bookId = cartoonId;
        cartoon.author = author;
        cartoon.name = name;
        cartoon.totalCp = totalcp;
        cartoon.cs = cs;
        cartoon.timestamp = timestamp;

        // Without a freecp array the free list is empty, so every chapter is marked not free.
        int free_len = freeCps == null ? 0 : freeCps.length();
        ArrayList<Integer> frees = new ArrayList<Integer>(free_len);
        for (int i = 0; i < free_len; i++) {
            frees.add(freeCps.getInt(i));
        }
        JSONArray cps = root.optJSONArray(JSON_KEY_CHAPTERS);
        int cps_len = cps == null ? 0 : cps.length();
        for (int i = 0; i < cps_len; i++) {
            JSONObject cp = cps.getJSONObject(i);
            int id = cp.getInt(JSON_KEY_ID);
            String chapterName = cp.getString(JSON_KEY_CHAPTER_NAME);
            int size = cp.optInt(JSON_KEY_SIZE);
            ChapterInfo chapterInfo = new ChapterInfo(cartoonId, id, chapterName, size);
            // A chapter is free when its id appears among the free chapter ids; the check walks
            // the list, so it takes time in proportion to the free list for each chapter.
            chapterInfo.free = frees.contains(id);
            cartoon.addChapter(chapterInfo);
        }

        return cartoon;
    }

    /**
     * launch ActivityReFee
     */
    public static final void openReFeePage(Activity act, String url) {
        // The page is started from the application context; the passed activity is used only to
        // apply the slide-in-from-bottom transition.
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ActivityReFee.class);
        intent.putExtra("url", url);
        APP.startActivity(intent);
        Util.overridePendingTransition(act, R.anim.slide_in_bottom_500, ZERO_VALUE);
    }

    public static final void openCartoonWithFlag(int cartoonId, int paintId, int chapterId,
            boolean clearTop) {
        // Request code 0 makes startCartoonActivity use a plain start rather than a start for
        // result.
        startCartoonActivity(cartoonId, paintId, chapterId, clearTop, ZERO_VALUE);
    }

    /**
     * @param requestCode open cartoon for result
     */
    public static final void openCartoonForResult(final int cartoon_id, int paintId,
            int chapterId, int requestCode) {
        // A non-zero requestCode starts the reader for a result. checkAndOpenZYCartoon passes 0,
        // which turns this into a plain start.
        startCartoonActivity(cartoon_id, paintId, chapterId, false, requestCode);
    }

    /**
     * @param requestCode non-zero will use
     *        APP.startActivityForResult()
     */
    public static final void startCartoonActivity(final int cartoonId, int paintId, int chapterId,
            boolean clearTop, int requestCode) {
        // paintId below 1 is raised to 1 before the zero check, so only a zero cartoonId or
        // chapterId reaches the error branch.
        if (paintId < DEFAULT_PAGE_INDEX) {
            paintId = DEFAULT_PAGE_INDEX;
        }
        // On a zero id the user sees the open-error toast, message 920045 is sent through APP, and
        // no activity starts.
        if (cartoonId == ZERO_VALUE || paintId == ZERO_VALUE || chapterId == ZERO_VALUE) {
            APP.showToast(R.string.book_open_error);
            APP.sendEmptyMessage(920045);
            return;
        }
        // Negative chapter ids are raised to 1 here, after the zero check has already passed.
        if (chapterId < DEFAULT_PAGE_INDEX) {
            chapterId = DEFAULT_PAGE_INDEX;
        }

        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ActivityCartoon.class);
        // The reader receives the cartoon id as a String, while paintId and pageId go in as ints.
        intent.putExtra("cartoonId", String.valueOf(cartoonId));
        intent.putExtra("paintId", paintId);
        intent.putExtra("pageId", chapterId);
        // Android's CLEAR_TOP alone finishes and recreates a running reader instance, while adding
        // SINGLE_TOP hands the new intent to the existing instance instead.
        if (!clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (requestCode == 0) {
            APP.startActivity(intent);
        } else {
            APP.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * launch ActivitySelections
     */
    public static final void openSelections(final String key, String title, int type) {
        // Calls within 1500 ms of the previous click are ignored.
        if (Util.inQuickClick(1500L)) {
            return;
        }
        Fragment t = new SelectionsFragment<Object>();
        Bundle bd = new Bundle();
        // The bundle carries the key as id, request type 28 and -1 for the total count, and the
        // plugin launcher opens the selections fragment with it.
        bd.putString("id", key);
        bd.putInt("reqType", 28);
        bd.putInt("totalCount", -1);
        t.setArguments(bd);
        DyncPluginLauncher.startFragment(true, APP.getCurrActivity(), DyncPluginLauncher.getFragmentPath("SelectionsFragment"), bd, -1,
                true);
    }

    public static final void openCartoonFromBean(DownloadBean b) {
        // A bean without a header shows the open-error toast instead of opening.
        if (b == null || b.header == null) {
            APP.showToast(R.string.book_open_error);
            return;
        }
        // The header's chapterId is passed as the paint id and the reader opens at page 1; bookId
        // must parse as an integer.
        startCartoonActivity(Integer.parseInt(b.header.bookId),
                b.header.chapterId,
                DEFAULT_PAGE_INDEX,
                false,
                0);
    }

    public static final void openChapters(String bookId, int chapterId, String name) {
        // Starts the chapter list from the application context with the cartoon id, book name and
        // the chapter currently being read.
        Intent intent = new Intent(APP.getAppContext(), ActivityCartoonChapters.class);
        intent.putExtra("cartoonId", bookId);
        intent.putExtra("bookName", name);
        intent.putExtra("readingChapterId", chapterId);
        APP.startActivity(intent);
    }

    /**
     * check and open zy cartoon book
     * 
     * @param filePath the file to check
     * @return true when cartoon opened , false otherwize.
     */
    public static final boolean checkAndOpenZYCartoon(String filePath) {
        // Only files whose layout-core book property reports a ZY cartoon are handled; for any
        // other file the method returns false and does nothing.
        Book_Property bookProperty = LayoutCore.getFileBookProperty(filePath);
        if (bookProperty != null && bookProperty.isZYCartoon()) {
            // move file to corrent directory
            int cartoonId = bookProperty.getBookId();
            int paintId = bookProperty.getCartoonPaintId();
            String cartoonPath = PATH.getPaintPath(String.valueOf(cartoonId), String.valueOf(paintId));
            // The file is moved only when nothing exists yet at the paint path for its book and
            // paint ids, so an existing copy there is never overwritten.
            if (!FILE.isExist(cartoonPath)) {
                FILE.rename(filePath, cartoonPath);
            }
            // open cartoon
            openCartoonForResult(bookProperty.getBookId(),
                    paintId,
                    DEFAULT_PAGE_INDEX,
                    0);
            return true;
        }
        return false;
    }

    /**
     * 显示打开提示
     */
    public static final void showOpeningDialog(String id) {
        // The id is handed to the dialog as its tag and comes back in onCancel, where it selects
        // the DownloadManager task to cancel.
        APP.showProgressDialog(APP.getString(R.string.opening_tip), new APP.OnDialogCancelListener() {
            @Override
            public void onCancel(Object tag) {
                String id = (String) tag;
                DownloadManager.getInstance().cancel(id);
            }
        }, id);
    }

    /**
     * Parse cartoon header from json string
     */
    public static final CartoonHeader parseCartoonHeader(String jsonStr) {
        // Returns null for empty input and for any JSONException, such as a missing bookID,
        // bookName, chapID, chapName or pageList.
        if (StringUtil.isEmpty(jsonStr))
            return null;
        CartoonHeader header = null;
        try {
            JSONObject root = new JSONObject(jsonStr);
            // header attr
            header = new CartoonHeader();
            header.bookId = root.getString(JSON_KEY_BOOKID_CAPS);
            header.bookName = root.getString(JSON_KEY_BOOK_TITLE);
            header.chapterId = root.getInt(JSON_KEY_CHAP_ID);
            header.chapterName = root.getString(JSON_KEY_CHAP_NAME);
            header.epubUrl = root.optString(JSON_KEY_EPUB_URL);
            header.readType = root.optInt(JSON_KEY_READ_TYPE);
            header.openType = root.optInt(JSON_KEY_OPEN_TYPE);
            // pages
            JSONArray pageArray = root.getJSONArray(JSON_KEY_PAGE_LIST);
            if (pageArray != null && pageArray.length() > ZERO_VALUE) {
                List<Page> newpages = new ArrayList<>();
                // index renumbers the output pages from 1 in order, so page indexes after a sliced
                // page are shifted by the extra slices.
                int index = 0;
                int size = pageArray.length();
                for (int i = 0; i < size; i++) {
                    Page page = new Page(header);
                    JSONObject pageObj = pageArray.getJSONObject(i);
                    page.index = pageObj.getInt(JSON_KEY_INDEX);
                    page.type = pageObj.getString(JSON_KEY_TYPE);
                    page.url = pageObj.getString(JSON_KEY_URL);
                    page.width = pageObj.getInt(JSON_KEY_WIDTH);
                    page.height = pageObj.getInt(JSON_KEY_HEIGHT);
                    page.size = pageObj.optInt(JSON_KEY_PAGE_SIZE);
                    page.header = header;
                    page.sourceIndex = page.index;
                    page.sliceStart = ZERO_VALUE;
                    page.sliceEnd = page.height;
                    // Pages that need slicing are not added themselves; only their slices go into
                    // the new list.
                    if (page.needsSlicing()) {
                        header.splitTallPages();
                    }

                    if (page.needsSlicing()) {
                        // split into slices of 1000 pixels plus a remainder slice
                        int innerSize = page.height % 1000;
                        int sliceCount = page.height / 1000;
                        int j;
                        for (j = 0; j < sliceCount; j++) {
                            Page innerPage = new Page(header);
                            innerPage.type = page.type;
                            innerPage.width = page.width;
                            innerPage.url = page.url;
                            innerPage.sourceIndex = page.index;
                            innerPage.height = 1000;
                            // Each slice keeps the source page's index in sourceIndex and gets a
                            // new sequential index of its own.
                            innerPage.index = index + j + 1;
                            innerPage.sliceStart = j * 1000;
                            innerPage.sliceEnd = innerPage.sliceStart + 1000;
                            innerPage.size = page.size;
                            innerPage.header = header;
                            newpages.add(innerPage);
                        }
                        // When the height is an exact multiple of 1000 there is no remainder
                        // slice; a height of 2000 gives just two slices.
                        if (innerSize != ZERO_VALUE) {
                            Page lastPage = new Page(header);
                            lastPage.type = page.type;
                            lastPage.width = page.width;
                            lastPage.url = page.url;
                            lastPage.sourceIndex = page.index;
                            lastPage.index = index + j + 1;
                            lastPage.height = innerSize;
                            lastPage.sliceStart = j * 1000;
                            lastPage.sliceEnd = lastPage.sliceStart + innerSize;
                            lastPage.size = page.size;
                            lastPage.header = header;
                            newpages.add(lastPage);
                            // Counts the remainder slice; together with adding sliceCount below,
                            // index advances by the number of slices added.
                            index++;
                        }
                        index = index + sliceCount;
                    } else {
                        // Unsliced pages are renumbered to the next sequential index, overwriting
                        // the index read from JSON.
                        index++;
                        page.index = index;
                        newpages.add(page);
                    }
                }
                // header.pages is replaced only when at least one page was produced.
                if (newpages.size() > 0) {
                    header.pages = newpages;
                }
            }
        } catch (JSONException e) {
            header = null;
            LOG.E("CartoonLoader", "parseHeader()---json parse exception");
        }
        return header;
    }

    /**
     * read file to string.
     */
    public static final String readFileToString(String filePath) throws IOException {
        ByteArrayOutputStream bos = null;
        String result = "";
        BufferedInputStream is = null;
        try {
            File file = new File(filePath);
            // A missing file yields an empty string instead of an IOException.
            if (!file.exists()) {
                return result;
            }
            int len;
            bos = new ByteArrayOutputStream();
            is = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[1024 * 4];
            // Copies in 4 KB chunks until read returns -1 at end of stream, then decodes the whole
            // content as UTF-8.
            while ((len = is.read(buffer, 0, buffer.length)) > 0) {
                bos.write(buffer, 0, len);
            }
            result = new String(bos.toByteArray(), "UTF-8");
        } finally {
            // Both streams are closed in the finally block, so they are released on success, on
            // the early return and on an IOException.
            FILE.close(is);
            FILE.close(bos);
        }

        return result;
    }

    /**
     * 显示打开提示
     */
    public static final void showOpeningDialogBook(String id) {
        // Same dialog as showOpeningDialog, but cancelling it stops the PaintManager task with
        // this id.
        APP.showProgressDialog(APP.getString(R.string.opening_tip), new APP.OnDialogCancelListener() {
            @Override
            public void onCancel(Object tag) {
                String id = (String) tag;
                PaintManager.getInstance().cancel(id);
            }
        }, id);
    }

    /**
     * PaintTask 按章节id排序
     * 
     * @param tasks PaintTask任务列表
     */
    public static final void sortByChapterOrder(
            ArrayList<com.dorvadex.ddRead.download.PaintTask> tasks) {
        // Null lists and lists with fewer than two tasks are left as they are.
        if (tasks != null && tasks.size() >= 2) {
            java.util.Collections.sort(tasks, new java.util.Comparator<com.dorvadex.ddRead.download.PaintTask>() {
                @Override
                public int compare(com.dorvadex.ddRead.download.PaintTask p1, com.dorvadex.ddRead.download.PaintTask p2) {
                    // Orders tasks by ascending paintId.
                    return p1.paintId < p2.paintId ? -1 : 1;
                }
            });
        }
    }

    /**
     * Recomputes both pinyin forms from the name, using an empty string when it has none,
     * refreshes both timestamps and writes the row.
     */
    public static final void updateBookInfo(BookItem book) {
        if (book == null) {
            return;
        }
        String name = TextUtils.isEmpty(book.mName) ? ""
                : book.mName;
        book.mPinYin = core.getPinYinStr(name);
        book.mPinYinAll = SearchLocalBookUtil.getPinYin(name);
        book.mReadTime = System.currentTimeMillis();
        book.mLastUpdateDate = System.currentTimeMillis();
        DBAdapter.getInstance().updateBook(book);
        // The book moves to the front of the shelf only when the shelf is sorted by time.
        if (BookSHUtil.isTimeSort()) {
            DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
        }
    }

    /**
     * The id must be numeric. An existing book gets the given name and is refreshed through
     * updateBookInfo, while a missing one is inserted and moved to the front.
     */
    public static final BookItem getOrCreateBook(String cartoonId, int paintId, int chapterId,
            String name) {
        BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (book == null) {
            book = new BookItem(
                    PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            book.mBookID = Integer.parseInt(cartoonId);
            book.mReadTime = System.currentTimeMillis();
            book.mLastUpdateDate = System.currentTimeMillis();
            setReadPosition(book, paintId, chapterId);
            book.mName = name;
            book.mID = insertOrUpdateBook(book, false);
            DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
            CartoonHelper.setSyncFlag(true);
        } else {
            // Existing rows report no sync change, but their name, pinyin and timestamps are still
            // updated.
            CartoonHelper.setSyncFlag(false);
            // 更新拼音,以及插入时间
            book.mName = name;
            CartoonBookUtil.updateBookInfo(book);
        }
        return book;
    }

    /**
     * 插入一本新书
     */
    public final static BookItem insert(String cartoonId, int paintId, int chapterId) {
        // Delegates with no name, which leads to source type 4 and a non-cloud insert.
        return insert(cartoonId, paintId, chapterId, null);
    }

    public final static BookItem insert(String cartoonId, int paintId, int chapterId, String name) {
        return insert(cartoonId, paintId, chapterId, name, 4, false, null);
    }

    /**
     * In cloud mode a fresh BookItem is built and written as an update of the row keyed by the
     * book id, even when the book already exists.
     */
    public final static BookItem insert(String cartoonId, int paintId, int chapterId, String name, int resType, boolean isCloud, String fullPath) {
        if (StringUtil.isNullOrEmpty(cartoonId)) {
            return null;
        }
        BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (book == null || isCloud) {
            book = new BookItem(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            // An empty or null name leaves whatever name the BookItem constructor derived from the
            // paint path.
            if (!StringUtil.isEmpty(name)) {
                book.mName = name;
            }
            book.mBookID = Integer.parseInt(cartoonId);
            book.mReadTime = System.currentTimeMillis();
            book.mLastUpdateDate = System.currentTimeMillis();
            book.mBookSrc = resType;
            setReadPosition(book, paintId, chapterId);
            book.mID = insertOrUpdateBook(book, isCloud);

            if (isCloud) {
                // Cloud books are reported through message 122 with the book file and the
                // temporary cloud path, instead of being reordered or getting a cover download.
                Bundle bundle = new Bundle();
                bundle.putString("cloudBookPathTmp", fullPath);
                APP.sendMessage(122, book.mFile, bundle);
            } else {
                // 在线书简单操作
                DBAdapter.getInstance().pushBookToFirstOrder(book.mID);

                String coverPath = URL.appendURLParam(URL.URL_COVER_DOWNLOAD
                        + cartoonId);
                // As in insertWithOrder, the cover is fetched only when TtsSwitch is enabled and
                // no cover file exists yet.
                if (TtsSwitch.isEnabled()) {
                    boolean coverNotDownload = !FILE.isExist(PATH.getCoverPathName(PATH.getPaintPath(cartoonId, String.valueOf(paintId))));
                    if (coverNotDownload) {
                        VolleyLoader.getInstance().get(coverPath,
                                PATH.getCoverPathName((PATH.getPaintPath(cartoonId, String.valueOf(paintId)))),
                                null);
                    }
                }
            }
            CartoonHelper.setSyncFlag(true);
        } else {
            CartoonHelper.setSyncFlag(false);
        }

        book.mResourceType = 28;
        return book;
    }

    /**
     * Unlike the other insert overloads, this one does not check for an empty id before parsing
     * it. It stores the author and does not set mResourceType.
     */
    public final static BookItem insert(String cartoonId, int paintId, int chapterId, String name, String author, int resType) {
        BookItem book = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (book == null) {
            book = new BookItem(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            book.mBookID = Integer.parseInt(cartoonId);
            book.mReadTime = System.currentTimeMillis();
            book.mLastUpdateDate = System.currentTimeMillis();
            book.mName = name;
            book.mAuthor = author;
            book.mBookSrc = resType;
            setReadPosition(book, paintId, chapterId);
            book.mID = insertOrUpdateBook(book, false);
            DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
            CartoonHelper.setSyncFlag(true);
        } else {
            CartoonHelper.setSyncFlag(false);
        }

        return book;
    }

    /**
     * True only when the value equals the same downloaded marker that insertOrUpdateBook stores in
     * mDownTotalSize.
     */
    public final static boolean isDownloadMark(int bookBarFileLenth) {
        return bookBarFileLenth == DOWNLOAD_DONE_FLAG;
    }

    /**
     * Only the type codes 9 and 11 return true.
     */
    public final static boolean isSpecialType(int type) {
        return 11 == type || type == 9;
    }

    public final static boolean isTypeTwo(int type) {
        return 2 == type;
    }

}
