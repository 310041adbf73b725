package com.torbedor.iReader.read.Book;

/**
 * Reader for opub files, which the engine opens like epub files (book type 5).
 */
public class OpubBook extends LocalFileBook {

	/**
	 * No type override, so book type and opening come from LocalFileBook.
	 */
	protected OpubBook(String filepath) {
		super(filepath);
	}

}
