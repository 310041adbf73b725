/*
 * Configures a JNIAdItem whose rectangle starts at the top-left corner, spans the full display
 * width and is 132 dip tall.
 */
package ad

import android.graphics.RectF

import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util

class TopBannerAd : JNIAdItem() {

    init {
        adId = 1032
        adRect = RectF(0f,
            0f,
            PluginRely.getDisplayWidth().toFloat(),
            Util.dipToPixel4(132f).toFloat()
        )
    }
}
