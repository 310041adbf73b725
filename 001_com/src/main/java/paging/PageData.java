package paging;

/**
 * One loaded page of a paged list, as ListFragment renders it: whether the page holds nothing,
 * whether another page follows, and the page's own data.
 */
public interface PageData<T> {

    /** True when another page can be loaded after this one. */
    boolean hasMore();

    /** True when this page holds no items. */
    boolean isEmpty();

    /** The page's data. */
    T getData();
}
