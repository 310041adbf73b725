/*
 * One page of shelf entries, parsed by fastjson from the keys list, page, total and totalPages and
 * exposed to the paging code through PageData, whose getData hands back the page itself.
 */
package com.torbedor.iReader.bookshelf.item;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 书架书籍数据，电子书
 */
public class BookShelfPage implements paging.PageData<BookShelfPage> {

    @JSONField(name = "list")
    public List<BookshelfEntry> list;
    @JSONField(name = "page")
    public int page;
    @JSONField(name = "total")
    public int total;
    @JSONField(name = "totalPages")
    public int totalPages;


    @Override
    public boolean hasMore() {
        // More pages remain while page is below totalPages: page 2 of 3 gives true, page 3 of 3
        // gives false.
        return page < totalPages;
    }


    @Override
    public boolean isEmpty() {
        // A null list and an empty list are treated alike here and in size, which returns 0 for
        // both.
        return list == null || list.isEmpty();
    }

    public int size() {
        return list == null ? 0 : list.size();
    }

    public List<BookshelfEntry> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setList(List<BookshelfEntry> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    @Override
    @JSONField(serialize = false)
    public BookShelfPage getData() {
        return this;
    }
}
