package com.torbedor.app.contentstore.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torbedor.app.view.block.BlockManager

/**
 * The page of one content store channel: it shows the view its block manager built and tells the
 * manager when the page is shown ("ON_VIEW_RESUME_EVENT") or left ("ON_VIEW_PAUSE_EVENT").
 */
class ContentStoreFragment : Fragment() {
    /**
     * Made outside the fragment and reused; a fragment created without newInstance has none.
     */
    private var contentView: View? = null
    private var blockManager: BlockManager? = null

    companion object {
        @JvmStatic
        fun newInstance(contentView: View, blockManager: BlockManager): ContentStoreFragment {
            return ContentStoreFragment().apply {
                this.contentView = contentView
                this.blockManager = blockManager
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No view gives an empty page. The same view comes back each time, so it is first taken
        // from its old parent: a view has only one parent.
        val view = contentView ?: return null
        (view.parent as? ViewGroup)?.removeView(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        blockManager?.putData("ON_VIEW_RESUME_EVENT", false)
    }

    override fun onPause() {
        super.onPause()
        blockManager?.putData("ON_VIEW_PAUSE_EVENT", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The manager ends with the fragment, not its view, since the view survives view
        // re-creation.
        blockManager?.onDestroy()
    }
}
