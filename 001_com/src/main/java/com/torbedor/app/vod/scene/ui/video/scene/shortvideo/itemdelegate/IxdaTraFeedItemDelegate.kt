/*
 * Builds and binds RecyclerView items for IxdaTraFeedPage.IxdaTra entries in a multitype list.
 * onCreateViewHolder calls createItemView, which assembles a tree of blocks under one
 * BlockManager, mounts it in a full-size RelativeLayout and stores the VideoView and the manager
 * as view tags. ViewHolder takes the VideoView from that tag. onBindViewHolder swaps the player's
 * MediaSource only when the item id changes, then pushes the item and a bind flag to the manager.
 * Each MediaSource built here gets its own VolcConfig from the volcConfig getter.
 */
package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.itemdelegate

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.volcengine.VolcConfig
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
import app.ixdatra.IxdaTraFeedPage

internal class IxdaTraFeedItemDelegate(
    val block: (BlockManager) -> Unit = {}
) :
    ItemViewDelegate<IxdaTraFeedPage.IxdaTra, IxdaTraFeedItemDelegate.ViewHolder>() {

    /**
     * 用传统View
     */
    private fun createItemView(context: Context): View {
        // DataLFragment is added first and the caller's block hook runs next, so anything the hook
        // adds goes in after DataLFragment and before the video and info trees below.
        val m = BlockManager(context)
        val vv = VideoViewBlock(VideoView(context))
        m.add(DataLFragment())
        //添加其它补充
        block.invoke(m)
        // The VideoView block and cover sit under one parent, and the right-side column (head,
        // like, collect) sits with the pause, immerse, episode and seek blocks under
        // PlayerInfoBlock.
        m.add(
            VideoViewParentBlock()
                .add(vv).add(CoverBlock())
        ).add(
            PlayerInfoBlock()
                .add(
                    RightVBlock().add(HeadBlock()).add(LikeBlock()).add(CollectBlock())
                ).add(PauseBlock())
                .add(ImmerseBlock())
                .add(EpisodeBlock())
                .add(SeekBlock())
        )
        /**根View*/
        val rootView = RelativeLayout(context).apply {
            // The video_view tag is what onCreateViewHolder casts to VideoView. The manager is
            // tagged on both the root and the VideoView, so code holding either view can reach it.
            id = R.id.item_view_root
            //用来获取VideoView
            setTag(R.id.video_view, vv.videoView)
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            setTag(R.id.light_fragmentManager, m)
            vv.videoView.setTag(R.id.light_fragmentManager, m)
        }
        // Whichever view is returned here, the view createViewIn gives back or rootView when that
        // is null, becomes the holder's itemView, and the holder reads both tags from it.
        val itemView = m.createViewIn(rootView)
        if (itemView != null) {
            return itemView
        }
        return rootView
    }


    private fun createMediaSource(ixdaTra: IxdaTraFeedPage.IxdaTra): MediaSource {
        // The media id is the ixdaTraId as a string; f compares against this same form to detect
        // a changed item.
        val id = "${ixdaTra.id}"
        // The media id and the third argument are both the id as a string. For example, id 42
        // gives mediaId "42". A null firstChapterUrl is passed as an empty string.
        val mediaSource = MediaSource.createUrlSource(
            id,
            ixdaTra.firstChapterUrl ?: "",
            "${ixdaTra.id}"
        )
        mediaSource.setCoverUrl(ixdaTra.coverUrl)
        // Reading volcConfig builds a new instance, so no two sources share a config object.
        mediaSource.putExtra("extra_volc_config", volcConfig)
        return mediaSource
    }

    override fun onBindViewHolder(holder: ViewHolder, item: IxdaTraFeedPage.IxdaTra) {
        // After the source check, the item and a "view_holder_bind" = true entry are both put into
        // the tagged manager. If no manager is tagged, the cast gives null and the calls are
        // skipped.
        holder.run {
            videoView.apply {
                if (dataSource == null) {
                    bindDataSource(createMediaSource(item))
                } else {
                    // If item 42 is bound again while mediaId is "42", nothing is rebound and
                    // playback goes on. For item 43, the current playback is stopped before the
                    // new source is bound.
                    if (!TextUtils.equals("${item.id}", dataSource?.mediaId)) {
                        stopPlayback()
                        bindDataSource(createMediaSource(item))
                    }
                }
            }
            /**通知管理数据*/
            (holder.itemView.getTag(R.id.light_fragmentManager) as BlockManager?)?.putData(item)
            (holder.itemView.getTag(R.id.light_fragmentManager) as BlockManager?)?.putData("view_holder_bind", true)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        // 创建 ViewHolder 实例
        val itemView = createItemView(context)
        // The cast relies on createItemView having tagged the view with its VideoView.
        return ViewHolder(
            itemView.getTag(R.id.video_view) as VideoView,
            itemView
        )
    }

    // A fresh VolcConfig with fixed codec, decoder and source-encode values is built on each read.
    val volcConfig: VolcConfig
        get() {
            val config = VolcConfig()
            config.codecStrategyType = 0
            config.playerDecoderType = 0
            config.sourceEncodeType = 2
            return config
        }

    /**
     * 使用 ViewHolder 优化列表性能
     */
    inner class ViewHolder(override val videoView: VideoView, itemView: View) : RecyclerView.ViewHolder(itemView),
        VideoViewProvider

}
