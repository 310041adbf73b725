package scan;

/** A link a scanned code leads to: opened "inside" the app or in the browser. */
public class QrLink {
    public String url = "";
    /**
     * "outside" when the answer names no target.
     */
    public String target = "";
}
