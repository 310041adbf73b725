package com.galtedor.adsdk.comm.image;

/** Shape an image is cut to before it is shown. */
public enum ImageShape {
    /**
     * Each shape's ordinal follows this order, so inserting a shape shifts the later ones.
     */
    Circle,
    Round
}
