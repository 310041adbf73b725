package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block

import com.torbedor.app.view.block.Block
import org.json.JSONObject

/**
 * Turns the clicks and events the page's blocks publish into calls a scene overrides: "on_click"
 * (collect, like, menu, back, seek, immerse), "on_click_extra" (the back dialog's cancel),
 * "single_tap_event", "item_data_invalid" and "track_play_time". Each call does nothing here.
 */
open class DemoClickBlock : Block() {

    override fun onViewCreated() {
        super.onViewCreated()
        getObservable("on_click", String::class.java).subscribe { onClick(it) }
        getObservable("on_click_extra", ClickExtraEvent::class.java).subscribe {
            // Only "cancel_dialog_click" is acted on; any other name under "on_click_extra" is
            // ignored.
            if (it.name == "cancel_dialog_click") {
                dialogCancelCollectClick()
            }
        }
        getObservable("single_tap_event", Boolean::class.java).subscribe { singleTap() }
        getObservable("item_data_invalid", Boolean::class.java).subscribe { itemDataInvalid() }
        getObservable("track_play_time", JSONObject::class.java).subscribe { trackPlayTime(it) }
    }

    private fun onClick(name: String?) {
        // Null and unknown names fall through and do nothing.
        when (name) {
            "collect_click" -> collectClick()
            "like_click" -> likeClick()
            "menu_click" -> menuClick()
            "back_click" -> backClick()
            "seek_click" -> seekClick()
            "immerse_click" -> immerseClick()
        }
    }

    open fun collectClick() {
    }

    open fun dialogCancelCollectClick() {
    }

    open fun collectDialogDismissClick() {
    }

    open fun likeClick() {
    }

    open fun menuClick() {
    }

    open fun itemDataInvalid() {
    }

    /**
     * data may be null.
     */
    open fun trackPlayTime(data: JSONObject?) {
    }

    open fun seekClick() {
    }

    open fun singleTap() {
    }

    open fun immerseClick() {
    }

    open fun backClick() {
    }
}
