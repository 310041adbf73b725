package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;

/**
 * The popup of a reading gold task the server hands the reader: the task's name and text, and a
 * button that reports the task so its coins are paid out. It counts as the global dialog while it
 * is up.
 */
public class ReadGoldDialog {

    private final Activity activity;
    private final String bookId;
    private final ReadGoldTask task;

    public ReadGoldDialog(Activity activity, String bookId, ReadGoldTask task) {
        this.activity = activity;
        this.bookId = bookId;
        this.task = task;
    }

    public void show() {
        // Nothing shows on a finishing activity or without a task.
        if (activity == null || activity.isFinishing() || task == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(task.getShowName())) {
            builder.setTitle(task.getShowName());
        }
        builder.setMessage(task.getContent());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the OK button reports the task; cancel just closes the dialog.
                ReadTaskManager.getInstance().reportTask(task.getKey(), task.getType(), task.getInCrId(),
                        task.getCoin(), task.getPrestigeNum(), "0", toInt(bookId));
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        // Set before show and cleared by the dismiss listener, which runs however the dialog goes:
        // OK, cancel or back.
        GlobalFieldRely.isShowingGlobalDialog = true;
        dialog.show();
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
