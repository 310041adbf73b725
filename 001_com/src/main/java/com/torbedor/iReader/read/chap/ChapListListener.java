package com.torbedor.iReader.read.chap;

import java.util.ArrayList;

/** Result of loading a magazine's issue list (ChapListLoader). */
public interface ChapListListener {
    /**
     * @param code     server result code ("" on failure)
     * @param newest   the newest issue, null on failure
     * @param items    the issues, null on failure
     * @param fromCache whether the list came from the local cache
     * @param errorMsg error text on failure
     * @param changed  whether the list changed since the cached version
     */
    void onChapListLoaded(String code, int magazineId, ChapterRecord newest, ArrayList<ChapterRecord> items,
                          boolean fromCache, String errorMsg, boolean changed);
}
