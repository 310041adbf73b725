package com.torbedor.iReader.read.ui;

/**
 * Which part of a reading view a touch falls in. The view is cut into an even grid (for Nine, three
 * columns by three rows); cells are numbered row by row from the top left, so Nine_Five is the
 * centre.
 */
public final class GestureArea {

    /** How the view is cut. */
    public enum AreaType {
        /** Three columns by three rows. */
        Nine
    }

    /** A cell of the grid; None for a point outside the view. */
    public enum Area {
        None,
        Nine_One, Nine_Two, Nine_Three,
        Nine_Four, Nine_Five, Nine_Six,
        Nine_Seven, Nine_Eight, Nine_Nine
    }

    private GestureArea() {
    }

    /** The cell of the width by height view that the point (x, y) lies in. */
    public static Area getArea(AreaType type, int width, int height, int x, int y) {
        // The right and bottom edges (x == width, y == height) count as outside, as does any
        // non-positive size.
        if (width <= 0 || height <= 0 || x < 0 || y < 0 || x >= width || y >= height) {
            return Area.None;
        }
        switch (type) {
            case Nine:
            default:
                // Integer division picks the cell. With width 900, x 600 gives 600 * 3 / 900 = 2,
                // the right column.
                int column = x * 3 / width;
                int row = y * 3 / height;
                // The 1 skips None. Indices 1..9 map to Nine_One..Nine_Nine, so the enum order
                // must stay as declared.
                return Area.values()[1 + row * 3 + column];
        }
    }
}
