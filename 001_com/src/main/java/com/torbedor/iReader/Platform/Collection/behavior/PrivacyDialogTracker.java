/*
 * Sends analytics events for bookshelf items and for two privacy-agreement dialogs. The bookshelf
 * methods build a JSON payload with fixed position and content fields and pass it straight to
 * MineRely.sensorsTrack. The privacy path works from state stored in SPHelper preferences:
 * exposure booleans and click codes are saved elsewhere, and reportPrivacyDialogState reads them,
 * sends them through SensorsDataHelper.trackWithPageCheck and then clears them. Because of that
 * reset, each stored exposure or click is reported once per save.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.plugin.MineRely;

import org.json.JSONObject;

public class PrivacyDialogTracker {

    /**
     * Puts all four per-dialog keys back to their "nothing recorded" defaults, which are the same
     * defaults reportPrivacyDialogState reads with. "privacy_dialog_has_expose" is not cleared, so
     * it carries over between reports.
     */
    private static void resetPrivacyDialogState() {
        SPHelper.getInstance().setBoolean("privacy_dialog_one_expose", false);
        SPHelper.getInstance().setBoolean("privacy_dialog_two_expose", false);
        SPHelper.getInstance().setInt("privacy_dialog_one_click", 0);
        SPHelper.getInstance().setInt("privacy_dialog_two_click", 0);
    }

    /**
     * Reports a tap on a cloud-bookshelf item, using the book name as the button label. Exceptions
     * from building the JSON or from tracking are caught and dropped, so the caller never sees
     * them.
     */
    public static void trackBookshelfClick(String bookName, String itemId, String itemType, String tabName) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("position", "云书架");
            extra.put("block", "item");
            extra.put("button", bookName);
            extra.put("item_id", itemId);
            extra.put("content", "书架云书架");
            extra.put("item_type", itemType);
            extra.put("tab", tabName);
            MineRely.sensorsTrack("click_Item", extra);
        } catch (Exception e) {
        }
    }

    /**
     * Reports that a cloud-bookshelf item was shown. The item type is always "book", and a null
     * bookEvent sends nothing.
     */
    public static void trackBookshelfGetItem(BookEvent bookEvent, String tabName) {
        if (bookEvent != null) {
            try {
                JSONObject extra = new JSONObject();
                extra.put("position", "云书架");
                extra.put("block", "item");
                extra.put("item_id", bookEvent.getItemId());
                extra.put("content", "书架云书架");
                extra.put("item_type", "book");
                extra.put("tab", tabName);
                MineRely.sensorsTrack("get_Item", extra);
            } catch (Exception e) {
            }
        }
    }


    /**
     * position_id is read from "privacy_dialog_has_expose" at send time, so it shows whether
     * dialog one had been exposed in an earlier report.
     */
    private static void trackPrivacyClick(String position, String content, String button) {
        try {
            final int pageId = SPHelper.getInstance().getInt("privacy_dialog_has_expose", 0);
            final JSONObject extra = new JSONObject();
            extra.put("block", "Item");
            extra.put("position", position);
            extra.put("content", content);
            extra.put("position_id", pageId);
            extra.put("button", button);
            SensorsDataHelper.trackWithPageCheck("click_Item", extra);
        } catch (Exception e) {
        }
    }

    /**
     * Exposure events reuse the position text as the content field and carry no button.
     */
    private static void trackPrivacyExpose(String position) {
        try {
            final int pageId = SPHelper.getInstance().getInt("privacy_dialog_has_expose", 0);
            final JSONObject extra = new JSONObject();
            extra.put("block", "Item");
            extra.put("position", position);
            extra.put("content", position);
            extra.put("position_id", pageId);
            SensorsDataHelper.trackWithPageCheck("get_Item", extra);
        } catch (Exception e) {
        }
    }

    /**
     * Reports in a fixed order: dialog one exposure, dialog one click, dialog two exposure, dialog
     * two click. After that it updates the exposure marker and resets the state. For example, on
     * the first report after dialog one is shown and agreed to, both events carry position_id 0,
     * and only afterwards is the marker set to 1.
     */
    public static void reportPrivacyDialogState() {
        boolean oneDialogExposed = SPHelper.getInstance().getBoolean("privacy_dialog_one_expose", false);
        if (oneDialogExposed) {
            trackPrivacyExpose("新隐私协议弹窗");
        }

        int oneDialogState = SPHelper.getInstance().getInt("privacy_dialog_one_click", 0);
        // A click code of 0 means no click was recorded. Code 1 maps to the first label, and any
        // other non-zero value maps to the second.
        if (oneDialogState != 0) {
            trackPrivacyClick("新隐私协议弹窗", "新隐私协议弹窗", (oneDialogState == 1 ? "同意" : "不同意"));
        }

        boolean twoDialogExposed = SPHelper.getInstance().getBoolean("privacy_dialog_two_expose", false);
        if (twoDialogExposed) {
            trackPrivacyExpose("不同意隐私协议后弹框");
        }

        int twoDialogState = SPHelper.getInstance().getInt("privacy_dialog_two_click", 0);
        if (twoDialogState != 0) {
            trackPrivacyClick("不同意隐私协议后弹框", "不同意隐私协议后弹框", (twoDialogState == 1 ? "同意" : "拒绝"));
        }

        // This runs after all tracking calls, so the events in this same report still carry the
        // marker's earlier value.
        if (oneDialogExposed) {
            SPHelper.getInstance().setInt("privacy_dialog_has_expose", 1);
        }

        // 重置状态（上报后清空）
        resetPrivacyDialogState();
    }

}
