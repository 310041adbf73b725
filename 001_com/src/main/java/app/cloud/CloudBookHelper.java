/*
 * Shared helpers for cloud bookshelf data. It holds JSON key names, parsers that turn server JSON
 * into CloudBookInfo objects, CloudBook lists and note keys, comparators for sorting cloud and
 * note items, and key builders for local books. openCloudBook starts the open flow by sending a
 * detail request. BookDetailListener handles the response and reports back through
 * BookActionListener. The parsers catch their own exceptions and report failure through null
 * results or skipped entries.
 */
package app.cloud;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.BookNoteKey;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.HttpChannel;
import com.torbedor.iReader.cartoon.CartoonUtil;
import app.ixbebex.ReadOrderTaskManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudBookHelper {
    public static final int pageSize = 20;

    /**
     * Key names used in request URLs and in the JSON exchanged with the cloud service. Several
     * aliases share one string; for example, typeKey, typeRawKey, typeFieldKey and typeAltKey are
     * all "type".
     */
    public static final String chapterIdKey = "chapterId";
    public static final String usrKey = "usr";
    public static final String sidKey = "sid";
    public static final String lcidKey = "lcid";
    public static final String md5Tag = "MD5";
    public static final String sha1Tag = "SHA1";
    public static final String cloudTag = "Cloud";
    public static final String defaultSalt = "YOUR_SALT";
    public static final String signKey = "YOUR_SIGN_KEY";

    public static final String versionIdKey = "versionId";
    public static final String versionListKey = "versionlist";
    public static final String deviceNameKey = "deviceName";
    public static final String positionStartLKey = "positionstartl";
    public static final String positionEndLKey = "positionendl";
    public static final String bookIdKey = "bookid";
    public static final String updateTimeKey = "updatetime";
    public static final String markPositionKey = "markpostion";
    public static final String positionStartKey = "positionstart";
    public static final String positionEndKey = "positionend";
    public static final String totalPagesKey = "totalPages";
    public static final String bookmarksKey = "bookmarks";
    public static final String bookmarksVerListKey = "bookmarksVerList";
    public static final String bookmarksMd5Key = "bookmarksmd5";
    public static final String styleKey = "style";
    public static final String markStyleKey = "markstyle";
    public static final String remarkKey = "remark";
    public static final String chapterNameKey = "chaptername";
    public static final String paragraphIdKey = "paragraphId";
    public static final String paragraphOffsetKey = "paragraphOffset";
    public static final String notesTypeKey = "notesType";
    public static final String markTimeKey = "marktime";
    public static final String markPercentKey = "markpercent";
    public static final String summaryKey = "summary";
    public static final String uniqueChecksKey = "uniquecheks";
    public static final String uniqueChecksAltKey = "uniquecheks";
    public static final String uniqueCheckKey = "uniquecheck";
    public static final String delListKey = "delList";
    public static final String delListAltKey = "delList";
    public static final String markSummaryKey = "marksummary";
    public static final String markNumKey = "marknum";
    public static final String colorKey = "color";
    public static final String resKey = "res";
    public static final String msgKey = "msg";
    public static final String totalKey = "total";
    public static final String booksKey = "books";
    public static final String totalAltKey = "total";
    public static final String statusKey = "status";
    public static final String nameKey = "name";
    public static final String ctimeKey = "ctime";
    public static final String noteCountKey = "noteCount";
    public static final String fromTypeKey = "fromType";

    public static final String dataKey = "data";
    public static final String bookListKey = "bookList";
    public static final String cloudTypeKey = "cloudType";
    public static final String cloudDiskTypeKey = "cloudDiskType";

    public static final String typeRawKey = "type";
    public static final String typeFieldKey = "type";
    public static final String bookTypeKey = "bookType";
    public static final String typeKey = "type";
    public static final String typeAltKey = "type";
    public static final String versionKey = "Version";
    public static final String getDrmAuthKey = "getDrmAuth";
    public static final String authorKey = "author";
    public static final String suffixKey = "suffix";
    public static final String downloadUrlKey = "downloadUrl";
    public static final String bookCatalogKey = "bookCatalog";
    public static final String chapterKey = "chapter";
    public static final String chapterIdAltKey = "chapterId";
    public static final String isAssetKey = "isAsset";
    public static final String orderIdKey = "orderId";
    public static final String relEbkIdKey = "relEbkId";
    public static final String delItemsKey = "delItems";
    public static final String delItemsAltKey = "delItems";

    public static final String readPercentKey = "readpercent";
    public static final String readPositionKey = "readpostion";
    public static final String noteNumKey = "notenum";
    public static final String bookNotesKey = "booknotes";
    public static final String bookScaleNotesKey = "bookScaleNotes";
    public static final String bookBaseKey = "bookbase";
    public static final String bookmarksAltKey = "bookmarks";
    public static final String noteScaleNumKey = "noteScaleNum";
    public static final String bookNotesMd5Key = "booknotesmd5";
    public static final String bookScaleNotesMd5Key = "bookScaleNotesMd5";
    public static final String bookNotesVerListKey = "booknotesVerList";
    public static final String bookScaleNotesVerListKey = "bookScaleNotesVerList";
    public static final String genreIdKey = "genreId";
    public static final String genreNameKey = "genreName";
    public static final String rgtKey = "rgt";
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    public static final int modeThree = 3;

    /**
     * Reads one book detail object. bookid, name, type, downloadUrl, updatetime and suffix are
     * required, and a missing one makes the method return null. The other fields fall back to
     * defaults: version 0, DRM auth true, chapter id 1 and start index 1.
     */
    public static CloudBookInfo parseCloudBook(JSONObject json) {
        try {
            CloudBookInfo bookHandler = new CloudBookInfo();
            bookHandler.bookId = json.getString(CloudBookHelper.bookIdKey);
            bookHandler.name = json.getString(CloudBookHelper.nameKey);
            bookHandler.type = json.getInt(CloudBookHelper.typeKey);
            bookHandler.downloadUrl = json.getString(CloudBookHelper.downloadUrlKey);
            String dateTime = json.getString(CloudBookHelper.updateTimeKey);
            bookHandler.suffix = json.getString(CloudBookHelper.suffixKey);
            bookHandler.version = json.optInt(CloudBookHelper.versionKey, 0);
            bookHandler.drmAuth = json.optBoolean(CloudBookHelper.getDrmAuthKey, true);
            bookHandler.noteCount = json.optInt(CloudBookHelper.noteCountKey, 0);
            bookHandler.author = json.optString(CloudBookHelper.authorKey, "");
            bookHandler.chapterId = json.optInt(CloudBookHelper.chapterIdKey, 1);
            bookHandler.startIndex = json.optInt("sid", 1);
            bookHandler.isSerialEpub = false;
            // bookCatalog holds a JSON string that fastjson maps onto BookCatalog; the object is
            // kept for the later download properties and fee dispatch.
            BookCatalog bc = JSON.parseObject(json.optString(CloudBookHelper.bookCatalogKey), BookCatalog.class);
            bookHandler.catalog = bc;
            // A book counts as a serialized epub only when its catalog has both downloadType 1 and
            // bookType 1.
            if (bc != null && bc.downloadType == 1 && bc.bookType == 1) {
                bookHandler.isSerialEpub = true;
            }
            // updatetime must match this pattern or the method returns null; it is stored as epoch
            // milliseconds read in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            bookHandler.updateTime = sdf.parse(dateTime).getTime();
            return bookHandler;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Entry point for opening a cloud book; it does nothing when the book or listener is null. A
     * serialized epub with a pending read-order task resumes that task instead of contacting the
     * server. Otherwise a detail request is sent, and BookDetailListener opens, downloads or
     * shelves the book from the reply.
     */
    public static void openCloudBook(CloudBook cb, Handler uiHandler, MultiShapeView cover, BookActionListener listener) {
        if (cb == null || listener == null) {
            return;
        }

        if (cb.isEpubSerial() && ReadOrderTaskManager.getInstance().getHelper().hasTask(cb.getFilePath())) {
            ReadOrderTaskManager.getInstance().getHelper().startTask(cb.getFilePath());
            return;
        }

        HttpChannel httpChannel = new HttpChannel();
        BookDetailListener bdhl = new BookDetailListener(cb, uiHandler, listener, cover);
        httpChannel.setOnHttpEventListener(bdhl);

        // The request names the book by id and by its latest chapter id under the lcid key.
        String url = URL.appendURLParam(URL.URL_CLOUDBOOK_DETAIL + "?cloudType=1" + "&bookId=" + cb.mBookId + "&" + lcidKey + "=" + cb.mLastestCid + "&formulaId=72");
        // BookDetailListener closes this dialog when it receives event type 0 or 5.
        APP.showProgressDialog(APP.getString(R.string.opening_tip));
        httpChannel.getUrlString(url);
    }

    /**
     * Sorts newest first: a larger updateTime returns -1 and so comes earlier, e.g. 2000 sorts
     * before 1000.
     */
    public static Comparator<CloudBookInfo> newestBookComparator() {
        return new Comparator<CloudBookInfo>() {
            public int compare(CloudBookInfo b1, CloudBookInfo b2) {
                return b1.updateTime == b2.updateTime ? 0 : (b1.updateTime - b2.updateTime) > 0 ? -1 : 1;
            }
        };
    }

    public static Comparator<NoteBook> noteLastUpdateComparator() {
        return new Comparator<NoteBook>() {
            public int compare(NoteBook n1, NoteBook n2) {
                // Newer notebooks sort first.
                return n1.mLastUpdateTime == n2.mLastUpdateTime ? 0 : (n1.mLastUpdateTime - n2.mLastUpdateTime) > 0 ? -1 : 1;
            }
        };
    }

    /**
     * Sorts descending by style, so style 3 comes before style 1.
     */
    public static Comparator<LocalIdeaBean> ideaStyleComparator() {
        return new Comparator<LocalIdeaBean>() {
            public int compare(LocalIdeaBean i1, LocalIdeaBean i2) {
                return i1.style == i2.style ? 0 : (i1.style - i2.style) > 0 ? -1 : 1;
            }
        };
    }

    /**
     * Orders highlights by comparing the strings formed by joining book id, start position and end
     * position.
     */
    public static Comparator<BookHighLight> highlightPositionComparator() {
        return new Comparator<BookHighLight>() {
            public int compare(BookHighLight h1, BookHighLight h2) {
                return (h1.bookId + h1.positionS + h1.positionE).compareTo(h2.bookId + h2.positionS + h2.positionE);
            }
        };
    }

    /**
     * Orders bookmarks by comparing the strings formed by joining book id and position.
     */
    public static Comparator<BookMark> bookmarkPositionComparator() {
        return new Comparator<BookMark>() {
            public int compare(BookMark b1, BookMark b2) {
                return b1.mBookID + b1.mPositon == b2.mBookID + b2.mPositon ? 0 : (b1.mBookID + b1.mPositon).compareTo(b2.mBookID + b2.mPositon);
            }
        };
    }

    public static Comparator<BookHighLight> highlightStyleComparator() {
        return new Comparator<BookHighLight>() {
            public int compare(BookHighLight h1, BookHighLight h2) {
                // Ascending by style.
                return h1.style == h2.style ? 0 : (h1.style - h2.style) > 0 ? 1 : -1;
            }
        };
    }

    /**
     * Orders ideas by comparing the strings formed by joining book id and the unique value.
     */
    public static Comparator<PercentIdeaBean> percentIdeaComparator() {
        return new Comparator<PercentIdeaBean>() {
            public int compare(PercentIdeaBean p1, PercentIdeaBean p2) {
                return p1.bookId + p1.unique == p2.bookId + p2.unique ? 0 : (p1.bookId + p1.unique).compareTo(p2.bookId + p2.unique);
            }
        };
    }

    /**
     * Returns 1 when a type 1 book has no file under the book directory, and 0 otherwise.
     * parseCloudBookList stores this value in mEpubSerial, so a type 1 cloud book without a local
     * file is marked as serialized.
     */
    private static int isSerialBookMissing(String fileName, int type) {
        return (type == 1 && !FILE.isExist((PATH.getBookDir() + fileName))) ? 1 : 0;
    }

    /**
     * Builds the key for a local book. A null item gives "". Types 5 and 24 use the book id when
     * it is non-zero. Types 9 and 10 use the id, or "" with no fallback. Every other case,
     * including type 5 or 24 with id 0, uses the MD5 of the existing file.
     */
    public static String getBookKey(BookItem item) {
        String key = "";
        if (item == null) {
            return "";
        }
        //已下载完成的书籍以书籍ID作为Key值。
        if (CartoonUtil.isCompleteState(item.mDownTotalSize)) {
            return String.valueOf(item.mBookID);
        }
        if (item.mType == 5 || item.mType == 24) {
            if (item.mBookID != 0) {
                return String.valueOf(item.mBookID);
            }
        } else if (item.mType == 9 || item.mType == 10) {
            key = item.mBookID != 0 ? String.valueOf(item.mBookID) : "";
            return key;
        }

        // Any Throwable while hashing, not just an Exception, leaves the key empty; a missing or
        // empty file path also gives "".
        try {
            if (!StringUtil.isEmpty(item.mFile) && FILE.isExist(item.mFile)) {
                key = core.getFileMD5(item.mFile);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Joins the values as bookId_uid+chapName_time, with no separator between uid and chapter
     * name. For example, "7", "u1" and "c" give "7_u1c_" followed by the server or phone time.
     */
    public static String buildTimedKey(String bookId, String uid, String chapName) {
        return bookId + "_" + uid + chapName + "_" + PluginRely.getServerTimeOrPhoneTime();
    }

    public static String buildKey(String prefix, String name) {
        return prefix + "_" + name;
    }

    /**
     * Parses the book list from the server. A null or empty array yields null rather than an empty
     * list. An entry missing bookid, name, ctime or type, or with a malformed ctime, is logged and
     * skipped while the rest are kept.
     */
    public static ArrayList<CloudBook> parseCloudBookList(JSONArray ja) {
        if (ja != null && ja.length() > 0) {
            ArrayList<CloudBook> books = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int len = ja.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject b = ja.getJSONObject(i);
                    CloudBook book = new CloudBook();
                    book.mBookId = b.getInt(CloudBookHelper.bookIdKey);
                    book.mFileName = b.getString(CloudBookHelper.nameKey);
                    book.mAuthor = b.optString(CloudBookHelper.authorKey, "");
                    String dateTime = b.getString(CloudBookHelper.ctimeKey);
                    // Latest chapter id, later sent back by openCloudBook as lcid; it is 0 when
                    // absent.
                    book.mLastestCid = b.optInt(CloudBookHelper.lcidKey);
                    book.mResType = b.getInt(CloudBookHelper.typeRawKey);
                    book.mStatus = b.optInt(CloudBookHelper.statusKey);

                    book.mEpubSerial = isSerialBookMissing(book.mFileName, book.mResType);
                    book.mRelEbkId = b.optInt(CloudBookHelper.relEbkIdKey);
                    // isAsset is stored as 1 or 0.
                    book.mIsAsset = b.optBoolean(CloudBookHelper.isAssetKey) ? 1 : 0;

                    book.mUpdateTime = sdf.parse(dateTime).getTime();
                    books.add(book);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return books;
        }
        return null;
    }

    /**
     * Splits a merged note key into the book digest and positions. The digest is the text before
     * the first underscore. The rest, still starting with that underscore, is split on "#$$". Two
     * parts give a type 1 key with a start only; four parts give type 2 with a start and an end.
     * Any other count leaves type and positions unassigned. For example, "abc_10#$$5" yields
     * bookKey "abc" and start "_10#$$5". A null key returns null.
     */
    public static BookNoteKey parseNoteKey(String mergedKey) {
        try {
            BookNoteKey bnKey = new BookNoteKey();
            String mergedDigest = mergedKey.split("_")[0];
            bnKey.bookKey = mergedDigest;
            String keyTrim = mergedKey.substring(mergedDigest.length());
            // split takes a regular expression, so the "$" signs are escaped to split on the
            // literal "#$$".
            String[] parts = keyTrim.split("#\\$\\$");
            int len = parts.length;
            if (len == 2) {
                bnKey.type = 1;
                bnKey.start = parts[0] + "#$$" + parts[1];
            } else if (len == 4) {
                bnKey.type = 2;
                bnKey.start = parts[0] + "#$$" + parts[1];
                bnKey.end = parts[2] + "#$$" + parts[3];
            }
            return bnKey;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Callbacks from the open flow; BookDetailListener and ShelfAddTask call them on the handler
     * passed to openCloudBook.
     */
    public interface BookActionListener {
        void onAddedToShelf(String pathKey, boolean isNotice);

        void onOpenBook(CloudBook b, MultiShapeView cover);

        /**
         * Reported after the record was re-keyed in CloudBookDatabase, with the id it had before.
         */
        void onBookIdChanged(int oldId, CloudBook book);

        /**
         * Reported when a serialized record is switched back to a plain .epub path.
         */
        void onPathChanged(int id, String filePath);
    }
}
