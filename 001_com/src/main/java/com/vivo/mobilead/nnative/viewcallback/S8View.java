package com.vivo.mobilead.nnative.viewcallback;

/**
 * Marks the click views of ad style 8.
 */
public interface S8View {
}
