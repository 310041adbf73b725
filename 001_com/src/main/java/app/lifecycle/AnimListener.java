package app.lifecycle;

import com.torbedor.iReader.bookshelf.ui.BookImageView;

/**
 * A book of a folder starts or ends being dragged out (with the drag's mode or result).
 */
public interface AnimListener {

    void onDragStart(BookImageView view, int mode);

    void onDragFinish(BookImageView view, int result);

    /**
     * startAnim and endAnim only forward, so overriding onDragStart and onDragFinish handles both
     * paths.
     */
    default void startAnim(BookImageView view, int mode) {
        onDragStart(view, mode);
    }

    default void endAnim(BookImageView view, int result) {
        onDragFinish(view, result);
    }
}
