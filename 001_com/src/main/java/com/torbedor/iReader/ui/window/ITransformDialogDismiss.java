package com.torbedor.iReader.ui.window;

/**
 * Told just before the pendant dialog goes away (after its shrink animation when there is one);
 * closeByUser is true when the user closed it.
 */
public interface ITransformDialogDismiss {
    /**
     * closeByUser is false when the dialog goes away for another reason.
     */
    void beforeDismiss(boolean closeByUser);
}
