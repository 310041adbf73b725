/*
 * Handles the popup's delete entry: it dismisses the popup, then reports the menu's paint to the
 * binder's itemListener, skipping the callback when no listener is set.
 */
package com.torbedor.iReader.batch.adapter;

import android.view.View;
import android.widget.PopupWindow;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

class DeleteClickListener implements View.OnClickListener {

    final PaintMenuClickListener menuListener;
    final PopupWindow window;

    DeleteClickListener(PaintMenuClickListener menuListener, PopupWindow window) {
        this.menuListener = menuListener;
        this.window = window;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Dismissing first closes the popup whatever the listener then does with the paint.
        window.dismiss();

        if (menuListener.binder.itemListener != null) {
            menuListener.binder.itemListener.onDelete(menuListener.paint);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
