package com.torbedor.iReader.read.Config;

/**
 * A page layout (paddings, margins, info bar heights, in inches) by its file name, in a mode: 0
 * normal, other values the eye-care mode with wider margins.
 */
public class ConfigReadLayout {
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
        layout.name = name == null ? "" : name;
        layout.mode = mode;
        float side = mode == 0 ? 0.16f : 0.24f;
        layout.paddingLeft = side;
        layout.paddingRight = side;
        layout.paddingTop = 0.05f;
        layout.paddingBottom = 0.05f;
        layout.marginLeft = 0f;
        layout.marginRight = 0f;
        layout.marginTop = 0f;
        layout.marginBottom = 0f;
        layout.topInfoBarHeight = 0.25f;
        layout.bottomInfoBarHeight = 0.25f;
        layout.realBook = layout.name.contains("realbook");
        return layout;
    }
}
