package com.torbedor.iReader.tools;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * String checks and small formatters.
 */
public class StringUtil {

    private static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern NUMERIC_PATTERN = Pattern.compile("^-?\\d+$");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Empty, or the text "null" as some servers send it. */
    public static boolean isEmptyNull(String text) {
        return isEmpty(text) || "null".equalsIgnoreCase(text);
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    public static boolean isEmptyOrNull(String text) {
        return isEmptyNull(text);
    }

    public static boolean isEmptyString(String text) {
        return isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Blank or "null": a value that cannot be used. */
    public static boolean isInvalid(String text) {
        return isBlank(text) || "null".equalsIgnoreCase(text.trim());
    }

    public static boolean isValid(String text) {
        return !isInvalid(text);
    }

    public static boolean isSame(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isIpAddress(String address) {
        return !isEmpty(address) && IP_PATTERN.matcher(address).matches();
    }

    public static boolean isNumeric(String text) {
        return !isEmpty(text) && NUMERIC_PATTERN.matcher(text).matches();
    }

    public static boolean isUrl(String url) {
        if (isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** The text as a quoted SQL literal, single quotes doubled. */
    public static String escapeSql(String text) {
        return DatabaseUtils.sqlEscapeString(text == null ? "" : text);
    }

    /** part out of total, in percent; 0 when total is 0. */
    public static float getPercent(int part, int total) {
        if (total == 0) {
            return 0f;
        }
        return part * 100f / total;
    }

    /** done out of total as a whole percent, as text; "0" when total is 0. */
    public static String formatPercent(int total, int done) {
        if (total <= 0) {
            return "0";
        }
        int percent = (int) (done * 100L / total);
        return String.valueOf(Math.max(0, Math.min(100, percent)));
    }

    /** A title without surrounding blanks and book-title marks. */
    public static String formatTitle(String title) {
        if (title == null) {
            return "";
        }
        String t = title.trim();
        if (t.startsWith("《") && t.endsWith("》") && t.length() >= 2) {
            t = t.substring(1, t.length() - 1);
        }
        return t;
    }

    /** The name with characters that files may not carry replaced by '_'. */
    public static String toSafeFileName(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
    }

    public static int countEnglishChars(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                count++;
            }
        }
        return count;
    }
}
