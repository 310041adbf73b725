/*
 * Parses a chapter-list JSON string on a background thread. It stamps each chapter with the owning
 * logic's book id and type and marks chapters that are already downloaded as finished. On success
 * it posts a ChapterCallbackTask to the main handler, and on a parse failure it posts a
 * ChapterLoadErrorTask. In both cases it then asks the voice cache to load the chapter list for
 * the same position.
 */
package com.torbedor.iReader.core.download.logic;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;

import java.util.List;

import app.voice.cache.VoiceCache;

class ChapterParseTask implements Runnable {
    final VoiceDownloadLogic owner;
    final String chaptersJson;
    final PluginRely.OnChapterLoadListener listener;
    final int position;

    ChapterParseTask(VoiceDownloadLogic downloadLogic, String chaptersJson, PluginRely.OnChapterLoadListener loadChaptersListener, int sortIndex) {
        this.owner = downloadLogic;
        this.chaptersJson = chaptersJson;
        this.listener = loadChaptersListener;
        this.position = sortIndex;
    }

    @Override
    public void run() {
        List<ChapterBean> parseArray;
        try {
            parseArray = JSON.parseArray(this.chaptersJson, ChapterBean.class);
        } catch (RuntimeException e) {
            parseArray = null;
        }
        if (parseArray != null) {
            for (ChapterBean chapterBean : parseArray) {
                chapterBean.mType = this.owner.bookType;
                chapterBean.mBookId = this.owner.bookId;
                // The downloaded check reads the id and type just copied onto the bean, so those
                // two assignments must come before it.
                if (BatchDownloaderManager.instance().isDownloaded(chapterBean.mBookId, chapterBean.mChapterId, chapterBean.mType)) {
                    chapterBean.mStatus = DownloadStatus.FINISH;
                }

            }
            // The listener is never called on this worker thread. Both outcomes are posted to the
            // main handler.
            IreaderApplication.getInstance().getMainHandler().post(new ChapterCallbackTask(this, parseArray));
        } else {
            IreaderApplication.getInstance().getMainHandler().post(new ChapterLoadErrorTask(this));
        }
        // This runs after either branch and passes a null listener, so nothing reports its result
        // here. CACHE_ELSE_NET is passed as the request type.
        VoiceCache.loadChapterList(this.owner.bookType, this.owner.bookId, this.position, 0, null, HttpChannel.CacheMode.CACHE_ELSE_NET.getRequstType());
    }
}
