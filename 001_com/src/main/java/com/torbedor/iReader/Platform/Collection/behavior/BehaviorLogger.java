package com.torbedor.iReader.Platform.Collection.behavior;

import android.util.DisplayMetrics;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.torbedor.iReader.app.APP;

/**
 * Click and action events of the shelf, the reader and the comic reader, each reported as one
 * behaviour event (page, block, clicked resource and extra fields) through {@link BEvent}.
 */
public final class BehaviorLogger {

    private static final String PAGE_SHELF = "bookshelf";
    private static final String PAGE_READING = "reading";

    /** Whether the shelf shows groups (true) or a plain list. */
    private static volatile boolean sGroupMode;

    private BehaviorLogger() {
    }

    // ------------------------------------------------------------------ shelf display mode

    public static void setGroupMode(boolean groupMode) {
        // All three setters write the same flag. Only the one-argument logClick reads it; the
        // other shelf calls take the mode as an argument.
        sGroupMode = groupMode;
    }

    public static void setListMode(boolean groupMode) {
        // Despite the name, true here means group mode, as it does in setGroupMode.
        sGroupMode = groupMode;
    }

    public static void updateDisplayType(boolean groupMode) {
        sGroupMode = groupMode;
    }

    private static String displayType(boolean groupMode) {
        // Sent as display_type: true gives "group", false gives "list".
        return groupMode ? "group" : "list";
    }

    // ------------------------------------------------------------------ screen size

