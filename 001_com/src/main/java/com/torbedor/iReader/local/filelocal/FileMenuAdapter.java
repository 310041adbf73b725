package com.torbedor.iReader.local.filelocal;

import android.content.Context;

import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.fileindex.FileIndexPathAdapter;

/**
 * The quick-jump grid of the directory browser: the folders and A to Z and "#", by the label rows
 * of the file list.
 */
public class FileMenuAdapter extends FileIndexPathAdapter {

    private static final String[] LABELS = {"文件夹", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private FileListAdapter source;

    public FileMenuAdapter(Context context) {
        super(context, LABELS);
    }

    public void bindAdapter(FileListAdapter adapter) {
        source = adapter;
    }

    @Override
    public int positionOf(String label) {
        // An unbound adapter, or one with no items, disables every cell.
        if (source == null || source.getItems() == null) {
            return -1;
        }
        // The first matching label row wins. The items are fetched again on each pass.
        for (int i = 0; i < source.getItems().size(); i++) {
            FileItem item = source.getItems().get(i);
            // The whole label is compared with case ignored, so the first label must equal the
            // folder row's title in full. A row with no title never matches.
            if (item != null && item.isLabel() && item.mTitle != null && item.mTitle.equalsIgnoreCase(label)) {
                return i;
            }
        }
        return -1;
    }
}
