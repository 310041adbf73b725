package com.torbedor.iReader.core.ebk3;

/**
 * One chapter-pack download of a book, kept by EBK3ChapDownloadKey under its key: the chapters it
 * spans and how far it got.
 */
public class ChapDownloadProgress {
    /**
     * Example: a pack asked from chapter 5 with endChapId 9 runs until currentChapId reaches 9.
     */
    public int bookId;
    /** The key the download is kept under. */
    public String key;
    /** The first chapter asked for. */
    public int startChapId;
    /** The last chapter of the pack (the server's "maxChapId"). */
    public int endChapId;
    /** The next chapter to fetch; the pack is done once it reaches endChapId. */
    public int currentChapId;
    /** How many chapters the server lets the pack hold ("downloadCount"). */
    public int downloadCount;
    /** How many chapters were stored so far. */
    public int downloadedCount;
    /** The pack URL; each request adds the start chapter. */
    public String downUrl;
}
