package com.vivo.mobilead.nnative.viewcallback;

/**
 * Marks the click views of ad style 1.
 */
public interface S1View {
}
