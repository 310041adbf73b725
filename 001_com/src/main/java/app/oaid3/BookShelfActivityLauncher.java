package app.oaid3;

/** Told the result of one OAID request made through {@link OaidServiceConnection}. */
public interface BookShelfActivityLauncher {
    /** The OAID the vendor service gave for the request key. */
    void onOAIDGet(String requestKey, String oaid);

    /**
     * The failure counterpart of onOAIDGet, carrying the exception.
     */
    void onOAIDGetError(Exception e);
}
