/*
 * Binds episode items to full-screen item views, each built from a tree of blocks owned by its own
 * BlockManager around one VideoView. Creating an item looks up a BlockManager tagged on an
 * enclosing ViewPager2 and links it as the new one's parent. Binding keeps the current media
 * source when its id matches the item; otherwise it stops playback and binds a new source, then
 * pushes the item into the item's BlockManager. An "updateUrl" payload instead forces a rebind and
 * restarts playback.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.itemdelegate

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bytedance.playerkit.player.playback.VideoView
import com.drakeet.multitype.ItemViewDelegate
import com.torbedor.app.view.block.BlockManager
import com.torbedor.app.vod.scene.R
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.CollectBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.CoverBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.DataLFragment
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.DoubleClickBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.EpisodeBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.ImmerseBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.LazyUIBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.LikeBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.LoadingBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.MaskBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.NameBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.PauseBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.PlayErrorBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.PlayerInfoBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.RecordNumberBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.RightVBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.SeekBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.VideoViewBlock
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block.VideoViewParentBlock

import app.ixdatra.IxdaTraDetail
import app.ixdatra.createMediaSource

import app.video.provider.VideoViewProvider

/**
 * The initializer lets the caller add its own blocks to each new BlockManager, after DataLFragment
 * and before the fixed blocks.
 */
public class IxdaTraDetailDelegate(
    val initializer: (BlockManager) -> Unit = {}
) : ItemViewDelegate<IxdaTraDetail.EpisodeItem, IxdaTraDetailDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val pager = parent.findParentManager()
        val view = createItemView(context, pager)

        // The VideoView comes from the tag set on the item root in createItemView.
        return ViewHolder(
            view.getTag(R.id.video_view) as VideoView, view
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, item: IxdaTraDetail.EpisodeItem) {
        val videoView = holder.videoView
        val mediaSource = videoView.getDataSource()
        if (mediaSource == null) {
            videoView.bindDataSource(createMediaSource(item))
        } else if (!TextUtils.equals(item.id.toString(), mediaSource.mediaId)) {
            videoView.stopPlayback()
            videoView.bindDataSource(createMediaSource(item))
        }
        // The BlockManager may be absent, in which case the item and the bind flag are not passed
        // on.
        val blockManager = holder.itemView.getTag(R.id.light_fragmentManager) as BlockManager?
        blockManager?.putData(item)
        blockManager?.putData("view_holder_bind", true)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: IxdaTraDetail.EpisodeItem, payloads: List<Any>) {
        // Only the first payload is checked; any other payload falls back to a full bind.
        if (payloads.isNotEmpty() && "updateUrl" == payloads[0]) {
            updateVideoUrl(holder, item)
        } else {
            onBindViewHolder(holder, item)
        }
    }


    // Unlike a full bind, this rebinds even when the id is unchanged, and it restarts playback
    // only if the view returns a controller.
    private fun updateVideoUrl(holder: ViewHolder, item: IxdaTraDetail.EpisodeItem) {
        val videoView = holder.videoView
        val url = videoView.getDataSource()
        videoView.stopPlayback()
        videoView.bindDataSource(createMediaSource(item))
        videoView.controller()?.startPlayback()
    }

    public inner class ViewHolder(
        override val videoView: VideoView,
        itemView: View
    ) : RecyclerView.ViewHolder(itemView), VideoViewProvider

    private fun createItemView(context: Context, manager: BlockManager?): View {
        val blockManager = BlockManager(context)
        //子BlockManager里面的block需要访问父BlockManager中的数据时，设置该属性
        manager?.let { blockManager.putData("parent_block_manager", it) }
        val videoViewBlock = VideoViewBlock(VideoView(context))
        blockManager.addBlock(DataLFragment())
        initializer(blockManager)
        blockManager.addBlock(LazyUIBlock())
        // The tree groups the video view with the cover, loading and error blocks. The info
        // overlay holds the mask, like, collect, name, immerse and episode blocks. The record,
        // pause, seek and double-click blocks are then added at the top level.
        blockManager.addBlock(
                VideoViewParentBlock().addBlock(videoViewBlock)
                    .addBlock(CoverBlock()).addBlock(LoadingBlock()).addBlock(PlayErrorBlock())
            )
            .addBlock(
                PlayerInfoBlock().addBlock(MaskBlock())
                    .addBlock(RightVBlock().addBlock(LikeBlock()).addBlock(CollectBlock()))
                    .addBlock(NameBlock())
                    .addBlock(ImmerseBlock())
                    .addBlock(EpisodeBlock())
            )
            .addBlock(RecordNumberBlock())
            .addBlock(PauseBlock())
            .addBlock(SeekBlock())
            .addBlock(DoubleClickBlock())
        val itemRoot = RelativeLayout(context).apply {
            setBackgroundColor(Color.parseColor("#ff000000"))
            id = R.id.item_view_root
            // Read back in onCreateViewHolder to build the ViewHolder.
            setTag(R.id.video_view, videoViewBlock.videoView)
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setTag(R.id.light_fragmentManager, blockManager) //保存blockManager
            // The VideoView also carries the BlockManager, so code holding only the VideoView can
            // reach its blocks.
            videoViewBlock.videoView.setTag(R.id.light_fragmentManager, blockManager)
        }
        // createViewIn builds the block views in itemRoot; itemRoot itself is returned when it
        // yields no view.
        val rootView = blockManager.createViewIn(itemRoot)
        return rootView ?: itemRoot
    }

    //查找是否有父级的blockManager
    private fun ViewGroup?.findParentManager(): BlockManager? {
        // The receiver's own parent is checked for a ViewPager2, as when the list is the pager's
        // inner RecyclerView. Its tag is used only if it is a BlockManager, and anything else
        // yields null.
        val viewPager2 = this?.parent as? ViewPager2
        if (viewPager2 != null) {
            return (viewPager2.getTag() as? BlockManager?)
        }
        return null
    }
}
