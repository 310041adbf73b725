/*
 * Shows a channel list as a row of tab titles above a ViewPager2 whose pages are built by
 * ContentStoreVPAdapter, with a loading view and an error view around the first load. bind
 * observes the channel source; the first non-empty list creates the page adapter and the navigator
 * and then detaches the observer, so later emissions are ignored. A null or empty list shows the
 * error view instead, and tapping it refreshes the source while the observer stays attached. The
 * set* methods must be called before that first non-empty list arrives, because setupAdapter and
 * bindIndicator read their current values then.
 */
package com.torbedor.app.contentstore.view.contentview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.vellelor.iReaderFree.R
import com.torbedor.app.contentstore.view.adpter.ContentStoreVPAdapter
import com.torbedor.app.contentstore.view.delegate.single.SingleImplBinder
import com.torbedor.app.contentstore.view.delegate.single.SingleItemBlock
import com.torbedor.app.contentstore.view.delegate.threen.ThreeNCardImplBinder
import com.torbedor.app.contentstore.view.delegate.threen.ThreeNCardInnerItemBlock
import com.torbedor.app.contentstore.view.delegate.threen.ThreeNCardItemBlock
import com.torbedor.app.contentstore.view.delegate.threen.ThreeNImplBinder
import com.torbedor.app.contentstore.view.delegate.threen.ThreeNInnerItemBlock
import com.torbedor.app.contentstore.widget.TabItemView
import com.torbedor.app.view.block.BlockManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.torbedor.ui.widget.magicindicator.MagicIndicator
import com.torbedor.ui.widget.magicindicator.ViewPagerHelper
import com.torbedor.ui.widget.magicindicator.buildins.commonnavigator.CommonNavigator
import com.torbedor.ui.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import com.torbedor.ui.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import app.data.DataRepository
import app.data.ItemsSource
import app.local.LocalChannelItemModel
import app.local.LocalSection

/**
 * The JvmOverloads constructor lets the view be inflated from XML as well as created in code; init
 * inflates the layout and looks up its children.
 */
