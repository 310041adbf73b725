/*
 * Builds and binds RecyclerView items for VideoModel entries in a multitype list.
 * onCreateViewHolder calls createItemView, which assembles a tree of blocks under one
 * BlockManager, mounts it in a full-size RelativeLayout and stores the VideoView and the manager
 * as view tags. The holder takes its VideoView from that tag. On bind, the player's source comes
 * from item.getMediaSource(false) and is replaced only for a new vid. The item and flags then go
 * to the manager through two small helpers. Attach and detach callbacks put an
 * "is_attach_from_window" flag in the same manager, so blocks can read both the item and the
 * window state.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.itemdelegate

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.playerkit.player.playback.VideoView
import com.drakeet.multitype.ItemViewDelegate
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.CollectBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.CoverBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.DataLFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.EpisodeBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.HeadBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ImmerseBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.LikeBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.PauseBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.PlayerInfoBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.RightVBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.SeekBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.VideoViewBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.VideoViewParentBlock
import app.video.provider.VideoViewProvider
import video.model.VideoModel

/**
 * 短视频列表
 */
class ShortVideoDelegate (val block: (BlockManager) -> Unit = {}) :
    ItemViewDelegate<VideoModel, ShortVideoDelegate.ViewHolder>() {

    /**
     * 用传统View
     */
    private fun createItemView(context: Context): View {
        // DataLFragment is added first and the caller's hook runs next, so the hook's blocks go in
        // after it and before the video and info trees.
        val blockManager = BlockManager(context)
        val vv = VideoViewBlock(VideoView(context))
        blockManager.add(DataLFragment())
        //添加其它补充
        block.invoke(blockManager)
        blockManager.add(
            VideoViewParentBlock()
                .add(vv)
                .add(CoverBlock())
        ).add(
            PlayerInfoBlock()
                .add(
                    RightVBlock()
                        .add(HeadBlock())
                        .add(LikeBlock())
                        .add(CollectBlock())
                ).add(PauseBlock())
                .add(ImmerseBlock())
                .add(EpisodeBlock())
                .add(SeekBlock())
        )
        /**根View*/
        val rootView = RelativeLayout(context).apply {
            // The video_view tag feeds onCreateViewHolder's cast. The manager is tagged on both
            // the root and the VideoView, so either view leads to it.
            id = R.id.item_view_root
            //用来获取VideoView
            setTag(R.id.video_view, vv.videoView)
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            setTag(R.id.light_fragmentManager, blockManager)
            vv.videoView.setTag(R.id.light_fragmentManager, blockManager)
        }
        // The view createViewIn returns, or rootView when that is null, becomes itemView, and the
        // helpers and the holder read tags from it.
        val itemView = blockManager.createViewIn(rootView)
        if (itemView != null) {
            return itemView
        }
        return rootView
    }

    /**
     * 绑定
     */
    private fun bindItemData(holder: ViewHolder, data: Any) {
        /**通知管理数据*/
        (holder.itemView.getTag(R.id.light_fragmentManager) as BlockManager?)?.putData(data)
    }

    /**
     * 绑定
     */
    private fun putBlockExtra(holder: ViewHolder, key: String, data: Any) {
        /**通知管理数据*/
        (holder.itemView.getTag(R.id.light_fragmentManager) as BlockManager?)?.putData(key, data)
    }

    // Once the source is settled, bindItemData hands the whole model to the manager. The two
    // helpers reach the manager through the itemView tag and skip the call when that tag is null.
    override fun onBindViewHolder(holder: ViewHolder, item: VideoModel) {
        holder.run {
            videoView.apply {
                // The source is replaced only when vid differs from the bound mediaId, so
                // rebinding the same video keeps its playback.
                if (dataSource == null) {
                    bindDataSource(item.getMediaSource(false))
                } else {
                    // If "abc" is bound and the item's vid is "abc", nothing changes. For "abd",
                    // the old playback is stopped before the new source is bound.
                    if (!TextUtils.equals(item.vid, dataSource?.mediaId)) {
                        stopPlayback()
                        bindDataSource(item.getMediaSource(false))
                    }
                }
            }
            /**通知管理数据*/
            bindItemData(holder, item)
            // The flag is set on every bind, even when the source was kept.
            putBlockExtra(holder, "view_holder_bind", true)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        // 创建 ViewHolder 实例
        val itemView = createItemView(context)
        // The VideoView cast depends on the tag set in createItemView.
        return ViewHolder(
            itemView.getTag(R.id.video_view) as VideoView,
            itemView
        )
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // super runs first, then the manager is told the item view is now attached.
        putBlockExtra(holder, "is_attach_from_window", true)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Detaching sets the same key to false, so the flag follows the latest attach or detach
        // event.
        putBlockExtra(holder, "is_attach_from_window", false)
    }

    /**
     * 使用 ViewHolder 优化列表性能
     */
    inner class ViewHolder(override val videoView: VideoView, itemView: View) :
        RecyclerView.ViewHolder(itemView), VideoViewProvider
}
