package scan;

/** The server's message for a code it could not serve. */
public class QrError {
    /**
     * 0 when the answer has no "Code".
     */
    public int code;
    public String message = "";
}
