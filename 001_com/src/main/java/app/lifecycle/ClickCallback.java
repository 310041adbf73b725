package app.lifecycle;

/**
 * A click on the edit area of a shelf item, with the item's key.
 */
public interface ClickCallback {
    /**
     * Only the item's key is passed, not the view that was clicked.
     */
    void onClick(String itemKey);
}
