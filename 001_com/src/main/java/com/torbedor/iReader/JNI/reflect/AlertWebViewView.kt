package com.torbedor.iReader.JNI.reflect

import android.webkit.WebView
import com.torbedor.iReader.tools.JsCaller
import java.lang.ref.WeakReference

internal object AlertWebViewView {

    /**
     * Tells the page how the video ad it asked for ended ("adSucc", "adClose" or "adFail") through
     * its toAdClose function; nothing happens when the web view is gone.
     */
    fun toAdClose(wrWebView: WeakReference<WebView>, state: String) {
        // The state goes into the script between single quotes as it is, so it must not contain
        // one.
        JsCaller.callJs(wrWebView.get(), "javascript:toAdClose('$state')")
    }
}
