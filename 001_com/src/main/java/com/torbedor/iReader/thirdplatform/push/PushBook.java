package com.torbedor.iReader.thirdplatform.push;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;

/**
 * A book named by a push: to add to the shelf, or whose update is announced (then description holds
 * the new chapter's name). genreName, genreId, bookType and orderId are passed on to the download
 * as its resource name, id, type and version.
 */
public class PushBook {
    public int id;
    public String name = "";
    public String description = "";
    public String url = "";
    public String fileName = "";
    public int bookType;
    public String genreName = "";
    public int genreId;
    public int orderId;

    /** Where the book is kept in the books folder: its file name, or its name when none is given. */
    public String getFilePath() {
        // An empty fileName falls back to name. A null result becomes "" so getBookPath is never
        // given null.
        String file = TextUtils.isEmpty(fileName) ? name : fileName;
        return PATH.getBookPath(file == null ? "" : file);
    }
}
