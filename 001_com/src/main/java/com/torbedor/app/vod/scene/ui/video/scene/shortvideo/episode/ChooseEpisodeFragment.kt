/*
 * Shows a series' episodes in a bottom sheet, split into pages of 30 with one ViewPager2 page per
 * range and a scrollable tab strip labelled by range. The factory must set the data source,
 * episode info and listener before the sheet is shown. onCreateDialog wires the sheet to open
 * expanded. onCreateView starts observing the data source before the layout is inflated, and
 * onViewCreated builds the header, pager and tabs. Loaded models fill the shared items list, which
 * the adapter and page fragments read. The listener hears about page selection and dismissal.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.OnPageChangeCallbackCompat
import com.torbedor.utils.extension.dp
import data.source.Identifiable
import app.ixdatra.IxdaTraDetail
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChooseEpisodeFragment : BottomSheetDialogFragment(), CoroutineScope {

    companion object {
        /**
         * The three values are assigned straight to fields on the new instance, not put in an
         * arguments Bundle, so callers have to go through this factory.
         */
        fun newInstance(
            episodeDataSource: EpisodeDataSource<Identifiable>,
            episodeItem: Episode,
            ichooseEpisode: ChooseEpisodeListener
        ): ChooseEpisodeFragment {
            val fragment = ChooseEpisodeFragment()
            fragment.apply {
                dataSource = episodeDataSource
                episodeInfo = episodeItem
                listener = ichooseEpisode
            }
            return fragment
        }
    }

    /**
     * Serves as the whole coroutine context, with no dispatcher, so each launch here names
     * Dispatchers.Main itself.
     */
    private val job: Job = Job()
    private lateinit var contentView: View
    /**
     * Assigned only when the created dialog is a BottomSheetDialog; any later use before that
     * assignment throws because the field is lateinit.
     */
    lateinit var behavior: BottomSheetBehavior<FrameLayout>
    var currentDialog: Dialog? = null
    var dataSource: EpisodeDataSource<Identifiable>? = null
    private lateinit var viewPager: ViewPager2
    private var adapter: ViewPagerAdapter? = null
    /**
     * Holds one entry per episode, where index = order - 1; the same list object is handed to the
     * adapter and to page fragments through updatePageData.
     */
    val items = arrayListOf<EpisodeItem>()
    var episodeInfo: Episode? = null
    var listener: ChooseEpisodeListener? = null
    override val coroutineContext: CoroutineContext
        get() = job

    /**
     * currentDialog must be set before setupBottomSheet runs, since that method reads it to get
     * the behavior and attach listeners.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        currentDialog = super.onCreateDialog(savedInstanceState)
        setupBottomSheet()
        return currentDialog!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Observation starts before inflation, using the fragment as lifecycle owner, so updates
        // arrive only while the fragment is started.
        initData()
        contentView =
            inflater.inflate(R.layout.vevod_selection_panel_dialog, container, false) as ViewGroup
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun cancelDialog(){
        currentDialog?.cancel()
    }


    // 设置底部抽屉样式
    private fun setupBottomSheet() {
        // 获取底部抽屉的行为
       val ddd = currentDialog
        if (ddd is BottomSheetDialog) {
            behavior = ddd.behavior
        }

        // Without this listener the sheet would open at its peek height instead of fully expanded.
        currentDialog?.setOnShowListener(DialogInterface.OnShowListener { di: DialogInterface ->
            expandOnShow(di)
        })
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                dispatchStateChanged(bottomSheet, newState)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                dispatchSlide(bottomSheet, slideOffset)
            }
        })
    }

    // 显示时直接展开
    private fun expandOnShow(di: DialogInterface?) {
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Log.e("ChooseEpisodeFragment", "onDismiss===")
        // Runs on every dismissal, including the close button and the dismissal caused by a series
        // mismatch in updateEpisode.
        listener?.dismiss()
    }

    /**
     * Empty hooks; the sheet callback forwards state and slide events here and nothing more
     * happens.
     */
    open fun dispatchStateChanged(
        bottomSheet: View,
        @BottomSheetBehavior.State newState: Int
    ) {

    }

    open fun dispatchSlide(bottomSheet: View, slideOffset: Float) {
    }

    override fun onStart() {
        super.onStart()
        // By onStart the dialog and its window exist, so the non-null assertions hold. The
        // Material sheet container is made fully transparent so only the inflated layout's own
        // background shows.
        val window = dialog!!.window!!
        //获取底部抽屉容器
        val container = window.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
        container.setBackgroundColor(Color.parseColor("#00ffffff"))
    }

    /**
     * lastIndex holds the incoming index and currentIndex the previously stored one, read before
     * the overwrite. If both fall on the same page, that page fragment is told the old and new
     * positions; otherwise the pager scrolls with animation to the incoming index's page.
     */
    fun updateEpisode(info: Episode) {
        if(episodeInfo?.seriesId == info.seriesId){
            val  lastIndex =  info.currentIndex
            val currentIndex = episodeInfo?.currentIndex ?: 0
            episodeInfo?.currentIndex = info.currentIndex
            val currentPage = EpisodeIndexUtil.pageIndexOf(lastIndex)
            val tempPage = EpisodeIndexUtil.pageIndexOf(currentIndex)
            if(currentPage == tempPage){
                // Page fragments are keyed by Long position; if that page has not been created
                // yet, nothing is notified.
                val pageFragment = adapter?.fragments?.get(currentPage.toLong())
                pageFragment?.notifyOrderChanged(currentIndex,lastIndex)
            }else{
                // 翻页
                viewPager.setCurrentItem(currentPage,true)
            }
        }else{
            // An episode from a different series closes the sheet instead of updating it.
            dismissSafely()
            return
        }
    }

    /**
     * Any exception from dismiss, such as one thrown after state has been saved, is swallowed.
     */
    private fun dismissSafely(){
        try {
            dismiss()
        }catch (e:Exception){

        }
    }
    /**
     * Stays true until the first onPageSelected, which comes from the initial setCurrentItem in
     * initView.
     */
    private var pendingScroll = true
    fun initView() {
        val titleContainer = contentView.findViewById<ConstraintLayout>(R.id.title_container)!!
        val titleTab = contentView.findViewById<TabLayout>(R.id.tab)!!
        val title = contentView.findViewById<TextView>(R.id.tv_video_name)!!
        val status = contentView.findViewById<TextView>(R.id.video_status)!!

        val close = contentView.findViewById<ImageView>(R.id.close)!!
        // Posted so the container has been laid out; before layout its width is 0.
        titleContainer?.post {
            limitTitleWidth(title, titleContainer)
        }
        title.text = episodeInfo?.name ?: ""
        // A completeStatus of 1 hides the status label; any other value, null included, shows it.
        status.text = if (episodeInfo?.completeStatus == 1) "" else "已完结"
        if (episodeInfo?.completeStatus == 1) {
            status.visibility = View.GONE
        } else {
            status.visibility = View.VISIBLE
        }
        close.setOnClickListener {
            dismissSafely()
        }
        adapter = ViewPagerAdapter(this,episodeInfo,listener,items,dataSource )

        viewPager = contentView.findViewById<ViewPager2>(R.id.viewpager)!!
        viewPager.registerOnPageChangeCallback(object : OnPageChangeCallbackCompat(viewPager) {

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int, pager: androidx.viewpager2.widget.ViewPager2) {
                // On the first selection the page fragment may not exist yet, so the refresh waits
                // 100 ms and the listener is not told. Later selections refresh at once and report
                // the position.
                if(pendingScroll ){
                    // 首次选中时延迟刷新页面数据
                    viewPager.postDelayed({
                        scrollTo(position, this@ChooseEpisodeFragment)
                    },100)
                }else{
                    scrollTo(position, this@ChooseEpisodeFragment)

                    listener?.pageSelect(position)
                }
                pendingScroll = false
            }

            private fun scrollTo(position: Int, fragment: ChooseEpisodeFragment) {
                val pageFragment = adapter?.fragments?.get(position.toLong())
                pageFragment?.updatePageData(position, fragment.items)
            }

        })

        // Adapter
        viewPager.adapter = adapter
        val currentIndex = episodeInfo?.currentIndex ?: 0
        // A jump with no animation, which fires the first onPageSelected.
        viewPager.setCurrentItem(EpisodeIndexUtil.pageIndexOf(currentIndex), false)


        // 绑定
        TabLayoutMediator(titleTab, viewPager) { tab, position ->
            // 设置 Tab 标题
            bindTabTitle(tab, position)
        }.attach()


        // TabLayout

        titleTab.tabMode = TabLayout.MODE_SCROLLABLE

        titleTab.setSelectedTabIndicatorColor(Color.parseColor("#FC422C"));
        titleTab.setTabTextColors(Color.parseColor("#bf333333"), Color.parseColor("#FC422C"));
        titleTab.addOnTabSelectedListener(TabSelectedListener())

    }

    /**
     * 设置 Tab 标题，每页 30 集
     */
    private fun bindTabTitle(tab: TabLayout.Tab, position: Int) {
        // 绑定 Tab 标题
        val low = position * 30 + 1
        // Example: position 2 with 75 episodes gives low 61 and high min(90, 75) = 75, so the tab
        // reads "61-75集". With no episode info, high is 0.
        val high = minOf((position + 1) * 30, episodeInfo?.episodeCount ?: 0)
        tab.text = "$low-${high}集"
    }

    /**
     * Toggles the selected state of a tab_count view inside the tab's custom view. When a tab has
     * no custom view, the calls do nothing.
     */
    class TabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<View>(R.id.tab_count)?.isSelected = true
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<View>(R.id.tab_count)?.isSelected = false
        }
        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<View>(R.id.tab_count)?.isSelected = true
        }
    }

    private fun limitTitleWidth(title: TextView, container: ConstraintLayout) {
        // Widths are in dp and converted to pixels. Example at density 2 with a 360 px container:
        // 360 - 16 - 96 = 248, minus 100 leaves a title max width of 148 px.
        val closeW = 48
        val totalWidth = container.width
        val containerPadding = 8.dp.toInt()
        val maxTabWidth = totalWidth - containerPadding - closeW.dp.toInt()
        val wTopWith = maxTabWidth - 50.dp.toInt()
        title.maxWidth = wTopWith
    }

    private fun initData() {
        dataSource?.itemsLiveData?.observe(this, Observer { items ->
            onEpisodesLoaded(items)
        })
    }

    /**
     * On the first load, items is filled with one entry per episode, with orders 1 to
     * episodeCount. Only IxdaTraDetail.EpisodeItem models of the same series update it.
     */
    private fun onEpisodesLoaded(models: List<Identifiable>) {
        // 刷新逻辑

        launch(Dispatchers.Main) {
            // 初始化数据
            if (items.size == 0) {
                (0 until (episodeInfo?.episodeCount ?: 0)).forEachIndexed { index, i ->
                    items.add(EpisodeItem(episodeInfo?.seriesId ?:0,index + 1,  true))
                }
            }

            // 状态刷新
            models.map {
                // Keeps only IxdaTraDetail.EpisodeItem models; all other Identifiable types become
                // null and are then filtered out.
                if (it is IxdaTraDetail.EpisodeItem) {
                    return@map it
                } else {
                    return@map null
                }
            }.filterNotNull().mapIndexed { index, item ->
                val position = item.order - 1
                // playId is compared with the sheet's seriesId, so models from other series are
                // ignored.
                if (item.playId == episodeInfo?.seriesId) {
                    // Orders of 0 or below, or above the item count, fall outside and are skipped.
                    // For example, order 5 of 40 touches items[4].
                    if (position >= 0 && position < items.size) {
                        items[position].isSelected = false
                    }
                }
            }.toMutableList()
            withContext(Dispatchers.Main) {
            }
        }

    }

}
