/*
 * Runs on the player's main handler after a token reply with a non-empty token. It acts only when
 * the request's key still matches the current book and chapter; otherwise the token is dropped. On
 * a match, the token is saved as an asset with status 1 and the listener's quality, set on the
 * player and the current chapter, and playback is retried through retryPlayWithToken.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;

class TokenSaveTask implements Runnable {
    final TokenHttpListener listener;
    final String token;
    final String type;

    TokenSaveTask(TokenHttpListener listener, String token, String type) {
        this.listener = listener;
        this.token = token;
        this.type = type;
    }

    @Override
    public void run() {
        if (listener.key.equals(listener.player.currentBookId + "_" + listener.player.currentChapterId + "_play")) {
            AlbumAssetBean ac = new AlbumAssetBean();
            ac.mAlbumId = listener.player.currentBookId;
            ac.mAudioId = listener.player.currentChapterId;
            ac.mToken = token;
            ac.mTokenType = type;
            ac.mQuality = listener.quality;
            ac.mVipCode = listener.player.vipCode;
            ac.mStatus = 1;
            VoiceDownloadManager.getInstance().getFileManager(listener.player.playType).saveAsset(ac);
            listener.player.tokenType = type;
            listener.player.currentChapter.mToken = token;
            listener.player.retryPlayWithToken();
        }
    }
}
