package com.torbedor.iReader.batch.model;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The audio albums that have programmes on the device (audio books, type 26), each with its
 * programme count and the space they take, the album saved last first.
 */
public class VoiceDownloadedModel extends DownloadedModel<VoiceAlbumInfo> {

    private static final int TYPE = 26;

    @SuppressWarnings("unchecked")
    public VoiceDownloadedModel(IDownloadListener listener) {
        super(listener);
    }

    /** A programme finished: the list is loaded again with it. */
    public void loadBookList(String bookId, int chapterId, int reqType) {
        // The whole list is loaded again.
        loadBookList();
    }

    @Override
    protected List<VoiceAlbumInfo> queryBooks() {
        List<VoiceAlbumInfo> list = new ArrayList<>();
        // listFiles gives null when the folder is missing, which leads to an empty list.
        File[] dirs = new File(VoiceDownloadManager.getInstance().getPathManager(TYPE).getFilesDir()).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                // Plain files in the folder are skipped.
                VoiceAlbumInfo album = dir.isDirectory() ? buildAlbum(dir.getName()) : null;
                if (album != null) {
                    list.add(album);
                }
            }
        }
        Collections.sort(list, new Comparator<VoiceAlbumInfo>() {
            @Override
            public int compare(VoiceAlbumInfo a, VoiceAlbumInfo b) {
                // Newest timeStamp first. Albums built without an info file have 0 and sort last.
                return Long.compare(b.timeStamp, a.timeStamp);
            }
        });
        return list;
    }

    /** The album's entry, or null when none of its programmes is on the device. */
    private VoiceAlbumInfo buildAlbum(String bookId) {
        List<Integer> ids = VoiceDownloadManager.getInstance().getPathManager(TYPE).listChapterIndexes(bookId);
        if (ids.isEmpty()) {
            return null;
        }
        VoiceAlbumInfo album = null;
        String infoPath = VoiceDownloadManager.getInstance().getPathManager(TYPE).getAlbumInfoPath(bookId);
        if (FILE.isExist(infoPath)) {
            try {
                album = JSON.parseObject(FILE.read(infoPath), VoiceAlbumInfo.class);
            } catch (Exception e) {
                // An unreadable info file falls back to a bare entry below.
                album = null;
            }
        }
        if (album == null) {
            album = new VoiceAlbumInfo();
            // A folder name that is not a number throws, and the whole load is reported as failed.
            album.mVoiceAlbumId = Integer.parseInt(bookId);
            album.mAlbumType = String.valueOf(TYPE);
        }
        long size = 0;
        for (int id : ids) {
            // File.length gives 0 for a missing file, so a listed programme without a file adds no
            // bytes.
            size += new File(VoiceDownloadManager.getInstance().getPathManager(TYPE).getChapterFilePath(bookId, id)).length();
        }
        album.count = ids.size();
        album.storageSpace = size;
        return album;
    }

    @Override
    protected long sizeOf(VoiceAlbumInfo album) {
        return album.storageSpace;
    }

    @Override
    protected boolean removeBook(DownloadData book) {
        // Entries that are not albums, and albums of unknown type (0), are deleted as type 26.
        int type = book instanceof VoiceAlbumInfo ? ((VoiceAlbumInfo) book).getType() : TYPE;
        VoiceDownloadManager.getInstance().getFileManager(type == 0 ? TYPE : type).deleteByKey(book.getBookId());
        // Success is always reported.
        return true;
    }

    @Override
    protected Class<VoiceAlbumInfo> itemClass() {
        return VoiceAlbumInfo.class;
    }
}
