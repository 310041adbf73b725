package scan;

import org.json.JSONObject;

/** A book a scanned code offers to download. */
public class QrBookItem {
    /**
     * Fields stay 0 or "" when neither key spelling is in the answer.
     */
    public int bookId;
    public String title = "";
    public String fileName = "";
    public String downloadUrl = "";
    public String resourceName = "";
    public int resourceId;
    public int resourceType;
    public int resourceVersion;
    /** 1 with sub type 5: a subscription, handed on as it came (data). */
    public int actionType;
    public int actionSubType;
    /**
     * The whole book object as it came, kept to be handed on.
     */
    public JSONObject data;
}
