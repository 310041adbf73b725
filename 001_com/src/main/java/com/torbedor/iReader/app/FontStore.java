package com.torbedor.iReader.app;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The reader's downloaded fonts: name, file and type (0 a Chinese font, 1 a classic one, 2 an
 * English one), stored as JSON in the settings.
 */
public class FontStore {

    private static final String KEY = "font_store";
    private static final FontStore INSTANCE = new FontStore();

    public static FontStore getInstance() {
        return INSTANCE;
    }

    /**
     * Each call reads the whole store again; a missing or broken store reads as empty.
     */
    private JSONObject load() {
        try {
            return new JSONObject(SPHelper.getInstance().getString(KEY, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Rewrites the whole JSON, so every write must stay inside the synchronized methods or one
     * write loses another.
     */
    private void save(JSONObject fonts) {
        SPHelper.getInstance().setString(KEY, fonts.toString());
    }

    public synchronized boolean hasFont(String name) {
        return name != null && load().has(name);
    }

    /** Adds the font (name, file, type) when it is not known yet. */
    public synchronized void addFont(String name, String path, int type) {
        // hasFont takes the same lock again, which Java allows, so the check and the add are one
        // step.
        if (name == null || hasFont(name)) {
            return;
        }
        saveFont(name, path, type);
    }

    /**
     * Unlike addFont, this replaces the path and type of a name already known.
     */
    public synchronized void saveFont(String name, String path, int type) {
        if (name == null) {
            return;
        }
        try {
            JSONObject fonts = load();
            JSONObject font = new JSONObject();
            // A null path is stored as "", so getFontMap never hands out a null file.
            font.put("path", path == null ? "" : path);
            font.put("type", type);
            fonts.put(name, font);
            save(fonts);
        } catch (Exception ignore) {
        }
    }

    public synchronized List<String> getFontNames() {
        List<String> names = new ArrayList<>();
        Iterator<String> it = load().keys();
        while (it.hasNext()) {
            names.add(it.next());
        }
        return names;
    }

    /** The fonts of the type, name to file. */
    public synchronized ArrayMap<String, String> getFontMap(int type) {
        ArrayMap<String, String> map = new ArrayMap<>();
        JSONObject fonts = load();
        Iterator<String> it = fonts.keys();
        while (it.hasNext()) {
            String name = it.next();
            JSONObject font = fonts.optJSONObject(name);
            // optInt gives 0 for a font without a type, so such a font counts as a Chinese one.
            if (font != null && font.optInt("type") == type) {
                map.put(name, font.optString("path"));
            }
        }
        return map;
    }

    /** The name of the font whose file is at the path; null when none is. */
    public synchronized String getFontNameByPath(String path) {
        if (path == null) {
            return null;
        }
        JSONObject fonts = load();
        Iterator<String> it = fonts.keys();
        while (it.hasNext()) {
            String name = it.next();
            JSONObject font = fonts.optJSONObject(name);
            // When several fonts share one path, the first in key order is returned.
            if (font != null && path.equals(font.optString("path"))) {
                return name;
            }
        }
        return null;
    }
}
