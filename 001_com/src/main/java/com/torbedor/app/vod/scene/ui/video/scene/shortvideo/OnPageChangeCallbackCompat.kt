package com.torbedor.app.vod.scene.ui.video.scene.shortvideo

import androidx.viewpager2.widget.ViewPager2

/**
 * A page change callback of a ViewPager2 that hands the pager along with the selected page.
 */
abstract class OnPageChangeCallbackCompat(private val pager: ViewPager2) : ViewPager2.OnPageChangeCallback() {

    abstract fun onPageSelected(position: Int, pager: ViewPager2)

    /**
     * Final, so subclasses implement only the two-argument form and always receive the pager.
     */
    final override fun onPageSelected(position: Int) {
        onPageSelected(position, pager)
    }
}
