/*
 * Wraps android.os.Trace sections, naming each by a class or given name plus a section suffix;
 * ENABLED always returns false, so every call here does nothing.
 */
package trace

import android.os.Build
import android.os.Trace

object Tracer {
    private val ENABLED: Boolean
        private get() {
            return false
        }

    fun beginSection(target: Any, section: String) {
        // API 18 is the level where android.os.Trace became available.
        if (ENABLED && Build.VERSION.SDK_INT >= 18) {
            Trace.beginSection(target.javaClass.simpleName + "_" + section)
        }
    }

    fun beginNamedSection(name: String, section: String) {
        if (ENABLED && Build.VERSION.SDK_INT >= 18) {
            Trace.beginSection("${name}_${section}")
        }
    }

    fun endSection() {
        if (ENABLED && Build.VERSION.SDK_INT >= 18) {
            Trace.endSection()
        }
    }

}
