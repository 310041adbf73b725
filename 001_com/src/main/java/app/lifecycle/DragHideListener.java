package app.lifecycle;

/**
 * The dragged book's view was hidden.
 */
public interface DragHideListener {
    /**
     * Takes no arguments; it does not say which book was hidden.
     */
    void onHide();
}
