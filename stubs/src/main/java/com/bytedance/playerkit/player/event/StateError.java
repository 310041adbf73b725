// Stand-in for the Volcengine PlayerKit (not served by a registry): the player went into its error state (code 2009).
package com.bytedance.playerkit.player.event;

import com.bytedance.playerkit.player.PlayerException;
import com.bytedance.playerkit.utils.event.Event;

public class StateError extends Event {
    public static final int CODE = 2009;
    public PlayerException e;

    public StateError() {
        super(CODE);
    }
}
