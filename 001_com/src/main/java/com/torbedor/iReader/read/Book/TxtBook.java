package com.torbedor.iReader.read.Book;

/**
 * Book type 1 reader for plain text (txt) files, laid out by the engine; all other behavior comes from
 * ReadBookDbImpl.
 */
public class TxtBook extends ReadBookDbImpl {

	protected TxtBook(String filepath) {
		super(filepath);
	}

	/**
	 * Must stay 1; the other readers shown use 2, 9 and 25.
	 */
	@Override
	public int getBookType() {
		return 1;
	}

}
