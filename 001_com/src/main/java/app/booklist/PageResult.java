/*
 * Adds paging counters and a typed payload to the status fields.
 */
package app.booklist;

public class PageResult<T> extends BaseResult {

    public int currentPage;

    public int totalPage;

    public int totalRecord;

    public int pageSize;

    public T data;

}
