package com.torbedor.iReader.batch.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloaded programmes of an audio album: the audio files on the device, named after the
 * album's saved programme list.
 */
public class VoiceDetailModel extends DownloadDetailModel<ChapterBean> {

    /**
     * Set by the last load and used by delete; a delete before any load uses 0.
     */
    private int type;

    @SuppressWarnings("unchecked")
    public VoiceDetailModel(IDownloadDetailListener listener) {
        super(listener);
    }

    @Override
    public void loadChapterListById(final String bookId, final int type) {
        // Set on the caller's thread before the job is queued, so the job's delete sees it.
        this.type = type;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<Integer, ChapterBean> known = readChapters(type, bookId);
                    List<ChapterBean> list = new ArrayList<>();
                    String title = null;
                    // The files on the device decide which programmes are listed. The saved list
                    // only supplies their details, and a file without an entry gets a bare chapter
                    // holding just its id.
                    for (int chapterId : VoiceDownloadManager.getInstance().getPathManager(type).listChapterIndexes(bookId)) {
                        ChapterBean chapter = known.get(chapterId);
                        if (chapter == null) {
                            chapter = new ChapterBean();
                            chapter.mChapterId = chapterId;
                        }
                        // A non-numeric bookId throws here, which is reported as a load failure.
                        chapter.mBookId = Integer.parseInt(bookId);
                        chapter.mType = type;
                        if (title == null) {
                            // The title is the first non-null book name among the programmes, or
                            // null when none has one.
                            title = chapter.mBookName;
                        }
                        list.add(chapter);
                    }
                    postLoaded(list, title);
                } catch (Exception e) {
                    postFailed(e);
                }
            }
        });
    }

    /** The album's saved programme list ("body.programList" of its chapter file), by id. */
    static Map<Integer, ChapterBean> readChapters(int type, String bookId) {
        Map<Integer, ChapterBean> chapters = new HashMap<>();
        String path = VoiceDownloadManager.getInstance().getPathManager(type).getChapterListPath(bookId);
        // Without a chapter file the map is empty, so the programmes are listed without names.
        if (!FILE.isExist(path)) {
            return chapters;
        }
        try {
            JSONObject body = JSON.parseObject(FILE.read(path)).getJSONObject("body");
            List<ChapterBean> list = body == null ? null : JSON.parseArray(body.getString("programList"), ChapterBean.class);
            if (list != null) {
                for (ChapterBean chapter : list) {
                    // When ids repeat, the later entry wins.
                    chapters.put(chapter.mChapterId, chapter);
                }
            }
        } catch (Exception e) {
            // an unreadable list only loses the names
        }
        return chapters;
    }

    @Override
    public void deleteChapterList(final List<DownloadData> chapters) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                for (DownloadData chapter : chapters) {
                    VoiceDownloadManager.getInstance().getFileManager(type).deleteAssetFiles(chapter.getBookId(), chapter.getChapterId());
                }
                // Success is always reported, whatever the file manager did.
                postDeleted(true);
            }
        });
    }
}
