package com.torbedor.iReader.point;

/**
 * What a {@link UIPointFrameLayout} shows: {@code type} -1 nothing, 0 a red dot, 1 a red badge
 * with {@code count}.
 */
public class PointStyle {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_DOT = 0;
    public static final int TYPE_COUNT = 1;

    public int type = TYPE_NONE;
    /**
     * UIPointFrameLayout reads count only when type is TYPE_COUNT.
     */
    public int count;
}
