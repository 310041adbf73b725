/*
 * Backs a ViewPager2 with one fragment per channel in list. For each page, createFragment builds a
 * new BlockManager and adds a ContentStoreBlock that binds a fresh ContentStoreView to the channel
 * at that position. It then lets eventBlock and configureBlocks add more blocks and wraps the
 * resulting view in a ContentStoreFragment. The lateinit list must be assigned before the pager
 * asks for the count, and contentDataSource before the first page is created. Otherwise the access
 * throws UninitializedPropertyAccessException.
 */
package com.torbedor.app.contentstore.view.adpter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torbedor.app.contentstore.view.block.ContentStoreBlock
import com.torbedor.app.contentstore.view.contentview.ContentStoreView
import com.torbedor.app.contentstore.view.fragment.ContentStoreFragment
import com.torbedor.app.view.block.BlockManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.data.DataRepository
import app.data.ItemsSource
import app.local.LocalChannelItemModel

open class ContentStoreVPAdapter(
    private val context: Context,
    private val owner: LifecycleOwner,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val eventBlock: ((BlockManager) -> Unit) = {},
    private val registerBlock: ((contentStoreView: ContentStoreView) -> Unit),
    private val customerRecyclerSetter: (recycleView: RecyclerView) -> Unit,
    private val customerRefreshSetter: (refreshLayout: SmartRefreshLayout) -> Unit
) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    lateinit var navDataSource: ItemsSource

    lateinit var contentDataSource: DataRepository

    lateinit var list: List<LocalChannelItemModel>

    override fun getItemCount(): Int {
        return list.size
    }

    override fun createFragment(position: Int): Fragment {
        val blockManager = BlockManager(context)
        val contentStoreView =
            ContentStoreView(context, null, 0, customerRecyclerSetter, customerRefreshSetter).apply {
                // registerView runs inside apply, so the view is handed to the hook before any
                // block is built around it; by default it forwards to registerBlock.
                registerView(this)
            }
        val contentStoreBlock =
            ContentStoreBlock(owner, contentStoreView, contentDataSource, list[position])
        blockManager.addBlock(contentStoreBlock)
        eventBlock(blockManager)
        // This runs after eventBlock, so blocks added by a subclass come after those added by the
        // caller's callback.
        configureBlocks(blockManager)
        // The !! throws if the manager returns no view.
        val contentView = blockManager.createView(-3)!!
        return ContentStoreFragment.newInstance(contentView, blockManager)
    }


    open fun registerView(view: ContentStoreView) {
        registerBlock(view)
    }

    // Empty hook that subclasses override to add their own blocks to each page.
    open fun configureBlocks(blockManager: BlockManager) {
        //custom Business

    }

}
