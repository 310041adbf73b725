package com.torbedor.iReader.cloud3.vo;

import java.util.List;

/**
 * The answer of a cloud book list request, page by page.
 */
public interface BookListCallback<T> {
    /**
     * @param page       the page that came
     * @param list       its books
     * @param totalPages the number of pages, 0 when the answer does not say
     * @param total      the number of books, 0 when the answer does not say
     */
    void onSuccess(int page, List<T> list, int totalPages, int total);

    /**
     * The request failed; msg is the failure text.
     */
    void onError(String msg);
}
