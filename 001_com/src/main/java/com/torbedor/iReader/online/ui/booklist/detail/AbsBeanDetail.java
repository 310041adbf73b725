package com.torbedor.iReader.online.ui.booklist.detail;

/**
 * A row of a book list's detail page: either a book of the list ({@link BeanDetailBook}) or a
 * book added by a reader's reply ({@link BeanReplenishBook}).
 */
public abstract class AbsBeanDetail implements java.io.Serializable {
    /** Book id; ISBN books carry an "ISBN:" marked id. */
    public String mBookId;
}
