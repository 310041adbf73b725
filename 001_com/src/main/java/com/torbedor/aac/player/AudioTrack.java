package com.torbedor.aac.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.PlaybackParams;
import android.os.Build;

/**
 * The output of the AAC player: an android.media.AudioTrack for the decoded PCM, with volume and
 * speed kept across re-configuration.
 */
public class AudioTrack {

    private android.media.AudioTrack track;
    private Context context;
    private float volume = 1f;
    private PlaybackParameters parameters = new PlaybackParameters(1f, 1f);
    private int sampleRate;
    private int channels;

    public void setContext(Context context) {
        this.context = context;
    }

    /** Speed changes need API 23; older systems cap the speed (see AacPlayer.setSpeed). */
    public boolean isLowRomVersion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (track != null) {
            track.setVolume(volume);
        }
    }

    public synchronized void setPlaybackParameters(PlaybackParameters parameters) {
        this.parameters = parameters;
        applyParameters();
    }

    private void applyParameters() {
        // Before API 23 the parameters are only kept in the field. Otherwise configure calls this
        // again for each new track.
        if (track == null || isLowRomVersion()) {
            return;
        }
        try {
            PlaybackParams params = new PlaybackParams();
            params.setSpeed(parameters.speed);
            params.setPitch(parameters.pitch);
            track.setPlaybackParams(params);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // the device refused the speed; playback goes on at the last one
        }
    }

    /** Sets up the output for the stream's format (again only when it changed). */
    synchronized void configure(int sampleRate, int channels) {
        // If the format is unchanged and the track is live, the track and the PCM already buffered
        // in it are kept.
        if (track != null && this.sampleRate == sampleRate && this.channels == channels) {
            return;
        }
        // The old track is stopped and released before the new one is made, so its unplayed data
        // is lost.
        releaseTrack();
        this.sampleRate = sampleRate;
        this.channels = channels;
        // Any channel count other than 1 is played as stereo.
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // getMinBufferSize returns a negative error code for a format it cannot play. Math.max
        // then falls back to 4096. Examples: a minimum of 3528 gives 4096 * 2 = 8192 bytes, and a
        // minimum of 7680 gives 15360.
        int minSize = android.media.AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        track = new android.media.AudioTrack(
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build(),
                new AudioFormat.Builder()
                        .setSampleRate(sampleRate)
                        .setChannelMask(channelMask)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build(),
                Math.max(minSize, 4096) * 2,
                android.media.AudioTrack.MODE_STREAM,
                AudioManager.AUDIO_SESSION_ID_GENERATE);
        // A new track starts at its own defaults, so the kept volume and speed are applied again.
        track.setVolume(volume);
        applyParameters();
    }

    synchronized void play() {
        if (track != null && track.getPlayState() != android.media.AudioTrack.PLAYSTATE_PLAYING) {
            track.play();
        }
    }

    synchronized void pause() {
        if (track != null && track.getPlayState() == android.media.AudioTrack.PLAYSTATE_PLAYING) {
            track.pause();
        }
    }

    /** Drops what was written but not played (after a seek). */
    synchronized void flush() {
        if (track != null) {
            track.flush();
        }
    }

    /** Writes PCM, blocking while the output is full. */
    int write(byte[] pcm, int offset, int size) {
        android.media.AudioTrack output;
        // Only the reference is read under the lock. The blocking write runs outside it, so pause,
        // flush and setVolume are not held up while the output is full.
        synchronized (this) {
            output = track;
        }
        // Gives -1 before configure or after release.
        return output == null ? -1 : output.write(pcm, offset, size);
    }

    public synchronized void release() {
        releaseTrack();
    }

    private void releaseTrack() {
        if (track != null) {
            try {
                // stop throws IllegalStateException on a track that cannot be stopped, and release
                // still has to run.
                track.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            track.release();
            track = null;
        }
    }
}
