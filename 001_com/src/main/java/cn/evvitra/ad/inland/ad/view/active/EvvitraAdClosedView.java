package cn.evvitra.ad.inland.ad.view.active;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 广告关闭按钮：显示关闭文案，点击时告知关闭
 */
public class EvvitraAdClosedView extends TextView {

    public interface OnCloseListener {
        void onClose();

        /** isAutoLp: whether closing opens the landing page. */
        void onClose(boolean isAutoLp);
    }

    private OnCloseListener listener;
    /** Whether the close comes from a template ad, which opens the landing page on close. */
    private boolean isTemplate;

    public EvvitraAdClosedView(Context context) {
        super(context);
    }

    public EvvitraAdClosedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebinding replaces both the listener and the flag; the click handler reads them at click
     * time, not bind time.
     */
    public void bind(String title, final boolean isTemplate, OnCloseListener listener) {
        this.listener = listener;
        this.isTemplate = isTemplate;
        // An empty or null title keeps the text already shown.
        if (!TextUtils.isEmpty(title)) {
            setText(title);
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnCloseListener l = EvvitraAdClosedView.this.listener;
                if (l == null) {
                    return;
                }
                // Template ads get the one-argument onClose(true); others get the no-argument
                // onClose().
                if (EvvitraAdClosedView.this.isTemplate) {
                    l.onClose(true);
                } else {
                    l.onClose();
                }
            }
        });
    }
}
