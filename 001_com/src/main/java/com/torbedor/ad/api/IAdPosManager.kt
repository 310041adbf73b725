package com.torbedor.ad.api

import android.app.Activity
import android.os.Bundle
import android.view.View

/**
 * The ad of one position of the short-drama player (feed, player, bottom banner), as the ad
 * plugin hands it out: load, show, hide, resume, dismiss, its view, commands and destroy.
 */
interface IAdPosManager {

    /**
     * The bundle may be null in every call that takes one.
     */
    fun loadAd(activity: Activity, bundle: Bundle?)

    fun onAdShow(activity: Activity, bundle: Bundle?)

    fun onAdHide(activity: Activity, bundle: Bundle?)

    fun onAdResume(activity: Activity, bundle: Bundle?)

    fun onAdDismiss(activity: Activity, bundle: Bundle?)

    /**
     * A null view is a valid answer, and the caller must allow for it.
     */
    fun getAdView(activity: Activity, bundle: Bundle?): View?

    fun transact(bundle: Bundle, callback: Callback?): Bundle?

    fun onDestroy()
}
