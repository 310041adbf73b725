package com.dorvadex.ddRead.image;

/**
 * The size, in pixels, a loaded image is decoded to.
 */
public class ImageSize {

    private final int width;
    private final int height;

    /**
     * A side of 0 or less is not used to resize; the request then falls back to its load mode.
     */
    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
