// Stand-in for the Volcengine PlayerKit (not served by a registry): how much is buffered, in percent.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoBufferingUpdate extends Event {
    public int percent;
}
