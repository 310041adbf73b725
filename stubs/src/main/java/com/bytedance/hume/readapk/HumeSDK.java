// Stand-in for the bytedance Hume channel reader (not served by a registry): no channel is written into this
// build's package, so the channel is empty.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }
}
