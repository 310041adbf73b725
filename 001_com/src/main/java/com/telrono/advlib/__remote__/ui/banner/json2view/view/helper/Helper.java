package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

/**
 * Applies a JSON style's attributes to the view built from it.
 */
public interface Helper {
    void setViewProperties();
}
