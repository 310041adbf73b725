/*
 * Reacts to taps on the TTS floating view: close clears the fragment's float-window flag, and
 * clicks are tracked only while TTS is reading.
 */
package com.torbedor.iReader.read.ui;

import app.privilege.TtsFreeDurationManager;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.floatView.TTSFloatingView;

class FloatClickListener implements TTSFloatingView.OnFloatClickListener {

    final ShowMenuTask     outer;

    FloatClickListener(ShowMenuTask outer) {
        this.outer = outer;
    }

    @Override
    public void onFloatCloseClick() {
        this.outer.fragment.floatWindowEnabled = false;
        if (!this.outer.fragment.isTtsReading()) {
            return;
        }
        SensorsDataHelper.trackFloatClick();
    }

    @Override
    public boolean onFloatCoverClick() {
        // Prepares TTS and returns true when the float window is enabled or there is no TTS cover;
        // otherwise returns false and does nothing.
        if (this.outer.fragment.floatWindowEnabled || !this.outer.fragment.hasTtsCover()) {
            this.outer.fragment.prepareTts(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onFloatStatusClick() {
        // When TTS isn't ready and the free-duration unlock fails, the recommendation page opens
        // and true is returned; every other path returns false.
        if (!TTSEntryUtils.isTTSReady() && !TtsFreeDurationManager.getInstance().tryUnlock()) {
            this.outer.fragment.openTtsRecommend("VIDEOFREE", "VIDEOUNLOCKTIME", true);
            return true;
        } else if (!this.outer.fragment.isTtsReading()) {
            return false;
        } else {
            SensorsDataHelper.trackFloatClick();
            return false;
        }
    }
}
