package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The seek bar of the spacing settings (line, paragraph and margin distances): a Line_SeekBar2
 * whose step buttons are plain minus and plus.
 */
public class Line_SeekBar extends Line_SeekBar2 {

    public Line_SeekBar(Context context) {
        super(context);
        // The minus and plus icons are set here; build() replaces them when an Aliquot carries a
        // nonzero drawable.
        init();
    }

    public Line_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLeftButton.setImageResource(android.R.drawable.btn_minus);
        mRightButton.setImageResource(android.R.drawable.btn_plus);
    }
}
