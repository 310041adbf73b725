package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

/** A click with extra values (such as the dialog button's "position"), published under "on_click_extra". */
class ClickExtraEvent(val name: String, val extra: Map<String, Any?>)
