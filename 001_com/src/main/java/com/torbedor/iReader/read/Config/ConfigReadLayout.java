package com.torbedor.iReader.read.Config;

/**
 * A page layout (paddings, margins, info bar heights, in inches) by its file name, in a mode: 0
 * normal, other values the eye-care mode with wider margins.
 */
public class ConfigReadLayout {
    /** Largest left/right padding the custom-distance window offers (fraction of the width). */
    public static final float MAX_PADDING_LR = 0.5f;
    /** Largest top/bottom padding the custom-distance window offers (fraction of the height). */
    public static final float MAX_PADDING_TB = 0.5f;
    /** Left/right padding of the normal mode. */
    public static final float DEFAULT_LEFT_RIGHT_PADDING = 0.16f;
    /** Top/bottom padding of every mode. */
    public static final float DEFAULT_TOP_BOTTOM_PADDING = 0.05f;

    /** Left/right padding as one value (the custom-distance window edits both sides together). */
    public float paddingLR;
    /** Top/bottom padding as one value. */
    public float paddingTB;
    public String name;
    public int mode;
    public float paddingLeft;
    public float paddingRight;
    public float paddingTop;
    public float paddingBottom;
    public float marginLeft;
    public float marginRight;
    public float marginTop;
    public float marginBottom;
    public float topInfoBarHeight;
    public float bottomInfoBarHeight;
    /** Two-page (real book) layout in landscape. */
    public boolean realBook;

    public static ConfigReadLayout load(String name, int mode) {
        ConfigReadLayout layout = new ConfigReadLayout();
        // A null name becomes "", so the "realbook" check below never meets null.
        layout.name = name == null ? "" : name;
        layout.mode = mode;
        // Any mode other than 0 widens each side from 0.16 to 0.24.
        float side = mode == 0 ? DEFAULT_LEFT_RIGHT_PADDING : 0.24f;
        layout.paddingLeft = side;
        layout.paddingRight = side;
        layout.paddingTop = DEFAULT_TOP_BOTTOM_PADDING;
        layout.paddingBottom = DEFAULT_TOP_BOTTOM_PADDING;
        // paddingLR holds the same side value, so the custom-distance window starts from the
        // current padding.
        layout.paddingLR = side;
        layout.paddingTB = DEFAULT_TOP_BOTTOM_PADDING;
        layout.marginLeft = 0f;
        layout.marginRight = 0f;
        layout.marginTop = 0f;
        layout.marginBottom = 0f;
        layout.topInfoBarHeight = 0.25f;
        layout.bottomInfoBarHeight = 0.25f;
        // Two-page layout is chosen by name only: any name containing "realbook" turns it on.
        layout.realBook = layout.name.contains("realbook");
        return layout;
    }
}
