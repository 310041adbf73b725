package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import com.torbedor.app.view.block.Block

/**
 * Base of the blocks that follow the player of their page: the page's player events reach them
 * as block data under "play_back_event" (see [ViewPagerBlock]).
 */
open class VideoViewListenerBlock : Block()
