package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;

import java.util.HashMap;

/**
 * Downloads a whole book file once its fee passed: from the given URL, or else from the shelf
 * book-download address of the file id. The download starts at once.
 */
public class BookDownloadManager {

    private static final BookDownloadManager INSTANCE = new BookDownloadManager();

    public static BookDownloadManager getInstance() {
        return INSTANCE;
    }

    public String downloadBook(int fileId, String bookPath, int fileSize, String downloadUrl, String bookName,
                               HashMap<String, Object> extraParams) {
        // With a null URL the shelf download address of the file id is used, passed through
        // URL.appendURLParam.
        String url = downloadUrl != null ? downloadUrl : URL.appendURLParam(URL.URL_BOOKSHELF_DOWNLOAD_BOOK + fileId);
        // The caller's own map is used, so bookName is added to it. Only a null map gets a new
        // one.
        HashMap<String, Object> params = extraParams != null ? extraParams : new HashMap<String, Object>();
        if (bookName != null) {
            params.put("bookName", bookName);
        }
        return FeeDownloadManager.getInstance().downloadChapterInternal(fileId, bookPath, fileSize, url, true, params,
                false, null);
    }
}
