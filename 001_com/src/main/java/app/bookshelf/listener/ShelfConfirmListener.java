/*
 * Callback pair reporting whether a shelf confirmation was cancelled or confirmed.
 */
package app.bookshelf.listener;

public interface ShelfConfirmListener {
    void onCancel();

    void onConfirm();
}
