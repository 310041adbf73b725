package voicelog;

import com.torbedor.iReader.tools.LOG;

/**
 * Debug log of the audio player's steps, under one tag.
 */
public final class VoiceLog {

    public static final String TAG = "VoiceLog";

    private VoiceLog() {
    }

    public static void log(String msg) {
        // Every message goes under one tag, so a single filter shows them all.
        LOG.D(TAG, msg);
    }
}
