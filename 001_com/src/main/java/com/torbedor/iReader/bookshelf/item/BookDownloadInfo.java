package com.torbedor.iReader.bookshelf.item;

/**
 * The download state a shelf cover shows: the status (the Download.STATUS_* values, 0 stopped,
 * 1 running, 2 paused, 3 waiting, 4 finished) and the done part, 0 to 1.
 */
public class BookDownloadInfo {
    /** The key of the download it mirrors (the hash of its path). */
    public int id;
    public int status;
    public float progress;

    public BookDownloadInfo() {
    }

    /**
     * Status and progress start at 0, which is stopped with nothing done, until the download
     * reports.
     */
    public BookDownloadInfo(int id) {
        this.id = id;
    }
}
