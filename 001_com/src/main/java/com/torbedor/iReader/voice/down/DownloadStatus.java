package com.torbedor.iReader.voice.down;

/**
 * States of an audio chapter download.
 */
public enum DownloadStatus {
    /**
     * ChapterBean starts every chapter in DEFAULT, before any download is asked for.
     */
    DEFAULT,
    WAIT,
    RUN,
    STOP,
    FINISH,
    ERROR,
    /** The fee check of the chapter is running. */
    LOADING_FEE
}
