package com.torbedor.iReader.JNI.graphics;

import android.graphics.Canvas;

import com.torbedor.iReader.JNI.ui.JNIInformation;
import com.torbedor.iReader.JNI.ui.JNIInformationbarArea;

/**
 * Paints the reader's info bars (chapter name at the top; progress, time and battery at the
 * bottom) for the engine.
 */
public interface IJNIPaintInfoBar {
    /**
     * Draws into the canvas the engine passes, within the given bar area.
     */
    void drawToCanvas(JNIInformation info, Canvas canvas, JNIInformationbarArea barArea, boolean clearBack);

    void setPaintParam(int type, float sizeRatio);
}
