// Stand-in for the Volcengine PlayerKit (not served by a registry): buffering started.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoBufferingStart extends Event {
    public static final int BUFFERING_TYPE_DRAGGING = 0;
    public static final int BUFFERING_TYPE_PLAYING = 1;
    public int bufferingType = -1;
    public int bufferId;

    public static String mapBufferingType(int type) {
        switch (type) {
            case BUFFERING_TYPE_DRAGGING:
                return "dragging";
            case BUFFERING_TYPE_PLAYING:
                return "playing";
            default:
                return "unknown";
        }
    }
}
