/*
 * Holds an insertion-ordered map of entries plus a page url, headers, an enabled flag and a
 * position cursor. Constructors that take a single url store it under DEFAULT_KEY, so entry 0 is
 * that url. getKey and getValue read the entry at position by walking the key set in insertion
 * order.
 */
package com.dorbetor.store;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class RequestParams {

    public LinkedHashMap entries = new LinkedHashMap<>();
    public static final String DEFAULT_KEY = "URL_KEY_DEFAULT";

    public String url = "";

    public int position;
    public Object[] values;

    public HashMap<String, String> headers = new HashMap<>();

    public boolean enabled = false;

    /**
     * Linear in position; a negative or too large position returns null. With entries
     * {DEFAULT_KEY: "a", "k": "b"}, keyAt(1) is "k".
     */
    public String keyAt(int position) {
        int i = 0;
        for (Object key : this.entries.keySet()) {
            if (i++ == position) {
                return key.toString();
            }
        }
        return null;
    }

    public Object getKey() {
        return keyAt(position);
    }

    public Object getValue() {
        return valueAt(position);
    }

    public Object valueAt(int position) {
        int i = 0;
        for (Object key : this.entries.keySet()) {
            if (i++ == position) {
                return entries.get(key);
            }
        }
        return null;
    }

    public boolean contains(Object value) {

        // A null argument gives false even when the map holds a null value.
        if (value != null) {
            return entries.containsValue(value);
        }

        return false;
    }

    /**
     * Copies only entries and url; position restarts at 0, and headers, values and enabled take
     * their defaults.
     */
    public RequestParams copy() {
        LinkedHashMap map = new LinkedHashMap();
        map.putAll(this.entries);

        return new RequestParams(map, url);
    }

    public RequestParams(String url) {
        // The url becomes the entry value; the url field keeps its empty default.
        entries.put(DEFAULT_KEY, url);
        this.position = 0;
    }

    public RequestParams(Object url) {
        entries.put(DEFAULT_KEY, url);
        this.position = 0;
    }

    public RequestParams(LinkedHashMap m) {
        entries.clear();
        entries.putAll(m);
        this.position = 0;

    }

    public RequestParams(LinkedHashMap m, String url) {
        entries.clear();
        entries.putAll(m);
        this.url = url;
        this.position = 0;
    }

    public RequestParams(String url, String pageUrl) {
        entries.put(DEFAULT_KEY, url);
        this.url = pageUrl;
        this.position = 0;
    }
}
