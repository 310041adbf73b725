/*
 * Callback told when a bookshelf image view is shown or hidden, with a type code.
 */
package com.dorvadex.ddRead.cover;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

public interface BookImageCallback {

    void onImageShown(BookImageView bookImageView, int type);

    void onImageHidden(BookImageView bookImageView, int type);

}
