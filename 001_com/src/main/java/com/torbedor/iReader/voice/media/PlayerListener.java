package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * An observer of VoicePlayer. Observers are kept ordered by their weight (see
 * ObserverOrderComparator); two observers of the same weight count as one.
 */
public interface PlayerListener {

    /**
     * The weight decides the notification order and identity. Set it before the listener is added;
     * changing it while the listener sits in an ordered set can lose it there.
     */
    void setWeight(int weight);

    int getWeight();

    /** A chapter of the book is about to be looked up for playing. */
    void loadPlayTasker(int bookId, int chapterId);

    /** The chapter's fee check starts. */
    void loadFeeTasker(ChapterBean chapter);

    /** The chapter's fee check ended. */
    void loadFeeTaskerFinish(ChapterBean chapter);

    /** The chapter is ready to be played; the second argument is the book name. */
    void loadPlayTaskerFinish(ChapterBean chapter, String bookName);

    void onBufferingProgressChanged(ChapterBean chapter, int percent);

    void onMediaParepared(ChapterBean chapter, int duration);

    void onPlayPositionChanged(ChapterBean chapter, int progress);

    /** Loading the chapter was given up. */
    void cancel(int bookId, int chapterId);

    void onPlayerStateChanged(ChapterBean chapter, String bookName, int state);

    void onCompletion(ChapterBean chapter);

    void onMediaError(int bookId, int chapterId, Exception e);
}
