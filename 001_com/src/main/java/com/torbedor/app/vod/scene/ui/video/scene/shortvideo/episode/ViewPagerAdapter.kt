/*
 * Supplies the episode-page pager with one ItemFragment per page, all sharing the same episode
 * info, listener, list and data source. The page count comes from EpisodeIndexUtil for the episode
 * count, or for 0 when info is null.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.episode

import androidx.collection.LongSparseArray
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter

import data.source.Identifiable

open class ViewPagerAdapter(
    fragment: Fragment,
    val info: Episode?,
    val config: ChooseEpisodeListener?,
    val episodes: ArrayList<EpisodeItem>?,
    val dataSource: EpisodeDataSource<Identifiable>?

) : FragmentStateAdapter(fragment) {
    var currentPage = 0

    var recyclerViews = arrayListOf<RecyclerView>()
    val fragments = LongSparseArray<ItemFragment>()

    override fun createFragment(position: Int): Fragment {
        val item = ItemFragment(position, info, config, episodes, dataSource)
        // Kept by position so callers can reach a page's fragment later.
        fragments.put(position.toLong(), item)
        return item
    }

    override fun getItemCount(): Int {
        return EpisodeIndexUtil.getPageCount(info?.episodeCount ?: 0)
    }
}
