package com.torbedor.iReader.read.Book;

/**
 * Book type 25 reader for MOBI files, laid out by the engine; all other behavior comes from
 * ReadBookDbImpl.
 */
public class MobiBook extends ReadBookDbImpl {

	protected MobiBook(String filepath) {
		super(filepath);
	}

	/**
	 * Must stay 25; the other readers shown use 1, 2 and 9.
	 */
	@Override
	public int getBookType() {
		return 25;
	}

}
