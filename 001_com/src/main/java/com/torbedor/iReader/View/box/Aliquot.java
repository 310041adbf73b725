package com.torbedor.iReader.View.box;

/**
 * A step button beside a seek bar: its text and icon (0 for none), which side it sits on
 * (1 left, 0 right), and how much one tap changes the value (mAliquotValue, negative to lower it).
 */
public class Aliquot {
    public int mTextId;
    public int mDrawableId;
    public int mSide;
    /**
     * Not set by the constructor, so it stays 0 until assigned; a zero step leaves the value
     * unchanged.
     */
    public int mAliquotValue;

    public Aliquot(int textId, int drawableId, int side) {
        mTextId = textId;
        mDrawableId = drawableId;
        mSide = side;
    }
}
