package com.torbedor.iReader.voice.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.exception.MediaException;

import audio.fee.AudioDownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayerTest {

    private static final int BOOK = 7001;
    private static final int CHAPTER = 3;

    static class Recorder extends WeightedPlayerObserver {
        final List<Integer> states = new ArrayList<>();
        Exception error;

        @Override public void onPlayerStateChanged(ChapterBean c, String bookName, int state) { states.add(state); }
        @Override public void onMediaError(int bookId, int chapterId, Exception e) { error = e; }
        @Override public void loadPlayTaskerFinish(ChapterBean chapter, String bookName) { }
        @Override public void onBufferingProgressChanged(ChapterBean chapter, int percent) { }
        @Override public void onMediaParepared(ChapterBean chapter, int duration) { }
        @Override public void onPlayPositionChanged(ChapterBean chapter, int progress) { }
        @Override public void cancel(int bookId, int chapterId) { }
        @Override public void onCompletion(ChapterBean chapter) { }
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ChapterBean downloadedChapter(int chapterId) throws Exception {
        String path = VoiceDownloadManager.getInstance().getPathManager(26).getChapterFilePath(BOOK + "", chapterId);
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        }
        VoicePlayer.getInstance().recordPlayedRemote(BOOK, chapterId, 1); // the chapter is bought
        ChapterBean cb = new ChapterBean();
        cb.mBookId = BOOK;
        cb.mChapterId = chapterId;
        cb.mType = 26;
        cb.percent = 0;
        cb.mToken = "dG9rZW4=";
        return cb;
    }

    /** A downloaded chapter starts from its local file (loading), and the user's stop brings it back to 0. */
    @Test
    public void downloadedChapterLoadsThenStops() throws Exception {
        VoicePlayer player = VoicePlayer.getInstance();
        Recorder rec = new Recorder();
        player.addObserver(rec);
        player.playChapterBean(downloadedChapter(3));
        for (int i = 0; i < 500 && !rec.states.contains(1); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("states " + rec.states, rec.states.contains(1));
        assertEquals(1, player.getPlayState());
        assertEquals(VoiceDownloadManager.getInstance().getPathManager(26).getChapterFilePath(BOOK + "", 3),
                player.getCurrentChapter().mFilePath);

        player.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getPlayState());
        assertEquals(0, (int) rec.states.get(rec.states.size() - 1));
        assertNull(rec.error);
        player.removeObserver(rec);
    }

    /** A chapter file that is gone by the time the player opens it is reported to the observers as a media error, and the player
     * does not stay in the loading state after it. */
    @Test
    public void vanishedChapterFileReportsAnError() throws Exception {
        VoicePlayer player = VoicePlayer.getInstance();
        Recorder rec = new Recorder();
        player.addObserver(rec);
        ChapterBean cb = downloadedChapter(4);
        player.playChapterBean(cb);
        new File(cb.mFilePath).delete();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(String.valueOf(rec.error), rec.error instanceof MediaException);
        assertEquals(0, player.getPlayState());
        assertFalse("states " + rec.states, rec.states.contains(1));
        player.removeObserver(rec);
    }

    /** Resuming the chapter that is loading, so has no duration yet, starts it at 0. */
    @Test
    public void resumeBeforeTheDurationIsKnownStartsAtZero() throws Exception {
        VoicePlayer player = VoicePlayer.getInstance();
        player.playChapterBean(downloadedChapter(5));
        ChapterBean again = downloadedChapter(5);
        again.percent = -1;
        player.playChapterBean(again);
        assertEquals(0f, again.percent, 0f);
        player.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A failed fee task for another chapter of the same book is not the playing chapter's error. */
    @Test
    public void failedTaskOfAnotherChapterIsNotReported() {
        VoicePlayer player = VoicePlayer.getInstance();
        Recorder rec = new Recorder();
        player.addObserver(rec);
        ChapterBean playing = new ChapterBean();
        playing.mBookId = BOOK;
        playing.mChapterId = 5;
        AudioDownloadInfo info = new AudioDownloadInfo();
        info.bookId = BOOK;
        info.chapterIds = new ArrayList<>(Collections.singletonList(6));
        info.error = new Exception("fee task failed");
        new PlayTaskCallback(player, playing, 0, 0).onActionFailed(info);
        assertNull(rec.error);
        player.removeObserver(rec);
    }

    /** The fee server's error answer without a body goes on to the error dialog or a retry. */
    @Test
    public void tokenErrorWithoutBodyIsHandled() {
        shadowOf(Looper.getMainLooper()).idle();
        new TokenHttpListener(VoicePlayer.getInstance(), "k", 0).onHttpEvent(null, 5, "{\"code\":50000,\"msg\":\"login\"}");
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
