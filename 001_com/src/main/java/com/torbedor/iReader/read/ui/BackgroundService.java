package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.read.TtsNew.NewTTSService;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;

/**
 * What the reader keeps running in the background: listening by TTS and the foreground service
 * with its notification that carries it.
 */
public final class BackgroundService {

    private BackgroundService() {
    }

    /**
     * Ends the reader's background work (teenager mode): TTS stops and its service with the
     * notification goes away.
     */
    public static void hide(Context context) {
        // TTS is stopped even without a context; a null context skips only the service stop, so
        // the notification can stay.
        TTSEntryUtils.exitOrStopTTS();
        if (context != null) {
            context.stopService(new Intent(context, NewTTSService.class));
        }
    }
}
