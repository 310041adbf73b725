package com.torbedor.iReader.user

import app.newuser.WelfareTaskListFetcher

/**
 * Loads the new-user welfare task package through [WelfareTaskListFetcher]. Each outcome reaches
 * the callback once, with the request's start time, monotonic start time and request id.
 */
class PackageLoader {

    interface PackageLoadCallback {
        fun onNetError(loadTime: Long, loadElapsedTime: Long, requestId: String?)
        fun onDataLoaded(data: String?, loadTime: Long, loadElapsedTime: Long, requestId: String?)
        fun onLoadFinished(loadTime: Long, loadElapsedTime: Long, requestId: String?)
        fun onFailure(msg: String?, loadTime: Long, loadElapsedTime: Long, requestId: String?)
        fun onServerError(code: Int, msg: String?, loadTime: Long, loadElapsedTime: Long, requestId: String?)
    }

    /**
     * A null callback is accepted: the fetch still runs and every outcome is dropped.
     */
    fun load(callback: PackageLoadCallback?) {
        WelfareTaskListFetcher().fetchNewUserTasks(object : WelfareTaskListFetcher.TaskListCallback {
            // The start is not forwarded; the callback only hears how the request ended.
            override fun onStart(startTime: Long, startTimeMonotonic: Long, requestId: String?) {
            }

            // Only success ends with onLoadFinished, right after onDataLoaded. Network, server and
            // parse failures each end with their own call and no onLoadFinished.
            override fun onSuccess(result: String?, startTime: Long, startTimeMonotonic: Long, requestId: String?) {
                callback?.onDataLoaded(result, startTime, startTimeMonotonic, requestId)
                callback?.onLoadFinished(startTime, startTimeMonotonic, requestId)
            }

            override fun onNetworkError(startTime: Long, startTimeMonotonic: Long, requestId: String?) {
                callback?.onNetError(startTime, startTimeMonotonic, requestId)
            }

            override fun onFail(code: Int, msg: String?, startTime: Long, startTimeMonotonic: Long, requestId: String?) {
                callback?.onServerError(code, msg, startTime, startTimeMonotonic, requestId)
            }

            // A parse failure passes the raw result text as the failure message.
            override fun onParseError(result: String?, startTime: Long, startTimeMonotonic: Long, requestId: String?) {
                callback?.onFailure(result, startTime, startTimeMonotonic, requestId)
            }
        })
    }
}
