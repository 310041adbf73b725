/*
 * Sends signed POST requests that add or remove a short play from the collect or favor lists,
 * ignoring the results. The endpoint URLs are built once from the PHP host path when the instance
 * is created, and obtain returns the instance scoped to a detail fragment.
 */
package com.torbedor.app.vod.scene.ui.guanyue.video.scene.ixdatra.detail

import androidx.lifecycle.ViewModelProvider
import app.push.UrlBuilder
import com.torbedor.app.net.api.IHttp
import com.torbedor.app.net.api.Method
import com.torbedor.app.net.api.http
import com.torbedor.iReader.account.BaseAccountHandler
import com.torbedor.iReader.plugin.PluginRely

class PlayerItemViewModel : BaseViewModel() {

    /**
     * The URLs below are computed at construction, so later changes to hostPath do not reach them.
     */
    var hostPath: String = http().getHostPath(IHttp.Host.PHP)
    val favorAddUrl: String = hostPath + "/reading/open/favor/add"
    val favorRemoveUrl: String = hostPath + "/reading/open/favor/remove"
    val collectAddUrl: String = hostPath + "/reading/open/collect/add"
    val collectRemoveUrl: String = hostPath + "/reading/open/collect/remove"

    fun toggleCollect(add: Boolean, playId: Int) {
        val baseUrl = if (add) collectAddUrl else collectRemoveUrl
        // The URL is signed before the signature query is appended, and the empty callbacks give
        // callers no success or failure signal.
        launchRequest(block = {
            val url0 = PluginRely.appendURLParam(baseUrl)
            // Sign the request and append the signature parameters to the url
            val header = HashMap<String, String>()
            BaseAccountHandler.signWithUrl(url0, header)
            val url = "$url0&${UrlBuilder.buildQuery(header, "")}"

            val extParams = mutableMapOf<String, String>()
            extParams["resource_type"] = "short_play"
            extParams["resource_id"] = playId.toString()

            post<String>(url, Method.POST, extParams)
        }, onReceiver = { }, onFailure = { })
    }

    fun toggleLike(add: Boolean, playId: Int, orderId: Int) {
        // Works like toggleCollect but also sends sub_id. For example, add=true, playId=12,
        // orderId=3 posts to favorAddUrl with resource_id "12" and sub_id "3".
        val baseUrl = if (add) favorAddUrl else favorRemoveUrl
        launchRequest(block = {
            val url0 = PluginRely.appendURLParam(baseUrl)
            val header = HashMap<String, String>()
            BaseAccountHandler.signWithUrl(url0, header)
            val url = "$url0&${UrlBuilder.buildQuery(header, "")}"

            val extParams = mutableMapOf<String, String>()
            extParams["resource_type"] = "short_play"
            extParams["resource_id"] = playId.toString()
            extParams["sub_id"] = orderId.toString()

            post<String>(url, Method.POST, extParams)
        }, onReceiver = { }, onFailure = { })
    }

    companion object {

        fun obtain(feedFragment: IxdaTraDetailFragment): PlayerItemViewModel {
            // The provider keeps instances in the fragment's store, so repeated calls with the
            // same fragment return the same object; NewInstanceFactory needs the no-argument
            // constructor.
            return ViewModelProvider(feedFragment, ViewModelProvider.NewInstanceFactory()).get(PlayerItemViewModel::class.java)
        }
    }
}
