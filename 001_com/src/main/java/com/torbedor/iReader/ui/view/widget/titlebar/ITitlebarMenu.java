package com.torbedor.iReader.ui.view.widget.titlebar;

/**
 * A title-bar menu view that takes the bar's icon colour.
 */
public interface ITitlebarMenu {
    /**
     * color is the bar's icon colour, which is applied to this menu view.
     */
    void setColorFilter(int color);
}
