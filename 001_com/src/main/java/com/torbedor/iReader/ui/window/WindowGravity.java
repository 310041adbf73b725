package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A plain reader window that shows the view given with setBodyView where setBodyGravity puts it
 * (the lost fonts tip sits at the bottom).
 */
public class WindowGravity extends WindowBase {

    public WindowGravity(Context context) {
        super(context);
    }

    public WindowGravity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
