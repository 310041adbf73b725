package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A sheet that rises from the bottom over a dimmed screen.
 */
public class WindowBottomSheet extends WindowBase {

    public WindowBottomSheet(Context context) {
        super(context);
    }

    public WindowBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowBottomSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void addBottomBackground() {
        setBackgroundColor(0x80000000);
        super.addBottomBackground();
    }
}
