package com.torbedor.iReader.ui.view.widget.editor.bean;

/**
 * One emoticon of a pack, as the server lists it and the local table keeps it. sticker_str is the
 * text the emoticon stands for in a comment; valid is 0 for an emoticon that was withdrawn.
 */
public class EmotInfo {
    public int id;
    public int pack_id;
    public String name;
    public int order;
    public String sticker_url;
    public int style;
    public int row;
    public String sticker_str;
    public long updated_time;
    /**
     * A new instance counts as valid unless valid is set to 0.
     */
    public int valid = 1;

    @Override
    public String toString() {
        // Gives the text the emoticon stands for, or "" when sticker_str is null.
        return sticker_str == null ? "" : sticker_str;
    }
}
