package com.torbedor.iReader.ui.view.widget.editor.bean;

import java.util.List;

/**
 * An emoticon pack: its layout in the picker (row x col per page, sizes shown and in the editor),
 * its price (is_free 0 is a paid pack, own 1 when bought) and its emoticons. Two packs are equal
 * when they have the same id and update time, so a changed pack counts as new.
 */
public class EmotPackInfo {
    public int id;
    public String name;
    public String support_entrace;
    public int type;
    public String pack_url;
    public int show_width;
    public int show_height;
    public int edit_width;
    public int edit_height;
    public int row;
    public int col;
    public int order;
    public String icon;
    public String desc1;
    public String desc2;
    public String base_price;
    public String amount;
    public int is_free;
    public int own;
    public long updated_time;
    public List<EmotInfo> sticker_info;

    /**
     * Only id and updated_time are compared. A pack whose own or sticker_info changed still equals
     * its old copy unless updated_time changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EmotPackInfo)) {
            return false;
        }
        EmotPackInfo other = (EmotPackInfo) o;
        return id == other.id && updated_time == other.updated_time;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, folding the long's upper and lower halves together.
        return 31 * id + (int) (updated_time ^ (updated_time >>> 32));
    }
}
