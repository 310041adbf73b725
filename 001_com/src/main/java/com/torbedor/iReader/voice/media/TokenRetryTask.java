package com.torbedor.iReader.voice.media;

/**
 * Posted when a token request failed while the fee helper no longer plays this book: if the player
 * is still on the chapter of the request, it plays again with the token it already has.
 */
class TokenRetryTask implements Runnable {
    final TokenHttpListener listener;

    TokenRetryTask(TokenHttpListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        VoicePlayer player = listener.player;
        // Retries only while the player is still on the chapter the key names; a response for a
        // chapter already left is dropped.
        if (player.currentChapter != null
                && listener.key.equals(player.currentBookId + "_" + player.currentChapterId + "_play")) {
            player.retryPlayWithToken();
        }
    }
}
