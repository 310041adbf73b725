/*
 * Sends a click_Item tracking event when the share entry of the reading menu is picked; every
 * other item is ignored.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;

import org.json.JSONException;
import org.json.JSONObject;

class MenuItemTrackListener implements ListenerSite {

    final BookMenuBarListener outer;

    MenuItemTrackListener(BookMenuBarListener outer) {
        this.outer = outer;
    }

    @Override
    public void onSite(MenuItem item) {
        // 19 is the share entry of the reading menu
        if (item.mId == 19) {
            try {
                JSONObject jsonObject = new JSONObject();
                // from_page and item_id come straight from the fragment, and page is its screen
                // name; the remaining fields are fixed labels.
                jsonObject.put("from_page", this.outer.task.fragment.fromPage);
                jsonObject.put("page", this.outer.task.fragment.getFragmentScreenName());
                jsonObject.put("block", "item");
                jsonObject.put("position", "阅读页-菜单");
                jsonObject.put("content", "分享");
                jsonObject.put("item_id", this.outer.task.fragment.getBookId2());
                MineRely.sensorsTrack("click_Item", jsonObject);
            } catch (JSONException e) {
            }
        }
    }
}
