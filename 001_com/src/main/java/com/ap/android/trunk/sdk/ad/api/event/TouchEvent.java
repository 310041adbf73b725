package com.ap.android.trunk.sdk.ad.api.event;

import android.view.MotionEvent;

/**
 * One touch on an ad view, as kept in the ad's recent touch history.
 */
public class TouchEvent {
    public final int action;
    public final float x;
    public final float y;
    public final float size;
    public final float pressure;
    public final long time;

    public TouchEvent(MotionEvent event) {
        // The masked action drops the pointer index bits.
        this.action = event.getActionMasked();
        this.x = event.getX();
        this.y = event.getY();
        this.size = event.getSize();
        this.pressure = event.getPressure();
        // Event time is in uptime milliseconds, not wall-clock time.
        this.time = event.getEventTime();
    }
}
