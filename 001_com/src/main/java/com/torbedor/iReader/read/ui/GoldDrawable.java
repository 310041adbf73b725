package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.task.ReadDurationTracker;

/**
 * Gold view that shows the reading-reward panel (ReadPageDetailGoldView). A click on an item goes
 * to the listener set by setOnClickListener; a click elsewhere on the panel goes to the page.
 */
public class GoldDrawable extends BaseGoldDrawable {

    private ReadPageDetailGoldView goldView;
    private float touchX;

    public GoldDrawable(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Built on first use. The timer and listener set earlier are handed over here; later
        // setters reach the view directly.
        if (goldView == null) {
            goldView = new ReadPageDetailGoldView(context);
            goldView.setReadTimer(readTimer);
            goldView.setItemClickListener(goldClickListener);
            // A tap on the panel outside the items acts like a tap on the page: the left third
            // turns back (1), the middle opens the menu (2), the right third turns on (3).
            goldView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Remembers where the press began. Returning false lets the click listener
                    // still run.
                    touchX = event.getX();
                }
                return false;
            });
            goldView.setOnClickListener(v -> {
                // A page-turn listener takes precedence. The book click listener is used only when
                // there is none.
                if (pageTurnListener != null) {
                    int width = v.getWidth();
                    // At width 300: x < 100 gives 1, x > 200 gives 3, anything between gives 2. A
                    // zero width always gives 2.
                    int action = width <= 0 ? 2 : touchX < width / 3f ? 1 : touchX > width * 2 / 3f ? 3 : 2;
                    pageTurnListener.onPageTurn(action);
                } else if (bookClickListener != null) {
                    bookClickListener.onClick(v);
                }
            });
        }
        return goldView;
    }

    @Override
    public void refresh() {
        if (goldView != null) {
            goldView.refresh();
        }
    }

    @Override
    public void refreshTheme() {
        if (goldView != null) {
            goldView.updateTheme();
        }
    }

    @Override
    public void setReadTimer(ReadDurationTracker readTimer) {
        super.setReadTimer(readTimer);
        if (goldView != null) {
            goldView.setReadTimer(readTimer);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        if (goldView != null) {
            goldView.setItemClickListener(listener);
        }
    }

    @Override
    public void release() {
        super.release();
        if (goldView != null) {
            // Unhooks the listener and timer but keeps the view, so a later getView returns it
            // without them.
            goldView.setItemClickListener(null);
            goldView.setReadTimer(null);
        }
    }
}
