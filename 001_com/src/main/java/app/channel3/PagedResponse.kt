/*
 * Wraps a page of items with the Gson-mapped PageInfo. The current page and the next-page flag are
 * passed to PagedData as index and hasNext. If pageInfo is null, both stay null. The cursors are
 * kept only inside PageInfo.
 */
package app.channel3

import com.google.gson.annotations.SerializedName

/**
 * 分页响应数据包装类
 *
 * @param T 列表项数据类型
 */
open class PagedResponse<T>(
    items: List<T>?,
    pageInfo: PageInfo?
) : PagedData<T>(items, pageInfo?.curPage, pageInfo?.hasMore) {

    /**
     * A shared instance with every field at its default: page 0, no next page and both cursors 0.
     */
    companion object {
        /**
         * 默认分页信息
         */
        val defaultPageInfo = PageInfo()
    }

    /**
     * 分页信息
     */
    data class PageInfo(
        /**
         * 当前页码
         */
        @SerializedName("current_page")
        val curPage: Int? = 0,
        /**
         * 是否还有下一页
         */
        @SerializedName("have_next_page")
        val hasMore: Boolean? = false,
        /**
         * 本次游标
         */
        @SerializedName("start_cursor")
        val startCursor: Int? = 0,
        /**
         * 下次游标
         */
        @SerializedName("current_cursor")
        val curCursor: Int? = 0
    )

}
