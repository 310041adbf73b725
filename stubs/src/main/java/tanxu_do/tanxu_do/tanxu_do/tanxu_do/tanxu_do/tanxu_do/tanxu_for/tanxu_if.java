// Stand-in for the Alimama Tanx ad SDK (not served by a registry): its cache of table-screen ads by request id.
// No ad is ever put in here, so a lookup finds nothing.
package tanxu_do.tanxu_do.tanxu_do.tanxu_do.tanxu_do.tanxu_do.tanxu_for;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class tanxu_if {
    public static final Map<String, Object> IiiI11i = new ConcurrentHashMap<>();

    /** Drops the ad kept for this request id. */
    public static void IiiI11i(String reqId) {
        if (reqId != null) {
            IiiI11i.remove(reqId);
        }
    }
}
