package com.torbedor.iReader.read.Config;

/**
 * A reading style (line spacing, paragraph spacing, first-line indent), by its file name.
 * Spacing is a share of the font size; the indent is in characters.
 */
public class ConfigReadStyle {
    public String name;
    public float lineSpace;
    public float sectSpace;
    public float indentWidth;

    /** Styles by file name: "loose", "compact" and the normal one. */
    public static ConfigReadStyle load(String name) {
        ConfigReadStyle style = new ConfigReadStyle();
        style.name = name == null ? "" : name;
        if (style.name.contains("loose")) {
            style.lineSpace = 0.8f;
            style.sectSpace = 1.2f;
        } else if (style.name.contains("compact")) {
            style.lineSpace = 0.3f;
            style.sectSpace = 0.6f;
        } else {
            style.lineSpace = 0.5f;
            style.sectSpace = 0.9f;
        }
        style.indentWidth = 2.0f;
        return style;
    }
}
