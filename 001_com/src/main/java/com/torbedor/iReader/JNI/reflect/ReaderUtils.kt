package com.torbedor.iReader.JNI.reflect

import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT

internal object ReaderUtils {

    /** Lays the open reader's page out again; nothing happens when no reader is open. */
    fun reload() {
        // Does nothing when the reader has no fragment either.
        Activity_BookBrowser_TXT.getInstance()?.bookBrowserFragment?.reloadCurrentPage()
    }
}
