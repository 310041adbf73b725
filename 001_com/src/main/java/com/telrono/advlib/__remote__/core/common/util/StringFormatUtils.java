package com.telrono.advlib.__remote__.core.common.util;

import java.util.IllegalFormatException;

/**
 * String.format that never throws: a template that does not fit its values comes back as it is.
 */
public final class StringFormatUtils {
    private StringFormatUtils() {
    }

    public static String format(String template, Object[] values) {
        if (template == null) {
            return "";
        }
        try {
            // Only IllegalFormatException is caught, such as a missing argument or a wrong
            // conversion; "%d" with a string value comes back as "%d".
            return String.format(template, values);
        } catch (IllegalFormatException e) {
            return template;
        }
    }
}
