package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/** Records a fee-related click of the reader (event id and its parameter) through BEvent. */
public class FeeEventRecorder {

    /**
     * Created eagerly when the class loads, so every caller shares one recorder without any
     * locking.
     */
    private static final FeeEventRecorder INSTANCE = new FeeEventRecorder();

    public static FeeEventRecorder getInstance() {
        return INSTANCE;
    }

    public void record(String eventId, String param) {
        BEvent.event(eventId, param);
    }
}
