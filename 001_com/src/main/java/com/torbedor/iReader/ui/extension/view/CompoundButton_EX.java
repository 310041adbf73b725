package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * A checkable text button (no check mark: the owner sets the text and background for each
 * state), as the "apply" button of the local image rows.
 */
public class CompoundButton_EX extends CompoundButton {

    public CompoundButton_EX(Context context) {
        super(context);
    }

    public CompoundButton_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompoundButton_EX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Text colours of the current theme, by state. */
    public void setColorStateList() {
        // The colours are fixed when this is called. A later theme change is picked up only by
        // calling it again.
        setTextColor(ThemeManager.getInstance().getColorStateList(R.color.color_text));
    }
}
