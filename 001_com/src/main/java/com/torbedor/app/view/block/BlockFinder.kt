package com.torbedor.app.view.block

import android.view.View

/** Finds the [BlockManager] that built a view: the manager tags its root view with itself. */
object BlockFinder {
    @JvmStatic
    fun findBlock(view: View?): BlockManager? {
        var v: View? = view
        while (v != null) {
            val tag = v.tag
            if (tag is BlockManager) {
                return tag
            }
            // Walks up the parents and stops at the root, whose parent is not a View.
            v = v.parent as? View
        }
        return null
    }
}

fun View.find(): BlockManager? = BlockFinder.findBlock(this)
