package com.torbedor.app.contentstore.utils

/**
 * Counts as shown under a play: below 10000 as they are, from 10000 on in units of 10000 with one
 * decimal, truncated (123456 gives "12.3万"), as the short-video counts are shown.
 */
object CountFormatter {

    @JvmStatic
    fun format(count: Int): String {
        // Integer division comes first: 123456 / 1000 = 123, then / 10f = 12.3. At 10000 the
        // result is "1.0万".
        return if (count >= 10000) (count / 1000 / 10f).toString() + "万" else count.toString()
    }
}
