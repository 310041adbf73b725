package com.miui.zeus.mimo.sdk;

import java.util.List;
import java.util.Map;

/** A measured click: the touch, the views' positions, and when it began and ended. */
public class ClickSource {
    public ClickInfo clickInfo;
    /**
     * Nothing keeps trackPointMap and trackPoints in step; each is set on its own.
     */
    public Map<String, TrackPoint> trackPointMap;
    public List<TrackPoint> trackPoints;
    public long startTime;
    public long endTime;
    public String label;
    public String extra;
}
