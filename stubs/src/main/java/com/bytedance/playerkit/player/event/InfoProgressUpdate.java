// Stand-in for the Volcengine PlayerKit (not served by a registry): the playback position.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoProgressUpdate extends Event {
    public long currentPosition;
    public long duration;
}
