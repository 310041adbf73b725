package com.vivo.mobilead.nnative.viewcallback;

/**
 * Marks the click views of ad style 4.
 */
public interface S4View {
}
