/*
 * Checks a WebView data directory lock file for the given process. When the process name equals
 * the fixed package string, it looks at the default and suffixed webview directories. For any
 * other process, it first sets a WebView data directory suffix from the name and then looks only
 * at the suffixed directory. Extra directories are added when device.RomUtils.isHuawei() returns
 * true. One existing lock file is test-locked, and it is deleted and recreated if locking throws;
 * each step logs its own errors.
 */
package com.torbedor.iReader.app

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import androidx.annotation.RequiresApi
import com.torbedor.iReader.tools.LOG
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileLock

object WebUtils {


    /**
     * Creates the file only when delete is true and the file is absent, so a lock file is
     * recreated only after a successful delete.
     */
    private fun createFile(file: File, delete: Boolean) {
        runCatching {
            if (delete && !file.exists()) {
                file.createNewFile()
            }
        }.onFailure {
            LOG.e(it)
        }
    }


    @RequiresApi(Build.VERSION_CODES.P)
    private fun setWebViewDataSuffix(suffix: String) {
        runCatching {
            WebView.setDataDirectorySuffix(suffix)
        }.onFailure {
            LOG.e(it)
        }
    }

    // When locking fails, the lock file is deleted and created again.
    @RequiresApi(Build.VERSION_CODES.P)
    private fun tryLockOrRecreateFile(lockFile: File) {
        runCatching {
            val lock: FileLock?
            RandomAccessFile(lockFile, "rw").channel.run {
                // tryLock returns null when another process holds the lock, which is not a failure
                // and leaves the file alone. It throws if the lock is already held within this
                // process.
                lock = tryLock()
            }
            // Released at once: this only tests that the file can be locked.
            lock?.close()
        }.onFailure {
            LOG.e(it)
            val delete = if (lockFile.exists()) lockFile.delete() else false
            createFile(lockFile, delete)
        }
    }

    // Checks the first existing WebView data lock file of this process.
    fun fixWebViewDataLock(context: Context, processName: String) {
        // Runs only from API 28 on, where data directory suffixes and their lock files apply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return

        runCatching {
            val set = hashSetOf<String>()
            val dataDir = context.dataDir.absolutePath
            if (TextUtils.equals("com.dorvadex.ddRead", processName)) {
                val suffix = "_$processName"
                set.add(dataDir + "/app_webview" + "/webview_data.lock")
                set.add(dataDir + "/app_webview" + suffix + "/webview_data.lock")
                if (device.RomUtils.isHuawei()) {
                    set.add(dataDir + "/app_hws_webview" + "/webview_data.lock")
                    set.add(dataDir + "/app_hws_webview" + suffix + "/webview_data.lock")
                }
            } else {
                // An empty process name falls back to the fixed package string, giving the
                // directory app_webview_ followed by that string.
                val suffix = processName.ifEmpty { "com.dorvadex.ddRead" }
                // WebView accepts this only before it is first loaded in the process. A later call
                // throws, and the error is logged.
                setWebViewDataSuffix(suffix)
                val subSuffix = "_$suffix"
                set.add(dataDir + "/app_webview$subSuffix" + "/webview_data.lock")
                if (device.RomUtils.isHuawei()) {
                    set.add(dataDir + "/app_hws_webview$subSuffix" + "/webview_data.lock")
                }
            }

            // The set is a HashSet, so when several lock files exist, which one gets checked does
            // not follow insertion order. The break stops after one.
            for (path in set) {
                val file = File(path)
                if (file.exists()) {
                    tryLockOrRecreateFile(file)
                    break
                }
            }
        }.onFailure {
            LOG.e(it)
        }
    }
}
