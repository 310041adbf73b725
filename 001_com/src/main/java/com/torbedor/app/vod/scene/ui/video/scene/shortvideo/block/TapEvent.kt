package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

/** A double tap on the player, published under "double_tap_event": where the finger touched. */
data class TapEvent(val x: Float, val y: Float)
