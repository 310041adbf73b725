package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A book's introduction in a book list: folded to MAX_LINES_COLLAPSED lines, unfolded to
 * MAX_LINES_EXPANDED; toggle() switches. When not expandable it always shows in full.
 */
public class ExpandableTextView extends TextView {

    public static final int MAX_LINES_COLLAPSED = 3;
    /**
     * Integer.MAX_VALUE lines means no limit.
     */
    public static final int MAX_LINES_EXPANDED = Integer.MAX_VALUE;

    private boolean expanded;
    /**
     * A new view starts expandable and collapsed, so it shows three lines.
     */
    private boolean expandable = true;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
        // Turning expandability off shows every line. Turning it back on restores the folded or
        // unfolded state kept in expanded.
        setMaxLines(expandable && !expanded ? MAX_LINES_COLLAPSED : MAX_LINES_EXPANDED);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // The flag is stored even when not expandable, so it takes effect once setExpandable(true)
        // is called.
        if (expandable) {
            setMaxLines(expanded ? MAX_LINES_EXPANDED : MAX_LINES_COLLAPSED);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        setExpanded(!expanded);
    }
}
