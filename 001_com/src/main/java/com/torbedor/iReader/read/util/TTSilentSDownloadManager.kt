/*
 * Downloads and installs an offline voice package for the TTS plugin and drives a progress dialog
 * while it works. It is a lazily created singleton, and most of its settings (data URL, target
 * version, downloaded version, resource name) live in SPHelperTemp, with the versions keyed by the
 * current TTS type. `checkAndDownload` first sends a missing or outdated plugin to
 * `TTSDownloadUtil`, whose status callbacks arrive in `onDownloadStatusChanged`. After status 6,
 * `onInstallSuccess` waits one second and calls `startDownloadIfNeeded`. That method resumes the
 * zip download with an HTTP Range header, unzips the zip into `datDir` and stores the version on
 * success. The dialog is created only while the TTS player fragment is showing, and UI updates are
 * posted to the main thread.
 */
package com.torbedor.iReader.read.util

import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.vellelor.iReaderFree.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.plugin.ZipPlugin
import com.torbedor.iReader.plugin.PluginUtil
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils
import com.torbedor.iReader.read.TtsNew.TTSManager
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDownloadPluginView
import com.torbedor.iReader.read.TtsNew.utils.TTSDownloadUtil
import com.torbedor.iReader.read.TtsNew.utils.UtilTools
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog
import com.torbedor.net.DATA_ON_FILE
import com.torbedor.net.HttpChannel
import java.io.File
import kotlin.LazyThreadSafetyMode
import kotlin.math.ceil

/**
 * Private constructor, so callers go through `instance`; the init block builds the data path only
 * when a resource name has already been saved.
 */
class TTSilentSDownloadManager private constructor() {
    /**
     * Directory that receives the unzipped .dat files; it stays empty until `updateDatPath` runs.
     */
    private var datDir = ""
    private var dialog: ZYDialog? = null
    /**
     * Stops a second data download from starting; set in `startDownload` and cleared on failure,
     * finish or cancel.
     */
    private var downloading = false
    private lateinit var datZipPath: String
    private var httpChannel: HttpChannel? = null
    /**
     * Byte count of the partial zip already on disk; it feeds both the Range header and the
     * percent calculation.
     */
    private var resumeOffset = 0
    /**
     * Set on cancel so that progress texts already queued are dropped; `resetDownloadState` clears
     * it.
     */
    private var cancelled = false
    private var lastProgress: String? = null
    private var lastProgressTime: Long = 0
    private var resourceName: String? = null
    /**
     * True when an existing plugin or data version is being replaced; it decides whether the
     * silent toast flag is set after a background update.
     */
    private var pendingUpdate = false
    /**
     * Chooses "update" rather than "download" wording in the plugin dialog texts.
     */
    private var updatingPlugin = false
    private var pluginView: TTSDownloadPluginView? = null

    init {
        resourceName = savedResourceName
        if (!TextUtils.isEmpty(resourceName)) {
            updateDatPath()
        }
    }

    /**
     * The plugin check comes first, so a missing or outdated plugin is handled before any data
     * download. `updatingPlugin` is captured beforehand so the texts know whether a plugin already
     * exists.
     */
    fun checkAndDownload() {
        updateDatPath()
        updatingPlugin = isPluginInstalled
        if (hasPluginUpdate()) {
            startTtsDownload()
        } else if (isDatReady) {
            startDownloadIfNeeded()
        }
    }

