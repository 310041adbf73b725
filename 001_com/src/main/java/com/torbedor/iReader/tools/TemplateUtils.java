package com.torbedor.iReader.tools;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fills text templates: "${name}" placeholders from a map, or placeholders written between two
 * markers (for example "$$name$$") found first with extractPlaceholders. A missing or null value
 * leaves "" in the place.
 */
public final class TemplateUtils {

    private TemplateUtils() {
    }

    /** The placeholders of the template, each with its markers, e.g. "$$note$$", in order. */
    public static Set<String> extractPlaceholders(String template, String marker) {
        Set<String> result = new LinkedHashSet<>();
        if (template == null || marker == null || marker.isEmpty()) {
            return result;
        }
        // Markers pair up from left to right: "$$a$$ x $$b$$" gives "$$a$$" and "$$b$$". A last
        // unpaired marker is ignored, and repeated placeholders are kept once, in first order.
        int from = 0;
        while (true) {
            int start = template.indexOf(marker, from);
            if (start < 0) {
                break;
            }
            int end = template.indexOf(marker, start + marker.length());
            if (end < 0) {
                break;
            }
            // An empty pair such as "$$$$" is skipped.
            if (end > start + marker.length()) {
                result.add(template.substring(start, end + marker.length()));
            }
            from = end + marker.length();
        }
        return result;
    }

    /** Puts each placeholder's value (by the name between its markers) in the template. */
    public static String fillTemplate(String template, Map<String, String> values, Set<String> placeholders) {
        if (template == null || placeholders == null) {
            return template;
        }
        String result = template;
        for (String placeholder : placeholders) {
            // A placeholder with no value, or no map at all, leaves "".
            String value = values == null ? null : values.get(nameOf(placeholder));
            // Replaces every occurrence, as plain text.
            result = result.replace(placeholder, value == null ? "" : value);
        }
        return result;
    }

    /** Puts each value in the template's "${name}" places. */
    public static String fillTemplate(String template, Map<String, String> values) {
        if (template == null || values == null) {
            return template;
        }
        String result = template;
        for (Map.Entry<String, String> e : values.entrySet()) {
            String value = e.getValue();
            // Only keys in the map are replaced; a "${x}" with no entry stays in the text. A null
            // key looks for "${null}".
            result = result.replace("${" + e.getKey() + "}", value == null ? "" : value);
        }
        return result;
    }

    private static String nameOf(String placeholder) {
        int start = 0;
        int end = placeholder.length();
        // Strips the marker characters from both ends: "$$my_note$$" gives "my_note", and a
        // placeholder of marks only gives "".
        while (start < end && !isNameChar(placeholder.charAt(start))) {
            start++;
        }
        while (end > start && !isNameChar(placeholder.charAt(end - 1))) {
            end--;
        }
        return placeholder.substring(start, end);
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
