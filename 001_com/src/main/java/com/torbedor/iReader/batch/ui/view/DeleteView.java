package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The delete bar at the bottom of a download list in manage mode; it shows how many entries are
 * checked and is disabled while none is.
 */
public class DeleteView extends TextView {

    private int count;

    public DeleteView(Context context) {
        this(context, null);
    }

    public DeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Starts with nothing checked, so the bar stays disabled until a positive count arrives.
        setCount(0);
    }

    /**
     * Text, color and enabled state all follow count: zero or a negative count shows the bare
     * label, dimmed and disabled, while 3 shows the label with "(3)".
     */
    public void setCount(int count) {
        this.count = count;
        String label = "删除";
        setText(count > 0 ? label + "(" + count + ")" : label);
        setTextColor(count > 0 ? 0xFFE8554D : 0x59222222);
        setEnabled(count > 0);
    }

    public int getCount() {
        return count;
    }
}
