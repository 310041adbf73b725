package com.telrono.advlib.__remote__.ui.banner.json2view.view.view;

/**
 * An image view of a JSON style: its image attributes.
 */
public interface IImageView extends IView {
    String getDefaultUrl();

    /**
     * The side left square, in string form, as ExImageView2.setExcludeCorner takes it.
     */
    String getExcludeCorner();

    String getPriorityData();

    String getScaleType();
}
