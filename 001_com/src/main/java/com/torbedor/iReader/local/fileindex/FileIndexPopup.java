package com.torbedor.iReader.local.fileindex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torbedor.iReader.tools.Util;

/** The quick-jump dialog of a local book list: a grid of group labels (see FileIndexPathAdapter). */
public class FileIndexPopup {

    private final Dialog dialog;
    private final GridView gridView;
    private FileIndexPathAdapter pathAdapter;

    public FileIndexPopup(Activity activity, AdapterView.OnItemClickListener listener) {
        gridView = new GridView(activity);
        // At five columns, 27 labels fill five rows and leave two in a sixth. 28 labels leave
        // three.
        gridView.setNumColumns(5);
        int spacing = Util.dipToPixel2(activity, 4);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setPadding(spacing, spacing, spacing, spacing);
        // The selector is transparent so the press highlight does not cover the cells' own
        // backgrounds.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The listener gets the grid position. The list row it leads to comes from
        // getPathAdapter().positionOf(label).
        gridView.setOnItemClickListener(listener);
        dialog = new Dialog(activity);
        // A touch outside closes the dialog, and the dismiss listener then runs.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(gridView);
    }

    public void setMenuAdapter(FileIndexPathAdapter adapter) {
        // The adapter is kept so the click listener can reach positionOf.
        pathAdapter = adapter;
        gridView.setAdapter(adapter);
    }

    public FileIndexPathAdapter getPathAdapter() {
        return pathAdapter;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
