package com.vivo.mobilead.nnative.viewcallback;

/**
 * Marks the click views of ad style 6.
 */
public interface S6View {
}
