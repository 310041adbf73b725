package com.galtedor.adsdk.ext.debug;

import android.text.TextUtils;

import org.json.JSONArray;

/**
 * The keyword filter of the feed loaders: an ad whose title or description contains one of the
 * slot's keywords (its data JSON: a JSON array of words, or words separated by commas) is dropped.
 */
public final class KeywordFilter {
    private KeywordFilter() {
    }

    /** Whether {@code title} or {@code desc} contains one of {@code keywords}. */
    public static boolean containsKeyword(String keywords, String title, String desc) {
        // Empty keywords, or no title and no description, means the ad is kept.
        if (TextUtils.isEmpty(keywords) || (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc))) {
            return false;
        }
        for (String word : split(keywords)) {
            if (word.isEmpty()) {
                continue;
            }
            // Plain case-sensitive substring match: "game" matches "gamer" but not "Game".
            if ((title != null && title.contains(word)) || (desc != null && desc.contains(word))) {
                return true;
            }
        }
        return false;
    }

    private static String[] split(String keywords) {
        String text = keywords.trim();
        // Only text starting with "[" is tried as JSON. A malformed array falls through to the
        // comma split.
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                String[] words = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    words[i] = array.optString(i, "").trim();
                }
                return words;
            } catch (Exception ignored) {
                // not JSON: read it as a list below
            }
        }
        // Splits on both the ASCII and the full-width comma: "a, b，c" gives a, b, c. Empty pieces
        // are skipped by the caller.
        String[] words = text.split("[,，]");
        for (int i = 0; i < words.length; i++) {
            words[i] = words[i].trim();
        }
        return words;
    }
}
