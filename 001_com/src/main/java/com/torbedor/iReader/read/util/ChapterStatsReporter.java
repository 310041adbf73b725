package com.torbedor.iReader.read.util;

import android.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.Map;

/**
 * Reports what the reader does in the reading page's menus and chapter list (settings, tabs,
 * downloads, orders) as click and show events of the reading page.
 */
public class ChapterStatsReporter {

    private static final String PAGE_TYPE = "reading";
    private static final String PAGE_NAME = "阅读页";

    /**
     * Builds the event fields. A null book id or type is sent as "", and a null value leaves
     * "cli_res_name" out instead of sending it empty. The map can be changed, so callers may add
     * "block_id" before sending.
     */
    private static Map<String, String> segmentation(String bookId, String resType, String value) {
        Map<String, String> map = new ArrayMap<>();
        map.put("page_type", PAGE_TYPE);
        map.put("page_name", PAGE_NAME);
        map.put("page_key", bookId == null ? "" : bookId);
        map.put("cli_res_type", resType == null ? "" : resType);
        if (value != null) {
            map.put("cli_res_name", value);
        }
        return map;
    }

    private static void click(String bookId, String resType, String value) {
        BEvent.clickEvent(segmentation(bookId, resType, value), true, null);
    }

    private static void show(String bookId, String resType, String value) {
        BEvent.showEvent(segmentation(bookId, resType, value), true, null);
    }

    /**
     * A click that also carries "block_id" set to eventId. It never sends "cli_res_name".
     */
    private static void clickWithId(String eventId, String bookId, String resType) {
        Map<String, String> map = segmentation(bookId, resType, null);
        map.put("block_id", eventId);
        BEvent.clickEvent(map, true, null);
    }

    /** An action in the reading page's menus. */
    public static void report(String bookId, String action) {
        click(bookId, action, null);
    }

    public static void reportWithValue(String bookId, String action, String value) {
        click(bookId, action, value);
    }

    public static void reportAction(String bookId, String action) {
        click(bookId, action, null);
    }

    public static void reportClick(String bookId, String action) {
        click(bookId, action, null);
    }

    public static void reportClick(String eventId, String bookId, String action) {
        clickWithId(eventId, bookId, action);
    }

    public static void reportClickWithValue(String bookId, String action, String value) {
        click(bookId, action, value);
    }

    public static void reportEvent(String eventId, String bookId, String action) {
        clickWithId(eventId, bookId, action);
    }

    /**
     * A show event with "block_id". The block name goes in "cli_res_type", as the action does for
     * clicks.
     */
    public static void reportShow(String eventId, String bookId, String block) {
        Map<String, String> map = segmentation(bookId, block, null);
        map.put("block_id", eventId);
        BEvent.showEvent(map, true, null);
    }

    /**
     * The value is "vip" or "normal". The action type comes from the caller, whereas
     * reportDownloadClick always uses "download".
     */
    public static void reportDownload(String bookId, String action, boolean vip) {
        click(bookId, action, vip ? "vip" : "normal");
    }

    public static void reportDownloadClick(String bookId, boolean vip) {
        click(bookId, "download", vip ? "vip" : "normal");
    }

    public static void reportOrderClick(String bookId, String action) {
        click(bookId, action, null);
    }

    public static void reportReadMode(String bookId, String mode) {
        click(bookId, "read_mode", mode);
    }

    public static void reportFeatureClick(String bookId, String feature, boolean locked) {
        click(bookId, feature, locked ? "locked" : "open");
    }

    public static void reportSettingChange(String bookId, String setting, String value) {
        click(bookId, setting, value);
    }

    /**
     * When locked, "_locked" is added to the value, so "large" becomes "large_locked". A null
     * value becomes "null_locked".
     */
    public static void reportSettingState(String bookId, String setting, String value, boolean locked) {
        click(bookId, setting, locked ? value + "_locked" : value);
    }

    /** A tab of the chapter list (catalog, notes, bookmarks) clicked. */
    public static void reportTabClicked(String bookId, int index) {
        // The index is sent as its decimal text, so tab 2 gives "2". The click and the show of a
        // tab share the type "chapter_tab" and differ only in event kind.
        click(bookId, "chapter_tab", String.valueOf(index));
    }

    public static void reportTabSelected(String bookId, int index) {
        show(bookId, "chapter_tab", String.valueOf(index));
    }

    public static void trackSetting(String bookId, String setting, String value) {
        click(bookId, setting, value);
    }

    public static void trackSettingEvent(String bookId, String event) {
        click(bookId, "setting", event);
    }

    public static void trackSettingShow(String bookId, boolean fromReader) {
        // fromReader picks "reader", otherwise "global".
        show(bookId, "setting", fromReader ? "reader" : "global");
    }

    public static void trackSettingSwitch(String bookId, String event, boolean locked) {
        click(bookId, "setting", locked ? event + "_locked" : event);
    }
}
