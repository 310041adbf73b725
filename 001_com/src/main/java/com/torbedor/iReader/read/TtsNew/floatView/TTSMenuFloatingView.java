package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The listening float shown inside the reading menu: the same book cover / play control and
 * "more gold" bubble as the page's TTS float, placed by the menu itself.
 */
public class TTSMenuFloatingView extends TTSFloatingView {

    /**
     * Only this code constructor exists, so the view is built in code, not inflated from XML.
     */
    public TTSMenuFloatingView(@NonNull Context context) {
        super(context);
    }
}
