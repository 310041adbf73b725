package android.support.extend.swipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** A SwipeRefreshLayout that subclasses such as ProgressWebView fill with their own content view. */
public class NumbSwipeRefreshLayout extends SwipeRefreshLayout {
    public NumbSwipeRefreshLayout(Context context) {
        super(context);
    }

    public NumbSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
