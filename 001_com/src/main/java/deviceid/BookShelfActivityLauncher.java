package deviceid;

/**
 * Receives the advertising id (OAID) that a phone maker's system service gives, with the name of
 * the source, or the error why there is none.
 */
public interface BookShelfActivityLauncher {

    /**
     * source is passed on as the provider gives it, possibly empty.
     */
    void onOAIDGetComplete(String source, String oaid);

    void onOAIDGetError(Exception error);
}
