package cn.evvitra.ad.inland.base.util.config;

/**
 * An error of the SDK: a code and its message.
 */
public class EvvitraAdBaseError {
    /** The config answer had code 0 but no data. */
    public static final EvvitraAdBaseError AD_VIDEO_LOAD_DATA_EMPTY = new EvvitraAdBaseError(10003, "data is empty");
    /** The server's answer or its data was no JSON object. */
    public static final EvvitraAdBaseError SERVER_DATA_JSON_IS_NULL = new EvvitraAdBaseError(10001, "server data json is null");
    /** The request did not reach the server or got no answer. */
    public static final EvvitraAdBaseError NET_ERROR = new EvvitraAdBaseError(10004, "network error");

    /**
     * Both fields are final, so the shared constants can be handed to any callback.
     */
    private final int errorCode;
    private final String errorMessage;

    /**
     * Codes in this SDK: 10001 to 10006 for its own errors, HTTP statuses of failed answers, and
     * platform codes such as 20001.
     */
    public EvvitraAdBaseError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "EvvitraAdBaseError{code=" + errorCode + ", message=" + errorMessage + "}";
    }
}
