package feed.view

/**
 * 加载更多布局接口
 * 定义在列表尾部显示加载更多的View行为
 */
interface LoadMoreView {
    // ==================== 状态管理 ====================

    /**
     * 设置加载更多布局状态
     */
    fun setFooterState(showLoading: Boolean, showEnd: Boolean, showError: Boolean)

    /**
     * 是否正在加载更多
     */
    fun isLoadingMore(): Boolean

    /**
     * 设置是否开启加载更多功能
     * @param enabled true开启，false禁用
     */
    fun setLoadMoreEnabled(enabled: Boolean)

    // ==================== 控制方法 ====================

    /**
     * 完成加载更多
     */
    fun finishLoadMore()

    /**
     * 是否还有更多数据
     */
    fun hasMoreData(): Boolean

    // ==================== 回调设置 ====================

    /**
     * 设置加载更多监听器
     */
    fun setLoadMoreListener(listener: OnLoadMoreListener2)

    /**
     * 加载更多事件回调
     */
    interface OnLoadMoreListener2 {
        /**
         * 触发加载更多
         */
        fun onLoadMore()
    }
}
