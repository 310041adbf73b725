package com.torbedor.iReader.local.filelocal;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

/**
 * Where the local file list is: the folder shown (path), how it is shown (displayPath, relative
 * to its storage root), or the list of storage roots (isRoot, with an empty path).
 */
public class PathState {
    /** The label put before the shown path. */
    public static final String PATH_LABEL = APP.getString(R.string.local_path_label);

    /**
     * The state starts at the list of storage roots.
     */
    public String path = "";
    public String displayPath = "/";
    public boolean isRoot = true;
}
