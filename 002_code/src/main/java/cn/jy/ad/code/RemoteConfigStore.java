package cn.jy.ad.code;

import org.json.JSONObject;

/** The remote config that the last ad response carried. */
public final class RemoteConfigStore {
    /**
     * volatile and replaced whole, so readers see either the old or the new object.
     */
    public volatile JSONObject config = new JSONObject();

    public void update(String data) throws Exception {
        // Text that doesn't parse throws and leaves the old config.
        config = new JSONObject(data);
    }
}
