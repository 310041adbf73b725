package com.torbedor.app.view.block

import android.content.Intent
import android.os.Bundle

/**
 * The white board that the blocks of one [BlockManager] share: data put by class (one value per
 * class) or by key. Putting a value under a key also hands it to the observers of that key
 * (see [Block.getObservable]); observers get only what is put after they subscribe.
 */
class DownloadIconDrawable {
    private val byClass = LinkedHashMap<Class<*>, Any>()
    private val byKey = HashMap<String, Any?>()
    private val observers = HashMap<String, MutableList<Entry>>()

    private class Entry(val owner: Any?, val type: Class<*>?, val observer: (Any?) -> Unit)

    /** The launching intent, read back with getData(Intent::class.java). */
    fun putIntent(intent: Intent?) {
        putData(intent)
    }

    /** The fragment arguments, read back with getData(Bundle::class.java). */
    fun putArguments(arguments: Bundle?) {
        putData(arguments)
    }

    fun putPayload(payload: Any?) {
        putData(payload)
    }

    @Synchronized
    fun putData(data: Any?) {
        if (data == null) {
            return
        }
        // Removing first moves the class to the end of the insertion order, which the fallback in
        // getData reads as the latest.
        byClass.remove(data.javaClass)
        byClass[data.javaClass] = data
    }

    /** The value put for this class or, failing that, the latest value that is one. */
    @Synchronized
    fun <T> getData(type: Class<T>?): T? {
        if (type == null) {
            return null
        }
        byClass[type]?.let {
            @Suppress("UNCHECKED_CAST")
            return it as T
        }
        // The exact class is tried first, then the latest stored value that is an instance, such
        // as a subclass stored under its own class.
        return byClass.values.lastOrNull { type.isInstance(it) }?.let {
            @Suppress("UNCHECKED_CAST")
            it as T
        }
    }

    fun putData(key: String?, value: Any?) {
        if (key == null) {
            return
        }
        val targets: List<Entry>
        // Observers are copied under the lock and called outside it, so an observer may put data
        // again without blocking.
        synchronized(this) {
            byKey[key] = value
            targets = observers[key]?.toList() ?: emptyList()
        }
        // A null value is still stored, so hasData reports the key, but no observer is called.
        if (value == null) {
            return
        }
        for (entry in targets) {
            val type = entry.type
            // Observers whose type does not match the value are skipped, not sent a failing cast.
            if (type != null && !type.isPrimitive && !type.isInstance(value)) {
                continue
            }
            entry.observer(value)
        }
    }

    @Synchronized
    fun getData(key: String?): Any? {
        return if (key == null) null else byKey[key]
    }

    @Synchronized
    fun hasData(key: String?): Boolean {
        return key != null && byKey.containsKey(key)
    }

    @Synchronized
    fun addObserver(key: String, type: Class<*>?, owner: Any?, observer: (Any?) -> Unit) {
        observers.getOrPut(key) { ArrayList() }.add(Entry(owner, type, observer))
    }

    /** Drops every observer the owner subscribed (when its block is destroyed). */
    @Synchronized
    fun removeObservers(owner: Any?) {
        for (list in observers.values) {
            list.removeAll { it.owner === owner }
        }
    }
}
