// Stand-in for the Volcengine PlayerKit (not served by a registry): buffering ended.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoBufferingEnd extends Event {
    public int bufferId;
}
