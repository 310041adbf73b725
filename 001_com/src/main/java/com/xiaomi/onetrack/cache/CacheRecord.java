/*
 * Holds one row read back from the cache table as RecordQueryTask fills it; every field is public
 * and is set directly.
 */
package com.xiaomi.onetrack.cache;

import mimo_1011.strings.codec.StringDecoder;

import org.json.JSONObject;

public class CacheRecord {

    public String key;
    public JSONObject extras;
    /**
     * Not a stored column: RecordQueryTask derives it from extras through
     * ConfigStore.parsePercent.
     */
    public long value;
    public String data;
    public long createTime;

    @Override
    public String toString() {
        return StringDecoder.decode(new byte[]{}, "") + key
                + "" + StringDecoder.decode(new byte[]{}, "") + value
                + StringDecoder.decode(new byte[]{}, "") + createTime
                + StringDecoder.decode(new byte[]{}, "") + data + ""
                + StringDecoder.decode(new byte[]{}, "")
                + extras + "";
    }
}
