package com.torbedor.iReader.DB;

import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.Book_PDF;
import com.torbedor.iReader.tools.StorageUtil;

/**
 * Puts PDF files (book type 12) on the shelf. A PDF is known by its file: its shelf row in the
 * booklist table of DBAdapter, found by path. New PDFs are written as the importer writes other
 * local books (source 4, shelf class "书架"; from a local scan, into the folder named after the
 * file's parent folder).
 */
public class PDFBooksAdapter {

    private static volatile PDFBooksAdapter instance;

    private final DBAdapter dbAdapter;

    private PDFBooksAdapter() {
        dbAdapter = DBAdapter.getInstance();
    }

    public static PDFBooksAdapter getInstance() {
        if (instance == null) {
            synchronized (PDFBooksAdapter.class) {
                if (instance == null) {
                    instance = new PDFBooksAdapter();
                }
            }
        }
        return instance;
    }

    /** Whether the shelf already holds the PDF at this path. */
    public boolean isFileIdentityExist(String filePath) {
        return filePath != null && dbAdapter.queryBook(filePath) != null;
    }

    /**
     * Adds the PDF to the shelf. From a local scan (useLocalStore) a PDF outside the storage
     * root goes into the folder of its parent folder's name, e.g. "/sdcard/Papers/a.pdf" into
     * "Papers".
     */
    public Book_PDF addBookToLocalBookStore(String filePath, boolean useLocalStore) {
        Book_PDF bookPDF = new Book_PDF(filePath);
        BookItem bookItem = bookPDF.toBookItem();
        bookItem.mBookSrc = 4;
        bookItem.mReadTime = System.currentTimeMillis();
        bookItem.mClass = "书架";
        if (useLocalStore) {
            String[] files = bookItem.mFile.split("/");
            String[] root = StorageUtil.getStoragePath().split("/");
            String rootName = root.length > 0 ? root[root.length - 1] : "0";
            if (files.length >= 2 && !rootName.equals(files[files.length - 2])) {
                bookItem.mClass = files[files.length - 2];
                dbAdapter.localInsertBook(bookItem, 3);
                return bookPDF;
            }
        }
        dbAdapter.insertBook(bookItem);
        return bookPDF;
    }
}
