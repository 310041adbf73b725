/*
 * Provides static entry points for crash and signal handling, and the class itself holds no state.
 * The init method installs the crash handler through CrashInstaller, wrapping the optional
 * ExceptionCallback so that a null callback is allowed. The setEnabled method toggles the handler,
 * and initSignals registers the given signals with an AnrChecker built around the listener.
 */
package com.zy.crash

import android.app.Application
import android.content.Context
import anr.AnrChecker
import anr.AnrLogListener
import com.zy.np.SignalController
import crash.callback.ExceptionCallback
import marker.CrashCallback
import marker.CrashInstaller

class BelveRa {
    companion object {
        fun init(context: Context, exceptionCallback: ExceptionCallback?, async: Boolean) {
            // The async flag is passed straight to CrashInstaller.
            CrashInstaller.install(context, ForwardingCrashCallback(exceptionCallback), async)
        }

        fun setEnabled(context: Context, enabled: Boolean) {
            CrashInstaller.setEnabled(context, enabled)
        }

        fun initSignals(signals: IntArray, app: Application, listener: AnrLogListener?) {
            SignalController.register(signals, app, AnrChecker(listener))
        }

        /**
         * Each override forwards to callback when one is present and otherwise does nothing.
         */
        private class ForwardingCrashCallback(
            private val callback: ExceptionCallback?
        ) : CrashCallback() {
            override fun shouldIgnore(throwable: Throwable?): Boolean {
                // With no callback nothing is ignored; the result is true only when the callback
                // exists and itself returns true.
                return callback?.shouldIgnore(throwable) == true
            }

            override fun onFinished() {
                callback?.onFinished()
            }

            override fun onErrorWithCode(throwable: Throwable?, code: Int) {
                callback?.onErrorWithCode(throwable, code)
            }

            override fun onError(throwable: Throwable?) {
                callback?.onError(throwable)
            }

            override fun onUncaughtException(thread: Thread?, throwable: Throwable?) {
                callback?.onUncaughtException(thread, throwable)
            }
        }
    }
}
