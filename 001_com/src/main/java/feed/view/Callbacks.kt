package feed.view

/**
 * 下拉刷新布局接口
 * 定义列表顶部下拉刷新的View行为
 */
interface Callbacks {

    /**
     * 设置是否开启下拉刷新
     */
    fun setRefreshEnabled(enabled: Boolean)

    /**
     * 是否开启下拉刷新
     */
    fun isRefreshEnabled(): Boolean

    /**
     * 是否正在刷新
     */
    fun isRefreshing(): Boolean

    /**
     * 自动触发刷新
     */
    fun autoRefresh()

    /**
     * 完成刷新
     */
    fun finishRefresh()

    /**
     * 设置刷新监听器
     */
    fun setRefreshListener(listener: StateCallback)

    /**
     * 刷新事件回调
     */
    interface StateCallback {
        /**
         * 触发刷新
         */
        fun onRefresh()
    }
}
