package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.app.PATH;

/**
 * A PDF file put on the shelf (book type 12). PDFs are read by the PDF plugin, so the shelf keeps
 * only the file, its name and where its cover picture goes.
 */
public class Book_PDF {

    /** Book type of a PDF on the shelf. */
    public static final int TYPE_PDF = 12;

    private final String filePath;
    private String coverPath;

    public Book_PDF(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    /** The cover picture's path: the one set for the book, else the shelf's cover path of the file. */
    public String getCoverPath() {
        // A cover set through setCoverPath wins; with none set, the path is worked out from the
        // file path on each call.
        return coverPath != null ? coverPath : PATH.getCoverPathName(filePath);
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /** The shelf record of the PDF: named after its file, type 12. */
    public BookItem toBookItem() {
        BookItem item = new BookItem(filePath);
        item.mType = TYPE_PDF;
        // Copies the cover path as it is now, so a later setCoverPath does not change an item
        // already made.
        item.mCoverPath = getCoverPath();
        return item;
    }
}
