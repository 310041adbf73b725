package com.torbedor.iReader.tools;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON to objects and back, through one Gson. Text that cannot be read answers null.
 */
public class JsonUtil {

    /**
     * One shared instance for every caller; Gson holds no state between calls, so threads can
     * share it.
     */
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }

    /**
     * Null input, or text Gson cannot read, answers null; the failure is logged.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || clazz == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return object == null ? null : GSON.toJson(object);
    }

    /** The JSON array as a list of the class. */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (json == null || clazz == null) {
            return list;
        }
        try {
            // Text that is not a JSON array throws here. The list then comes back empty, or
            // holding the elements read before the failing one.
            for (com.google.gson.JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(GSON.fromJson(e, clazz));
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return list;
    }

    public static <T> List<T> toArray(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    /** The response text made ready for a JSON reader: byte-order mark and outer blanks taken off. */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        // Trimming comes first but does not remove U+FEFF, so blanks right after the mark are
        // kept.
        String s = text.trim();
        if (s.startsWith("\uFEFF")) {
            s = s.substring(1);
        }
        return s;
    }
}
