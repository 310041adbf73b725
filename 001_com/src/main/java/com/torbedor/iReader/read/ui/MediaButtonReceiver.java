package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Turns headset / media-button presses and "audio becoming noisy" into the app's own
 * broadcasts, which the TTS and audio-book players listen for:
 * {@code com.torbedor.iReader.mediabutton.playmedia | nextmedia | prevmedia | unpluged}.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    public static final String ACTION_PLAY = "com.torbedor.iReader.mediabutton.playmedia";
    public static final String ACTION_NEXT = "com.torbedor.iReader.mediabutton.nextmedia";
    public static final String ACTION_PREV = "com.torbedor.iReader.mediabutton.prevmedia";
    public static final String ACTION_UNPLUGGED = "com.torbedor.iReader.mediabutton.unpluged";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing context or intent is ignored instead of failing.
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        // Headphones unplugged: the players get the same broadcast as the stop key.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            send(context, ACTION_UNPLUGGED);
            return;
        }
        if (!Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key release counts, so one press sends one broadcast, not two.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            // Play, pause and the headset hook all send the same broadcast; this receiver does not
            // tell play from pause.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                send(context, ACTION_PLAY);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                send(context, ACTION_NEXT);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                send(context, ACTION_PREV);
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                send(context, ACTION_UNPLUGGED);
                break;
            default:
                break;
        }
    }

    private static void send(Context context, String action) {
        Intent out = new Intent(action);
        // With the package set, only this app's receivers get the broadcast.
        out.setPackage(context.getPackageName());
        context.sendBroadcast(out);
    }
}
