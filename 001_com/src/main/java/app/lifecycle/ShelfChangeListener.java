package app.lifecycle;

/**
 * The shelf's books changed.
 */
public interface ShelfChangeListener {
    /**
     * Carries no detail of which books changed.
     */
    void onShelfChanged();
}
