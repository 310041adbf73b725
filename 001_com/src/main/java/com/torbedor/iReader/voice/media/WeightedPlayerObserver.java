package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * A PlayerListener that keeps its own weight and ignores every event; subclasses override what
 * they need. A weight of 1 means "not set yet": VoicePlayer.addObserver gives it the next weight.
 */
public abstract class WeightedPlayerObserver implements PlayerListener {

    /**
     * 1 doubles as "no weight given yet", so a real weight should never be 1.
     */
    private int weight = 1;

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    /**
     * Every callback below is empty, so a subclass overrides only the events it needs.
     */
    @Override
    public void loadPlayTasker(int bookId, int chapterId) {
    }

    @Override
    public void loadFeeTasker(ChapterBean chapter) {
    }

    @Override
    public void loadFeeTaskerFinish(ChapterBean chapter) {
    }

    @Override
    public void loadPlayTaskerFinish(ChapterBean chapter, String bookName) {
    }

    @Override
    public void onBufferingProgressChanged(ChapterBean chapter, int percent) {
    }

    @Override
    public void onMediaParepared(ChapterBean chapter, int duration) {
    }

    @Override
    public void onPlayPositionChanged(ChapterBean chapter, int progress) {
    }

    @Override
    public void cancel(int bookId, int chapterId) {
    }

    @Override
    public void onPlayerStateChanged(ChapterBean chapter, String bookName, int state) {
    }

    @Override
    public void onCompletion(ChapterBean chapter) {
    }

    @Override
    public void onMediaError(int bookId, int chapterId, Exception e) {
    }
}
