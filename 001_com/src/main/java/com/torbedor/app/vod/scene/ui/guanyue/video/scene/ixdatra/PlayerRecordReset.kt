/*
 * Clears a record in place so accumulation restarts from zero.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra

fun PlayerRecordData.reset() {
    timestamp = ""
    duration = 0
    startCount = 0
}