    public static int getScreenWidth() {
        // Uses the application context's resources, so it works without an activity.
        DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    // ------------------------------------------------------------------ shelf

    /** A shelf button without a name. */
    public static void logClick(String resType) {
        // Reads the shared flag at call time. The resource name is empty and isButton false.
        logClick(resType, "", sGroupMode, false);
    }

    public static void logClick(String resType, String resName, boolean groupMode, boolean isButton) {
        // block_type is "button" for buttons and empty otherwise; the display mode travels as an
        // extra field.
        report(PAGE_SHELF, "", "", resType, resName, isButton ? "button" : "", "", "", displayExt(groupMode));
    }

    public static void logEvent(String resType, String resName, boolean groupMode) {
        report(PAGE_SHELF, "", "", resType, resName, "", "", "", displayExt(groupMode));
    }

    public static void logEvent(String resType, String resName, boolean groupMode, boolean isButton) {
        report(PAGE_SHELF, "", "", resType, resName, isButton ? "button" : "", "", "", displayExt(groupMode));
    }

    public static void logBookClick(String bookId, String bookName, boolean groupMode) {
        // bookId goes into cli_res_id; page name and key stay empty for shelf events.
        report(PAGE_SHELF, "", "", "book", bookName, "", "", bookId, displayExt(groupMode));
    }

    public static void logBannerBookClick(String bookName, Object bookId) {
        // No display_type extra here, unlike the other shelf clicks. A null bookId is sent as the
        // text "null", not as an empty field.
        report(PAGE_SHELF, "", "", "book", bookName, "banner", "", String.valueOf(bookId), null);
    }

    public static void logTaskClick(String resType, String resName, boolean recyclerStyle) {
        report(PAGE_SHELF, "", "", resType, resName, "task", "", "", styleExt(recyclerStyle));
    }

    public static void logTaskEntryClick(String resType, String resName, boolean recyclerStyle, boolean isButton) {
        // For buttons, "button" replaces the "task" block type rather than adding to it.
        report(PAGE_SHELF, "", "", resType, resName, isButton ? "button" : "task", "", "", styleExt(recyclerStyle));
    }

    // ------------------------------------------------------------------ reader

    /** The comic pay page: its action and value on the book. */
    public static void logEvent(String pageType, String pageName, String pageKey, String action, String value) {
        ArrayMap<String, String> ext = new ArrayMap<>();
        // value is the only extra field; action becomes the clicked resource type.
        ext.put("value", value);
        report(pageType, pageName, pageKey, action, "", "", "", "", ext);
    }

    public static void logEvent(String pageType, String pageName, String pageKey, String resType, String resName,
                                String blockType, String blockName, SimpleArrayMap<String, String> ext) {
        report(pageType, pageName, pageKey, resType, resName, blockType, blockName, "", ext);
    }

    public static void logAction(String pageType, String pageName, String pageKey, String resType, String resName,
                                 String blockType, String blockName, SimpleArrayMap<String, String> ext) {
        // Same fields as logEvent, trackClick and logCircleEvent: the four differ only in name,
        // and cli_res_id is always empty.
        report(pageType, pageName, pageKey, resType, resName, blockType, blockName, "", ext);
    }

    public static void trackClick(String pageType, String pageName, String pageKey, String resType, String resName,
                                  String blockType, String blockName, SimpleArrayMap<String, String> ext) {
        report(pageType, pageName, pageKey, resType, resName, blockType, blockName, "", ext);
    }

    public static void logCircleEvent(String pageType, String pageName, String pageKey, String resType, String resName,
                                      String blockType, String blockName, SimpleArrayMap<String, String> ext) {
        report(pageType, pageName, pageKey, resType, resName, blockType, blockName, "", ext);
    }

    /** As {@link #logAction}, the extra fields of both maps joined. */
    public static void logMarkEvent(String pageType, String pageName, String pageKey, String resType, String resName,
                                    String blockType, String blockName, SimpleArrayMap<String, String> ext,
                                    SimpleArrayMap<String, String> insertParams) {
        ArrayMap<String, String> all = new ArrayMap<>();
        // Either map may be null. On a shared key insertParams wins, because it is put last.
        if (ext != null) {
            all.putAll(ext);
        }
        if (insertParams != null) {
            all.putAll(insertParams);
        }
        report(pageType, pageName, pageKey, resType, resName, blockType, blockName, "", all);
    }

    public static void logFontPageSelected(String bookName, String bookId, String page) {
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("page", page);
        report(PAGE_READING, bookName, bookId, "font_page", "", "window", "", "", ext);
    }

    public static void logScrollPageClick(String bookName, Object bookId, boolean blocked, boolean selected) {
        ArrayMap<String, String> ext = new ArrayMap<>();
        // blocked is sent as "1"/"0", but status as "on"/"off".
        ext.put("blocked", blocked ? "1" : "0");
        ext.put("status", selected ? "on" : "off");
        report(PAGE_READING, bookName, String.valueOf(bookId), "scroll_page", "", "window", "", "", ext);
    }

    public static void trackRotateScreen(String bookName, Object bookId, boolean vip) {
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("vip", vip ? "1" : "0");
        report(PAGE_READING, bookName, String.valueOf(bookId), "rotate_screen", "", "window", "", "", ext);
    }

    public static void onReadResume(Object bookId) {
        // String.valueOf turns a null id into the text "null".
        report(PAGE_READING, "", String.valueOf(bookId), "resume", "", "", "", "", null);
    }

    public static void onShareBook(String bookName, Object bookId) {
        report(PAGE_READING, bookName, String.valueOf(bookId), "share", "", "", "", "", null);
    }

    // ------------------------------------------------------------------ inner

    private static ArrayMap<String, String> displayExt(boolean groupMode) {
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("display_type", displayType(groupMode));
        return ext;
    }

    private static ArrayMap<String, String> styleExt(boolean recyclerStyle) {
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("style", recyclerStyle ? "recycler" : "default");
        return ext;
    }

    private static void report(String pageType, String pageName, String pageKey, String resType, String resName,
                               String blockType, String blockName, String resId, SimpleArrayMap<String, String> ext) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // Every standard field is always present, with null turned into an empty string, so the
        // receiver sees a fixed key set.
        map.put("page_type", nonNull(pageType));
        map.put("page_name", nonNull(pageName));
        map.put("page_key", nonNull(pageKey));
        map.put("cli_res_type", nonNull(resType));
        map.put("cli_res_name", nonNull(resName));
        map.put("cli_res_id", nonNull(resId));
        map.put("block_type", nonNull(blockType));
        map.put("block_name", nonNull(blockName));
        // Extras are copied after the standard fields, so an extra with the same key, such as
        // page_type, overrides it.
        if (ext != null) {
            for (int i = 0; i < ext.size(); i++) {
                // Extra values do not pass through nonNull and may be null.
                map.put(ext.keyAt(i), ext.valueAt(i));
            }
        }
        BEvent.clickEvent(map, true, null);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
