package com.torbedor.app.view.block

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * A fragment without a view that a [BlockManager] adds to its fragment manager: it passes the
 * host's lifecycle and activity results on to the manager.
 */
class LifecycleFragment : Fragment() {
    /**
     * The stages of a lifecycle.
     */
    enum class State { Idle, Create, Start, Resume, Pause, Stop, Destroy }

    private var blockManager: BlockManager? = null

    fun attachBlockManager(manager: BlockManager?) {
        blockManager = manager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The manager has to be attached before this onCreate, or the create call is missed.
        blockManager?.onCreate()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        blockManager?.onActivityCreated(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        blockManager?.onStart()
    }

    override fun onResume() {
        super.onResume()
        blockManager?.onResume()
    }

    override fun onPause() {
        super.onPause()
        blockManager?.onPause()
    }

    override fun onStop() {
        super.onStop()
        blockManager?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        blockManager?.onDestroy()
        // Cleared after destroy so the fragment no longer holds the manager; later calls reach
        // nothing.
        blockManager = null
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        blockManager?.onActivityResult(requestCode, resultCode, data)
    }
}
