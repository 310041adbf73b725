/*
 * Saves audio playback progress as a JSON file per book and mirrors it into the bookshelf and read
 * history databases. It reacts to player events: a finished chapter load saves at once, position
 * updates save at most every 30 seconds, and state changes save while playing or when playback
 * leaves the playing state. Timed and state-change saves are posted to a dedicated HandlerThread,
 * while the load-finished save runs on the caller's thread. Media errors produce a toast only for
 * MediaException.
 */
package com.torbedor.iReader.voice.media;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.exception.MediaException;

import audio.fee.ClubFeeHelper;
import app.readhistory.ReadHistoryDbAdapter;

/**
 * 播放过程中的进度保存
 */
public class PlayProgressSaver implements PlayerListener {

    /**
     * Read and written on the thread that delivers position updates, not on the save thread.
     */
    private long lastSaveTime;
    private HandlerThread saveThread = new HandlerThread("进度保存线程");
    private Handler saveHandler;

    /**
     * The previous state code, used to detect leaving state 3; it is updated only for non-null
     * chapters.
     */
    private int lastPlayerState = 0;

    public PlayProgressSaver() {
        //创建进度保存线程
        saveThread.start();
        saveHandler = new Handler(saveThread.getLooper());
    }

    @Override
    public void setWeight(int weight) {
    }

    @Override
    public int getWeight() {
        return 0;
    }

    @Override
    public void loadPlayTasker(int reqType, int bookId) {
        // Looks up the saved chapter keyed by reqType and deletes the progress file keyed by
        // reqType when that chapter's id differs from bookId. If there is no saved chapter,
        // nothing is deleted.
        ChapterBean lastChapter = VoicePlayer.getInstance().getChapterForBook(reqType);
        if (lastChapter != null && lastChapter.mChapterId != bookId) {
            FILE.delete(VoiceDownloadManager.getInstance().getPathManager(lastChapter.mType).getProgressPath(String.valueOf(reqType)));
        }
    }

    @Override
    public void loadFeeTasker(ChapterBean chapterBean) {

    }

    @Override
    public void loadFeeTaskerFinish(ChapterBean chapterBean) {

    }

    @Override
    public void loadPlayTaskerFinish(final ChapterBean chapterBean, String path) {

        //设置当前播放的章节
        ClubFeeHelper.getInstance().setPlayKey(chapterBean.mBookId, chapterBean.mChapterId);
        saveProgress(chapterBean);

    }

    @Override
    public void onBufferingProgressChanged(ChapterBean chapter, int percent) {
    }

    @Override
    public void onMediaParepared(ChapterBean chapter, final int duration) {

    }

    @Override
    public void onPlayPositionChanged(final ChapterBean chapterBean, int progress) {

        //距离上次保存超过30秒才保存
        if (System.currentTimeMillis() - lastSaveTime > 30 * 1000) {
            saveHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveProgress(chapterBean);
                }
            });
            lastSaveTime = System.currentTimeMillis();
        }
    }

    @Override
    public void cancel(int reqType, int bookId) {
    }

    @Override
    public void onPlayerStateChanged(final ChapterBean chapter, String msgText, int stateCode) {
        if (chapter == null){
            return;
        }
        //播放进度保存：状态 3，或从状态 3 切换到 0、4 时保存
        if (stateCode == 3 || (lastPlayerState == 3 && (stateCode == 0 || stateCode == 4))) {
            saveHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveProgress(chapter);
                }
            });
        }
        lastPlayerState = stateCode;
    }

    public static void saveProgress(ChapterBean chapter) {
        if (chapter != null) {
            @SuppressWarnings("unused")
            int progress = chapter.mPosition;
            @SuppressWarnings("unused")
            int totalTime = chapter.mDuration;
            byte[] datas = new byte[0];
            // An empty JSON result returns before any database write, so the file and the
            // databases stay as they were.
            String temp = JsonUtil.toJson(chapter);
            if(TextUtils.isEmpty(temp)){
                return;
            }
            String strFilename = VoiceDownloadManager.getInstance().getPathManager(chapter.mType).getProgressPath(String.valueOf(chapter.mBookId));
            BookItem b = DBAdapter.getInstance()
                    .queryBookID(chapter.mBookId, 26);
            if (b != null) {
                b.mCurChapName = chapter.mChapterName;
                b.mCurChapIndex = chapter.mChapterId;
                // Chapter id 0 leaves mHasRead unchanged; any other id marks the book as read.
                if (chapter.mChapterId != 0) {
                    b.mHasRead = 1;
                }
                b.mReadPercent = chapter.percent;
                ReadHistoryModel readHisBook = ReadHistoryModel.create(b, 26);
                ReadHistoryDbAdapter.getInstance().updateModel(readHisBook);
                DBAdapter.getInstance().updateBook(b);
            } else {
                // 书架无这本书，创建一个在读历史
                ReadHistoryModel readHisBook = new ReadHistoryModel(chapter, VoicePlayer.getInstance().bookName);
                ReadHistoryDbAdapter.getInstance().updateModel(readHisBook);
            }
            // The progress file is written last, after the database updates, at the path keyed by
            // the chapter's type and book id.
            datas = temp.getBytes();
            FILE.writeFile(datas, strFilename);
        }
    }

    @Override
    public void onCompletion(ChapterBean chapter) {

    }

    @Override
    public void onMediaError(int reqType, int bookId, Exception e) {

        String errorCode = e.getMessage();
        boolean shouldShowToast = false;
        if (e instanceof MediaException) {
            shouldShowToast = true;
        } else if (e instanceof NetworkErrorException) {
            shouldShowToast = false;
            errorCode = APP.getString(R.string.reminder_update_fail);
        } else {
            shouldShowToast = false;
        }
        // Only a MediaException shows a toast, using its message; NetworkErrorException and all
        // other errors show nothing.
        if (shouldShowToast) {
            APP.showToast(errorCode);
        }
    }
}
