package com.torbedor.iReader.JNI.ui;

/**
 * Where the info bars of a page are: the page's bounds, the heights of the top (T) and bottom (B)
 * bars, and which bars to show (bit 0 top, bit 1 bottom).
 */
public class JNIInformationbarArea {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mWidth;
    public int mBarHeightT;
    public int mBarHeightB;
    /**
     * Bit 0 set shows the top bar and bit 1 the bottom: 3 shows both, 0 neither.
     */
    public int mShowBarFlag;
}
