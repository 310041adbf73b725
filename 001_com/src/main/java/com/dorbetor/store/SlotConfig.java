/*
 * Plain holder pairing a slot id and its dev config with a priority.
 */
package com.dorbetor.store;

import com.ubixnow.core.common.BaseDevConfig;

public class SlotConfig {
    public BaseDevConfig devConfig;
    public String slotId;
    public int priority;
}
