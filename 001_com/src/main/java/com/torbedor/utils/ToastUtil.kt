package com.torbedor.utils

import android.view.Gravity
import android.widget.Toast
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication

/** Short toasts from any thread; they are shown on the main thread. */
object ToastUtil {

    @JvmStatic
    fun showShort(text: CharSequence?) {
        // Null or empty text shows nothing.
        if (text.isNullOrEmpty()) return
        APP.showToast(text)
    }

    /** A short toast in the middle of the screen. */
    @JvmStatic
    fun centerShow(text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        val show = Runnable {
            // Toast with the application instance as its context; it is centered below.
            val toast = Toast.makeText(IreaderApplication.getInstance(), text, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
        // Toasts must be made on a thread with a looper, so other threads post to the main thread.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            show.run()
        } else {
            android.os.Handler(android.os.Looper.getMainLooper()).post(show)
        }
    }
}
