package com.vivo.mobilead.unified.base.callback;

import android.view.View;

import com.vivo.mobilead.model.ClickInfo;

/**
 * Told of each click on an ad widget, with what the widget recorded of it.
 */
public interface OnADWidgetClickListener {
    /**
     * The view passed here is separate from the ClickInfo's view, which stays null unless withView
     * set it.
     */
    void onClick(View view, ClickInfo clickInfo);
}
