package cn.jy.ad.code;

/** Error codes that the SDK reports to its listeners. */
public enum ApiError {
    /**
     * All codes are negative and distinct; the message goes with its code.
     */
    HTTP_NETWORK_ERROR(-2, "network error"),
    HTTP_JSON_ERROR(-3, "json error"),
    HTTP_SDK_EMPTY(-4, "no ad"),
    HTTP_SDK_API_WASTED(-5, "all ads filtered");

    public final int code;
    public final String message;

    ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
