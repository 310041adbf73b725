package com.torbedor.iReader.core.serializedEpub.bean;

import java.io.Serializable;

/**
 * The catalog facts of a serialized book ("bookCatalog" of a book's detail): what the book is,
 * how it is downloaded and, for a book taken from the cloud shelf, where its files go.
 */
public class BookCatalog implements Serializable {

    /** The resource (magazine and the like) the book belongs to. */
    public static class CatalogResInfo implements Serializable {
        public int resourceId;
        public String resourceName;
        public int resourceType;
        public int resourceVersion;
    }

    public int bookId;
    /** The book this one is related to (its ebk or epub kin); 0 when there is none. */
    public int relBookId;
    /** 1 with downloadType 1: a serialized epub. */
    public int bookType;
    /**
     * Read together with bookType: when both are 1, the book is a serialized epub.
     */
    public int downloadType;
    public int type;
    public CatalogResInfo catalogResInfo;

    /** The book is restored from the cloud shelf, not bought now. */
    public boolean isCloudSync;
    /** No "added" toast for it. */
    public boolean notToast;
    /** The cover already cached for a cloud book. */
    public String curCoverPath;
    /** Where a cloud book is first stored. */
    public String cloudBookPathTmp;
}
