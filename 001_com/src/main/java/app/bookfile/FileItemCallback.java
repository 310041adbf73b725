/*
 * Callback reporting a changed FileItem together with its position index.
 */
package app.bookfile;

import com.torbedor.iReader.bookshelf.item.FileItem;

public interface FileItemCallback {
    void onItemChanged(FileItem item, int position);
}
