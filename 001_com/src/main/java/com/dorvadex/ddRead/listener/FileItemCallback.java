/*
 * Single-method callback passing a FileItem and an integer action code.
 */
package com.dorvadex.ddRead.listener;

import com.torbedor.iReader.bookshelf.item.FileItem;

public interface FileItemCallback {

    void onFileItemAction(FileItem fileItem, int action);
}
