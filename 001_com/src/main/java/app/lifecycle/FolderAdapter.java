package app.lifecycle;

/**
 * An adapter of shelf or folder items that marks one position while a book is dragged over it.
 */
public interface FolderAdapter {

    int getSelectedPosition();

    void setSelectedPosition(int position);

    /** Marks the position the dragged book is over (a negative one marks none). */
    default void setDragPosition(int position) {
        // Forwards to setSelectedPosition, so both names change the same mark.
        setSelectedPosition(position);
    }
}
