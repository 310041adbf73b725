package com.torbedor.iReader.idea.bean;

/**
 * Header row of the wonderful-notes part of the notes list: its title (the reader circle's name)
 * and a switch between all notes and the user's own notes. UI type 6.
 */
public class BadgeDrawable implements IdeaItem {

    /**
     * This is the row type getUIType() answers. The list uses it to choose this row's layout.
     */
    public static final int UI_TYPE = 6;

    private String title;

    /**
     * Without a title, getTitle() answers null until setTitle is called.
     */
    public BadgeDrawable() {
    }

    public BadgeDrawable(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getUIType() {
        return UI_TYPE;
    }
}
