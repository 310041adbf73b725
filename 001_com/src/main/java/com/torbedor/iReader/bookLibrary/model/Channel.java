package com.torbedor.iReader.bookLibrary.model;

import com.torbedor.iReader.ui.fragment.base.ClassCache;

/**
 * A channel of the book store: a page (a web page, or a native plugin page when isNative) shown as
 * one tab. mFragmentClient keeps the channel's page fragment while the store pager holds it.
 */
public class Channel {
    public String id;
    public String name;
    public String url;
    public String type;
    public String extra;
    public boolean isEditable;
    public boolean showNewIcon;
    public int sortIndex = -1;
    public int preference;
    public boolean isNative;
    public transient ClassCache mFragmentClient;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Channel)) {
            return false;
        }
        Channel other = (Channel) o;
        return id != null ? id.equals(other.id) : other.id == null;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
