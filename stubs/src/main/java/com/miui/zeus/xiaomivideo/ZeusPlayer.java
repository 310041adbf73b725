// Stand-in for the Xiaomi ad video player (not served by a registry): the player handed to player callbacks. No
// player is made here, so it has no members the callers use.
package com.miui.zeus.xiaomivideo;

public class ZeusPlayer {
}
