package com.torbedor.iReader.core.serializedEpub.bean;

import java.util.List;

/**
 * The server's answer to a pack (ixbeBex) download request: its code, and the chapters to fetch
 * with their URLs; end marks the last batch of the book.
 */
public class IxbeBexDownloadInfo {

    public int code;
    public DownloadInfos downloadInfos;

    public static class DownloadInfos {
        public int bookId;
        /**
         * True only in the book's last batch. False means more batches of chapters follow.
         */
        public boolean end;
        public List<ChapDownloadInfo> chapDownInfoList;
    }

    public static class ChapDownloadInfo {
        public int chapterId;
        public String url;
    }
}
