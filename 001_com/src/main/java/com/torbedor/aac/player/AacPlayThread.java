package com.torbedor.aac.player;

import com.torbedor.aac.datasource.IAacDecodeDataSource;

/**
 * Plays a prepared stream: decodes it and writes the PCM to the audio output on its own thread,
 * reporting the position of every chunk, the end and errors. seekTo, pause and resume may be
 * called from any thread.
 */
public class AacPlayThread {

    /** Told of the playback (on the play thread). */
    public interface IPlayListener {
        void onPlayFrame(AacPlayThread thread, long positionUs);

        void onPlayComplete(AacPlayThread thread);

        void onPlayError(AacPlayThread thread, AacError error);
    }

    private final AacDecoder decoder;
    private final AudioTrack audioTrack;
    private final Object lock = new Object();
    private volatile IPlayListener listener;
    private volatile boolean paused = true;
    private volatile boolean stopped;
    /** A pending seek in milliseconds, -1 when none. */
    private volatile long pendingSeekMs = -1;
    private Thread thread;
    private boolean finished;
    private boolean released;

    public AacPlayThread(AacDecoder decoder, IAacDecodeDataSource source, AudioTrack audioTrack) {
        this.decoder = decoder;
        this.audioTrack = audioTrack;
    }

    public void setPlayListener(IPlayListener listener) {
        this.listener = listener;
    }

    /** Goes to a position in milliseconds. */
    public void seekTo(int positionMs) {
        pendingSeekMs = Math.max(0, positionMs);
    }

    /** Starts (the first time) or goes on playing. */
    public void resume() {
        synchronized (lock) {
            paused = false;
            if (thread == null && !stopped) {
                thread = new Thread("AacPlay") {
                    @Override
                    public void run() {
                        loop();
                    }
                };
                thread.start();
            }
            lock.notifyAll();
        }
        audioTrack.play();
    }

    public void pause() {
        paused = true;
        audioTrack.pause();
    }

    /** Ends playing; the decoder is released once the play thread no longer uses it. */
    public void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
            if ((thread == null || finished) && !released) {
                released = true;
                decoder.release();
            }
        }
        audioTrack.pause();
        audioTrack.flush();
    }

    private void loop() {
        try {
            audioTrack.configure(decoder.getSampleRate(), decoder.getChannels());
            audioTrack.play();
            while (!stopped) {
                synchronized (lock) {
                    while (paused && !stopped) {
                        lock.wait();
                    }
                }
                if (stopped) {
                    break;
                }
                long seek = pendingSeekMs;
                if (seek >= 0) {
                    pendingSeekMs = -1;
                    audioTrack.flush();
                    decoder.seekTo(seek * 1000);
                }
                byte[] pcm = decoder.decode();
                if (pcm == null) {
                    IPlayListener l = listener;
                    if (!stopped && l != null) {
                        l.onPlayComplete(this);
                    }
                    break;
                }
                if (pcm.length > 0) {
                    audioTrack.write(pcm, 0, pcm.length);
                    IPlayListener l = listener;
                    if (l != null && !stopped) {
                        l.onPlayFrame(this, decoder.getPositionUs());
                    }
                }
            }
        } catch (AacDecoder.DecodeException e) {
            IPlayListener l = listener;
            if (!stopped && l != null) {
                l.onPlayError(this, e.error);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            IPlayListener l = listener;
            if (!stopped && l != null) {
                l.onPlayError(this, new AacError(EnumError.PLAYER_INIT_FAIL));
            }
        } finally {
            synchronized (lock) {
                finished = true;
                if (stopped && !released) {
                    released = true;
                    decoder.release();
                }
            }
        }
    }
}
