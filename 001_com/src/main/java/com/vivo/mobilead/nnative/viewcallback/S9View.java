package com.vivo.mobilead.nnative.viewcallback;

/**
 * Marks the click views of ad style 9.
 */
public interface S9View {
}
