package com.vivo.mobilead.nnative.viewcallback;

/**
 * Marks the click views of ad style 2.
 */
public interface S2View {
}
