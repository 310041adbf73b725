/*
 * Called when the rename dialog confirms a name. It calls createBookList with the typed value as
 * the new list name and the original folder name as the book source, in category mode.
 * DialogCallbackAdapter then closes the dialog or shows the error. For example, typing "Favorites"
 * for folder "Novels" creates "Favorites" from Novels' books.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.app.Dialog;

class RenameConfirmListener implements BookListNameDialog.NameInputCallback {

    RenameConfirmListener(FolderItemClickListener clickListener, String name, BookListNameDialog nameDialog, Dialog dialog) {
        this.clickListener = clickListener;
        this.name = name;
        this.nameDialog = nameDialog;
        this.dialog = dialog;
    }

    final FolderItemClickListener clickListener;
    final String name;
    final BookListNameDialog nameDialog;
    final Dialog dialog;

    @Override
    public void onNameInput(String value) {
        clickListener.adapter.creater.createBookList(value, name, true, new DialogCallbackAdapter(RenameConfirmListener.this));
    }
}
