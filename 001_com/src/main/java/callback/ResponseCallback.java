package callback;

/**
 * The answer of a dictionary request: the result (a JSON string) and its type (0 a definition,
 * 1 a pronunciation).
 */
public interface ResponseCallback {
    /**
     * data is null when no answer came; ByteUtils reports offline and failed requests that way.
     */
    void onResult(Object data, int type);
}
