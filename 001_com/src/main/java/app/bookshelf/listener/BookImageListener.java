/*
 * Callbacks for a tap or long press on a book image at a position.
 */
package app.bookshelf.listener;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

public interface BookImageListener {
    void onImageClick(BookImageView book,int position);
    void onImageLongClick(BookImageView book,int position);
}
