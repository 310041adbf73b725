package com.galtedor.okdownload;

/** Why a download stopped. */
public enum EndCause {
    /**
     * The download ran to its end.
     */
    COMPLETED,
    ERROR,
    /**
     * The task was stopped on request rather than failing.
     */
    CANCELED,
    /** Another task writes the same file. */
    FILE_BUSY,
    /** The same task was already running or waiting. */
    SAME_TASK_BUSY,
    /** The file could not be made ready for writing. */
    PRE_ALLOCATE_FAILED
}
