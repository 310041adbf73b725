/*
 * Base class for paged responses. It passes the item list and the current page to paging.Page.
 * hasMore and the cursors stay only in PageInfo.
 */
package app.ixdatra

import com.google.gson.annotations.SerializedName
import paging.Page

/**
 * 通用分页结果基类
 *
 * - T: 列表项类型
 * - pageInfo: 服务端返回的分页信息，当前页传给父类
 */
open class PagedResult<T>(
    list: List<T>,
    pageInfo: PageInfo
) : Page<T>(list, pageInfo.curPage, true) {

    /**
     * 服务端分页信息
     */
    data class PageInfo(
        /** 当前页 */
        @SerializedName("current_page")
        val curPage: Int = 0,
        /** 是否还有下一页 */
        @SerializedName("have_next_page")
        val hasMore: Boolean = false,
        /** 起始游标 */
        @SerializedName("start_cursor")
        val startCursor: Int = 0,
        /** 当前游标 */
        @SerializedName("current_cursor")
        val curCursor: Int = 0,
    )

    /**
     * Shared instance reporting page 0 and no next page. Its fields are all val.
     */
    companion object {
        /** 缺失 page_info 时使用的默认分页信息 */
        val defaultPageInfo: PageInfo = PageInfo()
    }
}
