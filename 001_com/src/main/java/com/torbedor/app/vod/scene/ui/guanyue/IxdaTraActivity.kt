/*
 * Hosts the short play detail screen. onCreate initializes the plugin with the application, sets
 * the shared container layout and marks the window secure in most builds. It then turns gestures
 * off, records the play id and adds an IxdaTraDetailFragment that receives the whole intent extras
 * bundle as its arguments. An existing fragment under the same tag is reattached after recreation
 * rather than duplicated.
 */
package com.torbedor.app.vod.scene.ui.guanyue

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import app.plugin.module.EvaPlugin
import com.vellelor.iReaderFree.R
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail.IxdaTraDetailFragment
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.plugin.PluginRely

/**
 * 说明：短剧详情容器类
 */
class IxdaTraActivity : ActivityBase() {

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Null when the intent has no extras; otherwise the short_play_id extra, or 0 when that key is
     * absent.
     */
    var playId: Int? = 0

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(resId: Int): View? {
        return if (viewCache.containsKey(resId)) {
            viewCache[resId]
        } else {
            val view = findViewById<View>(resId) ?: return null
            viewCache[resId] = view
            viewCache[resId]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so the plugin is set up before the layout and fragment are
        // created.
        EvaPlugin.init2(IreaderApplication.getInstance())

        setContentView(R.layout.zyvod_activity_container)

        // Block screenshots unless debuggable or on the exempt value
        if (!PluginRely.isDebuggable() && Device.getDeviceModel() != "331114") {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        setGuestureEnable(false)
        playId = intent.extras?.getInt(EXTRA_SHORT_PLAY_ID, 0)

        val fm = supportFragmentManager
        var target = fm.findFragmentByTag(fragmentTag)
        if (target == null) {
            target = IxdaTraDetailFragment()
            // When started through ContainerActivity.launch, these extras hold the short_play_id,
            // from and short_play_data values it copied.
            target.arguments = intent.extras
            fm.beginTransaction()
                .add(R.id.container, target, fragmentTag)
                .commit()
        } else {
            fm.beginTransaction().attach(target).commit()
        }
    }

    override fun isSupportTranslucentBar(): Boolean {
        return false
    }

    private val fragmentTag: String
        get() = "IxdaTraDetailFragment"

    /**
     * Reports gestures as disabled, matching the setGuestureEnable(false) call in onCreate.
     */
    override fun isEnableGuesture(): Boolean {
        return false
    }

    override fun isSupportNight(): Boolean {
        return false
    }

    companion object {
        const val EXTRA_SHORT_PLAY_ID = "short_play_id"
    }
}
