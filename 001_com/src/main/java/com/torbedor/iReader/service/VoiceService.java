package com.torbedor.iReader.service;

import android.content.Intent;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayer;

/**
 * The service of audio book playback: it keeps the player in the foreground with its
 * notification (see AudioNotificationServiceBase) and carries out the play, pause, seek, speed,
 * stop and playlist requests other parts send to it.
 */
public class VoiceService extends AudioNotificationServiceBase {

    public static final String ACTION_PLAY = "com.torbedor.ireader.voice.play";
    public static final String ACTION_PAUSE = "com.torbedor.ireader.voice.pause";
    public static final String ACTION_STOP = "com.torbedor.ireader.voice.stop";
    public static final String ACTION_SEEK_BY = "com.torbedor.ireader.voice.seekby";
    public static final String ACTION_SPEED = "com.torbedor.ireader.voice.speed";
    public static final String ACTION_SET_PLAYLIST = "com.torbedor.ireader.voice.setplaylist";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action, and any action not listed, goes to the base class.
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            VoicePlayer player = VoicePlayer.getInstance();
            switch (action) {
                // Plays only when "task" is a ChapterBean. Otherwise nothing happens, but the
                // command still counts as handled.
                case ACTION_PLAY: {
                    Object task = intent.getSerializableExtra("task");
                    if (task instanceof ChapterBean) {
                        player.playChapterBean((ChapterBean) task);
                    }
                    // Handled actions return here without calling super, so the base class never
                    // sees them.
                    return START_NOT_STICKY;
                }
                case ACTION_PAUSE:
                    player.pause();
                    return START_NOT_STICKY;
                case ACTION_STOP:
                    player.stop();
                    return START_NOT_STICKY;
                case ACTION_SEEK_BY: {
                    Object task = intent.getSerializableExtra("task");
                    if (task instanceof ChapterBean) {
                        player.seekTo((ChapterBean) task);
                    }
                    return START_NOT_STICKY;
                }
                case ACTION_SPEED:
                    // Speed defaults to 1 when the extra is missing, and the value is passed on as
                    // given.
                    player.setSpeed(intent.getFloatExtra("speed", 1f));
                    return START_NOT_STICKY;
                case ACTION_SET_PLAYLIST:
                    // the playlist itself is handed to the player directly by the caller
                    return START_NOT_STICKY;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * These strings must differ from the ACTION_* above, or the switch would take those commands
     * before they reach super.
     */
    @Override
    public String actionStartForground() {
        return "com.torbedor.ireader.voice.startforground";
    }

    @Override
    public String actionStopForground() {
        return "com.torbedor.ireader.voice.stopforground";
    }

    @Override
    public String getActionUpdateNotification() {
        return "com.torbedor.ireader.voice.updatenotification";
    }

    @Override
    public String getActionShowNotification() {
        return "com.torbedor.ireader.voice.shownotification";
    }

    @Override
    public String getActionClearNotification() {
        return "com.torbedor.ireader.voice.clearnotification";
    }

    @Override
    public int getServiceFlag() {
        return PluginRely.SERVICE_FLAG_VOICE;
    }

    @Override
    public Class getIntentComponentClass() {
        return ClubPlayerActivity.class;
    }

    /**
     * Action strings match case-sensitively, so "iReader" and "ireader" are different actions.
     */
    @Override
    public String getNotificationPlay() {
        return "com.torbedor.iReader.voice.media.play";
    }

    @Override
    public String getNotificationExit() {
        return "com.torbedor.iReader.voice.media.exit";
    }
}
