package com.torbedor.app.hook

/**
 * The ad pages that the short-video reward overlay hooks into: the reward and full-screen video
 * activities of the bundled ad SDKs, as the manifest declares them.
 */
object ActivityHook {

    /**
     * Full class names, matched exactly; a subclass or another name does not match.
     */
    private val hookPaths = setOf(
        "com.galtedor.adsdk.video.MHRewardVideoNewActivity",
        "com.galtedor.adsdk.MHFullVideoActivity",
        "com.ap.android.trunk.sdk.ad.activity.APIVideoADActivity"
    )

    /** Whether the activity of this class path is a reward video page. */
    @JvmStatic
    fun isHookPath(path: String?): Boolean = path != null && path in hookPaths
}
