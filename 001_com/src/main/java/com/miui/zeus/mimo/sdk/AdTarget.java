package com.miui.zeus.mimo.sdk;

import java.util.List;
import java.util.Map;

/** The views an event is about (without a touch): their positions and a label. */
public class AdTarget {
    /**
     * Track points kept both keyed by name and as a list.
     */
    public Map<String, TrackPoint> trackPointMap;
    public List<TrackPoint> trackPoints;
    public String label;
    public String extra;
}
