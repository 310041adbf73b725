package app.lifecycle;

/**
 * The drag view went away.
 */
public interface DismissCallback {
    /**
     * Takes no arguments, so owners track which drag ended themselves.
     */
    void onDismiss();
}
