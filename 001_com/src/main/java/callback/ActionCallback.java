package callback;

/**
 * The outcome of an asynchronous action (a fee check, an asset query, a download): succeeded,
 * failed or cancelled, each with the data the action produced.
 */
public interface ActionCallback<T> {

    /**
     * All three outcomes carry T, so a handler gets the data whichever way the action ended.
     */
    void onActionSuccess(T data);

    void onActionFailed(T data);

    void onActionCancel(T data);
}
