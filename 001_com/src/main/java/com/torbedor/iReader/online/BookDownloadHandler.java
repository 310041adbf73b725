package com.torbedor.iReader.online;

/**
 * Callbacks of the book downloads started from the online part.
 */
public class BookDownloadHandler {

    /**
     * The end of a book's recommendation download; fileName is the book file it was started for.
     */
    public interface RecommendBook {
        /**
         * fileName is the book's own file (BookItem.mFile), not the temporary pack file.
         */
        void onSuccess(String fileName);

        void onError(String fileName);
    }
}
