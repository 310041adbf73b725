// Stand-in for the Volcengine PlayerKit (not served by a registry): how much of the media is cached.
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.utils.event.Event;

public class InfoCacheUpdate extends Event {
    public long cachedBytes;
}
