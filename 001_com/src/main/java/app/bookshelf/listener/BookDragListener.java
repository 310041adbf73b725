/*
 * Callback invoked when a dragged shelf book is dropped, with its drag view.
 */
package app.bookshelf.listener;

import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.ui2.BookDragView;

public interface BookDragListener {
    void onBookDrop(BookShelfBook book, BookDragView dragView);
}
