package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.service.AudioNotificationServiceBase;
import com.torbedor.iReader.ui.activity.ActivityContainer;

/**
 * Keeps TTS listening in the foreground with its media notification (see
 * AudioNotificationServiceBase). TTSManager starts it with the show / update / clear actions;
 * the notification's buttons broadcast the "tts.play" / "tts.exit" actions TTSManager listens to.
 */
public class NewTTSService extends AudioNotificationServiceBase {

    /** Notification group of TTS (audio books use PluginRely.SERVICE_FLAG_VOICE). */
    public static final int SERVICE_FLAG_TTS = 3;

    /**
     * The service is driven by these action strings. A sender must use exactly the same text.
     */
    public static final String ACTION_START_FOREGROUND = "com.torbedor.ireader.tts.startforground";
    public static final String ACTION_STOP_FOREGROUND = "com.torbedor.ireader.tts.stopforground";
    public static final String ACTION_UPDATE_NOTIFICATION = "com.torbedor.ireader.tts.updatenotification";
    public static final String ACTION_SHOW_NOTIFICATION = "com.torbedor.ireader.tts.shownotification";
    public static final String ACTION_CLEAR_NOTIFICATION = "com.torbedor.ireader.tts.clearnotification";

    @Override
    public String actionStartForground() {
        return ACTION_START_FOREGROUND;
    }

    @Override
    public String actionStopForground() {
        return ACTION_STOP_FOREGROUND;
    }

    @Override
    public String getActionUpdateNotification() {
        return ACTION_UPDATE_NOTIFICATION;
    }

    @Override
    public String getActionShowNotification() {
        return ACTION_SHOW_NOTIFICATION;
    }

    @Override
    public String getActionClearNotification() {
        return ACTION_CLEAR_NOTIFICATION;
    }

    @Override
    public int getServiceFlag() {
        // Separates the TTS notification from the audio-book one, which uses a different flag.
        return SERVICE_FLAG_TTS;
    }

    @Override
    public Class getIntentComponentClass() {
        // Activity opened when the notification is tapped.
        return ActivityContainer.class;
    }

    /** Suffix of the play / pause broadcast (the base puts the package name in front). */
    @Override
    public String getNotificationPlay() {
        return "com.torbedor.iReader.tts.play";
    }

    @Override
    public String getNotificationExit() {
        // The case differs from the ACTION_ constants ("iReader" against "ireader"). Actions are
        // case-sensitive, so receivers must use this exact string.
        return "com.torbedor.iReader.tts.exit";
    }
}
