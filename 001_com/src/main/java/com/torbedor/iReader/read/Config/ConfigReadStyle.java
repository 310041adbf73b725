package com.torbedor.iReader.read.Config;

/**
 * A reading style (line spacing, paragraph spacing, first-line indent), by its file name.
 * Spacing is a share of the font size; the indent is in characters.
 */
public class ConfigReadStyle {
    /** Largest line spacing the custom-distance window offers. */
    public static final float MAX_LINE_SPACE = 3.0f;
    /** Largest paragraph spacing the custom-distance window offers. */
    public static final float MAX_SECT_SPACE = 3.0f;
    /** Line spacing of the normal style. */
    public static final float DEFAULT_LINE_SPACE = 0.5f;
    /** Paragraph spacing of the normal style. */
    public static final float DEFAULT_PARAGRAPH_SPACE = 0.9f;
    public String name;
    public float lineSpace;
    public float sectSpace;
    public float indentWidth;

    /** Styles by file name: "loose", "compact" and the normal one. */
    public static ConfigReadStyle load(String name) {
        ConfigReadStyle style = new ConfigReadStyle();
        // A null name becomes "", which falls through to the normal style.
        style.name = name == null ? "" : name;
        // Checked in order, so a name with both "loose" and "compact" gets the loose values.
        if (style.name.contains("loose")) {
            style.lineSpace = 0.8f;
            style.sectSpace = 1.2f;
        } else if (style.name.contains("compact")) {
            style.lineSpace = 0.3f;
            style.sectSpace = 0.6f;
        } else {
            style.lineSpace = DEFAULT_LINE_SPACE;
            style.sectSpace = DEFAULT_PARAGRAPH_SPACE;
        }
        // Two characters of indent for every style.
        style.indentWidth = 2.0f;
        return style;
    }
}
