/*
 * BlockManager is the root of a block tree bound to a fragment, an activity or a plain context.
 * Each constructor fills a whiteboard with what its host offers (intent, arguments), and
 * createView or createViewIn builds or reuses the root view. Both then go through initBlock, which
 * tags the view, runs create with the whiteboard and attaches a headless LifecycleFragment.
 * Lifecycle overrides record the latest phase in state after calling super. startActivityForResult
 * goes through that lifecycle fragment, and results come back through onActivityResult, which also
 * passes them to the owning fragment.
 */
package com.torbedor.app.view.block

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.util.concurrent.Executor
import trace.Tracer

class BlockManager : BlockGroup {
    private var activity: FragmentActivity? = null
    private var fragment: Fragment? = null
    private var lifecycleFragment: LifecycleFragment? = null
    var state = LifecycleFragment.State.Idle

    /**
     * The activity is read lazily from the fragment and cached once non-null, because
     * fragment.activity is null until the fragment is attached; earlier calls return null and try
     * again next time.
     */
    override fun getActivity(): FragmentActivity? {
        if (activity == null && fragment != null) {
            activity = fragment!!.activity
        }
        return activity
    }

    override fun getFragment(): Fragment? {
        return fragment
    }

    /**
     * Prefers the fragment's child manager and falls back to its own manager if that access
     * throws. With neither a fragment nor an activity it returns null, and attachLifecycleFragment
     * then does nothing.
     */
    override fun getFragmentManager(): FragmentManager? {
        if (fragment != null) {
            return try {
                fragment!!.childFragmentManager
            } catch (e: Exception) {
                fragment!!.fragmentManager
            }
        } else if (activity != null) {
            return activity!!.supportFragmentManager
        }
        return null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the owning fragment as well, so a fragment that started a request through
        // this manager still gets its callback.
        if (fragment != null) {
            fragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    @CallSuper
    override fun onCreate(): Boolean {
        // state is assigned only after super returns, so code running inside super still sees the
        // previous phase; the other lifecycle overrides follow the same order.
        val result = super.onCreate()
        state = LifecycleFragment.State.Create
        return result
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        state = LifecycleFragment.State.Destroy
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        state = LifecycleFragment.State.Pause
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        state = LifecycleFragment.State.Resume
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        state = LifecycleFragment.State.Start
    }

    @CallSuper
    override fun onStop() {
        super.onStop()
        state = LifecycleFragment.State.Stop
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        // Without an attached lifecycle fragment that has a host, the request is dropped silently
        // and no result will arrive.
        if (lifecycleFragment != null && lifecycleFragment!!.host != null) {
            lifecycleFragment!!.startActivityForResult(intent, requestCode, options)
        }
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        if (lifecycleFragment != null && lifecycleFragment!!.host != null) {
            lifecycleFragment!!.startActivityForResult(intent, requestCode)
        }
    }

    private fun tagView(v: View?) {
        v?.tag = this
    }

    /**
     * Creates the root view from a layout resource or one of the built-in container constants.
     * An already created view is detached from its parent and reused.
     */
    fun createView(layoutRes: Int): View? {
        // Reuse path: the existing view is removed from its old parent so the caller can add it
        // elsewhere. The lifecycle fragment is looked up again in the current fragment manager.
        if (view != null) {
            if (view!!.parent != null) {
                val p = view!!.parent as ViewGroup
                p.removeView(view)
            }
            attachLifecycleFragment()
            return view
        }
        // The container constants are negative, so they cannot clash with layout resource IDs,
        // which are positive. For an ID such as a layout resource, the else branch inflates with
        // no parent, and the layout's root must be a ViewGroup or the cast throws.
        when (layoutRes) {
            FRAME_LAYOUT -> {
                val frameLayout = FrameLayout(context!!)
                initBlock(frameLayout, frameLayout)
            }
            LINEAR_LAYOUT -> {
                val linearLayout = LinearLayout(context)
                initBlock(linearLayout, linearLayout)
            }
            SCROLL_LAYOUT -> {
                val scrollView = ScrollView(context)
                // For SCROLL_LAYOUT the view is the ScrollView, but rootGroup is the inner
                // vertical LinearLayout, so child blocks land inside the scrollable content.
                val root = LinearLayout(context)
                root.orientation = LinearLayout.VERTICAL
                scrollView.addView(root, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))
                rootGroup = root
                initBlock(scrollView, root)
            }
            CONSTRAINT_LAYOUT -> {
                val constraintLayout = ConstraintLayout(context!!)
                initBlock(constraintLayout, constraintLayout)
            }
            VERTICAL_LAYOUT -> {
                val verticalLinearLayout = LinearLayout(context)
                verticalLinearLayout.orientation = LinearLayout.VERTICAL
                initBlock(verticalLinearLayout, verticalLinearLayout)
            }
            else -> {
                val contentView = LayoutInflater.from(context).inflate(layoutRes, null, false) as ViewGroup
                initBlock(contentView, contentView)
            }
        }
        return view
    }

    /**
     * The given ViewGroup serves as both the view and the root group, so blocks are added directly
     * into the caller's container.
     */
    fun createViewIn(root: ViewGroup?): View? {
        if (view != null) {
            if (view!!.parent != null) {
                val p = view!!.parent as ViewGroup
                p.removeView(view)
            }
            attachLifecycleFragment()
            return view
        }
        initBlock(root, root)
        return view
    }

    /** Adds (or reuses) a headless fragment that forwards lifecycle events to this manager. */
    fun attachLifecycleFragment() {
        val fm = getFragmentManager()
        if (fm != null) {
            // Looking the fragment up by tag first keeps a single forwarding fragment per fragment
            // manager across repeated calls. commitNowAllowingStateLoss adds it synchronously, so
            // it is usable right away, even after state was saved.
            lifecycleFragment = fm.findFragmentByTag(LIFECYCLE_TAG) as LifecycleFragment?
            if (lifecycleFragment == null) {
                lifecycleFragment = LifecycleFragment()
                fm.beginTransaction().add(lifecycleFragment!!, LIFECYCLE_TAG)
                    .commitNowAllowingStateLoss()
            }
            lifecycleFragment?.attachBlockManager(this)
        }
    }

    fun initBlock(view: ViewGroup?, rootGroup: ViewGroup?) {
        Tracer.beginSection(this, "initBlock")
        // view and rootGroup must be set before create runs, so that blocks built during create
        // can find their container.
        this.view = view
        this.rootGroup = rootGroup
        tagView(this.view)
        this.create(null, context, mWhiteBoard, LayoutInflater.from(context), this)
        attachLifecycleFragment()
        Tracer.endSection()
    }

    fun addPayloads(vararg payload: Any?) {
        // Each argument, including null, is handed to the whiteboard in order.
        for (o in payload) {
            mWhiteBoard!!.putPayload(o)
        }
    }

    fun setExecutor(executor: Executor?) {
    }

    fun supplyView(supplier: java.util.concurrent.Callable<View>, consumer: java.util.function.Consumer<View>) {
        // Runs on the calling thread; an exception from the supplier propagates and the consumer
        // is not called.
        consumer.accept(supplier.call())
    }

    override fun createAsync(): Boolean {
        return false
    }

    public constructor(fragment: Fragment) {
        this.fragment = fragment
        this.context = fragment.context
        mWhiteBoard = DownloadIconDrawable()
        // The intent is copied only when the fragment is already attached to an activity, while
        // its arguments are always copied.
        if (this.fragment?.activity != null) {
            mWhiteBoard?.putIntent(this.fragment?.activity?.intent)
        }
        mWhiteBoard?.putArguments(this.fragment?.arguments)
    }

    constructor(activity: FragmentActivity?) {
        this.activity = activity
        context = activity
        mWhiteBoard = DownloadIconDrawable()
        mWhiteBoard?.putIntent(this.activity?.intent)
    }

    constructor(context: Context) {
        this.context = context
        mWhiteBoard = DownloadIconDrawable()
    }

    /**
     * The whiteboard reference is shared, so payloads put through either manager are visible to
     * both. The view and the lifecycle fragment are not copied.
     */
    constructor(blockManager: BlockManager) {
        fragment = blockManager.getFragment()
        activity = blockManager.getActivity()
        context = blockManager.context
        mWhiteBoard = blockManager.mWhiteBoard
    }

    companion object {
        private const val LIFECYCLE_TAG = "lifecycle"
        const val LINEAR_LAYOUT = -1
        const val VERTICAL_LAYOUT = -2
        const val FRAME_LAYOUT = -3
        const val SCROLL_LAYOUT = -4
        const val CONSTRAINT_LAYOUT = -5
    }
}
