/*
 * Callbacks for an action code on a recommended book and for a selected book id.
 */
package app.bookshelf.listener;

import android.view.View;

import app.bookshelf.model.ShelfRecommendBook;

public interface ItemEventListener {
    void onItemAction(View v, int action, ShelfRecommendBook b);

    void onItemSelected(String bookId);
}
