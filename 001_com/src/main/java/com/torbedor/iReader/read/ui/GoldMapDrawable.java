package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.View;

/**
 * Gold map variant: the same reward panel, but the whole panel is the click target, so a tap
 * anywhere on it opens the gold page.
 */
public class GoldMapDrawable extends GoldDrawable {

    public GoldMapDrawable(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View view = super.getView();
        // The whole panel takes the gold listener, so a tap anywhere on it opens the gold page.
        view.setOnClickListener(goldClickListener);
        return view;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // A listener set later also goes on the panel itself and replaces the one getView put
        // there.
        View view = super.getView();
        view.setOnClickListener(listener);
    }
}
