/*
 * A book type that is always enabled and reports type 2.
 */
package com.torbedor.iReader.read.Book;

public class BookFormat extends BookBase {
	protected BookFormat(String bookPath) {
		super(bookPath);
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	@Override
	public int getType() {
		return 2;
	}

}
