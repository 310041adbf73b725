package com.vivo.mobilead.nnative.viewcallback;

/**
 * Marks the click views of ad style 7.
 */
public interface S7View {
}
