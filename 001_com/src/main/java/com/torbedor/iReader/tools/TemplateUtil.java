package com.torbedor.iReader.tools;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills an html template whose placeholders are bare words, as the reader's page templates write
 * them ("text_color", "book_content", "btn_yellow"): each key of the map is replaced, as a whole
 * word only, by its value. A whole word keeps "title" from touching "subtitle" or "titleImg".
 */
public class TemplateUtil {

    public static String fill(String template, Map<String, String> values) {
        if (template == null || values == null || values.isEmpty()) {
            return template;
        }
        String result = template;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            if (key == null || key.isEmpty()) {
                continue;
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Underscore is a word character, so "title" does not match inside "book_title".
            // Entries apply in the map's order, so a value that contains a later key is replaced
            // too. quoteReplacement keeps '$' and '\' in values literal.
            result = Pattern.compile("\\b" + Pattern.quote(key) + "\\b").matcher(result)
                    .replaceAll(Matcher.quoteReplacement(value));
        }
        return result;
    }
}
