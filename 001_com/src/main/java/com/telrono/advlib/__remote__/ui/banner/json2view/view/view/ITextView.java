package com.telrono.advlib.__remote__.ui.banner.json2view.view.view;

/**
 * A text view of a JSON style: its text and text attributes.
 */
public interface ITextView extends IView {
    String getEllipsize();

    String getExcludeAdSign();

    String getForceBold();

    String getHighLightColor();

    String getHighLightText();

    String getIncludeFontPadding();

    String getLineSpacingExtra();

    String getMaxEms();

    String getMaxLines();

    String getMaxWidth();

    String getMoreLineMaxEms();

    String getPaintFlags();

    String getPressedTextColor();

    String getPriorityData();

    String getRandomRange();

    String getScrollbars();

    String getSingleLine();

    String getText();

    String getTextColor();

    /**
     * A size string such as "14sp" or "12dp", which DimenUtils.stringToPx turns into px; bad text
     * gives 0.
     */
    String getTextSize();

    String getTextStyle();

    String getTypeface();
}
