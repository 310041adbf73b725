// Stand-in for the OPPO (HeyTap) push SDK (not served by a registry): the push manager. It is never registered here, so
// asking for the push status reports nothing.
package com.heytap.msp.push;

public class HeytapPushManager {
    public static void getPushStatus() {
    }
}