    /**
     * Matches any regular file whose name ends in "dat", with no dot required. If an exception is
     * thrown the data counts as present, so no download is triggered.
     */
    private fun containsDatFile(files: Array<File>): Boolean {
        try {
            for (file in files) {
                if (file.isFile && file.exists()) {
                    val fileName = file.name
                    if (fileName.endsWith("dat")) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            return true
        }
        return false
    }

    val isTTSPlayerShowing: Boolean
        get() = TTSEntryUtils.isTTSPlayerFragment()

    private val isPluginInstalled: Boolean
        get() = ZipPlugin(TTS_DOWNLOAD_PLUGIN_NAME).isInstall(0.0, false)

    /**
     * The gates run in this order: TTS must be idle with no installed manager, there must be no
     * pending plugin update (the plugin flow wins), the URL must be non-empty, and no download may
     * be running. When the data is already current and the user is on the TTS player or the TXT
     * reader, handler message 90076 is sent.
     */
    fun startDownloadIfNeeded() {
        if (!canDownloadNow()) {
            return
        }

        updateDatPath()
        if (hasPluginUpdate()) {
            return
        }

        val url = datUrl
        if (TextUtils.isEmpty(url)) {
            return
        }

        if (downloading) {
            return
        }

        if (needsDownload()) {
            //dat包不存在或者有 版本更新时
            dismissDialogDelayed()
            url?.let { startDownload(it) }
        } else {
            // 检查是否停留在正文页
            if (isTTSPlayerShowing || APP.getCurrActivity() as? Activity_BookBrowser_TXT != null) {
                APP.getCurrHandler().sendEmptyMessage(90076)
            }
        }
    }

    /**
     * `datVersion` defaults to -1, so the data counts as ready only after a server URL, a positive
     * version and a resource name have all been stored.
     */
    private val isDatReady: Boolean
        get() {
            if (TextUtils.isEmpty(datUrl) || datVersion <= 0
                || TextUtils.isEmpty(savedResourceName)
            ) {
                return false
            }
            return true
        }

    /**
     * Example: if the target is 3 and the downloaded version is 2, `pendingUpdate` is set and the
     * result is true. A stored 0 returns true without setting `pendingUpdate`, and -1 (never
     * downloaded) returns true. Equal versions fall through to the on-disk check.
     */
    fun needsDownload(): Boolean {
        if (!isDatReady) {
            return false
        }

        val downloadedVersion = getDownloadedVersion()
        if (downloadedVersion == -1) {
            return true
        }

        if (datVersion > downloadedVersion) {
            if (downloadedVersion > 0) {
                pendingUpdate = true
            }
            return true
        }

        return isDatMissing
    }

    /**
     * A missing directory, an empty listing or a directory with no .dat file all count as missing.
     */
    private val isDatMissing: Boolean
        get() {
            if (!FILE.isDirExist(datDir)) {
                return true
            }

            val files = File(datDir).listFiles()
            if (files == null || files.isEmpty()) {
                return true
            }
            return !containsDatFile(files)
        }

    fun isSilentToastEnabled(): Boolean {
        return SPHelperTemp.getInstance().getBoolean(SP_TTS_SILENT_TOAST_ENABLED, false)
    }

    fun setSilentToastEnabled(enabled: Boolean) {
        SPHelperTemp.getInstance().setBoolean(SP_TTS_SILENT_TOAST_ENABLED, enabled)
    }

    /**
     * A plugin that is not installed counts as needing an update. For an installed plugin, a local
     * version of 1.0 against a server version of 1.2 returns true only if the plugin also reports
     * `hasUpdate(1.2)`. With both defaults at 0 the result is false.
     */
    fun hasPluginUpdate(): Boolean {
        val pluginInstaller = ZipPlugin(TTS_DOWNLOAD_PLUGIN_NAME)
        if (!pluginInstaller.isInstall(0.0, false)) {
            return true
        }

        val localVersion: Float = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0F)
        val serverVersion: Float = SPHelperTemp.getInstance().getFloat("tts_plug_server_version", 0F)
        if (localVersion < serverVersion && pluginInstaller.hasUpdate(serverVersion.toDouble())) {
            pendingUpdate = true
            return true
        }
        return false
    }

    /**
     * Clears the cancel flag and the progress throttling so that texts for the new plugin download
     * are shown.
     */
    private fun startTtsDownload() {
        resetDownloadState()
        TTSDownloadUtil.instance().downloadTTS()
    }

    private fun startDownload(url: String) {
        downloading = true
        // The zip name is appended straight onto `datDir` with no separator. A resource "voice" at
        // version 3 gives "…model/voicedat_v3.zip", so the zip sits beside `datDir` rather than
        // inside it.
        datZipPath = datDir + "dat_v" + datVersion + ".zip"
        httpChannel = HttpChannel()
        // The existing file size becomes the resume point; the Range value "bytes=N-" asks the
        // server for the rest of the file.
        resumeOffset = FILE.getSize(datZipPath).toInt()
        val range = "bytes=$resumeOffset-"
        var startTime = System.currentTimeMillis()

        httpChannel?.setRequestProperty("Range", range)
        httpChannel?.setOnHttpEventListener { _, what, obj ->
            when (what) {
                // download progress
                8 -> {
                    val bean = obj as DATA_ON_FILE
                    if (isTTSPlayerShowing) {
                        // The offset is added to both the written and the total counts. Example:
                        // offset 400 with 300 of the remaining 600 written gives
                        // ceil(700*100/1000) = 70%.
                        val percent = ceil((bean.fileWriteLength + resumeOffset) * 100.0 / (bean.fileSize + resumeOffset)).toInt()
                        showProgressText("离线语音体验升级中(" + percent + "%)")
                    }
                }

                // download failed
                0 -> {
                    if (isTTSPlayerShowing) {
                        APP.showToast("语音包更新失败，请稍后重试")
                    }
                    // A failure removes the unpacked data directory.
                    FILE.deleteDirectory(File(datDir))
                    downloading = false
                    if (startTime > 0) {
                        startTime = 0
                    }
                    pendingUpdate = false
                }

                // download finished
                7 -> {
                    var downloadOk: Boolean = false
                    // Clears the old directory under the plugin folder named after the resource
                    // before unpacking.
                    FILE.deleteDirectory(File(PluginUtil.getPlugDir(TTS_DOWNLOAD_PLUGIN_NAME) + resourceName))
                    hideCloseButton()
                    if (isTTSPlayerShowing) {
                        showDialogMessage("升级完成，正在准备播放")
                    }
                    downloadOk = UtilTools.unzip(datZipPath, datDir, true)
                    dismissDialogDelayed()
                    // The else branch also runs when unzipping fails. In that case, if the player
                    // is hidden and an update was pending, the silent toast flag is set.
                    if (downloadOk && (isTTSPlayerShowing || APP.getCurrActivity() as? Activity_BookBrowser_TXT != null)) {
                        APP.getCurrHandler().sendEmptyMessage(90076)
                    } else if (!isTTSPlayerShowing && pendingUpdate) {
                        setSilentToastEnabled(true)
                    }
                    pendingUpdate = false
                    if (downloadOk && startTime > 0) {
                        startTime = 0
                    }
                    downloading = false
                    if (downloadOk) {
                        // The downloaded version is stored only after a successful unzip, so a
                        // failed run is compared again on the next `needsDownload`.
                        setDownloadedVersion(datVersion)
                    }
                }
            }
        }
        httpChannel?.getUrlFileContinue(url, datZipPath)
        // Clears the progress and cancel state once the request has been handed to
        // `getUrlFileContinue`.
        resetDownloadState()
    }

    /**
     * Called from the dialog's cancel listener and the close icon. `cancelled` stops later
     * progress texts from reopening the dialog, and `TTSDownloadUtil` is told about the status
     * change.
     */
    private fun cancelDownload() {
        httpChannel?.cancel()
        cancelled = true
        downloading = false
        TTSDownloadUtil.instance().changeDownloadStatus()
        dismissDialogDelayed()
    }

    fun onDownloadStatusChanged(bean: TTSDownloadBean?) {
        if (bean == null) {
            return
        }
        when (bean.status) {
            // downloading
            1 -> showProgressText("语音朗读插件" + (if (updatingPlugin) "更新" else "下载") + "中(" + bean.progress + "%)")
            // installing
            5 -> {
                if (updatingPlugin) {
                    showDialogMessage("语音朗读插件更新安装中...")
                } else {
                    showDialogMessage("语音朗读插件安装中...")
                }
                hideCloseButton()
            }

            // installed
            6 -> {
                hideCloseButton()
                onInstallSuccess()
            }

            // download failed
            -1 -> {
                hideCloseButton()
                APP.showToast("语音朗读插件下载失败，请稍后重试")
            }
            // Closes the dialog, refreshes the install or update wording, then restarts the plugin
            // download.
            7 -> {
                dismissDialogDelayed()
                updatingPlugin = isPluginInstalled
                startTtsDownload()
            }
        }
    }

    /**
     * When the player is not showing, `showDialog` creates no dialog and the method stops here, so
     * the follow-up data step is not scheduled. Otherwise, after one second it either starts the
     * data download or, with no data configured, sends handler message 90076.
     */
    private fun onInstallSuccess() {
        showDialog()
        if (dialog == null) {
            return
        }
        pluginView?.mProgress?.text = if (updatingPlugin) "语音朗读插件更新安装成功" else "语音朗读插件安装成功"
        APP.getCurrHandler().postDelayed({
            if (isDatReady) {
                startDownloadIfNeeded()
            } else {
                if (!isTTSPlayerShowing && pendingUpdate) {
                    setSilentToastEnabled(true)
                    pendingUpdate = false
                }
                APP.getCurrHandler().sendEmptyMessage(90076)
            }

            dismissDialogDelayed()
        }, 1000L)
    }

    /**
     * Dismisses only when the dialog belongs to an `ActivityBase`, then drops the reference so the
     * next `showDialog` builds a new one.
     */
    fun dismissDialog() {
        if (dialog?.currentContext as? ActivityBase != null) {
            dialog?.dismiss()
            dialog = null
        }
    }

    /**
     * After 1100 ms the dialog is closed unless the player is showing and a download is still
     * running.
     */
    fun dismissDialogDelayed() {
        APP.getCurrHandler().postDelayed({
            if (dialog?.currentContext as? ActivityBase != null && (!isTTSPlayerShowing || !downloading)) {
                dialog?.dismiss()
                dialog = null
            }
        }, 1100L)
    }

    fun logDebug(msg: String) {
        LOG.D(TAG, msg)
    }

    /**
     * -1 means no data package has been stored for the current TTS type.
     */
    private fun getDownloadedVersion(): Int {
        return SPHelperTemp.getInstance().getInt(SP_TTS_DATA_DOWNLOAD_VERSION_KEY + ttsType, -1)
    }

    private val datUrl: String?
        get() = SPHelperTemp.getInstance().getString(SP_TTS_DATA_URL, null)

    private val datVersion: Int
        get() = SPHelperTemp.getInstance().getInt(SP_TTS_DATA_VERSION_KEY + ttsType, -1)

    val isDownloading: Boolean
        get() = downloading

    private val ttsType
        get() = TTSManager.getTtsType()

    /**
     * Downloads are allowed only when TTS is neither playing nor paused, and no TTS manager
     * reports itself as installed.
     */
    fun canDownloadNow(): Boolean {
        return !TTSEntryUtils.isPlaying() && !TTSEntryUtils.isTTSPause() && (TTSEntryUtils.getInstance() == null || TTSEntryUtils.getInstance().mTtsManager == null || !TTSEntryUtils.getInstance().mTtsManager.isInstalled())
    }

    fun setDatUrl(url: String?) {
        SPHelperTemp.getInstance().setString(SP_TTS_DATA_URL, url)
    }

    fun setDatVersion(version: Int) {
        SPHelperTemp.getInstance().setInt(SP_TTS_DATA_VERSION_KEY + ttsType, version)
    }

    private fun setDownloadedVersion(downloadedVersion: Int) {
        SPHelperTemp.getInstance()
            .setInt(SP_TTS_DATA_DOWNLOAD_VERSION_KEY + ttsType, downloadedVersion)
    }

    private val savedResourceName: String?
        get() = SPHelperTemp.getInstance().getString(SP_TTS_RESOURCE_NAME, null)

    fun setResourceName(resourceName: String?) {
        SPHelperTemp.getInstance().setString(SP_TTS_RESOURCE_NAME, resourceName)
    }

    /**
     * Setting the target version to -1 and the URL to null makes `isDatReady` false until new
     * values are stored.
     */
    fun reset() {
        dismissDialogDelayed()
        setDownloadedVersion(-1)
        setDatVersion(-1)
        setDatUrl(null)
        FILE.deleteDirectory(File(datDir))
    }

    private fun resetDownloadState() {
        lastProgress = null
        lastProgressTime = 0
        cancelled = false
    }

    private fun showDialogMessage(msg: String?) {
        IreaderApplication.getInstance().runOnMainThread {
            showDialog()
            pluginView?.mProgress?.text = msg
        }
    }

    /**
     * Does nothing unless the TTS player is showing. The dialog is built once and reused, and its
     * dismiss listener detaches the view and clears `pluginView`, so the next build gets a new
     * view.
     */
    private fun showDialog() {
        if (!isTTSPlayerShowing) {
            return
        }

        if (dialog == null) {
            dialog = ZYDialog.newDialog(APP.getCurrActivity())
                .setTheme(R.style.DialogFullScreen)
                .setGravity(Gravity.CENTER) //dialog偏移位置
                .setUseAnimation(false)
                .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT) // 窗口宽度
                .setBackgroundResource(R.color.transparent)
                .setCanceledOnTouchOutside(false)
                .setRootView(createPluginView()) // dialog内容视图
                .create()
            dialog?.setOnCancelListener(DialogInterface.OnCancelListener { cancelDownload() })
            dialog?.setOnDismissListener(DialogInterface.OnDismissListener {
                if (pluginView?.getParent() is ViewGroup) {
                    (pluginView?.getParent() as ViewGroup).removeAllViews()
                }
                pluginView = null
            })
        }
        if (dialog?.isShowing() != true) {
            dialog?.show()
        }
    }

