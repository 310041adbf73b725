package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail

/**
 * The link between a drama detail page and its tracker. The page is the [Provider] (it implements
 * [Callback]); the view model turns it into the callback the tracker keeps
 * (IxdaTraDetailViewModel.createCallback). Nothing in the code base calls members on it, so the
 * types carry none.
 */
interface IxdaTraCallback {

    /** What the page hands to the view model. */
    interface Provider

    /** Implemented by the detail page. */
    interface Callback : Provider
}

/** The callback of a detail page; see [IxdaTraCallback]. */
class IxdaTraDetailCallback : IxdaTraCallback
