package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import android.view.View
import com.torbedor.app.view.block.Block

/**
 * Keeps a page's layers hidden until its first episode is bound, so an empty page (no cover, no
 * names) is never shown; it has no view of its own.
 */
class LazyUIBlock : Block() {
    override fun onViewCreated() {
        super.onViewCreated()
        // Without a manager view there is nothing to hide. INVISIBLE keeps the layout size, unlike
        // GONE.
        val root = mBlockManager?.view ?: return
        root.visibility = View.INVISIBLE
        getObservable("view_holder_bind", Boolean::class.java).subscribe {
            root.visibility = View.VISIBLE
        }
    }
}
