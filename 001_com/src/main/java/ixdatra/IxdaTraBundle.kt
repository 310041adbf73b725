/*
 * Turns an episode item into a Bundle of three strings, play id, play name and episode id, so its
 * details can be passed along.
 */
package ixdatra

import android.os.Bundle
import app.ixdatra.IxdaTraDetail

fun IxdaTraDetail.EpisodeItem.toBundle(): Bundle {
    val bundle = Bundle()
    // Keys must match those read in IxdaTraTaskView.setSensorsInfo.
    bundle.putString("short_play_id", this.playId.toString())
    bundle.putString("short_play_name", this.playName)
    bundle.putString("short_play_juji_id", this.id.toString())
    return bundle
}
