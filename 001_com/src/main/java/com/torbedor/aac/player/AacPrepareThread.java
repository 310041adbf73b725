package com.torbedor.aac.player;

import com.torbedor.aac.datasource.IAacDecodeDataSource;

/**
 * Prepares the decoder for a stream off the main thread and reports the outcome.
 */
public class AacPrepareThread extends Thread {

    /** Told how preparing ended (on this thread). */
    public interface IPrepareListener {
        void onPrepareComplete(AacPrepareThread thread);

        void onPrepareError(AacPrepareThread thread, AacError error);
    }

    private final AacDecoder decoder;
    private final IAacDecodeDataSource source;
    private volatile IPrepareListener listener;
    private volatile boolean canceled;

    public AacPrepareThread(AacDecoder decoder, IAacDecodeDataSource source, String url) {
        super("AacPrepare");
        this.decoder = decoder;
        this.source = source;
    }

    public void setPrepareLisetener(IPrepareListener listener) {
        this.listener = listener;
    }

    /** The outcome is not reported any more. */
    public void cancel() {
        canceled = true;
        listener = null;
    }

    @Override
    public void run() {
        try {
            decoder.prepare(source);
            // The listener is read once into a local, because cancel() on another thread may null
            // the field between the check and the call.
            IPrepareListener l = listener;
            if (!canceled && l != null) {
                l.onPrepareComplete(this);
            } else {
                // When the thread was canceled or has no listener, nobody takes the prepared
                // decoder, so it is released here.
                decoder.release();
            }
        } catch (AacDecoder.DecodeException e) {
            IPrepareListener l = listener;
            if (!canceled && l != null) {
                l.onPrepareError(this, e.error);
            }
        }
    }
}
