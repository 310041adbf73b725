package com.telrono.advlib.__remote__.ui.banner.json2view.view.view;

/**
 * The blurred-background image view of a JSON style.
 */
public interface IMistBlurBgImageView extends IView {
    /**
     * As in IImageView, the side whose corners stay square.
     */
    String getExcludeCorner();
}
