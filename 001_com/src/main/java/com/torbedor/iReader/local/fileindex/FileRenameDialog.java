/*
 * Shows a rename prompt for one book file and, when the user confirms, renames it through
 * BookFileManager. The constructor stores its arguments and calls showDialog at once, so creating
 * the object is what displays the prompt. The listener hears only about a successful rename and
 * receives the new full path.
 */
package com.torbedor.iReader.local.fileindex;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.EditDialogHelper;

import app.bookfile.BookFileManager;

public class FileRenameDialog {
    private OnRenamedListener mCallback;
    private String mFilePath;
    private String mFileName;
    private String mDirPath;
    private Context mContext;

    public FileRenameDialog(Context context, String filePath, String dirPath, String fileName, OnRenamedListener callback) {
        mContext = context;
        mFilePath = filePath;
        mDirPath = dirPath;
        mFileName = fileName;
        mCallback = callback;
        showDialog();
    }

    /**
     * A null argument aborts silently and shows no dialog. The context must be both an
     * ActivityBase and an Activity, since it is cast to each.
     */
    private void showDialog() {
        if (mFilePath == null || mDirPath == null || mFileName == null) {
            return;
        }


        AlertDialogController mDialogController = ((ActivityBase) mContext).getAlertDialogController();


        //弹出编辑框
        final EditText editText = EditDialogHelper.getView((Activity) mContext, 50);
        IDefaultFooterListener listener = new IDefaultFooterListener() {
            @Override
            public void onEvent(int type, Object obj) {
                UiUtil.hideVirtualKeyboard(mContext, editText);
                // The keyboard is hidden for every event. Type 11 checks the input and renames;
                // type 1 and other types do nothing further.
                switch (type) {
                    case 1:
                        break;
                    case 11:
                        String name = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            APP.showToast(APP.getString(R.string.tip_input_null));
                            return;
                        } else if (!mFileName.equals(name)) {// 文件名发生变化
                            BookFileManager bookFileManager = new BookFileManager();
                            String oldName = FILE.getName(mFilePath);
                            // The new path keeps the old extension and appends the name straight
                            // onto dirPath, so dirPath must end with a separator: "/books/" plus
                            // "b" with the old name "a.txt" gives "/books/b.txt". An unchanged
                            // name does nothing, and an existing target is refused before any
                            // rename.
                            String newFilePath = mDirPath + name + "." + FILE.getExt(oldName);
                            boolean bflag = FILE.isExist(newFilePath);
                            if (bflag) {// 目标文件已存在
                                APP.showToast(APP.getString(R.string.tip_local_file_rename_fail));
                            } else {
                                if (bookFileManager.renameBook(mFilePath, newFilePath)) {
                                    if (mCallback != null)
                                        mCallback.onRenamed(newFilePath);
                                } else {
                                    APP.showToast(R.string.tip_local_file_rename_fail);
                                }
                            }
                        }
                        break;
                }
            }
        };

        editText.setText(mFileName);
        mDialogController.setListenerResult(listener);
        mDialogController.showDialog(mContext, editText, APP.getString(R.string.rename));
        // Posted so that the selection and keyboard request run after the dialog is shown. The
        // cursor goes to the end of the name, capped at the edit_Length resource value.
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mFileName))
                    editText.setSelection(mFileName.length() <= APP.getResources().getInteger(R.integer.edit_Length)
                            ? mFileName.length() : APP.getResources().getInteger(R.integer.edit_Length));
                else
                    editText.setSelection(0);
                UiUtil.requestVirtualKeyboard(mContext, editText);

            }
        });
    }

    public interface OnRenamedListener {
        public void onRenamed(String newPath);
    }
}
