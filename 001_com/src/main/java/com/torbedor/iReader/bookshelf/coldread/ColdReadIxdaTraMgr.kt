/*
 * Decides whether the short-drama feature is shown and tells weakly held listeners, on the current
 * handler, when that decision changes. It also wraps database, history, file and navigation calls
 * for dramas. The decision is computed lazily: the first isIxdaTraEnabled call passes the refresh
 * to runOnUiThread, so that first call may still return the default false. A signed-in user whose
 * name is in the stored list of users who opened a drama by placement always gets the feature.
 * Everyone else gets the A/B result.
 */
package com.torbedor.iReader.bookshelf.coldread

import android.os.Bundle
import com.alibaba.fastjson.JSON
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.bookshelf.item.BookshelfItem
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.history.model.ReadHistoryModel
import com.torbedor.iReader.read.ui.bean.ColdBook
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import app.readhistory.ReadHistoryDbAdapter
import java.lang.ref.WeakReference
import java.util.ArrayList

object ColdReadIxdaTraMgr {

    // 拿是否展示短剧的ab实验结果，如果tf开剧赋值ab实验结果=展示短剧
    private var ixdaTraEnabled = false

    // 是否已取过ab实验结果
    private var abChecked = false

    /**
     * This flag is only stored and read back here; it plays no part in the show decision.
     */
    private var forcedIxdaTra = false

    /**
     * The references are weak so registered UI objects can still be collected, and removeListener
     * prunes cleared entries. The lock guards this list.
     */
    private val listeners = ArrayList<WeakReference<FileItemClickListener>>()
    private val lock = Any()

    /**
     * The caller must hold the lock. Each live entry is compared to the listener by equality.
     */
    private fun containsListener(listener: FileItemClickListener): Boolean {
        for (reference in listeners) {
            if (reference != null && reference.get() == listener) {
                return true
            }
        }
        return false
    }

    /**
     * Posting is skipped when no one is registered; otherwise the notification runs through the
     * current handler.
     */
    private fun refreshUi() {
        if (listeners.size == 0) {
            return
        }
        val currentHandler = APP.getCurrHandler()
        currentHandler.post(Runnable {
            notifyListenersRefresh()
        })
    }

    private fun notifyListenersRefresh() {
        // This loops over a copy taken under the lock, so a callback can add or remove listeners
        // safely. A null copy means nobody is registered.
        val listenerArray = snapshotListeners() ?: return
        for (listener in listenerArray) {
            val value = listener.get()
            if (value != null) {
                value.onIxdaTraStateChanged()
            }
        }
    }

    /**
     * Recomputes the flag and notifies listeners only when it changes. For example, if the flag is
     * false and the user's name is in the list, it becomes true and the listeners are refreshed.
     * If the A/B result stays false, nothing happens.
     */
    private fun refreshIxdaTraState() {
        val before = ixdaTraEnabled
        val SP_KEY_OPEN_IXDATRA_BY_TOUFANG = "sp_key_open_ixdatra_by_toufang"
        val sp = SPHelper.getInstance()
        val hasOpenDrama = sp.getString(SP_KEY_OPEN_IXDATRA_BY_TOUFANG, "")
        val currentUserName = PluginRely.getUserName()
        if (currentUserName.isNullOrEmpty()) {
            ixdaTraEnabled = ABTestUtil.isIxdaTraShow()
            LOG.APM_D(TAG, "当前账号没有投放开剧，使用ab结果，是否显示短剧：$ixdaTraEnabled")

        } else if (hasOpenDrama.contains(currentUserName)) {
            LOG.APM_D(TAG, "当前账号投放开剧，直接显示短剧")
            ixdaTraEnabled = true
        } else {
            ixdaTraEnabled = ABTestUtil.isIxdaTraShow()
            LOG.APM_D(TAG, "当前账号没有投放开剧，使用ab结果，是否显示短剧：$ixdaTraEnabled")
        }
        val stateChanged = before != ixdaTraEnabled
        if (stateChanged) {
            LOG.APM_W(TAG, "是否显示短剧状态变化，刷新UI")
            refreshUi()
        } else {
            LOG.APM_I(TAG, "是否显示短剧状态变化 无变化，不需要刷新")
        }
    }

    private fun snapshotListeners(): Array<WeakReference<FileItemClickListener>>? {
        synchronized(lock) {
            if (listeners.size > 0) {
                return listeners.toTypedArray()
            } else {
                return null
            }
        }
    }

    private const val TAG = "short_play_ab"

    /**
     * Null listeners are ignored. A listener equal to one that is still live is not added twice.
     */
    fun addListener(listener: FileItemClickListener?) {
        if (null == listener) {
            return
        }
        synchronized(lock) {
            if (containsListener(listener)) {
                return
            }
            WeakReference(listener).also { listeners.add(it) }
        }
    }

    /**
     * A null item is ignored. Otherwise the drama is inserted at the front of the shelf.
     */
    fun insertDrama(bookshelfItem: BookshelfItem?) {
        bookshelfItem?.let {
            val currentHandler = DBAdapter.getInstance()
            currentHandler.insertDramaFirst(it)
        }
    }

    /**
     * A null or non-numeric id returns false without touching the database; "12" deletes drama 12,
     * and "abc" returns false. A null database result also counts as false.
     */
    fun deleteDramaById(drama_id: String?): Boolean {
        val i = drama_id?.toIntOrNull() ?: return false
        val currentHandler = DBAdapter.getInstance()
        return currentHandler.delete2DramaID(i) ?: false
    }

