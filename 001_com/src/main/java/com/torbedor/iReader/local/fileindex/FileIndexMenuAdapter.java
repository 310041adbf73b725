package com.torbedor.iReader.local.fileindex;

import android.content.Context;

/** The quick-jump grid of the book index (sorted by name): A to Z and "#", by the index's title rows. */
public class FileIndexMenuAdapter extends FileIndexPathAdapter {

    private static final String[] LABELS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private FileIndexAdapter source;

    public FileIndexMenuAdapter(Context context) {
        super(context, LABELS);
    }

    public void bindAdapter(FileIndexAdapter adapter) {
        source = adapter;
    }

    @Override
    public int positionOf(String label) {
        // An unbound adapter or an empty label disables the cell.
        if (source == null || label == null || label.length() == 0) {
            return -1;
        }
        // The first matching title row wins. The scan runs for each cell in isEnabled and again in
        // getView, so its cost grows with the index.
        for (int i = 0; i < source.getCount(); i++) {
            FileIndexItem item = source.getItem(i);
            // Only the label's first character is compared, with case folded. "#" matches a title
            // '#'.
            if (item != null && item.isTitle() && Character.toUpperCase(item.mTitle) == Character.toUpperCase(label.charAt(0))) {
                return i;
            }
        }
        return -1;
    }
}
