/*
 * Click handler bound to one folder row by its position. With a network, it first looks in
 * folderItems for an entry whose id and checkedPosition equal this position, which marks a row
 * that failed before. Such a row opens a bottom rename dialog prefilled with the row's adapter
 * item. Any other row creates a list directly from the view's tag, with CreateFailureCallback
 * handling errors.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

class FolderItemClickListener implements View.OnClickListener {

    FolderItemClickListener(FolderListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    final FolderListAdapter adapter;
    final int position;

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
        } else {
            if (adapter.creater.folderItems != null) {
                // Stops at the first entry whose id matches. If its checkedPosition differs, the
                // loop breaks and falls through to direct creation; for example, an entry with id
                // 3 and checkedPosition 3 makes a tap on row 3 open the dialog.
                for (ActivityBookListCreater.FolderItem folderItem : adapter.creater.folderItems) {
                    if (folderItem.id == position) {
                        if (folderItem.checkedPosition == position) {
                            String name = (String) ((BaseAdapter) adapter.creater.folderList.getAdapter()).getItem(position);
                            final BookListNameDialog bookListNameDialog = new BookListNameDialog(adapter.creater, null, null, name);
                            Dialog dialog = ZYDialog.newDialog(APP.getCurrActivity())
                                    .setTheme(R.style.search_Dialog)
                                    .setAnimationId(R.style.Animation_ZYDialog_Bottom)
                                    .setGravity(Gravity.BOTTOM)
                                    .setContent(bookListNameDialog.getView())
                                    .create();
                            // The confirm listener keeps the original row name, so the new name
                            // only renames the list while its books still come from this folder.
                            bookListNameDialog.setNameInputCallback(new RenameConfirmListener(FolderItemClickListener.this, name, bookListNameDialog, dialog));
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                            // Recorded here because the early return skips the click tracking at
                            // the end of the method.
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        break;
                    }
                }
            }
            // The view's tag must be the folder name String, and it is used both as the list name
            // and as the category to query.
            adapter.creater.createBookList((String) v.getTag(), (String) v.getTag(), true, new CreateFailureCallback(FolderItemClickListener.this));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
