package com.telrono.advlib.__remote__.ui.banner.json2view.view.view;

/**
 * The extended image view of a JSON style: its image attributes.
 */
public interface IExImageView2 extends IView {
    /**
     * Like every getter here, a raw style string that callers parse themselves.
     */
    String getAutoPlay();

    String getCircleOutBorder();

    String getDefaultUrl();

    /**
     * The flag that ExImageView2.setDisableClipcanvas takes, in string form.
     */
    String getDisableClipCanvas();

    String getExcludeCorner();

    String getGrayImage();

    String getScaleType();
}
