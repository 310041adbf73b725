package com.torbedor.iReader.ui.view.widget.editor;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;

/**
 * 编辑器（ZyEditorView）的打点。所有事件都带 entrance（见 ZyEditorHelper.ENTRANCE_*），
 * 书内想法另带 inbook=1。
 */
public final class EditorStatsReporter {

    private static final String EVENT_PREFIX = "zyeditor_";

    private EditorStatsReporter() {
    }

    /**
     * Every event name gets the "zyeditor_" prefix. For example, action "show" is sent as
     * "zyeditor_show".
     */
    private static void report(String action, ArrayMap<String, String> params) {
        BEvent.event(EVENT_PREFIX + action, params);
    }

    private static ArrayMap<String, String> params(int entrance, boolean ideaInBook) {
        // inbook is always sent as "1" or "0", never as true or false.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("entrance", String.valueOf(entrance));
        map.put("inbook", ideaInBook ? "1" : "0");
        return map;
    }

    /**
     * The toolbar click events carry no entrance or inbook parameters.
     */
    public static void reportInsertBookClick() {
        report("insert_book", new ArrayMap<String, String>());
    }

    public static void reportInsertImgClick() {
        report("insert_img", new ArrayMap<String, String>());
    }

    public static void reportStyleClick() {
        report("style", new ArrayMap<String, String>());
    }

    public static void reportBoldClick() {
        report("bold", new ArrayMap<String, String>());
    }

    public static void reportRedClick() {
        report("red", new ArrayMap<String, String>());
    }

    /** 打赏开关（点赞赚打赏）显示。 */
    public static void reportSuperStatus(int entrance, String value) {
        // Unlike params(), this event has no inbook key.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("entrance", String.valueOf(entrance));
        // A null value is sent as the text "null".
        map.put("status", String.valueOf(value));
        report("super_status", map);
    }

    public static void reportSuperStatus(int entrance, int value) {
        reportSuperStatus(entrance, String.valueOf(value));
    }

    /** 键盘和表情盘之间切换。 */
    public static void reportToggleInput(int entrance, boolean ideaInBook) {
        report("toggle_input", params(entrance, ideaInBook));
    }

    /** 提交前的检查。 */
    public static void reportSubmitCheck(int entrance, boolean ideaInBook) {
        report("submit_check", params(entrance, ideaInBook));
    }

    public static void reportEmotClick(int entrance, boolean ideaInBook, EmotInfo item) {
        ArrayMap<String, String> map = params(entrance, ideaInBook);
        // Without an item the event is still sent, only without emot_id and pack_id.
        if (item != null) {
            map.put("emot_id", String.valueOf(item.id));
            map.put("pack_id", String.valueOf(item.pack_id));
        }
        report("emot_click", map);
    }

    /** 提交按钮：type 1、2 是两个不同的提交入口。 */
    public static void reportSubmitClick(int entrance, int type) {
        // The submit event has only entrance and type, with no inbook key.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("entrance", String.valueOf(entrance));
        map.put("type", String.valueOf(type));
        report("submit", map);
    }

    public static void reportVisible(int entrance, boolean ideaInBook) {
        report("show", params(entrance, ideaInBook));
    }
}
