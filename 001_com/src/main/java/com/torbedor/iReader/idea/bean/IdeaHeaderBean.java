/*
 * Header entry that holds only a title and always reports UI type 6.
 */
package com.torbedor.iReader.idea.bean;

public class IdeaHeaderBean implements IdeaItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getUIType() {
        return 6;
    }

}
