package com.torbedor.iReader.voice.media;

/**
 * Posted when a chapter reached in free play turns out to need buying (status 3, no preview): if
 * the player is still on it, the "needs fee" guide plays and the chapter's playback is cancelled.
 */
class PlayTaskCallbackTask implements Runnable {
    final PlayTaskCallback callback;

    PlayTaskCallbackTask(PlayTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        VoicePlayer player = callback.player;
        // The fee answer can arrive after the user moved on. Only the chapter that is still
        // current is stopped; otherwise nothing happens.
        if (player.currentBookId == callback.chapter.mBookId
                && player.currentChapterId == callback.chapter.mChapterId) {
            // The guide is started before the cancel, so listeners hear about the guide first.
            player.showGuideAndPause(VoicePlayer.VALUE_FOUR, true);
            player.cancelPlayback(callback.chapter.mBookId, callback.chapter.mChapterId);
        }
    }
}
