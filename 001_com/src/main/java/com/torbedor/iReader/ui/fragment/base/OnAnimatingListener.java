package com.torbedor.iReader.ui.fragment.base;

/**
 * Told when a page's open or close animation starts (true) and ends (false).
 */
public interface OnAnimatingListener {
    void onAnimating(boolean animating);
}