    /**
     * Built with the application context; the close icon cancels the download and reports the
     * click.
     */
    private fun createPluginView(): View {
        pluginView = TTSDownloadPluginView(APP.getAppContext())
        pluginView?.mIvClose?.setOnClickListener { v ->
            cancelDownload()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        return pluginView!!
    }

    private fun hideCloseButton() {
        IreaderApplication.getInstance().runOnMainThread {
            pluginView?.mIvClose?.setVisibility(View.GONE)
        }
    }

    /**
     * Runs on the main thread. Texts are dropped after a cancel, and a repeat of the previous text
     * is skipped. On low versions updates are throttled to one per 500 ms. The close icon, which
     * the install and unzip steps hide, is shown again.
     */
    private fun showProgressText(msg: String) {
        IreaderApplication.getInstance().runOnMainThread {
            if (cancelled) {
                return@runOnMainThread
            }
            showDialog()
            if (msg == lastProgress) {
                return@runOnMainThread
            }
            if (UtilTools.isLowVersion() && lastProgressTime > 0 && System.currentTimeMillis() - lastProgressTime < 500) {
                return@runOnMainThread
            }
            if (pluginView?.mIvClose?.getVisibility() != View.VISIBLE) {
                pluginView?.mIvClose?.setVisibility(View.VISIBLE)
            }
            lastProgressTime = System.currentTimeMillis()
            lastProgress = msg
            pluginView?.mProgress?.setText(msg)
        }
    }

    private fun updateDatPath() {
        val pluginRoot = PluginUtil.getPlugDir(TTS_DOWNLOAD_PLUGIN_NAME)
        resourceName = savedResourceName
        // Drops the last character of the plugin directory before "model/" and the resource name
        // are appended. For example, "…/plugin_tts/" gives "…/plugin_ttsmodel/<name>".
        val root: String = pluginRoot.substring(0, pluginRoot.length - 1)
        datDir = root + "model/" + resourceName
    }

    companion object {
        private const val TAG = "TTS_Silent_install"
        private const val SP_TTS_DATA_VERSION_KEY = "sp_tts_dat_version"
        private const val SP_TTS_DATA_URL = "sp_tts_dat_url"
        private const val SP_TTS_RESOURCE_NAME = "sp_tts_slient_resource"
        private const val SP_TTS_DATA_DOWNLOAD_VERSION_KEY = "sp_tts_dat_downloaded_version"
        private const val SP_TTS_SILENT_TOAST_ENABLED = "sp_tts_slient_toast"
        private const val TTS_DOWNLOAD_PLUGIN_NAME = "plugin_tts"

        /**
         * Synchronized lazy initialization makes every thread share one instance.
         */
        @JvmStatic
        val instance: TTSilentSDownloadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TTSilentSDownloadManager()
        }

        @JvmStatic
        val tag: String
            get() = TAG
    }
}
