package device;

/**
 * Receives the result of one OAID lookup: the source (the vendor service asked, e.g. "荣耀") and
 * the id, or the error of that source.
 */
public interface OaidResultListener {

    void onResult(String oaidSource, String oaidResult);

    /**
     * Takes a Throwable, so errors thrown outside the provider's own error callback arrive here as
     * well.
     */
    void onError(String oaidSource, Throwable e);
}
