package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * What the notification and the media buttons may ask of the audio player.
 */
public interface PlaybackControl {

    ChapterBean getCurrentChapter();

    /**
     * Takes ids rather than a ChapterBean, so the player looks the chapter up itself.
     */
    void playChapter(int bookId, int chapterId, int type);

    /** 0 stopped, 1 preparing, 3 playing, 4 paused, 5 waiting for a purchase. */
    int getPlayState();

    void pause();

    void stop();
}
