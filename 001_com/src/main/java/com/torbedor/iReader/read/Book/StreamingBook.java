/*
 * A book that keeps all its base behaviour and only reports book type 8.
 */
package com.torbedor.iReader.read.Book;

public class StreamingBook extends ReadBookDbImpl {

	protected StreamingBook(String filepath) {
		super(filepath);
	}

	@Override
	public int getBookType() {
		return 8;
	}

}