open class ContentStoreTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var contentView: View? = null
        private set
    var indicator: MagicIndicator? = null
        private set
    var viewPager: ViewPager2? = null
        private set

    private var rootView: View? = null
    private var navDataSource: ItemsSource? = null
    private var adapter: ContentStoreVPAdapter? = null

    private var loadingView: View? = null
    private var errorView: View? = null

    /**
     * This default builds tabs with buildNavigator; setNavigatorCreator replaces it.
     */
    private var navigatorCreator: (List<LocalChannelItemModel>, ViewPager2?) -> CommonNavigator =
        { tabs, pager -> buildNavigator(tabs, pager) }
    /**
     * This default registers LocalSection with three binders; the selector returns 0, 1 or 2,
     * following the order the binders are passed. For example, "billboard_3_2" gives 1, which is
     * ThreeNCardImplBinder, and any unknown component type falls back to 2.
     */
    private var registerBlock: ContentStoreView.() -> Unit =
        {
            register(
                LocalSection::class.java,
                SingleImplBinder(eventBlock) { SingleItemBlock() },
                ThreeNCardImplBinder(eventBlock, { ThreeNCardItemBlock() }, { ThreeNCardInnerItemBlock() }),
                ThreeNImplBinder(eventBlock) { ThreeNInnerItemBlock() }
            ) { _, item ->
                // 根据组件类型选择对应的Binder
                when (item.componentType) {
                    "billboard_one_feed" -> 0
                    "billboard_3_2" -> 1
                    "billboard_3_N" -> 2
                    else -> 2
                }
            }
        }
    private var recyclerSetter: RecyclerView.() -> Unit = {}
    private var refreshSetter: SmartRefreshLayout.() -> Unit = {}
    private var eventBlock: BlockManager.() -> Unit = {}

    init {
        // Passing this as parent attaches the inflated layout, so the returned root is this view
        // and the lookups in bindViews search its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.content_tab_view, this)
        bindViews()
    }

    /**
     * 绑定左侧Navigator，ViewPager2
     * @param navDataSource 左侧Navigator的数据源提供者
     * @param contentDataSource ViewPager中每一项的数据提供者
     * */
    fun bind(
        owner: LifecycleOwner,
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        navDataSource: ItemsSource,
        contentDataSource: DataRepository
    ) {
        this.navDataSource = navDataSource
        // The loading view is hidden on every emission, whether it holds items or not.
        navDataSource.observeList().observe(owner) { channelItems ->
            loadingView?.visibility = GONE

            if (channelItems.isNullOrEmpty())
                errorView?.visibility = VISIBLE
            else {
                // Removing the observers here makes setup run only once, on the first non-empty
                // list.
                navDataSource.observeList().removeObservers(owner)
                setupAdapter(
                    owner,
                    fragmentManager, lifecycle,
                    navDataSource,
                    contentDataSource,
                    channelItems
                )
                bindIndicator(channelItems)
            }
        }
        // A refresh is forced only when the current value is null or empty; if items are already
        // held, the observer is relied on to receive them.
        if ((navDataSource.observeList().value?.size ?: 0) == 0)
            navDataSource.refresh() //当前没有数据，那就强制刷新
    }

    /**
     * 设置RecyclerView中RegisterBlock的实现
     * */
    fun setRegisterBlock(registerBlock: ContentStoreView.() -> Unit) {
        // This replaces the default binder registration and must be set before the adapter is
        // created.
        this.registerBlock = registerBlock
    }

    /**
     * 设置RecyclerView中Event Block，用于处理RecyclerView内部的点击事件
     * */
    fun setEventBlock(eventBlock: (BlockManager) -> Unit) {
        // This block is passed to the page adapter when the adapter is created, so setting it
        // after the first channel list has no effect there.
        this.eventBlock = eventBlock
    }

    /**
     * 设置RecyclerView效果
     * @param recyclerSetter 作用于RecyclerView实例的设置
     * */
    fun setRecyclerSetter(recyclerSetter: RecyclerView.() -> Unit) {
        this.recyclerSetter = recyclerSetter
    }

    /**
     * 设置SmartRefresh效果
     * @param refreshSetter 作用于SmartRefreshLayout实例的设置
     * */
    fun setRefreshSetter(refreshSetter: SmartRefreshLayout.() -> Unit) {
        this.refreshSetter = refreshSetter
    }

    /**
     * 设置左侧Indicator
     * @param navigatorCreator 根据左侧Navigator的数据源和当前ViewPager2实例创建CommonNavigator
     * */
    fun setNavigatorCreator(navigatorCreator: (List<LocalChannelItemModel>, ViewPager2?) -> CommonNavigator) {
        this.navigatorCreator = navigatorCreator
    }

    private fun setAdapter(adapter: ContentStoreVPAdapter) {
        this.adapter = adapter
    }

    /**
     * If rootView is null, the early return skips installing the retry listener.
     */
    private fun bindViews() {
        rootView?.apply {
            contentView = findViewById(R.id.content_view)
            indicator = findViewById(R.id.tab)
            viewPager = findViewById(R.id.viewpager)
            errorView = findViewById(R.id.errorView)
            loadingView = findViewById(R.id.loadingView)
        } ?: return
        // A retry shows the loading view again; the observer registered in bind is still attached
        // after an empty result, so the refreshed list goes through the same path.
        errorView?.setOnClickListener {
            loadingView?.visibility = VISIBLE
            errorView?.visibility = GONE
            navDataSource?.refresh()
        }
    }

    private fun setupAdapter(
        lifecycleOwner: LifecycleOwner,
        manager: FragmentManager,
        lifecycle: Lifecycle,
        navDataSource: ItemsSource,
        contentDataSource: DataRepository,
        channelItems: List<LocalChannelItemModel>,
    ) {
        // The adapter is created from the setter values held at this moment, so later set* calls
        // do not reach it.
        val adapter = this.adapter ?: ContentStoreVPAdapter(
            context,
            lifecycleOwner,
            manager,
            lifecycle,
            eventBlock,
            registerBlock,
            recyclerSetter,
            refreshSetter
        )
        // The two data sources and the channel list are assigned on every call, including to an
        // adapter that already exists.
        adapter.apply {
            this.navDataSource = navDataSource
            this.contentDataSource = contentDataSource
            this.list = channelItems
        }
        viewPager?.adapter = adapter
        // Every page is kept alive offscreen; with five channels the limit is 5. The list here is
        // never empty, so the limit is at least 1.
        viewPager?.offscreenPageLimit = channelItems.size
    }

    private fun bindIndicator(list: List<LocalChannelItemModel>) {
        // Without an indicator view, no navigator is built and the pager is not linked to tabs.
        val indicator = indicator ?: return
        indicator.navigator = navigatorCreator(list, viewPager)
        // This ties the indicator to the pager so that page changes move the tab selection.
        ViewPagerHelper.bind(indicator, viewPager)
    }

    private fun buildNavigator(
        list: List<LocalChannelItemModel>,
        pager: ViewPager2?,
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            isReselectWhenLayout = false
            scrollPivotX = 0.65f
            adapter = object : CommonNavigatorAdapter() {
                // Returning null means no indicator is drawn under the titles.
                override fun getIndicator(context: Context?): Nothing? = null

                // Each title starts selected only if the pager's current page equals its index
                // when the title is built; with a null pager, none is selected.
                override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                    return TabItemView(
                        this@apply.context,
                        title = list[index].title,
                        isSelected = pager != null && index == pager.currentItem
                    ).apply {
                        setOnClickListener {
                            // Tapping the tab of the page already shown does nothing.
                            if (pager != null && pager.currentItem == index) {
                                return@setOnClickListener
                            }
                            // The page switch happens without smooth scrolling, so intermediate
                            // pages are not scrolled past.
                            pager?.setCurrentItem(index, false)
                        }
                    }
                }

                // The tab count follows the list captured when the navigator was built.
                override fun getCount(): Int {
                    return list.size
                }
            }
        }
    }
}
