package com.torbedor.app.view.block

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * One piece of a screen: it makes its view in [onCreateView], is told in [onViewCreated] once
 * that view stands, and talks with the other blocks of its [BlockManager] through the shared
 * white board (putData/getData by class or key, getObservable for the values put under a key).
 */
open class Block {
    @JvmField
    var context: Context? = null

    @JvmField
    var view: View? = null

    /** The group the views of child blocks go into (for a [BlockGroup]). */
    @JvmField
    var rootGroup: ViewGroup? = null

    @JvmField
    var mWhiteBoard: DownloadIconDrawable? = null

    @JvmField
    var mBlockManager: BlockManager? = null

    @JvmField
    var mParent: Block? = null

    private var created = false

    fun getView(): View? = view

    fun getContext(): Context? = context

    fun isCreated(): Boolean = created

    open fun getActivity(): FragmentActivity? {
        // Falls back to the context when there is no manager or the manager has no activity.
        return mBlockManager?.getActivity() ?: context as? FragmentActivity
    }

    open fun getFragment(): Fragment? = mBlockManager?.getFragment()

    open fun getFragmentManager(): FragmentManager? = mBlockManager?.getFragmentManager()

    /** Makes the view (unless one is set already), then calls [onViewCreated]. */
    open fun create(
        parent: Block?,
        context: Context?,
        whiteBoard: DownloadIconDrawable?,
        inflater: LayoutInflater,
        blockManager: BlockManager?,
    ) {
        mParent = parent
        this.context = context
        mWhiteBoard = whiteBoard
        mBlockManager = blockManager
        // A view set before create is kept, and onCreateView runs only when none is set.
        if (view == null) {
            // The parent's rootGroup is given as the parent; a top-level block gets null.
            view = onCreateView(inflater, parent?.rootGroup)
        }
        if (rootGroup == null) {
            // A view that is not a ViewGroup leaves rootGroup null, so child views have nowhere to
            // go.
            rootGroup = view as? ViewGroup
        }
        onCreateChildren(inflater)
        // The block is marked created before onViewCreated runs, so blocks added to a group during
        // that call are made at once.
        created = true
        onViewCreated()
    }

    internal open fun onCreateChildren(inflater: LayoutInflater) {
    }

    open fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View? = null

    open fun onViewCreated() {
    }

    /** Whether the view may be made off the main thread; no block here asks for it. */
    open fun createAsync(): Boolean = false

    // ---- the white board ----

    fun putData(data: Any?) {
        mWhiteBoard?.putData(data)
    }

    fun <T> putData(key: String, value: T?) {
        mWhiteBoard?.putData(key, value)
    }

    fun <T> getData(type: Class<T>?): T? = mWhiteBoard?.getData(type)

    inline fun <reified T> getData(): T? = getData(T::class.java)

    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: String): T? = mWhiteBoard?.getData(key) as T?

    fun <T> getData(key: String, type: Class<T>?): T? {
        val value = mWhiteBoard?.getData(key)
        // A value of another type gives null instead of a cast failure. Primitive class objects
        // skip the check, because boxed values are never instances of them.
        if (value == null || (type != null && !type.isPrimitive && !type.isInstance(value))) {
            return null
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    /** The value under the key, or defaultValue when none was put. */
    fun getData(key: String, defaultValue: Any?): Any? {
        // Unlike getData(key), this returns null for a key that was put with null, and returns the
        // default only when the key was never put.
        val board = mWhiteBoard ?: return defaultValue
        return if (board.hasData(key)) board.getData(key) else defaultValue
    }

    fun <T> getObservable(key: String, type: Class<T>?): BlockObservable<T> =
        BlockObservable(mWhiteBoard, key, type, this)

    fun <T> getObservable(key: String): BlockObservable<T> =
        BlockObservable(mWhiteBoard, key, null, this)

    // ---- lifecycle, passed down by the manager ----

    open fun onCreate(): Boolean = true

    open fun onActivityCreated(savedInstanceState: Bundle?) {
    }

    open fun onStart() {
    }

    open fun onResume() {
    }

    open fun onPause() {
    }

    open fun onStop() {
    }

    open fun onDestroy() {
        // Subclasses that override onDestroy must call super, or their observers stay on the
        // board.
        mWhiteBoard?.removeObservers(this)
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    open fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        mBlockManager?.startActivityForResult(intent, requestCode, options)
    }

    open fun startActivityForResult(intent: Intent?, requestCode: Int) {
        mBlockManager?.startActivityForResult(intent, requestCode)
    }
}
