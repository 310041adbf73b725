/*
 * Handles a failed create started from a tapped folder row in FolderItemClickListener. For codes
 * 31213 to 31220 it stores a FolderItem for that row, named with the error message, and refreshes
 * the adapter. Any other code is shown as a toast.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.APP;

class CreateFailureCallback implements ActivityBookListCreater.ListOperationCallback {

    CreateFailureCallback(FolderItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    final FolderItemClickListener clickListener;

    @Override
    public void onError(int code, String msg) {
        // The entry replaces any earlier one for the same row, because equality is by id. The
        // activity's updateFolderItem is then run with the same message and position.
        if (code >= 31213 && code <= 31220) {
            ActivityBookListCreater.FolderItem folderItem = clickListener.adapter.creater.new FolderItem();
            folderItem.name = msg;
            folderItem.id = clickListener.position;
            folderItem.checkedPosition = clickListener.position;
            folderItem.position = clickListener.position;
            clickListener.adapter.creater.folderItems.remove(folderItem);
            clickListener.adapter.creater.folderItems.add(folderItem);
            clickListener.adapter.notifyDataSetChanged();
            clickListener.adapter.creater.updateFolderItem(msg, clickListener.position);
        } else {
            APP.showToast(msg);
        }
    }

    @Override
    public void onDone() {

    }
}
