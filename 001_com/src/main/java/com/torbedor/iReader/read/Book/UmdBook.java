package com.torbedor.iReader.read.Book;

/**
 * Book type 2 reader for UMD files, laid out by the engine; all other behavior comes from
 * ReadBookDbImpl.
 */
public class UmdBook extends ReadBookDbImpl {

	protected UmdBook(String filepath) {
		super(filepath);
	}

	/**
	 * Must stay 2; the other readers shown use 1, 9 and 25.
	 */
	@Override
	public int getBookType() {
		return 2;
	}

}
