package com.torbedor.iReader.View.box.listener;

import android.view.View;

/** A click on a slide-text row of a settings menu. */
public interface ListenerSlideText {
    void onSlideClick(View view);
}
