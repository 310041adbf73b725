package cn.soldetix.sdk;

/**
 * Callbacks of the task server calls. Both are called on the main thread.
 */
public final class ApiCallbacks {

    private ApiCallbacks() {
    }

    /** Gets the parsed body of a call; null when the call failed or the body could not be read. */
    public interface DataCallback<T> {
        void onResponse(T response);
    }

    /** Gets the outcome of a report call; callers that don't care leave it as it is. */
    public interface CompletionCallback {
        /**
         * This interface has no abstract method, so it is not a lambda target. Implement it as an
         * anonymous class.
         */
        default void onComplete(boolean success) {
        }
    }
}
