/*
 * Turns a local book file into a shelf entry: each import method reads the file's properties
 * through LayoutCore, builds a BookItem whose fields and cover depend on the view mode, and writes
 * it through the shared DBAdapter. importBook takes a FileItem and importIndexBook a
 * FileIndexItem; both follow the same steps, and only importIndexBook handles view mode 29. Two
 * cases skip the DBAdapter: mode 12 goes to PDFBooksAdapter, and a mode-5 file whose properties
 * give type 2 goes to CartoonUtil. Covers are reused from an existing file, extracted from the
 * book, or moved from an older location. An Exception thrown during import is logged and the
 * method returns false.
 */
package app.bookfile;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.PDFBooksAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.Book_PDF;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StorageUtil;

import java.io.File;

public final class BookshelfImporter {
    /**
     * Obtained once in the constructor and used for every shelf insert by both import methods.
     */
    private DBAdapter dbAdapter;

    public BookshelfImporter() {
        this.dbAdapter = DBAdapter.getInstance();
    }

    /**
     * Returns true when the book was inserted on the shelf or handed to the PDF or cartoon
     * handling. Returns false for a null item, an unselected item while checkSelection is false,
     * an item named "help", or a caught exception. useLocalStore is passed to the PDF store and
     * also decides whether the parent folder becomes the shelf category.
     */
    public boolean importBook(final FileItem fileItem, final boolean checkSelection, final boolean useLocalStore) {
        boolean imported = false;
        if (fileItem != null) {
            try {
                // An unselected item is skipped only when checkSelection is false; passing true
                // imports the item whatever its mSelected flag says.
                if (!fileItem.mSelected && !checkSelection) {
                    return false;
                } else {
                    String localPath = fileItem.getFullPath();
                    // The cover target is computed before any branch, so each branch that sets
                    // mCoverPath stores this path even when no cover file is created there.
                    String coverPath = PATH.getCoverPathName(localPath);
                    String coverCachePath;
                    // May be null; each branch copies fields from it only after a null check.
                    Book_Property book_Property = LayoutCore.getFileBookProperty(localPath);
                    BookItem bookItem = null;
                    int viewMode = fileItem.getViewMode();
                    // Starts at -1, so when there are no properties the ZyBookType != 2 conditions
                    // below hold and cover extraction can still run.
                    int ZyBookType = -1;
                    switch (viewMode) {
                        case 5:
                            bookItem = new BookItem(localPath);
                            if (book_Property != null) {
                                bookItem.mAuthor = book_Property.getBookAuthor();
                                bookItem.mBookID = book_Property.getBookId();
                                bookItem.mName = book_Property.getBookName();
                                ZyBookType = book_Property.getZYBookType();
                                // Type 1 copies the magazine id and name into the resource fields.
                                if (ZyBookType == 1) {
                                    bookItem.mResourceType = ZyBookType;
                                    bookItem.mResourceId = book_Property.getBookMagazineId();
                                    bookItem.mResourceName = book_Property.getBookMagazineName();
                                }
                                // Type 2 leaves the shelf path entirely: the file goes to
                                // CartoonUtil under a name built from the book id (id 1024 gives
                                // "1024"), and the method returns true without any DBAdapter
                                // insert.
                                if (ZyBookType == 2) {
                                    // 单图书类型
                                    int paintId = book_Property.getCartoonPaintId();
                                    String packageFileName = String.valueOf(bookItem.mBookID);
                                    CartoonUtil.renameAndInsert(localPath, packageFileName, paintId, 1, 4);
                                    return true;
                                }
                            }
                            // Extraction runs only when the properties gave no book id (mBookID 0)
                            // and no cover file exists at coverPath yet.
                            if (bookItem.mBookID == 0 && !(new File(coverPath).exists()) && ZyBookType != 2) {
                                // The temporary file sits in the cover directory and is named by
                                // the path's hashCode, so the same book path always maps to the
                                // same temp name.
                                coverCachePath = PATH.getCoverDir() + bookItem.mFile.hashCode();
                                // When extractCover reports false nothing is written, and
                                // mCoverPath below still points at coverPath.
                                if (core.extractCover(bookItem.mFile, coverCachePath)) {
                                    // A failure while saving is printed and does not stop the
                                    // import; because delete comes after saveCover, the temp file
                                    // then stays in place.
                                    try {
                                        BitmapUtil.saveCover(coverCachePath, coverPath);
                                        FILE.delete(coverCachePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            bookItem.mCoverPath = coverPath;
                            break;
                        // Uses the same cover rule as mode 5, but reads only author and id, with
                        // no type handling and no name override.
                        case 2:
                            bookItem = new BookItem(localPath);
                            if (book_Property != null) {
                                bookItem.mAuthor = book_Property.getBookAuthor();
                                bookItem.mBookID = book_Property.getBookId();
                            }
                            // 没有封面时从文件中提取
                            if (bookItem.mBookID == 0 && !(new File(coverPath).exists())) {
                                coverCachePath = PATH.getCoverDir() + bookItem.mFile.hashCode();
                                if (core.extractCover(bookItem.mFile, coverCachePath)) {
                                    try {
                                        BitmapUtil.saveCover(coverCachePath, coverPath);
                                        FILE.delete(coverCachePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            bookItem.mCoverPath = coverPath;
                            break;
                        // PDFs bypass the BookItem path. A file whose identity PDFBooksAdapter
                        // already knows is not added again, yet both cases report success, and
                        // because bookItem stays null the shared shelf configuration below is
                        // skipped.
                        case 12:
                            if (!PDFBooksAdapter.getInstance().isFileIdentityExist(localPath)) {
                                Book_PDF bookPDF = PDFBooksAdapter.getInstance().addBookToLocalBookStore(localPath, useLocalStore);
                                BookItem temp = bookPDF.toBookItem();
                                temp.mCoverPath = bookPDF.getCoverPath();
                            }
                            imported = true;
                            break;
                        // Modes 8 to 10 don't extract a cover; instead they move a previously
                        // rendered cover from the path given by getCoverPathByOld to the current
                        // cover path, if that file exists.
                        case 8:
                        case 9:
                        case 10:
                            bookItem = new BookItem(localPath);
                            if (book_Property != null) {
                                bookItem.mAuthor = book_Property.getBookAuthor();
                                bookItem.mBookID = book_Property.getBookId();
                            }
                            // 将原渲染好的封面取过来
                            File coverOld = new File(PATH.getCoverPathByOld(localPath));
                            if (coverOld.exists()) {
                                // renameTo moves the file, so after a successful call the old
                                // location no longer holds it.
                                coverOld.renameTo(new File(coverPath));
                            }
                            bookItem.mCoverPath = coverPath;
                            break;
                        // Like mode 5 it reads the name and type, but here type 2 only blocks
                        // cover extraction and does not route the file to CartoonUtil.
                        case 24:
                            bookItem = new BookItem(localPath);
                            if (book_Property != null) {
                                bookItem.mAuthor = book_Property.getBookAuthor();
                                bookItem.mBookID = book_Property.getBookId();
                                bookItem.mName = book_Property.getBookName();
                                ZyBookType = book_Property.getZYBookType();
                            }
                            if (bookItem.mBookID == 0 && !(new File(coverPath).exists()) && ZyBookType != 2) {
                                coverCachePath = PATH.getCoverDir() + bookItem.mFile.hashCode();
                                if (core.extractCover(bookItem.mFile, coverCachePath)) {
                                    try {
                                        BitmapUtil.saveCover(coverCachePath, coverPath);
                                        FILE.delete(coverCachePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            bookItem.mCoverPath = coverPath;
                            break;
                        // Other modes get author and id only, and mCoverPath is left unset.
                        default:
                            bookItem = new BookItem(localPath);
                            if (book_Property != null) {
                                bookItem.mAuthor = book_Property.getBookAuthor();
                                bookItem.mBookID = book_Property.getBookId();
                            }
                            break;
                    }

                    // 导入配置
                    if (bookItem != null && !bookItem.mName.equals("help")) {
                        // The view mode is stored as the book type; mBookSrc 4 and the current
                        // time in milliseconds are set the same way for every import.
                        bookItem.mType = viewMode;
                        bookItem.mBookSrc = 4;
                        bookItem.mReadTime = System.currentTimeMillis();
                        // Default shelf category, replaced by the parent folder name in the
                        // local-store branch below.
                        bookItem.mClass = "书架";
                        // For EPUB items the resource fields are overwritten with the magazine id,
                        // name and type, whatever type was read; for mode 5 with type 1 this
                        // writes the same values again.
                        if (book_Property != null && fileItem.isEpub()) {
                            bookItem.mResourceId = book_Property.getBookMagazineId();
                            bookItem.mResourceName = book_Property.getBookMagazineName();
                            bookItem.mResourceType = book_Property.getZYBookType();
                        }
                        // 是否本地扫描导入
                        if (useLocalStore) {
                            // Example: mFile "/storage/emulated/0/Books/a.txt" with storage path
                            // "/storage/emulated/0" gives a parent of "Books" and fDir "0". They
                            // differ, so mClass becomes "Books" and localInsertBook is called with
                            // 3. A file directly under that root has parent "0", which matches, so
                            // insertBook is used.
                            String[] files = bookItem.mFile.split("/");
                            String[] zsdcard = StorageUtil.getStoragePath().split("/");
                            String fDir;
                            // split drops trailing empty strings, so a storage path made only of
                            // slashes gives an empty array, and "0" is then used as the root name.
                            if (zsdcard.length > 0) {
                                fDir = zsdcard[zsdcard.length - 1];
                            } else {
                                fDir = "0";
                            }
                            // 说明文件存放在folder中
                            if (files.length >= 2 && !fDir.equals(files[files.length - 2])) {
                                bookItem.mClass = files[files.length - 2];
                                dbAdapter.localInsertBook(bookItem, 3);
                            } else {
                                dbAdapter.insertBook(bookItem);
                            }
                        } else {
                            // 本地导入
                            dbAdapter.insertBook(bookItem);
                        }

                        // Set only after the insert call returns without throwing.
                        imported = true;
                    }
                }
            } catch (Exception e) {
                LOG.E("LOG", "LocalTryStream tryAnalyBook Error:" + e.getMessage());
            }
        }
        return imported;
    }

    /**
     * Mirrors importBook for a FileIndexItem. The path comes from mFilePath and selection from
     * mSelect, and the EPUB test uses FileItem.getInitBookType on the path instead of isEpub. View
     * mode 29 is handled only here.
     */
    public boolean importIndexBook(final FileIndexItem fileItem, final boolean checkSelection, final boolean useLocalStore) {
        boolean imported = false;
        if (fileItem != null) {
            try {
                // With checkSelection true the mSelect flag is not consulted.
                if (!fileItem.mSelect && !checkSelection) {
                    return false;
                } else {
                    String localPath = fileItem.mFilePath;
                    String coverPath = PATH.getCoverPathName(localPath);
                    String coverCachePath;
                    // A null result only means the author, id and resource fields keep the
                    // BookItem defaults.
                    Book_Property book_Property = LayoutCore.getFileBookProperty(localPath);
                    BookItem bookItem = null;
                    int viewMode = fileItem.getViewMode();
                    int ZyBookType = -1;
                    switch (viewMode) {
                        case 5:
                            bookItem = new BookItem(localPath);
                            if (book_Property != null) {
                                bookItem.mAuthor = book_Property.getBookAuthor();
                                bookItem.mBookID = book_Property.getBookId();
                                bookItem.mName = book_Property.getBookName();
                                ZyBookType = book_Property.getZYBookType();
                                if (ZyBookType == 1) {
                                    bookItem.mResourceType = ZyBookType;
                                    bookItem.mResourceId = book_Property.getBookMagazineId();
                                    bookItem.mResourceName = book_Property.getBookMagazineName();
                                }
                                // Cartoon packages return true here before any DBAdapter insert;
                                // for example, book id 77 is passed as the package name "77".
                                if (ZyBookType == 2) {
                                    // 单图书类型
                                    int paintId = book_Property.getCartoonPaintId();
                                    String packageFileName = String.valueOf(bookItem.mBookID);
                                    CartoonUtil.renameAndInsert(localPath, packageFileName, paintId, 1, 4);
                                    return true;
                                }
                            }
                            // Trace: with mBookID 0 and no file at coverPath, the cover is
                            // extracted to the hashCode-named temp file, saveCover copies it to
                            // coverPath, and then the temp file is removed.
                            if (bookItem.mBookID == 0 && !(new File(coverPath).exists()) && ZyBookType != 2) {
                                coverCachePath = PATH.getCoverDir() + bookItem.mFile.hashCode();
                                if (core.extractCover(bookItem.mFile, coverCachePath)) {
                                    try {
                                        BitmapUtil.saveCover(coverCachePath, coverPath);
                                        FILE.delete(coverCachePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            bookItem.mCoverPath = coverPath;
                            break;
                        case 2:
                            bookItem = new BookItem(localPath);
                            if (book_Property != null) {
                                bookItem.mAuthor = book_Property.getBookAuthor();
                                bookItem.mBookID = book_Property.getBookId();
                            }
                            // 没有封面时从文件中提取
                            if (bookItem.mBookID == 0 && !(new File(coverPath).exists())) {
                                coverCachePath = PATH.getCoverDir() + bookItem.mFile.hashCode();
                                if (core.extractCover(bookItem.mFile, coverCachePath)) {
                                    try {
                                        BitmapUtil.saveCover(coverCachePath, coverPath);
                                        FILE.delete(coverCachePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            bookItem.mCoverPath = coverPath;
                            break;
                        case 12:
                            // isFileIdentityExist keeps a PDF already registered with
                            // PDFBooksAdapter from being added twice; the result is true either
                            // way.
                            if (!PDFBooksAdapter.getInstance().isFileIdentityExist(localPath)) {
                                Book_PDF bookPDF = PDFBooksAdapter.getInstance().addBookToLocalBookStore(localPath, useLocalStore);
                                BookItem temp = bookPDF.toBookItem();
                                temp.mCoverPath = bookPDF.getCoverPath();
                            }
                            imported = true;
                            break;
                        // Mode 29 creates a plain BookItem with no property fields and no cover
                        // path, then goes through the shared configuration below.
                        case 29:
                            bookItem = new BookItem(localPath);
                            break;
                        case 8:
                        case 9:
                        case 10:
                            bookItem = new BookItem(localPath);
                            if (book_Property != null) {
                                bookItem.mAuthor = book_Property.getBookAuthor();
                                bookItem.mBookID = book_Property.getBookId();
                            }
                            // 将原渲染好的封面取过来
                            File coverOld = new File(PATH.getCoverPathByOld(localPath));
                            if (coverOld.exists()) {
                                coverOld.renameTo(new File(coverPath));
                            }
                            bookItem.mCoverPath = coverPath;
                            break;
                        case 24:
                            bookItem = new BookItem(localPath);
                            if (book_Property != null) {
                                bookItem.mAuthor = book_Property.getBookAuthor();
                                bookItem.mBookID = book_Property.getBookId();
                                bookItem.mName = book_Property.getBookName();
                                ZyBookType = book_Property.getZYBookType();
                            }
                            // Without properties ZyBookType stays -1, so extraction depends only
                            // on the book id and the cover-exists check.
                            if (bookItem.mBookID == 0 && !(new File(coverPath).exists()) && ZyBookType != 2) {
                                coverCachePath = PATH.getCoverDir() + bookItem.mFile.hashCode();
                                if (core.extractCover(bookItem.mFile, coverCachePath)) {
                                    try {
                                        BitmapUtil.saveCover(coverCachePath, coverPath);
                                        FILE.delete(coverCachePath);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            bookItem.mCoverPath = coverPath;
                            break;
                        default:
                            bookItem = new BookItem(localPath);
                            if (book_Property != null) {
                                bookItem.mAuthor = book_Property.getBookAuthor();
                                bookItem.mBookID = book_Property.getBookId();
                            }
                            break;
                    }

                    // 导入配置
                    if (bookItem != null && !bookItem.mName.equals("help")) {
                        bookItem.mType = viewMode;
                        bookItem.mBookSrc = 4;
                        bookItem.mReadTime = System.currentTimeMillis();
                        bookItem.mClass = "书架";
                        // The resource fields are overwritten only when getInitBookType of the
                        // path returns 5; the view mode of the index item is not used for this
                        // test.
                        if (book_Property != null && FileItem.getInitBookType(fileItem.mFilePath) == 5) {
                            bookItem.mResourceId = book_Property.getBookMagazineId();
                            bookItem.mResourceName = book_Property.getBookMagazineName();
                            bookItem.mResourceType = book_Property.getZYBookType();
                        }
                        // 是否本地扫描导入
                        if (useLocalStore) {
                            String[] files = bookItem.mFile.split("/");
                            String[] zsdcard = StorageUtil.getStoragePath().split("/");
                            String fDir;
                            if (zsdcard.length > 0) {
                                fDir = zsdcard[zsdcard.length - 1];
                            } else {
                                fDir = "0";
                            }
                            // 说明文件存放在folder中
                            if (files.length >= 2 && !fDir.equals(files[files.length - 2])) {
                                bookItem.mClass = files[files.length - 2];
                                dbAdapter.localInsertBook(bookItem, 3);
                            } else {
                                dbAdapter.insertBook(bookItem);
                            }
                        } else {
                            // 本地导入
                            dbAdapter.insertBook(bookItem);
                        }

                        imported = true;
                    }
                }
            } catch (Exception e) {
                // Only the exception message is logged; imported is still false here, so the
                // caller sees a failed import.
                LOG.E("LOG", "LocalTryStream tryAnalyBook Error:" + e.getMessage());
            }
        }
        return imported;
    }

}
