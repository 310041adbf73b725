package oaid;

/**
 * Receives the advertising id (OAID) read from the system, with its source, or the error.
 */
public interface OaidListener {

    /**
     * Called with the id and the source it was read from.
     */
    void onOAIDGetSuccess(String source, String oaid);

    void onOAIDGetError(Exception error);
}
