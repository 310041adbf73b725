package app.lifecycle;

import com.torbedor.iReader.bookshelf.item.BookShelfBook;
import com.torbedor.iReader.bookshelf.ui.BookDragView;

/**
 * A book dragged out of a folder was dropped.
 */
public interface DropListener {
    /**
     * Receives both the dropped book and the drag view that carried it.
     */
    void onDrop(BookShelfBook book, BookDragView view);
}