    /**
     * Id parsing and null results are handled the same way as in deleteDramaById.
     */
    fun isDramaExist(drama_id: String?): Boolean {
        val i = drama_id?.toIntOrNull() ?: return false
        val currentHandler = DBAdapter.getInstance()
        return currentHandler.queryDramaIdIsExist(i) ?: false
    }

    fun isForcedIxdaTra(): Boolean {
        return forcedIxdaTra
    }

    /**
     * 展示判断
     */
    fun isIxdaTraEnabled(): Boolean {
        // The checked flag is set before the refresh so only the first call schedules one. Later
        // refreshes come from recordUserOpenIxdaTra or direct calls to refreshIxdaTraOnUi.
        if (!abChecked) {
            abChecked = true
            refreshIxdaTraOnUi()
        }
        return ixdaTraEnabled
    }

    fun hasForcedIxdaTra() : Boolean {
        return forcedIxdaTra
    }

    fun jumpToIxdaTraTab() {

        // Opens the main page on the bookstore tab, passing the short-drama source tag.
        PluginRely.jumpToMainPage(APP.getCurrActivity(), MineRely.parseTabIndex("bookstore"), "IXDATRA01")
    }

    fun openIxdaTra(strPlayId: String?) {
        val bundle = Bundle()
        val id : Int
        if (strPlayId == null) {
            id = -1
        } else {
            // A null id is sent as -1; a non-numeric id makes toInt throw NumberFormatException.
            id = strPlayId.toInt()
        }
        bundle.putInt("short_play_id", id)
        bundle.putBoolean("play_location_use_history", true)
        PluginRely.startActivityOrFragment(APP.getCurrActivity(), "page://main/IxdaTraActivity", bundle)

    }

    fun removeListener(listener: FileItemClickListener?) {
        if (null == listener) {
            return
        }
        synchronized(lock) {
            // Walks backwards so removeAt does not shift indices still to be visited. Cleared
            // references are dropped along the way, and listeners are matched by identity.
            for (i in listeners.indices.reversed()) {
                val item = listeners[i]
                if (item!!.get() == null) {
                    listeners.removeAt(i)
                } else if (item!!.get() === listener) {
                    listeners.removeAt(i)
                }
            }
        }
    }

    fun saveColdBook(model: ReadHistoryModel) {
        // When the feature is disabled, nothing is written; this check can also trigger the first
        // lazy refresh.
        if (!isIxdaTraEnabled()) {
            // 不支持不保存冷开
            if (PluginRely.isDebuggable()) {
                LOG.I("coldOpenBook", "ab不支持短剧:不保存短剧信息")
            }
            return
        }
        try {
            val bean = ColdBook()
            bean.bookId = model.getBookIdInt()
            bean.bookName = model.bookName
            bean.readProgress = model.readposition
            bean.currentChapIndex = model.chapIndex
            bean.bookType = model.type
            // The snapshot is serialized to JSON and written to the cold-open file. Any failure
            // while building or writing it is swallowed.
            val str = JSON.toJSONString(bean)
            if (PluginRely.isDebuggable()) {
                LOG.I("coldOpenBook", "保存的数据:" + str)
            }
            Util.writeString(PATH.getColdOpenBookFilePath(), str)
        } catch (e: Throwable) {
            // 写入失败时忽略
        }
    }

    fun recordUserOpenIxdaTra() {
        // This key must match the one read in refreshIxdaTraState.
        val SP_KEY_OPEN_IXDATRA_BY_TOUFANG = "sp_key_open_ixdatra_by_toufang"
        val sp = SPHelper.getInstance()
        val hasOpenDrama = sp.getString(SP_KEY_OPEN_IXDATRA_BY_TOUFANG, "")
        val currentUserName = PluginRely.getUserName()
        // Without a signed-in user nothing is recorded.
        if (currentUserName.isNullOrEmpty()) {
            return
        }
        if (!hasOpenDrama.contains(currentUserName)) {
            // Each name is added with a leading comma; for example, an empty list and user "u1"
            // give ",u1".
            val hasOpenDramaNew: String = hasOpenDrama + "," + currentUserName
            SPHelper.getInstance().setString(SP_KEY_OPEN_IXDATRA_BY_TOUFANG, hasOpenDramaNew)
            // Recomputes right away so the newly listed user gets the feature and listeners see
            // the change.
            refreshIxdaTraOnUi()
        }
    }

    fun setForcedIxdaTra(forced: Boolean) {
        forcedIxdaTra = forced
    }

    fun moveDramaToFirst(drama_id: String?) {
        // A null or non-numeric id is ignored.
        val i = drama_id?.toIntOrNull() ?: return
        DBAdapter.getInstance().updateDramaOrder2First(i)
    }

    fun moveDramaToFirstWithOrder(drama_id: String?, order: Int, changeLastOrder: Int) {
        val i = drama_id?.toIntOrNull() ?: return
        // The caller's order values are passed straight to the database update.
        DBAdapter.getInstance().updateDramaOrder2First(i, order, changeLastOrder)
    }

    fun updateEpisode(item: BookshelfItem?) {
        item?.let {
            DBAdapter.getInstance().updateEpisodeInfo(it)
        }
    }

    fun syncReadHistory(model: ReadHistoryModel) {
        ReadHistoryDbAdapter.getInstance().updateModel(model)
    }

    /**
     * 在UI线程刷新短剧状态
     */
    fun refreshIxdaTraOnUi() {
        // The state is recomputed on the UI thread, which is also where listener notifications are
        // posted.
        PluginRely.runOnUiThread { refreshIxdaTraState() }
    }
}
