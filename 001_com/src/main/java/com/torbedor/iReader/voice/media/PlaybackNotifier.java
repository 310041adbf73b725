/*
 * Mirrors player events into the playback notification and the floating window, switching to the
 * main thread first each time. Loading a chapter shows a fresh notification, which also makes that
 * book the manager's current one. Later state changes either update that notification's state or,
 * for a different book, show a new one. Completion, errors and cancellation reset the state to 0,
 * and a fee load sets it to 5.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;

public class PlaybackNotifier extends WeightedPlayerObserver {
    @Override
    public void onPlayerStateChanged(final ChapterBean chapterInfo, final String coverUrl, final int state) {
        update(chapterInfo, coverUrl, state);
    }

    @Override
    public void onCompletion(ChapterBean chapter) {
        update(0);
    }

    @Override
    public void onMediaError(int reqType, int bookId, Exception e) {
        update(0);
    }

    @Override
    public void onPlayPositionChanged(final ChapterBean chapter, int position) {
        if (chapter != null) {
            IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Percent of the chapter played: a position of 30000 in a duration of 120000
                    // gives 25.0. A zero duration gives a non-finite float, since float division
                    // does not throw.
                    FloatWindowHelper.getInstance().onProgressChange(chapter.mPosition * 1.0f / chapter.mDuration * 100);
                }
            });
        }
    }

    /**
     * 展示通知栏
     */
    private void showNotification(final ChapterBean chapterInfo, final String coverUrl, final int playState) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int albumId = chapterInfo.mBookId;
                String coverUrlWithParam = BookshelfSyncManager.buildCoverUrl(chapterInfo.mType, albumId);
                // Uses the book name as the title and falls back to the coverUrl argument when the
                // name is empty.
                String title = StringUtil.isEmpty(chapterInfo.mBookName) ? coverUrl : chapterInfo.mBookName;
                String message = chapterInfo.mChapterName;

                VoiceNotificationManager.getInstance().showNotification(albumId, coverUrlWithParam, title, message
                        , playState, chapterInfo.mType);
            }
        });
    }

    /**
     * 播放器状态变更处，更新通知栏状态
     */
    private void update(final ChapterBean chapterInfo, final String coverUrl, final int state) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                VoiceNotificationManager manager = VoiceNotificationManager.getInstance();
                // isCurrent compares against the book id and type recorded by the last
                // showNotification, which become -1 after release.
                if (manager != null && chapterInfo != null) {
                    //如果是当前要播的
                    if (manager.isCurrent(chapterInfo.mBookId, chapterInfo.mType)) {
                        //只更新通知栏的播放状态
                        manager.updateNotification(state);
                    } else {
                        //不是当前要播的，更新通知栏的书名、播放状态
                        if (state == 1||state == 3) {
                            // For a different book, only states 1 and 3 bring up a notification;
                            // other states are dropped and the existing notification is left
                            // untouched. For the title, the coverUrl argument wins when it is
                            // non-empty, the reverse of showNotification above.
                            int albumId = chapterInfo.mBookId;
                            String coverUrlWithParam = BookshelfSyncManager.buildCoverUrl(albumId, chapterInfo.mType);
                            String title = StringUtil.isEmpty(coverUrl) ? chapterInfo.mBookName : coverUrl;
                            String message = chapterInfo.mChapterName;

                            //切换状态的通知栏要弹出或更新
                            manager.showNotification(albumId, coverUrlWithParam, title, message, state, chapterInfo.mType);
                        }

                    }
                }

            }
        });
    }

    /**
     * 只更新通知栏的播放状态
     */
    private void update(final int state) {
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Goes straight to the manager without checking the current book; the manager
                // itself skips the service call while the notification is hidden.
                VoiceNotificationManager.getInstance().updateNotification(state);
            }
        });


    }


    @Override
    public void loadFeeTasker(ChapterBean nextChapter) {
        update(5);
    }

    @Override
    public void loadPlayTaskerFinish(final ChapterBean chapter, String coverUrl) {
        // Shows the notification with state 0 and records this chapter's book as current, so later
        // state changes for it take the update-only path.
        showNotification(chapter, coverUrl, 0);

    }



    @Override
    public void cancel(int reqType, int bookId) {
        update(0);
    }

}
