/*
 * Turns the result of one chapter's fee task, queued by VoicePlayer.loadPlayTask, into playback on
 * the shared VoicePlayer. handleBean and dispatchBean record the chapter as played from the fee
 * bean. For source 7, handleBean also starts the preview clip or posts a free-play task. The
 * download callbacks then cancel playback, report an error, or store the token and media URL on
 * the chapter and start it from the local file or the remote URL. handleBean compares its chapter
 * with the player's current ids, while the download callbacks compare it with the ids carried by
 * the download info.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.entity.ClubFeeBean;

import audio.fee.AudioDownloadInfo;
import audio.fee.ClubFeeListenerBase;
import com.torbedor.iReader.core.download.logic.VoiceDownloadManager;

class PlayTaskCallback extends ClubFeeListenerBase {
    final VoicePlayer player;
    final ChapterBean chapter;
    /**
     * Origin code of the request; handleBean does its preview and free-play handling only when
     * this is 7.
     */
    final int source;
    /**
     * Start position as a 0..1 fraction, passed unchanged to the play calls in onActionSuccess.
     */
    final float percent;

    PlayTaskCallback(VoicePlayer player, ChapterBean chapter, int source, float percent) {
        this.player = player;
        this.chapter = chapter;
        this.source = source;
        this.percent = percent;
    }

    /**
     * Returns true when the chapter is no longer the player's current one, or when preview or free
     * play was started here. Returns false for a current chapter where nothing was started,
     * including a preview that has already been heard to its end.
     */
    @Override
    public boolean handleBean(ClubFeeBean bean) {
        if (player.currentBookId == chapter.mBookId && player.currentChapterId == chapter.mChapterId) {
            // Status 3 is never recorded; any other status is, and recordPlayed keys status 1 by
            // user name.
            if (bean.mStatus != 3) {
                player.recordPlayed(chapter.mBookId, chapter.mChapterId, bean.mStatus);
            }
            if (source == 7 && bean.mStatus == 3) {
                chapter.isPreview = "Y".equals(bean.isPreview);
                if (chapter.isPreview && !StringUtil.isNullOrEmpty(bean.preAudioUrl)) {
                    chapter.preAudioUrl = bean.preAudioUrl;
                    chapter.preAudioDuration = bean.preAudioDuration;
                    chapter.mDuration = bean.audioDuration;
                    // The stored percent is a fraction of the full audio and is rescaled to the
                    // preview's length: 0.05 of duration 600 with a 60 preview gives 0.5 of the
                    // preview.
                    float percent = chapter.percent * chapter.mDuration / chapter.preAudioDuration;

                    // Once the preview is used up, the guide clip plays and the load is cancelled
                    // instead; any exception here is swallowed, so false is still returned.
                    if (percent >= 0.99999f) {
                        try {
                            player.showGuideAndPause(VoicePlayer.VALUE_ONE, true);
                            if (chapter != null) {
                                player.cancelPlayback(chapter.mBookId, chapter.mChapterId);
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    }
                    player.mediaPlayer.playAtPosition(chapter.preAudioUrl, percent);
                    return true;
                }
                else if (chapter.playFree) {
                    // Free-play chapters are handed to PlayTaskCallbackTask on the player's main
                    // handler instead of being played here.
                    player.handler.post(new PlayTaskCallbackTask(this));
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Records into the remote list, which keeps only status 1, without checking that the chapter
     * is still current.
     */
    @Override
    public void dispatchBean(ClubFeeBean bean) {
        if (bean != null) {
            if (bean.mStatus != 3) {
                player.recordPlayedRemote(chapter.mBookId, chapter.mChapterId, bean.mStatus);
            }
        }
    }

    /**
     * Cancels only for matching ids while the media player is not in state 3, so audio that is
     * already playing keeps going.
     */
    @Override
    public void onActionCancel(AudioDownloadInfo info) {
        if (chapter.mBookId == info.bookId &&
                chapter.mChapterId == info.getChapterId() &&
                player.mediaPlayer.getState() != 3) {
            player.cancelPlayback(info.bookId, info.getChapterId());
        }
    }

    /**
     * onPlayError may start a token or time retry through handlePlayError instead of reporting the
     * error to observers.
     */
    @Override
    public void onActionFailed(AudioDownloadInfo info) {
        // Matches only if both the book and the chapter id match.
        if (info.bookId == chapter.mBookId && info.getChapterId() == chapter.mChapterId) {
            player.onPlayError(chapter.mBookId, chapter.mChapterId, info.error);
        }

    }

    @Override
    public void onActionSuccess(AudioDownloadInfo info) {
        // Token type and format are copied to the player before the id check, so they change even
        // when the ids do not match.
        if (info != null) {
            player.tokenType = info.type;
            player.vipCode = info.audioFormat;
        }
        if (chapter.mBookId == info.bookId &&
                chapter.mChapterId == info.getChapterId()) {
            chapter.mToken = info.token;
            chapter.mMediaUrl = info.mediaUrl;
            // Marking the chapter bought makes the next switch to another chapter of this book set
            // needPlayFeeGuide in playChapterInternal.
            chapter.isBuy = 1;
            player.quality = chapter.mQuality = info.quality;
            // A pause that arrives while the fee task runs wins: the load is cancelled instead of
            // started.
            if (player.paused) {
                player.cancelPlayback(info.bookId, info.getChapterId());
            } else {
                player.notifyFeeLoaded(chapter);
                // In play mode 1 with status 3, playback resumes only when the media player is in
                // state 3; otherwise the player is stopped.
                if (player.mediaPlayer.getPlayMode() == 1 && info.status == 3) {
                    if (player.mediaPlayer.getState() == 3) {
                        player.mediaPlayer.play(chapter.mMediaUrl, chapter.mToken, percent);
                    } else {
                        player.mediaPlayer.stop();
                    }
                } else {
                    // A downloaded file is preferred. Its token is first saved as an asset, so a
                    // later startChapterPlay can play it without a fee request.
                    if (FILE.isExist(chapter.mFilePath)) {
                        AlbumAssetBean ac = new AlbumAssetBean();
                        ac.mAlbumId = player.currentBookId;
                        ac.mAudioId = player.currentChapterId;
                        ac.mToken = chapter.mToken;
                        ac.mTokenType = player.tokenType;
                        ac.mStatus = info.status;
                        VoiceDownloadManager.getInstance().getFileManager(player.playType).saveAsset(ac);
                        player.mediaPlayer.play(chapter.mFilePath, chapter.mToken, percent);
                    } else {
                        // Otherwise the audio streams from the URL, and the stop flag follows
                        // whether the info marks the asset as cached.
                        player.mediaPlayer.playSource(chapter.mMediaUrl, chapter.mToken, percent, 0, false);
                        player.mediaPlayer.updateStopFlag(info.isCacheAsset);
                    }
                }
            }
        }
    }
}
