/*
 * Runnable posted by BookDetailListener for a serialized book. It dispatches the fee request for
 * the book's catalog asynchronously and reports failure through PackAcceptCallback. It then marks
 * the shared CloudBook as shelved and notifies the listener.
 */
package app.cloud;

import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import app.ixbebex.FeeDispatcher;

class ShelfAddTask implements Runnable {
    final BookDetailListener outer;
    final CloudBookInfo bookHandler;
    final IxbeBexFeeInfo packFeeInfo;

    ShelfAddTask(BookDetailListener relLeid, CloudBookInfo aHandler, IxbeBexFeeInfo cpfi) {
        this.outer = relLeid;
        this.bookHandler = aHandler;
        this.packFeeInfo = cpfi;
    }

    @Override
    public void run() {
        FeeDispatcher.getInstance().dispatchIxbeBexAsync(bookHandler.catalog, 4, packFeeInfo,
                new PackAcceptCallback(this), null);
        // The shelf flag and the callback do not wait for the dispatch result.
        outer.book.mIsInBookShelf = true;
        outer.listener.onAddedToShelf(outer.book.getFilePath(), false);
    }
}
