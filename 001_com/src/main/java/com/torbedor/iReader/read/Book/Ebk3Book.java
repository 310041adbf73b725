package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.core;

/**
 * Book type 9 reader for online (EBK3) books: the book file holds the chapters downloaded so far,
 * and missing chapters are downloaded when they are reached.
 */
public class Ebk3Book extends ReadBookDbImpl {

	protected Ebk3Book(String filepath) {
		super(filepath);
	}

	@Override
	public int getBookType() {
		return 9;
	}

	/** True when the chapter (zero-based) is not yet in the book file. */
	public static boolean isChapterMissingInFile(String bookPath, int chapterIndex) {
		return core.isChapterMissingInFile(bookPath, chapterIndex);
	}

	/**
	 * Another name for isChapterMissingInFile; this and the next two aliases give the same answer.
	 */
	public static boolean isChapNeedDownload(String bookPath, int chapterIndex) {
		return isChapterMissingInFile(bookPath, chapterIndex);
	}

	public static boolean needsChapterDownload(String bookPath, int chapterIndex) {
		return isChapterMissingInFile(bookPath, chapterIndex);
	}

	public static boolean needDownloadChapter(String bookPath, int chapterIndex) {
		return isChapterMissingInFile(bookPath, chapterIndex);
	}

	/** True when the chapter is missing from this book; asks the open book when there is one. */
	public boolean isChapterMissing(int chapterIndex) {
		// The open book answers first; the file is checked only when mCore is null or has no book
		// open.
		if (mCore != null && mCore.isBookOpened()) {
			return mCore.isMissingChap(chapterIndex);
		}
		// Uses the shelf item's file path, so mBookItem must be set even when no book is open.
		return isChapterMissingInFile(mBookItem.mFile, chapterIndex);
	}

	/**
	 * Gives the same answer as isChapterMissing; isChapNeedDownload below does too.
	 */
	public boolean isCatalogMissing(int chapterIndex) {
		return isChapterMissing(chapterIndex);
	}

	public boolean isChapNeedDownload(int chapterIndex) {
		return isChapterMissing(chapterIndex);
	}
}
